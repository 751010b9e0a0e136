package com.briroto.android.hal;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.core.GCommon;

public interface GPusherListener extends GCommon
{
    void messageReceived(String channel, GChatMessage message);
}
