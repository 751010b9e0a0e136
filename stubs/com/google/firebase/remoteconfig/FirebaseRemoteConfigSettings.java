// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Android SDK). The Firebase services are not
// rebuilt here and their SDK is not served: there is no Remote Config server, so values are the defaults that the app sets.
package com.google.firebase.remoteconfig;

/** Fetch settings; with nothing to fetch from, the stand-in keeps none. */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
