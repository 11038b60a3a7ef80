/*
 * Copies camera data between the data-layer Camera and the domain CameraEntity in both directions,
 * field by field, using static methods that need no instance. The conversions toward CameraEntity
 * treat channel id, name and model as required. A camera with any of them null is rejected by
 * throwing IncorrectDataException.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Camera;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.exception.IncorrectDataException;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CameraDataMapper {

    /**
     * Only channel id, the connection and archive flags, and name are copied; every other field of
     * the new Camera keeps whatever its constructor sets.
     */
    public static Camera CameraEntityToCamera(CameraEntity cameraEntity){
        Camera camera = new Camera(cameraEntity.getChannelId());
        camera.setIsConnect(cameraEntity.isConnect());
        camera.setName(cameraEntity.getName());
        camera.setIsArchive(cameraEntity.isArchive());
        return camera;
    }

    /**
     * Fails on the first camera missing a required field, so no partial list is returned; an empty
     * input list yields an empty result.
     */
    public static List<CameraEntity> CameraListToCameraEntityList(List<Camera> cameras) throws Exception {
        List<CameraEntity> resultList = new ArrayList<>();
        CameraEntity resultCamera;
        String channelId;
        String model;
        String name;
        for (int i = 0; i < cameras.size(); i++) {
            channelId = cameras.get(i).getChannelId();
            name = cameras.get(i).getName();
            model = cameras.get(i).getModel();
            if (channelId == null ||
                    name == null ||
                    model == null) throw new IncorrectDataException();
            resultCamera = new CameraEntity(channelId, name, model);
            resultCamera.setIsConnect(cameras.get(i).isConnect());
            resultCamera.setName(cameras.get(i).getName());
            resultCamera.setIsArchive(cameras.get(i).isArchive());
            resultList.add(resultCamera);
        }
        return resultList;
    }

    public static CameraEntity cameraToCameraEntity(Camera camera) throws Exception{
        CameraEntity cameraEntity;
        String channelId = camera.getChannelId();
        String name = camera.getName();
        String model = camera.getModel();

        if (channelId == null || name == null || model == null) throw new IncorrectDataException();
        cameraEntity = new CameraEntity(channelId, name, model);
        cameraEntity.setName(camera.getName());
        // Unlike the list conversion, this one also copies the IP address.
        cameraEntity.setIp(camera.getIp());
        cameraEntity.setIsArchive(camera.isArchive());
        cameraEntity.setIsConnect(camera.isConnect());

        return cameraEntity;
    }
}
