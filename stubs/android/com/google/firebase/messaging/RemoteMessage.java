/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves,
 * with only the members this app calls. The push service hands a token or a message to the
 * app's service by starting it with an intent, as Google Play services does.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as the push service delivers it: "gcm.notification.title" and "gcm.notification.body"
 * make the notification part, every other string extra is data.
 */
public class RemoteMessage {
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals(KEY_TITLE) && !key.equals(KEY_BODY)) {
                data.put(key, (String) value);
            }
        }
        if (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY)) {
            notification = new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
