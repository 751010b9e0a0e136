package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GInviteViewers extends GEventSink
{
    GArray<GInviteViewer> getViewers();
}
