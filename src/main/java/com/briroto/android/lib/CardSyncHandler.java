/*
 * Keeps a card's local activity log and card data in step with the server. A handler is built
 * either from a push primitive, where loadFromPrimitive finds the card and event type, or from a
 * known card. fetchWithFlags first tries handleSimpleEvent, then fetchEvents requests the event
 * list, whose response reaches handleEvents. With FLAG_PROCESS_EVENTS set, handleEvents routes
 * each event into a StateHolder of queued member, invite and object ids, and fetchPending then
 * fetches each id or resyncs whole collections. The activity's fetching and need-to-fetch flags
 * serialize fetches, and StateHolder.version counts outstanding work so declined requests are
 * processed once at the end.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Manages event syncing, fetching, and processing for card data updates
 */
public class CardSyncHandler extends CardEventHandler
{
    /**
     * Bit flags for fetchEvents that can be combined with |. Lookback picks a time window instead
     * of the latest synced event, reset clears stored events before adding, and process routes
     * events into card updates.
     */
    public static final int FLAG_LOOKBACK = 1 << 0;
    public static final int FLAG_RESET_EVENTS = 1 << 1;
    public static final int FLAG_PROCESS_EVENTS = 1 << 2;

    public GCardManagerPrivate cardManager;
    public GCardActivityPrivate activity;
    /**
     * Raw push primitive kept by loadFromPrimitive so fetchWithFlags can try handleSimpleEvent on
     * it before a full fetch.
     */
    public GPrimitive pendingPrimitive;

    /**
     * Flags of the fetch in progress, read again by handleEvents when the response arrives.
     */
    public int fetchFlags;
    /**
     * Event type read from the push body; stays null when the body or card id is missing, which
     * makes handleSimpleEvent return false.
     */
    public String eventType;


    /**
     * Card and activity stay null if the primitive names no known card, and fetchWithFlags then
     * does nothing.
     */
    public CardSyncHandler(GBrirotoPrivate briroto, GPrimitive primitive)
    {
        this.briroto = briroto;
        cardManager = briroto.getCardManagerPrivate();
        loadFromPrimitive(primitive);
    }

    /**
     * No push primitive or event type is set here, so fetchWithFlags always goes straight to
     * fetchEvents.
     */
    public CardSyncHandler(GBrirotoPrivate briroto, GCardPrivate card)
    {
        this.briroto = briroto;
        cardManager = briroto.getCardManagerPrivate();
        this.card = card;
        activity = (GCardActivityPrivate)card.getActivity();
    }

    public void fetchWithFlags(int flags)
    {
        if (this.card != null)
        {
            // A handled simple event replaces the full event fetch; otherwise, or when no push
            // primitive was kept, the event list is fetched.
            if ((pendingPrimitive == null) || !handleSimpleEvent(pendingPrimitive))
            {
                fetchEvents(flags);
            }
        }
    }

    public final void fetchEvents(int flags)
    {
        // check to see if we are already fetching from the server
        if (activity.isFetching())
        {
            // we need to fetch again later
            activity.setNeedToFetch(true);
            // The skipped call's flags are not kept; handleEvents issues the follow-up fetch when
            // the running one completes.
            return;
        }

        // set our flags and lock fetching
        fetchFlags = flags;
        activity.setFetching(true);

        // dispatch our req
        String direction = Helpers.staticString("newest");
        // Without lookback, the window starts at the creation time of the latest synced event, and
        // maxTime stays -1 if there is none. With lookback, it starts at now minus the configured
        // lookback when that is enabled, e.g. time 10000 and lookback 3000 give 7000.
        final boolean lookback = (fetchFlags & FLAG_LOOKBACK) != 0;
        long minId = -1;
        long maxTime = -1;
        long maxId = -1;
        if (!lookback)
        {
            GCardEvent event = activity.getLatestSynched();
            if (event != null)
            {
                maxTime = event.getCreatedTime();
            }
        }
        else
        {
            if (this.briroto.getCardActivityLookbackEnabled())
            {
                maxTime = this.briroto.getTime() - this.briroto.getCardActivityLookback();
            }
            maxId = 128;
        }
        GServerPost serverPost = this.briroto.getServerPost();
        // The response is dispatched back to this handler through the wrapped reference set as the
        // dispatcher's target.
        CardSyncHandler self = Helpers.wrapThis(this);
        ResultDispatcher handler = new CallbackDispatcher(20);
        handler.target = self;
        serverPost.invokeEndpoint(new CardActivityListRequest(handler, this.card, maxTime, minId, null, null, maxId, direction), true, true);
    }

