package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

import unnamed.EventTask;

/**
 * Fans events out to registered listeners. While a dispatch is running, adds and removes are
 * queued in _pendingChanges and applied only after the loop, so the list being walked never
 * changes mid-dispatch.
 */
public class CommonSink implements GCommon
{
    public static final int ACTION_ADD             = 1;
    public static final int ACTION_REMOVE          = 2;

    public String                  _sinkName;
    public GVector<GEventListener> _listeners;
    /**
     * True only while the loop in eventsOccurred(GBriroto, ...) is running.
     */
    public boolean                 _dispatching;
    public GVector<ListenerEntry>  _pendingChanges;
    /**
     * Contexts are keyed by long; deriveContext copies entries in from another sink.
     */
    public GHashtable<Long,Object> _contexts;

    public CommonSink(String sinkName)
    {
        // Initialize.
        _sinkName = sinkName;
        _listeners = new GVector<GEventListener>();
        _dispatching = false;
        _pendingChanges = new GVector<ListenerEntry>();
        _contexts = new GHashtable<Long,Object>();
    }

    public boolean addListener(GEventListener listener)
    {
        // Nothing to add without a listener.
        if (null == listener) {
            return false;
        }

        // While dispatching, the listener list must not change. Queue the
        // addition so that it is applied once the dispatch is finished.
        if (_dispatching) {
            // Returns true even if the listener turns out to be a duplicate. The duplicate check
            // runs later in addListenerCore, and that result is discarded.
            _pendingChanges.addElement(new ListenerEntry(listener, ACTION_ADD));
            return true;
        }

        // Add the listener.
        return addListenerCore(listener);
    }

    public boolean removeAllListeners()
    {
        // Are we dispatching? If so, queue a removal for every listener
        // so that they are cleared after the dispatch operation.
        if (_dispatching) {
            // Add removal entry for each listener.
            final int count = _listeners.size();
            // Only currently registered listeners get removal entries. An add queued earlier in
            // the same dispatch is applied and survives.
            for (int i=0; i<count; ++i) {
                final GEventListener listener = _listeners.elementAt(i);
                _pendingChanges.addElement(new ListenerEntry(listener, ACTION_REMOVE));
            }
        } else {
            // No event dispatching so just clear them all.
            _listeners.removeAllElements();
        }

        // Always succeeds.
        return true;
    }

    public boolean removeListener(GEventListener listener)
    {
        // Nothing to remove without a listener.
        if (null == listener) {
            return false;
        }

        // Are we dispatching right now? If so, this removal
        // is pending and wants to happen after dispatch operation.
        if (_dispatching) {
            // Returns true even if the listener is not registered.
            _pendingChanges.addElement(new ListenerEntry(listener, ACTION_REMOVE));
            return true;
        }

        // Not dispatching so just remove the element now.
        return _listeners.removeElement(listener);
    }

    public static void removeAllListeners(GEventSink sink)
    {
        // Walks the cloned array instead of the live list, so each removal does not shift the
        // indices still to be visited.
        final GArray<GEventListener> listeners = sink.getListeners().clone();
        final int count = listeners.length();

        for (int i = 0; i < count; ++i) {
            sink.removeListener(listeners.at(i));
        }
    }

    public boolean hasContext(long key)
    {
        return _contexts.containsKey(key);
    }

    public void associateContext(long key, Object context)
    {
        _contexts.put(key, context);
    }

    public void clearContext(long key)
    {
        _contexts.remove(key);
    }

    public Object getContext(long key)
    {
        return _contexts.get(key);
    }

    public void deriveContext(GEventSink sink)
    {
        Enumeration<Long> keys = sink.getContextKeys();
        while (keys.hasMoreElements()) {
            Long key = keys.nextElement();
            // Keys already present here are overwritten. Keys this sink has that the other sink
            // lacks are kept.
            _contexts.put(key, sink.getContext(key));
        }
    }

