/*
 * Turns ticket, invite and travel operations into server requests posted through the GServerPost
 * taken from GBrirotoPrivate in start. Ticket field changes are sent as records built by
 * prepareProperty, each holding a timestamp t, a property id pid, a name n and a value v. Several
 * records can share one array and one TicketAppendDataEndpoint call, and an empty Primitive as the
 * value is how a field is cleared. start must run before any other method, and stop drops the
 * references, so methods that use them throw NullPointerException until start runs again.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

public class TicketProtocolImpl implements GTicketProtocol
{
    ///////////////////////////////////////////////////////////////////////////
    // GTicketProtocol Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        // Type 0 invites make no server call: the invite is set to state 8 and an event with
        // arguments 4 and 65536 is raised on the ticket.
        if (invite.getType() == 0)
        {
            invite.setState(8);
            ticket.eventsOccurred(m_briroto, 4, 65536, ticket);
        }
        else
        {
            // truncate invite name for server
            int max_len = m_briroto.getConfig().getMaximumNicknameLength();
            String name = invite.getName();
            // Null names and names within the configured maximum pass unchanged. A longer one is
            // cut by Helpers.substrlen(name, 0, max_len) and stored back on the invite before the
            // invite is added to recipients and sent.
            if (name != null && name.length() > max_len)
            {
                name = Helpers.substrlen(name, 0, max_len);
                invite.setName(name);
            }

            // add to recipients list
            m_briroto.getRecipientsManager().addRecipient(invite);

            m_serverPost.invokeEndpoint(new CreateInviteJob(ticket, invite, m_briroto), true);
        }
    }

    @Override
    public void appendCompleted(GTicketPrivate ticket)
    {
        Debug.log(1, "[TicketProtocol.appendCompleted] Completing: " +  Helpers.safeStr(ticket.getId()));

        // The record is stamped with the ticket's expire time rather than the current clock, and
        // it carries completed set to true.
        long correctedTime = ticket.getExpireTime();
        GPrimitive message = new Primitive(1);
        GPrimitive json_data = this.prepareProperty(correctedTime, 0,
                                                    Helpers.staticString("completed"),
                                                    new Primitive(true));
        message.put(json_data);
        TicketCompleteJob endpoint = new TicketCompleteJob(m_briroto, ticket, message);
        // Sent through TicketCompleteJob rather than the plain append endpoint used by appendData.
        m_serverPost.invokeEndpoint(endpoint, true);
    }

    @Override
    public void appendData(GTicketPrivate ticket,
                           long pid,
                           String name,
                           GPrimitive value)
    {
        // Reads the clock through m_briroto at call time. clearTicket and updateTicketEta use the
        // GCorrectedTime cached in start instead.
        long correctedTime = m_briroto.getCorrectedTime().getTime();

        // One record carrying the caller's pid; updateTravelMode sends through here with pid 0.
        GPrimitive message = new Primitive(1);
        GPrimitive json_data = this.prepareProperty(correctedTime, pid, name, value);
        message.put(json_data);
        TicketAppendDataEndpoint create_ticket = new TicketAppendDataEndpoint(m_briroto, ticket.getId(), message);
        m_serverPost.invokeEndpoint(create_ticket, true);
    }

    @Override
    public void clearTicket(GTicket ticket, boolean message, boolean dest)
    {
        // Each flag adds a record with an empty value, which clears that field. For message true
        // and dest false, the array holds only the message record; with both false, nothing is
        // sent.
        long correctedTime = m_correctedTime.getTime();
        GPrimitive message_array = new Primitive(1);

        if (message)
        {
            GPrimitive json_message = this.prepareProperty(correctedTime, 0,
                Helpers.staticString("message"), new Primitive());
            message_array.put(json_message);
        }

        if (dest)
        {
            GPrimitive json_destination = this.prepareProperty(correctedTime, 0,
                Helpers.staticString("destination"), new Primitive());
            message_array.put(json_destination);
        }

        if (message_array.size() > 0) {
            TicketAppendDataEndpoint request = new TicketAppendDataEndpoint(m_briroto, ticket.getId(), message_array);
            m_serverPost.invokeEndpoint(request, true);
        }
    }

    @Override
    public void deleteInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        InviteDeleteRequest deleteInviteRequest = new InviteDeleteRequest(m_briroto, ticket, invite);
        m_serverPost.invokeEndpoint(deleteInviteRequest, true);
    }

    @Override
    public void deleteTicket(GTicket ticket)
    {
        DeleteTicketRequest deleteRequest = new DeleteTicketRequest(m_briroto, ticket);
        m_serverPost.invokeEndpoint(deleteRequest, true);
    }

    @Override
    public void expireTicket(GTicketPrivate ticket)
    {
        TicketExpireRequest expireRequest = new TicketExpireRequest(m_briroto, ticket);
        m_serverPost.invokeEndpoint(expireRequest, true);
    }

    @Override
    public long getLastInviteRefreshTime()
    {
        return m_lastInviteRefreshTime;
    }

    @Override
    public void handoffTicket(GTicketPrivate ticket)
    {
        // The ownership request carries the ticket's provider id and provider data as read at call
        // time.
        TicketOwnershipRequest ticketOwnershipRequest = new TicketOwnershipRequest(m_briroto,
                                                                            ticket,
                                                                            ticket.getProviderId(),
                                                                            ticket.getProviderData());
        m_serverPost.invokeEndpoint(ticketOwnershipRequest, true);
    }

    @Override
    public void ownTicket(GTicketPrivate ticket)
    {
        TakeOwnershipRequest takeOwnershipRequest = new TakeOwnershipRequest(m_briroto, ticket);
        m_serverPost.invokeEndpoint(takeOwnershipRequest, true);
    }

    @Override
    public GPrimitive prepareEtaProperty(long correctedTime, long etaTs, long eta)
    {
        // The value holds eta and eta_ts. Callers pass the timestamp as etaTs and the ETA itself
        // as eta, in that order after correctedTime.
        GPrimitive data = new Primitive(2);
        data.put(Helpers.staticString("eta"), eta);
        data.put(Helpers.staticString("eta_ts"), etaTs);
        return this.prepareProperty(correctedTime, 0, Helpers.staticString("eta"), data);
    }

    @Override
    public GPrimitive prepareMessageProperty(long correctedTime, String message)
    {
        // Besides building the record, every call adds the text to the messages manager, so each
        // status sent through updateTicket is also recorded there.
        m_briroto.getMessagesManager().addMessage(message);
        return this.prepareProperty(correctedTime, 0, Helpers.staticString("message"),
                                    new Primitive(message));
    }

    @Override
    public GPrimitive preparePlaceProperty(long correctedTime, GPlace place)
    {
        // add to places list
        m_briroto.getPlacesManager().addPlace(place);

        // create json
        GPrimitive destination = new Primitive(2);
        // lat and lng are always written; name is written only when Helpers.isEmpty reports it
        // non-empty.
        destination.put(Helpers.staticString("lat"), place.getLatitude());
        destination.put(Helpers.staticString("lng"), place.getLongitude());
        String name = place.getName();
        if (!Helpers.isEmpty(name)) {
            destination.put(Helpers.staticString("name"), name);
        }

        // add to array
        return this.prepareProperty(correctedTime, 0, Helpers.staticString("destination"), destination);
    }

    @Override
    public GPrimitive prepareProperty(long correctedTime,
                                      long pid,
                                      String name,
                                      GPrimitive json)
    {
        // Every ticket record passes through here: t holds the timestamp, pid the property id, n
        // the field name and v the value, which may be an empty Primitive to clear the field.
        GPrimitive data = new Primitive(2);
        data.put(Helpers.staticString("t"), correctedTime);
        data.put(Helpers.staticString("pid"), pid);
        data.put(Helpers.staticString("n"), name);
        data.put(Helpers.staticString("v"), json);
        return data;
    }

    @Override
    public GPrimitive prepareRouteProperty(long correctedTime, GTrack track)
    {
        // The track must be a GTrackPrivate, since it is cast below. src and distance are written
        // only when non-zero, so a zero value is left out rather than sent as 0.
        GPrimitive route = new Primitive(2);
        String points = TrackCodec.encodeTrack(track);
        route.put(Helpers.staticString("points"), points);

        // flesh out the track info
        GTrackPrivate trackPrivate = (GTrackPrivate) track;
        int source = trackPrivate.getSource();
        if (source != 0)
        {
            route.put(Helpers.staticString("src"), new Primitive((long) source));
        }

        int distance = trackPrivate.getDistance();
        if (distance != 0)
        {
            route.put(Helpers.staticString("distance"), new Primitive((long) distance));
        }

        return this.prepareProperty(correctedTime, 0, Helpers.staticString("route"), route);
    }

    @Override
    public GPrimitive prepareTravelModeProperty(long correctedTime, GTravelMode travelMode)
    {
        GPrimitive json = this.encodeTravelMode(travelMode);
        return this.prepareProperty(correctedTime, 0, Helpers.staticString("travel_mode"), json);
    }

    @Override
    public void refreshInvites()
    {
        // Shorthand for a refresh without flush.
        this.refreshInvites(false);
    }

    @Override
    public void refreshInvites(boolean flush)
    {
        // m_lastInviteRefreshTime is not changed here; it changes only through
        // setLastInviteRefreshTime and is reset to 0 by start.
        InviteRefreshRequest refreshRequest = new InviteRefreshRequest(m_briroto, flush);
        m_serverPost.invokeEndpoint(refreshRequest, true);
    }

    @Override
    public void refreshTicket(GTicketPrivate ticket, boolean flush)
    {
        TicketSyncTask syncRequest = new TicketSyncTask(m_briroto, ticket, flush);
        m_serverPost.invokeEndpoint(syncRequest, true);
    }

    @Override
    public void setLastInviteRefreshTime(long time)
    {
        m_lastInviteRefreshTime = time;
    }

    @Override
    public void setVisibility(GTicketPrivate ticket, GPrimitive recipients)
    {
        VisibilityJob visibilityJob = new VisibilityJob(m_briroto, ticket, recipients);
        m_serverPost.invokeEndpoint(visibilityJob, true);
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // m_lastInviteRefreshTime is reset to 0, so a restarted protocol reports no earlier
        // refresh.
        m_briroto = briroto;
        m_serverPost = briroto.getServerPost();
        m_correctedTime = briroto.getCorrectedTime();
        m_lastInviteRefreshTime = 0;
    }

    @Override
    public void stop()
    {
        // m_lastInviteRefreshTime is kept here; only start resets it.
        m_briroto = null;
        m_serverPost = null;
        m_correctedTime = null;
    }

    @Override
    public void updateInvite(GInvite invite)
    {
        InviteUpdateRequest createRequest = new InviteUpdateRequest(m_briroto, invite);
        m_serverPost.invokeEndpoint(createRequest, true);
    }

    @Override
    public void updateTicket(GTicketPrivate ticket)
    {
        TicketUpdateRequest ticketUpdateRequest = new TicketUpdateRequest(m_briroto, ticket);
        m_serverPost.invokeEndpoint(ticketUpdateRequest, true);
    }

    @Override
    public void updateTicket(GTicket ticket,
                             String status,
                             GPlace destination)
    {
        GPrimitive message_array = null;
        // Reads the clock at call time, and the status and destination records share this one
        // timestamp. With an empty status and a null destination, no request is made.
        long correctedTime = m_briroto.getCorrectedTime().getTime();

        // basic data
        message_array = new Primitive(1);

        // add status as a message line
        if (!Helpers.isEmpty(status))
        {
            GPrimitive json_message = this.prepareMessageProperty(correctedTime, status);
            message_array.put(json_message);
        }

        // add destination info if included
        if (destination != null)
        {
            GPrimitive json_destination = this.preparePlaceProperty(correctedTime, destination);
            message_array.put(json_destination);
        }

        // if one or more items was added to the array, send the update
        if (message_array.size() > 0)
        {
            TicketAppendDataEndpoint create_ticket = new TicketAppendDataEndpoint(m_briroto, ticket.getId(), message_array);
            m_serverPost.invokeEndpoint(create_ticket, true);
        }
    }

    @Override
    public void updateTicketEta(GTicket ticket,
                                int minutes_override,
                                long eta_timestamp,
                                long correctedEtaTime,
                                int route_override,
                                GTrack track)
    {
        // generate a timestamp to use with this ticket update
        long correctedTime = m_correctedTime.getTime();
        // Stays true unless a real ETA or route is set; clearing either one leaves it true. It is
        // passed as the third argument to invokeEndpoint, which here gets false as its second
        // argument where the other calls pass true.
        boolean indefinite = true;

        // basic data
        GPrimitive message_array = new Primitive(1);
        // Maps eta and route to the records sent, and is handed to the endpoint along with the
        // array.
        GHashtable<String,GPrimitive> message_tracking = new GHashtable<String,GPrimitive>();

        // add eta and/or route straight to the update message if appropriate
        GPrimitive eta = null;
        // 0 clears the ETA. A positive value sets it only when correctedEtaTime is also positive.
        // A negative value, or a positive one with no corrected time, leaves the ETA out of the
        // update.
        if (minutes_override == 0)
        {
            // clear the ETA
            eta = this.prepareProperty(correctedTime, 0, Helpers.staticString("eta"), new Primitive());
            message_array.put(eta);
        }
        else if (minutes_override > 0 && correctedEtaTime > 0)
        {
            // travelling
            eta = this.prepareEtaProperty(correctedTime, eta_timestamp, correctedEtaTime);
            message_array.put(eta);
            indefinite = false;
        }
        if (eta != null)
        {
            message_tracking.put(Helpers.staticString("eta"), eta);
        }

        GPrimitive route = null;
        // route_override follows the same rule, needing a non-null track to set a route. For
        // example, minutes_override 0 and route_override 1 with a track send a cleared ETA and a
        // route with indefinite false, while both at -1 send nothing.
        if (route_override == 0)
        {
            // clear the route
            route = this.prepareProperty(correctedTime, 0, Helpers.staticString("route"), new Primitive());
            message_array.put(route);
        }
        else if (route_override > 0 && track != null)
        {
            route = this.prepareRouteProperty(correctedTime, track);
            message_array.put(route);
            indefinite = false;
        }
        if (route != null)
        {
            message_tracking.put(Helpers.staticString("route"), route);
        }

        // if one or more items was added to the array, send the update
        if (message_array.size() > 0)
        {
            TicketAppendDataEndpoint create_ticket = new TicketAppendDataEndpoint(m_briroto,
                                                                         ticket.getId(),
                                                                         message_array,
                                                                         message_tracking);
            m_serverPost.invokeEndpoint(create_ticket, false, indefinite);
        }
    }

    @Override
    public void updateTravelMode(GTicketPrivate ticket, GTravelMode travelMode)
    {
        // Sent through appendData, so it uses the call-time clock and pid 0, unlike
        // prepareTravelModeProperty, which takes the caller's timestamp.
        GPrimitive json = this.encodeTravelMode(travelMode);
        this.appendData(ticket,
                        0,
                        Helpers.staticString("travel_mode"),
                        json);
    }

    ///////////////////////////////////////////////////////////////////////////
    // TicketProtocolImpl Methods
    ///////////////////////////////////////////////////////////////////////////

    public final GPrimitive encodeTravelMode(GTravelMode travelMode)
    {
        // return the json representing this travel mode
        if (travelMode == null)
        {
            // A null mode and mode 0 both encode as an empty Primitive, the value that clears
            // travel_mode on the ticket.
            return new Primitive();
        }

        // read the attributes from the travel mode and encode them into a dictionary
        int type = travelMode.getMode();
        if (type == 0)
        {
            return new Primitive();
        }

        GPrimitive travel = new Primitive(2);
        // type is the name TravelMode.modeName gives for the numeric mode, and settings is added
        // only when the travel mode supplies a non-null value.
        travel.put(Helpers.staticString("type"), TravelMode.modeName(type));

        GPrimitive settings = travelMode.getSettings();
        if (settings != null)
        {
            travel.put(Helpers.staticString("settings"), settings);
        }

        return travel;
    }

    public GBrirotoPrivate m_briroto;
    public GServerPost m_serverPost;
    public GCorrectedTime m_correctedTime;
    /**
     * Nothing in this class reads this besides the getter; it is set by setLastInviteRefreshTime
     * and start.
     */
    public long m_lastInviteRefreshTime;
}