    /**
     * Clearing needToFetch as well keeps handleEvents from starting a queued follow-up fetch.
     */
    public final void stopFetching()
    {
        activity.setFetching(false);
        activity.setNeedToFetch(false);
    }

    public final void resync()
    {
        // flag as no longer fetching
        activity.setFetching(false);
        // Both flags are cleared first so the fetchEvents call below is not turned into a deferred
        // refetch by an earlier fetch still marked as running.
        activity.setNeedToFetch(false);

        // re-sync card data
        CardSubmitTask task = new CardSubmitTask(this.briroto, this.card, true, true, true);
        // The card data task and the event refetch run independently. The refetch uses
        // FLAG_RESET_EVENTS only, so stored events are replaced but not routed into card updates.
        task.start();

        // re-sync all events
        fetchEvents(FLAG_RESET_EVENTS);
    }

    /**
     * Returns true only for member_state_updated. When the body carries a member id, that one
     * member is requested with no batch state instead of the event list. Any member_state_updated
     * event counts as handled, even without a body or member id, because control then falls
     * through to the final return true.
     */
    public final boolean handleSimpleEvent(GPrimitive primitive)
    {
        // check for simple events
        if (Helpers.isEmpty(eventType))
        {
            return false;
        }
        else if (eventType.equals("member_state_updated"))
        {
            // retrieve member sub-object from body primitive
            GPrimitive bodyPrimitive = primitive.get(Helpers.staticString("body"));
            if (bodyPrimitive != null)
            {
                // read member id
                String memberId = bodyPrimitive.getString(Helpers.staticString("member_id"));
                if (!Helpers.isEmpty(memberId))
                {
                    // request data for a specific card member from the server
                    this.briroto.getServerPost().invokeEndpoint(new CardResourceRequest(new ProcessCallbackListener(Helpers.wrapThis(this), memberId, null), this.card.getId(), memberId), true, true);
                    return true;
                }
            }
        }
        else
        {
            return false;
        }

        // simple event was found and processed
        return true;
    }

    /**
     * Must run before fetchWithFlags. The outer primitive is kept whole, and only its body
     * sub-object is read for card_id and type.
     */
    public final void loadFromPrimitive(GPrimitive body)
    {
        // save off the pending primitive in case we need to fallback to it later
        pendingPrimitive = body;

        // read sub-body from js primitive
        body = body.get(Helpers.staticString("body"));
        if (body != null)
        {
            // read current card id
            String cardId = body.getString(Helpers.staticString("card_id"));
            if (!Helpers.isEmpty(cardId))
            {
                // find our card
                eventType = body.getString(Helpers.staticString("type"));
                // findCardByCardId may return null, in which case activity also stays unset.
                this.card = (GCardPrivate)cardManager.findCardByCardId(cardId);
                if (this.card != null)
                {
                    // grab our card activity
                    activity = (GCardActivityPrivate)this.card.getActivity();
                }
            }
        }
    }

