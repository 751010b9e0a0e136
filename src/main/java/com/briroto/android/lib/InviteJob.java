/*
 * Fetches an invite by code and turns the answer into a ticket view or a user request. process
 * sends an "ok" result with ticket data to handleTicketInvite and one with request data to
 * handleUserInvite. It then reports success or failure to the optional listener with the stored
 * event codes. The flags decide whether only properties are fetched and whether tracking starts
 * after viewing. url builds the request path from the same flags, the cursor and the trimming
 * setting.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;

public class InviteJob extends BaseApiRequest
{
    public InviteJob(GBrirotoPrivate briroto, String code, GEventSink listener, int flags, GInvite invite)
    {
        // Save off briroto, invite code & listener.
        m_briroto = briroto;
        m_invite_code = code;
        m_listener = listener;
        m_event_type = 2;
        m_events_on_fail = 2;
        m_events_on_success = 1;

        // Save off the invite.
        m_invite = invite;

        // Set flags.
        m_flags = flags;
        // m_limited starts true and m_next_cursor starts at 0, so neither limit=0 nor next= is
        // appended unless these are changed.
        m_limited = true;
        // Bit 1 selects a properties-only fetch. Bit 2 starts tracking after the ticket is viewed.
        m_properties_only = (0 != (flags & 1));
        m_track_after_view = (0 != (flags & 2));
        m_next_cursor = 0;

        // Update specialized flags.
        m_trimming_enabled = briroto.getConfigPrivate().isTrackTrimmingEnabled();

        // Set the result.
        response = m_result = new InviteResponseHandler();
    }

    public void setInviteReferences(GTicketPrivate ticket)
    {
        GArray<GInvite> invites = ticket.getInvites();
        int size = null == invites ? 0 : invites.length();
        for (int ii = 0; ii < size; ++ii)
        {
            GInvitePrivate privInvite = (GInvitePrivate)invites.at(ii);
            privInvite.setReference(m_invite_code);
        }
    }

    @Override
    public boolean process()
    {
        boolean success = false;

        // Handle Result.
        if (m_result.result.equals("ok"))
        {
            if (m_result.inviteHandler != null)
            {
                success = handleTicketInvite();
            }
            else if (m_result.requestHandler != null)
            {
                success = handleUserInvite();
            }

            // The success event fires for any "ok" result, even when neither handler is present or
            // the handler returned false.
            if ((m_listener != null) && (0 != m_events_on_success))
            {
                m_listener.eventsOccurred(m_briroto, m_event_type, m_events_on_success, m_invite_code);
            }
        }
        else
        {
            success = notifyEvent();
        }

        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("invites/");
        url.append(m_invite_code);

        boolean is_query = true;
        // Example: code "abc", not properties-only, cursor 0, trimming disabled gives
        // "invites/abc?full_trail=true" and returns true. Properties-only with trimming enabled
        // gives "invites/abc/properties" and returns false.
        if (m_properties_only)
        {
            url.append("/properties");
        }
        else
        {
            if (!m_limited)
            {
                url.append("?limit=0");
                is_query = false;
            }
            if (0 != m_next_cursor)
            {
                // is_query stays true until a query parameter is appended, so the first parameter
                // gets '?' and any later ones get '&'.
                url.append(is_query ? '?' : '&');
                url.append("next=");
                url.append(m_next_cursor);
                is_query = false;
            }
        }

        if (!m_trimming_enabled)
        {
            url.append(is_query ? '?' : '&');
            url.append("full_trail=true");
            is_query = false;
        }

        return !is_query;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    @Override
    public void cancel()
    {
        response = m_result = new InviteResponseHandler();
    }

    public GTicket getTicket()
    {
        return m_result.inviteHandler._ticket;
    }

    public boolean handleTicketInvite()
    {
        // Ticket invite.
        GUserManagerPrivate userManager = (GUserManagerPrivate)(m_briroto.getUserManager());

        // Get the JSON data.
        TicketResponseHandler jsonResult = m_result.inviteHandler;
        GUserPrivate user = jsonResult._user;
        GTicketPrivate ticket = jsonResult._ticket;
        long id = jsonResult._premiumInviteId;

        // Copy last track location into the user's location.
        GTrackPrivate track = (GTrackPrivate)(ticket.getTrack());
        // An empty track leaves the user's location unchanged.
        if (track.length() > 0)
        {
            GLocation last = track.getLocationsRaw().getLast();
            user.setLocation(last);
        }

        // The invite code serves as both the ticket's code and its id.
        ticket.setCode(m_invite_code);
        ticket.setId(m_invite_code);

        // Set premium invite id if we were given one and let the manager find or fetch the invite.
        if ((id > 0) && (m_briroto.getPremiumInvitesManager() != null))
        {
            ((GPremiumInvitesManagerPrivate)m_briroto.getPremiumInvitesManager()).findOrFetchPremiumInvite(id);

            // Remember the premium invite associated with the ticket.
            ticket.setPremiumInviteId(id);
        }

        ticket.updateState(m_briroto.getTime());

        // Attach the request ticket, with references on its invites.
        GTicketPrivate requestTicket = jsonResult._replyTicket;
        if (null != requestTicket)
        {
            // The request ticket's invites are tagged with this invite code before it is attached.
            setInviteReferences(requestTicket);
            ticket.setRequestTicket(requestTicket);
        }

        // Copy over reference from the invite.
        String reference = jsonResult._reference;
        if (!Helpers.isEmpty(reference))
        {
            ticket.setReference(reference);
        }

        // An unresolved user still counts as success, but nothing is viewed or announced.
        GUser u = userManager.resolveUser(user);
        if (u == null)
        {
            return true;
        }

        boolean success = true;
        UserTicketData uti = new UserTicketData(u, ticket, m_invite);
        // In properties-only mode, the next value is set to 0 and code 1048576 is announced only
        // if the user holds no ticket with this invite code yet.
        if (m_properties_only)
        {
            // We don't want a viewer connection, just fire an event.
            ticket.setNext(0);
            if (u.findTicketByInviteCode(m_invite_code) == null)
            {
                m_briroto.eventsOccurred(m_briroto, 1, 1048576, uti);
            }
        }
        else
        {
            userManager.viewTicket(uti);

            if (m_track_after_view)
            {
                // The user is looked up again by id, and tracking starts only if the manager finds
                // them.
                GUser startTrackUser = userManager.findUserByUserId(u.getId());
                if (startTrackUser != null)
                {
                    userManager.startTracking(startTrackUser);
                }
            }
        }

        return success;
    }

    public boolean handleUserInvite()
    {
        // User invite.
        GUserManagerPrivate userManager = (GUserManagerPrivate)(m_briroto.getUserManager());

        // Get the JSON Data.
        TicketRequestJsonHandler jsonResult = m_result.requestHandler;
        GUserPrivate user = jsonResult.user;
        GTicketPrivate ticket = jsonResult.ticket;

        ticket.setCode(m_invite_code);

        // Copy over reference from the invite.
        String reference = jsonResult.reference;
        if (!Helpers.isEmpty(reference))
        {
            ticket.setReference(reference);
        }

        // Copy over reference from the invite.
        setInviteReferences(ticket);

        GUser u = userManager.resolveUser(user);
        // An unresolved user still counts as success, but no event happens.
        if (u == null)
        {
            return true;
        }
        UserTicketData uti = new UserTicketData(u, ticket, m_invite);
        // Code 2097152 announces a resolved user invite. Any other outcome from this method is
        // silent.
        m_briroto.eventsOccurred(m_briroto, 1, 2097152, uti);

        return true;
    }

    public boolean notifyEvent()
    {
        if (m_listener != null)
        {
            m_listener.eventsOccurred(m_briroto, m_event_type, m_events_on_fail, m_invite_code);
        }

        // Always returns false, so a failed result reports failure after telling the listener.
        return false;
    }

    // Private Data.
    public GBrirotoPrivate m_briroto;
    public String m_invite_code;
    public int m_event_type;
    public int m_events_on_success;
    public int m_events_on_fail;
    public GEventSink m_listener;
    public InviteResponseHandler m_result;
    public GInvite m_invite;
    public long m_next_cursor;
    public int m_flags;
    public boolean m_properties_only;
    public boolean m_track_after_view;
    public boolean m_limited;
    public boolean m_trimming_enabled;
}
