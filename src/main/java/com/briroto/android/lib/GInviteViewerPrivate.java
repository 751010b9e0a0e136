package com.briroto.android.lib;

import com.briroto.android.api.GInviteViewer;

public interface GInviteViewerPrivate extends GInviteViewer
{
    public void setLastViewedTime(long lastViewedTime);
}
