package com.briroto.android.api;

public interface GChatManager extends GEventSink
{
    void unregisterChannel(String channel);
    GChatRoom getChatRoom(String room);
    void registerChannel(String channel);
    void sendMessage(String message, String messageRoomName);
}
