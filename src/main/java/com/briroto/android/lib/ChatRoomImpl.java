package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Chat room: its messages in ascending sequence order. The sequence number is the highest
 * message sequence id seen; the read position is the sequence number last marked as read.
 */
public class ChatRoomImpl implements GChatRoomPrivate
{
    public String _name;
    public long _sequenceNumber;
    public long _lastReadSequenceNumber;
    public GVector<GChatMessage> _messages = new GVector<GChatMessage>();

    @Override
    public GArray<GChatMessage> getChatMessages() { return _messages; }
    @Override
    public long getSequenceNumber() { return _sequenceNumber; }
    @Override
    public long getLastReadSequenceNumber() { return _lastReadSequenceNumber; }
    @Override
    public String getName() { return _name; }
    @Override
    public void setName(String name) { _name = name; }
    @Override
    public void setLastReadSequenceNumber(long sequenceNumber) { _lastReadSequenceNumber = sequenceNumber; }

    @Override
    public void markAsRead()
    {
        _lastReadSequenceNumber = _sequenceNumber;
    }

    @Override
    public void addMessage(GChatMessage message)
    {
        _messages.addElement(message);
        _sequenceNumber = Math.max(_sequenceNumber, ((GChatMessagePrivate) message).getSequenceId());
    }

    /**
     * Messages of the other room newer than this room's sequence number are appended.
     */
    @Override
    public void merge(GChatRoom room)
    {
        long known = _sequenceNumber;
        GArray<GChatMessage> messages = room.getChatMessages();
        for (int ii = 0, count = messages.length(); ii < count; ++ii)
        {
            GChatMessage message = messages.at(ii);
            if ((0 == known) || (((GChatMessagePrivate) message).getSequenceId() > known))
            {
                addMessage(message);
            }
        }
    }

    /**
     * Reads "id" as the room name and "messages" as the message list.
     */
    @Override
    public void decode(GPrimitive room)
    {
        _name = room.getString(Helpers.staticString("id"));
        GPrimitive messages = room.get(Helpers.staticString("messages"));
        for (int ii = 0, count = (null == messages) ? 0 : messages.size(); ii < count; ++ii)
        {
            ChatMessage message = new ChatMessage();
            message.decode(messages.get(ii));
            addMessage(message);
        }
    }
}
