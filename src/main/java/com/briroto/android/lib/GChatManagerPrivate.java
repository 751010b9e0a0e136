package com.briroto.android.lib;

import com.briroto.android.api.GChatManager;

public interface GChatManagerPrivate extends GChatManager
{
    public void setActive(boolean active);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
