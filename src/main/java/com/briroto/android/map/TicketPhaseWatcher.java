package com.briroto.android.map;

import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPartner;

/**
 * Helper class to switch between live map view and alternate map
 * view based on the appropriate phase notifications as they
 * occur.
 */
public final class TicketPhaseWatcher implements GEventListener
{
    /**
     * Last phase applied; null until the first setPhase.
     */
    public String _phase;
    public boolean _visible;
    /**
     * Starts false, so the first "live" phase seen fires showView(1) when visible.
     */
    public boolean _wasLive;
    public GTicket _ticket;
    public GUser _user;
    public GMapLayerListener _listener;
    public GBrirotoPartner _partner;
    /**
     * Prefix of the alternate view URL. With base B and ticket code C the URL is "B/C".
     */
    public String _baseUrl;

    /**
     * The listener is added before the current phase is read, so a change between the two steps
     * still arrives as an event. Only a string primitive (type 32) under partner id 0 updates the
     * phase; a missing or differently typed value leaves it unchanged.
     */
    public final void attachTicket(GTicket ticket)
    {
        _ticket = ticket;
        ticket.addListener(Helpers.<GEventListener>wrapThis(this));

        // Sync up to current phase setting.
        GPrimitive phase = ticket.getProperty(0L, CoreFactory.createString("phase"));
        if ((null != phase) && (32 == phase.type()))
        {
            setPhase(phase.getString());
        }
    }

    /**
     * A null or self user is never stored or subscribed to.
     */
    public final void setUser(GUser user)
    {
        // Only act if the user changes.
        if ((user != _user))
        {
            // Clean up old user first.
            if (null != _user)
            {
                GUser oldUser = _user;
                _user = null;
                oldUser.removeListener(Helpers.<GEventListener>wrapThis(this));
                GTicket ticket = oldUser.getActive();
                if (null != ticket)
                {
                    _ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
                }
            }

            // Make sure new user isn't self.
            if ((null != user) && !user.isSelf())
            {
                _user = user;
                user.addListener(Helpers.<GEventListener>wrapThis(this));

                // If there's already an active ticket add this link.
                GTicket ticket = _user.getActive();
                if (null != ticket)
                {
                    attachTicket(ticket);
                }
            }
        }
    }

    /**
     * A null phase counts as "live". The listener hears only when live-ness flips, so moving
     * between two non-live phases updates _phase but shows nothing new.
     */
    public final void setPhase(String phase)
    {
        // Update visibility flag first.
        boolean visible = _visible;

        // Verify current phase isn't null.
        if (null == phase)
        {
            phase = CoreFactory.createString("live");
        }

        String currentPhase = _phase;
        if ((null != currentPhase) || !phase.equals(currentPhase))
        {
            _phase = phase;

            // Now whether we're in live mode or not.
            boolean live = phase.equals("live");

            // If mode has changed, let the listener know.
            if (live != _wasLive)
            {
                // Fire the appropriate view changed event if listener is present and
                // layer is visible.
                if (live)
                {
                    if ((null != _listener) && visible)
                    {
                        _listener.showView(1, null);
                    }
                }
                else
                {
                    // With no ticket, no alternate view is shown, yet _wasLive still becomes false
                    // below.
                    if (null != _ticket)
                    {
                        // Build the full viewer url for the ticket code.
                        StringBuilder code = CoreFactory.createStringBuilder(100);
                        code.append(_baseUrl).append("/").append(_ticket.getCode());

                        // Create params for the alternate view, containing the view uri.
                        GPrimitive prim = CoreFactory.createPrimitive(2);
                        String key = MCP.ALT_VIEW_KEY_URL();
                        prim.put(key, code.toString());

                        if ((null != _listener) && visible)
                        {
                            // Mode 2 carries the viewer URL under the MCP.ALT_VIEW_KEY_URL key.
                            _listener.showView(2, prim);
                        }
                    }
                }

                // Update flag.
                _wasLive = live;
            }
        }
    }

    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        if (3 == type)
        {
            if ((code & 0x40) != 0)
            {
                // Active was removed, clean up.
                GUser user = (GUser)extra;
                _ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
            }
            if ((code & 2) != 0)
            {
                // Active was added, watch the new ticket.
                GUser user = (GUser)extra;
                GTicket ticket = _user.getActive();
                if (null != ticket)
                {
                    attachTicket(ticket);
                }
            }
        }
        else if (4 == type)
        {
            if ((code & 0x400000) != 0)
            {
                // Cycle through all properties until we find phase key.
                GDataEvent dataEvent = (GDataEvent)extra;
                int len = dataEvent.getProperties().length();
                // Only the first row named "phase" with partner id 0 is applied; the rest are
                // ignored.
                for (int i = 0; i < len; ++i)
                {
                    GDataRow row = (GDataRow)dataEvent.getProperties().at(i);
                    String key = row.getName();
                    if ((0L == row.getPartnerId()) && key.equals("phase"))
                    {
                        String phase = row.getValue().getString();
                        setPhase(phase);
                        break;
                    }
                }
            }
            // This re-shows the live view when visible, whatever the current phase is.
            if ((code & 2) != 0)
            {
                // See if we have a listener and if we're supposed to be visible.
                if ((null != _listener) && _visible)
                {
                    _listener.showView(1, null);
                }
            }
        }
    }
}
