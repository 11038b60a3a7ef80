/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), a push
 * message as the push service hands it to the app: only the data map that the app reads
 * (GoogleNotificationsReceiver.kt, ControllerPushGoogle.kt), written from those callers. The public
 * constructor lets a push be delivered to the app's FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * The map is copied; null gives an empty message.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new HashMap<>() : new HashMap<>(data));
    }

    /**
     * The key/value data of the push; never null.
     */
    public Map<String, String> getData() {
        return data;
    }
}
