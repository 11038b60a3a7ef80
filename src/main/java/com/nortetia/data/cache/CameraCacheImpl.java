/*
 * Holds one camera list in a process-wide singleton and drops it once more than 20 seconds have
 * passed since it was stored. Every public method is synchronized on that one instance, so the
 * expiry check, storing and clearing never interleave between threads.
 */
package com.nortetia.data.cache;

import com.nortetia.data.entities.Camera;

import java.util.List;

/**
 * Кэш информации о камерах
 */
public class CameraCacheImpl implements CameraCache {

    private static final long EXPIRATION_TIME = 20 * 1000;
    private static final CameraCacheImpl ourInstance = new CameraCacheImpl();

    private List<Camera> cameraList;
    private long lastUpdateTime;

    public static CameraCacheImpl getInstance() {
        return ourInstance;
    }

    private CameraCacheImpl() {
        System.out.println("CameraCacheImpl");
        cameraList=null;
        lastUpdateTime=0;
    }

    @Override
    public synchronized List<Camera> GetCameraList() {
        System.out.println("CameraCacheImpl");
        // A zero timestamp means nothing has been stored since start or Clear, so no expiry
        // applies. For example, a list stored at 1000 ms is still returned at 21000 ms but is null
        // at 21001 ms, because 20001 exceeds 20000.
        if ((lastUpdateTime > 0) && (System.currentTimeMillis() - lastUpdateTime > EXPIRATION_TIME)) {
            cameraList=null;
        }
        return cameraList;
    }

    @Override
    public synchronized void PutCameraList(List<Camera> cameraList) {
        System.out.println("PutCameraList");
        lastUpdateTime = System.currentTimeMillis();
        this.cameraList = cameraList;
    }

    @Override
    public synchronized void Clear() {
        System.out.println("Clear");
        lastUpdateTime = 0;
        this.cameraList = null;
    }
}
