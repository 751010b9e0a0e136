package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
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
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GComparable;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class TicketImpl implements GTicketPrivate
{
    public TicketImpl(boolean watching)
    {
        // Miscellaneous
        _watching = watching;
        _mine = true;
        _standalone = true;
        _state = 1;
        _invites = new GVector<GInvite>();
        _startTime = 0;
        _expireTime = 0;
        _lastExpireTime = 0;
        _duration = 0;
        _track = new LocationTrack();
        _eta = 0;
        _etaTs = 0;
        _completed = false;
        _next = 0;
        _properties = new GHashtable<Long, GHashtable<String, GDataRow>>();
        _postRate = 1000 * 120;
        _watchingUntil = 0;
        _watchingState = false;
        // Expiring, expired, deleting, deleted and failed states block changes
        _blockedStates = 992;
        _listenerSink = new CommonSink(Helpers.staticString("Ticket"));
        _requestNoReply = false;
        _premiumInviteId = 0;
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _listenerSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _listenerSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _listenerSink.getListeners();
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _listenerSink.deriveContext(sink);
    }

    @Override
    public void associateContext(long partnerId, Object context)
    {
        _listenerSink.associateContext(partnerId, context);
    }

    @Override
    public boolean hasContext(long partnerId)
    {
        return _listenerSink.hasContext(partnerId);
    }

    @Override
    public Object getContext(long partnerId)
    {
        return _listenerSink.getContext(partnerId);
    }

    @Override
    public void clearContext(long partnerId)
    {
        _listenerSink.clearContext(partnerId);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _listenerSink.getContextKeys();
    }
    
    @Override
    public void eventsOccurred(GBriroto briroto, int category, int events, Object extra)
    {
        _listenerSink.eventsOccurred(Helpers.wrapThis(this), briroto, category, events, extra);
    }

    /**
     * Invites are retargeted first so they follow the ticket on both attach and detach.
     */
    @Override
    public void setBriroto(GBrirotoPrivate briroto, GTicketParent parent)
    {
        GBrirotoPrivate oldBriroto = _briroto;
        _briroto = briroto;
        _parent = parent;

        int count = _invites.size();
        for(int i = 0; i < count; ++i) {
            GInvitePrivate invite = (GInvitePrivate) _invites.elementAt(i);
            invite.setBriroto(_briroto);
        }

        if (null == _briroto) {
            // Detaching briroto
            if (oldBriroto != null) {
                cancelExpireTimer(oldBriroto);
                cancelCompletionTimer(oldBriroto);
            }
            // Just deregister the Ticket hooks
            _ticketProtocol = null;
            return;
        }

        // Attaching to a briroto
        if (!_watching) {
            // Force an update of the state unless the Ticket is still being added
            if ((_state & 2) == 0) {
                long now = _briroto.getTime();
                updateState(now);
            }
            _postRate = _briroto.getDataRateCalculatorPrivate().getPostRate();
            _correctedTime = _briroto.getCorrectedTime();
            _ticketProtocol = _briroto.getTicketProtocol();
        }
        if (_owner != null) {
            attachIconCache();
        }
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getCode()
    {
        return _code;
    }

    @Override
    public String getReference() {
        return _reference;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public GAppProfile getOwner() {
        return _owner;
    }

    @Override
    public boolean isVisible() {
        GPrimitive data = getVisibility();
        if (null == data) {
            return true;
        }
        String location = data.getString(BrirotoConstants.TICKET_VISIBILITY_KEY_LOCATION());
        return !Helpers.safeEquals(location, BrirotoConstants.TICKET_VISIBILITY_LOCATION_HIDDEN());
    }

    @Override
    public String getMessage()
    {
        return _message;
    }

    @Override
    public GPlace getDestination()
    {
        return _destination;
    }

    @Override
    public String getEtaType()
    {
        return _etaType;
    }

    @Override
    public GTrack getRoute()
    {
        return _route;
    }

    @Override
    public GTravelMode getTravelMode()
    {
        return _travelMode;
    }

    @Override
    public long getExpireTime() {
        return _expireTime;
    }

    @Override
    public boolean isMine()
    {
        return _mine;
    }

    @Override
    public boolean isWatching()
    {
        return _watching;
    }

    @Override
    public boolean isSibling()
    {
        return !_mine;
    }

    /**
     * When the parent is the history manager the ticket is our own. Otherwise the parent must be a
     * GUser.
     */
    @Override
    public GUser getUser()
    {
        if (null == _briroto) {
            return null;
        }

        if (_parent == _briroto.getHistoryManager()) {
            return _briroto.getUserManager().getSelf();
        }

        return (GUser)_parent;
    }

    @Override
    public GTicketParent getParent() {
        return _parent;
    }

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public boolean isActive() {
        // Active here means adding (2) or active (16) and owned by us.
        return ((0x12 & _state) != 0) && _mine;
    }

    @Override
    public GArray<GInvite> getInvites()
    {
        return _invites;
    }

    @Override
    public GInvite findInviteByType(int type)
    {
        // Loop through all invite to see if we already have an invite of the specified type
        int count = _invites.size();
        for(int i = 0; i < count; ++i) {
            GInvite invite = _invites.elementAt(i);
            if (invite.getType() == type) {
                return invite;
            }
        }

        return null;
    }

    /**
     * An empty code matches nothing, and invites without a code are skipped.
     */
    @Override
    public GInvite findInviteByCode(String code)
    {
        // Validate the code
        if (Helpers.isEmpty(code)) {
            return null;
        }

        // Loop through all invites to see if we already have the specified invite
        int count = _invites.size();
        for(int i = 0; i < count; ++i) {
            GInvite invite = _invites.elementAt(i);
            String inviteCode = invite.getCode();
            if (!Helpers.isEmpty(inviteCode)) {
                if (code.equals(inviteCode)) {
                    return invite;
                }
            }
        }

        return null;
    }

    @Override
    public GInvite findInviteByAddress(String address)
    {
        // Validate the address
        if (Helpers.isEmpty(address)) {
            return null;
        }

        // Loop through all invites to see if we already have the specified invite
        int count = _invites.size();
        for(int i = 0; i < count; ++i) {
            GInvite invite = _invites.elementAt(i);
            String inviteAddress = invite.getAddress();
            if (!Helpers.isEmpty(inviteAddress)) {
                if (address.equals(inviteAddress)) {
                    return invite;
                }
            }
        }

        return null;
    }

    /**
     * Returns false for an invite already in this ticket or already attached to a briroto. Types
     * 4, 5, 9 and 10 allow one each, 6 is unlimited, 8 and 11 exclude each other, and any other
     * type needs a unique non-empty address.
     */
    @Override
    public boolean canAddInvite(GInvite invite)
    {
        // If we already have it, treat it as added
        if (_invites.contains(invite)) {
            return false;
        }

        // If already added to a ticket, don't allow it to be added again
        if (((GInvitePrivate) invite).getBriroto() != null) {
            return false;
        }

        int type = invite.getType();
        switch (type) {
            case 4:
            case 5:
            case 9:
            case 10:
            {
                // Don't allow a duplicate variant of these types of invite
                GInvite existingInvite = findInviteByType(type);
                if (existingInvite != null) {
                    return false;
                }
                break;
            }

            case 6:
            {
                // Always allowed
                break;
            }

            case 8:
            case 11:
            {
                // Only one invite of either of these two types
                if ((null != findInviteByType(11)) || (null != findInviteByType(8))) {
                    return false;
                }
                // Type 8 also needs an address, and type 11 needs a subtype.
                if ((8 == type) && Helpers.isEmpty(invite.getAddress())) {
                    return false;
                }
                if ((11 == type) && Helpers.isEmpty(invite.getSubtype())) {
                    return false;
                }
                break;
            }

            default:
            {
                // Disallow two invites with the same address
                String address = invite.getAddress();
                if (Helpers.isEmpty(address)) {
                    return false;
                }
                GInvite existingInvite = findInviteByAddress(address);
                if (existingInvite != null) {
                    return false;
                }
                break;
            }
        }

        // If we got here, it's ok to add the invite
        return true;
    }

    @Override
    public String generateUri()
    {
        return UrlGenerator.generateUri(Helpers.wrapThis(this), _source);
    }

    @Override
    public String getSource()
    {
        return _source;
    }

    @Override
    public void setSource(String source)
    {
        _source = source;
    }

    @Override
    public boolean isStandalone()
    {
        return _standalone;
    }

    /**
     * The duration is derived once both times are known. For example, start 1000 and expire 61000
     * give 60000.
     */
    @Override
    public long getDuration()
    {
        long duration = _duration;
        if ((0 != _startTime) && (0 != _expireTime)) {
            duration = _expireTime - _startTime;
        }
        
        return duration;
    }

    @Override
    public long getDurationRaw() {
        return _duration;
    }

    @Override
    public long getStartTime()
    {
        return _startTime;
    }

    @Override
    public GTrack getTrack() {
        return _track;
    }

    /**
     * Returns the eta minus the time elapsed since it was stamped. For example, eta 600000 stamped
     * at 10000 gives 540000 at now 70000. The result goes below zero once the eta has passed. A
     * zero eta, or no briroto, returns the raw value.
     */
    @Override
    public long getEta()
    {
        GBrirotoPrivate briroto = _briroto;
        if ((null != briroto) && (0 != _eta)) {
            long now = briroto.getTime();
            return _eta - (now - _etaTs);
        }
        
        return _eta;
    }

    @Override
    public long getEtaRaw() {
        return _eta;
    }

    @Override
    public long getEtaTs() {
        return _etaTs;
    }

    @Override
    public boolean isCompletedRaw() {
        return _completed;
    }

    /**
     * Example: with expire 100000, an expired ticket reports completed once the time passes
     * 220000, even before setCompleted runs.
     */
    @Override
    public boolean isCompleted() {
        if (!_completed) {
            // An expired Ticket counts as completed two minutes after its expire time
            if (64 == _state) {
                long completionTime = _expireTime + 120000;
                long now = (_briroto != null) ? _briroto.getTime() : Concurrent.getTime();
                if (completionTime < now) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public long getNext()
    {
        return _next;
    }

    @Override
    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public void setCode(String code)
    {
        _code = code;
    }

    @Override
    public void setReference(String reference) {
        _reference = reference;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public void setOwner(GAppProfile owner) {
        _owner = owner;

        if ((null != _briroto) && (null != _owner)) {
            attachIconCache();
        }
    }

    @Override
    public void setMessage(String message)
    {
        _message = message;
    }

    @Override
    public void setDestination(GPlace destination)
    {
        _destination = destination;
    }

    @Override
    public void setEtaType(String etaType)
    {
        _etaType = etaType;
    }

    @Override
    public void setRoute(GTrack route)
    {
        _route = route;
    }

    @Override
    public void setTravelMode(GTravelMode travelMode)
    {
        _travelMode = travelMode;
    }

    @Override
    public void setEtaTs(long etaTs)
    {
        _etaTs = etaTs;
    }

    @Override
    public void setEta(long etaTs, long eta)
    {
        _eta = eta;
        _etaTs = etaTs;
    }

    @Override
    public void setMine(boolean mine)
    {
        _mine = mine;
    }

    @Override
    public void setStandalone(boolean standalone)
    {
        _standalone = standalone;
    }

    @Override
    public void setDuration(long duration)
    {
        if (-1 == duration) {
            // No change to duration
            return;
        }
        
        // Negative values other than the -1 sentinel are clamped to zero.
        if (duration < 0) {
            duration = 0;
        }

        _duration = duration;
    }

    @Override
    public void setStartTime(long startTime)
    {
        // The duration is recomputed only when an expire time already exists.
        _startTime = startTime;
        if (0 != _expireTime) {
            _duration = _expireTime - _startTime;
        }
    }

    /**
     * _lastExpireTime always takes the new value, but _expireTime and the derived duration move
     * only when adjustTimers is true. With false, the gap between the old and new times becomes
     * the expiring window that updateState reports.
     */
    @Override
    public void setExpireTime(long expireTime, boolean adjustTimers)
    {
        long oldLastExpireTime = _lastExpireTime;
        boolean lastExpireTimeChanged = (oldLastExpireTime != expireTime);
        _lastExpireTime = expireTime;

        if (adjustTimers) {
            _expireTime = expireTime;
            if (0 != _startTime) {
                _duration = _expireTime - _startTime;
            }
        }

        if (null != _briroto) {
            // Notify the group to reorder in case the expire time has been rescheduled
            if ((null != _parent) && adjustTimers) {
                _parent.orderChanged();
            }

            // If a Ticket is being watched, the state is updated elsewhere
            if (!_watching) {
                long now = _briroto.getTime();

                // Update our state if necessary
                boolean stateChanged = updateState(now);

                // Update timers if necessary
                if (lastExpireTimeChanged && !stateChanged && (0 != (_state & 0x32))) {
                    startExpireTimer(now);
                }
            }
        }
    }

    @Override
    public void setNext(long next)
    {
        _next = next;
    }

    /**
     * Sets the state and returns true only when the value differs. Leaving expiring, expired or
     * deleting is restricted to the next states. Any other old state accepts any new state.
     */
    @Override
    public boolean setState(int state)
    {
        int oldState = _state;
        boolean stateChanged = (oldState != state);

        // Determine if we're allowed to change the state
        switch (oldState) {
            case 32:
                // From expiring only expired or deleting may follow
                if ((state & 0xc0) == 0) {
                    return false;
                }
                break;

            case 64:
                // From expired only deleting may follow
                if ((state & 0x80) == 0) {
                    return false;
                }
                break;

            case 128:
                // From deleting only deleted may follow
                if ((state & 0x100) == 0) {
                    return false;
                }
                break;

            default:
                break;
        }

        // Set the state
        _state = state;

        // Set timers and fire events based on the state
        if ((null != _briroto) && stateChanged) {
            Debug.log(1, "[Ticket.setState] New state: " + Helpers.toString(_state));

            long now = _briroto.getTime();

            // Entering expired queues a state change task, flushes pending locations for own
            // tickets, fires the event, and then starts the completion countdown.
            if (64 == state) {
                postStateChangeTask();

                // Post any remaining locations
                if (!_watching) {
                    GServerPost post = _briroto.getServerPost();
                    if (post.haveLocationsToPost() && _briroto.okToPost()) {
                        post.doPost();
                    }
                }

                // Fire that the Ticket has expired
                fireEvent(2);

                initiateCompletion(true, now);

                // If we're in the History Manager, save our current state
                if (_watching) {
                    GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
                    userManager.save();
                }

                Debug.log(1, "[Ticket.setState] Ticket expired: " + Helpers.safeStr(_id));
            } else if (32 == state) {
                postStateChangeTask();
            }

            // If we're not watching the Ticket, make sure to update our timers
            if (!_watching) {
                // Only adding, active or expiring keep an expire timer running from here. Any
                // other new state cancels it in this method.
                if ((state & 0x32) != 0) {
                    startExpireTimer(now);
                    return stateChanged;
                }
                cancelExpireTimer(_briroto);
            }
        }

        // Return if this was a change or not
        return stateChanged;
    }

    /**
     * Returns true only when the stored visibility actually changed. Watched tickets and blocked
     * states are no-ops.
     */
    @Override
    public boolean setVisibility(String location, String context)
    {
        // If we're passive, then this is a no-op for us
        if (_watching) {
            return false;
        }

        // If we're in a transition state (expiring, etc) then also no-op
        if ((_blockedStates & _state) != 0) {
            return false;
        }

        // Validate the location
        if (!Helpers.safeEquals(BrirotoConstants.TICKET_VISIBILITY_LOCATION_HIDDEN(), location)
                && !Helpers.safeEquals(BrirotoConstants.TICKET_VISIBILITY_LOCATION_CLOAKED(), location)
                && !Helpers.safeEquals(BrirotoConstants.TICKET_VISIBILITY_LOCATION_VISIBLE(), location))
        {
            return false;
        }

        // Check if we've actually changed
        GPrimitive visibilityData = getVisibility();
        if (null != visibilityData) {
            String oldLocation = visibilityData.getString(BrirotoConstants.TICKET_VISIBILITY_KEY_LOCATION());
            String oldContext = visibilityData.getString(BrirotoConstants.TICKET_VISIBILITY_KEY_CONTEXT());
            if (Helpers.safeEquals(oldLocation, location) && Helpers.safeEquals(oldContext, context)) {
                return false;
            }
        }

        // Stored as a partner 0 property, so getVisibility and merge read it from the property
        // table.
        visibilityData = new Primitive(2);
        visibilityData.put(BrirotoConstants.TICKET_VISIBILITY_KEY_LOCATION(), location);
        visibilityData.put(BrirotoConstants.TICKET_VISIBILITY_KEY_CONTEXT(), context);
        setLocalProperty(0, Helpers.staticString("visibility"), visibilityData);

        if (null == _briroto) {
            return true;
        }

        // Update the ordering
        if (null != _parent) {
            _parent.orderChanged();
        }

        // See if we need to notify the server
        if (null != getId()) {
            _ticketProtocol.setVisibility(Helpers.wrapThis(this), visibilityData);
        }

        // Update our location streams
        _briroto.startStopLocation();

        // Fire an event notifying us that the visibility state changed
        eventsOccurred(_briroto, 4, 8, Helpers.wrapThis(this));
        return true;
    }

    @Override
    public void visibilityChanged() {
        // Update the ordering in case the Ticket's placement changed
        if (null != _parent) {
            _parent.orderChanged();
        }
        if (null != _briroto) {
            eventsOccurred(_briroto, 4, 8, Helpers.wrapThis(this));
        }
    }

    /**
     * Both arguments are required. The handoff request is sent only when the ticket has an id and
     * is attached.
     */
    @Override
    public void setOwnership(String providerId, GPrimitive providerData) {
        if ((null != providerId) && (null != providerData)) {
            _providerId = providerId;
            _providerData = providerData;
            if ((null != _id) && (null != _briroto)) {
                _ticketProtocol.handoffTicket(Helpers.wrapThis(this));
            }
        }
    }

    @Override
    public String getProviderId() {
        return _providerId;
    }

    @Override
    public GPrimitive getProviderData() {
        return _providerData;
    }

    @Override
    public long getPremiumInviteId() {
        return _premiumInviteId;
    }

    @Override
    public void setPremiumInviteId(long premiumInviteId) {
        _premiumInviteId = premiumInviteId;
    }

    @Override
    public GRegion getXoaRegion() {
        return _xoaRegion;
    }

    @Override
    public void setXoaRegion(GRegion region) {
        _xoaRegion = region;
    }

    @Override
    public GPrimitive getVisibility()
    {
        // Returns a clone so callers cannot edit the stored property.
        GPrimitive visibilityData = getProperty(0, Helpers.staticString("visibility"));
        if (visibilityData != null) {
            visibilityData = visibilityData.clone();
        }
        return visibilityData;
    }

    /**
     * Rows are kept per partner and then by name. A row with the same name replaces the earlier
     * one.
     */
    @Override
    public void setPropertyData(GDataRow dataRow)
    {
        // Get the partner entry
        Long partnerId = dataRow.getPartnerId();
        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (partnerData == null) {
            // Create the sub-table and add it to the map
            partnerData = new GHashtable<String, GDataRow>();
            _properties.put(partnerId, partnerData);
        }

        // Add it to the sub-table
        partnerData.put(dataRow.getName(), dataRow);
    }

    @Override
    public void setProperty(long timestamp, long partnerId, String name, GPrimitive value)
    {
        DataRow dataRow = new DataRow(timestamp, partnerId, name, value);
        setPropertyData(dataRow);
    }

    @Override
    public GDataRow getPropertyData(long partnerId, String name)
    {
        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (null == partnerData) {
            return null;
        }

        return partnerData.get(name);
    }

    @Override
    public GPrimitive getProperty(long partnerId, String name)
    {
        GDataRow dataRow = getPropertyData(partnerId, name);
        if (null == dataRow) {
            return null;
        }

        return dataRow.getValue();
    }

    @Override
    public void clearProperty(long partnerId, String name)
    {
        GHashtable<String, GDataRow> partnerData = _properties.get(partnerId);
        if (null != partnerData) {
            partnerData.remove(name);
        }
    }

    @Override
    public GMap<String, GDataRow> getPartnerData(long partnerId)
    {
        return _properties.get(partnerId);
    }

    @Override
    public Enumeration<Long> getPartnerIds()
    {
        return _properties.keys();
    }

    @Override
    public GHashtable<Long, GHashtable<String, GDataRow>> getProperties()
    {
        return _properties;
    }

    @Override
    public void setProperties(GHashtable<Long, GHashtable<String, GDataRow>> properties)
    {
        _properties = properties;
    }

    public void setLocalProperty(long partnerId, String name, GPrimitive value)
    {
        // Determine the time
        GBrirotoPrivate briroto = _briroto;
        // A detached ticket stamps the property with 0.
        long timestamp = (null != briroto) ? briroto.getCorrectedTime().getTime() : 0;

        // Update the property entry
        setProperty(timestamp, partnerId, name, value);
    }

    @Override
    public boolean appendData(long partnerId, String name, GPrimitive value)
    {
        // Check if the Ticket is one we're allowed to append
        if (_watching || !_mine || (64 == _state)) {
            return false;
        }

        // Validate the parameters
        if ((partnerId < 0) || Helpers.isEmpty(name) || (null == value)) {
            return false;
        }

        // Binary values are not kept locally
        int events;
        // A binary value removes any local copy, but the fired event still carries the value.
        if (64 == value.type()) {
            clearProperty(partnerId, name);
            events = 8388608;
        } else {
            setLocalProperty(partnerId, name, value);
            events = 4194304;
        }

        // If not tied to a briroto, we stop here
        if (null == _briroto) {
            return true;
        }

        // Fire a data event
        DataRow dataRow = new DataRow(_briroto.getTime(), partnerId, name, value);
        GVector<GDataRow> wraps = new GVector<GDataRow>();
        wraps.addElement(dataRow);
        TicketDataEvent dataEvent = new TicketDataEvent(Helpers.wrapThis(this), wraps);
        eventsOccurred(_briroto, 4, events, dataEvent);

        // Save the property on the Ticket
        if (!Helpers.isEmpty(_id)) {
            _ticketProtocol.appendData(Helpers.wrapThis(this), partnerId, name, value);
        }

        // Return success
        return true;
    }

    /**
     * Mode and routeMode both follow the same rule: 0 clears, a positive value sets, and a
     * negative value leaves the field alone. A positive mode with a non-positive eta also leaves
     * the eta alone and drops its event bit.
     */
    @Override
    public void updateEta(int mode, long etaTs, long eta, int routeMode, GTrack route)
    {
        // If we're in a passive state, then this method is a no-op
        if (_watching || !_mine || (64 == _state)) {
            return;
        }

        // Zero clears the eta, positive sets it, negative leaves it alone
        int events = 256;
        if (mode == 0) {
            _eta = 0;
            _etaTs = 0;
        } else if ((mode > 0) && (eta > 0)) {
            _eta = eta;
            _etaTs = etaTs;
        } else {
            events = 0;
        }

        // Same for the route
        if (routeMode == 0) {
            _route = null;
            events |= 0x200;
        } else if ((routeMode > 0) && (null != route)) {
            _route = route;
            events |= 0x200;
        }

        // Nothing is fired or sent when neither part changed. The server receives the current eta
        // fields even if only the route changed.
        if ((null != _briroto) && (events != 0)) {
            GTicketPrivate ticket = Helpers.wrapThis(this);
            fireTicketEvent(ticket, events);

            // Update the ticket
            if (!Helpers.isEmpty(_id)) {
                _ticketProtocol.updateTicketEta(ticket, mode, _etaTs, _eta, routeMode, _route);
            }
        }
    }

    @Override
    public void updateRoute(GTrack route)
    {
        // Mode -1 keeps the eta; a null route clears the route.
        updateEta(-1, 0, 0, (null == route) ? 0 : 1, route);
    }

    /**
     * A local-only change, with no briroto or no id, fires no event.
     */
    @Override
    public void updateTravelMode(GTravelMode travelMode)
    {
        // If we're in a passive state, then this method is a no-op
        if (_watching || !_mine || (0 != (_blockedStates & _state))) {
            return;
        }

        setTravelMode(travelMode);

        if ((null != _briroto) && !Helpers.isEmpty(_id)) {
            GTicketPrivate ticket = Helpers.wrapThis(this);
            _ticketProtocol.updateTravelMode(ticket, travelMode);
            fireTicketEvent(ticket, 1024);
        }
    }

    @Override
    public void updateEta(long eta)
    {
        // An eta of 0 clears it, and a negative eta is ignored by updateEta.
        int mode = (0 == eta) ? 0 : 1;
        long etaTs = (null != _briroto) ? _briroto.getTime() : Concurrent.getTime();
        updateEta(mode, etaTs, eta, -1, null);
    }

    /**
     * Uses _correctedTime, which setBriroto sets only for non-watched tickets, else the briroto's
     * corrected time, else zero. Returns true
     * only when the watching flag flips. For example, a last view at 500000 with a post rate of
     * 120000 means watching until 620000. With no invites, watching lasts until the post rate
     * itself.
     */
    @Override
    public boolean updateWatchingState()
    {
        // Find the latest view time among all invites
        int count = _invites.size();
        long lastViewTime = 0;
        for(int i = 0; i < count; ++i) {
            long viewTime = _invites.elementAt(i).getLastViewTime();
            if (viewTime > lastViewTime) {
                lastViewTime = viewTime;
            }
        }

        // Someone counts as watching for one post interval after the last view
        _watchingUntil = lastViewTime + _postRate;
        boolean wasWatching = _watchingState;
        long now = (null != _correctedTime) ? _correctedTime.getTime()
                : ((null != _briroto) ? _briroto.getCorrectedTime().getTime() : 0);
        _watchingState = (now < _watchingUntil);
        return wasWatching != _watchingState;
    }

    @Override
    public boolean isSomeoneWatching() {
        long now = 0;
        if (null != _correctedTime) {
            now = _correctedTime.getTime();
        }
        return (now < _watchingUntil);
    }

    /**
     * Requires an attached briroto when active is true. The state is updated first so updateTimers
     * knows whether setState already reset the timer.
     */
    @Override
    public void setActive(boolean active)
    {
        if (active) {
            // Briroto is now active
            long now = _briroto.getTime();
            if (!_watching) {
                updateTimers(active, updateState(now));
            }

            // And handle any completed expire timer just in case
            initiateCompletion(false, now);
            return;
        }

        // Briroto is no longer active
        if (!_watching) {
            // We're not watching the Ticket, make sure to update our timers
            updateTimers(active, false);
        }

        // Cancel timers no matter what
        cancelCompletionTimer(_briroto);
    }

    @Override
    public void decode(GPrimitive p)
    {
        decode(p, null);
    }

    /**
     * Rebuilds the ticket from a primitive. A code, when present, also replaces the id.
     */
    @Override
    public void decode(GPrimitive p, GBriroto briroto)
    {
        // Try and load the ID
        _id = p.getString(Helpers.staticString("id"));

        // Try and load the code
        String code = p.getString(Helpers.staticString("code"));
        if (!Helpers.isEmpty(code)) {
            code = TicketCode.cleanupInviteCode(code);
            setCode(code);
            setId(code);
        }

        // Try and load a reference
        _reference = p.getString(Helpers.staticString("ref"));

        // Load the flags
        _standalone = p.getBool(Helpers.staticString("stal"));
        _completed = p.getBool(Helpers.staticString("cmpl"));

        // Load the premium invite specific record
        _premiumInviteId = p.getLong(Helpers.staticString("piid"));

        // Load the timestamps
        long sts = p.getLong(Helpers.staticString("sts"));
        long ets = p.getLong(Helpers.staticString("ets"));
        long duration = p.getLong(Helpers.staticString("dur"));
        int state = (int)p.getLong(Helpers.staticString("st"));
        // Start is set before expire so the duration can be derived. The stored "dur" then
        // overrides it unless it is -1. setExpireTime with true sets both expire and last expire
        // to "ets", and a stored "lets" then restores the last expire time.
        setStartTime(sts);
        setExpireTime(ets, true);
        setDuration(duration);
        long lets = p.getLong(Helpers.staticString("lets"));
        if (0 != lets) {
            _lastExpireTime = lets;
        }

        // A missing state is treated as none
        if (0 == state) {
            state = 1;
        }
        // The state is assigned directly, bypassing setState's transition rules, timers and
        // events.
        _state = state;

        // Load the Ticket name
        _name = p.getString(Helpers.staticString("name"));

        // Load the message
        _message = p.getString(Helpers.staticString("msg"));

        // Decode the destination
        GPrimitive destPrimitive = p.get(Helpers.staticString("dst"));
        if (null != destPrimitive) {
            PlaceImpl dest = new PlaceImpl();
            dest.decode(destPrimitive);
            setDestination(dest);
        }

        // If we've received recipient information, then load whatever we have
        GPrimitive invites = p.get(Helpers.staticString("recs"));
        if (null != invites) {
            // Loop through the invites and decode each one
            int count = invites.size();
            for(int i = 0; i < count; ++i) {
                GPrimitive inviteP = invites.get(i);
                TicketInvite inviteI = new TicketInvite();
                inviteI.decode(inviteP);
                // addInviteCore skips canAddInvite, so stored invites are restored without
                // duplicate checks.
                addInviteCore(inviteI);
            }
        }

        // Pull out our various ETA values
        _eta = p.getLong(Helpers.staticString("eta"));
        _etaTs = p.getLong(Helpers.staticString("etaTs"));

        // If any route data is cached, try and parse it out
        GPrimitive routePrimitive = p.get(Helpers.staticString("route"));
        // Route, owner, travel mode and destination are replaced only when present in the
        // primitive.
        if (null != routePrimitive) {
            LocationTrack route = new LocationTrack();
            route.decode(routePrimitive);
            _route = route;
        }

        // If any owner data is cached, try and parse it out
        GPrimitive ownerPrimitive = p.get(Helpers.staticString("owner"));
        if (null != ownerPrimitive) {
            _owner = new AppProfileImpl();
            _owner.decode(ownerPrimitive);
        }

        // Decode the travel mode
        GPrimitive trModePrimitive = p.get(Helpers.staticString("trMd"));
        if (null != trModePrimitive) {
            _travelMode = new TravelMode();
            _travelMode.decode(trModePrimitive);
        }
    }

    /**
     * Empty strings and null objects are left out. Numbers and flags are always written.
     */
    @Override
    public void encode(GPrimitive p, int purpose)
    {
        // Encode all the various elements
        if (!Helpers.isEmpty(_id)) {
            p.put(Helpers.staticString("id"), _id);
        }
        if (!Helpers.isEmpty(_code)) {
            p.put(Helpers.staticString("code"), _code);
        }
        if (!Helpers.isEmpty(_reference)) {
            p.put(Helpers.staticString("ref"), _reference);
        }
        if (!Helpers.isEmpty(_name)) {
            p.put(Helpers.staticString("name"), _name);
        }
        p.put(Helpers.staticString("stal"), _standalone);
        p.put(Helpers.staticString("sts"), _startTime);
        p.put(Helpers.staticString("ets"), _expireTime);
        p.put(Helpers.staticString("dur"), _duration);
        p.put(Helpers.staticString("st"), _state);
        p.put(Helpers.staticString("cmpl"), _completed);
        p.put(Helpers.staticString("lets"), _lastExpireTime);
        p.put(Helpers.staticString("piid"), _premiumInviteId);

        // Encode the message
        if (!Helpers.isEmpty(_message)) {
            p.put(Helpers.staticString("msg"), _message);
        }

        // Encode the destination
        if (null != _destination) {
            GPersistable persistable = (GPersistable)_destination;
            GPrimitive destP = new Primitive(2);
            persistable.encode(destP, purpose);
            p.put(Helpers.staticString("dst"), destP);
        }

        // Encode the invites
        int inviteCount = _invites.length();
        if (inviteCount > 0) {
            GPrimitive invProcs = new Primitive(1);
            for(int i = 0; i < inviteCount; ++i) {
                // Handle each individual invite
                GInvitePrivate privateInvite = (GInvitePrivate)_invites.elementAt(i);
                GPersistable persistableInvite = privateInvite;
                GPrimitive curInvite = new Primitive(2);
                persistableInvite.encode(curInvite, purpose);
                invProcs.put(curInvite);
            }
            p.put(Helpers.staticString("recs"), invProcs);
        }

        p.put(Helpers.staticString("eta"), _eta);
        p.put(Helpers.staticString("etaTs"), _etaTs);

        // Encode the route
        if (null != _route) {
            GTrackPrivate ticketRoute = (GTrackPrivate)_route;
            GPrimitive routeP = new Primitive(2);
            ticketRoute.encode(routeP, purpose);
            p.put(Helpers.staticString("route"), routeP);
        }

        // Encode the owner
        if (null != _owner) {
            GPrimitive ownerP = new Primitive(2);
            _owner.encode(ownerP, purpose);
            p.put(Helpers.staticString("owner"), ownerP);
        }

        // Encode the travel mode
        if (null != _travelMode) {
            GPrimitive trModeP = new Primitive(2);
            _travelMode.encode(trModeP, purpose);
            p.put(Helpers.staticString("trMd"), trModeP);
        }
    }

    /**
     * Produces a fresh, non-watched, own ticket with state none. Only the duration, message,
     * destination, premium invite id and invites are carried over. No id, code, times or
     * properties are copied.
     */
    @Override
    public GTicket clone() {
        // Create a blank one
        TicketImpl child = new TicketImpl(false);

        // Copy the user-editable data
        child._duration = _duration;
        child._message = _message;
        if (null != _destination) {
            child._destination = _destination.clone();
        }
        child._premiumInviteId = _premiumInviteId;

        // Clone all the invites
        int count = _invites.size();
        for(int i = 0; i < count; ++i) {
            GInvite orig = _invites.elementAt(i);
            GInvite cloned = orig.clone();
            // Invites go through addInvite, so canAddInvite may reject some clones.
            child.addInvite(cloned);
        }

        // Return the cloned child
        return child;
    }

    /**
     * Compares only the message, destination and invites, with invites matched in any order. obj
     * must be a TicketImpl, because the cast throws otherwise.
     */
    @Override
    public boolean isEqual(GCommon obj)
    {
        boolean equal = false;

        // Verify object type
        TicketImpl that = (TicketImpl)obj;
        if (null != that) {
            // Try a reference equals
            if (Helpers.wrapThis(this) == obj) {
                equal = true;
            } else {
                // Make sure all members of "this" are equal to "that"
                // Messages equal?
                equal = Helpers.safeEquals(_message, that._message);
                if (equal) {
                    // Destinations equal?
                    GComparable destThis = _destination;
                    GPlace destThat = that._destination;
                    if (null != destThis) {
                        equal = destThis.isEqual(destThat);
                    } else {
                        equal = null == destThat;
                    }

                    if (equal) {
                        // Invite lists equal?
                        int countThis = _invites.size();
                        int countThat = that._invites.size();

                        equal = countThis == countThat;
                        if (equal) {
                            // Look for a matching invite in "that" for each invite in "this"
                            for(int i = 0; equal && (i < countThis); ++i) {
                                equal = false;

                                GComparable ours = _invites.elementAt(i);
                                for(int j = 0; !equal && (j < countThat); ++j) {
                                    GInvite theirs = that._invites.elementAt(j);

                                    if (ours.isEqual(theirs)) {
                                        equal = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return equal;
    }

    @Override
    public void setRequestTicket(GTicket requestTicket)
    {
        _requestTicket = requestTicket;
    }

    @Override
    public GTicket getRequestTicket()
    {
        return _requestTicket;
    }

    /**
     * Request settings can change only before the ticket is attached and before it has an id or
     * code.
     */
    @Override
    public void setRequestScenario(String requestScenario)
    {
        // Check that we're not attached to a Briroto and don't have a ticket ID or code
        if ((null == _briroto) && Helpers.isEmpty(_id) && Helpers.isEmpty(_code)) {
            _requestScenario = requestScenario;
        }
    }

    @Override
    public String getRequestScenario()
    {
        return _requestScenario;
    }

    @Override
    public void setRequestEndTime(long expireTime)
    {
        // Check that we're not attached to a Briroto and don't have a ticket ID or code
        if ((null == _briroto) && Helpers.isEmpty(_id) && Helpers.isEmpty(_code)) {
            // Only _expireTime is set. The last expire time and duration stay untouched.
            _expireTime = expireTime;
        }
    }

    @Override
    public boolean getRequestNoReply()
    {
        return _requestNoReply;
    }

    @Override
    public void setRequestNoReply(boolean requestNoReply)
    {
        // Check that we're not attached to a Briroto and don't have a ticket ID or code
        if ((null == _briroto) && Helpers.isEmpty(_id) && Helpers.isEmpty(_code)) {
            _requestNoReply = requestNoReply;
        }
    }

    /**
     * Requires an own, non-watched, non-expired ticket and an invite that canAddInvite accepts.
     */
    @Override
    public boolean addInvite(GInvite invite)
    {
        // Check if the Ticket is one we're allowed to add to
        if (_watching || !_mine || (64 == _state)) {
            return false;
        }

        // Make sure they set a valid object
        if (null == invite) {
            return false;
        }

        // Make sure they're allowed to add a Invite
        if (!canAddInvite(invite)) {
            return false;
        }

        // Set the briroto and add the invite to the local list
        addInviteCore(invite);

        // If we're in a fake state, don't go any further
        if (null == _briroto) {
            return true;
        }

        invite.applyBrand(_briroto.getBrand());

        // Save the invite to the server if the ticket exists there
        if (!Helpers.isEmpty(_id)) {
            _ticketProtocol.addInvite(Helpers.wrapThis(this), (GInvitePrivate)invite);
        }
        return true;
    }

    @Override
    public void addInviteCore(GInvite invite)
    {
        // Set the briroto and add the invite to the local list
        GInvitePrivate inviteInternal = (GInvitePrivate)invite;
        inviteInternal.setBriroto(_briroto);

        _invites.addElement(invite);
    }

    /**
     * The invite is detached before removal. The watching event fires only when asked and only if
     * the flag flipped.
     */
    @Override
    public void removeInvite(GInvite invite, boolean updateWatching)
    {
        // Clear the briroto
        GInvitePrivate inviteInternal = (GInvitePrivate)invite;
        inviteInternal.setBriroto(null);

        // Remove the Invite from internal queues
        _invites.removeElement(invite);

        // Notify the group that one of the Tickets has changed
        if (null != _parent) {
            _parent.inviteRemoved(Helpers.wrapThis(this), invite);
        }

        // Check to see if someone is watching the Ticket
        if (updateWatching && updateWatchingState() && (null != _briroto)) {
            eventsOccurred(_briroto, 4, 16384, Helpers.wrapThis(this));
        }
    }

    @Override
    public void removeAllInvites() {
        // Invites are removed from the end without watching updates.
        while (_invites.size() > 0) {
            int index = _invites.size() - 1;
            removeInvite(_invites.elementAt(index), false);
        }
    }

    /**
     * Brings this ticket in line with origTicket. Does nothing while detached. The briroto
     * argument is used only to merge invites.
     */
    @Override
    public void merge(GTicketPrivate origTicket, GBrirotoPrivate briroto, boolean mergeInvites, boolean mergeFields)
    {
        // Make sure our inputs are valid
        if (null == _briroto) {
            return;
        }

        int events = 0;

        // Determine if the Ticket is mine or a sibling
        boolean mine = origTicket.isMine();
        if (mine != _mine) {
            setMine(mine);
            events |= 0x1000000;
        }

        // Immediately set the expire time so we calculate an appropriate state
        long expireTime = origTicket.getExpireTime();
        if (expireTime != _expireTime) {
            setExpireTime(expireTime, true);
            events |= 0x10;
        }

        // Sync up the recipients
        if (mergeInvites) {
            // Invites are matched by code. Our invites without a code are never matched or
            // removed, and incoming invites without a code are ignored.
            GHashtable<String, GInvite> current_invites = new GHashtable<String, GInvite>();

            // Collect up the current invite codes
            int currentLength = _invites.size();
            for(int i = 0; i < currentLength; ++i) {
                GInvite invite = _invites.elementAt(i);
                String code = invite.getCode();
                if (!Helpers.isEmpty(code)) {
                    current_invites.put(code, invite);
                }
            }

            // Loop through invitations from the other ticket
            GArray<GInvite> otherInvites = origTicket.getInvites();
            int otherLength = otherInvites.length();
            for(int i = 0; i < otherLength; ++i) {
                GInvitePrivate otherInvite = (GInvitePrivate)otherInvites.at(i);
                String otherCode = otherInvite.getCode();
                if (!Helpers.isEmpty(otherCode)) {
                    // If no current invite with that code, add the new one
                    GInvitePrivate currentInvite = (GInvitePrivate)current_invites.get(otherCode);
                    if (null == currentInvite) {
                        // The other ticket's invite object itself is added, and addInviteCore
                        // points it at our briroto.
                        addInviteCore(otherInvite);
                    } else {
                        // We have an invite already, just update it
                        currentInvite.merge(briroto, otherInvite);

                        // Remove it from the map
                        current_invites.remove(otherCode);
                    }
                }
            }

            // Remove any remaining entries
            Enumeration<String> e = current_invites.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                GInvite invite = current_invites.get(key);
                removeInvite(invite, false);
            }

            // See if anyone is currently watching the Ticket
            updateWatchingState();
            
            // Notify that the invites changed
            events |= 0x4000;
        }

        if (mergeFields) {
            // Message
            String otherMessage = origTicket.getMessage();
            if (!Helpers.safeEquals(_message, otherMessage)) {
                _message = otherMessage;
                events |= 0x20;
            }

            // Destination
            GPlace otherDestination = origTicket.getDestination();
            GPlace currentDestination = _destination;
            if (null == otherDestination) {
                if (null != currentDestination) {
                    _destination = otherDestination;
                    events |= 0x40;
                }
            } else if (null != currentDestination) {
                if (!otherDestination.isEqual(currentDestination)) {
                    _destination = otherDestination;
                    events |= 0x40;
                }
            } else {
                _destination = otherDestination;
                events |= 0x40;
            }

            // Owner
            GAppProfile otherOwner = origTicket.getOwner();
            GAppProfile currentOwner = _owner;
            if (null == otherOwner) {
                if (null != currentOwner) {
                    setOwner(otherOwner);
                    events |= 0x1000000;
                }
            } else if (null != currentOwner) {
                if (!otherOwner.isEqual(currentOwner)) {
                    setOwner(otherOwner);
                    events |= 0x1000000;
                }
            } else {
                setOwner(otherOwner);
                events |= 0x1000000;
            }

            // Travel mode
            GTravelMode otherTravelMode = origTicket.getTravelMode();
            // A null travel mode on origTicket leaves ours unchanged.
            if (null != otherTravelMode) {
                GTravelMode currentTravelMode = _travelMode;
                if (null != currentTravelMode) {
                    if (!otherTravelMode.isEqual(currentTravelMode)) {
                        setTravelMode(otherTravelMode);
                        events |= 0x400;
                    }
                } else {
                    setTravelMode(otherTravelMode);
                    events |= 0x400;
                }
            }

            // Visibility
            GComparable currentVisibility = getVisibility();
            GComparable otherVisibility = origTicket.getVisibility();
            if (((null != currentVisibility) && !currentVisibility.isEqual(otherVisibility)) ||
                ((null != otherVisibility) && !otherVisibility.isEqual(currentVisibility))) {
                events |= 8;
            }

            // If not already completed, see if the latest info indicates the Ticket is now in a "completed" state
            boolean otherCompleted = origTicket.isCompletedRaw();
            // Completion only moves from false to true and never resets.
            if (!_completed && (otherCompleted != _completed)) {
                setCompleted();
            }

            // Loop through all the properties on the other Ticket and store which ones have changed
            GVector<GDataRow> propertiesChanged = new GVector<GDataRow>();
            GVector<GDataRow> dataChanged = new GVector<GDataRow>();
            Enumeration<Long> partnerIds = origTicket.getPartnerIds();
            while (partnerIds.hasMoreElements()) {
                long partnerId = partnerIds.nextElement();
                GMap<String, GDataRow> partnerData = origTicket.getPartnerData(partnerId);
                if (null != partnerData) {
                    Enumeration<String> names = partnerData.keys();
                    while (names.hasMoreElements()) {
                        String name = names.nextElement();

                        // If the element is new or has changed, then flag it
                        GDataRow entry = partnerData.get(name);
                        GDataRow currentData = getPropertyData(partnerId, name);
                        if ((null == currentData) || !currentData.getValue().isEqual(entry.getValue())) {
                            GPrimitive nodeValue = entry.getValue();
                            if (64 == nodeValue.type()) {
                                dataChanged.addElement(entry);
                            } else {
                                propertiesChanged.addElement(entry);
                            }
                        }
                    }
                }
            }

            // In the end, we still just copy the properties over
            GHashtable<Long, GHashtable<String, GDataRow>> newProperties = origTicket.getProperties();
            // The table returned by origTicket is assigned directly; no copy is made here.
            _properties = newProperties;

            // If any changes, fire event for properties
            GTicketPrivate ticket = Helpers.wrapThis(this);
            if (propertiesChanged.length() > 0) {
                TicketDataEvent dataEvent = new TicketDataEvent(ticket, propertiesChanged);
                eventsOccurred(_briroto, 4, 4194304, dataEvent);
            }
            if (dataChanged.length() > 0) {
                TicketDataEvent dataEvent = new TicketDataEvent(ticket, dataChanged);
                eventsOccurred(_briroto, 4, 8388608, dataEvent);
            }
        }

        // If any changes fired for state, fire them on the ticket and also on the Briroto
        if (events != 0) {
            GTicketPrivate ticket = Helpers.wrapThis(this);
            eventsOccurred(_briroto, 4, events, ticket);
            if (_briroto != null) {
                _briroto.eventsOccurred(_briroto, 1, 131072, ticket);
            }
        }
    }

    /**
     * Changes duration, message and destination in one call. -1 leaves the duration unchanged. Any
     * other negative duration rejects the whole call before anything is changed.
     */
    @Override
    public boolean modify(long duration, String message, GPlace place)
    {
        // Check if the Ticket is one we're allowed to modify
        if (_watching || (0 != (_blockedStates & _state))) {
            return false;
        }

        // Keep track of what's changed
        int changed = 0;

        // -1 leaves the duration unchanged
        if (-1 != duration) {
            if (duration >= 0) {
                changed |= 0x10;
                _duration = duration;
            } else {
                // Negative durations are not allowed
                return false;
            }
        }

        // Check if message has changed
        if (!Helpers.isEmpty(message)) {
            changed |= 0x20;
            _message = message;
        }

        // Check if destination has changed
        if (null != place) {
            changed |= 0x40;
            setDestination(place);
        }

        // If we're in a fake state, there's nothing more for us to do
        if (null == _briroto) {
            return true;
        }

        GTicketPrivate ticket = Helpers.wrapThis(this);
        if ((-1 != duration)) {
            if (0 == duration) {
                // Expire
                logTruncatedState(ticket);
            }

            // Limit duration to be shorter than the longest allowable
            _duration = Math.min(_duration, _briroto.getConfig().getMaximumTicketDuration());

            // Update the expire time
            long now = _briroto.getTime();
            // Only the last expire time moves, so the old and new times form an expiring window.
            // For example, with expire 100000 and now 40000, a duration of 0 gives bounds 40000
            // and 100000, and the ticket becomes expiring.
            setExpireTime(now + _duration, false);
        }

        if (null != place) {
            // A new destination invalidates the current eta and route
            if (_briroto.getEtaMode() == 2) {
                changed |= 0x300;
                setEta(0, 0);
                setEtaType(null);
                setRoute(null);
            }
        }

        // The server is told only once the ticket has an id. Duration 0 uses expireTicket, any
        // other set duration uses updateTicket, and the message and place update is always sent.
        if (!Helpers.isEmpty(_id)) {
            if (0 == duration) {
                _ticketProtocol.expireTicket(ticket);
            } else if (-1 != duration) {
                _ticketProtocol.updateTicket(ticket);
            }
            _ticketProtocol.updateTicket(ticket, message, place);
        }

        // Make sure we notify any listeners
        if (changed != 0) {
            eventsOccurred(_briroto, 4, changed, ticket);
            _briroto.eventsOccurred(_briroto, 1, 131072, ticket);
        }

        return true;
    }

    @Override
    public boolean expire()
    {
        // Expiring is equivalent to modifying the duration to 0 so we just call that method
        return modify(0, null, null);
    }

    /**
     * Adds time to the remaining duration and applies it through modify. A non-positive extension
     * is rejected.
     */
    @Override
    public boolean extend(long duration)
    {
        // Check if the Ticket is one we're allowed to extend
        if (_watching || (0 != (_blockedStates & _state))) {
            return false;
        }

        // Validate the duration
        if (0 >= duration) {
            return false;
        }

        // Calculate the "new" duration
        long newDuration = 0;
        // Before start, the stored duration is still the requested length, so the extension simply
        // adds to it.
        if (0 == _startTime) {
            // Not started yet so duration has not been overridden yet
            newDuration = _duration;
        } else {
            // Started so determine the remaining duration on the Ticket
            if (null == _id) {
                if (null == _briroto) {
                    return false;
                }
                long now = _briroto.getTime();
                newDuration = _expireTime - now;
            } else {
                // Use the remaining time if the duration still spans start to expire
                newDuration = _duration;
                if (_duration == _expireTime - _startTime) {
                    if (null == _briroto) {
                        return false;
                    }
                    long now = _briroto.getTime();
                    newDuration = _expireTime - now;
                }
            }
        }

        // Add our extension
        newDuration += duration;

        // Set the new duration
        return modify(newDuration, null, null);
    }

    /**
     * Only sibling tickets that are not watched, attached, have an id, and are adding or active
     * can be taken over.
     */
    @Override
    public boolean own()
    {
        // Check if the Ticket is one we're allowed to modify
        if (_watching || _mine) {
            return false;
        }

        // Make sure we have a briroto
        if (null == _briroto) {
            return false;
        }

        // First verify that we have a ticket ID and an active state
        if (Helpers.isEmpty(_id) || (0 == (_state & 0x12))) {
            return false;
        }

        _ticketProtocol.ownTicket(Helpers.wrapThis(this));
        return true;
    }

    /**
     * Requires an id and refuses while expiring. The server handles the actual delete.
     */
    @Override
    public boolean deleteTicket()
    {
        // Check if the Ticket is one we're allowed to delete
        if (_watching) {
            return false;
        }

        // Make sure we have a briroto
        if (null == _briroto) {
            return false;
        }

        // First verify we can do the delete and that we have a ticket ID
        if (Helpers.isEmpty(_id) || (32 == _state)) {
            return false;
        }

        _ticketProtocol.deleteTicket(Helpers.wrapThis(this));
        return true;
    }

    /**
     * Invites in states 5 or 6 are refused. States 7 and 9, or a local ticket, are removed here.
     * Otherwise only the server request is made, and the local list is left unchanged.
     */
    @Override
    public boolean deleteInvite(GInvite invite)
    {
        // Check if the Ticket is one we're allowed to modify/delete from
        if (_watching || !_mine || (64 == _state) || (null == invite)) {
            return false;
        }

        // Make sure the invite is currently in Ticket
        if (!_invites.contains(invite)) {
            return false;
        }

        // Invites in these states cannot be deleted
        int state = invite.getState();
        if ((5 == state) || (6 == state)) {
            return false;
        }

        // Invites in these states are just removed locally
        if ((7 == state) || (9 == state)) {
            removeInvite(invite, true);
            return true;
        }

        // If we don't have a briroto yet or the Ticket is local, delete it locally only
        if ((null == _briroto) || Helpers.isEmpty(_id)) {
            removeInvite(invite, false);
            return true;
        }

        // Get the code for the invitation
        String code = invite.getCode();
        if (Helpers.isEmpty(code)) {
            // Not something we can delete
            return false;
        }

        // Delete the invitation
        _ticketProtocol.deleteInvite(Helpers.wrapThis(this), (GInvitePrivate)invite);
        return true;
    }

    @Override
    public boolean clear(boolean message, boolean destination) {
        // Check if the Ticket is one we're allowed to modify
        if (_watching || !_mine || (64 == _state)) {
            return false;
        }

        // Clear the message
        int changed = 0;
        if (message) {
            _message = null;
            changed = 32;
        }

        // Clear the destination
        if (destination) {
            changed |= 0x40;
            setDestination(null);
            updateEta(0, 0, 0, 0, null);
        }

        if (null == _briroto) {
            return true;
        }

        GTicketPrivate ticket = Helpers.wrapThis(this);

        if (!Helpers.isEmpty(_id)) {
            _ticketProtocol.clearTicket(ticket, message, destination);
        }

        if (changed != 0) {
            eventsOccurred(_briroto, 4, changed, ticket);
            _briroto.eventsOccurred(_briroto, 1, 131072, ticket);
        }

        return true;
    }

    public static void runCompletion(TicketImpl ticket) {
        ticket.onCompletionTimer();
    }

    public static String stateName(int state) {
        switch (state) {

            default:
                return Helpers.staticString("unknown");

            case 1:
                return Helpers.staticString("none");

            case 2:
                return Helpers.staticString("adding");

            case 4:
                return Helpers.staticString("invalid");

            case 16:
                return Helpers.staticString("active");

            case 32:
                return Helpers.staticString("expiring");

            case 64:
                return Helpers.staticString("expired");

            case 128:
                return Helpers.staticString("deleting");

            case 256:
                return Helpers.staticString("deleted");

            case 512:
                return Helpers.staticString("failed_to_create");

            case 1024:
                return Helpers.staticString("cancelled");
        }
    }

    /**
     * Matching ignores case. Empty or unknown names map to none (1).
     */
    public static int stateFromName(String name) {
        if (Helpers.isEmpty(name)) {
            return 1;
        }

        String lowerName = name.toLowerCase();
        if (lowerName.equals("adding")) {
            return 2;
        }
        if (lowerName.equals("invalid")) {
            return 4;
        }
        if (lowerName.equals("active")) {
            return 16;
        }
        if (lowerName.equals("expiring")) {
            return 32;
        }
        if (lowerName.equals("expired")) {
            return 64;
        }
        if (lowerName.equals("deleting")) {
            return 128;
        }
        if (lowerName.equals("delete") || lowerName.equals("deleted")) {
            return 256;
        }
        if (lowerName.equals("failed_to_create")) {
            return 512;
        }
        if (lowerName.equals("cancelled")) {
            return 1024;
        }

        return 1;
    }

    /**
     * Derives the state from _expireTime and _lastExpireTime and returns whether it changed. With
     * no expire time the state is left alone. When the two times differ, the span between them is
     * "expiring". For example, with expire 100000 and last expire 160000, now 90000 is active,
     * 130000 is expiring and 170000 is expired.
     */
    @Override
    public boolean updateState(long now)
    {
        long expireTime = _expireTime;
        if (0 == expireTime) {
            // The Ticket does not have an expiration time set
            return false;
        }

        long lastExpireTime = _lastExpireTime;
        if (lastExpireTime != expireTime) {
            long expiringBound = expireTime;
            long expiredBound = lastExpireTime;

            if (expiredBound < expiringBound) {
                long temp = expiredBound;
                expiredBound = expiringBound;
                expiringBound = temp;
            }

            if (now < expiringBound) {
                return setState(16);
            }
            if (now > expiredBound) {
                return setState(64);
            }
            return setState(32);
        }

        // When both times agree, the expire instant itself still counts as active.
        if (now <= expireTime) {
            return setState(16);
        }
        return setState(64);
    }

    /**
     * In background mode 2 timers are neither cancelled nor restarted.
     */
    public final void updateTimers(boolean active, boolean stateChanged) {
        // Timers are left alone in this background mode
        if (2 != Concurrent.getBackgroundMode()) {
            if (!active) {
                // Cancel but don't reschedule the expire timer
                cancelExpireTimer(_briroto);
                return;
            }
            // Otherwise we compute the correct timing for our next notification
            if (!stateChanged && (0 != (_state & 0x32))) {
                startExpireTimer(_briroto.getTime());
            }
        }
    }

    /**
     * The reference is cleared first so a later cancel does not target a task that already ran.
     */
    public void onExpireTimer()
    {
        _expireTimer = null;

        GBrirotoPrivate briroto = _briroto;
        if (null != briroto) {
            // Update to the latest state
            long now = briroto.getCorrectedTime().getTime();
            if (now < _expireTime) {
                Debug.log(4, "[Ticket.completeExpireTimer] Timer has fired prematurely");
            }
            updateState(now);
        }
    }

    /**
     * Idempotent. A detached ticket is marked completed without events or a saved history.
     */
    @Override
    public void setCompleted()
    {
        // If already completed, then leave
        if (_completed) {
            return;
        }
        _completed = true;

        if (null == _briroto) {
            return;
        }

        // Clear timer for this Ticket
        cancelCompletionTimer(_briroto);
        fireEvent(67108864);

        // If we're in the History Manager, then save the Ticket
        if (_watching) {
            GUserManagerPrivate userManager = (GUserManagerPrivate)_briroto.getUserManager();
            userManager.save();
        }

        Debug.log(1, "[Ticket.setCompleted] Ticket completed: " + Helpers.safeStr(_id));
    }

    /**
     * setCompleted already cancels and clears the completion timer. The assignment below only
     * confirms that.
     */
    public final void onCompletionTimer()
    {
        if (null == _briroto) {
            return;
        }

        // We've expired, flag ourselves as completed
        setCompleted();

        // Clear timer for this Ticket
        _completionTimer = null;
    }

    /**
     * Schedules completion two minutes after expiry. Requires a pending-free timer slot, an id,
     * the expired state and not already completed. For example, expire 100000 and now 150000 gives
     * a delay of 70000.
     */
    public final void initiateCompletion(boolean active, long now)
    {
        if ((null != _completionTimer) || (null == _id)) {
            return;
        }

        if ((64 != _state) || _completed) {
            return;
        }

        // The Ticket completes two minutes after it expires
        long delay = (_expireTime + 120000) - now;
        if (delay > 0) {
            // Only an active, own, non-watched ticket is handed to the history manager.
            if (active && !_watching && _mine) {
                GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate) _briroto.getHistoryManager();
                historyManager.completeTicket(Helpers.wrapThis(this));
                Debug.log(1, "[Ticket.initiateCompletion] Completion initiated");
            }

            // No timer is scheduled while the briroto is inactive. setActive(true) calls this
            // again later.
            if (_briroto.isActive()) {
                TicketTimer completionTask = new TicketTimer(0);
                completionTask._owner = Helpers.wrapThis(this);
                _completionTimer = completionTask;
                _briroto.getHandler().postDelayed(_completionTimer, delay);
                Debug.log(1, "[Ticket.initiateCompletion] Timer scheduled");
            }
        } else {
            setCompleted();
        }
    }

    /**
     * Posts the expire timer for the next of the two expire points that is still ahead. For
     * example, at now 40000 with expire 100000 and last expire 160000, it targets 100000 and waits
     * 60250.
     */
    public final void startExpireTimer(long now)
    {
        // Cancel any previous timer
        if (null != _expireTimer) {
            _briroto.getHandler().cancel(_expireTimer);
        }

        // Create a new one
        TicketTimer expireTask = new TicketTimer(1);
        expireTask._owner = Helpers.wrapThis(this);
        _expireTimer = expireTask;

        if (!_briroto.isActive()) {
            return;
        }

        long expireTime = _expireTime;
        long lastExpireTime = _lastExpireTime;
        // Both points passed: poll again in 50 ms. Only the last expire time ahead: target it.
        if (expireTime < now) {
            if (lastExpireTime < now) {
                // Both points have passed, recheck shortly
                expireTime = now + 50;
            } else {
                expireTime = lastExpireTime;
            }
        } else if ((lastExpireTime >= now) && (expireTime >= lastExpireTime)) {
            // Schedule against the closer of the two points
            expireTime = lastExpireTime;
        }

        // Calculate the delay and add some buffer for small clock discrepancies
        long delay = (expireTime - now) + 250;
        _briroto.getHandler().postDelayed(_expireTimer, delay);
        Debug.log(1, "[Ticket.startExpireTimer] Scheduling timer:" + Helpers.toString(delay));
    }

    /**
     * Takes the briroto as a parameter because setBriroto calls it after _briroto is cleared.
     */
    public final void cancelExpireTimer(GBrirotoPrivate briroto) {
        if (null != _expireTimer) {
            Debug.log(1, "[Ticket.cancelExpireTimer] Cancelled");

            briroto.getHandler().cancel(_expireTimer);
            _expireTimer = null;
        }
    }

    public final void cancelCompletionTimer(GBrirotoPrivate briroto) {
        if (null != _completionTimer) {
            Debug.log(1, "[Ticket.cancelCompletionTimer] Cancelled");

            briroto.getHandler().cancel(_completionTimer);
            _completionTimer = null;
        }
    }

    public final void logTruncatedState(GTicket ticket) {
        _briroto.getDiagnosticsManager().logEvent(ticket, Helpers.staticString("ticket"), Helpers.staticString("state"), Helpers.staticString("truncated"));
    }

    /**
     * Reordering is requested only once the briroto has started.
     */
    public void notifyOrderChanged() {
        if ((_briroto != null) && _briroto.isStarted()) {
            if (_parent != null) {
                _parent.orderChanged();
            }
        }
    }

    /**
     * The task is posted to the handler, so it runs after the current state change finishes.
     */
    public final void postStateChangeTask() {
        GHandler handler = _briroto.getHandler();
        TicketImpl self = Helpers.wrapThis(this);
        TicketTimer stateChangeTask = new TicketTimer(2);
        stateChangeTask._owner = self;
        handler.post(stateChangeTask);
    }

    public final void fireEvent(int event) {
        fireTicketEvent((GTicket) Helpers.wrapThis(this), event);
    }

    /**
     * Watched tickets notify the briroto with event 8192 and no extra. Other tickets use 131072
     * with the ticket.
     */
    public final void fireTicketEvent(GTicket ticket, int event) {
        eventsOccurred(_briroto, 4, event, ticket);
        if (_watching) {
            _briroto.eventsOccurred(_briroto, 1, 8192, null);
            return;
        }
        _briroto.eventsOccurred(_briroto, 1, 131072, ticket);
    }

    public final void attachIconCache() {
        ((GImagePrivate) _owner.getIcon()).attachCache(_briroto.getImageCache());
    }

    public GBrirotoPrivate _briroto;
    public GTicketParent _parent;

    public String _id;
    public String _name;
    public boolean _watching;
    public boolean _mine;
    public boolean _standalone;
    public int _state;
    public String _code;
    public String _reference;
    public String _source;

    public GPlace _destination;
    public String _message;
    public long _premiumInviteId;
    public GVector<GInvite> _invites;
    public long _startTime;
    public long _expireTime;
    /**
     * The second expire point. When it differs from _expireTime, updateState treats the span
     * between them as expiring.
     */
    public long _lastExpireTime;
    public long _duration;

    public GAppProfile _owner;
    public String _providerId;
    public GPrimitive _providerData;

    public GTrack _route;
    public String _etaType;
    public GTrackPrivate _track;
    public GTravelMode _travelMode;
    public long _eta;
    public long _etaTs;

    public Runnable _expireTimer;
    public Runnable _completionTimer;
    public boolean _completed;

    public long _next;

    public GCorrectedTime _correctedTime;
    public GHashtable<Long, GHashtable<String, GDataRow>> _properties;
    /**
     * The interval in milliseconds, defaulting to 120000 until setBriroto reads the calculator's
     * rate.
     */
    public int _postRate;
    public boolean _watchingState;
    public long _watchingUntil;
    public int _blockedStates;
    public GRegion _xoaRegion;

    public GTicketProtocol _ticketProtocol;
    public CommonSink _listenerSink;

    public GTicket _requestTicket;
    public String _requestScenario;
    public boolean _requestNoReply;
}
