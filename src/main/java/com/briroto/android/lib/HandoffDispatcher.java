package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;

/**
 * m_type picks both the event code sent and the handler called. 0 uses 64 and predefined messages,
 * 1 uses 8 and rooms, and 2 uses 2 and messages (ChatManager in m_sender, room id in m_target).
 * Types 3 and 4 cast m_sink to PremiumInvitesManager and m_ctx to GPremiumInvite. Type 5 casts
 * m_sink to LinkedAccountsManager and m_ctx to String.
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

            case 2:
                // Send command
                ChatManager.dispatchEventStatic(m_sender, 2, m_target);
                break;
            // The string is forwarded as event 64, 4096 or 512 according to the type.
            case 3:
                PremiumInvitesManager.fireEvent((PremiumInvitesManager)m_sink, 64, provider);
                break;
            case 4:
                PremiumInvitesManager.fireEvent((PremiumInvitesManager)m_sink, 4096, provider);
                break;
            default:
                LinkedAccountsManager.dispatchEvent((LinkedAccountsManager)m_sink, 512, provider);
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

            case 2:
                // Process command
                ChatManager.onMessageReceivedStatic(m_sender, params, m_target);
                break;
            case 3:
                // Only params is used; the command and data are ignored.
                PremiumInvitesManager.handleMemberRemoved((PremiumInvitesManager)m_sink, params, (GPremiumInvite)m_ctx, m_param);
                break;
            case 4:
                PremiumInvitesManager.handleImageSaved((PremiumInvitesManager)m_sink, params, (GPremiumInvite)m_ctx, m_param);
                break;
            default:
                LinkedAccountsManager.updateAccountNamesFor((LinkedAccountsManager)m_sink, params, m_param, (String)m_ctx);
                break;
        }
    }

    public final int m_type;
    public String m_target;
    public ChatManager m_sender;
    public GEventSink m_sink;
    public Object m_ctx;
    public String m_param;
}
