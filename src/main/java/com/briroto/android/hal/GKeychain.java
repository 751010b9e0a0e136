package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GKeychain extends GCommon
{
    boolean save(String key, String value, boolean secure);

    String load(String key, boolean secure);

    boolean remove(String key, boolean secure);
}
