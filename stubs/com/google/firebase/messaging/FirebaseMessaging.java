// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Android SDK). The Firebase services are not
// rebuilt here and their SDK is not served: the token is a random one made in this process, and no message arrives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    /** Used by FirebaseApp.get, which keeps one instance per app. */
    public static FirebaseMessaging create(FirebaseApp app) {
        return new FirebaseMessaging();
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class);
    }

    /** The app instance's registration token: random, made once per app instance. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