    /**
     * Response callback for fetchEvents; it runs with the fetchFlags that fetchEvents stored and
     * releases the fetching lock at the end. Updating the latest synced event after adding gives
     * the next non-lookback fetch its starting time.
     */
    public final void handleEvents(GPrimitive js)
    {
        // merge events
        GVector<GCardEvent> vec = new GVector<GCardEvent>();
        CardDataMerger.parseEvents(vec, js);

        // clear any previous events
        if ((fetchFlags & FLAG_RESET_EVENTS) != 0)
        {
            activity.clearEvents();
        }

        // apply events in order first
        activity.addEvents(vec);

        // update latest synced event
        activity.updateLatestSynced();

        // apply events in reverse order to resolve card data updates
        if ((fetchFlags & FLAG_PROCESS_EVENTS) != 0)
        {
            // initialize our state
            StateHolder state = new StateHolder();
            // Each response gets a fresh state, and version starts at 0 so the batch counter in
            // fetchPending begins from zero.
            state.dirty = false;
            state.byId = new GHashtable<String, GCardEvent>();
            state.byKey = new GHashtable<String, GCardEvent>();
            state.pending = new GHashtable<String, GCardEvent>();
            state.items = new GVector<GCardEvent>();
            state.version = 0;

            // route events to the appropriate handler
            for (int i = vec.size() - 1; i >= 0; --i)
            {
                // The loop walks from the last element to the first. For one id, a later remove in
                // this walk deletes an entry queued by an earlier step, and repeated queues keep
                // only the last event put.
                routeEvent(vec.elementAt(i), state);
            }

            // fetch all pending data in a batched manner
            fetchPending(state);
        }

        // flag as no longer fetching events
        activity.setSynced(true);
        activity.setFetching(false);

        // check if we need to resync again
        if (activity.needToFetch())
        {
            activity.setNeedToFetch(false);
            // The follow-up fetch always uses FLAG_PROCESS_EVENTS, without lookback or reset.
            fetchEvents(FLAG_PROCESS_EVENTS);
        }
    }

    /**
     * Prefers member_id in the event data and falls back to the event's own card member id when
     * the data is missing or the id is empty; the result may still be null or empty.
     */
    public final String resolveMemberId(GCardEvent event)
    {
        String memberId = null;
        GPrimitive data = event.getData();
        if (data != null)
        {
            memberId = data.getString(Helpers.staticString("member_id"));
        }
        if (Helpers.isEmpty(memberId))
        {
            memberId = event.getCardMemberId();
        }
        return memberId;
    }

    /**
     * Keyed by member id, so several events for one member collapse into one fetch holding the
     * last event put.
     */
    public final void queueMember(GCardEvent event, StateHolder state)
    {
        String memberId = resolveMemberId(event);
        if (Helpers.isEmpty(memberId))
        {
            return;
        }
        state.byId.put(memberId, event);
    }

    /**
     * Removal applies to the card at once instead of waiting for the batch, and also drops any
     * fetch already queued for that member.
     */
    public final void removeMember(GCardEvent event, StateHolder state)
    {
        String memberId = resolveMemberId(event);
        if (!Helpers.isEmpty(memberId))
        {
            state.byId.remove(memberId);
            GCardMemberPrivate member = (GCardMemberPrivate)this.card.findMemberByMemberId(memberId);
            if (member != null)
            {
                this.card.removeMember(member);
            }
        }
    }

    /**
     * Clears the member's pending request locally without any server fetch; members not on the
     * card are ignored.
     */
    public final void clearMemberRequest(GCardEvent event, StateHolder state)
    {
        String memberId = resolveMemberId(event);
        if (!Helpers.isEmpty(memberId))
        {
            GCardMemberPrivate member = (GCardMemberPrivate)this.card.findMemberByMemberId(memberId);
            if (member != null)
            {
                member.setRequest(null);
            }
        }
    }

    /**
     * Invite events without data or with an empty invite_id are dropped.
     */
    public final void queueInvite(GCardEvent event, StateHolder state)
    {
        GPrimitive data = event.getData();
        String inviteId = data != null ? data.getString(Helpers.staticString("invite_id")) : null;
        if (!Helpers.isEmpty(inviteId))
        {
            state.byKey.put(inviteId, event);
        }
    }

