/*
 * Wraps the default FirebaseRemoteConfig instance as a lazily created singleton. The constructor
 * applies library-default settings and registers in-app defaults; fetchConfig fetches and
 * activates server values, then notifies every registered listener, and the typed getters read the
 * active values. Until a successful fetch, or for keys the server doesn't send, the getters return
 * the defaults from setDefaults.
 */
package com.briroto.android.briroto;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RemoteConfigManager {

    public interface RemoteConfigListener {
        void onConfigFetched();
    }

    public static final String BRIROTO_PRO_AVAILABLE_KEY = "briroto_pro_available";
    public static final String BRIROTO_PRO_AD_URL = "briroto_pro_ad_url";
    public static final String PLACES_PROVIDER_KEY = "places_provider";
    public static final String SANTA_TRACKER_SEASON = "santa_tracker_season_v2";
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String REQUIRED_VERSION_CODE = "android_consumer_required_version_code";

    private static RemoteConfigManager _instance;

    private final FirebaseRemoteConfig _firebaseRemoteConfig;
    private boolean _isSynced = false;
    /**
     * A set, so adding the same listener twice keeps one entry; notification order is unspecified.
     */
    private Set<RemoteConfigListener> _listeners = new HashSet<>();

    private RemoteConfigManager() {
        _firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // apply the config settings on the config executor
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        _firebaseRemoteConfig.setConfigSettingsAsync(settings);
        setDefaults();
    }

    /**
     * The first call creates the instance and the shared Firebase setup; later calls return it.
     */
    public static RemoteConfigManager instance() {
        if (_instance == null) {
            _instance = new RemoteConfigManager();
        }
        return _instance;
    }

    public void fetchConfig() {
        // fetch, then activate the fetched values
        // The fetch must succeed before activation runs; a failure anywhere skips activation but
        // still reaches the completion listener.
        _firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // _isSynced only turns true; a later failed fetch leaves it set. The
                        // Boolean result, whether new values were activated, isn't read.
                        if (task.isSuccessful()) {
                            _isSynced = true;
                        }
                        // Listeners run on failure too; isSynced is what tells the two cases
                        // apart.
                        onConfigFetched();
                    }
                });
    }

    private void onConfigFetched() {
        // Task completion listeners added without an executor run on the main thread, so these
        // listeners are called there.
        for (RemoteConfigListener _listener : _listeners) {
            _listener.onConfigFetched();
        }
    }

    public void addListener(RemoteConfigListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(RemoteConfigListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Defaults keep the pro offer and ads off, the places provider at 0 and the required version
     * code at 0.
     */
    private void setDefaults() {
        HashMap<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put(BRIROTO_PRO_AVAILABLE_KEY, false);
        firebaseDefaultMap.put(BRIROTO_PRO_AD_URL, "https://tracking-pro.example/");
        firebaseDefaultMap.put(PLACES_PROVIDER_KEY, 0);
        firebaseDefaultMap.put(SANTA_TRACKER_SEASON, false);
        firebaseDefaultMap.put(ADS_ENABLED, false);
        firebaseDefaultMap.put(REQUIRED_VERSION_CODE, 0);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Every default becomes a string. For example, false becomes "false" and 0 becomes "0",
        // which the typed getters parse back.
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
    }

    /**
     * For a key with neither a fetched nor a default value, Firebase's getters return an empty
     * string, 0, 0.0 or false.
     */
    public String getString(String key) {
        return _firebaseRemoteConfig.getString(key);
    }

    public long getLong(String key) {
        return _firebaseRemoteConfig.getLong(key);
    }

    public double getDouble(String key) {
        return _firebaseRemoteConfig.getDouble(key);
    }

    public boolean getBoolean(String key) {
        return _firebaseRemoteConfig.getBoolean(key);
    }

    public boolean isSynced() {
        return _isSynced;
    }
}
