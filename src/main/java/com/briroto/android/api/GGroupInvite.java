package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GGroupInvite extends GCommon
{
    String getGroupName();
    GInvite getInvite();
}
