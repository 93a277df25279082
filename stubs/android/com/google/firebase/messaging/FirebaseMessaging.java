/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves,
 * with only the members this app calls. The push service hands a token or a message to the
 * app's service by starting it with an intent, as Google Play services does.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out one token per process as an already completed task.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
