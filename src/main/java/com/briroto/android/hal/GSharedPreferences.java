package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSharedPreferences extends GCommon
{
    long getLong(String key, long defValue);

    void putLong(String key, long value);

    String getString(String key, String defValue);

    void putString(String key, String value);

    void remove(String key);
}
