package com.briroto.android.briroto;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivateContinuation;
import unnamed.AppComponents;
import unnamed.ApplySettingsCallable;
import unnamed.Checks;
import unnamed.ConfigCache;
import unnamed.ConfigMetadata;
import unnamed.ConfigSettings;
import unnamed.ConfigSnapshot;
import unnamed.ConfigSnapshotBuilder;
import unnamed.DirectExecutor;
import unnamed.FetchContinuation;
import unnamed.FetchHandler;
import unnamed.ParameterReader;
import unnamed.RemoteConfig;
import unnamed.RemoteConfigProvider;

/**
 * Process-wide wrapper over the default remote config instance, with defaults for every key it
 * reads.
 */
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

    private final RemoteConfig _firebaseRemoteConfig;
    private boolean _isSynced = false;
    private Set<RemoteConfigListener> _listeners = new HashSet<>();

    private RemoteConfigManager() {
        _firebaseRemoteConfig = ((RemoteConfigProvider) AppComponents.getInstance().get(RemoteConfigProvider.class)).getDefault();
        // apply the config settings on the config executor
        ConfigSettings settings = new ConfigSettings(5);
        // Settings are applied on the config's own executor; the constructor does not wait for
        // them.
        Tasks.call(_firebaseRemoteConfig.executor, new ApplySettingsCallable(_firebaseRemoteConfig, settings));
        // Defaults are put in place at construction, so getters fall back to these values before
        // any fetch activates.
        setDefaults();
    }

    public static RemoteConfigManager instance() {
        if (_instance == null) {
            _instance = new RemoteConfigManager();
        }
        return _instance;
    }

    public void fetchConfig() {
        RemoteConfig remoteConfig = _firebaseRemoteConfig;
        FetchHandler fetchHandler = remoteConfig.fetchHandler;
        long minimumFetchInterval = ((ConfigMetadata) fetchHandler.metadata).preferences
                .getLong("minimum_fetch_interval_in_seconds", 43200L); // 12 hours in seconds
        // The custom headers are copied, so adding the fetch-type header leaves the handler's own
        // map unchanged.
        HashMap<String, String> headers = new HashMap<>((Map) fetchHandler.customHeaders);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");

        // fetch, then activate the fetched values
        Task fetchTask = ((ConfigCache) fetchHandler.fetchedConfigs).get()
                .continueWithTask((Executor) fetchHandler.executor, new FetchContinuation(fetchHandler, minimumFetchInterval, headers));
        // The fetch must succeed before activation runs; a failure anywhere skips activation but
        // still reaches the completion listener.
        fetchTask.onSuccessTask(DirectExecutor.INSTANCE, new Checks(6))
                .onSuccessTask(remoteConfig.executor,
                        new ActivateContinuation(remoteConfig))
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // Once set, the flag stays true; later failed fetches do not clear it.
                            _isSynced = true;
                        }
                        // Listeners are notified after success and failure alike, so they should
                        // check isSynced() if they need fresh values.
                        onConfigFetched();
                    }
                });
    }

    private void onConfigFetched() {
        for (RemoteConfigListener _listener : _listeners) {
            _listener.onConfigFetched();
        }
    }

    public void addListener(RemoteConfigListener listener) {
        // Kept in a HashSet: adding the same listener twice registers it once, and notification
        // order is unspecified.
        _listeners.add(listener);
    }

    public void removeListener(RemoteConfigListener listener) {
        _listeners.remove(listener);
    }

    private void setDefaults() {
        HashMap<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put(BRIROTO_PRO_AVAILABLE_KEY, false);
        firebaseDefaultMap.put(BRIROTO_PRO_AD_URL, "https://tracking-pro.example/");
        firebaseDefaultMap.put(PLACES_PROVIDER_KEY, 0);
        firebaseDefaultMap.put(SANTA_TRACKER_SEASON, false);
        firebaseDefaultMap.put(ADS_ENABLED, false);
        firebaseDefaultMap.put(REQUIRED_VERSION_CODE, 0);

        RemoteConfig firebaseRemoteConfig = ((RemoteConfigProvider) AppComponents.getInstance().get(RemoteConfigProvider.class)).getDefault();

        // defaults are stored as strings
        HashMap<String, String> stringDefaults = new HashMap<>();
        // Every default becomes a string because the snapshot is a JSON object of strings. For
        // example, false becomes "false" and 0 becomes "0", which the typed getters parse back.
        for (Map.Entry<String, Object> entry : firebaseDefaultMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                // Byte arrays are decoded with the platform default charset.
                stringDefaults.put(entry.getKey(), new String((byte[]) value));
                continue;
            }
            stringDefaults.put(entry.getKey(), value.toString());
        }
        ConfigSnapshot defaults;
        try {
            ConfigSnapshotBuilder builder = ConfigSnapshot.newBuilder();
            builder.configs = new JSONObject(stringDefaults);
            defaults = builder.build();
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            Tasks.forResult(null);
            return;
        }
        Task defaultsTask = firebaseRemoteConfig.defaultConfigs.put(defaults);
        defaultsTask.onSuccessTask(DirectExecutor.INSTANCE, new Checks(5));
    }

    /**
     * Lookup order is the activated value, then the default, then "". Access is reported only when
     * an activated value is used.
     */
    public String getString(String key) {
        ParameterReader reader = _firebaseRemoteConfig.parameterReader;
        ConfigCache activated = reader.activatedConfigs;
        String activatedValue = ParameterReader.readString(activated, key);
        if (activatedValue != null) {
            reader.reportAccess(key, activated.getBlocking());
            return activatedValue;
        }
        String defaultValue = ParameterReader.readString(reader.defaultConfigs, key);
        if (defaultValue != null) {
            return defaultValue;
        }
        ParameterReader.logMissing(key, "String");
        return "";
    }

    /**
     * A missing or non-numeric value in the activated snapshot makes getLong throw, which falls
     * back to the default. If both are absent, the result is 0 after logging.
     */
    public long getLong(String key) {
        ParameterReader reader = _firebaseRemoteConfig.parameterReader;
        ConfigCache activated = reader.activatedConfigs;
        ConfigSnapshot activatedSnapshot = activated.getBlocking();
        Long defaultValue = null;
        Long activatedValue;
        if (activatedSnapshot != null) {
            try {
                activatedValue = activatedSnapshot.configs.getLong(key);
            } catch (JSONException e) {
                activatedValue = null;
            }
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            reader.reportAccess(key, activated.getBlocking());
            return activatedValue;
        }
        ConfigSnapshot defaultSnapshot = reader.defaultConfigs.getBlocking();
        if (defaultSnapshot != null) {
            try {
                defaultValue = defaultSnapshot.configs.getLong(key);
            } catch (JSONException e) {
                // missing or not a number; reported below
            }
        }
        if (defaultValue != null) {
            return defaultValue;
        }
        ParameterReader.logMissing(key, "Long");
        return 0L;
    }

    /**
     * Same fallback as getLong: activated, then default, then 0.0 after logging.
     */
    public double getDouble(String key) {
        ParameterReader reader = _firebaseRemoteConfig.parameterReader;
        ConfigCache activated = reader.activatedConfigs;
        ConfigSnapshot activatedSnapshot = activated.getBlocking();
        Double defaultValue = null;
        Double activatedValue;
        if (activatedSnapshot != null) {
            try {
                activatedValue = activatedSnapshot.configs.getDouble(key);
            } catch (JSONException e) {
                activatedValue = null;
            }
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            reader.reportAccess(key, activated.getBlocking());
            return activatedValue;
        }
        ConfigSnapshot defaultSnapshot = reader.defaultConfigs.getBlocking();
        if (defaultSnapshot != null) {
            try {
                defaultValue = defaultSnapshot.configs.getDouble(key);
            } catch (JSONException e) {
                // missing or not a number; reported below
            }
        }
        if (defaultValue != null) {
            return defaultValue;
        }
        ParameterReader.logMissing(key, "Double");
        return 0.0;
    }

    /**
     * An activated value that matches neither pattern is ignored, and the default is tried. If
     * neither matches, the result is false after logging.
     */
    public boolean getBoolean(String key) {
        ParameterReader reader = _firebaseRemoteConfig.parameterReader;
        Pattern falsePattern = ParameterReader.FALSE_PATTERN;
        Pattern truePattern = ParameterReader.TRUE_PATTERN;
        ConfigCache activated = reader.activatedConfigs;
        String activatedValue = ParameterReader.readString(activated, key);
        if (activatedValue != null) {
            if (truePattern.matcher(activatedValue).matches()) {
                reader.reportAccess(key, activated.getBlocking());
                return true;
            }
            if (falsePattern.matcher(activatedValue).matches()) {
                reader.reportAccess(key, activated.getBlocking());
                return false;
            }
        }
        String defaultValue = ParameterReader.readString(reader.defaultConfigs, key);
        if (defaultValue != null) {
            if (truePattern.matcher(defaultValue).matches()) {
                return true;
            }
            if (falsePattern.matcher(defaultValue).matches()) {
                return false;
            }
        }
        ParameterReader.logMissing(key, "Boolean");
        return false;
    }

    /**
     * True after at least one fetch-and-activate has succeeded in this process.
     */
    public boolean isSynced() {
        return _isSynced;
    }
}
