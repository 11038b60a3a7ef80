/*
 * Contract for listing application entities and filtering them by phrases, both answered through
 * callbacks that deliver an ArrayList.
 */
package com.nortetia.domain.services;

import com.nortetia.domain.entities.ApplicationEntity;

import java.util.ArrayList;

public interface ApplicationService {
    // === объявления ================================================================================================ //
    public interface GetAppsListCallback {
        void onComplete(ArrayList<ApplicationEntity> apps);
        void onError(Exception exception);
    }

    public interface GetAppsByPhraseCallback {
        void onComplete(ArrayList<ApplicationEntity> apps);
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    void getAppsList(GetAppsListCallback callback);

    /**
     * The callback comes before the phrases because Java requires varargs to be the last
     * parameter; the signature also allows a call with no phrases at all.
     */
    void getAppsByPhrase(GetAppsByPhraseCallback callback, boolean ignoreCase, String... phrases);
}
