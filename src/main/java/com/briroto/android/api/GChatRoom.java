package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GChatRoom extends GCommon
{
    GArray<GChatMessage> getChatMessages();
    long getSequenceNumber();
    long getLastReadSequenceNumber();
}
