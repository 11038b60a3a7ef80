/*
 * Launches another installed app by package id and builds a user agent string from this app's
 * version, the Android release and the device maker and model.
 */
package com.nortetia.devsupport.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nortetia.devsupport.callbacks.Callback1;

public class ToolsApp {

    private static final String USER_AGENT_PREFIX = "Native NorteTia";

    public static boolean isDebug() {

        return false;
    }

    public static void startApplication(Context context, String packageId, Callback1<String> onApplicationNotfound) {
        // A null package is ignored silently; the not-found callback is not called.
        if (packageId == null) {
            return;
        }

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageId);
        // No launch intent means the package is missing or has no launcher activity; the caller
        // gets the package id back.
        if (launcher == null) {
            if (onApplicationNotfound != null) {
                onApplicationNotfound.callback(packageId);
            }
            return;
        }
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        context.startActivity(launcher);
    }

    /**
     * Get User Agent string
     */
    public static String getUserAgent(Context context) {

        try {

            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // The result looks like "Native NorteTia/1.2 (Android 13; Maker Model)".
            return USER_AGENT_PREFIX + "/" + appVersion + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";

        } catch (PackageManager.NameNotFoundException e) {

            // Without package info the result is the prefix followed by " Android", omitting the
            // version and device details.
            return USER_AGENT_PREFIX + " Android";
        }
    }
}