    public final void removeInvite(GCardEvent event, StateHolder state)
    {
        GPrimitive data = event.getData();
        String inviteId = data != null ? data.getString(Helpers.staticString("invite_id")) : null;
        if (!Helpers.isEmpty(inviteId))
        {
            state.byKey.remove(inviteId);
            GCardInvitePrivate invite = (GCardInvitePrivate)this.card.findInviteByInviteId(inviteId);
            if (invite != null)
            {
                this.card.removeInvite(invite);
            }
        }
    }

    /**
     * Added and updated objects share this queue, so one fetch covers both kinds of change.
     */
    public final void queueObject(GCardEvent event, StateHolder state)
    {
        GPrimitive data = event.getData();
        String objectId = data != null ? data.getString(Helpers.staticString("object_id")) : null;
        if (!Helpers.isEmpty(objectId))
        {
            state.pending.put(objectId, event);
        }
    }

    public final void removeObject(GCardEvent event, StateHolder state)
    {
        GPrimitive data = event.getData();
        String objectId = data != null ? data.getString(Helpers.staticString("object_id")) : null;
        if (!Helpers.isEmpty(objectId))
        {
            state.pending.remove(objectId);
            GCardObjectPrivate obj = (GCardObjectPrivate)this.card.findObjectByObjectId(objectId);
            if (obj != null)
            {
                this.card.removeObject(obj);
            }
        }
    }

    /**
     * Runs once the batch count returns to zero. For each queued declined-request event, it parses
     * a ticket from the event data and looks up the declining member and the ticket's target
     * member. It notifies the declining member only when the target's current request has the same
     * invite code, and any failed lookup skips the event.
     */
    public final void processDeclinedRequests(StateHolder state)
    {
        int eventCount = state.items.size();
        for (int i = 0; i < eventCount; ++i)
        {
            GCardEvent event = (GCardEvent)state.items.elementAt(i);
            GCardTicket ticket = CardDataMerger.parseTicket(event.getData());
            if (ticket == null)
            {
                continue;
            }
            GEventListener member = this.card.findMemberByMemberId(event.getCardMemberId());
            if (member == null)
            {
                continue;
            }
            GCardMember target = this.card.findMemberByMemberId(ticket.getCardMemberId());
            if (target == null)
            {
                continue;
            }
            GCardTicket request = target.getRequest();
            if ((request != null) && Helpers.safeEquals(ticket.getInviteCode(), request.getInviteCode()))
            {
                GCardMemberTicketPrivate declinePrivate = LibFactory.createCardMemberTicket();
                declinePrivate.setCardMember((GCardMemberPrivate)member);
                declinePrivate.setCardTicket((GCardTicketPrivate)request);
                member.eventsOccurred(this.briroto, 24, 128, declinePrivate);
            }
        }
    }

