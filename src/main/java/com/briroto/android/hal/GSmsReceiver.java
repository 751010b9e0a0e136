package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GSmsReceiver extends GCommon
{
    void start(long lastMessageTime, GMessageListener listener);

    void stop();
}
