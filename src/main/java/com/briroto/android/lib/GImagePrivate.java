package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GDrawable;

public interface GImagePrivate extends GImage, GEventSink
{
    public void setState(int state);
    public void setUrl(String url);
    public int getSupportedCache();
    public void setSupportedCache(int cacheMask);
    public String getHashCode();
    public void setHashCode(String hash);
    public void setDrawable(GDrawable drawable);
    public void attachCache(GImageCache cache);
    public boolean unload();
}
