package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GMemoryCache extends GCommon
{
    public void cache(String key, GCommon data);
    public GCommon extract(String key);
    public void onLowMemory();
    public void remove(String key);
}
