package presentation.services

import com.google.firebase.messaging.FirebaseMessagingService

class GoogleNotificationsService : FirebaseMessagingService() {

    /**
     * Forwards to ControllerPushGoogle, which reuses its stored token instead of fetching a new
     * one.
     */
    fun onTokenRefresh() {
        ControllerPushGoogle.onTokenRefresh()
    }

}
