/*
 * Contract for reading and storing the user profile through callbacks, in the same shape as
 * CameraRepository: reads end in complete, outdated or error, and writes come with or without a
 * completion callback.
 */
package com.nortetia.domain.repository;

import com.nortetia.domain.entities.UserEntity;

public interface UserRepository {
    // === объявления ================================================================================================ //
    public interface GetProfileCallback {
        void onComplete(UserEntity user);
        void onOutdated(UserEntity user);
        void onError(Exception exception);
    }
    public interface PutProfileCallback {
        void onComplete();
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    void GetProfile(long timeDifferenceNowMillis, GetProfileCallback callback);

    void GetProfile(GetProfileCallback callback);

    /**
     * Variant with no callback, so no outcome reaches the caller.
     */
    void PutProfile(UserEntity user);

    void PutProfile(UserEntity user, PutProfileCallback callback);

}
