/*
 * Decides when to tell listeners that a ticket being watched by viewers is idle, off route,
 * arriving soon or has arrived. The four on/off flags and the arrival-soon record are loaded in
 * start and written back by saveSettings after each change. Idle uses a delayed task posted on the
 * handler, off-route needs three detections within a time window, and arrival-soon fires once per
 * ticket. Each event is sent through _listenerSink as type 36 after the ticket's sharing data is
 * set. Codes are 1 idle, 2 off route, 4 arrival soon and 8 arrival.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class ViewerEventNotifier implements GTicketViewerEventManager
{
    /**
     * Two minutes, 120000 ms, between idle detection and the idle check.
     */
    public static final long IDLE_DELAY_MS = 2 * 60 * 1000;
    /**
     * Five minutes, 300000 ms; three off-route detections must fall inside this span.
     */
    public static final long OFF_ROUTE_WINDOW_MS = 5 * 60 * 1000;
    /**
     * Twelve hours, 43200000 ms; older arrival-soon entries are dropped when state is loaded.
     */
    public static final long VIEW_EXPIRY_MS = 12 * 60 * 60 * 1000;

    public GBrirotoPrivate _briroto;
    public GConfigPrivate _config;
    /**
     * Maps a ticket id to the times of off-route detections not yet reported; held in memory only.
     */
    public GHashtable<String, GVector<Long>> _viewTimestamps;
    /**
     * Non-null while an idle check is posted, which blocks scheduling a second one.
     */
    public Runnable _idleTimer;
    public FileStorageUnit _store;
    public CommonSink _listenerSink;
    /**
     * Maps a ticket id to the time its arrival-soon event was sent; it is persisted, and expiry is
     * applied only on load.
     */
    public GPrimitive _arrivalSoonMap;
    public boolean _idleEnabled;
    public boolean _offRouteEnabled;
    public boolean _arrivalSoonEnabled;
    public boolean _arrivalEnabled;

    public ViewerEventNotifier() {
        _viewTimestamps = new GHashtable<String, GVector<Long>>();
        _store = new FileStorageUnit();
        _listenerSink = new CommonSink(Helpers.staticString("TicketViewerEvent"));
    }

    @Override
    public void start(GBriroto briroto) {
        _briroto = (GBrirotoPrivate)briroto;
        _config = _briroto.getConfigPrivate();

        _store.openStorage(_briroto.getContextHolder(), _briroto.getPrefix(), null, Helpers.staticString("viewer_events"));
        GPrimitive data = _store.load();

        // Defaults apply when nothing is stored: idle and off-route are off, while arrival-soon
        // and arrival are on.
        _arrivalSoonMap = CoreFactory.createPrimitive(2);
        _idleEnabled = false;
        _offRouteEnabled = false;
        _arrivalSoonEnabled = true;
        _arrivalEnabled = true;

        if (null != data)
        {
            GPrimitive arrivalSoonMap = data.get(Helpers.staticString("arrival_soon_map"));
            if (null != arrivalSoonMap)
            {
                // Keep only entries that have not yet expired
                long now = _briroto.getTime();
                Enumeration<String> keys = arrivalSoonMap.getKeys();
                while (keys.hasMoreElements())
                {
                    String key = keys.nextElement();
                    long timestamp = arrivalSoonMap.getLong(key);
                    // An entry stored 13 hours ago fails this test and is dropped, while one from
                    // 1 hour ago is kept.
                    if (now - timestamp < VIEW_EXPIRY_MS)
                    {
                        _arrivalSoonMap.put(key, timestamp);
                    }
                }
            }

            // Each flag is read only when its key exists, so a missing key leaves the default in
            // place.
            if (data.hasKey(Helpers.staticString("is_idle_enabled")))
            {
                _idleEnabled = data.getBool(Helpers.staticString("is_idle_enabled"));
            }
            if (data.hasKey(Helpers.staticString("is_off_route_enabled")))
            {
                _offRouteEnabled = data.getBool(Helpers.staticString("is_off_route_enabled"));
            }
            if (data.hasKey(Helpers.staticString("is_arrival_soon_enabled")))
            {
                _arrivalSoonEnabled = data.getBool(Helpers.staticString("is_arrival_soon_enabled"));
            }
            if (data.hasKey(Helpers.staticString("is_arrival_enabled")))
            {
                _arrivalEnabled = data.getBool(Helpers.staticString("is_arrival_enabled"));
            }
        }
    }

    @Override
    public void stop() {
        // Stopping before start does nothing; clearing _briroto makes the idle paths return early
        // afterwards.
        if (null == _briroto) {
            return;
        }
        _store.stop();
        _briroto = null;
        _config = null;
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return _listenerSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _listenerSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _listenerSink.getListeners();
    }

    @Override
    public void enableIdleNotification(boolean enable) {
        _idleEnabled = enable;
        saveSettings();
    }

    @Override
    public void enableArrivalSoonNotification(boolean enable) {
        _arrivalSoonEnabled = enable;
        saveSettings();
    }

    @Override
    public void enableArrivalNotification(boolean enable) {
        _arrivalEnabled = enable;
        saveSettings();
    }

    @Override
    public void enableOffRouteNotification(boolean enable) {
        _offRouteEnabled = enable;
        saveSettings();
    }

    @Override
    public boolean isIdleNotificationEnabled() {
        return _idleEnabled;
    }

    @Override
    public boolean isArrivalSoonNotificationEnabled() {
        return _arrivalSoonEnabled;
    }

    @Override
    public boolean isArrivalNotificationEnabled() {
        return _arrivalEnabled;
    }

    @Override
    public boolean isOffRouteNotificationEnabled() {
        return _offRouteEnabled;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Listeners receive the wrapped notifier as the event source.
        _listenerSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public void associateContext(long id, Object context) {
        _listenerSink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id) {
        _listenerSink.clearContext(id);
    }

    @Override
    public Object getContext(long id) {
        return _listenerSink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _listenerSink.getContextKeys();
    }

    @Override
    public boolean hasContext(long id) {
        return _listenerSink.hasContext(id);
    }

    @Override
    public void deriveContext(GEventSink parent) {
        _listenerSink.deriveContext(parent);
    }

    @Override
    public void onIdleDetected() {
        if (null == _briroto)
        {
            return;
        }

        // Returns when viewer events or idle notifications are off, or a check is already pending.
        if (!_config.areViewerEventsEnabled() || !_idleEnabled || null != _idleTimer)
        {
            return;
        }

        // Schedule the idle check after the delay
        ViewerEventNotifier notifier = Helpers.wrapThis(this);
        TaskDispatcher task = new TaskDispatcher(10);
        task.target = notifier;
        // The task stays in _idleTimer until onIdleEnded clears it, so one idle period schedules
        // at most one check.
        _idleTimer = task;

        _briroto.getHandler().postDelayed(_idleTimer, IDLE_DELAY_MS);
    }

    @Override
    public void onIdleEnded() {
        if (null != _briroto && null != _idleTimer) {
            _briroto.getHandler().cancel(_idleTimer);
            _idleTimer = null;
        }
    }

    public static void runIdleCheck(ViewerEventNotifier notifier) {
        notifier.checkIdleTickets();
    }

    @Override
    public void onCheckForArrivalSoon(GTicket ticket) {
        if (!_config.areViewerEventsEnabled() || !_arrivalSoonEnabled) {
            return;
        }
        if (null == ticket.getDestination()) {
            return;
        }
        if (!hasViewers(ticket)) {
            return;
        }
        long eta = ticket.getEta();
        // The ETA must be in (0, 300000]; 240000 passes, while 0 or 360000 returns.
        if (eta <= 0 || eta > 5 * 60 * 1000) {
            return;
        }
        String key = ticket.getId();
        // A ticket already present in the map gets no second arrival-soon event.
        if (_arrivalSoonMap.hasKey(key)) {
            return;
        }

        setSharingStatus(ticket, Helpers.staticString("arrival_soon"));
        eventsOccurred(_briroto, 36, 4, ticket);

        // The send time is recorded and saved so the event is not repeated after a restart within
        // the expiry window.
        _arrivalSoonMap.put(key, _briroto.getTime());
        saveSettings();
    }

    @Override
    public void onOffRouteDetected(GTicket ticket) {
        if (!_config.areViewerEventsEnabled() || !_offRouteEnabled) {
            return;
        }
        if (!hasViewers(ticket)) {
            return;
        }
        // A single detection is not enough; see checkOffRouteSustained.
        if (!checkOffRouteSustained(ticket)) {
            return;
        }

        setSharingStatus(ticket, Helpers.staticString("off_route"));
        eventsOccurred(_briroto, 36, 2, ticket);
    }

    @Override
    public void onArrivalDetected(GTicket ticket) {
        if (!_config.areViewerEventsEnabled() || !_arrivalEnabled) {
            return;
        }
        if (!hasViewers(ticket)) {
            return;
        }

        setSharingStatus(ticket, Helpers.staticString("arrival"));
        eventsOccurred(_briroto, 36, 8, ticket);
    }

    public final void checkIdleTickets() {
        if (null == _briroto || !_briroto.isStarted()) {
            return;
        }

        GHistoryManager history = _briroto.getHistoryManager();
        GArray<GTicket> tickets = history.getTickets();

        for (int t = 0, tn = tickets.length(); t < tn; ++t)
        {
            GTicket ticket = tickets.at(t);
            if (!ticket.isActive()) {
                // The scan stops at the first inactive ticket, so active tickets are expected to
                // come first; active ones after an inactive ticket are not checked.
                break;
            }
            if (hasViewers(ticket))
            {
                setSharingStatus(ticket, Helpers.staticString("idle"));
                eventsOccurred(_briroto, 36, 1, ticket);
            }
        }
    }

    /**
     * True when any invite has a positive viewer count; a null ticket has none.
     */
    public final boolean hasViewers(GTicket ticket) {
        if (null == ticket) {
            return false;
        }
        GArray<GInvite> invites = ticket.getInvites();
        for (int i = 0, n = invites.length(); i < n; ++i) {
            if (invites.at(i).getViewers() > 0) {
                return true;
            }
        }
        return false;
    }

    // Reports off-route only once three detections fall within the window
    public final boolean checkOffRouteSustained(GTicket ticket) {
        String id = ticket.getId();
        long now = _briroto.getTime();
        // Example: detections at 0, 4 and 6 minutes fail, since 6 minus 0 is not under 5. A
        // further one at 7 minutes succeeds, because the oldest of the last three is at 4.
        GVector<Long> timestamps = _viewTimestamps.get(id);
        if (null == timestamps)
        {
            timestamps = new GVector<Long>();
        }
        timestamps.addElement(now);

        if (timestamps.size() >= 3)
        {
            // This is the oldest of the three most recent detections.
            long earliest = timestamps.elementAt(timestamps.size() - 3);
            if (now - earliest < OFF_ROUTE_WINDOW_MS)
            {
                // The history is cleared on success, so the next report needs three fresh
                // detections.
                _viewTimestamps.remove(id);
                return true;
            }
        }

        _viewTimestamps.put(id, timestamps);
        return false;
    }

    public final void setSharingStatus(GTicket ticket, String status) {
        if (null != ticket)
        {
            ticket.appendData(0, Helpers.staticString("sharing"), CoreFactory.createPrimitive(status));
        }
    }

    public final void saveSettings() {
        // The whole state is written each time: all four flags plus the arrival-soon map.
        GPrimitive data = CoreFactory.createPrimitive(2);
        data.put(Helpers.staticString("is_idle_enabled"), _idleEnabled);
        data.put(Helpers.staticString("is_off_route_enabled"), _offRouteEnabled);
        data.put(Helpers.staticString("is_arrival_soon_enabled"), _arrivalSoonEnabled);
        data.put(Helpers.staticString("is_arrival_enabled"), _arrivalEnabled);
        data.put(Helpers.staticString("arrival_soon_map"), _arrivalSoonMap);
        _store.save(data);
    }
}
