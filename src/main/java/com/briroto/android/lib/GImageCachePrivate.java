package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.hal.GDrawablePrivate;

public interface GImageCachePrivate extends GImageCache
{
    public boolean cache(GImage image, String key, boolean eternal);
    public boolean extractFromCache(String key, GDrawablePrivate drawable);
    public GJobQueue getJobQueue();
    public GMemoryCache getMemoryCache();
    public void onLowMemory();
    public void removeFromCache(String key);
    public boolean saveToCache(String key, GDrawablePrivate drawable);
    public void saveIndex();
    public boolean saveToCache(String key, GDrawablePrivate drawable, boolean eternal);
    public void setActive(boolean active);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
