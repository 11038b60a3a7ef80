/*
 * Deprecated contract for fetching a camera snapshot, a live source, and an archive source bounded
 * by two calendar times, each answered through its own callback interface.
 */
package com.nortetia.domain.repository;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;

import java.util.GregorianCalendar;

@Deprecated
public interface StreamRepository {
    // === объявления ================================================================================================ //
    public interface GetSnapshotCallback {
        void onComplete(SnapshotEntity snapshot);
        void onError(Exception exception);
    }

    public interface GetArchiveSourceCallback {
        void onComplete(SourceEntity source);
        void onError(Exception exception);
    }

    public interface GetSourceCallback {
        void onComplete(CameraEntity camera, SourceEntity source);
        /**
         * This error overload carries the camera and source alongside the exception, so the
         * receiver can tell which request failed; the overload after it carries only the
         * exception.
         */
        void onError(Exception exception, CameraEntity camera, SourceEntity source);
        /**
         * Implementers may call either onError overload, so every receiver must implement both.
         */
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    @Deprecated
    void GetSnapshot(CameraEntity camera, GetSnapshotCallback callback);

    @Deprecated
    void GetArchiveSource(CameraEntity camera, GregorianCalendar timeFrom, GregorianCalendar timeTo, GetArchiveSourceCallback callback);

    @Deprecated
    void GetSource(CameraEntity camera, GetSourceCallback callback);

}
