/*
 * Contract for registering a push token with a user id per push system and removing it again;
 * removal takes only the token and the system, with no user id.
 */
package com.nortetia.domain.services;

import com.nortetia.domain.Constants;

public interface PushProviderService {

    public interface AddTokenAndUserIdCallback {
        void onComplete();
        void onError(Exception exception);
    }

    void addTokenAndUserId(String token, String userId, Constants.PushSystem system, AddTokenAndUserIdCallback callback);

    public interface RemoveTokenAndUserIdCallback {
        void onComplete();
        void onError(Exception exception);
    }

    void removeTokenAndUserId(String token, Constants.PushSystem system, RemoveTokenAndUserIdCallback callback);
}
