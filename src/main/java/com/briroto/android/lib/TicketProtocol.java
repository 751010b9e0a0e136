/*
 * Turns ticket and invite operations into server endpoint calls. start caches the platform object,
 * server poster and corrected clock, and stop nulls them again, so every other method requires
 * start to have been called and stop not yet. Property changes are wrapped by prepareProperty as
 * records with time "t", partner id "pid", name "n" and value "v", and are batched into DataAppend
 * requests. Clearing a property is sent as a record whose value is a no-argument Primitive. Every
 * other operation constructs a dedicated endpoint object and passes it to invokeEndpoint.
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

class TicketProtocol implements GTicketProtocol
{
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _serverPost = briroto.getServerPost();
        _correctedTime = briroto.getCorrectedTime();
    }

    @Override
    public void stop()
    {
        _briroto = null;
        _serverPost = null;
        _correctedTime = null;
    }

    @Override
    public GPrimitive prepareProperty(long time, long pid, String name, GPrimitive value)
    {
        // The keys t, pid, n and v carry the time, partner id, name and value given to this
        // method.
        GPrimitive property = new Primitive(2);
        property.put(Helpers.staticString("t"), time);
        property.put(Helpers.staticString("pid"), pid);
        property.put(Helpers.staticString("n"), name);
        property.put(Helpers.staticString("v"), value);
        return property;
    }

    @Override
    public void updateTicket(GTicket ticket, String message, GPlace destination)
    {
        // An empty message and a null destination are both left out; if both are absent, no
        // request is sent at all. Adding a message also records it in the recent-messages list
        // through prepareMessageProperty.
        GPrimitive properties = new Primitive(1);
        long time = _briroto.getCorrectedTime().getTime();
        if (!Helpers.isEmpty(message))
        {
            properties.put(prepareMessageProperty(time, message));
        }
        if (null != destination)
        {
            properties.put(preparePlaceProperty(time, destination));
        }
        if (properties.size() > 0)
        {
            DataAppend dataAppend = new DataAppend(_briroto, ticket.getId(), properties);
            _serverPost.invokeEndpoint(dataAppend, true);
        }
    }

    /**
     * For each of eta and route, an op of 0 sends a clearing record, a positive op with usable
     * data sends the value, and a negative op sends nothing. For example, etaOp 1 with eta 0 sends
     * no eta record. The clear flag stays true unless a real value was sent: etaOp 0 with routeOp
     * -1 sends one clearing record with clear true, while etaOp 0 with routeOp 1 and a route sends
     * two records with clear false.
     */
    @Override
    public void updateTicketEta(GTicket ticket, int etaOp, long etaTs, long eta, int routeOp, GTrack route)
    {
        long time = _correctedTime.getTime();
        GPrimitive properties = new Primitive(1);
        // Maps "eta" and "route" to their records and is passed to DataAppend along with the
        // batch.
        GHashtable<String, GPrimitive> index = new GHashtable<String, GPrimitive>();
        boolean clear = true;

        GPrimitive property = null;
        if (0 == etaOp)
        {
            property = prepareProperty(time, 0L, Helpers.staticString("eta"), new Primitive());
            properties.put(property);
        }
        else if (etaOp > 0 && eta > 0)
        {
            property = prepareEtaProperty(time, etaTs, eta);
            properties.put(property);
            clear = false;
        }
        if (null != property)
        {
            index.put(Helpers.staticString("eta"), property);
        }

        // The variable is reset so that the "route" index entry can never reuse the eta record.
        property = null;
        if (0 == routeOp)
        {
            property = prepareProperty(time, 0L, Helpers.staticString("route"), new Primitive());
            properties.put(property);
        }
        else if (routeOp > 0 && null != route)
        {
            property = prepareRouteProperty(time, route);
            properties.put(property);
            clear = false;
        }
        if (null != property)
        {
            index.put(Helpers.staticString("route"), property);
        }

        if (properties.size() > 0)
        {
            DataAppend dataAppend = new DataAppend(_briroto, ticket.getId(), properties, index);
            _serverPost.invokeEndpoint(dataAppend, false, clear);
        }
    }

    @Override
    public void clearTicket(GTicket ticket, boolean message, boolean destination)
    {
        long time = _correctedTime.getTime();
        GPrimitive properties = new Primitive(1);
        if (message)
        {
            properties.put(prepareProperty(time, 0L, Helpers.staticString("message"), new Primitive()));
        }
        if (destination)
        {
            properties.put(prepareProperty(time, 0L, Helpers.staticString("destination"), new Primitive()));
        }
        if (properties.size() > 0)
        {
            DataAppend dataAppend = new DataAppend(_briroto, ticket.getId(), properties);
            _serverPost.invokeEndpoint(dataAppend, true);
        }
    }

    /**
     * Unlike the other update methods, this always sends exactly one record, even when the value
     * is empty.
     */
    @Override
    public void appendData(GTicketPrivate ticket, long partnerId, String name, GPrimitive value)
    {
        long time = _briroto.getCorrectedTime().getTime();
        GPrimitive properties = new Primitive(1);
        properties.put(prepareProperty(time, partnerId, name, value));
        DataAppend dataAppend = new DataAppend(_briroto, ticket.getId(), properties);
        _serverPost.invokeEndpoint(dataAppend, true);
    }

    @Override
    public void deleteTicket(GTicket ticket)
    {
        TicketDelete ticketDelete = new TicketDelete(_briroto, ticket);
        _serverPost.invokeEndpoint(ticketDelete, true);
    }

    @Override
    public void updateInvite(GInvite invite)
    {
        InviteUpdate inviteUpdate = new InviteUpdate(_briroto, invite);
        _serverPost.invokeEndpoint(inviteUpdate, true);
    }

    /**
     * Invite type 0 never reaches the server. The invite gets state 8, and event codes 4 and 65536
     * are raised on the ticket instead.
     */
    @Override
    public void addInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        int type = invite.getType();
        if (0 == type)
        {
            // An invite without a type is marked as failed right away.
            invite.setState(8);
            ticket.eventsOccurred(_briroto, 4, 65536, ticket);
        }
        else
        {
            // Register the recipient, then create the invite on the server.
            _briroto.getRecipientsManager().addRecipient(invite);
            TicketInviteCreate ticketInviteCreate = new TicketInviteCreate(ticket, invite, _briroto);
            _serverPost.invokeEndpoint(ticketInviteCreate, true);
        }
    }

    @Override
    public void deleteInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        InviteDelete inviteDelete = new InviteDelete(_briroto, ticket, invite);
        _serverPost.invokeEndpoint(inviteDelete, true);
    }

    @Override
    public void ownTicket(GTicketPrivate ticket)
    {
        TicketOwn ticketOwn = new TicketOwn(_briroto, ticket);
        _serverPost.invokeEndpoint(ticketOwn, true);
    }

    @Override
    public void handoffTicket(GTicketPrivate ticket)
    {
        TicketHandoff ticketHandoff = new TicketHandoff(_briroto, ticket, ticket.getProviderId(), ticket.getProviderData());
        _serverPost.invokeEndpoint(ticketHandoff, true);
    }

    @Override
    public void updateTicket(GTicketPrivate ticket)
    {
        TicketUpdate ticketUpdate = new TicketUpdate(_briroto, ticket);
        _serverPost.invokeEndpoint(ticketUpdate, true);
    }

    @Override
    public void refreshTicket(GTicketPrivate ticket, boolean addIfNew)
    {
        TicketView ticketView = new TicketView(_briroto, ticket, addIfNew);
        _serverPost.invokeEndpoint(ticketView, true);
    }
    
    @Override
    public void setVisibility(GTicketPrivate ticket, GPrimitive visibility)
    {
        SetVisibility setVisibility = new SetVisibility(_briroto, ticket, visibility);
        _serverPost.invokeEndpoint(setVisibility, true);
    }

    @Override
    public void expireTicket(GTicketPrivate ticket)
    {
        TicketExpire ticketExpire = new TicketExpire(_briroto, ticket);
        _serverPost.invokeEndpoint(ticketExpire, true);
    }

    @Override
    public void updateTravelMode(GTicketPrivate ticket, GTravelMode travelMode)
    {
        // A null travel mode, or one with mode 0, is sent as an empty value through
        // prepareTravelMode.
        appendData(ticket, 0L, Helpers.staticString("travel_mode"), prepareTravelMode(travelMode));
    }

    @Override
    public void appendCompleted(GTicketPrivate ticket)
    {
        Debug.log(1, "[TicketProtocol.appendCompleted] Completing: " + Helpers.safeStr(ticket.getId()));

        GPrimitive properties = new Primitive(1);
        // The completion record is time-stamped with the ticket's expire time, not with the
        // current corrected time.
        GPrimitive completed = prepareProperty(ticket.getExpireTime(), 0L, Helpers.staticString("completed"), new Primitive(true));
        properties.put(completed);

        TicketComplete ticketComplete = new TicketComplete(_briroto, ticket, properties);
        _serverPost.invokeEndpoint(ticketComplete, true);
    }

    @Override
    public void refreshInvites()
    {
        // Query for invites only if the last refresh is newer than the
        // last "since" time.
        if (_correctedTime.getInvitesLastSince() < _correctedTime.getInvitesLastRefresh(false))
        {
            UserInvites userInvites = new UserInvites(_briroto);
            _serverPost.invokeEndpoint(userInvites, true);
        }
    }

    /**
     * Every call adds the message to the recent-messages list as a side effect, including calls
     * made from updateTicket.
     */
    @Override
    public GPrimitive prepareMessageProperty(long time, String message)
    {
        // Add selection to recent message list.
        _briroto.getMessagesManager().addMessage(message);

        // Return prepared message property.
        return prepareProperty(time, 0L, Helpers.staticString("message"), new Primitive(message));
    }

    /**
     * Like prepareMessageProperty, this adds the place to the recent-places list as a side effect
     * before building the record.
     */
    @Override
    public GPrimitive preparePlaceProperty(long time, GPlace place)
    {
        // Add destination to recent place list.
        _briroto.getPlacesManager().addPlace(place);

        // Return prepared place property.
        GPrimitive placePrim = new Primitive(2);
        placePrim.put(Helpers.staticString("lat"), place.getLatitude());
        placePrim.put(Helpers.staticString("lng"), place.getLongitude());
        String placeName = place.getName();
        // A place with an empty name sends only "lat" and "lng", matching the keys
        // PropertiesParser reads back for "destination".
        if (!Helpers.isEmpty(placeName))
        {
            placePrim.put(Helpers.staticString("name"), placeName);
        }
        return prepareProperty(time, 0L, Helpers.staticString("destination"), placePrim);
    }

    @Override
    public GPrimitive prepareEtaProperty(long time, long etaTs, long eta)
    {
        GPrimitive etaPrim = new Primitive(2);
        // These are the "eta" and "eta_ts" sub-keys that PropertiesParser reads back when it
        // applies an "eta" property.
        etaPrim.put(Helpers.staticString("eta"), eta);
        etaPrim.put(Helpers.staticString("eta_ts"), etaTs);
        return prepareProperty(time, 0L, Helpers.staticString("eta"), etaPrim);
    }

    @Override
    public GPrimitive prepareRouteProperty(long time, GTrack route)
    {
        GPrimitive routePrim = new Primitive(2);
        String polyline =  DirectionsFormatter.serialize(route);
        routePrim.put(Helpers.staticString("points"), polyline);
        // The cast requires the route to be a GTrackPrivate; any other GTrack implementation
        // throws ClassCastException here.
        GTrackPrivate routePrivate = (GTrackPrivate)route;
        int source = routePrivate.getSource();
        // Source and distance are left out when they are zero.
        if (0 != source)
        {
            routePrim.put(Helpers.staticString("src"), new Primitive((long)source));
        }
        int distance = routePrivate.getDistance();
        if (0 != distance)
        {
            routePrim.put(Helpers.staticString("distance"), new Primitive((long)distance));
        }
        return prepareProperty(time, 0L, Helpers.staticString("route"), routePrim);
    }

    @Override
    public GPrimitive prepareTravelModeProperty(long time, GTravelMode travelMode)
    {
        return prepareProperty(time, 0L, Helpers.staticString("travel_mode"), prepareTravelMode(travelMode));
    }

    /**
     * A null travel mode or mode 0 becomes an empty Primitive. Otherwise the value carries a
     * "type" string and optional "settings", the same keys PropertiesParser reads for
     * "travel_mode".
     */
    private GPrimitive prepareTravelMode(GTravelMode travelMode)
    {
        GPrimitive value;
        if (null == travelMode)
        {
            value = new Primitive();
        }
        else
        {
            int mode = travelMode.getMode();
            if (0 == mode)
            {
                value = new Primitive();
            }
            else
            {
                value = new Primitive(2);
                value.put(Helpers.staticString("type"), TravelMode.travelModeEnumToString(mode));
                GPrimitive settings = travelMode.getSettings();
                if (null != settings)
                {
                    value.put(Helpers.staticString("settings"), settings);
                }
            }
        }
        return value;
    }

    private GBrirotoPrivate _briroto;
    private GServerPost _serverPost;
    private GCorrectedTime _correctedTime;
}
