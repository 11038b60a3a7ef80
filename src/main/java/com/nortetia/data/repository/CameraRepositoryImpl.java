/*
 * Keeps the last camera list in memory, with the time it was stored, and serves the list or one
 * camera from it along with a freshness verdict. Callers pass a maximum age in milliseconds, and
 * zero disables the age check. A list that was never stored is reported as outdated or as not
 * found.
 */
package com.nortetia.data.repository;

import android.content.Context;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.exception.cameras.CameraNotFoundException;
import com.nortetia.domain.repository.CameraRepository;

import java.util.ArrayList;
import java.util.List;

public class CameraRepositoryImpl extends Repository implements CameraRepository {
    /**
     * Created lazily on the first getInstance call, and the context of that first call is the one
     * kept.
     */
    private static CameraRepositoryImpl INSTANCE = null;

    /**
     * Zero means nothing has been stored yet; PutCameraList sets it to the store time.
     */
    private long lastUpdateTimeCameraList = 0;

    private List<CameraEntity> cameraList = new ArrayList<>();

    private CameraRepositoryImpl(Context context) {
        super(context);
    }

    public static CameraRepositoryImpl getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CameraRepositoryImpl(context);
        }

        return INSTANCE;
    }

    @Override
    public void PutCameraList(List<CameraEntity> cameraList, final PutCameraListCallback callback) {
        lastUpdateTimeCameraList = System.currentTimeMillis();

        // Keeps the caller's list reference, replacing the previous one.
        this.cameraList = cameraList;

        if (callback != null) callback.onComplete();
    }

    @Override
    public void PutCameraList(List<CameraEntity> cameraList) {
        PutCameraList(cameraList, null);
    }

    @Override
    public void GetCameraList(long maxAge, final GetCameraListCallback callback) {
        // Nothing has been stored yet, so onOutdated receives null and callers must handle it.
        if (lastUpdateTimeCameraList == 0) {
            callback.onOutdated(null);
            return;
        }

        // Example: a list stored 90 s ago with maxAge 60000 gives 90000 > 60000, so onOutdated
        // still hands over the stale list.
        if (maxAge == 0 || (System.currentTimeMillis() - lastUpdateTimeCameraList) <= maxAge) {
            callback.onComplete(cameraList);
        } else {
            callback.onOutdated(cameraList);
        }
    }


    @Override
    public void GetCameraList(final GetCameraListCallback callback) {
        GetCameraList(0, callback);
    }

    @Override
    public void GetCamera(final String channelId, long maxAge, final GetCameraCallback callback) {
        CameraEntity camera = null;

        // Linear search by channel id; if ids repeat, the first match wins.
        for (CameraEntity item : cameraList) {
            if (item.getChannelId().equals(channelId)) {
                camera = item;
                break;
            }
        }

        // Before any store the list is empty, so both conditions lead to CameraNotFoundException.
        // A camera that is found but stale is still returned through onOutdated.
        if (lastUpdateTimeCameraList == 0 || camera == null) {
            callback.onError(new CameraNotFoundException());
            return;
        }

        if (maxAge == 0 || (System.currentTimeMillis() - lastUpdateTimeCameraList) <= maxAge) {
            callback.onComplete(camera);
        } else {
            callback.onOutdated(camera);
        }
    }

    @Override
    public void GetCamera(String channelId, GetCameraCallback callback) {
        GetCamera(channelId, 0, callback);
    }
}
