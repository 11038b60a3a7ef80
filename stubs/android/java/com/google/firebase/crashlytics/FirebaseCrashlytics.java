/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), whose reports need
 * Google's servers: only the members the app calls (ControllerCrashlytics.kt), written from those
 * callers. Whatever the app reports is written to the device log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    private FirebaseCrashlytics() {
    }

    public void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
