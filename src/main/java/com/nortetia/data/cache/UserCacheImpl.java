/*
 * Keeps one user profile in a process-wide singleton that forgets it more than 20 seconds after
 * PutProfile. The synchronized methods keep the expiry check, storing and Clear consistent across
 * threads.
 */
package com.nortetia.data.cache;

import com.nortetia.data.entities.User;

/**
 * Кэш информации о пользователе
 */
public class UserCacheImpl implements UserCache {

    private static final long EXPIRATION_TIME = 20 * 1000;
    private static final UserCacheImpl ourInstance = new UserCacheImpl();

    private User user;
    private long lastUpdateTime;

    public static UserCacheImpl getInstance() {
        return ourInstance;
    }

    private UserCacheImpl() {
        System.out.println("UserCacheImpl");
        user=null;
        lastUpdateTime = 0;
    }

    @Override
    public synchronized User GetProfile() {
        System.out.println("GetProfile");
        // While lastUpdateTime is zero the profile never expires. Otherwise, a profile stored at
        // time T reads as null once more than 20000 ms have passed.
        if ((lastUpdateTime > 0) && (System.currentTimeMillis() - lastUpdateTime > EXPIRATION_TIME)) {
            user = null;
        }
        return user;
    }

    @Override
    public synchronized void PutProfile(User profile) {
        // The profile must be non-null, because its username is read for this log line.
        System.out.println("PutProfile"+profile.getUsername());
        lastUpdateTime = System.currentTimeMillis();
        this.user = profile;
    }

    @Override
    public synchronized void Clear() {
        System.out.println("Clear");

        lastUpdateTime = 0;
        this.user = null;
    }
}
