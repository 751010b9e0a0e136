package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GC;
import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class Ticket implements GTicketPrivate
{
    ////////////////////////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////////////////////////

    private class CompletionTimer implements Runnable
    {
        public CompletionTimer(Ticket ticket)
        {
            _ticket = ticket;
        }

        public void run()
        {
            Debug.log(1, "[Ticket.CompletionTimer.run] Fired");

            _ticket.completeCompletionTimer();
        }

        private Ticket _ticket;
    }

    private class ExpireTimer implements Runnable
    {
        public ExpireTimer(Ticket ticket)
        {
            _ticket = ticket;
        }

        public void run()
        {
            Debug.log(1, "[Ticket.ExpireTimer.run] Fired");

            _ticket.completeExpireTimer();
        }

        private Ticket _ticket;
    }

    private static class OrderChangedTask implements Runnable
    {
        public OrderChangedTask(Ticket ticket)
        {
            _ticket = ticket;
        }

        public void run()
        {
            _ticket.notifyOnOrderChanged();
        }

        private Ticket _ticket;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////////////////

    public Ticket(boolean fromWeb)
    {
        // New tickets start owned, standalone and in state 1. The post rate period defaults to
        // 120000 ms until it is read from the config on attach.
        _watching               = fromWeb;
        _mine                   = true;
        _standalone             = true;
        _state                  = 1;
        _invites                = new GVector<GInvite>();
        _startTime              = 0;
        _expireTime             = 0;
        _localExpireTime        = 0;
        _duration               = 0;
        _track                  = new Track();
        _etaRaw                 = 0;
        _etaTs                  = 0;
        _completed              = false;
        _next                   = 0;
        _properties             = new GHashtable<Long, GHashtable<String, GDataRow>>();
        _postRatePeriod         = 2 * 60 * 1000;
        _someoneIsWatchingTill  = 0;
        _someoneIsWatching      = false;
        _immutableStates        = 992;
        _commonSink             = new CommonSink(Helpers.staticString("Ticket"));
        _requestNoReply         = false;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // GTicket interface
    ////////////////////////////////////////////////////////////////////////////////

    public String getId()
    {
        return _id;
    }

    public boolean isWatching()
    {
        return _watching;
    }

    public boolean isMine()
    {
        return _mine;
    }

    public boolean isSibling()
    {
        return !_mine;
    }

    public GPrimitive getVisibility()
    {
        GPrimitive value = getProperty(0, Helpers.staticString("visibility"));

        return (value != null) ? value.clone() : null;
    }

    /**
     * No visibility property counts as visible.
     */
    public boolean isVisible()
    {
        GPrimitive v = getVisibility();

        return
        (
            (null == v) ? true : Helpers.safeEquals(v.getString(GC.TICKET_VISIBILITY_KEY_LOCATION()),
                                               GC.TICKET_VISIBILITY_LOCATION_VISIBLE())
        );
    }

    public String getCode()
    {
        return _code;
    }

    public String getReference()
    {
        return _reference;
    }

    public int getState()
    {
        return _state;
    }

    public GAppProfile getOwner()
    {
        return _owner;
    }

    public String getProviderId()
    {
        return _providerId;
    }

    public GPrimitive getProviderData()
    {
        return _providerData;
    }

    /**
     * When the parent is the history manager, the ticket belongs to the local user. Otherwise the
     * parent itself must be a GUser.
     */
    public GUser getUser()
    {
        if (_briroto == null)
        {
            return null;
        }
        else if (_parent == (GTicketParent)_briroto.getHistoryManager())
        {
            return _briroto.getUserManager().getSelf();
        }

        return (GUser)_parent;
    }

    /**
     * Active means state bit 2 or 16 is set and the ticket is owned.
     */
    public boolean isActive()
    {
        return ((_state & 0x12) != 0) && _mine;
    }

    public boolean isCompleted()
    {
        // A ticket counts as completed either by the explicit flag or once state 64 has lasted
        // more than two minutes past _expireTime. Example: _expireTime 1000000 is completed from
        // time 1120001.
        return _completed || (64 == _state && _expireTime + 2 * 60 * 1000 < getTime());
    }

    public GArray<GInvite> getInvites()
    {
        return _invites;
    }

    /**
     * Once both times are known the duration is derived from them. Example: start 1000 and expire
     * 3601000 give 3600000. Otherwise the stored _duration is returned.
     */
    public int getDuration()
    {
        return ((0 != _startTime) && (0 != _expireTime)) ? (int)(_expireTime - _startTime)
                                                         : _duration;
    }

    public long getStartTime()
    {
        return _startTime;
    }

    public long getExpireTime()
    {
        return _expireTime;
    }

    public String getMessage()
    {
        return _message;
    }

    public GPlace getDestination()
    {
        return _destination;
    }

    public GTrack getTrack()
    {
        return _track;
    }

    /**
     * Passing 0 clears the ETA, and the route is always left untouched (routeOp -1). The current
     * time becomes the ETA timestamp.
     */
    public void updateEta(long etaRaw)
    {
        int op = (0 == etaRaw) ? 0 : 1;
        long currTime = getTime();
        updateEta(op, currTime, etaRaw, -1, null);
    }

    /**
     * Counts the raw ETA down from its timestamp. Example: _etaRaw 600000 set at _etaTs 1000 reads
     * 540000 at time 61000. The result can go negative once the ETA has passed. Without a briroto
     * object the raw value is returned.
     */
    public long getEta()
    {
        long networkEta;

        // See if we should calculate a network-aware ETA or just return the raw value.
        if ((_briroto != null) && (0 != _etaRaw))
        {
            // Calculate network-aware ETA
            long elapsed = _briroto.getTime() - _etaTs;
            networkEta = _etaRaw - elapsed;
        }
        else
        {
            // Return raw ETA
            networkEta = _etaRaw;
        }

       return networkEta;
    }

    /**
     * A null route clears the stored route, and the ETA is left untouched (etaOp -1).
     */
    public void updateRoute(GTrack route)
    {
        updateEta(-1, 0, 0L, (route == null) ? 0 : 1, route);
    }

    public GTrack getRoute()
    {
        return _route;
    }

    public GTravelMode getTravelMode()
    {
        return _travelMode;
    }

    public long getEtaRaw()
    {
        return _etaRaw;
    }

    public long getEtaTs()
    {
        return _etaTs;
    }

    /**
     * An empty code matches nothing, and invites without a code are skipped.
     */
    public GInvite findInviteByCode(String inviteCode)
    {
        if (!Helpers.isEmpty(inviteCode))
        {
            int count = _invites.size();

            for (int i = 0; i < count; ++i)
            {
                GInvite invite = _invites.elementAt(i);

                // Only invites that already have a code can match.
                String code = invite.getCode();
                if (!Helpers.isEmpty(code))
                {
                    if (inviteCode.equals(code)) return invite;
                    continue;
                }
            }
        }

        return null;
    }

    public GInvite findInviteByAddress(String address)
    {
        if (!Helpers.isEmpty(address))
        {
            int count = _invites.size();

            for (int i = 0; i < count; ++i)
            {
                GInvite invite = _invites.elementAt(i);

                String addr = invite.getAddress();
                if (!Helpers.isEmpty(addr))
                {
                    if (address.equals(addr)) return invite;
                }
            }
        }

        return null;
    }

    public GInvite findInviteByType(int type)
    {
        int count = _invites.size();

        for (int i = 0; i < count; ++i)
        {
            GInvite invite = _invites.elementAt(i);
            if (invite.getType() == type)
            {
                return invite;
            }
        }

        return null;
    }

    /**
     * Returns true only if the invite is not yet in this ticket and is not attached to any briroto
     * object.
     */
    public boolean canAddInvite(GInvite invite)
    {
        // By default, can't add invite.
        boolean good = false;

        // Make sure an invite list isn't being violated.
        if (!_invites.contains(invite))
        {
            // Make sure we don't have a parent.
            GInvitePrivate invitep = (GInvitePrivate)invite;
            if (invitep.getBriroto() == null)
            {
                // Types 4, 5, 9 and 10 allow one invite per type. Type 6 has no limit. Types 8 and
                // 11 share a single slot: 8 needs an address and 11 needs a subtype. Every other
                // type needs a non-empty address that no existing invite already uses.
                switch (invite.getType())
                {
                    case 4:
                    case 5:
                    case 9:
                    case 10:
                    {
                        // Must be the only invite of that type.
                        good = (null == findInviteByType(invite.getType()));
                        break;
                    }

                    case 6:
                    {
                        // Always allowed.
                        good = true;
                        break;
                    }

                    case 8:
                    case 11:
                    {
                        // There can only be one of these.
                        good = ((null == findInviteByType(11)) &&
                                (null == findInviteByType(8)));
                        // Ensure that we have enough information to add (have an address or subtype)
                        if (good)
                        {
                            if (8 == invite.getType())
                            {
                                String address = invite.getAddress();
                                good = !Helpers.isEmpty(address);
                            }

                            if (11 == invite.getType())
                            {
                                String subtype = invite.getSubtype();
                                good = !Helpers.isEmpty(subtype);
                            }
                        }
                        break;
                    }

                    default:
                    {
                        // Must have a valid address.  Must be the only invite with that address.
                        String address = invite.getAddress();
                        good = (!Helpers.isEmpty(address) && (null == findInviteByAddress(address)));
                        break;
                    }
                }
            }
        }

        return good;
    }

    /**
     * Allowed only on an owned, non-watched ticket whose state is not 64. Detached tickets just
     * keep the invite locally. Attached tickets also get the brand applied, and the invite is sent
     * to the server once an id exists.
     */
    public boolean addInvite(GInvite invite)
    {
        boolean result;

        if (!_watching && _mine && (64 != _state))
        {
            if ((invite != null) && canAddInvite(invite))
            {
                // Add the invite.
                addInviteCore(invite);

                // Send the invite to the server if needed.
                if (_briroto == null)
                {
                    result = true;
                }
                else
                {
                    GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;
                    invite.applyBrand(briroto.getBrand());
                    if (!Helpers.isEmpty(_id))
                    {
                        _ticketProtocol.addInvite(Helpers.wrapThis(this), (GInvitePrivate)invite);
                    }
                    result = true;
                }
            }
            else
            {
                // Invite not valid or couldn't be added.
                result = false;
            }
        }
        else
        {
            // Can't be added.
            result = false;
        }

        return result;
    }

    /**
     * Invites in state 5 or 6 cannot be deleted. States 7 and 9 are removed at once with a watcher
     * update. If the ticket is unattached or has no id yet, the invite is dropped locally.
     * Otherwise the server delete needs the invite's code, and the invite stays in the list until
     * the protocol acts on it.
     */
    public boolean deleteInvite(GInvite invite)
    {
        boolean result;

        if (!_watching && _mine && (64 != _state))
        {
            if ((invite != null) && _invites.contains(invite))
            {
                // Check if we can delete the invite immediately or need to delete it asynchronously.
                int state = invite.getState();
                if ((5 != state) && (6 != state))
                {
                    if ((7 == state) || (9 == state))
                    {
                        // Remove the invite immediately.
                        removeInvite(invite, true);
                        result = true;
                    }
                    else if ((null == _briroto) || Helpers.isEmpty(_id))
                    {
                        // Not attached or not on the server yet, just
                        // delete the invite.
                        removeInvite(invite, false);
                        result = true;
                    }
                    else
					{
						if(Helpers.isEmpty(invite.getCode()))
						{
							result = false;
						}
						else
						{
							// Update the invite state.
							_ticketProtocol.deleteInvite(Helpers.wrapThis(this), (GInvitePrivate)invite);
							result = true;
						}
					}
                }
                else
                {
                    // Can't be deleted.
                    result = false;
                }
            }
            else
            {
                // Can't be deleted.
                result = false;
            }
        }
        else
        {
            // Can't be deleted.
            result = false;
        }

        return result;
    }

    public boolean isSomeoneWatching()
    {
        long currTime = (_correctedTime != null) ? _correctedTime.getTime() : 0;

        return (currTime < _someoneIsWatchingTill);
    }

    /**
     * Request settings can only be changed before the ticket is attached and before it has an id
     * or code.
     */
    public void setRequestEndTime(long endTime)
    {
        if (_briroto == null && Helpers.isEmpty(_id) && Helpers.isEmpty(_code))
        {
            _expireTime = endTime;
        }
    }

    public void setRequestTicket(GTicket ticket)
    {
        _requestTicket = ticket;
    }

    public GTicket getRequestTicket()
    {
        return _requestTicket;
    }

    public void setRequestNoReply(boolean requestNoReply)
    {
        if (_briroto == null && Helpers.isEmpty(_id) && Helpers.isEmpty(_code))
        {
            _requestNoReply = requestNoReply;
        }
    }

    public boolean getRequestNoReply()
    {
        return _requestNoReply;
    }

    public void setRequestScenario(String scenario)
    {
        if (_briroto == null && Helpers.isEmpty(_id) && Helpers.isEmpty(_code))
        {
            _requestScenario = scenario;
        }
    }

    public String getRequestScenario()
    {
        return _requestScenario;
    }

    public boolean setVisibility(String visibilityLevel, String visibilityContext)
    {
        boolean result;

        // _immutableStates is 992 (0x3E0), so any of bits 32, 64, 128, 256 or 512 in the state
        // blocks changes. This mask also guards modify, extend and updateTravelMode.
        if (!_watching && (0 == (_state & _immutableStates)))
        {
            // Make sure we have a valid value to set.
            if (Helpers.safeEquals(GC.TICKET_VISIBILITY_LOCATION_HIDDEN(), visibilityLevel) || Helpers.safeEquals(GC.TICKET_VISIBILITY_LOCATION_VISIBLE(), visibilityLevel))
            {
                // See if we have visibility already.
                GPrimitive currentVisibility = getVisibility();
                if (currentVisibility != null)
                {
                    String currentLevel = currentVisibility.getString(GC.TICKET_VISIBILITY_KEY_LOCATION());
                    String currentContext = currentVisibility.getString(GC.TICKET_VISIBILITY_KEY_CONTEXT());

                    // Only a change in level or context is enough to worry about.
                    if (Helpers.safeEquals(currentLevel, visibilityLevel) && Helpers.safeEquals(currentContext, visibilityContext))
                    {
                        return false;
                    }
                }

                // Create the visibility.
                GPrimitive newVisibility = new Primitive(2);
                newVisibility.put(GC.TICKET_VISIBILITY_KEY_LOCATION(), visibilityLevel);
                newVisibility.put(GC.TICKET_VISIBILITY_KEY_CONTEXT(), visibilityContext);

                // Save the visibility locally.
                setProperty(0, Helpers.staticString("visibility"), newVisibility);

                if (_briroto == null)
                {
                    result = true;
                }
                else
                {
                    // Call the visibility changed function.
                    if (_parent != null) _parent.orderChanged();

                    // Save the visibility remotely.
                    if (null != getId())
                    {
                        _ticketProtocol.setVisibility(Helpers.wrapThis(this), newVisibility);
                    }

                    // Update the location sources.
                    GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;
                    // Location sources are re-evaluated because visibility can decide whether
                    // locations are collected at all.
                    briroto.startStopLocation();

                    // Report the change asynchronously.
                    eventsOccurred(briroto, 4, 8, Helpers.wrapThis(this));
                    result = true;
                }
            }
            else
            {
                // Wrong value.
                result = false;
            }
        }
        else
        {
            // Can't be changed.
            result = false;
        }

        return result;
    }

    /**
     * A duration of -1 leaves the duration alone, 0 expires the ticket, and any other negative
     * value is rejected. A non-owner may only pass 0. Its message and destination are then
     * ignored.
     */
    public boolean modify(int duration, String message, GPlace destination)
    {
        boolean result;

        // See if the ticket can be modified.
        if (!_watching && (0 == (_state & _immutableStates)))
        {
            // See if we are allowed to make this change.
            if (!_mine)
            {
                // Can only expire ticket.
                if (0 != duration)
                {
                    // No changes.
                    return false;
                }

                message = null;
                destination = null;
            }

            // Update the core fields.
            int eventMask = 0;

            // These local fields change before the briroto check, so an unattached ticket is
            // edited even though nothing reaches the server.
            if (-1 != duration)
            {
                if (duration >= 0)
                {
                    eventMask |= 0x10;
                    _duration = duration;
                }
                else
                {
                    return false;
                }
            }

            if (!Helpers.isEmpty(message))
            {
                eventMask |= 0x20;
                _message = message;
            }

            if (null != destination)
            {
                eventMask |= 0x40;
                setDestination(destination);
            }

            if (_briroto == null)
            {
                result = true;
            }
            else
            {
                GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;
                GTicketPrivate ticket = Helpers.wrapThis(this);

                if (-1 != duration)
                {
                    if (0 == duration)
                    {
                        logTruncationEvent(ticket);
                    }

                    // The duration is capped at the configured maximum before the new local expire
                    // time is computed from now. The server value is not touched here.
                    _duration = Math.min(_duration, briroto.getConfig().getMaximumTicketDuration());
                    setExpireTime(briroto.getTime() + _duration, false);
                }

                // In ETA mode 2, a new destination invalidates the ETA and route. Both are cleared
                // and flagged with bits 0x100 and 0x200.
                if ((null != destination) && (2 == briroto.getEtaMode()))
                {
                    eventMask |= 0x300;
                    setEta(0, 0L);
                    setRoute(null);
                }

                // Save the change remotely.
                if (!Helpers.isEmpty(_id))
                {
                    if (0 == duration)
                    {
                        _ticketProtocol.expireTicket(ticket);
                    }
                    else if (-1 != duration)
                    {
                        _ticketProtocol.updateTicket(ticket);
                    }

                    // The message and destination update is sent whenever an id exists, even after
                    // an expire or duration update was already sent for the same call.
                    _ticketProtocol.updateTicket(ticket, message, destination);
                }

                // Report the change asynchronously.
                if (eventMask != 0)
                {
                    eventsOccurred(briroto, 4, eventMask, ticket);
                    briroto.eventsOccurred(briroto, 1, 524288, ticket);
                }
                result = true;
            }
        }
        else
        {
            // In error state.
            result = false;
        }

        return result;
    }

    /**
     * Extends by adding the extension to a base duration and passing the sum to modify, which then
     * measures it from the current time.
     */
    public boolean extend(int extension)
    {
        boolean result;

        // See if the ticket can be modified.
        if (!_watching && (0 == (_state & _immutableStates)))
        {
            if (extension > 0)
            {
                // If we don't have a start time or an id (and therefore haven't been started and have a server
                // generated end time), then use the duration to determine the new duration.
                int duration;
                if (0 == _startTime)
                {
                    duration = _duration;
                }
                else
                {
                    if (null == _id)
                    {
                        if (null == _briroto)
                        {
                            result = false;
                            return result;
                        }
                        duration = (int)(_expireTime - _briroto.getTime());
                    }
                    else
                    {
                        int time = (int)(_expireTime - _startTime);

                        // If the locally known server time is the same as the duration we used to begin this
                        // stream, then use the server time for our calculation and not our local time so all
                        // instances perform the exact same update.
                        if (_duration == time)
                        {
                            if (null == _briroto)
                            {
                                result = false;
                                return result;
                            }
                            duration = (int)(_expireTime - _briroto.getTime());
                        }
                        else
                        {
                            duration = _duration;
                        }
                    }
                }

                // Update the duration.
                duration += extension;

                result = modify(duration, null, null);
            }
            else
            {
                // Invalid extension.
                result = false;
            }
        }
        else
        {
            // In error state.
            result = false;
        }

        return result;
    }

    /**
     * Clearing the destination also clears the ETA and route.
     */
    public boolean clear(boolean clearMessage, boolean clearDestination)
    {
        boolean result;

        // See if the ticket can be changed.
        if (!_watching && _mine && (64 != _state))
        {
            // Update the core fields.
            int eventMask = 0;

            if (clearMessage)
            {
                eventMask |= 0x20;
                _message = null;
            }

            if (clearDestination)
            {
                eventMask |= 0x40;
                setDestination(null);
                updateEta(0, 0, 0L, 0, null);
            }

            if (_briroto != null)
            {
                GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;
                GTicket ticket = Helpers.wrapThis(this);

                // Save the change remotely.
                if (!Helpers.isEmpty(_id))
                {
                    _ticketProtocol.clearTicket(ticket, clearMessage, clearDestination);
                }

                // Report the change asynchronously.
                if (eventMask != 0)
                {
                    eventsOccurred(briroto, 4, eventMask, ticket);
                    briroto.eventsOccurred(briroto, 1, 524288, ticket);
                }
            }
            result = true;
        }
        else
        {
            // Not mine.
            result = false;
        }

        return result;
    }

    public boolean expire()
    {
        // Simply call modify with an expiration duration.
        return modify(0, null, null);
    }

    /**
     * A partner id below 0, an empty name or a null value is rejected. A value of type 64 removes
     * the row and raises 8388608, and any other value stores it and raises 4194304. The local
     * change happens even without a briroto object.
     */
    public boolean appendData(long partnerId, String name, GPrimitive value)
    {
        boolean result;

        if (!_watching && _mine && (64 != _state) && (partnerId >= 0) && !Helpers.isEmpty(name) && (value != null))
        {
            int event;
            if (64 == value.type())
            {
                // Clear the data locally.
                clearProperty(partnerId, name);

                // Create clear event.
                event = 8388608;
            }
            else
            {
                // Set the data locally.
                setProperty(partnerId, name, value);

                // Create change event.
                event = 4194304;
            }

            if (_briroto == null)
            {
                result = true;
            }
            else
            {
                // Create the data row and event.
                GDataRow row = new DataRow(_briroto.getTime(), partnerId, name, value);
                GVector<GDataRow> rows = new GVector<GDataRow>();
                rows.addElement(row);
                GDataEvent dataRows = new DataEvent(Helpers.wrapThis(this), rows);

                // Report the change asynchronously.
                eventsOccurred(_briroto, 4, event, dataRows);

                // Save the change remotely.
                if (!Helpers.isEmpty(_id))
                {
                    _ticketProtocol.appendData(Helpers.wrapThis(this), partnerId, name, value);
                }
                result = true;
            }
        }
        else
        {
            // Invalid request.
            result = false;
        }

        return result;
    }

    public GPrimitive getProperty(long partnerId, String name)
    {
        GDataRow row = getPropertyData(partnerId, name);

        return (row == null) ? null : row.getValue();
    }

    public GDataRow getPropertyData(long partnerId, String name)
    {
        GDataRow d = null;

        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (partnerData != null)
        {
            d = partnerData.get(name);
        }

        return d;
    }

    /**
     * Allowed only for an attached, non-owned, non-watched ticket with an id whose state has bit 2
     * or 16 set.
     */
    public boolean own()
    {
        boolean result;

        if (!_watching && !_mine && (_briroto != null) && !Helpers.isEmpty(_id) && (0 != (_state & 0x12)))
        {
            _ticketProtocol.ownTicket(Helpers.wrapThis(this));

            result = true;
        }
        else
        {
            // Invalid state
            result = false;
        }

        return result;
    }

    /**
     * Both values are required. The server is told only when an id exists and the ticket is
     * attached.
     */
    public void setOwnership(String providerId, GPrimitive providerData)
    {
        if ((providerId != null) && (providerData != null))
        {
            // Save the provider and data
            _providerId = providerId;
            _providerData = providerData;

            // Notify the server if we already have a ticket id
            if ((_id != null) && (_briroto != null))
            {
                _ticketProtocol.handoffTicket(Helpers.wrapThis(this));
            }
        }
    }

    /**
     * Refused while the state is 32.
     */
    public boolean deleteTicket()
    {
        boolean result;

        if (!_watching && (_briroto != null) && !Helpers.isEmpty(_id) && (32 != _state))
        {
            _ticketProtocol.deleteTicket(Helpers.wrapThis(this));

            result = true;
        }
        else
        {
            // Invalid state
            result = false;
        }

        return result;
    }

    /**
     * The copy carries only duration, message, destination and invites, with no id, times or
     * state. Invites pass through addInvite, so canAddInvite's rules apply to each clone.
     */
    public GTicket clone()
    {
        // Create a new ticket
        Ticket ticket = new Ticket(false);

        // Copy configuration
        ticket._duration = _duration;
        ticket._message = _message;
        if (null != _destination)
        {
            ticket._destination = _destination.clone();
        }

        // Copy invites
        int count = _invites.size();
        for (int i = 0; i < count; ++i)
        {
            // Clone the current invite.
            GInvite invite = _invites.elementAt(i);
            invite = invite.clone();

            // Add the invite.
            ticket.addInvite(invite);
        }

        return ticket;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GTicketPrivate interface
    ////////////////////////////////////////////////////////////////////////////////

    // Member methods
    public void setMine(boolean mine)
    {
        _mine = mine;
    }

    public void setId(String tid)
    {
        _id = tid;
    }

    public void setCode(String code)
    {
        _code = code;
    }

    public void setReference(String ref)
    {
        _reference = ref;
    }

    public void setStandalone(boolean standalone)
    {
        _standalone = standalone;
    }

    public boolean isStandalone()
    {
        return _standalone;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setSource(String source)
    {
        _source = source;
    }

    public String getSource()
    {
        return _source;
    }

    public String generateUri()
    {
        return UrlGenerator.generateUri(Helpers.wrapThis(this), _source);
    }

    public void setNext(long next)
    {
        _next = next;
    }

    public long getNext()
    {
        return _next;
    }

    public int getDurationRaw()
    {
        return _duration;
    }

    /**
     * The duration is re-derived only once an expire time is known.
     */
    public void setStartTime(long startTime)
    {
        _startTime = startTime;
        if (0 != _expireTime)
        {
            _duration = (int)(_expireTime - _startTime);
        }
    }

    /**
     * -1 leaves the duration unchanged, and other negative values become 0.
     */
    public void setDuration(int duration)
    {
        if (-1 != duration)
        {
            _duration = (duration < 0) ? 0 : duration;
        }
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public void setDestination(GPlace destination)
    {
        // Set the destination.
        _destination = destination;
    }

    public void setEta(long etaTs, long eta)
    {
        _etaRaw = eta;
        _etaTs = etaTs;
    }

    public void setEtaTs(long etaTs)
    {
        _etaTs = etaTs;
    }

    public void setRoute(GTrack route)
    {
        _route = route;
    }

    public void visibilityChanged()
    {
        // Call the visibility changed function.
        if (_parent != null) _parent.orderChanged();

        // Report the change.
        if (_briroto != null)
        {
            eventsOccurred(_briroto, 4, 8, Helpers.wrapThis(this));
        }
    }

    public void setTravelMode(GTravelMode travelMode)
    {
        _travelMode = travelMode;
    }

    public void updateTravelMode(GTravelMode travelMode)
    {
        // Make sure this is valid operation.
        if (!_watching && _mine && (0 == (_state & _immutableStates)))
        {
            // Update the internal value.
            setTravelMode(travelMode);

            if (_briroto != null)
            {
                // Call update on the server
                if (!Helpers.isEmpty(_id))
                {
                    GTicketPrivate ticket = Helpers.wrapThis(this);

                    // Save the change remotely.
                    _ticketProtocol.updateTravelMode(ticket, travelMode);
    
                    // Send the event
                    sendEvents(ticket, 1024);
                }
            }
        }
    }

    /**
     * Rows get the corrected time as their timestamp, or 0 when detached.
     */
    public void setProperty(long partnerId, String name, GPrimitive value)
    {
        long time = 0;
        if (_briroto != null)
        {
            time = _briroto.getCorrectedTime().getTime();
        }

        setProperty(time, partnerId, name, value);
    }

    public void setProperty(long timestamp, long partnerId, String name, GPrimitive value)
    {
        // Create the data row
        GDataRow row = new DataRow(timestamp, partnerId, name, value);

        // Set the row data
        setPropertyData(row);
    }

    /**
     * A row with the same partner and name replaces the earlier one. The partner table is created
     * on first use.
     */
    public void setPropertyData(GDataRow row)
    {
        // Get the partner hash
        Long partnerId = row.getPartnerId();
        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (partnerData == null)
        {
            // Create and add the hash
            partnerData = new GHashtable<String, GDataRow>();
            _properties.put(partnerId, partnerData);
        }

        // Store the row in the hash
        partnerData.put(row.getName(), row);
    }

    public void clearProperty(long partnerId, String name)
    {
        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (partnerData != null)
        {
            partnerData.remove(name);
        }
    }

    public Enumeration<Long> getPartnerIds()
    {
        return _properties.keys();
    }

    public GMap<String, GDataRow> getPartnerData(long partnerId)
    {
        return _properties.get(partnerId);
    }

    /**
     * Idempotent: only the first call cancels the completion timer, raises the 67108864 event and
     * saves. A detached ticket just sets the flag.
     */
    public void setCompleted()
    {
        // See if the ticket has already been reflagged as completed.
        if (!_completed)
        {
            // Set completed flag.
            _completed = true;

            if (_briroto != null)
            {
                // See if any completion processing is needed.
                cancelCompletionTimer((GBrirotoPrivate)_briroto);

                // Report that this ticket is complete asynchronously.
                sendEvents(67108864);

                // Persist the changes if a viewer.
                save();

                Debug.log(1, "[Ticket.setCompleted] Ticket completed: " + Helpers.safeStr(_id));
            }
        }
    }

    public boolean isCompletedRaw()
    {
        return _completed;
    }

    /**
     * An op of 0 clears the value, a positive op sets it only when the value is present (eta > 0
     * or a route), and a negative op leaves it alone. The ETA and route are handled independently.
     * The server is updated only if something changed and an id exists.
     */
    public void updateEta(int etaOp, long etaTs, long eta, int routeOp, GTrack route)
    {
        // Make sure this is valid operation.
        if (!_watching && _mine && (64 != _state))
        {
            // Update the core fields.
            int eventMask = 0;

            // Update the ETA data if needed.
            if (etaOp == 0)
            {
                _etaRaw = 0;
                _etaTs = 0;
                eventMask |= 0x100;
            }
            else
            if ((etaOp > 0) && (eta > 0))
            {
                _etaRaw = eta;
                _etaTs = etaTs;
                eventMask |= 0x100;
            }

            // Update the route data if needed.
            if (routeOp == 0)
            {
                _route = null;
                eventMask |= 0x200;
            }
            else if ((routeOp > 0) && (route != null))
            {
                _route = route;
                eventMask |= 0x200;
            }

            if (_briroto != null)
            {
                GTicketPrivate ticket = Helpers.wrapThis(this);

                // Send the connection events.
                if (eventMask != 0)
                {
                    sendEvents(ticket, eventMask);
    
                    // Save the change remotely.
                    if (!Helpers.isEmpty(_id))
                    {
                        _ticketProtocol.updateTicketEta(ticket, etaOp, _etaTs, _etaRaw, routeOp, _route);
                    }
                }
            }
        }
    }

    /**
     * Merges state from another copy of the same ticket. Ownership and expire time are always
     * merged. Invites are merged only when the invites flag is set, and message, destination,
     * owner, travel mode, visibility, completion and properties only when the options flag is set.
     */
    public void merge(GTicketPrivate other, GBrirotoPrivate briroto, boolean invites, boolean options)
    {
        int flags = 0;

        // Merge anything that has changed.
        boolean newMine = other.isMine();
        if (newMine != _mine)
        {
            setMine(newMine);
            flags |= 0x1000000;
        }
        long expireTime = other.getExpireTime();
        if (expireTime != _expireTime)
        {
            setExpireTime(expireTime, true);
            flags |= 0x10;
        }

        // Synchronize invites if requested.
        if (invites)
        {
            // Clear out the current set.
            removeAllInvites();

            // Add the new set.
            GArray<GInvite> otherInvites = other.getInvites();
            int count = otherInvites.length();
            for (int i = 0; i < count; ++i)
            {
                // Add the invite.
                GInvite invite = otherInvites.at(i);
                addInviteCore(invite);
            }

            // Report the change.
            flags |= 0x4000;
        }

        // Synchronize options if requested.
        if (options)
        {
            // Update configuration values and report event as needed.
            String newMessage = other.getMessage();
            if (!Helpers.safeEquals(_message, newMessage))
            {
                _message = newMessage;
                flags |= 0x20;
            }
            GPlace newDestination = other.getDestination();
            if (newDestination == null)
            {
                if (_destination != null)
                {
                    _destination = newDestination;
                    flags |= 0x40;
                }
            }
            else
            if (_destination != null)
            {
                if (!newDestination.isEqual(_destination))
                {
                    _destination = newDestination;
                    flags |= 0x40;
                }
            }
            else
            {
                _destination = newDestination;
                flags |= 0x40;
            }
            GAppProfile newOwner = other.getOwner();
            if (newOwner == null)
            {
                if ( _owner != null)
                {
                    setOwner(newOwner);
                    flags |= 0x1000000;
                }
            }
            else
            if (_owner != null)
            {
                if (!newOwner.isEqual(_owner))
                {
                    setOwner(newOwner);
                    flags |= 0x1000000;
                }
            }
            else
            {
                setOwner(newOwner);
                flags |= 0x1000000;
            }
            GTravelMode newTravelMode = other.getTravelMode();
            if (newTravelMode == null)
            {
                if ( _travelMode != null)
                {
                    setTravelMode(newTravelMode);
                    flags |= 0x400;
                }
            }
            else
            if (_travelMode != null)
            {
                if (!newTravelMode.isEqual(_travelMode))
                {
                    setTravelMode(newTravelMode);
                    flags |= 0x400;
                }
            }
            else
            {
                setTravelMode(newTravelMode);
                flags |= 0x400;
            }

            // See if visibility changed or not.
            boolean visible = other.isVisible();
            if (visible != isVisible())
            {
                flags |= 8;
            }

            // If the ticket has just been completed, perform completion tasks as needed.
            boolean completed = other.isCompletedRaw();
            // Completion only moves from false to true. A merged ticket that is not completed
            // never clears a local completed flag.
            if (!_completed && (completed != _completed))
            {
                setCompleted();
            }
        }

        if (options)
        {
            // Process the properties and set events properly.
            GVector<GDataRow> appendedRows = new GVector<GDataRow>();
            GVector<GDataRow> clearedRows = new GVector<GDataRow>();
            Enumeration<Long> keys = other.getPartnerIds();
            while (keys.hasMoreElements())
            {
                // Process all keys for this partner.
                long partnerId = keys.nextElement();
                GMap<String, GDataRow> data = other.getPartnerData(partnerId);
                if (data != null)
                {
                    Enumeration<String> names = data.keys();
                    while (names.hasMoreElements())
                    {
                        // Check if this property changed or not.
                        String name = names.nextElement();
                        GDataRow newData = data.get(name);
                        GDataRow currData = getPropertyData(partnerId, name);
                        // New rows are diffed against the current table before it is swapped out.
                        // A row that exists locally but is absent from the other ticket produces
                        // no event, because only the other ticket's keys are walked.
                        if (currData == null || !currData.getValue().isEqual(newData.getValue()))
                        {
                            // See if this key was cleared or set.
                            if (64 == newData.getValue().type())
                            {
                                // Saw the key cleared.
                                clearedRows.addElement(newData);
                            }
                            else
                            {
                                // Saw the key set.
                                appendedRows.addElement(newData);
                            }
                        }
                    }
                }
            }

            // Synchronize properties as needed.
            _properties = other.getProperties();

            // Wrap this ticket for all events.
            GTicket ticket = Helpers.wrapThis(this);

            // Report any of the events that were generated.
            if (appendedRows.length() > 0)
            {
                GDataEvent dataRows = new DataEvent(ticket, appendedRows);
                eventsOccurred(_briroto, 4, 4194304, dataRows);
            }
            if (clearedRows.length() > 0)
            {
                GDataEvent dataRows = new DataEvent(ticket, clearedRows);
                eventsOccurred(_briroto, 4, 8388608, dataRows);
            }
        }

        // Every merged change is reported once on this ticket with all flag bits combined, plus
        // one 524288 event on category 1.
        if (flags != 0)
        {
            // Send the ticket events to both the ticket and the history manager.
            GTicket ticket = Helpers.wrapThis(this);
            eventsOccurred(_briroto, 4, flags, ticket);
            _briroto.eventsOccurred(_briroto, 1, 524288, ticket);
        }
    }

    public void setProperties(GHashtable<Long, GHashtable<String, GDataRow>> properties)
    {
        _properties = properties;
    }

    public GHashtable<Long, GHashtable<String, GDataRow>> getProperties()
    {
        return _properties;
    }

    /**
     * Invites always share the ticket's briroto object. On detach, the timers are cancelled
     * through the old object's handler, because that is where they were posted.
     */
    public void setBriroto(GBrirotoPrivate briroto, GTicketParent parent)
    {
        // Save the briroto object and parent.
        GBrirotoPrivate oldBriroto = _briroto;
        _briroto = briroto;
        _parent = parent;

        // Propogate the briroto value to all invites.
        int count = _invites.size();
        for (int i = 0; i < count; ++i)
        {
            GInvitePrivate invite = (GInvitePrivate)_invites.elementAt(i);
            invite.setBriroto(_briroto);
        }

        // See if the setting or removing the briroto.
        if (_briroto == null)
        {
            if (oldBriroto != null)
            {
                // Clear the timers.
                cancelExpireTimer(oldBriroto);
                cancelCompletionTimer(oldBriroto);
            }

            // Drop the ticket protocol.
            _ticketProtocol = null;
        }
        else
        {
            if (!_watching)
            {
                // See if we need to force in an original state.
                long currTime;
                // A ticket whose state lacks bit 2 gets its state derived from the clock as soon
                // as it is attached.
                if (0 == (_state & 2))
                {
                    currTime = _briroto.getTime();
                    updateState(currTime);
                }

                // Cache off the post rate period.
                _postRatePeriod = _briroto.getConfig().getPostRatePeriod();

                // Cache the services needed to update the state.
                _correctedTime = _briroto.getCorrectedTime();
                _ticketProtocol = _briroto.getTicketProtocol();
            }

            // Initialize the owner image if needed.
            if (null != _owner)
            {
                initializeOwner();
            }
        }
    }

    /**
     * Activation dereferences _briroto, so it must be attached first. The expire timer is started
     * only if setState did not already start one for a state change.
     */
    public void setActive(boolean active)
    {
        long currTime;
        boolean stateChanged;

        if (active)
        {
            // Cache the time for efficiency.
            currTime = _briroto.getTime();

            // Force an update of the state and create any timers needed.
            if (!_watching)
            {
                // See if the ticket already has the correct state.
                stateChanged = updateState(currTime);

                // See if an expire timer needs to be created.
                toggleExpireTimer(active, stateChanged);
            }

            // See if any completion processing is needed.
            initiateCompletion(false, currTime);
        }
        else
        {
            // Cancel the expire timer if needed.
            if (!_watching)
            {
                toggleExpireTimer(active, false);
            }

            // Clear out any completion timers.
            cancelCompletionTimer((GBrirotoPrivate)_briroto);
        }
    }

    /**
     * Returns true only if the stored state actually changed. Entering state 64 flushes pending
     * location posts, sends the expire events, starts completion and persists the ticket. The
     * expire timer is then restarted or cancelled based on the new state.
     */
    public boolean setState(int state)
    {
        // See if the state changed later on.
        boolean stateChanged;
        if (_state != state)
        {
            stateChanged = true;
        }
        else
        {
            stateChanged = false;
        }

        // See if we are in a terminal stage or not.
        switch (_state)
        {
            case 32:
            {
                if (0 == (state & 0xc0))
                {
                    return false;
                }
                break;
            }

            case 64:
            {
                if (0 == (state & 0x80))
                {
                    return false;
                }
                break;
            }

            case 128:
            {
                if (0 == (state & 0x100))
                {
                    return false;
                }
                break;
            }
        }

        // Check if it's possible we can just set the state without checking the briroto state.
        _state = state;

        if (_briroto != null && stateChanged)
        {
            GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;

            Debug.log(1, "[Ticket.setState] New state: " + Helpers.toString(_state));

            // Cache the briroto time since we're going to need it more than once.
            long time = briroto.getTime();

            if (64 == state)
            {
                notifyOnOrderChangedAsync();

                if (!_watching)
                {
                    // Check if we have anything to post and if we should post at this time.
                    GServerPost post = briroto.getServerPost();
                    if (post.haveLocationsToPost() && briroto.okToPost())
                    {
                        // Check if there is an entry we can post.
                        post.doPost();
                    }
                }

                // Send out the expire event asynchronously and persist the ticket.
                sendEvents(2);

                // See if any completion processing is needed.
                initiateCompletion(true, time);

                // Persist the changes if a viewer.
                save();

                Debug.log(1, "[Ticket.setState] Ticket expired: " + Helpers.safeStr(_id));
            }
            else
            if (32 == state)
            {
                notifyOnOrderChangedAsync();
            }

            if (!_watching) {
              // If we are active or between expire times then create timers as needed.
              if ((_state & 0x32) != 0)
              {
                  startExpireTimer(time);
              }
              else
              {
                  cancelExpireTimer(briroto);
              }
            }
        }

        return stateChanged;
    }

    /**
     * Derives the state from the time against the expire times. It returns false without touching
     * the state when no expire time is known (0).
     */
    public boolean updateState(long time)
    {
        boolean result;

        if (0 == _expireTime)
        {
            // Invalid time, just return.
            result = false;
        }
        else if (_localExpireTime != _expireTime)
        {
            // End time has been set locally but the server hasn't caught up yet.  Use the
            // min and max for the calculation to handle either possibility.
            long min;
            long max;
            if (_localExpireTime < _expireTime)
            {
                min = _localExpireTime;
                max = _expireTime;
            }
            else
            {
                min = _expireTime;
                max = _localExpireTime;
            }

            if (time < min)
            {
                result = setState(16);
            }
            else if (time > max)
            {
                result = setState(64);
            }
            else
            {
                result = setState(32);
            }
        }
        else
        {
            // Set state based on calculation.
            if (time <= _expireTime)
            {
                result = setState(16);
            }
            else
            {
                result = setState(64);
            }
        }

        return result;
    }

    public void setOwner(GAppProfile owner)
    {
        _owner = owner;

        if (_briroto != null && _owner != null)
        {
            initializeOwner();
        }
    }

    /**
     * _localExpireTime always takes the new value, but _expireTime and the derived duration change
     * only for remote updates. A local modify therefore leaves the two apart until the server
     * value arrives, which puts updateState in its two-time branch.
     */
    public void setExpireTime(long expireTime, boolean remote)
    {
        // See if the ticket expire time has changed.
        boolean timeChanged;
        if (_localExpireTime != expireTime)
        {
            timeChanged = true;
        }
        else
        {
            timeChanged = false;
        }

        // Update the ticket state if needed.
        _localExpireTime = expireTime;
        if (remote)
        {
            _expireTime = expireTime;
            // Example: _startTime 1000 and remote expireTime 3601000 give _duration 3600000.
            if (0 != _startTime)
            {
                _duration = (int)(_expireTime - _startTime);
            }
        }

        // See if we have a briroto object or not.
        if (_briroto != null)
        {
            if (_parent != null)
            {
                // Call the duration changed function.
                if (remote) _parent.orderChanged();
            }

            // See if the ticket is active or not.
            if (!_watching)
            {
                // Update the ticket state if needed.
                long time = _briroto.getTime();
                boolean change = updateState(time);

                // See if we need to reset a timer or not.
                if (timeChanged && !change && (0 != (_state & 0x32)))
                {
                    startExpireTimer(time);
                }
            }
        }
    }

    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    public GTicketParent getParent()
    {
        return _parent;
    }

    public void addInviteCore(GInvite invite)
    {
        // Set the parent for this invite.
        GInvitePrivate invitep = (GInvitePrivate)invite;
        invitep.setBriroto(_briroto);

        // Finally, put the object in the vector.
        _invites.addElement(invite);
    }

    /**
     * The invite is detached before removal and the parent is notified afterwards. The watching
     * state is re-evaluated only when the caller asks for it.
     */
    public void removeInvite(GInvite invite, boolean watcherUpdate)
    {
        // Clear the parent for this invite.
        GInvitePrivate invitep = (GInvitePrivate)invite;
        invitep.setBriroto(null);

        // Finally, remove the object from the vector.
        _invites.removeElement(invite);

        // Notify the parent that the invites have changed.
        if (_parent != null) _parent.inviteRemoved(Helpers.wrapThis(this), invite);

        // See if the watching state changed.
        if (watcherUpdate)
        {
            if (updateWatchingState() && (_briroto != null))
            {
                // Generate the invite change event.
                eventsOccurred(_briroto, 4, 16384, Helpers.wrapThis(this));
            }
        }
    }

    /**
     * Removes from the end so the indices stay valid. Each removal still notifies the parent, but
     * no watching-state events are raised.
     */
    public void removeAllInvites()
    {
        // Clear all invites.
        int count;
        while ((count = _invites.size()) > 0)
        {
            removeInvite(_invites.elementAt(count - 1), false);
        }
    }

    /**
     * The watch window runs one post-rate period past the newest invite view. Example: last view
     * 100000 with a 120000 period means watched until 220000. Returns true only when the watching
     * flag flips.
     */
    public boolean updateWatchingState()
    {
        long time = 0;

        // Find the most recent view time of all invites.
        int count = _invites.size();
        for (int i = 0; i < count; ++i)
        {
            GInvite invite = _invites.elementAt(i);
            long lastViewed = invite.getLastViewTime();
            if (lastViewed > time)
            {
                time = lastViewed;
            }
        }

        // See if someone is currently watching.
        _someoneIsWatchingTill = time + _postRatePeriod;

        // See if the watching state changed or not.
        boolean change;
        boolean last = _someoneIsWatching;
        _someoneIsWatching = (_correctedTime.getTime() < _someoneIsWatchingTill);
        if (last != _someoneIsWatching)
        {
            change = true;
        }
        else
        {
            change = false;
        }

        return change;
    }

    public void setXoaRegion(GRegion region)
    {
        _xoaRegion = region;
    }

    public GRegion getXoaRegion()
    {
        return _xoaRegion;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////////////////////////

    private void sendEvents(int eventMask)
    {
        sendEvents(Helpers.wrapThis(this), eventMask);
    }

    /**
     * Watched tickets raise the 32768 event on category 1 with no payload, while others raise
     * 524288 with the ticket.
     */
    private void sendEvents(GTicket ticket, int eventMask)
    {
        eventsOccurred(_briroto, 4, eventMask, ticket);

        if (_watching)
        {
            _briroto.eventsOccurred(_briroto, 1, 32768, null);
        }
        else
        {
            _briroto.eventsOccurred(_briroto, 1, 524288, ticket);
        }
    }

    /**
     * Only viewers persist here, through the user manager.
     */
    private void save()
    {
        if (_watching)
        {
            GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
            userManager.save();
        }
    }

    private void initializeOwner()
    {
        ((GImagePrivate)_owner.getIcon()).attachCache(_briroto.getImageCache());
    }

    private void logTruncationEvent(GTicket ticket)
    {
        _briroto.getDiagnosticsManager().logEvent
                (
                        ticket,
                        Helpers.staticString("ticket"),
                        Helpers.staticString("state"),
                        Helpers.staticString("truncated")
                );
    }

    /**
     * Background mode 2 skips both starting and cancelling the expire timer here.
     */
    private void toggleExpireTimer(boolean active, boolean change)
    {
        if (2 != Concurrent.getBackgroundMode())
        {
            if (active)
            {
                // See if the ticket was previously active with the current state or not.
                if (!change && (0 != (_state & 0x32)))
                {
                    // Set the timer as needed.
                    long time = _briroto.getTime();
                    startExpireTimer(time);
                }
            }
            else
            {
                // Remove the timer if needed.
                cancelExpireTimer(_briroto);
            }
        }
    }

    private long getTime()
    {
        return (_briroto != null) ? _briroto.getTime() : Concurrent.getTime();
    }

    /**
     * Schedules a single expire timer, replacing any pending one, so at most one ExpireTimer is
     * ever queued. The timer is posted only while the briroto object is active. Otherwise
     * _expireTimer is left set but never posted, and a later start or cancel call replaces or
     * clears it.
     */
    private void startExpireTimer(long currTime)
    {
        // Create the timer object.
        if (_expireTimer != null)
        {
            _briroto.getHandler().cancel(_expireTimer);
        }
        _expireTimer = new ExpireTimer(Helpers.wrapThis(this));

        // Start the timer if we're not in the background.  A small margin is added
        // to the delay so the timer fires past the transition point.
        if (_briroto.isActive())
        {
            // Calculate the next min time.
            long timeToFire;
            // Fires at whichever of the server and local expire times comes first and is still in
            // the future. If both are already past, it fires 50 ms from now. Example: currTime
            // 5000, _expireTime 10000, _localExpireTime 12000 gives timeToFire 10000.
            if (_expireTime < currTime)
            {
                if (_localExpireTime < currTime)
                {
                    timeToFire = currTime + 50;
                }
                else
                {
                    timeToFire = _localExpireTime;
                }
            }
            else
            {
                if (_localExpireTime < currTime)
                {
                    timeToFire = _expireTime;
                }
                else
                {
                    if (_expireTime < _localExpireTime)
                    {
                        timeToFire = _expireTime;
                    }
                    else
                    {
                        timeToFire = _localExpireTime;
                    }
                }
            }

            // Start the timer.
            long timeToWait = timeToFire - currTime + 250;
            _briroto.getHandler().postDelayed(_expireTimer, timeToWait);
            Debug.log(1, "[Ticket.startExpireTimer] Scheduling timer:" + Helpers.toString(timeToWait));
        }
    }

    private void cancelExpireTimer(GBrirotoPrivate briroto)
    {
        if (_expireTimer != null)
        {
            Debug.log(1, "[Ticket.cancelExpireTimer] Cancelled");
            briroto.getHandler().cancel(_expireTimer);
            _expireTimer = null;
        }
    }

    /**
     * Runs on the handler. It re-derives the state from corrected time and proceeds even if the
     * timer fired early.
     */
    protected void completeExpireTimer()
    {
        // Clear out the timer since it is no longer valid.
        _expireTimer = null;

        // Make sure this function is called with a valid parent.
        if (_briroto != null)
        {
            // See if we expired too soon.
            long time = _briroto.getCorrectedTime().getTime();
            if (time < _expireTime)
            {
                Debug.log(4, "[Ticket.completeExpireTimer] Timer has fired prematurely");
            }

            // Fire the state change.
            updateState(time);
        }
    }

    /**
     * Starts completion only once per ticket. It requires an id, state 64, no completion yet and
     * no completion timer already pending.
     */
    private void initiateCompletion(boolean notify, long currTime)
    {
        // See if we should initiate the completion process for this ticket or not.
        if ((_completionTimer == null) && (_id != null) && (64 == _state) && !_completed)
        {
            // Determine the delay for two minutes after the end time.
            long delay = (_expireTime + 2 * 60 * 1000) - currTime;

            // See if the ticket should be sent to the server or not.
            if (delay > 0)
            {
                // Only the owning, non-watching side asks the history manager to complete the
                // ticket on the server. Viewers just wait for the timer.
                if (notify && !_watching && _mine)
                {
                    // Let the history manager complete the ticket.
                    GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
                    historyManager.completeTicket(Helpers.wrapThis(this));

                    Debug.log(1, "[Ticket.initiateCompletion] Completion initiated");
                }

                // Start the completion timer.
                if (_briroto.isActive())
                {
                    // Actually create the timer object and start the scheduled event.
                    _completionTimer = new CompletionTimer(Helpers.wrapThis(this));
                    _briroto.getHandler().postDelayed(_completionTimer, delay);

                    Debug.log(1, "[Ticket.initiateCompletion] Timer scheduled");
                }
            }
            else
            {
                // Complete the ticket immediately.
                setCompleted();
            }
        }
    }

    private void cancelCompletionTimer(GBrirotoPrivate briroto)
    {
        if (_completionTimer != null)
        {
            Debug.log(1, "[Ticket.cancelCompletionTimer] Cancelled");
            briroto.getHandler().cancel(_completionTimer);
            _completionTimer = null;
        }
    }

    /**
     * Does nothing if the ticket was detached before the timer ran.
     */
    private void completeCompletionTimer()
    {
        if (_briroto != null)
        {
            // Complete the ticket and clear out the timer since it is no longer valid.
            setCompleted();
            _completionTimer = null;
        }
    }

    /**
     * The parent's orderChanged runs later on the handler, not inside the state change.
     * notifyOnOrderChanged re-checks that the briroto object is still attached and started.
     */
    private void notifyOnOrderChangedAsync()
    {
        GBrirotoPrivate briroto = (GBrirotoPrivate)_briroto;
        briroto.getHandler().post(new OrderChangedTask(Helpers.wrapThis(this)));
    }

    public void notifyOnOrderChanged()
    {
        // Ensure the briroto object is here and hasn't terminated.
        if ((_briroto != null) && _briroto.isStarted())
        {
            // Let the parent refresh its order.
            if (_parent != null)
            {
                _parent.orderChanged();
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // GCommon interface
    ////////////////////////////////////////////////////////////////////////////////

    public boolean isEqual(GCommon o)
    {
        boolean result = false;
        Ticket t = (Ticket)o;
        
        if (null != t)
        {
            // Check to see if these are the same object.
            if (Helpers.wrapThis(this) == o)
            {
                result = true;
            }
        	// Compare message
        	else if (!Helpers.safeEquals(_message, t._message))
        	{
        		result = false;
        	}
            // Compare destination.
        	else if ((_destination != null) ? _destination.isEqual(t._destination) : (t._destination == null))
        	{
                // Compare all invites.
                int count = _invites.size();
                int tcount = t._invites.size();
                
                if (count == tcount)
                {
                	// Now do comparison of all shares we have.
                	result = true;
                    for (int i = 0; i < count; ++i)
                    {
                        // Check if this invite is the same or not.
                        GInvite invite = _invites.elementAt(i);
                        result = false;

                        for (int j = 0; j < tcount; ++j)
                        {
                            // Check if this combination of invites is equal or not.
                            GInvite tinvite = t._invites.elementAt(j);
                            if (invite.isEqual(tinvite))
                            {
                            	result = true;
                            	break;
                            }
                        }

                        if (!result) break;
                    }
                }
            }
        }

        return result;
    }
    

    ////////////////////////////////////////////////////////////////////////////////
    // GPersistable interface
    ////////////////////////////////////////////////////////////////////////////////

    public void encode(GPrimitive dst, int flags)
    {
        if (!Helpers.isEmpty(_id))
        {
            dst.put(Helpers.staticString("id"), _id);
        }
        if (!Helpers.isEmpty(_code))
        {
            dst.put(Helpers.staticString("code"), _code);
        }
        if (!Helpers.isEmpty(_reference))
        {
            dst.put(Helpers.staticString("ref"), _reference);
        }
        if (!Helpers.isEmpty(_name))
        {
            dst.put(Helpers.staticString("name"), _name);
        }

        dst.put(Helpers.staticString("stal"), _standalone);
        dst.put(Helpers.staticString("sts"), _startTime);
        dst.put(Helpers.staticString("ets"), _expireTime);
        dst.put(Helpers.staticString("dur"), _duration);
        dst.put(Helpers.staticString("st"), _state);
        dst.put(Helpers.staticString("cmpl"), _completed);
        dst.put(Helpers.staticString("lets"), _localExpireTime);

        if (!Helpers.isEmpty(_message))
        {
            dst.put(Helpers.staticString("msg"), _message);
        }

        if (_destination != null)
        {
            GPersistable pdst = (GPersistable)_destination;
            GPrimitive pv = new Primitive(2);
            pdst.encode(pv, flags);
            dst.put(Helpers.staticString("dst"), pv);
        }

        int count = _invites.length();
        if (count > 0)
        {
            // Create the recipient array.
            GPrimitive pvs = new Primitive(1);

            // Add each individual recipient.
            for (int i = 0; i < count; ++i)
            {
                GInvitePrivate invite = (GInvitePrivate)_invites.elementAt(i);
                GPrimitive pv = new Primitive(2);
                invite.encode(pv, flags);
                pvs.put(pv);
            }

            // Finally, stick the recipient array onto the base object.
            dst.put(Helpers.staticString("recs"), pvs);
        }

        dst.put(Helpers.staticString("eta"), _etaRaw);
        dst.put(Helpers.staticString("etaTs"), _etaTs);
        if (_route != null)
        {
            GPrimitive pv = new Primitive(2);
            GTrackPrivate rp = (GTrackPrivate)_route;
            rp.encode(pv, flags);
            dst.put(Helpers.staticString("route"), pv);
        }

        if (_owner != null)
        {
            GPrimitive pv = new Primitive(2);
            _owner.encode(pv, flags);
            dst.put(Helpers.staticString("owner"), pv);
        }

        if (_travelMode != null)
        {
            GPrimitive pv = new Primitive(2);
            _travelMode.encode(pv, flags);
            dst.put(Helpers.staticString("trMd"), pv);
        }
    }

    /**
     * The order here matters. setStartTime runs before setExpireTime so the remote expire time
     * derives the duration from the decoded start. setDuration then overrides that with the stored
     * "dur" value, unless it is -1.
     */
    public void decode(GPrimitive src)
    {
        _id = src.getString(Helpers.staticString("id"));
        String code = src.getString(Helpers.staticString("code"));
		// A non-empty code replaces the decoded id with the cleaned-up code, so both fields hold
		// the same value.
		if(!Helpers.isEmpty(code))
		{
			code = TicketCode.cleanupInviteCode(code);
			setCode(code);
			setId(code);
		}
        _reference = src.getString(Helpers.staticString("ref"));

        _standalone = src.getBool(Helpers.staticString("stal"));
        _completed = src.getBool(Helpers.staticString("cmpl"));
        long startTs = src.getLong(Helpers.staticString("sts"));
        long expireTs = src.getLong(Helpers.staticString("ets"));
        long durationTs = src.getLong(Helpers.staticString("dur"));
        int state = (int)src.getLong(Helpers.staticString("st"));

        // Use the setters to update the internal state.
        setStartTime(startTs);
        setExpireTime(expireTs, true);
        setDuration((int)durationTs);

        // Force the state back if serialized state is zero.
        if (0 == state)
        {
            state = 1;
        }
        _state = state;

        // Now grab out the simple types that can just be copied brute force style.
        _name = src.getString(Helpers.staticString("name"));
        _message = src.getString(Helpers.staticString("msg"));

        // Check if we have a destination here.
        GPrimitive mapv = src.get(Helpers.staticString("dst"));
        if (mapv != null)
        {
            GPersistable place = new Place();
            place.decode(mapv);
            setDestination((GPlace)place);
        }

        // Check if we have an invite array in our map or not.
        GPrimitive recs = src.get(Helpers.staticString("recs"));
        if (recs != null)
        {
            // Walk through each element in the array and add their objects.
            int count = recs.size();
            for (int i = 0; i < count; ++i)
            {
                GPrimitive pinviter = recs.get(i);
                GInvitePrivate invite = new Invite();
                invite.decode(pinviter);
                addInviteCore(invite);
            }
        }

        _etaRaw = src.getLong(Helpers.staticString("eta"));
        _etaTs = src.getLong(Helpers.staticString("etaTs"));
        GPrimitive prouter = src.get(Helpers.staticString("route"));
        if (prouter != null)
        {
            GTrackPrivate route = new Track();
            route.decode(prouter);
            _route = route;
        }

        GPrimitive powner = src.get(Helpers.staticString("owner"));
        if (powner != null)
        {
            _owner = new AppProfile();
            _owner.decode(powner);
        }

        GPrimitive ptravelmode = src.get(Helpers.staticString("trMd"));
        if (ptravelmode != null)
        {
            _travelMode = new TravelMode();
            _travelMode.decode(ptravelmode);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // GEventSink interface
    ////////////////////////////////////////////////////////////////////////////////

    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    public void eventsOccurred(GBriroto briroto, int category, int events, Object extra)
    {
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, category, events, extra);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // GContextual interface
    ////////////////////////////////////////////////////////////////////////////////

    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
    }

    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    public void deriveContext(GEventSink source)
    {
        _commonSink.deriveContext(source);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////////////////////////

    private GTicket             _requestTicket;
    private boolean             _requestNoReply;
    private String              _requestScenario;
    private GPrimitive          _providerData;
    private GAppProfile         _owner;
    private GBrirotoPrivate     _briroto;
    private GTicketParent       _parent;
    private GCorrectedTime      _correctedTime;
    private GTicketProtocol     _ticketProtocol;
    private GRegion             _xoaRegion;

    private boolean             _watching;
    private boolean             _mine;
    private boolean             _standalone;
    private int                 _state;
    private GVector<GInvite>    _invites;

    private long                _next;
    private int                 _duration;
    private String              _providerId;

    private boolean             _completed;
    private String              _id;
    private String              _code;
    private String              _reference;
    private long                _startTime;
    private long                _expireTime;
    private String              _message;
    private GPlace              _destination;
    private GTrackPrivate       _track;
    private String              _name;
    private String              _source;
    private long                _etaRaw;
    private long                _etaTs;
    private GTrack              _route;
    private GTravelMode         _travelMode;

    private GHashtable<Long, GHashtable<String, GDataRow>>  _properties;

    // Local expire time, set before the server confirms it.
    private long    _localExpireTime;

    // Timers.
    private Runnable    _expireTimer;
    private Runnable    _completionTimer;

    // Computed members.
    private int     _postRatePeriod;
    private long    _someoneIsWatchingTill;
    private boolean _someoneIsWatching;
    private int     _immutableStates;

    // Straight forward events.
    private CommonSink  _commonSink;
}
