/*
 * Stores the application context statically and then initializes notifications.
 */
package com.nortetia.devsupport.app;

import android.content.Context;

import com.nortetia.devsupport.tools.ToolsNotifications;

public class SupAndroid {

    public static Context appContext;

    public static void init(Context appContext) {

        // Assigned first, so the field is set before notification setup runs.
        SupAndroid.appContext = appContext;

        /**
         * init notifications manager
         */
        ToolsNotifications.init();

    }
}