    public Enumeration<Long> getContextKeys()
    {
        return _contexts.keys();
    }

    public GArray<GEventListener> getListeners()
    {
        // This is the live list, not a copy. Callers that remove while iterating should clone it
        // first, as removeAllListeners(GEventSink) does.
        return _listeners;
    }

    public void eventsOccurred(GEventSink sink, GBriroto briroto, int events, int param1, Object param2)
    {
        // Nothing to do without listeners or a briroto instance.
        if (_listeners.size() == 0 || briroto == null) {
            return;
        }

        // Events are expected on the main thread only. Events fired
        // on a background thread are reposted to the main handler.
        if (!briroto.getHandler().isMainThread()) {
            Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] Listener fired event on background " + Helpers.toString(events));
            // The original sink is passed along so the reposted event comes back through this
            // entry point on the main thread.
            briroto.getHandler().post(new EventTask(sink, briroto, events, param1, param2));
            return;
        }

        // Reentrant events are not fired directly; they are logged
        // and reposted to the main handler.
        if (_dispatching) {
            Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] Reentrant event was detected on " + _sinkName + " listener: " + Helpers.toString(events) + " events: " + Helpers.toString(param1));
            // A listener firing into this same sink mid-dispatch is deferred, so it runs after the
            // current loop finishes.
            briroto.getHandler().post(new EventTask(sink, briroto, events, param1, param2));
            return;
        }

        // All set, fire the event.
        eventsOccurred(briroto, events, param1, param2);
    }

    /**
     * Expects to run on the main thread while not already dispatching. The overload above checks
     * both conditions.
     */
    public void eventsOccurred(GBriroto briroto, int events, int param1, Object param2)
    {
        int i, count, action;
        GVector<GEventListener> localListeners;
        GEventListener listener;
        ListenerEntry entry;

        // Set flag that we're dispatching.
        _dispatching = true;

        // Do the grunt firing.
        localListeners = _listeners;
        // localListeners is the same vector, not a copy. This is fine because adds and removes are
        // queued while _dispatching is set. The count is read once.
        count = localListeners.size();

        for (i = 0; i < count; ++i) {
            listener = localListeners.elementAt(i);
            // Exceptions from one listener are logged and swallowed, so the remaining listeners
            // still get the event.
            try {
                listener.eventsOccurred(briroto, events, param1, param2);
            } catch (Exception e) {
                Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] " + listener.toString() + ".eventsOccurred trown an exception");
            }
        }

        // Flag that we're finished.
        _dispatching = false;

        // Apply the changes queued while dispatching.
        count = _pendingChanges.size();

        // Changes are applied in queue order. An add followed by a remove of the same listener
        // leaves it removed.
        for (i = 0; i < count; ++i) {
            entry = _pendingChanges.elementAt(i);

            action = entry.events;
            listener = entry.listener;

            if (ACTION_ADD == action) {
                // Duplicates are rejected here just as they are for a direct add.
                addListenerCore(listener);
            } else if (ACTION_REMOVE == action) {
                _listeners.removeElement(listener);
            }
        }

        // Clear the queued changes.
        _pendingChanges.removeAllElements();
    }

    /**
     * The listener must not be null. Returns false if an equal listener is already subscribed. The
     * hash code is compared first as a cheap filter before equals.
     */
    public final boolean addListenerCore(GEventListener listener)
    {
        final int listenerCode = listener.hashCode();
        final int count = _listeners.size();

        // Make sure the listener is not subscribed twice.
        for (int i = 0; i < count; ++i) {
            final GEventListener compareListener = _listeners.elementAt(i);

            // Match by hash code and equality.
            if ((compareListener.hashCode() == listenerCode) && compareListener.equals(listener)) {
                Debug.log(Debug.WARNING, "[CommonSink.addListenerCore] Trying to subscribe the same listener " + listener.toString() + " on " + _sinkName);
                return false;
            }
        }

        // Add it. Everything checks out.
        _listeners.addElement(listener);
        return true;
    }
}