    /**
     * Decides per collection whether to fetch changed ids one at a time or resync the whole
     * collection, fetching one by one only while the changed count times three is below the
     * collection length. E.g. 2 changed of 10 members gives 6 < 10, so two member requests; 4 of
     * 10 gives 12 >= 10, so a full member resync. An empty collection with no changes gives 0 < 0,
     * false, and also asks for a resync.
     */
    public final void fetchPending(StateHolder state)
    {
        // Holds the batch count above zero while requests are issued. With no task started and
        // nothing else counted, the final finishBatch drops it from 1 to 0 and declined requests
        // are processed right away.
        beginBatch(state);
        Dictionary memberEvents = state.byId;
        Dictionary objectEvents = state.pending;
        Dictionary inviteEvents = state.byKey;

        // fetch changed members one by one when only a few changed,
        // otherwise resync the whole members collection
        boolean needsMemberUpdate;
        if (memberEvents.size() * 3 < this.card.getMembers().length())
        {
            Enumeration enumeration = state.byId.keys();
            while (enumeration.hasMoreElements())
            {
                String memberId = (String)enumeration.nextElement();
                GServerPost serverPost = this.briroto.getServerPost();
                CardSyncHandler self = Helpers.wrapThis(this);
                // Member responses get the batch state, while the invite and object handlers below
                // are given only the id.
                ProcessCallbackListener handler = new ProcessCallbackListener(self, memberId, state);
                String cardId = this.card.getId();
                serverPost.invokeEndpoint(new CardResourceRequest(handler, cardId, memberId), true, true);
            }
            needsMemberUpdate = false;
        }
        else
        {
            // mark if we need to update the card members collection
            needsMemberUpdate = true;
        }

        // same for the invites
        boolean needsInviteUpdate;
        if (inviteEvents.size() * 3 < this.card.getInvites().length())
        {
            Enumeration enumeration = inviteEvents.keys();
            while (enumeration.hasMoreElements())
            {
                String inviteId = (String)enumeration.nextElement();
                GServerPost serverPost = this.briroto.getServerPost();
                CardSyncHandler self = Helpers.wrapThis(this);
                ModeResponseHandler handler = new ModeResponseHandler(0);
                handler.target = self;
                handler.key = inviteId;
                String cardId = this.card.getId();
                CardResourceRequest request = new CardResourceRequest(0);
                request.listener = handler;
                request.cardId = cardId;
                request.resourceId = inviteId;
                serverPost.invokeEndpoint(request, true, true);
            }
            needsInviteUpdate = false;
        }
        else
        {
            // mark if we need to update the card invites collection
            needsInviteUpdate = true;
        }

        // same for the objects
        boolean needsObjectUpdate;
        if (objectEvents.size() * 3 < this.card.getObjects().length())
        {
            Enumeration enumeration = objectEvents.keys();
            while (enumeration.hasMoreElements())
            {
                String objectId = (String)enumeration.nextElement();
                GServerPost serverPost = this.briroto.getServerPost();
                CardSyncHandler self = Helpers.wrapThis(this);
                ModeResponseHandler handler = new ModeResponseHandler(1);
                handler.target = self;
                handler.key = objectId;
                String cardId = this.card.getId();
                CardResourceRequest request = new CardResourceRequest(2);
                request.listener = handler;
                request.cardId = cardId;
                request.resourceId = objectId;
                serverPost.invokeEndpoint(request, true, true);
            }
            needsObjectUpdate = false;
        }
        else
        {
            // mark if we need to update the card objects collection
            needsObjectUpdate = true;
        }

        // if we need to, go ahead an update our card overall
        if (state.dirty || needsMemberUpdate || needsInviteUpdate || needsObjectUpdate)
        {
            // A card_modified event alone still starts the task, with all three collection flags
            // false.
            CardSubmitTask task = new CardSubmitTask(this.briroto, this.card, needsMemberUpdate, needsInviteUpdate, needsObjectUpdate);
            CardSyncHandler self = Helpers.wrapThis(this);
            ListenerPair listener = new ListenerPair();
            listener.cardSyncHandler = self;
            listener.stateHolder = state;
            // Counts the task as outstanding work so declined requests wait for it; the listener
            // pair carries the handler and state to the task.
            callBeginBatch(self, state);
            task.setListener(listener);
            task.start();
        }

        // conclude this batch
        finishBatch(state);
    }

    /**
     * Dispatches by event type. Added, updated, sharing and requesting events queue fetches, and
     * removals apply at once. member_stopped_requesting clears locally, and declined requests wait
     * for the batch end. member_stopped_sharing and unknown types are ignored.
     */
    public final void routeEvent(GCardEvent event, StateHolder state)
    {
        // route event to proper queue
        String type = event.getType();
        if (type.equals("card_modified"))
        {
            // mark as dirty for simplicity
            state.dirty = true;
        }
        else if (type.equals("member_added"))
        {
            queueMember(event, state);
        }
        else if (type.equals("member_removed"))
        {
            removeMember(event, state);
        }
        else if (type.equals("member_state_updated"))
        {
            queueMember(event, state);
        }
        else if (type.equals("invite_added"))
        {
            queueInvite(event, state);
        }
        else if (type.equals("invite_removed"))
        {
            removeInvite(event, state);
        }
        else if (type.equals("object_added"))
        {
            queueObject(event, state);
        }
        else if (type.equals("object_updated"))
        {
            queueObject(event, state);
        }
        else if (type.equals("object_removed"))
        {
            removeObject(event, state);
        }
        else if (type.equals("member_started_sharing"))
        {
            queueMember(event, state);
        }
        else if (type.equals("member_stopped_sharing"))
        {
            // ignored
        }
        else if (type.equals("member_started_requesting"))
        {
            queueMember(event, state);
        }
        else if (type.equals("member_stopped_requesting"))
        {
            clearMemberRequest(event, state);
        }
        else if (type.equals("member_declined_request"))
        {
            // Kept in the order this reverse walk meets them, and handled only by
            // processDeclinedRequests.
            state.items.addElement(event);
        }
    }

