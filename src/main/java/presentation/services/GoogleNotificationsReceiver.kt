/*
 * Passes each received FCM message to ControllerPushGoogle.onPush inside ToolsThreads.main, from
 * where it reaches ControllerPush's listeners.
 */
package presentation.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evsaria.dev.java.tools.ToolsThreads

class GoogleNotificationsReceiver : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        ToolsThreads.main { ControllerPushGoogle.onPush(remoteMessage) }
    }

}
