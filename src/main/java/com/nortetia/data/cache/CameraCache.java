package com.nortetia.data.cache;

import com.nortetia.data.entities.Camera;

import java.util.List;

/**
 * Holds one camera list at a time; Clear drops it.
 */
public interface CameraCache {
    ///Сохранить информацию о камере
    void PutCameraList(List<Camera> cameraList);

    //Получить информацию о камере
    List<Camera> GetCameraList();

    /**
     * Очистить
     */
    void Clear();
}
