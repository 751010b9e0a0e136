package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GMessageListener extends GCommon
{
    void messageReceived(boolean incoming, long timestamp, String address, String body);

    void lastMessageFound(GCommon source, long lastMessageTime);
}
