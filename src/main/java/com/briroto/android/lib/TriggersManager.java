/*
 * Keeps the set of active triggers, starts each one on the monitor that matches its type code, and
 * removes it once it fires or expires. start must run first, because it sets m_briroto and builds
 * the region monitor, chrono scheduler, ETA listener and storage that the other methods use; stop
 * tears them down and nulls m_briroto. While history is not synced, locally added triggers wait in
 * m_queuedTriggers until enableSync loads stored triggers and then starts the queued ones. Every
 * change is reported through m_sink with mask 15 and a code: 1 added, 2 removed, 4 fired, 8 remote
 * list processed, 16 sync done, 32 updated, 64 expired, 128 trigger event, 256 remote added.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GRemoteTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class TriggersManager implements GTriggersManagerPrivate
{
    /**
     * Set by start and nulled by stop; while it is null, addLocalTrigger, removeLocalTrigger and
     * fetchRemoteTriggers return without doing anything.
     */
    public GBrirotoPrivate m_briroto;
    public RegionMonitor m_regionMonitor;
    public DelayedActionScheduler m_chronoScheduler;
    public TriggerTicketListener m_etaMonitor;
    public ArrivalTriggerHandler m_arrivalBridge;
    public DeparturePlaceListener m_departureBridge;
    /**
     * m_activeTriggers and m_triggersById hold the same trigger objects and are kept in step by
     * addTrigger and removeTrigger. The vector gives the order saveTriggers writes in, and the
     * table gives lookup by id.
     */
    public GVector<GTrigger> m_activeTriggers = new GVector<GTrigger>();
    public GHashtable<String, GTrigger> m_triggersById = new GHashtable<String, GTrigger>();
    /**
     * Providers created per trigger by startTrigger for arrival (type 4) and departure (type 5)
     * triggers; stopTrigger looks them up again to flush and stop them. start replaces both
     * tables.
     */
    public GHashtable<GTrigger, TicketSubsystem> m_arrivalMonitors = new GHashtable<GTrigger, TicketSubsystem>();
    public GHashtable<GTrigger, PlaceManager> m_departureMonitors = new GHashtable<GTrigger, PlaceManager>();
    public FileStorageUnit m_triggerStorage = new FileStorageUnit();
    /**
     * Non-null only while history is not synced: start creates it, and enableSync and stop drain
     * it and set it to null.
     */
    public GVector<GTrigger> m_queuedTriggers;
    public CommonSink m_sink = new CommonSink(Helpers.staticString("TriggersManager"));
    public boolean m_synced = false;

    public void enableSync()
    {
        if (!m_synced) {
            // m_synced is set before the queue is replayed, so addLocalTrigger takes its synced
            // branch and starts and saves each trigger instead of appending it back to the list
            // being iterated.
            m_synced = true;

            // load up
            loadStoredTriggers();

            // Stored triggers are loaded first, so a queued trigger whose id matches a stored one
            // is dropped by the duplicate check in addLocalTrigger. This needs start to have run
            // while history was unsynced; otherwise m_queuedTriggers is null here.
            int count = m_queuedTriggers.length();
            for (int i = 0; i < count; i++) {
                GTrigger trigger = m_queuedTriggers.at(i);
                addLocalTrigger(trigger);
            }

            // Once the queue is nulled, getLocalTriggers returns m_activeTriggers.
            m_queuedTriggers.removeAllElements();
            m_queuedTriggers = null;
        }
    }

    public void updateArrivalTicket(String guid, GTicket ticket)
    {
        // find the guid
        if (guid != null) {
            // The id must belong to an arrival trigger because of the cast below. A null or
            // unknown id, or a trigger whose provider id was not recognised by startTrigger,
            // leaves everything unchanged.
            GTrigger trigger = m_triggersById.get(guid);
            if (trigger != null) {
                GArrivalTrigger arrivalTrigger = (GArrivalTrigger)trigger;
                TicketSubsystem ticketSubsystem = m_arrivalMonitors.get(arrivalTrigger);
                if (ticketSubsystem != null) {
                    // The provider is flushed before it gets the new ticket, so it is left
                    // tracking only this ticket.
                    ticketSubsystem.flush();
                    ticketSubsystem.ticketAdded(ticket);
                }
            }
        }
    }

    public void completeArrival(GTicket ticket, GArrivalTrigger trigger)
    {
        // fireTriggered may emit nothing if the time constraint fails, but the trigger is removed
        // either way, so each arrival or departure completion ends the trigger.
        fireTriggered(trigger);
        removeLocalTrigger(trigger);
    }

    public void completeDeparture(GPlace place, GDepartureTrigger trigger)
    {
        fireTriggered(trigger);
        removeLocalTrigger(trigger);
    }

    // GTriggersManagerPrivate

    public void regionEntered(final GRegion region)
    {
        // Find the trigger that outlines the region that was entered.
        GTrigger trigger = m_triggersById.get(region.getId());
        // Regions are looked up in the trigger-id table, so a region id matches only when it
        // equals its geo trigger's id.
        if (null == trigger) {
            // Not a trigger we care about
            return;
        }
        // Transition bit 1 is entry; onRegionTransition fires only if the trigger's own transition
        // bits include it.
        onRegionTransition(trigger, 1);
    }

    // GTriggersManagerPrivate

    public void regionLeft(final GRegion region)
    {
        // Find the trigger that outlines the region that was left.
        GTrigger trigger = m_triggersById.get(region.getId());
        if (null == trigger) {
            // Not a trigger we care about
            return;
        }
        // Transition bit 2 is exit.
        onRegionTransition(trigger, 2);
    }

    //! GEventSink interface
    public void eventsOccurred(GBriroto briroto, int eventMask, int eventCode, Object extra)
    {
        // Every trigger event below comes through here and goes to m_sink with this manager passed
        // as the sender.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, eventMask, eventCode, extra);
    }

    // GTriggersManagerPrivate

    public boolean addListener(final GEventListener listener) {
        // These sink methods delegate to m_sink unchanged, so listener and context handling live
        // entirely in CommonSink.
        return m_sink.addListener(listener);
    }

    // GTriggersManagerPrivate

    public boolean removeListener(final GEventListener listener) {
        return m_sink.removeListener(listener);
    }

    // GTriggersManagerPrivate

    public GArray<GEventListener> getListeners() {
        return m_sink.getListeners();
    }

    // GTriggersManagerPrivate

    public void associateContext(long key, Object ctx) {
        m_sink.associateContext(key, ctx);
    }

    // GTriggersManagerPrivate

    public Object getContext(long key) {
        return m_sink.getContext(key);
    }

    // GTriggersManagerPrivate

    public Enumeration<Long> getContextKeys() {
        return m_sink.getContextKeys();
    }

    // GTriggersManagerPrivate

    public boolean hasContext(long key) {
        return m_sink.hasContext(key);
    }

    // GTriggersManagerPrivate

    public void deriveContext(GEventSink parent) {
        m_sink.deriveContext(parent);
    }

    // GTriggersManagerPrivate

    public void clearContext(long key) {
        m_sink.clearContext(key);
    }

    // GTriggersManagerPrivate

    public void addLocalTrigger(GTrigger trigger)
    {

        // No-op before start and after stop, because m_briroto is null then.
        if (null == trigger || null == m_briroto) {
            // Before start and after stop m_briroto is null, so nothing is added or queued then.
            return;
        }

        // does this trigger already exist?
        String guid = trigger.getId();
        // A trigger without an id, or one whose id is already active, is ignored. Only the active
        // table is checked, not the queue.
        if (Helpers.isEmpty(guid) || m_triggersById.containsKey(guid)) {
            return;
        }

        // make sure we have something to monitor
        boolean valid = false;
        int type = trigger.getType();
        // ETA (3) and arrival (4) triggers need a ticket whose state has bit 0x02 or 0x10 set. For
        // example, state 0x10 passes, while 64 (0x40) has neither bit and is rejected.
        if (3 == type) {
            GEtaTrigger etaTrigger = (GEtaTrigger)trigger;
            GTicket etaTicket = etaTrigger.getEtaTicket();
            valid = ((etaTicket != null) && ((etaTicket.getState() & 0x12) != 0));
        } else if (4 == type) {
            GArrivalTrigger arrivalTrigger = (GArrivalTrigger)trigger;
            GTicket arrivalTicket = arrivalTrigger.getMonitoredTicket();
            valid = ((arrivalTicket != null) && ((arrivalTicket.getState() & 0x12) != 0));
        } else if (5 == type) {
            GDepartureTrigger departureTrigger = (GDepartureTrigger)trigger;
            GPlace place = departureTrigger.getLocation();
            // A departure (5) trigger needs a place. Every other type is accepted without a check.
            valid = (place != null);
        } else {
            valid = true;
        }

        if (!valid) {
            return;
        }

        // When synced, the trigger is started and the whole active list is written to storage.
        // Otherwise it waits in the queue and is not saved until enableSync replays it.
        if (m_synced) {
            // start this trigger
            addTrigger(trigger, true);

            // and save it to storage
            saveTriggers();
        } else {
            m_queuedTriggers.addElement(trigger);
        }
    }

    public final void addTrigger(GTrigger trigger, boolean start)
    {
        // No duplicate check is done here. addLocalTrigger checks before calling, and load and
        // remote paths rely on their sources. A repeated id would leave two vector entries but
        // only one table entry.
        m_activeTriggers.addElement(trigger);
        m_triggersById.put(trigger.getId(), trigger);

        // Remote triggers arrive with start false, so they get no monitor and post no update
        // request.
        if (start) {
            startTrigger(trigger);
        }

        // Event
        eventsOccurred(m_briroto, 15, 1, trigger);
    }

    // GTriggersManagerPrivate

    public void removeLocalTrigger(GTrigger trigger)
    {

        if (null == trigger || null == m_briroto) {
            return;
        }

        // The stored instance is looked up by id, so passing a different object with the same id
        // still removes the active one.
        GTrigger localTrigger = m_triggersById.get(trigger.getId());
        // When synced, an unknown id does nothing. When not synced, the trigger is removed from
        // the queue by removeElement and the lookup result is not used.
        if (null != localTrigger || !m_synced) {
            // removeTrigger with bShutdown false makes remote types 6 and 7 send a TriggerRequest
            // to the server before they are dropped.
            if (m_synced) {
                // stop this trigger
                removeTrigger(localTrigger, false);

                // and save it to storage
                saveTriggers();
            } else {
                m_queuedTriggers.removeElement(trigger);
            }
        }
    }

    // GTriggersManagerPrivate

    public GArray<GTrigger> getLocalTriggers()
    {
        // Returns the internal collection itself rather than a copy. After stop, with history
        // unsynced, this is null.
        return (m_synced) ? m_activeTriggers : m_queuedTriggers;
    }

    // GTriggersManagerPrivate

    public void start(GBrirotoPrivate briroto)
    {
        // save briroto
        m_briroto = briroto;
        // Fresh provider tables are created on each start, so nothing from a previous run is
        // reused.
        m_arrivalMonitors = new GHashtable<GTrigger, TicketSubsystem>();
        m_departureMonitors = new GHashtable<GTrigger, PlaceManager>();
        // The history manager's sync state decides whether stored triggers are loaded now or later
        // by enableSync.
        m_synced = m_briroto.getHistoryManager().isSynced();

        // create and start monitor
        if (m_briroto.getConfigPrivate().useBrirotoProximity()) {
            // Configuration picks one of two region monitor classes, and either one is started
            // with this manager.
            m_regionMonitor = new ProximityManager();
        } else {
            m_regionMonitor = new ProximityMonitor();
        }
        m_regionMonitor.start(m_briroto, Helpers.wrapThis(this));

        // create scheduler
        m_chronoScheduler = new DelayedActionScheduler();
        // The scheduler is wired through its fields. schedule and cancelPending are called with
        // trigger ids, and stop cancels whatever is left in pending.
        m_chronoScheduler.briroto = m_briroto;
        m_chronoScheduler.owner = Helpers.wrapThis(this);
        m_chronoScheduler.handler = HalFactory.createHandler();
        m_chronoScheduler.pending = new GHashtable<>();

        // ETA monitor
        m_etaMonitor = new TriggerTicketListener();
        // The ETA monitor must exist before loadStoredTriggers runs, because starting an ETA
        // trigger adds this listener to its ticket and records the ticket in m_tix.
        m_etaMonitor.m_ctx = m_briroto;
        m_etaMonitor.m_triggers = Helpers.wrapThis(this);
        m_etaMonitor.m_tix = new GHashtable<>();
        // The ETA monitor listens to briroto here, and to each ETA ticket once startTrigger
        // registers it.
        m_etaMonitor.m_ctx.addListener(Helpers.wrapThis(m_etaMonitor));

        // Storage is opened before the sync check, because loadStoredTriggers reads from it.
        m_triggerStorage.openStorage(m_briroto.getContextHolder(), m_briroto.getPrefix(), null, Helpers.staticString("triggers_v2"));

        // Stored triggers are started here, after the monitors and scheduler above exist, since
        // startTrigger uses all of them.
        if (m_synced) {
            loadStoredTriggers();
        } else {
            m_queuedTriggers = new GVector<GTrigger>();
        }

        // always grab our remote triggers
        fetchRemoteTriggers();
    }

    // GTriggersManagerPrivate

    public void stop()
    {
        // stop all of our active triggers
        while (m_activeTriggers.length() > 0) {
            // removeTrigger takes element 0 out of the vector on each pass, so the loop ends when
            // the list is empty. bShutdown true keeps remote triggers from posting a removal
            // request, and no save is done, so stored triggers stay in storage.
            removeTrigger(m_activeTriggers.elementAt(0), true);
        }

        // stop storage
        m_triggerStorage.stop();

        // stop prox monitoring
        m_regionMonitor.stop();
        m_regionMonitor = null;

        // stop chrono monitoring: cancel every pending runnable
        DelayedActionScheduler scheduler = m_chronoScheduler;
        // Every pending runnable is cancelled through the handler, then the table is cleared in
        // one step rather than by cancelPending for each id.
        Enumeration keys = scheduler.pending.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Runnable runnable = (Runnable)scheduler.pending.get(key);
            scheduler.handler.cancel(runnable);
        }
        scheduler.pending.clear();
        scheduler.pending = null;
        m_chronoScheduler = null;

        // and ETA monitoring
        TriggerTicketListener etaMonitor = m_etaMonitor;
        // m_tix is normally already empty here, since stopTrigger removes each ETA ticket during
        // the loop above; this walk detaches from any ticket still listed.
        etaMonitor.m_ctx.removeListener(Helpers.wrapThis(etaMonitor));
        Enumeration tickets = etaMonitor.m_tix.keys();
        while (tickets.hasMoreElements()) {
            ((GTicket)tickets.nextElement()).removeListener(Helpers.wrapThis(etaMonitor));
        }
        etaMonitor.m_tix.clear();
        etaMonitor.m_tix = null;
        m_etaMonitor = null;

        // The queue exists only when start ran unsynced and enableSync has not run since.
        if (null != m_queuedTriggers) {
            m_queuedTriggers.removeAllElements();
            m_queuedTriggers = null;
        }
        // The provider tables were emptied when the loop above stopped each arrival and departure
        // trigger.
        m_departureMonitors = null;
        m_arrivalMonitors = null;
        // With m_briroto null, addLocalTrigger, removeLocalTrigger and fetchRemoteTriggers return
        // early.
        m_briroto = null;
    }

    public void fetchRemoteTriggers()
    {
        // Remote triggers are fetched only while running and when the configuration enables them.
        if (m_briroto == null || !m_briroto.getConfig().areRemoteTriggersEnabled()) {
            return;
        }

        // The response comes back to this manager through a SinkDispatcher holding it, and the
        // request is posted with true.
        SinkDispatcher callback = new SinkDispatcher(1);
        callback.sink = Helpers.wrapThis(this);
        m_briroto.getServerPost().invokeEndpoint(
                new TriggersRequest(callback),
                true);
    }

    /**
     * Each static forwarder passes its arguments unchanged to the matching instance method of the
     * given manager.
     */
    public static void dispatchExpireTrigger(TriggersManager manager, String subscriptionId, GTrigger trigger)
    {
        manager.expireTrigger(subscriptionId, trigger);
    }

    public static void dispatchEvaluateTriggerById(TriggersManager manager, String guid)
    {
        manager.evaluateTriggerById(guid);
    }

    public static void dispatchRemoveTriggerForTicket(TriggersManager manager, String ticketId, GTicket ticket)
    {
        manager.removeTriggerForTicket(ticketId, ticket);
    }

    public static void dispatchProcessRemoteTriggers(TriggersManager manager, GPrimitive primitives)
    {
        manager.processRemoteTriggers(primitives);
    }

    public static void dispatchUpdateTrigger(TriggersManager manager, GPrimitive data, GTrigger trigger)
    {
        manager.updateTrigger(data, trigger);
    }

    /**
     * The String argument is not used by addRemoteTrigger.
     */
    public static void dispatchAddRemoteTrigger(TriggersManager manager, String dummy, GTrigger newTrigger)
    {
        manager.addRemoteTrigger(dummy, newTrigger);
    }

    public static void dispatchEvaluateEtaById(TriggersManager manager, String guid, GTicket ticket)
    {
        manager.evaluateEtaById(guid, ticket);
    }

    public static void dispatchNotifySyncDone(TriggersManager manager, String dummy)
    {
        manager.notifySyncDone(dummy);
    }

    public static void dispatchNotifyTriggerEvent(TriggersManager manager, GPrimitive primitive, GTrigger trigger)
    {
        manager.notifyTriggerEvent(primitive, trigger);
    }

    public final void startTrigger(GTrigger trigger)
    {
        // Type codes: 1 geo region, 2 chrono, 3 ETA, 4 arrival, 5 departure, 6 and 7 remote. Any
        // other type is added without a monitor.
        int type = trigger.getType();
        if (1 == type) {
            GGeoTrigger geo = (GGeoTrigger)trigger;
            m_regionMonitor.startMonitoring(geo.getRegion());
        } else if (2 == type) {
            GChronoTrigger chrono = (GChronoTrigger)trigger;
            // The chrono trigger is scheduled at its time under its id, and stopTrigger cancels it
            // by the same id.
            m_chronoScheduler.schedule(chrono.getTime(), trigger.getId());
        } else if (3 == type) {
            GEtaTrigger eta = (GEtaTrigger)trigger;
            GTicket etaTicket = eta.getEtaTicket();
            // The ETA ticket is listened to and recorded in m_tix so that stop and stopTrigger can
            // detach it later.
            etaTicket.addListener(Helpers.wrapThis(m_etaMonitor));
            m_etaMonitor.m_tix.put(etaTicket, trigger.getId());
            // The trigger is evaluated at once, so an ETA already past its threshold fires right
            // away instead of waiting for a ticket event.
            evaluateEta(eta);
        } else if (4 == type) {
            GArrivalTrigger arrival = (GArrivalTrigger)trigger;
            GPrimitive config = arrival.getConfig();
            String providerId = config.getString(Helpers.staticString("id"));
            TicketSubsystem provider = null;
            // The provider is chosen by the config's "id". An unknown id leaves the trigger active
            // but unmonitored and absent from m_arrivalMonitors.
            if (Helpers.staticString("platform_prox").equals(providerId)) {
                provider = new PlatformArrivalProvider();
            } else if (Helpers.staticString("auto_prox").equals(providerId)) {
                provider = new AutoProxArrivalMonitor();
            } else if (Helpers.staticString("hybrid_prox").equals(providerId)) {
                provider = new HybridArrivalProvider();
            }
            if (null != provider) {
                // The bridge holds both this manager and the trigger, so an event from the
                // provider can be tied back to the trigger that owns it.
                ArrivalTriggerHandler arrivalBridge = new ArrivalTriggerHandler();
                arrivalBridge.handler = Helpers.wrapThis(this);
                arrivalBridge.trigger = arrival;
                provider.addListener(arrivalBridge);
                provider.start(m_briroto);
                provider.setConfig(config);
                // The provider is registered in m_arrivalMonitors before it receives the monitored
                // ticket, and updateArrivalTicket and stopTrigger find it there.
                m_arrivalMonitors.put(arrival, provider);
                provider.ticketAdded(arrival.getMonitoredTicket());
            }
        } else if (5 == type) {
            GDepartureTrigger departure = (GDepartureTrigger)trigger;
            GPrimitive config = departure.getConfig();
            String providerId = config.getString(Helpers.staticString("id"));
            PlaceRegionManager provider = null;
            // Only "platform_departure" creates a provider; any other id leaves the trigger
            // unmonitored.
            if (Helpers.staticString("platform_departure").equals(providerId)) {
                provider = new PlaceRegionManager();
            }
            if (null != provider) {
                DeparturePlaceListener departureBridge = new DeparturePlaceListener();
                departureBridge.manager = Helpers.wrapThis(this);
                departureBridge.departureTrigger = departure;
                provider.addPlaceListener(departureBridge);
                provider.start(m_briroto);
                provider.setConfig(config);
                m_departureMonitors.put(departure, provider);
                provider.addPlace(departure.getLocation());
            }
        } else if (6 == type) {
            // When remote triggers are disabled, a remote trigger is added but never posted to the
            // server.
            if (!m_briroto.getConfig().areRemoteTriggersEnabled()) {
                return;
            }
            GGeoTrigger geo =  (GGeoTrigger)trigger;
            GPrimitive primitive = CoreFactory.createPrimitive(2);
            // The trigger encodes itself into a new primitive, which is posted as a
            // TriggersUpdateRequest with a TriggerDispatcher built with 0.
            geo.encode(primitive, 0);
            GServerPost post = m_briroto.getServerPost();
            TriggerDispatcher listener = new TriggerDispatcher(Helpers.wrapThis(this), geo, 0);
            TriggersUpdateRequest request = new TriggersUpdateRequest(listener, primitive);
            post.invokeEndpoint(request, true);
        } else if (7 == type) {
            if (!m_briroto.getConfig().areRemoteTriggersEnabled()) {
                return;
            }

            GRemoteTrigger remoteTrigger = (GRemoteTrigger)trigger;
            GPrimitive primitive = CoreFactory.createPrimitive(2);
            remoteTrigger.encode(primitive, 0);
            GServerPost post = m_briroto.getServerPost();
            TriggerDispatcher listener = new TriggerDispatcher(Helpers.wrapThis(this), remoteTrigger, 0);
            TriggersUpdateRequest request = new TriggersUpdateRequest(listener, primitive);
            post.invokeEndpoint(request, true);
        }
    }

    public final void stopTrigger(GTrigger trigger, boolean bShutdown)
    {
        // Mirrors startTrigger type by type, undoing what each branch set up.
        int type = trigger.getType();
        if (1 == type) {
            GGeoTrigger geo = (GGeoTrigger)trigger;
            m_regionMonitor.stopMonitoring(geo.getRegion());
        } else if (2 == type) {
            GChronoTrigger chrono = (GChronoTrigger)trigger;
            m_chronoScheduler.cancelPending(trigger.getId());
        } else if (3 == type) {
            GEtaTrigger eta = (GEtaTrigger)trigger;
            GTicket etaTicket = eta.getEtaTicket();
            etaTicket.removeListener(Helpers.wrapThis(m_etaMonitor));
            m_etaMonitor.m_tix.remove(etaTicket);
            // The ETA's reschedule timer shares the trigger id, so cancelling that id ends any
            // pending re-evaluation.
            cancelEtaTimer(eta);
        } else if (4 == type) {
            GArrivalTrigger arrival = (GArrivalTrigger)trigger;
            TicketSubsystem provider = m_arrivalMonitors.get(arrival);
            // The provider is removed from the table before it is flushed and stopped, so
            // updateArrivalTicket no longer reaches it.
            m_arrivalMonitors.remove(arrival);
            if (null != provider) {
                provider.flush();
                provider.stop();
            }
        } else if (5 == type) {
            GDepartureTrigger departure = (GDepartureTrigger)trigger;
            PlaceManager provider = m_departureMonitors.get(departure);
            m_departureMonitors.remove(departure);
            if (null != provider) {
                provider.clearPlaces();
                provider.stop();
            }
        } else if (6 == type) {
            // On a normal removal, remote triggers send a TriggerRequest carrying the trigger id,
            // with a TriggerDispatcher built with 1. During shutdown or expiry (bShutdown true),
            // nothing is sent.
            if (!bShutdown) {
                m_briroto.getServerPost().invokeEndpoint(new TriggerRequest(new TriggerDispatcher(Helpers.wrapThis(this), trigger, 1), trigger.getId()), true);
                return;
            }
        } else if (7 == type) {
            if (!bShutdown) {
                m_briroto.getServerPost().invokeEndpoint(new TriggerRequest(new TriggerDispatcher(Helpers.wrapThis(this), trigger, 1), trigger.getId()), true);
            }
        }
    }

    public final void removeTrigger(GTrigger trigger, boolean bShutdown)
    {
        // The trigger is stopped while it is still registered, then it is unregistered and code 2
        // is emitted.
        stopTrigger(trigger, bShutdown);
        m_activeTriggers.removeElement(trigger);
        m_triggersById.remove(trigger.getId());

        // Event
        eventsOccurred(m_briroto, 15, 2, trigger);
    }

    public final void loadStoredTriggers()
    {
        // load up
        GPrimitive root = m_triggerStorage.load();

        // decode it, if it exists
        if (null != root) {
            // The stored layout is a root with a "triggers" array of encoded triggers, the same
            // layout saveTriggers writes.
            GPrimitive triggers = root.get(Helpers.staticString("triggers"));
            if (null != triggers) {
                int count = triggers.size();
                boolean bValid = true;
                for (int i = 0; i < count; i++) {
                    // bValid is reset for each entry, so one invalid trigger does not drop the
                    // ones after it.
                    bValid = true;
                    // grab the trigger
                    GPrimitive primitive = triggers.get(i);

                    // find the type
                    int type = (int)primitive.getLong(Helpers.staticString("type"));
                    GTrigger trigger;

                    switch (type) {
                    case 1:
                        trigger = new RegionTrigger();
                        break;
                    case 2:
                        trigger = new TimedTrigger();
                        break;
                    case 3:
                        trigger = new EtaTrigger();
                        break;
                    case 4:
                        trigger = new TicketArrivalTrigger();
                        break;
                    default:
                        // Entries with an unknown "type" are skipped without being decoded.
                        continue;
                    }

                    // decode the trigger
                    trigger.decode(primitive);

                    // skip it unless it has an id
                    if (Helpers.isEmpty(trigger.getId())) {
                        // An entry that decodes without an id is skipped.
                        continue;
                    }

                    // set up any relationships, etc
                    if (3 == type) {
                        GEtaTriggerPrivate eta = (GEtaTriggerPrivate)trigger;
                        String ticketId = eta.getEtaTicketId();
                        GTicket ticket = m_briroto.getHistoryManager().findTicketByTicketId(ticketId);
                        // The linked ticket must still be in history and not in state 64.
                        // Otherwise the trigger is dropped, and the next saveTriggers leaves it
                        // out of storage.
                        if (null == ticket || 64 == ticket.getState()) {
                            bValid = false;
                        } else {
                            eta.setEtaTicket(ticket);
                        }
                    } else if (4 == type) {
                        GArrivalTriggerPrivate arrival = (GArrivalTriggerPrivate)trigger;
                        String ticketId = arrival.getMonitoredTicketId();
                        GTicket ticket = m_briroto.getHistoryManager().findTicketByTicketId(ticketId);
                        if (null == ticket || 64 == ticket.getState()) {
                            bValid = false;
                        } else {
                            arrival.setMonitoredTicket(ticket);
                        }
                    } else {
                        continue;
                    }

                    if (bValid) {
                        // addTrigger is called directly, not addLocalTrigger, so no validity check
                        // or save happens while loading.
                        addTrigger(trigger, true);
                    }
                }
            }
        }
    }

    /**
     * The whole active list is rewritten each time, remote triggers included. For example, with
     * three active triggers the root holds "triggers" as an array of three encoded entries in
     * vector order.
     */
    public final void saveTriggers()
    {
        // create root
        GPrimitive root = new Primitive(2);

        // iterate through triggers
        int count = m_activeTriggers.length();

        // do the array and hash
        GPrimitive triggerArray = new Primitive(1);

        // create the hash
        for (int i = 0; i < count; i++) {
            // grab trigger from active array
            GTrigger trigger = m_activeTriggers.elementAt(i);

            // grab primitive from trigger
            GPrimitive primitive = new Primitive(2);

            // encode that bad boy
            trigger.encode(primitive, 0);

            // add it
            triggerArray.put(primitive);
        }

        // add it to the root
        root.put(Helpers.staticString("triggers"), triggerArray);

        // and serialize that bad boy
        m_triggerStorage.save(root);
    }

    public final void updateTrigger(GPrimitive data, GTrigger trigger)
    {
        // Decoding can change the id, so the old key is captured first to move the table entry.
        // m_activeTriggers holds the same object and needs no change.
        String oldId = trigger.getId();
        trigger.decode(data);

        // move in the hash
        m_triggersById.remove(oldId);
        m_triggersById.put(trigger.getId(), trigger);

        // and notify
        eventsOccurred(m_briroto, 15, 32, trigger);
    }

    public final void notifySyncDone(String dummy)
    {
        // Event
        eventsOccurred(m_briroto, 15, 16, null);
    }

    public final void notifyTriggerEvent(GPrimitive primitive, final GTrigger trigger)
    {
        // The primitive argument is not used; listeners only get the trigger with code 128.
        eventsOccurred(m_briroto, 15, 128, trigger);
    }

    public final void addRemoteTrigger(String dummy, GTrigger newTrigger)
    {
        // addTrigger already emits code 1 without starting the trigger, so listeners see code 1
        // and then code 256 for the same trigger.
        addTrigger(newTrigger, false);

        // Event
        eventsOccurred(m_briroto, 15, 256, newTrigger);
    }

    public final void processRemoteTriggers(GPrimitive primitives)
    {
        // create them all
        GArray<GPrimitive> array = primitives.getArray();
        if (null != array) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                // Grab the next primitive
                GPrimitive primitive = array.at(i);

                // Skip primitives without an event.
                GPrimitive eventPrim;
                // Entries without an "event", or an event without a "rule", are skipped. Rule
                // types other than the geo-circle and ETA remote keys are skipped too.
                if (null == (eventPrim = primitive.get(Helpers.staticString("event")))) {
                    continue;
                }

                // Get the rule
                GPrimitive rule;
                if (null == (rule = eventPrim.get(Helpers.staticString("rule")))) {
                    continue;
                }

                // Get the rule type
                String strType = rule.getString(Helpers.staticString("type"));
                if (Helpers.safeEquals(strType, BrirotoConstants.TRIGGER_REMOTE_GEO_CIRCLE_KEY())) {
                    InviteGeoTrigger newTrigger = new InviteGeoTrigger();
                    // The trigger decodes from the whole entry, not just the rule. It is added
                    // without start, so no update request goes back to the server.
                    newTrigger.decode(primitive);
                    addTrigger(newTrigger, false);
                } else if (Helpers.safeEquals(strType, BrirotoConstants.TRIGGER_REMOTE_ETA_KEY())) {
                    EtaRemoteTrigger newTrigger = new EtaRemoteTrigger();
                    newTrigger.decode(primitive);
                    addTrigger(newTrigger, false);
                }
            }
        }

        // Event
        eventsOccurred(m_briroto, 15, 8, null);
    }

    public final void removeTriggerForTicket(String ticketId, GTicket ticket)
    {
        if (ticketId != null) {
            // The lookup uses the trigger-id table, so this finds a trigger only when its id
            // equals the given ticket id. The ticket argument is not used.
            GTrigger trigger = m_triggersById.get(ticketId);
            if (trigger != null) {
                removeLocalTrigger(trigger);
            }
        }
    }

    public final void expireTrigger(String subscriptionId, GTrigger trigger)
    {
        // trigger expiration
        removeTrigger(trigger, true);

        // notify trigger expired
        eventsOccurred(m_briroto, 15, 64, trigger);
    }

    public final void evaluateTriggerById(String guid)
    {
        if (guid != null) {
            GTrigger trigger = m_triggersById.get(guid);
            if (trigger != null) {
                int type = trigger.getType();
                // A timer firing for a chrono trigger completes it, while for an ETA trigger it
                // re-evaluates the ETA. Ids of other types, null or unknown ids are ignored.
                if (2 == type) {
                    completeTrigger((GChronoTrigger)trigger);
                } else if (3 == type) {
                    evaluateEta((GEtaTrigger)trigger);
                }
            }
        }
    }

    public final void evaluateEtaById(String guid, GTicket ticket)
    {
        if (guid != null) {
            GTrigger trigger = m_triggersById.get(guid);
            if (trigger != null) {
                // The id must belong to an ETA trigger because of this cast. The ticket argument
                // is not used.
                evaluateEta((GEtaTrigger)trigger);
            }
        }
    }

    public final void completeTrigger(GTrigger trigger)
    {
        // The trigger is removed even when fireTriggered emits nothing because its time constraint
        // failed.
        fireTriggered(trigger);
        removeLocalTrigger(trigger);
    }

    public final void completeEtaTrigger(GEtaTrigger trigger)
    {
        fireTriggered(trigger);
        removeLocalTrigger(trigger);
    }

    public final void evaluateEta(GEtaTrigger trigger)
    {
        GTicketPrivate ticket = (GTicketPrivate)trigger.getEtaTicket();
        long etaRaw = ticket.getEtaRaw();
        // When getEtaRaw returns 0 nothing is evaluated, and no timer is set.
        if (0 != etaRaw) {
            long eta = ticket.getEta();
            String etaType = ticket.getEtaType();
            long threshold = trigger.getThreshold();
            int transition = trigger.getTransition();
            // An ETA of type "promise", compared ignoring case, never fires or reschedules here.
            if (!Helpers.safeEqualsIgnoreCase(Helpers.staticString("promise"), etaType)) {
                if (2 == transition) {
                    // Transition 2 fires once the ETA exceeds the threshold and sets no timer, so
                    // it is checked again only when the ETA ticket listener or a timer triggers
                    // evaluation.
                    if (eta > threshold) {
                        completeEtaTrigger(trigger);
                    }
                } else if (1 == transition) {
                    // Transition 1 fires when the ETA drops below the threshold. For example, with
                    // threshold 300000 and ETA 900000 it does not fire and rescheduleEta sets a
                    // timer instead.
                    if (eta < threshold) {
                        completeEtaTrigger(trigger);
                    } else {
                        rescheduleEta(trigger);
                    }
                }
            }
        }
    }

    public final void onRegionTransition(GTrigger trigger, int transition)
    {
        GGeoTrigger geoTrigger;

        geoTrigger = (GGeoTrigger)trigger;
        // transition is tested as a bit mask against the trigger's own value. A trigger with
        // transition 3 fires on both entry (1) and exit (2), while one with 1 ignores exit.
        if (null != geoTrigger && 0 != (transition & geoTrigger.getTransition())) {
            fireTriggered(trigger);
            removeLocalTrigger(trigger);
        }
    }

    public final void rescheduleEta(GEtaTrigger trigger)
    {
        // reschdule the time event
        m_chronoScheduler.cancelPending(trigger.getId());
        long eta = trigger.getEtaTicket().getEta();
        long threshold = trigger.getThreshold();
        // The timer targets the moment the ETA would reach the threshold if it falls one-for-one
        // with the clock, plus 1000. For example, ETA 900000, threshold 300000 and time T give T +
        // 601000.
        eta -= threshold;
        eta += m_briroto.getTime();
        eta += 1000;
        m_chronoScheduler.schedule(eta, trigger.getId());
    }

    public final void cancelEtaTimer(GEtaTrigger trigger)
    {
        m_chronoScheduler.cancelPending(trigger.getId());
    }

    public final void fireTriggered(GTrigger trigger)
    {
        // check time based constraint
        GTimeConstraint constraint = trigger.getTimeConstraint();
        // A trigger with no constraint always fires; with a constraint, it fires only if validate
        // returns true. When it does not fire, neither the event nor the ticket goes out.
        if (null == constraint || constraint.validate()) {
            // fire event regardless
            eventsOccurred(m_briroto, 15, 4, trigger);

            // automatically send ticket
            if (trigger.autoSend()) {
                GTicket ticket = trigger.getTicket();
                if (ticket != null) {
                    // A clone is sent, so the ticket object held by the trigger is not the one
                    // passed to sendTicket.
                    ticket = ticket.clone();
                    m_briroto.sendTicket(ticket);
                }
            }
        }
    }
}
