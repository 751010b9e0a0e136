/*
 * Backs GSharedPreferences with a single private SharedPreferences file. Reads pass the caller's
 * default straight through. Each write or removal opens its own editor and commits it before
 * returning.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesAdapter implements GSharedPreferences
{
    public static final String PREFERENCES_NAME = "com.briroto.android.v2.preferences";
    public SharedPreferences preferences;

    public SharedPreferencesAdapter(Context context)
    {
        // MODE_PRIVATE restricts the file to this application.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public long getLong(String key, long defVal)
    {
        return preferences.getLong(key, defVal);
    }

    @Override
    public String getString(String key, String defVal)
    {
        return preferences.getString(key, defVal);
    }

    @Override
    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously, so the new value is persisted when putLong returns; the
        // same holds for putString and remove below.
        editor.commit();
    }

    @Override
    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void remove(String key)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
