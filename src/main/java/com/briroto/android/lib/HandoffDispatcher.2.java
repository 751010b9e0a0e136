package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;

public final class HandoffDispatcher implements HandoffSink
{
    /**
     * m_type picks the target. Types 0 and 1 cast m_sink to PremiumInvitesManager and m_ctx to
     * GPremiumInvite. Any other type casts m_sink to LinkedAccountsManager and m_ctx to String.
     */
    public HandoffDispatcher(int type)
    {
        m_type = type;
    }

    @Override
    public final void send(String string)
    {
        // The string is forwarded as event 64, 4096 or 512 according to the type.
        switch (m_type)
        {
            case 0:
                PremiumInvitesManager.dispatchEvent((PremiumInvitesManager)m_sink, 64, string);
                break;
            case 1:
                PremiumInvitesManager.dispatchEvent((PremiumInvitesManager)m_sink, 4096, string);
                break;
            default:
                LinkedAccountsManager.dispatchEvent((LinkedAccountsManager)m_sink, 512, string);
                break;
        }
    }

    @Override
    public final void dispatch(JsonCommand jsonCommand, GPrimitive primitive1, GPrimitive primitive2)
    {
        switch (m_type)
        {
            case 0:
                // Only primitive1 is used; the command and primitive2 are ignored.
                PremiumInvitesManager.removeMemberLocally((PremiumInvitesManager)m_sink, primitive1, (GPremiumInvite)m_ctx, m_param);
                break;
            case 1:
                PremiumInvitesManager.applyBrandingImage((PremiumInvitesManager)m_sink, primitive1, (GPremiumInvite)m_ctx, m_param);
                break;
            default:
                LinkedAccountsManager.updateAccountNamesFor((LinkedAccountsManager)m_sink, primitive1, m_param, (String)m_ctx);
                break;
        }
    }

    public final int m_type;
    public GEventSink m_sink;
    public Object m_ctx;
    public String m_param;
}
