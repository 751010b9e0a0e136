/*
 * Stores longs and strings in one app-private Android preferences file named by PREFS_NAME and
 * opened in the constructor. Each put or remove opens its own editor and calls commit, so the
 * change is written synchronously before the method returns.
 */
package com.briroto.android.hal;

import android.content.Context;

class SharedPreferences implements GSharedPreferences
{
    public SharedPreferences(Context context)
    {
        _storage = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void putLong(String key, long value)
    {
        android.content.SharedPreferences.Editor editor = _storage.edit();
        editor.putLong(key, value);
        // commit writes synchronously, so a value read right after this call sees the new value.
        editor.commit();
    }

    @Override
    public long getLong(String key, long defValue)
    {
        // defValue is returned when the key is absent.
        return _storage.getLong(key, defValue);
    }

    @Override
    public void putString(String key, String value)
    {
        android.content.SharedPreferences.Editor editor = _storage.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String getString(String key, String defValue)
    {
        return _storage.getString(key, defValue);
    }

    @Override
    public void remove(String key)
    {
        android.content.SharedPreferences.Editor editor = _storage.edit();
        editor.remove(key);
        // Removing a key that is not stored leaves the file unchanged.
        editor.commit();
    }

    public static final String PREFS_NAME = "com.briroto.android.v2.preferences";
    private android.content.SharedPreferences _storage;
}
