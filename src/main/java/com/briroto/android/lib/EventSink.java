/*
 * Delegates listener management, event delivery and per-key context storage to one CommonSink that
 * each constructor creates. EventSink holds no other state, so the listener list and contexts live
 * in that CommonSink, and the only logic here is choosing the eventsOccurred overload.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class EventSink implements GEventSink
{
    public EventSink()
    {
        // The no-argument constructor names its CommonSink "Event" through Helpers.staticString;
        // the other constructor passes the caller's name unchanged.
        _commonSink = new CommonSink(Helpers.staticString("Event"));
    }

    public EventSink(String name)
    {
        _commonSink = new CommonSink(name);
    }

    public boolean addListener(GEventListener eventListener)
    {
        return _commonSink.addListener(eventListener);
    }

    public boolean removeListener(GEventListener eventListener)
    {
        return _commonSink.removeListener(eventListener);
    }

    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    /**
     * The result depends on whether briroto is null, not on listener, events or obj, which are
     * passed through as given.
     */
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        if (briroto != null) {
            // With a Briroto instance, this sink, wrapped by Helpers.wrapThis, is passed as the
            // sender. A null Briroto uses the overload without a sender.
            _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, obj);
        } else {
            _commonSink.eventsOccurred(briroto, listener, events, obj);
        }
    }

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

    /**
     * The sink argument goes straight to CommonSink, which alone decides what context is taken
     * from it.
     */
    public void deriveContext(GEventSink sink)
    {
        _commonSink.deriveContext(sink);
    }

    private CommonSink _commonSink;
}
