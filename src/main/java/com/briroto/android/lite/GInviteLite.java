package com.briroto.android.lite;

import com.briroto.android.core.GCommon;

public interface GInviteLite extends GCommon
{
    int getType();
    String getName();
    String getAddress();
    String getUrl();
    long getCreatedTime();
    long getLastViewTime();
    int getViewers();
}
