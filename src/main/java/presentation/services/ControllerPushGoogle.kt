package presentation.services

import com.nortetia.domain.Constants
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.evsaria.dev.java.classes.callbacks.CallbacksList1
import com.evsaria.dev.java.libs.debug.Debug
import com.evsaria.dev.java.libs.debug.log

/**
 * Keeps the FCM token fetched at init or refreshed, for refresh forwarding and getTokenNow.
 */
object ControllerPushGoogle {
    private var tokenNow: String? = null
    private val getFcmTokenCallbacks = CallbacksList1<String>()

    fun init() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                try {
                    // task.result throws when the task failed, and the catch keeps that inside
                    // this listener.
                    if (task.isComplete) {
                        tokenNow = task.result.toString()
                        if (tokenNow != null)
                            Debug.info("Push", "FCM token: $tokenNow")
                    }
                } catch (e: Exception) {
                    log("DEV_ " + e.fillInStackTrace())
                }
            }
    }


    @JvmStatic
    fun onPush(remoteMessage: RemoteMessage) {
        Debug.info("Push", "FCM push received")
        // The timestamp is receipt time on this device.
        ControllerPush.onPush(Constants.PushSystem.FCM, remoteMessage.data, System.currentTimeMillis())
    }

    @JvmStatic
    fun onTokenRefresh(token: String) {
        Debug.info("Push", "FCM onTokenRefresh")
        tokenNow = token
        // Waiting callbacks get the new token, now stored, and are cleared. ControllerPush
        // is notified only for a non-null token.
        getFcmTokenCallbacks.invokeAndClear(tokenNow)
        if (tokenNow != null) ControllerPush.onFcmTokenRefresh(tokenNow!!)
    }

    fun getTokenNow(): String? {
        return tokenNow
    }
}
