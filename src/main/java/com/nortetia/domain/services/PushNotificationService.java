/*
 * Contract for push tokens and incoming notifications: a token is fetched on demand for a given
 * push system, while token refreshes and notifications reach listeners registered and unregistered
 * through paired add and remove calls.
 */
package com.nortetia.domain.services;

import com.nortetia.domain.Constants;
import com.nortetia.domain.entities.PushNotificationEntity;

public interface PushNotificationService {

    public interface TokenRefreshListener {
        /**
         * Reports the push system together with the token, so one listener can serve several
         * systems.
         */
        void onComplete(Constants.PushSystem system, String token);
    }

    public interface NotificationListener {
        void onSuccess(Constants.PushSystem system, PushNotificationEntity push);
        void onError(Exception error);
    }

    public interface GetTokenCallback {
        void onComplete(String token);
        void onError(Exception error);
    }

    abstract void getToken(Constants.PushSystem system, GetTokenCallback callback);

    abstract void addTokenRefreshListener(TokenRefreshListener listener);

    abstract void removeTokenRefreshListener(TokenRefreshListener listener);

    abstract void addNotificationListener(NotificationListener listener);

    abstract void removeNotificationListener(NotificationListener listener);
}
