package com.briroto.android.hal;

import com.briroto.android.api.GChatMessage;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Events are dropped when the wrapper has no chat listener or when parseMessage() returns null.
 */
public final class PusherEventListener implements SubscriptionEventListener
{
    public PusherEventListener(PusherWrapper wrapper)
    {
        m_wrapper = wrapper;
    }

    @Override
    public final void onEvent(PusherEvent event)
    {
        PusherWrapper wrapper = m_wrapper;

        // If we have a chat listener, enumerate for any incoming messages.
        if (null != wrapper.m_chatListener)
        {
            final String channelName = event.getChannelName();

            // If a message was parsed, dispatch to listener.
            GChatMessage msg = wrapper.parseMessage(event);
            if (null != msg)
            {
                wrapper.m_chatListener.messageReceived(channelName, msg);
            }
        }
    }

    private final PusherWrapper m_wrapper;
}
