package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.core.GPrimitive;

public interface GChatRoomPrivate extends GChatRoom
{
    public String getName();
    public void setName(String name);
    public void setLastReadSequenceNumber(long sequenceNumber);
    public void markAsRead();
    public void addMessage(GChatMessage message);
    public void merge(GChatRoom room);
    public void decode(GPrimitive room);
}
