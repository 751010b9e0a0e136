package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * m_type picks both the event code sent and the handler called. 0 uses 64 and predefined messages,
 * 1 uses 8 and rooms, and any other value uses 2 and messages.
 */
public final class HandoffDispatcher implements HandoffSink
{
    public HandoffDispatcher(int type)
    {
        m_type = type;
    }

    @Override
    public final void send(String provider)
    {
        // m_sender and m_target must be set before send or dispatch is called.
        switch (m_type) {
            case 0:
                // Send command
                ChatManager.dispatchEventStatic(m_sender, 64, m_target);
                break;

            case 1:
                // Send command
                ChatManager.dispatchEventStatic(m_sender, 8, m_target);
                break;

            default:
                // Send command
                ChatManager.dispatchEventStatic(m_sender, 2, m_target);
                break;
        }
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive params, GPrimitive data)
    {
        switch (m_type) {
            case 0:
                // Process command
                ChatManager.storePredefinedMessagesStatic(m_sender, params, m_target);
                break;

            case 1:
                // Process command
                ChatManager.onRoomReceivedStatic(m_sender, params, m_target);
                break;

            default:
                // Process command
                ChatManager.onMessageReceivedStatic(m_sender, params, m_target);
                break;
        }
    }

    public final int m_type;
    public String m_target;
    public ChatManager m_sender;
}
