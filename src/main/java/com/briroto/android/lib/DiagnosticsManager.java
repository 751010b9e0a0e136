/*
 * Collects diagnostic events for each owned ticket, stores them, and uploads them in batches. The
 * public logEvent overloads check their input and pass events to the active tickets. The private
 * logEvent appends a timestamped record under the ticket id and then calls save. eventsOccurred
 * starts uploads and logs lifecycle events in response to platform, ticket and network events.
 * Pending events live in _diagnostics and the snapshot being sent lives in _uploading; save writes
 * the merge of both, and the batch callbacks clear or restore that split. start must run before
 * any logging, and stop unregisters the listeners and drops all state.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

class DiagnosticsManager implements GDiagnosticsManager, GBatchListener, GEventListener
{
    /**
     * Upload job that gives up on its whole batch once it has failed at least twice.
     */
    private static class UploadDiagnosticsJob extends HttpBatchJob
    {
        public UploadDiagnosticsJob(GBrirotoPrivate briroto, BatchQueue batchQueue)
        {
            super(briroto, batchQueue);
        }

        @Override
        public void onComplete()
        {
            // Call the base class first.
            super.onComplete();

            // If we failed more than once, abort and fail the batch.
            if (!isSucceeded() && (_failures > 1))
            {
                abort();
                _batchQueue.failBatch(false);
            }
        }
    }

    public DiagnosticsManager()
    {
        // The storage unit is created here but is only usable after start gives it the context,
        // the prefix and the key.
        _storage = new StorageUnit();
    }

    @Override
    public void start(GBriroto briroto)
    {
        _briroto = (GBrirotoPrivate)briroto;
        // Diagnostics are stored under the "diag_v2" key with the instance prefix, and the state
        // read back by load below becomes the pending set.
        _storage.start(_briroto.getContextHolder(), _briroto.getPrefix(), null, Helpers.staticString("diag_v2"));
        // Registering with both the instance and its network manager sends both kinds of events to
        // eventsOccurred.
        _briroto.addListener(Helpers.wrapThis(this));
        _briroto.getNetworkManager().addListener(Helpers.wrapThis(this));
        // load falls back to an empty type-2 map when storage has nothing, so _diagnostics is not
        // null while the manager is started.
        _diagnostics = load();
    }

    @Override
    public void stop()
    {
        // Listeners are removed before state is cleared. Once _briroto is null, the public
        // logEvent path returns without doing anything.
        _briroto.getNetworkManager().removeListener(Helpers.wrapThis(this));
        _briroto.removeListener(Helpers.wrapThis(this));
        _diagnostics = null;
        _storage.stop();
        _briroto = null;
    }

    @Override
    public void logEvent(String e)
    {
        // An event with only a name gets an empty attribute map. An empty name is dropped here and
        // again in the main overload.
        if (!Helpers.isEmpty(e))
        {
            GPrimitive attributes = new Primitive(2);
            logEvent(null, e, attributes);
        }
    }

    @Override
    public void logEvent(String e, String attribute, String value)
    {
        // Both parts of the pair are required: an empty attribute or an empty value discards the
        // whole event, even when the event name is set.
        if (!Helpers.isEmpty(attribute) && !Helpers.isEmpty(value))
        {
            GPrimitive attributes = new Primitive(2);
            attributes.put(attribute, value);
            logEvent(null, e, attributes);
        }
    }

    @Override
    public void logEvent(String e, GPrimitive attributes)
    {
        logEvent(null, e, attributes);
    }

    @Override
    public void logEvent(GTicket ticket, String e, String attribute, String value)
    {
        if (!Helpers.isEmpty(attribute) && !Helpers.isEmpty(value))
        {
            GPrimitive attributes = new Primitive(2);
            attributes.put(attribute, value);
            logEvent(ticket, e, attributes);
        }
    }

    @Override
    public void logEvent(GTicket ticket, String e, GPrimitive attributes)
    {
        // The attributes must be a type-2 primitive, which is the keyed map the overloads build,
        // and the manager must be started. The event name is written into the attributes under
        // "e", so the caller's map is modified.
        if (!Helpers.isEmpty(e) && (null != attributes) && (2 == attributes.type()) && (null != _briroto))
        {
            attributes.put(Helpers.staticString("e"), e);
            if (null == ticket)
            {
                // With no ticket given, the event goes to the leading run of active tickets in
                // history order, and all of them share the same attributes object. With tickets
                // [active, active, inactive, active], only the first two receive it.
                GHistoryManager historyManager = _briroto.getHistoryManager();
                GArray<GTicket> ticketList = historyManager.getTickets();
                int count = ticketList.length();
                for (int ii = 0; ii < count; ++ii)
                {
                    // If no ticket is specified, log to the active tickets,
                    // stopping at the first one that is not active.
                    GTicket current = ticketList.at(ii);
                    if (!current.isActive())
                    {
                        break;
                    }
                    logEvent(current, attributes);
                }
            }
            else
            {
                logEvent(ticket, attributes);
            }
        }
    }

    private void logEvent(GTicket ticket, GPrimitive bundle)
    {
        GHistoryManager historyManager = _briroto.getHistoryManager();
        // Events are dropped until history is synced. They are also dropped for tickets that have
        // no id or are not owned by this user.
        if (historyManager.isSynced())
        {
            String id = ticket.getId();
            if (!Helpers.isEmpty(id) && ticket.isMine())
            {
                GPrimitive events = _diagnostics.get(id);
                if (null == events)
                {
                    // The events for a ticket form a type-1 list, appended with put(value) and
                    // read back with get(index).
                    events = new Primitive(1);
                    _diagnostics.put(id, events);
                }
                // The timestamp is clamped to the ticket's expiry: an event logged at time 1000 on
                // a ticket that expires at 900 is stamped 900.
                long timestamp = Math.min(_briroto.getTime(), ticket.getExpireTime());
                GPrimitive e = new Primitive(2);
                e.put(Helpers.staticString("t"), timestamp);
                e.put(Helpers.staticString("pid"), 42L);
                e.put(Helpers.staticString("n"), Helpers.staticString("diag"));
                e.put(Helpers.staticString("v"), bundle);
                events.put(e);
                // Each event is saved as soon as it is logged, and the save writes the merged
                // pending and in-flight sets.
                save();
            }
        }
    }

    /**
     * Moves each pending ticket list that can still be uploaded into an in-flight snapshot, then
     * queues one batch job with a DiagnosticsAppend item per ticket. A non-null _uploading blocks
     * a second upload until a batch callback clears it, and an empty pending set does nothing.
     */
    private void upload()
    {
        // Diagnostics upload requires the following:
        if ((3 != _briroto.getServerPost().getAuthState()) ||
            !_briroto.getHistoryManager().isSynced() ||
            _briroto.getNetworkManager().isNetworkError() ||
            !_briroto.getBatteryManager().isBatteryOk() ||
            (null != _uploading) ||
            (0 == _diagnostics.size()))
        {
            return;
        }

        GPrimitive uploading = new Primitive(2);

        GVector<GApiEndpoint> items = new GVector<GApiEndpoint>(_diagnostics.size());
        long now = _briroto.getTime();
        long inviteLifetime = _briroto.getConfig().getInviteLifetime();
        Enumeration<String> it = _diagnostics.getKeys();
        while(it.hasMoreElements())
        {
            String id = it.nextElement();
            GTicket ticket = _briroto.getHistoryManager().findTicketByTicketId(id);
            if ((null != ticket) && ticket.isMine())
            {
                // Only owned tickets whose expiry plus the invite lifetime has not passed are
                // sent. For example, expiry 5000 with lifetime 600 allows upload up to now = 5600.
                // Other ids are left out of the snapshot and are discarded when _diagnostics is
                // replaced below.
                if (now <= (ticket.getExpireTime() + inviteLifetime))
                {
                    GPrimitive events = _diagnostics.get(id);

                    // Truncate to at most 256 events.
                    int count = events.size();
                    boolean truncated = false;
                    // Events beyond the first 256 are removed from the end, which keeps the oldest
                    // 256.
                    while (count > 256)
                    {
                        truncated = true;
                        events.remove(count - 1);
                        --count;
                    }

                    // If truncated, attach that as a diag attribute
                    if (truncated)
                    {
                        // If the truncation record lands in this same list, the list grows to 257
                        // entries, and removing index size-2 drops the last original event so the
                        // record stays at the end. For example, 300 events end as 255 originals
                        // followed by the record.
                        logEvent(ticket, Helpers.staticString("diagnostics"), Helpers.staticString("state"), Helpers.staticString("truncated"));
                        if (events.size() > 256)
                        {
                            events.remove(events.size() - 2);
                        }
                    }

                    items.addElement( new DiagnosticsAppend(_briroto, id, events) );
                    uploading.put(id, events);
                }
            }
        }

        // The snapshot is published before the pending set is reset, so any save in between sees
        // it through merge. Events logged while the upload runs go into the fresh map.
        _uploading = uploading;

        // Clear current diagnostics since they have already been added to the upload bundle
        _diagnostics = new Primitive(2);

        if (items.size() > 0)
        {
            BatchQueue batchQueue = new BatchQueue(_briroto, Helpers.wrapThis(this), items);
            _briroto.getJobQueue().addJob(new UploadDiagnosticsJob(_briroto, batchQueue));
        }
        else
        {
            // With nothing to send, the in-flight marker is cleared so a later trigger can upload
            // again. The entries that were skipped are not restored.
            _uploading = null;
        }
    }

    private GPrimitive load()
    {
    	GPrimitive diag = _storage.load();
        if (null == diag)
        {
            diag = new Primitive(2);
        }
        dump(diag);
        return diag;
    }

    /**
     * Returns the pending map itself when nothing is in flight. Otherwise it builds a new map with
     * every in-flight list, and where a ticket also has pending events, a new list with the
     * pending ones after the in-flight ones. If ticket A has 3 events in flight and 2 pending, the
     * result holds 5 for A, in-flight first.
     */
    private GPrimitive merge()
    {
        GPrimitive diag;
        if (null == _uploading)
        {
            diag = _diagnostics;
        }
        else
        {
            diag = new Primitive(2);
            Enumeration<String> it = _uploading.getKeys();
            while(it.hasMoreElements())
            {
                String key = it.nextElement();
                diag.put(key, _uploading.get(key));
            }
            it = _diagnostics.getKeys();
            while(it.hasMoreElements())
            {
                String key = it.nextElement();
                GPrimitive source = diag.get(key);
                GPrimitive incoming = _diagnostics.get(key);
                if (null == source)
                {
                    diag.put(key, incoming);
                }
                else
                {
                    GPrimitive combined = new Primitive(1);
                    int count = source.size();
                    for (int ii = 0; ii < count; ++ii)
                    {
                        combined.put( source.get(ii) );
                    }
                    count = incoming.size();
                    for (int ii = 0; ii < count; ++ii)
                    {
                        combined.put( incoming.get(ii) );
                    }
                    diag.put(key, combined);
                }
            }
        }
        return diag;
    }

    private void save()
    {
        // Writing the merged view keeps in-flight events in storage until the batch completes, so
        // batchFailed can reload them.
        GPrimitive diag = merge();
        if (null != diag)
        {
            dump(diag);
            _storage.save(diag);
        }
    }

    private void dump(GPrimitive diag)
    {
        // The full JSON is only logged at debug level 2 or lower.
        if (Debug.getLevel() <= 2)
        {
            Debug.log(2, JsonSerializer.toString(diag));
        }
    }

    // GBatchListener
    public void batchCompleted(BatchQueue batchQueue)
    {
        // On success the in-flight snapshot is dropped first, so the save that follows writes only
        // the pending events and removes the uploaded ones from storage.
        _uploading = null;
        save();
    }

    // GBatchListener
    public void batchFailed(BatchQueue batchQueue)
    {
        // Reloading from storage restores the last merged save, which holds the in-flight events
        // and the pending events logged up to that save, ready for the next upload attempt.
        _diagnostics = load();
        _uploading = null;
    }

    // GBatchListener
    public void sessionFailed(String message)
    {
        // A session failure is handled the same way as a failed batch.
        _diagnostics = load();
        _uploading = null;
    }

    // GEventListener
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object target)
    {
        // Within each branch the flags are tested in order, so only the first matching bit is
        // acted on. For example, type2 0x88 under type1 1 starts an upload and skips the
        // platform-start logging.
        if (1 == type1)
        {
            if (0 != (type2 & 0x8))
            {
                upload();
            }
            else if (0 != (type2 & 0x80))
            {
                logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString("started"));
                // After platform start is logged, the history manager is asked to replay its added
                // events to this listener.
                briroto.getHistoryManager().simulateAddedEvents(Helpers.wrapThis(this));
            }
            else if (0 != (type2 & 0x20000))
            {
                GTicket ticket = (GTicket)target;
                // The ticket add and remove bits attach this manager to the ticket, or detach it,
                // as a listener. target must be a GTicket for these bits.
                ticket.addListener(Helpers.wrapThis(this));
            }
            else if (0 != (type2 & 0x40000))
            {
                GTicket ticket = (GTicket)target;
                ticket.removeListener(Helpers.wrapThis(this));
            }
        }
        else if (4 == type1)
        {
            if (0 != (type2 & 0x3))
            {
                // Either of the two low bits logs a battery event for the ticket, and bit 0x2 also
                // records that the ticket expired.
                GTicket ticket = (GTicket)target;
                GBatteryManagerPrivate batterManagerPrivate = (GBatteryManagerPrivate)_briroto.getBatteryManager();
                batterManagerPrivate.logBatteryEvent(ticket);
                if (0 != (type2 & 0x2))
                {
                    logEvent(ticket, Helpers.staticString("ticket"), Helpers.staticString("state"), Helpers.staticString("expired"));
                }
            }
        }
        else if (5 == type1)
        {
            // Bits 0x2 or 0x20 start an upload attempt, which is still subject to the checks at
            // the top of upload.
            if (0 != (type2 & (0x2 | 0x20)))
            {
                upload();
            }
        }
    }

    private StorageUnit _storage;
    private GBrirotoPrivate _briroto;
    /**
     * Pending events keyed by ticket id, each value being a list of event records.
     */
    private GPrimitive _diagnostics;
    /**
     * Snapshot being uploaded; a non-null value means a batch is in flight.
     */
    private GPrimitive _uploading;
}
