package presentation.services

import com.google.firebase.messaging.FirebaseMessagingService

class GoogleNotificationsService : FirebaseMessagingService() {

    /**
     * Forwards the new token to ControllerPushGoogle, which stores it.
     */
    override fun onNewToken(token: String) {
        ControllerPushGoogle.onTokenRefresh(token)
    }

}
