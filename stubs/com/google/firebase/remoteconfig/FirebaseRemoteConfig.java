// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Android SDK). The Firebase services are not
// rebuilt here and their SDK is not served: the values published on the Remote Config console are the map PUBLISHED
// (empty unless test code fills it); with none published the fetch fails and the app's defaults stay in use.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Values come from the defaults (kept as strings, read back by type), overlaid by the published
 * values once fetchAndActivate has activated them.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    /** The project's published values (key to string form); only test code fills it. */
    static final Map<String, String> PUBLISHED = new java.util.concurrent.ConcurrentHashMap<>();

    private volatile JSONObject defaults = new JSONObject();
    private volatile Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /** Used by FirebaseApp.get, which keeps one instance per app. */
    public static FirebaseRemoteConfig create(FirebaseApp app) {
        return new FirebaseRemoteConfig();
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.getInstance().get(FirebaseRemoteConfig.class);
    }

    /** Nothing is fetched, so the fetch settings change nothing. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; every value is kept as its string form (byte arrays decoded). */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        HashMap<String, String> stringDefaults = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                stringDefaults.put(entry.getKey(), new String((byte[]) value));
            } else {
                stringDefaults.put(entry.getKey(), value.toString());
            }
        }
        defaults = new JSONObject(stringDefaults);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        if (PUBLISHED.isEmpty()) {
            return Tasks.forException(new Exception("No Remote Config server: the defaults stay in use."));
        }
        boolean changed = !PUBLISHED.equals(activated);
        activated = new HashMap<>(PUBLISHED);
        return Tasks.forResult(changed);
    }

    /** The defaults with the activated values over them. */
    private JSONObject values() {
        JSONObject values = new JSONObject();
        try {
            for (java.util.Iterator<String> keys = defaults.keys(); keys.hasNext();) {
                String key = keys.next();
                values.put(key, defaults.get(key));
            }
            for (Map.Entry<String, String> entry : activated.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public String getString(String key) {
        String value = values().optString(key, null);
        if (value != null) {
            return value;
        }
        logMissing(key, "String");
        return "";
    }

    public long getLong(String key) {
        try {
            return values().getLong(key);
        } catch (JSONException e) {
            logMissing(key, "Long");
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return values().getDouble(key);
        } catch (JSONException e) {
            logMissing(key, "Double");
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        String value = values().optString(key, null);
        if (value != null) {
            if (TRUE_PATTERN.matcher(value).matches()) {
                return true;
            }
            if (FALSE_PATTERN.matcher(value).matches()) {
                return false;
            }
        }
        logMissing(key, "Boolean");
        return false;
    }

    private static void logMissing(String key, String type) {
        Log.w(TAG, String.format("No value of type '%s' exists for parameter key '%s'.", type, key));
    }
}
