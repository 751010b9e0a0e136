/*
 * Forwards each pushed chat message, with its channel, unchanged to messageSpreader, which must be
 * set before the first message arrives.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.hal.GPusherListener;

public final class ChatMessageListener implements GPusherListener
{
    public final void messageReceived(String channel, GChatMessage message)
    {
        this.messageSpreader.spreadMessageReceived(channel, message);
    }

    public ChatManager messageSpreader;
}
