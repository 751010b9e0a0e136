/*
 * Implements GEventSink by handing every call to a CommonSink created in the constructor. Listener
 * lists, context storage and lookups all live in that inner sink, and the wrapper adds logic only
 * in eventsOccurred, where it picks the source passed along.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class EventSinkWrapper implements GEventSink {
    /**
     *  A reference to the object that actually provides the implementation
     */
    public CommonSink sink;

    public EventSinkWrapper() {
        // The no-argument form labels the inner sink "Event"; the other constructor passes a
        // caller-chosen label.
        sink = new CommonSink(Helpers.staticString("Event"));
    }

    public EventSinkWrapper(String label) {
        sink = new CommonSink(label);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return this.sink.addListener(listener);
    }

    @Override
    public void associateContext(long type, Object context) {
        this.sink.associateContext(type, context);
    }

    @Override
    public void clearContext(long type) {
        this.sink.clearContext(type);
    }

    @Override
    public void deriveContext(GEventSink sink) {
        // Here the parameter shadows the field, so the argument is another sink passed straight to
        // the inner one.
        this.sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // With a briroto instance, Helpers.wrapThis(this) is passed as the event source, so
        // listeners get this wrapper rather than the inner CommonSink. Without one, the overload
        // without a source is used.
        if (null != briroto) {
            this.sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
        } else {
            // This branch only runs when briroto is null, so null is what gets forwarded.
            this.sink.eventsOccurred(briroto, type, code, extra);
        }
    }

    @Override
    public Object getContext(long type) {
        return this.sink.getContext(type);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return this.sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return this.sink.getListeners();
    }

    @Override
    public boolean hasContext(long type) {
        return this.sink.hasContext(type);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return this.sink.removeListener(listener);
    }
}
