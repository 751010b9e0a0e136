package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GXoAListener;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GSharedPreferences;
import com.briroto.android.hal.GUserProfile;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * This class maintains the history of tickets for the current user.
 */
public class HistoryManager implements GHistoryManagerPrivate
{
    public GBrirotoPrivate                  mBriroto;
    public GSharedPreferences               mPreferences;
    public GServerPost                      mServerPost;
    public GTicketProtocol                  mTicketProtocol;

    public GConfigPrivate                   mConfig;
    public GCorrectedTime                   mCorrectedTime;

    public ExpiredTicketStore               mStore = new ExpiredTicketStore();
    public boolean                          mSynced = false;
    /**
     * Element 0 is read as the newest ticket, and several loops stop at the first ticket that
     * fails a test, so they all depend on the order set by mTicketComparator.
     */
    public GVector<GTicket>                 mTickets = new GVector<GTicket>();
    public GHashtable<String, GTicket>      mTicketsById = new GHashtable<String, GTicket>();
    public GHashtable<String, GTicket>      mTicketsByInviteCode = new GHashtable<String, GTicket>();
    public XoaManager                       mXoaManager;
    public long                             mLastViewTime = 0;
    public long                             mWatchExpireTime = 0;
    public long                             mLatestExpireTime = 0;
    public GVector<String>                  mPendingCompletionIds = new GVector<String>();
    public DeleteAfterCompleteListener      mWatchManager;
    public boolean                          mPreSyncEventsEnabled = true;
    public boolean                          mCancellationTimerEnabled = false;
    public int                              mCancellationTimeout = 60000;
    public TicketLocationUploader           mLocationStartQueue;
    public int                              mExpirationMode = 0;
    public Comparator<GTicket>              mTicketComparator = new SortComparator(6);
    /**
     * Set by orderChanged and cleared by sortTickets; it stays false until history has synced, so
     * no sorting happens before then.
     */
    public boolean                          mSortPending = false;


    /***********************/
    /*** Public methods  ***/
    /***********************/
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Store references
        mBriroto = briroto;
        mServerPost = mBriroto.getServerPost();
        mTicketProtocol = mBriroto.getTicketProtocol();

        mConfig = (GConfigPrivate)mBriroto.getConfig();
        mCorrectedTime = mBriroto.getCorrectedTime();

        // Create shared preferences
        mPreferences = HalFactory.openSharedPreferences(mBriroto.getContextHolder().getContext(), mBriroto.getPrefix());

        // Start listening for persistent events
        mStore.start(briroto);

        // Start listening for XoA events
        startXoaManager();

        // Start watching tickets
        mWatchManager = new DeleteAfterCompleteListener();
        mWatchManager.start(mBriroto);

