package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GApplication extends GCommon
{
    String getName();
    GImage getIcon();
    String getId();
}
