/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), whose
 * tokens come from Google's servers: only the members the app calls (ControllerPush.kt,
 * ControllerPushGoogle.kt), written from those callers. getToken() returns a real, already
 * completed com.google.android.gms.tasks.Task (play-services-tasks) holding the token of this
 * install: a random UUID made once and kept in the app's SharedPreferences. As with the real
 * service, there is no token on a device without Google Play services (package
 * com.google.android.gms): the task then fails with SERVICE_NOT_AVAILABLE.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;
    /**
     * Used only when no application context can be found; lives as long as the process.
     */
    private String memoryToken;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    private FirebaseMessaging() {
    }

    public Task<String> getToken() {
        Context context = applicationContext();
        try {
            if (context != null) context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(token());
    }

    private synchronized String token() {
        Context context = applicationContext();
        if (context == null) {
            if (memoryToken == null) memoryToken = UUID.randomUUID().toString();
            return memoryToken;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * The real library gets its context at process start; this stand-in asks the process's
     * ActivityThread for the running Application. Null when there is none.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Exception e) {
            return null;
        }
    }
}
