/*
 * Deprecated contract for saving a personal entity and fetching it back asynchronously; the fetch
 * callback has only a completion path and no error path.
 */
package com.nortetia.domain.repository;

import com.nortetia.domain.entities.PersonalEntity;

@Deprecated
public interface PersonalRepository {
    // === интерфейсы ================================================================================================ //

    public interface FetchPersonalCallback {
        void onComplete(PersonalEntity personal);
    }

    // === публичные методы ========================================================================================== //
    void SavePersonal(PersonalEntity personal);

    void FetchPersonal(FetchPersonalCallback callback);
}
