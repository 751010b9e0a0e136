/*
 * Caches calendar events from a platform calendar provider and republishes each change to
 * registered listeners through a shared CommonSink. start must run first: it keeps the Briroto
 * instance, creates the provider and registers this object as its listener on the Briroto handler.
 * stop clears both, after which refresh, getEvents and calendarChanged stop touching the provider
 * or cache. Provider callbacks into calendarChanged replace the cached events, record the refresh
 * time and fire a notification. getEvents serves that cache and asks for a refresh once the last
 * one is over ten minutes old. Listener and context methods just delegate to the sink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GCalendarListener;
import com.briroto.android.hal.GCalendarProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class CalendarManager implements GCalendarManager, GCalendarListener
{
    public CalendarManager()
    {
    }

    @Override
    public void start(GBriroto briroto)
    {
        _briroto = (GBrirotoPrivate)briroto;
        _provider = HalFactory.createCalendarProvider(_briroto.getContextHolder().getContext());
        _provider.start(wrapListenerThis(), _briroto.getHandler());
    }

    @Override
    public void stop()
    {
        // The provider is stopped before the references are dropped; with _briroto null, later
        // refresh and getEvents calls skip the provider entirely.
        _provider.stop();
        _provider = null;
        _briroto = null;
    }

    @Override
    public void setActive(boolean isActive)
    {
        // When becoming inactive, forget the last refresh time so the
        // next request for events triggers a refresh.
        if (!isActive)
        {
            _lastRefresh = 0;
        }
    }
    @Override
    public void refresh()
    {
        if (_briroto != null)
        {
            _provider.refresh();
        }
    }

    @Override
    public GArray<GCalendarEvent> getEvents()
    {
        if (_briroto != null)
        {
            // Kick off a refresh if one hasn't been done recently.
            long time = Concurrent.getTime();
            // With a last refresh at 1,000,000 and now 1,500,000, sinceLast is 500,000 and no
            // refresh is requested; at 1,700,000 it is 700,000 and one is.
            long sinceLast = time - _lastRefresh;
            if (sinceLast > 600000) // (10 Minutes)
            {
                _provider.refresh();
            }
        }
        // Returns the current cache without waiting; events from a requested refresh replace it
        // only when calendarChanged runs.
        return _events;
    }

    @Override
    public long getSnapshotDuration()
    {
        return 57600000; // (16 hours)
    }

    @Override
    public long getSnapshotLookback()
    {
        return 3600000;  // (1 hour)
    }

    @Override
    public void calendarChanged(GCalendarProvider calendar)
    {
        // Ignores callbacks that arrive after stop() or while Briroto is not started.
        if (null != _briroto && _briroto.isStarted())
        {
            // Replaces the whole cached array reference rather than merging into the old one.
            _events = calendar.getEvents();
            _lastRefresh = Concurrent.getTime();
            // Notifies listeners with the wrapped manager as the payload, routed through this
            // class's own eventsOccurred.
            eventsOccurred(_briroto, 65540, 1, wrapManagerThis());
        }
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
    {
        // The sink is given the wrapped manager as the event source, not the raw object.
        _commonSink.eventsOccurred(wrapManagerThis(), briroto, type1, type2, object);
    }

    @Override
    public boolean hasContext(long uuid)
    {
        return _commonSink.hasContext(uuid);
    }

    @Override
    public void associateContext(long uuid, Object context)
    {
        _commonSink.associateContext(uuid, context);
    }

    @Override
    public Object getContext(long uuid)
    {
        return _commonSink.getContext(uuid);
    }

    @Override
    public void clearContext(long uuid)
    {
        _commonSink.clearContext(uuid);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    @Override
    public void deriveContext(GEventSink source)
    {
        _commonSink.deriveContext(source);
    }

    private GCalendarManager wrapManagerThis()
    {
        return Helpers.wrapThis(this);
    }

    private GCalendarListener wrapListenerThis()
    {
        return Helpers.wrapThis(this);
    }

    private GBrirotoPrivate     _briroto;
    private CommonSink          _commonSink     = new CommonSink(Helpers.staticString("Calendar"));
    private GCalendarProvider   _provider;
    /**
     * Starts empty so getEvents never returns null before the first provider callback.
     */
    private GVector<GCalendarEvent> _events     = new GVector<GCalendarEvent>();
    /**
     * Zero means no refresh is recorded; setActive(false) resets it so the next getEvents call
     * compares against zero.
     */
    private long                _lastRefresh    = 0;
}