        // Create retry object in case location start needs to be delayed
        TicketLocationUploader starter = new TicketLocationUploader();
        // The queue starts empty; sendTicketPhase2 fills it with short tickets that are waiting
        // for a location.
        starter._briroto = briroto;
        starter._tickets = new GVector<>();
        mLocationStartQueue = starter;
    }

    @Override
    public void stop()
    {
        // Make sure all persistent tickets get saved into the store
        mStore.shutdown(mTickets);

        // Remove
        while (mTickets.size() > 0) {
            removeTicket((GTicketPrivate)mTickets.elementAt(0));
        }

        // Stop location start queue
        mLocationStartQueue.stop();
        mLocationStartQueue = null;

        // Stop listening for XoA events
        stopXoaManager();

        // Stop listening to tickets
        mWatchManager.stop();
        mWatchManager = null;

        // Reset next expiretime
        saveLatestExpireTime(0);

        // Forget everything
        mStore = null;
        mPreferences = null;
        mConfig = null;
        mServerPost = null;
        mTicketProtocol = null;
        mBriroto = null;
    }

    @Override
    public void syncRefresh()
    {
        // Grab history from server
        requestHistorySync(false);
    }

    @Override
    public void refresh()
    {
        if(mBriroto == null)
        {
            return;
        }
        Debug.log(1, "[HistoryManager.refresh]");

        // Refresh is skipped while sibling tickets are being shared.
        if(mBriroto.isSharingSiblings())
        {
            Debug.log(1, "[HistoryManager.refresh] cancelled: Active ticket");
            return;
        }

        if(!shouldSyncHistory())
        {
            Debug.log(1, "[HistoryManager.refresh] cancelled: No need to sync history");
            return;
        }

        mTicketProtocol.refreshInvites(true);
    }

    @Override
    public void syncFresh()
    {
        // Check if we've already synced
        if(isSynced())
        {
            // Nothing more is requested once history has synced; syncRefresh handles later
            // updates.
            return;
        }

        // Should we bother sending along the history request?
        if(shouldSyncHistory())
        {
            // Grab full history from server
            requestHistorySync(true);
        }
        else
        {
            // Post a history sync task to the handler instead
            postSyncRequest();
        }
    }

    @Override
    public boolean isSynced()
    {
        return mSynced;
    }

    @Override
    public void syncedWithServer(ContextHolder result, boolean accountChange)
    {
        // Ignore if briroto no longer active
        GBrirotoPrivate briroto = mBriroto;
        if(briroto == null)
        {
            return;
        }

        // Remember whether history had already been synced before this result
        boolean wasSynced = mSynced;

        // If history has already been synced, then at this point we ONLY want to process the
        // state of the tickets, updating any that were modified elsewhere
        if(wasSynced)
        {
            // Go through our tickets and either update with newly received entry
            // or, if ticket could not be found, remove it
            int count = mTickets.size();
            for(int ii=0; ii<count; ++ii)
            {
                GTicketPrivate ticket = (GTicketPrivate) mTickets.elementAt(ii);

                // Is this a real ticket?
                String ticketId = ticket.getId();
                if(Helpers.isEmpty(ticketId))
                {
                    continue;
                }

                // Did this ticket expire before the oldest one covered by the result?
                if(ticket.getExpireTime() < result._next)
                {
                    // Stops at the first ticket older than the result window, so everything after
                    // it is taken to be older too; such tickets are neither merged nor removed.
                    break;
                }

                // Is this ticket part of the result?
                GTicketPrivate updatedTicket = (GTicketPrivate) result._entries.get(ticketId);
                if(updatedTicket != null)
                {
                    // Update our ticket with changes from ticket we queried
                    ticket.merge(updatedTicket, mBriroto, accountChange, accountChange);
                    result._entries.remove(ticketId);
                }
                else
                {
                    // Remove this ticket
                    removeTicket(ticket);
                    // removeTicket drops this entry from mTickets and the next one shifts into
                    // slot ii; stepping both back keeps the loop from skipping it.
                    --count;
                    --ii;
                }
            }

            // Add any sibling tickets left in the result set
            Enumeration<String> keys = result._entries.keys();
            while(keys.hasMoreElements())
            {
                // Grab current element
                String key = keys.nextElement();
                GTicketPrivate ticket = (GTicketPrivate) result._entries.get(key);

                // Leftover entries had no local match; only sibling tickets are added from them
                // and the rest are dropped.
                if(ticket.isSibling())
                {
                    addTicket(ticket);
                    // Retrieve recipients
                    mTicketProtocol.refreshTicket(ticket, false);
                }
            }

            // Allow pending posts to go out
            briroto.okToPost();
        }
        else
        {
            // Retrieve directions manager
            briroto.getDirectionsManager();

            // Start by seeding history with any saved expired tickets
            Enumeration<GTicketPrivate> saved = mStore.m_expiredTickets.elements();
            while(saved.hasMoreElements())
            {
                GTicketPrivate ticket = saved.nextElement();

                // Add it in
                insertTicket(ticket, false);
            }

            // Go through ticket list and set up the ticket history
            Enumeration<GTicketPrivate> list = result._items.elements();
            while(list.hasMoreElements())
            {
                // Grab current ticket
                GTicketPrivate ticket = list.nextElement();

                // Get ticket from our history
                GTicketPrivate localTicket = (GTicketPrivate) lookupTicketById(ticket.getId());
                // Tickets already restored from the store are merged instead of being added twice.
                if(localTicket != null)
                {
                    // Merge changes
                    localTicket.merge(ticket, mBriroto, false, false);
                    ticket = localTicket;
                }
                else
                {
                    // Add ticket to our history
                    addTicket(ticket);
                }


                if(ticket.isActive())
                {
                    // Resume live sharing
                    ticket.updateWatchingState();
                }
            }

            // Sync complete
            mSynced = true;
        }

        // If we received a lastView time, record it
        long lastView = result._lastTime;
        if(lastView > 0)
        {
            recordViewTime(lastView);
        }

        // Order sorting is now enabled
        orderChanged();

        // First history sync has completed
        if(!wasSynced)
        {
            // If the profile is empty, see if we can set it up from the system profile
            if(ProfileSetupListener.isProfileEmpty(briroto) && ProfileSetupListener.isInitProfileEnabled(briroto))
            {
                // Check if there is some system profile data we can import
                GUserProfile profile = HalFactory.createUserProfile(briroto.getContextHolder().getContext());
                if(profile.fetch())
                {
                    // Import the system profile
                    ProfileSetupListener listener = new ProfileSetupListener();
                    String name = profile.getName();
                    listener.setProfileData(briroto, name, null, profile.getAvatar());
                }
            }

            // Expire any remaining active invite codes we loaded from historical tickets
            mStore.expireInvites(mTickets);

            // Do we have any tickets to consider?
            if(mTickets.size() == 0)
            {
                // No tickets have been sent
                mConfig.setTicketSent(false);
            }
            // For active tickets we want to ensure we have up-to-date invite codes
            else if(anyActive(false, true))
            {
                // Make sure we have invite codes
                mTicketProtocol.refreshInvites();
            }

            // Start listening to heartbeat
            briroto.getServerPost().rememberEvents(32);
        }

        // Update listeners
        briroto.eventsOccurred(briroto, 1, 134217728, null);
    }

    @Override
    public GArray<GTicket> getTickets()
    {
        // Returns the live list, so callers see later inserts, removals and re-sorts.
        return mTickets;
    }

    @Override
    public boolean sendTicket(GTicket ticket)
    {
        // Make sure ticket is valid
        if(ticket == null)
        {
            return false;
        }

        // Make sure this isn't a ticket which is already active
        if(!Helpers.isEmpty(ticket.getId()))
        {
            return false;
        }

        // Make sure this isn't a ticket we've already been sent
        if(mTickets.contains(ticket))
        {
            return false;
        }

        // Grab any brand defined for Briroto
        String brand = mBriroto.getBrand();
        if(!Helpers.isEmpty(brand))
        {
            // Grab invites
            GArray<GInvite> invites = ticket.getInvites();

            // Brand each of the outbound invites that the ticket is to include
            int count = invites.length();
            for(int ii=0; ii<count; ++ii)
            {
                GInvite invite = invites.at(ii);
                invite.applyBrand(brand);
            }
        }

        // Tightly couple our ticket
        GTicketPrivate rawTicket = (GTicketPrivate)ticket;

        // Give the ticket an estimated start time to help us sort correctly
        long now = mCorrectedTime.getTime();
        rawTicket.setStartTime(now);

        // Enforce a minimum duration
        long durationRaw = rawTicket.getDurationRaw();
        // Durations below 10000 ms (ten seconds) are raised to it; the expire time is the start
        // time plus this value.
        if(durationRaw < 10000)
        {
            durationRaw = 10000;
        }
        rawTicket.setExpireTime(now + durationRaw, true);

        // Ticket is internally created, but is not yet complete
        rawTicket.setState(2);

        // Add ticket to our active list
        addTicket(rawTicket);

        // Start the required location
        ((GLocationManagerPrivate)mBriroto.getLocationManager()).startStopLocation(mBriroto.isSharing());

        // Send the request
        TicketCreateRequest request = new TicketCreateRequest(mBriroto, rawTicket);
        mServerPost.invokeEndpoint(request, true);

        // Cancel the request after the timeout if enabled
        if(mCancellationTimerEnabled)
        {
            // mCancellationTimeout is passed as-is to cancelEndpoint and is used only while the
            // timer is enabled.
            mServerPost.cancelEndpoint(request, mCancellationTimeout);
        }

        // Remember some tickets have been sent
        mConfig.setTicketSent(true);

        return true;
    }

    @Override
    public void sendTicketPhase2(GTicketPrivate ticket, long duration, GHashtable<Long, GHashtable<String, GDataRow>> propertyData)
    {
        // Check if a duration has been set
        if(ticket.getDurationRaw() != duration)
        {
            ticket.modify(duration, null, null);
        }

        // Set up base package
        GPrimitive packages = new Primitive(1);

        // Discover the start time from the ticket
        long startTime = ticket.getStartTime();

        // Briroto message
        String message = ticket.getMessage();
        if(!Helpers.isEmpty(message))
        {
            GPrimitive package1 = mTicketProtocol.prepareMessageProperty(startTime, message);
            packages.put(package1);
        }

        // Briroto place
        GPlace destination = ticket.getDestination();
        if(destination != null)
        {
            GPrimitive package1 = mTicketProtocol.preparePlaceProperty(startTime, destination);
            packages.put(package1);
        }

        // Briroto ETA
        long etaRaw = ticket.getEtaRaw();
        if(0 != etaRaw)
        {
            long etaTs = ticket.getEtaTs();
            GPrimitive package1 = mTicketProtocol.prepareEtaProperty(startTime, etaTs, etaRaw);
            packages.put(package1);
        }

        // Briroto route
        GTrack route = ticket.getRoute();
        if(route != null)
        {
            GPrimitive package1 = mTicketProtocol.prepareRouteProperty(startTime, route);
            packages.put(package1);
        }

        // Briroto travel mode
        GTravelMode mode = ticket.getTravelMode();
        if(mode != null)
        {
            GPrimitive package1 = mTicketProtocol.prepareTravelModeProperty(startTime, mode);
            packages.put(package1);
        }

        // Every other well known property we have
        Enumeration<Long> owners = propertyData.keys();
        while(owners.hasMoreElements())
        {
            Long id = owners.nextElement();
            GHashtable<String, GDataRow> values = propertyData.get(id);
            Enumeration<String> names = values.keys();
            while(names.hasMoreElements())
            {
                // Grab current name
                String name = names.nextElement();

                // Create package
                GDataRow value = values.get(name);

                // Set ticket property
                DataRow data = new DataRow(startTime, value.getPartnerId(), value.getName(), value.getValue());
                ticket.setPropertyData(data);

                // We handle visibility a little differently
                if((0 == id) && Helpers.safeEquals(name, Helpers.staticString("visibility")))
                {
                    mTicketProtocol.setVisibility(ticket, value.getValue());
                }
                else
                {
                    // Turn into a primitive
                    GPrimitive primtive = mTicketProtocol.prepareProperty(startTime, id, name, value.getValue());

                    // Add
                    packages.put(primtive);
                }
            }
        }

        // Are there any properties to append right now?
        if(packages.size() > 0)
        {
            String id = ticket.getId();
            TicketAppendDataEndpoint endpoint = new TicketAppendDataEndpoint(mBriroto, id, packages);
            mServerPost.invokeEndpoint(endpoint, false);
        }

        String providerId = ticket.getProviderId();
        GPrimitive providerData = ticket.getProviderData();
        // With provider data the ownership request is sent and the location start and invite
        // refresh below are skipped.
        if((providerId != null) && (providerData != null))
        {
            TicketOwnershipRequest endpoint = new TicketOwnershipRequest(mBriroto, ticket, providerId, providerData);
            mServerPost.invokeEndpoint(endpoint, true);
        }
        else
        {
            // If duration is 1 minute or less, then wait for a location
            if(60000L >= ticket.getDuration())
            {
                // Queue up ticket and wait for location to start
                TicketLocationUploader starter = mLocationStartQueue;
                starter._tickets.addElement(ticket);

                // Check if this is the first ticket we're waiting on locations for
                if(1 == starter._tickets.size())
                {
                    // Listen for location events
                    starter._briroto.addListener(Helpers.wrapThis(starter));

                    // Trigger a temporary location start
                    starter._briroto.getLocationManager().startLocation();
                }
            }
            else
            {
                // Start location
                ((GLocationManagerPrivate)mBriroto.getLocationManager()).restartProvider();
            }

            // Request invite codes for the new ticket
            mTicketProtocol.refreshInvites();
        }

        // Manually request invites from the server
        GArray<GInvite> invites = ticket.getInvites();
        int count = invites.length();
        for(int ii=0; ii<count; ++ii)
        {
            // Add invite to ticket
            GInvitePrivate invite = (GInvitePrivate) invites.at(ii);
            mTicketProtocol.addInvite(ticket, invite);
        }

        // Add ticket to the lookup
        indexTicketId(ticket);

        // Report state change
        ticket.eventsOccurred(mBriroto, 4, 1, ticket);
    }

    @Override
    public void completeTicket(GTicketPrivate ticket)
    {
        // Check if we are uploading locations
        if(mServerPost.areLocationsPartiallyUploaded())
        {
            // Make sure we complete the ticket once we're done...
            mPendingCompletionIds.addElement(ticket.getId());
            Debug.log(1, "[HistoryManager.completeTicket] Still uploading locations...");
            return;
        }

        // Make sure ticket has minimum track length
        GTrack track = ticket.getTrack();
        // Nothing is recorded on this path, so the ticket is completed only if this method is
        // called again after a location arrives.
        if(track.length() == 0)
        {
            // Wait for a location
            Debug.log(1, "[HistoryManager.completeTicket] Waiting for location before completing ticket");
            return;
        }

        // Append a "completed" event
        mTicketProtocol.appendCompleted(ticket);

        Debug.log(1, "[HistoryManager.completeTicket] \"completed\" event was queued up");
    }

    @Override
    public void completePending()
    {
        // Complete any pending completion calls
        int count = mPendingCompletionIds.size();
        for(int ii=0; ii<count; ++ii)
        {
            // Grab current ticket id
            String id = mPendingCompletionIds.elementAt(ii);

            // Grab ticket
            GTicketPrivate ticket = (GTicketPrivate) lookupTicketById(id);
            // Ids whose ticket is gone or already completed are skipped, but they are still
            // cleared below.
            if(ticket != null && !ticket.isCompleted())
            {
                mTicketProtocol.appendCompleted(ticket);
            }
        }

        // All should be complete one way or another
        mPendingCompletionIds.removeAllElements();
    }

    @Override
    public void addTicket(GTicketPrivate ticket)
    {
        insertTicket(ticket, true);
    }

    @Override
    public void removeTicket(GTicketPrivate ticket)
    {
        // Disable any incoming updates
        mXoaManager.unmonitorTicket(ticket);
        mWatchManager.detach(ticket);

        // Sever ties
        ticket.setBriroto(null, null);
        mTickets.removeElement(ticket);
        unindexTicketId(ticket);
        removeInviteCodes(ticket);

        // Report state change
        mBriroto.eventsOccurred(mBriroto, 1, 65536, ticket);
    }

    @Override
    public void orderChanged()
    {
        // If we're not already waiting to re-sort history, wait for end of cycle to organize things
        if(!mSortPending)
        {
            // If sync still in progress will leave sort as pending, otherwise sort explicitly
            if((mSortPending = mSynced) && (mBriroto != null))
            {
                // Re-order history
                sortTickets();

                // Report state change
                mBriroto.eventsOccurred(mBriroto, 1, 262144, null);
            }
        }
    }

    @Override
    public void updateState(long time)
    {
        // Go through each ticket and give it a chance to update it's state
        int count = mTickets.size();
        for(int ii=0; ii<count; ++ii)
        {
            // Grab current ticket
            GTicketPrivate ticket = (GTicketPrivate) mTickets.elementAt(ii);
            // Stops at the first ticket in state 64, relying on the sort order to place every such
            // ticket after those still needing updates.
            if(64 == ticket.getState())
            {
                break;
            }

            // Let ticket check if it's expired and default to equivalent of "completed"
            ticket.updateState(time);

            // If expired but still active, post a diagnostic
            if((ticket.getExpireTime() < time) && (16 == ticket.getState()))
            {
                Debug.log(4, "[HistoryManager.updateState] Invalid ticket state");
            }
        }
    }

    @Override
    public boolean anyActive()
    {
        return anyActive(false);
    }

    @Override
    public boolean anyActive(boolean includeMine)
    {
        return anyActive(includeMine, true);
    }

    @Override
    public boolean anyActive(boolean includeMine, boolean includeSiblings)
    {
        boolean active = false;

        // Check the most recent ticket
        long now = mCorrectedTime.getTime();
        if(mTickets.size() > 0)
        {
            // Only the first ticket is checked, because the sorted order puts the newest one at
            // index 0.
            GTicket ticket = mTickets.elementAt(0);
            if(isActive(ticket, now))
            {
                // With includeMine false the ticket must be mine; with includeSiblings true it
                // must also be visible.
                if(includeMine || ticket.isMine())
                {
                    if(!includeSiblings || ticket.isVisible())
                    {
                        active = true;
                    }
                }
            }
        }

        // If there was no active ticket, then check if we have any before expiretime...
        if(!active)
        {
            // Falls back on the store's last expire timestamp, so activity is still reported when
            // the list is empty or the first ticket fails the checks.
            active = (mStore.m_lastExpireTs > now);
        }
        return active;
    }

    @Override
    public boolean isActive(GTicket ticket, long now)
    {
        boolean active = false;

        // Is this a manual or automatic mode
        if(mExpirationMode != 0)
        {
            // Manual mode so active when "active" or "pending"
            int state = ticket.getState();
            // The mask 0x12 tests bits 0x02 and 0x10 of the state.
            if((state & 0x12) != 0)
            {
                active = true;
            }
        }
        else
        {
            // Automatic mode so active if not past expire time yet
            if(ticket.getExpireTime() > now)
            {
                active = true;
            }
        }

        return active;
    }

    @Override
    public boolean isSomeoneWatching()
    {
        return (mCorrectedTime.getTime() < mWatchExpireTime);
    }

    @Override
    public void setActive(boolean active)
    {
        // Save away expired ticket
        mStore.saveIfInactive(active, mTickets);

        // Relay to tickets
        Enumeration<GTicket> tickets = mTickets.elements();
        while(tickets.hasMoreElements())
        {
            // Grab ticket
            GTicketPrivate ticket = (GTicketPrivate) tickets.nextElement();

            // Set ticket activity level (the ticket handles it's listeners)
            ticket.setActive(active);
        }
    }

    @Override
    public void setLastViewTime(long time)
    {
        // Only moves forward. The sync result calls recordViewTime directly and so accepts any
        // positive time.
        if(time > mLastViewTime)
        {
            recordViewTime(time);
        }
    }

    @Override
    public long getLastViewTime()
    {
        return mLastViewTime;
    }

    @Override
    public boolean canSend(GInvite invite)
    {
        // Check for non-null
        if(mBriroto != null && invite != null)
        {
            switch(invite.getType())
            {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 9:
                {
                    return true;
                }
                case 4:
                case 5:
                case 10:
                {
                    return mBriroto.getLinkedAccountsManager().canSend(invite);
                }
                case 8:
                {
                    // Only the "android" and "ios" OS names allow type 8.
                    final String os = Platform.getOsName();
                    return (os.equals("android") || os.equals("ios"));
                }
                case 11:
                {
                    return mBriroto.getApplicationsManager().canSend(invite);
                }
            }
        }
        // Unknown invite types, a null invite or a stopped manager all yield false.
        return false;
    }

    @Override
    public void triggerXoAUpdate()
    {
        // If manager disabled, ignore
        if(mXoaManager == null)
        {
            return;
        }

        // Otherwise, signal XoA to update itself
        mXoaManager.triggerXoAUpdate();
    }

    @Override
    public void setXoAListener(GXoAListener listener)
    {
        // If manager disabled, ignore
        if(mXoaManager == null)
        {
            return;
        }

        // Otherwise, set provided listener
        mXoaManager.setXoAListener(listener);
    }

    @Override
    public void setExpirationMode(int mode)
    {
        // The mode can change only after start and before the first sync; values other than 0 and
        // 1 are ignored.
        if((mBriroto != null) && !mSynced)
        {
            switch(mode)
            {
                case 0:
                case 1:
                {
                    mExpirationMode = mode;
                    break;
                }
            }
        }
    }

    @Override
    public int getExpirationMode()
    {
        return mExpirationMode;
    }

    @Override
    public void enableCancellationTimer(boolean enable)
    {
        mCancellationTimerEnabled = enable;
    }

    @Override
    public boolean isCancellationTimerEnabled()
    {
        return mCancellationTimerEnabled;
    }

    @Override
    public void setCancellationTimeout(int timeout)
    {
        mCancellationTimeout = timeout;
    }

    @Override
    public int getCancellationTimeout()
    {
        return mCancellationTimeout;
    }

    /***************************************/
    /*** GHistoryManagerPrivate methods    ***/
    /***************************************/
    @Override
    public void enablePreSyncEvents(boolean enable)
    {
        mPreSyncEventsEnabled = enable;
    }

    @Override
    public boolean arePreSyncEventsEnabled()
    {
        return mPreSyncEventsEnabled;
    }

    @Override
    public void simulateAddedEvents(GEventListener listener)
    {
        // Make sure we have the full ticket history
        if(!mSynced || mPreSyncEventsEnabled || (mBriroto == null))
        {
            return;
        }

        // Tell the listener all the tickets currently contained in our history
        // have just been added.
        int count = mTickets.size();
        for(int ii=0; ii<count; ++ii)
        {
            // Check if ticket is active or pending
            GTicket ticket = mTickets.elementAt(ii);
            // Stops at the first ticket with neither bit 0x02 nor 0x10 set, relying on the sort
            // order to keep matching tickets at the front.
            if((ticket.getState() & 0x12) == 0)
            {
                break;
            }

            // Simulate the add
            listener.eventsOccurred(mBriroto, 1, 32768, ticket);
        }
    }

    @Override
    public void inviteCreated(GTicket ticket, GInvite invite)
    {
        // Go ahead and index the codes
        indexInviteCode(ticket, invite);
    }

    @Override
    public void inviteRemoved(GTicket ticket, GInvite invite)
    {
        // Go ahead and un-index the codes
        unindexInviteCode(invite);
    }

    @Override
    public GTicket findTicketByInviteCode(String code)
    {
        // Clean up the code and make sure it is valid
        code = TicketCode.cleanupInviteCode(code);
        // Invalid codes come back null from cleanupInviteCode and find nothing.
        if(code == null)
        {
            return null;
        }

        // Return ticket using code
        return lookupTicketByCode(code);
    }

    @Override
    public  GTicket findTicketByTicketId(String ticketId)
    {
        // Validate that id is not null / zero length
        if( Helpers.isEmpty(ticketId))
        {
            return null;
        }

        // Return ticket using id
        return lookupTicketById(ticketId);
    }

    /****************************/
    /*** Helper methods       ***/
    /****************************/
    public final void insertTicket(GTicketPrivate ticket, boolean eventIfSynced)
    {
        // Add ticket
        mTickets.addElement(ticket);

        // Add ticket to the lookup(s)
        indexTicketId(ticket);
        indexInviteCodes(ticket);

        // Attach ticket to briroto
        ticket.setBriroto(mBriroto, Helpers.wrapThis(this));

        // Hook up ticket to xoa manager
        mXoaManager.watchTicket(ticket);

        // Setup the observers
        mWatchManager.attach(ticket);

        // Sort tickets - if we're waiting for last sync to complete
        // waiting will leave sort as pending, otherwise sorting is
        // explicitly done
        orderChanged();

        // Report state change
        if(eventIfSynced && (mSynced || mPreSyncEventsEnabled))
        {
            mBriroto.eventsOccurred(mBriroto, 1, 32768, ticket);
        }
    }

    public final void recordViewTime(long lastViewTime)
    {
        // Remember to view time
        mLastViewTime = lastViewTime;

        // Update next expected watch time
        long interval = mBriroto.getDataRateCalculatorPrivate().getPostRate();
        long lookBack = mConfig.getPostRatePeriod();
        // The watch window lasts the longer of the post rate and the configured period; for
        // example, a view at 1,000 with values 5,000 and 30,000 gives 31,000.
        mWatchExpireTime = lastViewTime + Math.max(interval, lookBack);
    }

    public final void requestHistorySync(boolean fullLoad)
    {
        // Skip the notification center's ticket sync
        mBriroto.getNotificationCenter().skipSync(2);

        // For a full load start from the last known expire time or the lookback,
        // otherwise start from the latest expire time we have
        long startTime = 0;
        if(fullLoad)
        {
            long lookBackTime = mBriroto.getHistoryLookback();
            startTime = mStore.m_maxExpireTime;

            // Zero means the store holds no expire time, so the lookback setting decides the
            // window.
            if(0 == startTime) {
                // Without a stored expire time, use the lookback setting
                // (-1 means unlimited)
                if(-1 == lookBackTime)
                {
                    startTime = 0;
                }
                else
                {
                    startTime = mCorrectedTime.getTime() - lookBackTime;
                }
            }
        }
        else
        {
            // 14400000 ms is four hours back from the corrected time.
            startTime = mCorrectedTime.getTime() - 14400000L;
            // For example, now 20,000,000 and latest expire 18,000,000 gives min(5,600,000,
            // 18,000,000) = 5,600,000; with no tickets mLatestExpireTime is 0 and the sync starts
            // from 0.
            startTime = Math.min(startTime, mLatestExpireTime);
        }

        // Force a refresh on full loads or when configured
        boolean forceRefresh = mBriroto.getConfigPrivate().shouldForceRefresh() || fullLoad;

        // Create request
        TicketsEndpoint endpoint = new TicketsEndpoint(mBriroto, forceRefresh, startTime);
        mServerPost.invokeEndpoint(endpoint, false, true);
    }

    public final void removeInviteCodes(GTicketPrivate ticket)
    {
        // Grab invites
        GArray<GInvite> invites = ticket.getInvites();
        int count = invites.length();

        // Remove each code from our global list
        for(int ii=0; ii<count; ++ii)
        {
            // Grab invite
            GInvite invite = invites.at(ii);
            unindexInviteCode(invite);
        }
    }

    public final void startXoaManager()
    {
        // Create manager
        mXoaManager = new XoaManager();

        // Start listening
        mXoaManager.start(mBriroto);

        // Listen for config changes
        GConfigPrivate configPrivate = (GConfigPrivate)mBriroto.getConfig();
        configPrivate.addListener(mXoaManager);
    }

    public final void stopXoaManager()
    {
        // Stop listening for configuration changes
        GConfigPrivate configPrivate = (GConfigPrivate)mBriroto.getConfig();
        configPrivate.removeListener(mXoaManager);

        // Stop manager
        mXoaManager.stop();

        // Remove manager
        mXoaManager = null;
    }

    public final void postSyncRequest()
    {
        // Post a history sync task to the handler
        GHandler handler = mBriroto.getHandler();
        PeriodicTask task = new PeriodicTask(1);
        task._briroto = mBriroto;
        handler.post(task);
    }

    public final boolean shouldSyncHistory()
    {
        // Check if we should force the refresh
        if(mConfig.shouldForceRefresh()) {
            return true;
        }

        // If there are 3rd party linked accounts, then we want to assume
        // that we should allow the history request to proceed since we
        // could have a history record from a different installation.
        if(mConfig.areAccountsLinked()) {
            // Briroto does allow sibling tickets?
            if(mBriroto.areSiblingTicketsAllowed()) {
                return true;
            }

            // Has the user ever shared anything with briroto?
            return (mConfig.hasTicketBeenSent());
        }

        // A current site configuration also warrants a sync
        if(mBriroto.getSiteConfigurationManager() != null && mBriroto.getSiteConfigurationManager().getCurrentSite() != null) {
            return true;
        }

        // Otherwise sync only if a ticket has ever been sent
        return (mConfig.hasTicketBeenSent());
    }

    public final void unindexTicketId(GTicketPrivate ticket)
    {
        // Remove ticket from id lookup
        String id = ticket.getId();
        if(id != null)
        {
            mTicketsById.remove(id);
        }
    }

    public final void unindexInviteCode(GInvite invite)
    {
        // Remove code from global list
        String code = invite.getCode();
        if(code != null)
        {
            mTicketsByInviteCode.remove(code);
        }
    }

    public final void indexTicketId(GTicketPrivate ticket)
    {
        // Add ticket to the id lookup
        String id = ticket.getId();
        if(id != null)
        {
            mTicketsById.put(id, ticket);
        }
    }

    public final void indexInviteCode(GTicket ticket, GInvite invite)
    {
        // Add code to global list
        String code = invite.getCode();
        if(code != null)
        {
            mTicketsByInviteCode.put(code, ticket);
        }
    }

    public final void indexInviteCodes(GTicketPrivate ticket)
    {
        // Grab invites
        GArray<GInvite> invites = ticket.getInvites();
        int count = invites.length();

        // Add each code to our global list
        for(int ii=0; ii<count; ++ii)
        {
            // Grab invite
            GInvite invite = invites.at(ii);
            indexInviteCode(ticket, invite);
         }
    }

    public final GTicket lookupTicketByCode(String code)
    {
        // Grab ticket with the code
        return mTicketsByInviteCode.get(code);
    }

    public final GTicket lookupTicketById(String ticketId)
    {
        // Return ticket using id
        return  mTicketsById.get(ticketId);
    }

    public final void sortTickets()
    {
        // Nothing to do unless a sort is pending
        if(!mSortPending)
        {
            return;
        }

        // Turn off order changed flag
        mSortPending = false;

        // Re-order history
       mTickets.sort(mTicketComparator);

        // Update next expiretime
        updateLatestExpireTime();
    }

    public final void updateLatestExpireTime()
    {
        // Calculate the latest expireTime
        long expireTime = (mTickets.size() > 0) ? mTickets.elementAt(0).getExpireTime() : 0;

        // Save to local storage
        saveLatestExpireTime(expireTime);
    }

    public final void saveLatestExpireTime(long latestExpireTime)
    {
        // Set value
        mLatestExpireTime = latestExpireTime;

        // Save to permanent storage
        mPreferences.putLong(Helpers.staticString("latest_expire_time_v2"), mLatestExpireTime);
    }
}
