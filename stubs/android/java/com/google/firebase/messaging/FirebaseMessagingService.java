/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
 * whose pushes come from Google's servers: an android.app.Service base with the members the app
 * overrides (onMessageReceived, GoogleNotificationsReceiver.kt; onNewToken,
 * GoogleNotificationsService.kt), written from the callers.
 * A push reaches the app as with FCM: the service declared in the manifest is started with an
 * intent whose String extras are the push data, and gets onMessageReceived(RemoteMessage).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    /**
     * Called for every push; the base does nothing.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the token of this install changes; the base does nothing.
     */
    public void onNewToken(String token) {
    }

    /**
     * Turns the intent's String extras into the push data and hands it to onMessageReceived, on
     * the thread that started the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null) data.put(key, value);
            }
        }
        if (intent != null) onMessageReceived(new RemoteMessage(data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
