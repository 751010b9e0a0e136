package com.briroto.android.hal;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.ChatMessage;
import com.briroto.android.lib.json.JsonSerializer;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionState;

/**
 * Chat push channel through the Pusher client. Every event of a subscribed channel goes to
 * PusherEventListener, which passes parsed chat messages to the listener.
 */
public class PusherWrapper implements GPusherWrapper
{
    @Override
    public void connect(String key, String cluster, GPusherListener listener)
    {
        m_chatListener = listener;
        m_pusher = new Pusher(key, new PusherOptions().setCluster(cluster));
        m_pusher.connect();
    }

    @Override
    public void disconnect()
    {
        if (null != m_pusher)
        {
            m_pusher.disconnect();
            m_pusher = null;
        }
        m_chatListener = null;
    }

    //! True from connect until disconnect, unless the connection has been closed for good.
    @Override
    public boolean isConnected()
    {
        return (null != m_pusher) && (ConnectionState.DISCONNECTED != m_pusher.getConnection().getState());
    }

    @Override
    public void subscribe(String channel)
    {
        if ((null != m_pusher) && (null == m_pusher.getChannel(channel)))
        {
            Channel subscribed = m_pusher.subscribe(channel);
            subscribed.bindGlobal(new PusherEventListener(this));
        }
    }

    @Override
    public void unsubscribe(String channel)
    {
        if ((null != m_pusher) && (null != m_pusher.getChannel(channel)))
        {
            m_pusher.unsubscribe(channel);
        }
    }

    //! The chat message carried by the event, or null for Pusher's own events and bad data.
    public GChatMessage parseMessage(PusherEvent event)
    {
        String name = event.getEventName();
        if ((null == name) || name.startsWith("pusher"))
        {
            return null;
        }
        GPrimitive data = JsonSerializer.toPrimitive(event.getData());
        if ((null == data) || !data.isObject())
        {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.decode(data);
        return message;
    }

    public Pusher m_pusher;
    public GPusherListener m_chatListener;
}
