package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GGroupAd extends GCommon
{
    String getLink();
    GImage getImage();
}
