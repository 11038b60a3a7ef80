/*
 * Contract for the last snapshot per camera: callers fetch or store it asynchronously through
 * callbacks, while Clear takes no camera and no callback, so it reports nothing back.
 */
package com.nortetia.domain.repository;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;

public interface SnapshotRepository {
    // === объявления ================================================================================================ //
    public interface GetLastSnapshotCallback {
        void onComplete(SnapshotEntity snapshot);
        void onError(Exception exception);
    }

    public interface PutLastSnapshotCallback {
        /**
         * Hands a snapshot back on completion, unlike the put callbacks of the camera and user
         * repositories, which complete with no value.
         */
        void onComplete(SnapshotEntity snapshot);
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    void GetLastSnapshot(CameraEntity camera, GetLastSnapshotCallback callback);
    void PutLastSnapshot(CameraEntity camera, SnapshotEntity snapshot, PutLastSnapshotCallback callback);

    void Clear();

}
