/*
 * Tracks one customer pickup for this client and reports its changes as events to registered
 * listeners. It is identified by an invite code or a foreign id. start opens the stored chat room
 * ids, subscribes to chat events and starts the poller if polling was requested earlier. The
 * action methods (fetch, feedback, ETA, arrival data, hold, arrived) each post a server request
 * whose callback or listener targets the wrapped manager. The apply and update methods then change
 * currentPickup and fire an event of type 30. Every public action returns false, or null, when the
 * manager is not started or has no identifier set.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Iterator;

public class CustomerPickupManager implements GCustomerPickupManagerPrivate
{
    public GBrirotoPrivate      briroto;
    /**
     * Persists the ids of the chat channels this manager registered, so start can reload them next
     * time.
     */
    public FileStorageUnit      pickupStore;
    public CommonSink           sink;
    /**
     * The chat room ids loaded from pickupStore, or an empty primitive when nothing was stored.
     * syncChatRooms edits this and saves it back.
     */
    public GPrimitive           chatRoomIds;
    public ChatEventListener    chatListener;
    /**
     * The running pickup poller. There is at most one, because setActiveState stops any existing
     * poller before it creates a new one.
     */
    public PickupPoller         holdTask;
    /**
     * Replaced by updatePickup with each changed server payload, and reset to null when the invite
     * code or foreign id changes.
     */
    public GCustomerPickup      currentPickup;
    public String               inviteCode;
    public String               foreignId;
    public boolean              started;
    /**
     * Remembers the last active request, so a request made before start takes effect once start
     * runs.
     */
    private boolean             pollingRequested;

    public CustomerPickupManager()
    {
        // Listener management and event context are delegated to this sink.
        this.sink = new CommonSink(Helpers.staticString("CustomerPickupManager"));
        this.pickupStore = new FileStorageUnit();
    }

    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate) briroto;
        // Storage is opened under the briroto prefix with the key pickup_chat_ids. It must be open
        // before load and before any save in syncChatRooms.
        this.pickupStore.openStorage(this.briroto.getContextHolder(), this.briroto.getPrefix(), null, Helpers.staticString("pickup_chat_ids"));
        GPrimitive chatRoomsPrim = this.pickupStore.load();
        // A null load means nothing was saved yet, so the manager starts from an empty list.
        if (null == chatRoomsPrim)
        {
            chatRoomsPrim = new Primitive(1);
        }
        this.chatRoomIds = chatRoomsPrim;
        this.started = true;

        // The chat listener is kept even when no chat manager exists yet. stop later uses its
        // briroto reference to unsubscribe.
        ChatEventListener listener = new ChatEventListener();
        listener.briroto = this.briroto;
        GEventSink chatManager = this.briroto.getChatManager();
        if (null != chatManager)
        {
            chatManager.addListener(Helpers.wrapThis(listener));
        }
        this.chatListener = listener;

        // setActiveState checks started, so polling requested before start only begins here.
        setActiveState(this.pollingRequested);
    }

    @Override
    public void stop()
    {
        // The poller is stopped before briroto is cleared at the end of stop, so the poller never
        // outlives the manager's started state.
        if (holdTask != null)
        {
            holdTask.stopPolling();
            holdTask = null;
        }

        if (null != chatListener)
        {
            // The listener's own briroto reference is used here, and this.briroto is cleared only
            // afterwards.
            GEventSink chatManager = chatListener.briroto.getChatManager();
            if (null != chatManager)
            {
                chatManager.removeListener(Helpers.wrapThis(chatListener));
            }
            chatListener = null;
        }

        pickupStore.stop();

        // currentPickup, inviteCode and foreignId are kept. After stop, though, every action and
        // chat method fails its started check.
        this.started = false;
        this.briroto = null;
    }

    @Override
    public GCustomerPickup getCurrentPickup()
    {
        return currentPickup;
    }

    @Override
    public boolean fetchPickup()
    {
        // The guard order is fixed: the started check comes first, so a stopped manager logs "not
        // started" even when it also has no identifier.
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.fetchPickup] Failed. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.fetchPickup] Failed. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.fetchPickup]");

        // The server result comes back through an ActionCallback with code 0 that targets the
        // wrapped manager. The call returns true once the request is posted, not when it succeeds.
        CustomerPickupManager manager = Helpers.wrapThis(this);
        ActionCallback callback = new ActionCallback(0);
        callback.m_target = manager;
        PickupJob job = new PickupJob(callback, inviteCode, foreignId);
        briroto.getServerPost().invokeEndpoint(job, true);

        return true;
    }

    @Override
    public boolean sendFeedback(int rating, String comment, boolean contactAgain)
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.sendFeedback] Failed to send. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.sendFeedback] Failed to send. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.sendFeedback]");

        CustomerPickupManager manager = Helpers.wrapThis(this);
        // This uses code 2 in the same callback type as fetchPickup. The rating, comment and
        // contact flag go to the server unvalidated.
        ActionCallback callback = new ActionCallback(2);
        callback.m_target = manager;
        PickupFeedbackJob job = new PickupFeedbackJob(callback, inviteCode, foreignId, rating, comment, contactAgain);
        briroto.getServerPost().invokeEndpoint(job, true);

        return true;
    }

    @Override
    public boolean setManualETA(long eta)
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.setManualETA] Failed to set ETA. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.setManualETA] Failed to set ETA. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.setManualETA]");

        // Round up to whole minutes
        long etaMins = (eta + 59999) / 60000;

        // The rounded minutes from above: 61000 ms becomes (61000 + 59999) / 60000 = 2, exactly
        // 60000 ms becomes 1, and 0 stays 0.
        CustomerPickupManager manager = Helpers.wrapThis(this);
        DispatchListener listener = new DispatchListener(1);
        listener.sink = manager;
        // The listener keeps the minute value that was sent, not the original milliseconds.
        listener.key = etaMins;
        PickupEtaRequest request = new PickupEtaRequest(listener, inviteCode, foreignId, etaMins);
        briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public boolean sendArrivalData(GPickupArrivalData arrivalData)
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. No invite code or foreign id set.");
            return false;
        }
        else if (null == arrivalData)
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. arrivalData is null.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.sendArrivalData]");

        CustomerPickupManager manager = Helpers.wrapThis(this);
        // The arrival data rides along on the forwarder, so the same object can be applied once
        // the request completes.
        EventForwarder listener = new EventForwarder(2);
        listener.promotedManager = manager;
        listener.promotedValue = arrivalData;
        PickupArrivalRequest request = new PickupArrivalRequest(listener, inviteCode, foreignId, arrivalData);
        briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public boolean holdPickup()
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.holdPickup] Failed to hold. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.holdPickup] Failed to hold. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.holdPickup]");

        CustomerPickupManager manager = Helpers.wrapThis(this);
        ActionCallback callback = new ActionCallback(3);
        callback.m_target = manager;
        // Hold and arrived share PickupPhaseRequest and differ only in the phase constant and the
        // callback code (3 here, 1 in arrived).
        PickupPhaseRequest request = new PickupPhaseRequest(callback, BrirotoConstants.CUSTOMER_PICKUP_PHASE_HOLD(), inviteCode, foreignId);
        briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public boolean arrived()
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.arrived] Failed to arrive. CustomerPickupManager not started.");
            return false;
        }
        else if (!hasContactInfo())
        {
            Debug.log(4, "[CustomerPickupManager.arrived] Failed to arrive. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.arrived]");

        CustomerPickupManager manager = Helpers.wrapThis(this);
        ActionCallback callback = new ActionCallback(1);
        callback.m_target = manager;
        PickupPhaseRequest request = new PickupPhaseRequest(callback, BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED(), inviteCode, foreignId);
        briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public GArray<GChatMessage> getChatMessages()
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.getChatMessages] Failed to get messages. CustomerPickupManager not started.");
            return null;
        }

        // A missing pickup, a missing chat room id or a room unknown to the chat manager all give
        // null, the same as not started.
        if (null == currentPickup)
        {
            Debug.log(4, "[CustomerPickupManager.getChatMessages] Failed to get messages. No current Pickup");
            return null;
        }

        String chatRoomId = currentPickup.getChatRoomId();
        if (null == chatRoomId)
        {
            Debug.log(4, "[CustomerPickupManager.getChatMessages] Failed to get messages. Current Pickup has no chat channel id");
            return null;
        }

        GChatRoom chatRoom = briroto.getChatManager().getChatRoom(chatRoomId);
        return (null != chatRoom) ? chatRoom.getChatMessages() : null;
    }

    @Override
    public boolean sendChatMessage(String message)
    {
        if (!started)
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. CustomerPickupManager not started.");
            return false;
        }

        if (null == currentPickup)
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. No current Pickup");
            return false;
        }

        String chatRoomId = currentPickup.getChatRoomId();
        if (null == chatRoomId)
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. Current Pickup has no chat channel id");
            return false;
        }
        else if (!isChatAllowed(currentPickup))
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. Sending is not allowed in the current phase");
            return false;
        }

        briroto.getChatManager().sendMessage(message, chatRoomId);
        return true;
    }

    @Override
    public void setInviteCode(String inviteCode)
    {
        // Setting the same value again does nothing. A new value drops the current pickup, so the
        // next payload fires the first-pickup event, and it requests polling, which starts at once
        // only if the manager is started.
        if (!Helpers.safeEquals(inviteCode, this.inviteCode))
        {
            this.currentPickup = null;
            this.inviteCode = inviteCode;
            this.setActiveState(true);
        }
    }

    @Override
    public void setForeignId(String foreignId)
    {
        // Works the same as setInviteCode. Either identifier alone is enough for hasContactInfo.
        if (!Helpers.safeEquals(foreignId, this.foreignId))
        {
            this.currentPickup = null;
            this.foreignId = foreignId;
            this.setActiveState(true);
        }
    }

    @Override
    public void setActive(boolean active)
    {
        setActiveState(active);
    }

    /**
     * The context and listener methods from here through removeListener forward directly to sink.
     */
    @Override
    public void clearContext(long key)
    {
        sink.clearContext(key);
    }

    @Override
    public Object getContext(long key)
    {
        return sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return sink.hasContext(key);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        sink.associateContext(key, context);
    }

    @Override
    public void deriveContext(GEventSink derivedSink)
    {
        sink.deriveContext(derivedSink);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    /**
     * Events go out through the sink with the wrapped manager as their source.
     */
    @Override
    public void eventsOccurred(GBriroto object, int type, int code, Object data1)
    {
        sink.eventsOccurred(Helpers.wrapThis(this), object, type, code, data1);
    }

    public final void setActiveState(boolean active)
    {
        // Polling runs only while started, active and with an identifier set. Otherwise any running
        // poller is stopped and dropped.
        this.pollingRequested = active;
        // Calling this with true while polling already runs restarts the poller. Calling it with
        // false, or while not started or without an identifier, only tears down an existing
        // poller.
        if ((active) && started && hasContactInfo())
        {
            if (null != holdTask)
            {
                holdTask.stopPolling();
            }
            holdTask = new PickupPoller();
            holdTask.briroto = briroto;
            holdTask.run();
        }
        else if (null != holdTask)
        {
            holdTask.stopPolling();
            holdTask = null;
        }
    }

    @Override
    public void spreadChatEvent()
    {
        // Chat events are passed on to pickup listeners as flag 256 with the current pickup as
        // data.
        fireEvent(256);
    }

    public final void applyArrived()
    {
        // The local phase changes only if a pickup is present, but the event fires either way,
        // carrying a null pickup when there is none.
        if (null != currentPickup)
        {
            ((GCustomerPickupPrivate)currentPickup).setPhase(BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED());
        }

        fireEvent(68);
    }

    public final void applyHold()
    {
        if (null != currentPickup)
        {
            ((GCustomerPickupPrivate)currentPickup).setPhase(BrirotoConstants.CUSTOMER_PICKUP_PHASE_HOLD());
        }

        fireEvent(576);
    }

    public final void applyManualEta(long eta)
    {
        if (null != currentPickup)
        {
            ((GCustomerPickupPrivate)currentPickup).setManualEta(eta);
        }
        fireEvent(65);
    }

    public final void applyArrivalData(GPickupArrivalData arrivalData)
    {
        if (null != currentPickup)
        {
            ((GCustomerPickupPrivate)currentPickup).setCustomerArrivalData(arrivalData);
        }
        fireEvent(80);
    }

    public final void updatePickup(GPrimitive data)
    {
        // A new pickup object is built from every payload. It is kept only when it is the first
        // one or differs from the current one, so repeated identical payloads fire no event.
        GCustomerPickupPrivate newPickup = new CustomerPickupImpl(data);

        if (null == currentPickup)
        {
            currentPickup = newPickup;
            syncChatRooms();
            fireEvent(192);
        }
        else if (!newPickup.isEqual(currentPickup))
        {
            // A changed pickup fires 64, while the first pickup above fires 192. Both first resync
            // the chat channels to the pickup's room id.
            currentPickup = newPickup;
            syncChatRooms();
            fireEvent(64);
        }
    }

    public final void fireEvent(int flags)
    {
        // Every pickup event uses type 30 and carries the current pickup, which can be null, as
        // data.
        eventsOccurred(briroto, 30, flags, currentPickup);
    }

    public final boolean hasContactInfo()
    {
        // An identifier is present when at least one of invite code and foreign id is non-empty.
        return ((!Helpers.isEmpty(inviteCode)) || (!Helpers.isEmpty(foreignId)));
    }

    public final void syncChatRooms()
    {
        // This needs a started manager, because briroto is dereferenced before the null checks on
        // the pickup.
        GChatManager chatManager = briroto.getChatManager();
        if (null == currentPickup)
        {
            return;
        }

        String newChannelId = currentPickup.getChatRoomId();
        if (null == newChannelId)
        {
            return;
        }

        boolean dirty = false;

        int length = chatRoomIds.size();
        // Each stored id that differs from the pickup's current room id is unregistered from the
        // chat manager.
        for (int i = 0; i < length; ++i)
        {
            String channelId = chatRoomIds.getString(i);
            if (!Helpers.safeEquals(channelId, newChannelId))
            {
                chatManager.unregisterChannel(channelId);
                dirty = true;
            }
        }

        // A channel is registered only when the chat manager does not know the room yet and chat
        // is allowed in the current phase, so a room that already exists is not registered twice.
        if ((null == chatManager.getChatRoom(newChannelId)) && (isChatAllowed(currentPickup)))
        {
            chatRoomIds.setArray();
            chatManager.registerChannel(newChannelId);
            chatRoomIds.put(newChannelId);
            dirty = true;
        }

        // The list is saved once at the end, and only if something changed above.
        if (dirty)
        {
            pickupStore.save(chatRoomIds);
        }
    }

    public final boolean isChatAllowed(GCustomerPickup pickup)
    {
        // The enabled phases are read from currentPickup, which must be non-null; the only phase
        // taken from the argument is the one compared.
        Iterable<String> enabledPhases = currentPickup.getChatEnabledPhases();
        String phase = pickup.getPhase();
        // The completed phase always allows chat, even when it is not in the enabled list.
        if (Helpers.safeEquals(BrirotoConstants.CUSTOMER_PICKUP_PHASE_COMPLETED(), phase))
        {
            return true;
        }

        Iterator<String> iter = enabledPhases.iterator();
        while (iter.hasNext())
        {
            String p = iter.next();
            if (Helpers.safeEquals(p, phase))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Static forwarders to the instance methods, for callers that hold a manager reference.
     */
    public static void applyHold(CustomerPickupManager manager)
    {
        manager.applyHold();
    }

    public static void fireEvent(CustomerPickupManager manager, int flags)
    {
        manager.fireEvent(flags);
    }

    public static void applyManualEta(CustomerPickupManager manager, long eta)
    {
        manager.applyManualEta(eta);
    }

    public static void applyArrivalData(CustomerPickupManager manager, GPickupArrivalData arrivalData)
    {
        manager.applyArrivalData(arrivalData);
    }

    public static void updatePickup(CustomerPickupManager manager, GPrimitive data)
    {
        manager.updatePickup(data);
    }

    public static void applyArrived(CustomerPickupManager manager)
    {
        manager.applyArrived();
    }
}
