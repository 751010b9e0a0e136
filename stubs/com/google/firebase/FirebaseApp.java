// Stand-in for com.google.firebase.FirebaseApp (Firebase Android SDK). The Firebase services are not
// rebuilt here and their SDK is not served: apps live in this process only, with the options given.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Named apps with their options and their per-app components (messaging, remote config). With no
 * google-services configuration in this build, the default app exists with empty options.
 */
public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final FirebaseOptions options;
    private Context context;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(String name, FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        synchronized (apps) {
            FirebaseApp app = apps.get(DEFAULT_APP_NAME);
            if (app == null) {
                app = new FirebaseApp(DEFAULT_APP_NAME, new FirebaseOptions.Builder().build());
                apps.put(DEFAULT_APP_NAME, app);
            }
            return app;
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (apps) {
            if (apps.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(name, options);
            app.context = context.getApplicationContext();
            apps.put(name, app);
            return app;
        }
    }

    /** The context the app was initialized with (null for the default app here). */
    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** The app's instance of a Firebase component, made on first use. */
    public <T> T get(Class<T> type) {
        synchronized (components) {
            Object component = components.get(type);
            if (component == null) {
                if (type == FirebaseMessaging.class) {
                    component = FirebaseMessaging.create(this);
                } else if (type == FirebaseRemoteConfig.class) {
                    component = FirebaseRemoteConfig.create(this);
                } else {
                    throw new IllegalArgumentException("No Firebase component " + type.getName());
                }
                components.put(type, component);
            }
            return type.cast(component);
        }
    }
}
