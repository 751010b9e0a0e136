package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Hands the user's own tickets to a handoff provider while its session runs: on start every active
 * ticket in history, afterwards each ticket added to history (event 1 / 32768), gets
 * setOwnership(providerId, profile). The session key is added to a copy of the profile under
 * "session_key" when there is one.
 */
public class TicketDetector implements GTicketDetector
{
    public TicketDetector(GBrirotoPrivate briroto, GPrimitive profile, String sessionKey, String providerId)
    {
        _briroto = briroto;
        _profile = profile;
        _sessionKey = sessionKey;
        _providerId = providerId;
    }

    @Override
    public void start()
    {
        _started = true;
        GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
        for (int ii = 0, count = tickets.length(); ii < count; ++ii)
        {
            handoff(tickets.at(ii));
        }
    }

    @Override
    public void stop()
    {
        _started = false;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        if (_started && (1 == type) && (0 != (code & 32768)) && (param instanceof GTicket))
        {
            handoff((GTicket) param);
        }
    }

    public final void handoff(GTicket ticket)
    {
        if (!ticket.isMine() || !ticket.isActive() || (null != ((GTicketPrivate) ticket).getProviderId()))
        {
            return;
        }
        GPrimitive data = _profile;
        if (!Helpers.isEmpty(_sessionKey))
        {
            data = _profile.clone();
            data.put(Helpers.staticString("session_key"), _sessionKey);
        }
        ticket.setOwnership(_providerId, data);
    }

    public GBrirotoPrivate _briroto;
    public GPrimitive _profile;
    public String _sessionKey;
    public String _providerId;
    public boolean _started;
}
