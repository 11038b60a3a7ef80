/*
 * Contract for reading and storing camera entities, with results delivered through callbacks
 * rather than return values; reads can end in a complete, an outdated or an error outcome.
 */
package com.nortetia.domain.repository;

import com.nortetia.domain.entities.CameraEntity;

import java.util.List;

public interface CameraRepository {
    // === объявления ================================================================================================ //
    public interface GetCameraListCallback {
        void onComplete(List<CameraEntity> cameras);
        /**
         * A third outcome besides success and error that still delivers a camera list; the
         * implementation decides when it applies.
         */
        void onOutdated(List<CameraEntity> cameras);
        void onError(Exception exception);
    }
    public interface GetCameraCallback {
        void onComplete(CameraEntity camera);
        void onOutdated(CameraEntity camera);
        void onError(Exception exception);
    }
    public interface PutCameraListCallback {
        void onComplete();
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    void GetCameraList(long timeDifferenceNowMillis, GetCameraListCallback callback);

    /**
     * Overload without the time difference argument; how it differs from the long variant is left
     * to implementers.
     */
    void GetCameraList(GetCameraListCallback callback);

    void GetCamera(String id, long timeDifferenceNowMillis, GetCameraCallback callback);

    void GetCamera(String id, GetCameraCallback callback);

    /**
     * Variant with no callback, so the caller receives no completion or error signal.
     */
    void PutCameraList(List<CameraEntity> cameras);

    void PutCameraList(List<CameraEntity> cameras, PutCameraListCallback callback);

}
