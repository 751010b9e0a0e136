package com.google.firebase.remoteconfig;

/** Test side of the Remote Config stand-in: publishes values as the project's console would. */
public final class RemoteConsole {
    private RemoteConsole() {
    }

    public static void publish(String key, String value) {
        FirebaseRemoteConfig.PUBLISHED.put(key, value);
    }

    public static void clear() {
        FirebaseRemoteConfig.PUBLISHED.clear();
    }
}
