/*
 * Fetches the current user's invite view data from a server endpoint and merges it into the
 * tickets held locally. The constructor seeds the "since" timestamp and the sibling flag, url()
 * builds the query from them, and the inherited _handler field points at an InvitesParser that
 * collects fields from the JSON response. process() passes that parser to processInvites only when
 * the result is "ok". processInvites applies any location profile, stores the new refresh time,
 * copies viewer counts and states onto matching local invites, asks the server for unknown
 * tickets, and then raises events for tickets that changed.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

class UserInvites extends ApiEndpointBasic
{
    public UserInvites(GBrirotoPrivate briroto)
    {
        _briroto = briroto;

        // Seed the last refresh value
        _lastRefresh = _briroto.getCorrectedTime().getInvitesLastRefresh(true);

        // Determine if sibling tickets are enabled or disabled
        _siblingTickets = _briroto.areSiblingTicketsAllowed();

        // _parser and _handler must be the same object, because parsing fills whatever _handler
        // holds while process() reads its results from _parser.
        _parser = new InvitesParser();
        _handler = _parser;
    }
    
    @Override
    public boolean url(StringBuilder url)
    {
        // With _lastRefresh 0 and siblings off, the query ends "since=0"; with 1500 and siblings
        // on, it ends "since=1500&expired=true&siblings=true".
        url.append("users/self/invites?only_views=true&since=");
        url.append(_lastRefresh);
        if (0 != _lastRefresh)
        {
            url.append("&expired=true");
        }
        if (_siblingTickets)
        {
            url.append("&siblings=true");
        }
        // Always true, so building the URL never stops the request.
        return true;
    }

    @Override
    public boolean process()
    {
        // Grab result
        boolean result = false;
        // Only a literal "ok" applies anything; any other result leaves local state alone,
        // including the stored refresh time.
        if (_parser._result.equals("ok"))
        {
            // Process results
            processInvites(_briroto, _parser);

            // Everything is good
            result = true;
        }

        // All done
        return result;
    }

    @Override
    public void cancel()
    {
        // Replacing both references with a new parser drops any invites or fields collected before
        // the cancel, so a later request starts empty.
        _parser = new InvitesParser();
        _handler = _parser;
    }

    /**
     * Static and public so any InvitesParser's collected state can be applied, not only the one
     * owned by an instance; the steps run in this order: profile, refresh time, invite merge,
     * optional history refresh, last view time, events, post rate.
     */
    public static void processInvites(GBrirotoPrivate p, InvitesParser parserObj)
    {
        // Process our location profile setttings
        if (null != parserObj._locationProfile)
        {
            GLocationManager locByMgr = p.getLocationManager();
            locByMgr.enableProfiles(true);
            locByMgr.updateProfile(parserObj._locationProfile);
        }

        // Record our last refresh time
        if (0 != parserObj._lastRefresh)
        {
            // A zero from the server leaves the stored refresh time as it was.
            p.getCorrectedTime().setInvitesLastRefresh(parserObj._lastRefresh);
        }

        // What histories were modified
        GVector<GTicket> modifiedHistories = new GVector<GTicket>();
        // Holds the largest last-view time among changed invites on the user's own tickets; it
        // stays 0 if none changed.
        long viewTime = 0;

        // Loop through all of our invites
        GHistoryManagerPrivate hmp = (GHistoryManagerPrivate)p.getHistoryManager();
        int count = parserObj._invites.size();
        for (int invitex=0; invitex<count; ++invitex)
        {
            // Extract the info
            GInvitePrivate invite = parserObj._invites.elementAt(invitex);
            String ticketId = invite.getTicketId();

            // See if we have that ticket
            GTicketPrivate ticket = (GTicketPrivate)hmp.findTicketByTicketId(ticketId);
            if (null == ticket)
            {
                // Unknown ticket, so create it and request a refresh of it from the server
                ticket = new Ticket(false);
                ticket.setId(ticketId);
                p.getTicketProtocol().refreshTicket(ticket, true);
            }
            else
            {
                // Update the invite
                GInvitePrivate localInvite = (GInvitePrivate)ticket.findInviteByCode(invite.getCode());
                if (null != localInvite)
                {
                    // Update viewer info (will trigger a future watching event)
                    long localViewTime = invite.getLastViewTime();
                    int localViewers = invite.getViewers();
                    int localViewing = invite.getViewing();
                    // Only when at least one of the three values differs, e.g. local viewers 2 and
                    // server viewers 3, are all three copied and the ticket queued.
                    if ((localInvite.getLastViewTime() != localViewTime) || (localInvite.getViewers() != localViewers) || (localInvite.getViewing() != localViewing))
                    {
                        // Save the updates
                        localInvite.setLastViewTime(localViewTime);
                        localInvite.setViewers(localViewers);
                        localInvite.setViewing(localViewing);

                        // Add the ticket to our modified list if needed
                        if (!modifiedHistories.contains(ticket))
                        {
                            modifiedHistories.addElement(ticket);
                        }

                        // If this is my ticket and the view time has changed, we may need to update our "last viewed" time
                        // in the history manager. Track which is the latest.
                        if (ticket.isMine())
                        {
                            if (localViewTime > viewTime)
                            {
                                viewTime = localViewTime;
                            }
                        }
                    }

                    // Update invite status if needed
                    int state = invite.getState();
                    // A state of 0 is never applied, so it cannot overwrite a stored state;
                    // changes to states other than 4 or 8 are stored without raising an event
                    // here.
                    if ((0 != state) && (localInvite.getState() != state))
                    {
                        // Update the invite
                        localInvite.setState(state);

                        // Generate the events
                        if (4 == state)
                        {
                            ticket.eventsOccurred(p, 4, 8192, ticket);
                        }
                        else if (8 == state)
                        {
                            ticket.eventsOccurred(p, 4, 65536, ticket);
                        }
                    }
                }
            }
        }

        // If we need to refresh our history, do it synchronously now, before we dispatch events
        if (parserObj._refreshHistory)
        {
            hmp.syncRefresh();
        }

        // Update the last view time
        hmp.setLastViewTime(viewTime, true);

        // Alert listeners to all the modified histories. This will generate the watching events for those
        // specific tickets.
        count = modifiedHistories.size();
        // Each modified ticket gets its watching state recomputed and both events sent whatever
        // updateWatchingState returns, unlike the loop below.
        for (int historyx=0; historyx<count; ++historyx)
        {
            GTicketPrivate ticket = (GTicketPrivate)modifiedHistories.elementAt(historyx);
            ticket.updateWatchingState();
            ticket.eventsOccurred(p, 4, 16384, ticket);
            p.eventsOccurred(p, 1, 524288, ticket);
        }

        // Roll through all active entries in the history and generate watching events if they changed.
        GArray<GTicket> tickets = hmp.getTickets();
        count = tickets.length();
        for (int ticketx=0; ticketx<count; ++ticketx)
        {
            // Grab the ticket
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(ticketx);

            // If this ticket is no longer active, we are done
            if (!ticket.isActive())
            {
                // The scan stops at the first inactive ticket, so only the run of active tickets
                // at the front of the array is checked.
                break;
            }

            // If this ticket was a modified histories, skip it
            if (modifiedHistories.contains(ticket))
            {
                // Tickets already notified above are skipped, and removing them shrinks the list
                // the later contains checks search.
                modifiedHistories.removeElement(ticket);
            }
            else
            {
                if (ticket.updateWatchingState())
                {
                    ticket.eventsOccurred(p, 4, 16384, ticket);
                    p.eventsOccurred(p, 1, 524288, ticket);
                }
            }
        }

        // If we received a non-zero post rate, update the post rate
        if (0 != parserObj._postRate)
        {
            // A zero post rate keeps the current server post rate.
            p.getServerPost().setServerPostRate((int)parserObj._postRate);
        }
    }

    /**
     * Collects response fields from streaming JSON callbacks, using the nesting depth to tell them
     * apart: depth 1 holds the result, depth 2 the top-level settings and the loc_profile key,
     * depth 3 the profile values, and each object at depth 4 becomes one invite.
     */
    public static class InvitesParser extends ApiEndpointHandler
    {
        public GVector<GInvitePrivate> _invites = new GVector<GInvitePrivate>();
        public long _lastRefresh = 0;
        public long _postRate = 0;
        public boolean _refreshHistory = false;
        public LocationProfile _locationProfile;

        /**
         * The invite being built; it is created when a depth-4 object opens and reset to null when
         * that object closes.
         */
        private GInvitePrivate _invite;

        @Override
        public boolean startObject(int depth)
        {
            if (4 == depth)
            {
                _invite = new Invite();
            }
            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            if (1 == depth)
            {
                // Closing the outermost object pops this handler, returning parsing control to the
                // handler stack.
                _handlerStack.popHandler();
            }
            else if (4 == depth)
            {
                // Only add if required data is present
                if ((null != _invite.getTicketId()) && (null != _invite.getCode()))
                {
                    _invites.addElement(_invite);
                }
                _invite = null;
            }
            return true;
        }

        @Override
        public boolean startPair(int depth, String name)
        {
            // Remembers the latest key so primitive() knows which field the next value belongs to.
            _jsonKey = name;

            if (2 == depth)
            {
                if (_jsonKey.equals("loc_profile"))
                {
                    // The profile exists only if the response contains loc_profile; otherwise it
                    // stays null and both the depth-3 handling and processInvites skip location
                    // work.
                    _locationProfile = new LocationProfile();
                }
            }

            return true;
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive prim)
        {
            switch (depth)
            {
                case 1:
                    if (_jsonKey.equals("result"))
                    {
                        _result = prim.ownString(true);
                    }
                    break;
                case 2:
                    if (_jsonKey.equals("last_refresh"))
                    {
                        _lastRefresh = prim.getLong();
                    }
                    else if (_jsonKey.equals("post_rate"))
                    {
                        _postRate = prim.getLong();
                    }
                    else if (_jsonKey.equals("refresh_history"))
                    {
                        _refreshHistory = prim.getBool();
                    }
                    else if (_jsonKey.equals("time"))
                    {
                        _time = prim.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = prim.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = prim.ownString(true);
                    }
                    break;
                case 3:
                    // Process the location profile
                    if (null != _locationProfile)
                    {
                        if (_jsonKey.equals("mode"))
                        {
                            String modeStr = prim.getString(true);
                            // The mode text is turned into a number by LocationProfile before it
                            // is stored.
                            int mode = LocationProfile.stringToEnum(modeStr);
                            _locationProfile.setProfile(mode);
                        }
                        else if (_jsonKey.equals("dist"))
                        {
                            _locationProfile.setDistance(prim.getDouble());
                        }
                        else if (_jsonKey.equals("accuracy"))
                        {
                            _locationProfile.setAccuracy(prim.getDouble());
                        }
                        else if (_jsonKey.equals("activity"))
                        {
                            _locationProfile.setActivity((int)prim.getLong());
                        }
                        else if (_jsonKey.equals("pause"))
                        {
                            _locationProfile.setAutoPauseEnabled(prim.getBool());
                        }
                        else if (_jsonKey.equals("enable"))
                        {
                            _locationProfile.setMode((int)prim.getLong());
                        }
                        else if (_jsonKey.equals("source"))
                        {
                            _locationProfile.setSource((int)prim.getLong());
                        }
                        else if (_jsonKey.equals("freq"))
                        {
                            _locationProfile.setFrequency((int)prim.getLong());
                        }
                    }
                    break;
                case 4:
                    if (_jsonKey.equals("id"))
                    {
                        String code = prim.ownString(true);
                        // The code is stored in its cleaned-up form, which is the form
                        // processInvites passes to findInviteByCode.
                        code = TicketCode.cleanupInviteCode(code);
                        _invite.setCode(code);
                    }
                    else if (_jsonKey.equals("ticket_id"))
                    {
                        _invite.setTicketId(prim.ownString(true));
                    }
                    else if (_jsonKey.equals("status"))
                    {
                        String status = prim.getString(true);
                        // The status text is converted with Invite.stateStringToEnum, and
                        // processInvites later compares that number with the local invite's state.
                        _invite.setState(Invite.stateStringToEnum(status));
                    }
                    else
                    {
                        // Numeric viewer values
                        if (prim.getType() == 2)
                        {
                            if (_jsonKey.equals("viewers"))
                            {
                                _invite.setViewers((int)prim.getLong());
                            }
                            else if (_jsonKey.equals("viewing"))
                            {
                                _invite.setViewing((int)prim.getLong());
                            }
                            else if (_jsonKey.equals("last_view"))
                            {
                                _invite.setLastViewTime(prim.getLong());
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Read once in the constructor and used only by url().
     */
    private boolean _siblingTickets;
    private InvitesParser _parser;
    private GBrirotoPrivate _briroto;
    /**
     * Seeded in the constructor, this value becomes the "since" parameter of the request.
     */
    private long _lastRefresh;
}
