package com.nortetia.data.cache;

import com.nortetia.data.entities.User;

/**
 * Holds one user profile at a time; Clear drops it.
 */
public interface UserCache {
    ///Сохранить информацию о пользователе
    void PutProfile(User profile);

    //Получить информацию о пользователе
    User GetProfile();

    /**
     * Очистить
     */
    void Clear();
}
