/*
 * Writes an error message to the Crashlytics log, skipped when ToolsApp.isDebug() is true; an
 * exception from the Firebase call is only written to logcat.
 */
package presentation.controllers

import android.util.Log
import com.nortetia.devsupport.tools.ToolsApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ControllerCrashlytics {

    const val TAG = "CrashlyticsSendError"


    fun sendError(text: String) {
        if(ToolsApp.isDebug()) return
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("Error message: $text")
        } catch (e: Exception) {
            Log.e(TAG, "sendError: $e")
        }
    }
}
