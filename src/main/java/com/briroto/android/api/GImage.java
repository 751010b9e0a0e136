package com.briroto.android.api;

import com.briroto.android.core.GDrawable;

public interface GImage extends GEventSink
{
    GDrawable getDrawable();
    String getUrl();
    int getState();
    boolean load();
}
