package com.briroto.android.briroto.partners.ford;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

import java.util.Hashtable;

/**
 * Keeps the last known viewer count for each invite code of the watched tickets. It tells the
 * listener once, when an invite goes past its starting count.
 */
public class ViewNotificationHelper implements GEventListener
{
    public ViewNotificationHelper(Object inviteHelper)
    {
    }

    public void attach(GBriroto briroto, GViewNotificationListener listener)
    {
        // Only the first non-null attach takes effect. To change the listener while attached, call
        // detach first.
        if ((null == _briroto) && (null != briroto))
        {
            _briroto = briroto;
            _listener = listener;
        }
    }

    public void detach()
    {
        if (null != _briroto)
        {
            _briroto = null;
            _listener = null;

            // Walk backwards, since removeTicket() shrinks the list.
            int length = _tickets.length();
            for (int ii=length-1; ii>=0; --ii)
            {
                removeTicket((GTicket)_tickets.at(ii));
            }
        }
    }

    /**
     * Counts are seeded with the current viewers, so views that came before the ticket was added
     * never raise firstView. Invites without a code are not tracked.
     */
    public void addTicket(GTicket ticket)
    {
        // Add to lists.
        _tickets.addElement(ticket);

        // Handle existing invite viewers.
        ticket.addListener(this);
        GArray<GInvite> invites = ticket.getInvites();
        int length = invites.length();
        for (int ii=0; ii<length; ++ii)
        {
            GInvite invite = invites.at(ii);
            String code = invite.getCode();
            if (null != code)
            {
                _invites.put(code, CoreFactory.createPrimitive((long) invite.getViewers()));
            }
        }
    }

    public void removeTicket(GTicket ticket)
    {
        // Remove listeners.
        ticket.removeListener(this);

        // Remove from lists.
        _tickets.removeElement(ticket);

        // De-reference invite records.
        GArray<GInvite> invites = ticket.getInvites();
        int length = invites.length();
        for (int ii=0; ii<length; ++ii) {
            String code = invites.at(ii).getCode();
            if (null != code)
            {
                _invites.remove(code);
            }
        }
    }

    /**
     * Called when events occur on the BRIROTO object. Notifies the listener
     * the first time an invite of a watched ticket gets viewed.
     *
     * @param briroto   The BRIROTO object sending the event.
     * @param type      The base event type that occurred.
     * @param detail    The detailed event type that occurred.
     * @param extra     A generic notations object; content depends on event.
     */
    @Override public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra)
    {
        // Ticket event (4) with any of the invite change bits set.
        if ((4 == type) && ((detail & 0x1f000) != 0))
        {
            GTicket ticket = (GTicket) extra;
            GArray<GInvite> invites = ticket.getInvites();
            int inviteLength = invites.length();
            for (int ii=0; ii<inviteLength; ++ii)
            {
                GInvite invite = invites.at(ii);
                String code = invite.getCode();
                if (null != code)
                {
                    // A code with no record counts as zero viewers.
                    GPrimitive pv = _invites.get(code);
                    if (null == pv)
                    {
                        pv = CoreFactory.createPrimitive(0L);
                    }
                    // Invites of type 4 start out with one viewer.
                    long last = 0L;
                    if (4 == invite.getType())
                    {
                        last = 1L;
                    }
                    // This fires only on a step up from the starting count. A type 4 invite stored
                    // at 1 and now at 2 notifies, while one stored at 2 does not.
                    if ((pv.getLong() == last) && (invite.getViewers() > last))
                    {
                        if (null != _listener)
                        {
                            _listener.firstView(invite);
                        }
                    }
                    // The stored count always moves to the current value, so later views of the
                    // same invite do not notify again.
                    pv = CoreFactory.createPrimitive((long) invite.getViewers());
                    _invites.put(code, pv);
                }
            }
        }
    }

    private GBriroto                    _briroto = null;
    private GViewNotificationListener   _listener = null;
    private GVector<Object>             _tickets = CoreFactory.createVector();
    private Hashtable<String, GPrimitive>   _invites = new Hashtable<>();
}
