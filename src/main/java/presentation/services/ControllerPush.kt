/*
 * Keeps the shared push state as mutable object fields: the chosen push system, cached FCM and
 * JPush tokens, queued JPush token requests and listener lists. init runs updatePushSystem, which
 * initializes FCM and then records it as pushSystem. ControllerPushGoogle feeds incoming pushes
 * and FCM token refreshes in through onPush and onFcmTokenRefresh, and these fan out to the
 * registered listeners. Token answers pass through sendToken, which turns a blacklisted marker
 * into TokenBlackListedException.
 */
package presentation.services

import android.util.Log
import com.nortetia.domain.Constants
import com.nortetia.domain.entities.PushNotificationEntity
import com.nortetia.domain.exception.pushnotification.TokenBlackListedException
import com.nortetia.domain.services.PushNotificationService
import com.nortetia.domain.usecases.account.AddTokenAndUserIdToPushProvider
import com.nortetia.domain.usecases.account.RemoveTokenAndUserIdFromPushProvider
import com.google.firebase.messaging.FirebaseMessaging
import presentation.UCFactory
import presentation.app.ForkJPush
import presentation.helpers.ToolsNetwork

object ControllerPush : PushNotificationService{

    private const val TAG = "ControllerPush"

    private val getFcmTokenCallbacks = ArrayList<PushNotificationService.GetTokenCallback>()
    /**
     * Requests waiting for a JPush token while none is cached; the next onJPushTokenRefresh
     * answers each one once and removes it.
     */
    private val getJPushTokenCallbacks = ArrayList<PushNotificationService.GetTokenCallback>()
    private val notificationListeners = ArrayList<PushNotificationService.NotificationListener>()
    private val tokenRefreshListeners = ArrayList<PushNotificationService.TokenRefreshListener>()
    private var tokenFCM: String? = null
    private var tokenJPush: String? = null

    /**
     * Stays NONE until the callback in updatePushSystem runs; the two use-case calls pass whatever
     * value is current.
     */
    internal var pushSystem = Constants.PushSystem.NONE


    fun init() {
        updatePushSystem()
    }

    fun onPush(pushSystem: Constants.PushSystem?, data: Map<String, String>, sentTime: Long) {
        var text = ""
        for (key in data.keys) text += key + "= " + data[key] + " "
        Log.d("Push", "push: $text")
        // Moves the payload into a new HashMap held by the entity; an empty payload still yields
        // an entity.
        val map = HashMap<String,String?>()
        for (key in data.keys) {
            map[key] = data[key]
        }


        val entity = PushNotificationEntity()
        entity.sentTime = sentTime
        entity.data = map


        // Every listener registered at this moment gets the same entity and the caller's
        // pushSystem, which may be null.
        for (i in 0 until notificationListeners.size) {
            notificationListeners[i].onSuccess(pushSystem, entity)
        }
    }

    internal fun sendToken(token: String, callback: PushNotificationService.GetTokenCallback) {
        // The check ignores case, so "blacklisted" also leads to onError; any other token goes to
        // onComplete unchanged.
        if (token.uppercase() == "BLACKLISTED") callback.onError(TokenBlackListedException()) else callback.onComplete(token)
    }

    fun onFcmTokenRefresh(token: String) {
        tokenFCM = token
        Log.d("Push", "onFcmTokenRefresh() tokenFCM: $token")
        // Each waiting callback is taken from the front before it is answered, so it gets the
        // token at most once.
        while (getFcmTokenCallbacks.isNotEmpty()) sendToken(token, getFcmTokenCallbacks.removeAt(0))


        for (listener in tokenRefreshListeners) listener.onComplete(Constants.PushSystem.FCM, token)
    }

    fun onJPushTokenRefresh(token: String) {
        tokenJPush = token
        Log.d("Push", "JPush token: $token")
        // Answers queued getToken(JPUSH, ...) requests oldest first, then notifies the refresh
        // listeners.
        while (getJPushTokenCallbacks.isNotEmpty()) sendToken(token, getJPushTokenCallbacks.removeAt(0))

        for (listener in tokenRefreshListeners) listener.onComplete(Constants.PushSystem.JPUSH, token)
    }

