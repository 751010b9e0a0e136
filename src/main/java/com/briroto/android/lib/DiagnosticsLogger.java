package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Per ticket, cachedEvents maps a ticket id to an array of event messages. pendingEvents holds the
 * one batch in flight; it is non-null only while that batch is out.
 */
public class DiagnosticsLogger
    implements GDiagnosticsManager, ItemSink, GEventListener
{
    /**
     * DiagnosticsLogger log cache key.
     */
    private static final String DIAGNOSTICS_KEY = "diag_v2";

    /**
     * Maximum number of tickets per send, and of events per ticket.
     */
    private static final int MAX_DIAG_PER_BATCH = 32;

    /**
     * Briroto object.
     */
    public GBrirotoPrivate briroto;

    /**
     * Cached events. Held in memory so we can always write back to disk.
     *
     * This is the set of events both waiting to be sent and waiting to be
     * sent again should the send fail.
     */
    public GPrimitive cachedEvents;

    /**
     * Key value pair of primitives representing the sent diagnostic events.
     *
     * While this object is not null no further events are sent.
     */
    public GPrimitive pendingEvents;

    /**
     * Object to handle perpetual storage of Diagnostic Logs.
     */
    public FileStorageUnit storage;

    /**
     * Creates a new DiagnosticsLogger object.
     */
    public DiagnosticsLogger()
    {
        this.storage = new FileStorageUnit();
    }

    /**
     * Stores an event related to a particular ticket. This method does not
     * take care to differentiate diagnostic events from other platform
     * related events.
     * @param ticket Ticket for which this event took place
     * @param eventData event data
     * @param ts value stored as the event's pid
     */
    public final void addTicketEvent(GTicket ticket, GPrimitive eventData, long ts)
    {
        // Events arriving before history sync are dropped, not queued.
        if (!briroto.getHistoryManager().isSynced()) {
            return;
        }

        String id = ticket.getId();
        if (Helpers.isEmpty(id) || !ticket.isMine()) {
            return;
        }

        GPrimitive eventPrim = cachedEvents.get(id);
        if (eventPrim == null) {
            eventPrim = new Primitive(1);
            cachedEvents.put(id, eventPrim);
        }

        // Append a new event
        long time = Math.min(briroto.getTime(), ticket.getExpireTime());
        GPrimitive msg = new Primitive(2);
        msg.put(Helpers.staticString("t"), time);
        msg.put(Helpers.staticString("pid"), ts);
        msg.put(Helpers.staticString("n"), Helpers.staticString("diag"));
        msg.put(Helpers.staticString("v"), eventData);
        eventPrim.put(msg);

        GPrimitive primitive = mergePending();
        if (null != primitive) {
            logPrimitive(primitive);
            // Write back to storage every time a new diagnostic event comes in
            storage.save(primitive);
        }
    }

    /**
     * (ItemSink) Diagnostic events were successfully sent, clear them
     * out of the pending events and store the rest.
     *
     * @param job the job that succeeded.
     */
    @Override
    public void removeItem(BatchRequest job)
    {
        // done with the diagnostic objects we sent
        pendingEvents = null;

        GPrimitive primitive = this.mergePending();
        if (null == primitive) {
            return;
        }

        logPrimitive(primitive);
        this.storage.save(primitive);
    }

    /**
     * Log the given JSON primitive to console, if briroto log level is debug.
     *
     * @param primitive The diagnostic file data in JSON format.
     */
    public final void logPrimitive(GPrimitive primitive)
    {
        // Serializing is skipped unless the debug level is 2 or lower.
        if (Debug.getLevel() <= 2) {
            Debug.log(2, JsonSerializer.toString(primitive));
        }
    }

    // Interface GEventListener
    /**
     * (GEventListener) Occurs on a major event
     *
     * @param briroto GBriroto object
     * @param type type of event
     * @param flags set of flags
     * @param extra extra data
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int flags, Object extra)
    {
        if (1 == type) {
            if (0 != (flags & 0x4)) {
                flushEvents();
            } else if (0 != (flags & 0x20)) {
                logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString("started"));

                briroto.getHistoryManager().simulateAddedEvents(Helpers.wrapThis(this));
            } else if (0 != (flags & 0x8000)) {
                // add a listener for this ticket so we can receive events on its state
                GTicket ticket = (GTicket) extra;
                ticket.addListener(Helpers.wrapThis(this));
            } else if (0 != (flags & 0x10000)) {
                GTicket ticket = (GTicket) extra;
                // Removed with the same wrapped instance that was added.
                ticket.removeListener(Helpers.wrapThis(this));
            }

        } else if (4 == type) {
            // The mask covers both bits. Battery is logged for either bit; the expired event is
            // logged only when 0x2 is set.
            if (0 != (flags & 0x3)) {
                GTicket ticket = (GTicket) extra;

                // log the battery level for this ticket
                GBatteryManagerPrivate batteryManager = (GBatteryManagerPrivate) this.briroto.getBatteryManager();
                batteryManager.logBatteryEvent(ticket);

                if (0 != (flags & 0x2)) {
                    logEvent(ticket, Helpers.staticString("ticket"), Helpers.staticString("state"), Helpers.staticString("expired"));
                }
            }

        } else if (5 == type) {
            if (0 != (flags & (0x2 | 0x40))) {
                flushEvents();
            }
        }
    }

    /**
     * Merge the cached diagnostic events with the events being sent.
     * First add the pendingEvents objects and then add cachedEvents. This will
     * yield an object that can be used to write back to disk in a retry friendly format.
     */
    public final GPrimitive mergePending()
    {
        if (pendingEvents == null) {
            return cachedEvents;
        }

        // Pending arrays are cloned so that appending cached events cannot change what was sent.
        // Cached arrays are put as they are, not copied. Example: pending A:[e1,e2] and cached
        // A:[e3], B:[e4] give A:[e1,e2,e3], B:[e4].
        GPrimitive merged = new Primitive(2);  // merge back out diag objects for same tickets

        Enumeration<String> pendingTickets = pendingEvents.getKeys();
        while (pendingTickets.hasMoreElements()) {
            String ticketId = pendingTickets.nextElement();
            GPrimitive pendingTicket = pendingEvents.get(ticketId);
            merged.put(ticketId, pendingTicket.clone());
        }

        Enumeration<String> ticketIds = cachedEvents.getKeys();
        while (ticketIds.hasMoreElements()) {
            String ticketId = ticketIds.nextElement();
            GPrimitive mergedTicket = merged.get(ticketId);
            GPrimitive unsentTicket = cachedEvents.get(ticketId);
            if (mergedTicket == null) {
                merged.put(ticketId, unsentTicket);  // if we don't have a pending object for this ticket
            }
            else {
                // add back the unsent diag events
                int size = unsentTicket.size();
                for(int ii = 0; ii < size; ii++) {
                    mergedTicket.put(unsentTicket.get(ii));
                }
            }
        }

        return merged;
    }

    /**
     * Attempts to send any diagnostic events that have been stored up. Certain conditions must be met
     * before this is allowed to proceed.
     */
    public final void flushEvents()
    {
        // Check auth state.
        if (3 != this.briroto.getServerPost().getAuthState()) {
            // not authorized yet, so don't bother sending any diagnostic data
            return;
        }

        // Check history sync state, network state, and battery state.
        if (!this.briroto.getHistoryManager().isSynced() || this.briroto.getNetworkManager().isNetworkError() || !this.briroto.getBatteryManager().isBatteryOk()) {
            return;
        }

        // Check pending events.
        if (pendingEvents != null) {
            return;
        }

        // Check cached events.
        if (0 == cachedEvents.size()) {
            return;
        }

        // Set before any endpoint is built, so a reentrant call returns early at the pending
        // check.
        pendingEvents = new Primitive(2);
        // Filled apart and set at the end, so a save during the loop does not store the events
        // twice (once as pending, once still cached).
        GPrimitive pending = new Primitive(2);

        // Post events for active tickets now
        GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>(cachedEvents.size());

        // Current time, used to check each ticket's grace period.
        long time = this.briroto.getTime();

        // Hang onto inviteLifetime to see if ticket we want to stuff diagnostic info into can still be used for invites for grace period.
        long inviteLifetime = this.briroto.getConfig().getInviteLifetime();

        // Keep cache of diagnostics info that we couldn't send due to maxed out size.
        GPrimitive cacheStore = new Primitive(2);

        // count increases for every ticket id, sent or not, so only the first 32 ids are
        // considered. Ids past the limit are kept for a later flush. Ids within the limit that
        // fail the ticket check go to neither pending nor the new cache.
        int count = 0;
        Enumeration<String> ticketIds = cachedEvents.getKeys();
        while (ticketIds.hasMoreElements()) {
            String ticketId = ticketIds.nextElement();
            if (count < MAX_DIAG_PER_BATCH) {
                // within limit of objects to send
                GTicket ticket = this.briroto.getHistoryManager().findTicketByTicketId(ticketId);
                // make sure we allow a proper grace period for this ticket to be stuffed with diag data
                if (null != ticket && ticket.isMine() && time <= ticket.getExpireTime() + inviteLifetime) {
                    GPrimitive ticketPrim = cachedEvents.get(ticketId);
                    int length = ticketPrim.size();
                    boolean truncated = false;
                    // Keeps the first 32 events and removes from the end. ticketPrim is modified
                    // in place.
                    while (length > MAX_DIAG_PER_BATCH) {
                        ticketPrim.remove(length - 1);
                        length = length - 1;
                        truncated = true;
                    }
                    if (truncated) {
                        logEvent(ticket, Helpers.staticString("diagnostics"), Helpers.staticString("state"), Helpers.staticString("truncated"));
                        // The marker takes the place of the last kept event.
                        if (ticketPrim.size() > MAX_DIAG_PER_BATCH) {
                            ticketPrim.remove(ticketPrim.size() - 2);
                        }
                    }
                    endpoints.addElement(new DiagnosticsRequest(this.briroto, ticketId, ticketPrim));
                    pending.put(ticketId, ticketPrim);
                }
            }
            else {
                cacheStore.put(ticketId, cachedEvents.get(ticketId));
            }
            count++;
        }

        // update cached events to ones that we could not yet send
        cachedEvents = cacheStore;
        pendingEvents = pending;

        if (endpoints.size() > 0) {
            BatchRequest job = new BatchRequest(this.briroto, Helpers.wrapThis(this), endpoints);
            this.briroto.getJobQueue().addJob(new BatchJob(this.briroto, job));
        } else {
            // Nothing was queued, so the in-flight marker is cleared and the next flush is not
            // blocked.
            pendingEvents = null;
        }
    }

    /**
     * Deletes old diagnostic events
     */
    public final void deleteStoredEvents()
    {
        Debug.log(4, Helpers.staticString("Excessive diagnostic events in cache. Deleting stored events."));
        GDirectory directory = HalFactory.openDirectory(briroto.getContextHolder().getContext(), null, true);
        if (null != directory) {
            directory.deleteFile(FileStorageUnit.buildFileName(briroto.getPrefix(), Helpers.staticString(DIAGNOSTICS_KEY)));
        }
    }

    /**
     * Loads diagnostic data from storage after checking the size limit.
     */
    public final GPrimitive loadCache()
    {
        GPrimitive primitive = null;
        // Starts true, so a failed or empty load also deletes the file and starts from an empty
        // cache.
        boolean flush = true;

        try {
            // Attempt to load cache.
            primitive = this.storage.load();
        } catch(Exception e) {}

        // Only check size if there isn't an error.
        if(primitive != null) {
            // check cache size, and bail if we have too much data stored
            long totalSize = 0;
            Enumeration<String> keys = primitive.getKeys();
            while(keys.hasMoreElements()) {
                String key = keys.nextElement();
                // The total counts events across all tickets. Three tickets of 400 events give
                // 1200, which is over 1024, so all are discarded.
                totalSize = totalSize + primitive.get(key).size();
            }

            flush = totalSize > 1024;

        }

        if(flush) {
            // Delete stored event data and reset primitive.
            deleteStoredEvents();
            primitive = new Primitive(2);
        }

        // Debug statement for empty or up to date event cache.
        logPrimitive(primitive);

        return primitive;
    }

    /**
     * (ItemSink) Reloads the stored diagnostic events and clears the
     * pending events.
     *
     * @param job the job.
     */
    @Override
    public void addItem(BatchRequest job)
    {
        // Discards in-memory state and reloads from disk. Events still only in pendingEvents are
        // recovered only if they were saved.
        cachedEvents = loadCache();
        pendingEvents = null;
    }

    // Interface GDiagnosticsManager
    /**
     * (GDiagnosticsManager)
     *
     * @param ticket              Ticket for which the event took place, or 'null' to add event to all tickets.
     * @param name                Event class
     * @param eventData           Event data
     *
     * @see GDiagnosticsManager#logEvent
     */
    @Override
    public void logEvent(GTicket ticket, String name, GPrimitive eventData)
    {
        recordEvent(ticket, name, eventData, 42L);
    }

    /**
     * (GDiagnosticsManager)
     *
     * @param name                Event name
     * @param key                 Data key name
     * @param value               Data key value
     *
     * @see GDiagnosticsManager#logEvent
     */
    @Override
    public void logEvent(String name, String key, String value)
    {
        // An empty key or value drops the event silently.
        if (!Helpers.isEmpty(key) && !Helpers.isEmpty(value)) {
            GPrimitive valueProp = new Primitive(2);
            valueProp.put(key, value);
            logEvent(null, name, valueProp);
        }
    }

    /**
     * (GDiagnosticsManager)
     *
     * @param name                Event name
     * @param eventData           Event data
     *
     * @see GDiagnosticsManager#logEvent
     */
    @Override
    public void logEvent(String name, GPrimitive eventData)
    {
        logEvent(null, name, eventData);
    }

    /**
     * (GDiagnosticsManager)
     *
     * @param name
     *
     * @see GDiagnosticsManager#logEvent
     */
    @Override
    public void logEvent(String name)
    {
        if (Helpers.isEmpty(name)) {
            return;
        }

        GPrimitive valueProp = new Primitive(2);
        logEvent(null, name, valueProp);
    }

    public void recordEvent(GTicket ticket, String name, GPrimitive eventData, long pid)
    {
        // Only type 2 primitives, the kind built here with new Primitive(2), are accepted. The
        // caller's eventData is modified by adding "e".
        if (Helpers.isEmpty(name) || null == eventData || 2 != eventData.type()) { return; }

        if ((null == this.briroto) || !this.briroto.getConfig().isDiagnosticDataEnabled()) {
            return;
        }

        // add the event name before storing the diagnostics info
        eventData.put(Helpers.staticString("e"), name);

        // With a ticket given, the event is added to that ticket only.
        if (null != ticket) {
            addTicketEvent(ticket, eventData, pid);
            return;
        }

        GArray<GTicket> tickets = this.briroto.getHistoryManager().getTickets();
        int length = tickets.length();
        for (int ii = 0; ii < length; ++ii) {
            ticket = tickets.at(ii);

            // Stops at the first inactive ticket, so active tickets listed after it get no event.
            // The same eventData object is appended to every ticket.
            if (!ticket.isActive()) {
                break;
            }

            addTicketEvent(ticket, eventData, pid);
        }
    }

    /**
     * (GDiagnosticsManager)
     *
     * @param ticket              Ticket for which the event took place
     * @param name                Event name
     * @param key                 Data key name
     * @param value               Data key value
     *
     * @see GDiagnosticsManager#logEvent
     */
    @Override
    public void logEvent(GTicket ticket, String name, String key, String value)
    {
        logEvent(ticket, name, key, value, 42L);
    }

    @Override
    public void logEvent(GTicket ticket, String name, String key, String value, long pid)
    {
        if (!Helpers.isEmpty(key) && !Helpers.isEmpty(value)) {
            GPrimitive valueProp = new Primitive(2);
            valueProp.put(key, value);
            recordEvent(ticket, name, valueProp, pid);
        }
    }

    /**
     * (GManager)
     *
     * @param briroto
     */
    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate) briroto;

        // Start FileStorageUnit.
        this.storage.openStorage(this.briroto.getContextHolder(), this.briroto.getPrefix(), null, Helpers.staticString(DIAGNOSTICS_KEY));

        this.briroto.addListener(Helpers.wrapThis(this));
        this.briroto.getNetworkManager().addListener(Helpers.wrapThis(this));

        // Load cache.
        this.cachedEvents = loadCache();
    }

    /**
     * (GManager)
     */
    @Override
    public void stop()
    {
       this.briroto.getNetworkManager().removeListener(Helpers.wrapThis(this));
       this.briroto.removeListener(Helpers.wrapThis(this));
       // cachedEvents becomes null here. recordEvent returns early once briroto is null.
       this.cachedEvents = null;

       this.storage.stop();
       this.briroto = null;
    }

    /**
     * (ItemSink) Reloads the stored diagnostic events and clears the
     * pending events.
     *
     * @param id Id of the item
     */
    @Override
    public void removeItemById(String id)
    {
        this.cachedEvents = loadCache();
        this.pendingEvents = null;
    }
}
