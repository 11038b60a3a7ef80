/*
 * Reads one query parameter from an intent's data URI, logging its scheme, host, path segments and
 * query parameters for debugging.
 */
package com.nortetia.devsupport.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ToolsIntent {

    private static final String TAG = "ToolsIntent";

    /**
     * Get Parameter from Intent data Uri query
     */
    public static String getParameter(Intent intent, String parameterKey) {

        Uri data = intent.getData();
        // Intents without a data URI yield null.
        if (data == null)
            return null;

        Log.d(TAG, "scheme : " + data.getScheme());
        Log.d(TAG, "host : " + data.getHost());

        for (int i = 0; i < data.getPathSegments().size(); i++) {

            Log.d(TAG, "path segment [" + i + "] : " + data.getPathSegments().get(i));
        }

        int paramIndex = 0;
        for (String key : data.getQueryParameterNames()) {

            Log.d(TAG, "query parameter [" + paramIndex + "] name : " + key + " value : " + data.getQueryParameter(key));

            // Returns the value for the first matching name; logging stops there, so later
            // parameters are not logged, and a missing name yields null.
            if (key.equals(parameterKey))
                return data.getQueryParameter(parameterKey);

            paramIndex++;
        }


        return null;
    }
}
