/*
 * Holds the current user profile in memory, with the time it was stored. It reports the profile as
 * fresh or outdated against a maximum age in milliseconds chosen by the caller. The caches, mapper
 * and API client are obtained in the constructor, while the profile methods use only the in-memory
 * fields.
 */
package com.nortetia.data.repository;

import android.content.Context;

import com.nortetia.data.cache.CameraCache;
import com.nortetia.data.cache.CameraCacheImpl;
import com.nortetia.data.cache.UserCache;
import com.nortetia.data.cache.UserCacheImpl;
import com.nortetia.data.mapper.UserDataMapper;
import com.nortetia.data.network.ServiceApi;
import com.nortetia.data.network.ServiceApiImpl;
import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.repository.UserRepository;

public class UserRepositoryImpl extends Repository implements UserRepository {
    private static UserRepositoryImpl INSTANCE = null;

    /**
     * Zero until the first PutProfile, and GetProfile treats zero as never stored.
     */
    private long lastUpdateTimeProfile = 0;

    private UserEntity profile = null;

    private final UserCache userCache;
    private final CameraCache cameraCache;
    private final UserDataMapper userDataMapper;
    private final ServiceApi serviceApi;

    private UserRepositoryImpl(Context context) {
        super(context);

        this.userCache = UserCacheImpl.getInstance();
        this.cameraCache = CameraCacheImpl.getInstance();

        userDataMapper = new UserDataMapper();
        serviceApi = new ServiceApiImpl();
    }

    public static UserRepositoryImpl getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserRepositoryImpl(context);
        }

        return INSTANCE;
    }

    @Override
    public void GetProfile(long maxAge, final GetProfileCallback callback) {
        // Nothing has been stored yet, so onOutdated receives null.
        if (lastUpdateTimeProfile == 0) {
            callback.onOutdated(null);
            return;
        }

        // maxAge 0 accepts any age. Example: a profile stored 30 s ago with maxAge 60000 gives
        // 30000 <= 60000, so onComplete is called.
        if (maxAge == 0 || (System.currentTimeMillis() - lastUpdateTimeProfile) <= maxAge) {
            callback.onComplete(profile);
        } else {
            callback.onOutdated(profile);
        }
    }

    @Override
    public void GetProfile(final GetProfileCallback callback) {
        GetProfile(0, callback);
    }

    @Override
    public void PutProfile(UserEntity user, final PutProfileCallback callback) {
        // Storing null still sets the time, after which GetProfile hands null to onComplete.
        lastUpdateTimeProfile = System.currentTimeMillis();

        this.profile = user;

        // The callback is optional, and the one-argument overload passes null.
        if (callback != null) callback.onComplete();
    }

    @Override
    public void PutProfile(UserEntity user) {
        PutProfile(user, null);
    }
}
