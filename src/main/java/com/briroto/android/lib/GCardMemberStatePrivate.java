package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberState;

public interface GCardMemberStatePrivate extends GCardMemberState
{
    public void setLastAcknowledgeTime(long lastAcknowledgeTime);
    public void setStateChangedEvent(GEvent stateChangedEvent);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
