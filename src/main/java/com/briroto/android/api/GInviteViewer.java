package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GInviteViewer extends GCommon
{
    String getUserId();
    long getLastViewedTime();
}
