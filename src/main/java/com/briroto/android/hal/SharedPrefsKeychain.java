package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps every value in one private shared-preferences file. The secure flag is accepted but never
 * used.
 */
public class SharedPrefsKeychain implements GKeychain
{
    /**
     * Creates a shared prefs implementation for the keychain.
     *
     * @param context
     *            Application context.
     */
    public SharedPrefsKeychain(Context context)
    {
        _preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     *  Load value associated with key.
     *
     *  @param  key     Key to lookup.
     *
     *  @return         The loaded value.
     */
    @Override
    public String load(String key, boolean secure)
    {
        // Returns null when the key is absent.
        return _preferences.getString(key, null);
    }

    /**
     *  Remove key/value pair with matching key.
     *
     *  @param  key     Key to remove.
     *  @return         True if successful.
     */
    @Override
    public boolean remove(String key, boolean secure)
    {
        final SharedPreferences.Editor editor = _preferences.edit();
        editor.remove(key);
        // commit writes synchronously; its result is returned.
        return editor.commit();
    }

    /**
     *  Saves key/value pair.
     *
     *  @param  key     Key to save.
     *  @param  value   Value to save.
     *
     *  @return         True if successful.
     */
    @Override
    public boolean save(String key, String value, boolean secure)
    {
        final SharedPreferences.Editor editor = _preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    private SharedPreferences _preferences;

    /**
     * Values saved under a different file name would not be visible here.
     */
    private static final String PREFS_NAME = "com.briroto.android.v2.keychain";
}