    /**
     * Always asks Firebase and ignores the cache; on success it overwrites tokenFCM, with no
     * blacklist check.
     */
    fun getToken(callback: PushNotificationService.GetTokenCallback) {
        FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.e("Push", "getToken() error: " + task.exception)
                        callback.onError(task.exception)
                    } else {
                        Log.d("Push", "getToken() success: " + task.result)
                        tokenFCM = task.result.toString()
                        callback.onComplete(tokenFCM)
                    }
                }
    }

    fun sendTokenAndUserId(token: String?, userId: String?, callback: AddTokenAndUserIdToPushProvider.Callback?) {
        UCFactory.addTokenAndUserIdToPushProvider().execute(token, userId, pushSystem, callback)
    }

    fun removeTokenAndUserId(callback: RemoveTokenAndUserIdFromPushProvider.Callback) {
        // Uses a freshly fetched FCM token whatever pushSystem is; if the fetch fails, the
        // caller's onError runs and the use case does not.
        getToken(object : PushNotificationService.GetTokenCallback {
            override fun onComplete(token: String) {
                UCFactory.removeTokenAndUserIdFromPushProvider().execute(token, pushSystem, callback)
            }

            override fun onError(e: Exception) {
                callback.onError(e)
            }
        })
    }


    fun updatePushSystem() {
        // FCM is initialized whatever the check reports, and only after that is it stored as
        // pushSystem.
        ToolsNetwork.isGooglePushAvailable { googleAvailable ->
                    initPushSystem(Constants.PushSystem.FCM).also {
                        pushSystem = Constants.PushSystem.FCM
                    }
            }
    }

    private fun initPushSystem(pushSystem: Constants.PushSystem) {

        // The parameter shadows the field, which is not changed here; FCM also runs
        // ForkJPush.init.
        if (pushSystem == Constants.PushSystem.FCM) {
            ControllerPushGoogle.init()
            ForkJPush.init()
        }
        if (pushSystem == Constants.PushSystem.JPUSH) {
            ForkJPush.init()
        }
        Log.d(TAG, "setPushSystem $pushSystem")
    }



    /**
     * For FCM, a cached token is answered at once, otherwise it is fetched first; both paths go
     * through sendToken. For JPUSH, the request is answered from the cache or queued until the
     * next refresh. For any other value, such as NONE, the callback is never called.
     */
    override fun getToken(pushSystem: Constants.PushSystem, callback: PushNotificationService.GetTokenCallback) {
        if (pushSystem == Constants.PushSystem.FCM) {
            if (tokenFCM != null) sendToken(this.tokenFCM!!, callback) else getToken(object : PushNotificationService.GetTokenCallback {
                override fun onComplete(token: String) {
                    sendToken(token, callback)
                }

                override fun onError(e: Exception) {
                    callback.onError(e)
                }
            })
        }
        if (pushSystem == Constants.PushSystem.JPUSH) {
            if (tokenJPush != null) sendToken(tokenJPush!!, callback) else getJPushTokenCallbacks.add(callback)
        }
    }

    override fun addNotificationListener(listener: PushNotificationService.NotificationListener?) {
        // A null listener throws NullPointerException from !!, while removing null finds nothing.
        notificationListeners.add(listener!!)
    }

    override fun removeNotificationListener(listener: PushNotificationService.NotificationListener?) {
        notificationListeners.remove(listener)
    }

    override fun addTokenRefreshListener(listener: PushNotificationService.TokenRefreshListener?) {
        // Follows the same null rule; each listener hears both FCM and JPush refreshes.
        tokenRefreshListeners.add(listener!!)
    }

    override fun removeTokenRefreshListener(listener: PushNotificationService.TokenRefreshListener?) {
        tokenRefreshListeners.remove(listener)
    }

}