    /**
     * Find-or-create followed by a merge: an existing invite is updated in place, and a new one is
     * added to the card only after the merge fills it.
     */
    public final void upsertInvite(String inviteId, GPrimitive primitive)
    {
        GCardInvitePrivate invite = (GCardInvitePrivate)this.card.findInviteByInviteId(inviteId);
        boolean created;
        if (invite == null)
        {
            invite = LibFactory.createCardInvite();
            created = true;
        }
        else
        {
            created = false;
        }
        CardDataMerger.updateInvite(invite, primitive);
        if (created)
        {
            this.card.addInvite(invite);
        }
    }

    public final void upsertObject(String objectId, GPrimitive primitive)
    {
        GCardObjectPrivate obj = (GCardObjectPrivate)this.card.findObjectByObjectId(objectId);
        boolean created;
        if (obj == null)
        {
            // A new object is built from the primitive and then merged from it again, the same as
            // an existing one.
            obj = CardDataMerger.createObject(primitive);
            created = true;
        }
        else
        {
            created = false;
        }
        CardDataMerger.updateObject(obj, primitive);
        if (created)
        {
            this.card.addObject(obj);
        }
    }

    /**
     * Same find-or-create pattern for members, starting from an empty member from LibFactory.
     */
    public final void upsertMember(String memberId, GPrimitive primitive)
    {
        GCardMemberPrivate member = (GCardMemberPrivate)this.card.findMemberByMemberId(memberId);
        boolean created;
        if (member == null)
        {
            member = LibFactory.createCardMember();
            created = true;
        }
        else
        {
            created = false;
        }
        CardDataMerger.updateMember(member, primitive);
        if (created)
        {
            this.card.addMember(member);
        }
    }

    // counts an outstanding request of the batch
    public final void beginBatch(StateHolder state)
    {
        if (state == null)
        {
            return;
        }
        state.version++;
    }

    // declined requests are processed once the last outstanding request of the batch is done
    public final void finishBatch(StateHolder state)
    {
        if ((state != null) && (--state.version == 0))
        {
            processDeclinedRequests(state);
        }
    }

    /**
     * Static forwarders to the instance methods, taking the handler explicitly.
     */
    public static void callResync(CardSyncHandler handler)
    {
        handler.resync();
    }

    public static void callStopFetching(CardSyncHandler handler)
    {
        handler.stopFetching();
    }

    public static void callBeginBatch(CardSyncHandler handler, StateHolder state)
    {
        handler.beginBatch(state);
    }

    public static void callFinishBatch(CardSyncHandler handler, StateHolder state)
    {
        handler.finishBatch(state);
    }

    public static void callUpsertMember(CardSyncHandler handler, String memberId, GPrimitive primitive)
    {
        handler.upsertMember(memberId, primitive);
    }

    public static void callUpsertInvite(CardSyncHandler handler, String inviteId, GPrimitive primitive)
    {
        handler.upsertInvite(inviteId, primitive);
    }

    public static void callUpsertObject(CardSyncHandler handler, String objectId, GPrimitive primitive)
    {
        handler.upsertObject(objectId, primitive);
    }

    public static void callHandleEvents(CardSyncHandler handler, GPrimitive primitive)
    {
        handler.handleEvents(primitive);
    }
}
