/*
 * Fans events from a source out to a list of listeners on the handler's main thread. Calls from
 * another thread, and calls made while a dispatch is already running, are posted through the
 * handler as an EventWrapper, which later replays them through eventsOccurredCore. The _spreading
 * flag marks a dispatch in progress. While it is set, addListener, removeListener and
 * removeAllListeners only queue into _toAdd and _toRemove, leaving the enumerated list alone. The
 * queues are applied once the loop ends.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GListenerLite;

import java.util.Enumeration;

class SinkLite implements GCommon
{
    public SinkLite(GHandler handler)
    {
        _handler = handler;
        _listeners = new GVector<GListenerLite>();
        _spreading = false;
        _toAdd = new GVector<GListenerLite>();
        _toRemove = new GVector<GListenerLite>();
    }

    /**
     * Rejects duplicates by equality. The hash code is a cheap first filter before equals, and the
     * method returns false when an equal listener is already present.
     */
    private boolean addListenerCore(GListenerLite listener)
    {
        // Is this listener already in the list?
        int hashCode = listener.hashCode();
        for (int i = 0, len = _listeners.size(); i < len; ++i)
        {
            GListenerLite sub = _listeners.elementAt(i);
            if ((sub.hashCode() == hashCode) && sub.equals(listener))
                return false;
        }

        _listeners.addElement(listener);
        return true;
    }

    public boolean addListener(GListenerLite listener)
    {
        boolean added = false;

        if (listener == null)
            return false;

        // During a dispatch the listener is only queued, so this reports true even if the listener
        // is dropped as a duplicate when the queue is applied.
        if (_spreading)
        {
            _toAdd.addElement(listener);
            added = true;
        }
        else
        {
            added = addListenerCore(listener);
        }

        return added;
    }

    public boolean removeListener(GListenerLite listener)
    {
        boolean removed = false;

        if (listener == null)
            return false;

        // A queued removal likewise reports true whether or not the listener is in the list.
        if (_spreading)
        {
            _toRemove.addElement(listener);
            removed = true;
        }
        else
        {
            removed = _listeners.removeElement(listener);
        }

        return removed;
    }

    public boolean removeAllListeners()
    {
        if (_spreading)
        {
            // Only listeners present now are queued, so ones sitting in _toAdd from the same
            // dispatch are still added afterwards.
            for (int i = 0, len = _listeners.size(); i < len; ++i)
            {
                GListenerLite listener = _listeners.elementAt(i);
                _toRemove.addElement(listener);
            }
        }
        else
        {
            _listeners.removeAllElements();
        }

        return true;
    }

    public GArray<GListenerLite> getListeners()
    {
        // Returns the live list itself, so callers see later additions and removals.
        return _listeners;
    }

    public void eventsOccurred(GBrirotoLite src, int events, Object param1, Object param2)
    {
        // With no listeners registered when the call is made, the event is dropped rather than
        // posted.
        if (_listeners.size() != 0)
        {
            if (!_handler.isMainThread())
            {
                _handler.post(new EventWrapper(Helpers.wrapThis(this), src, events, param1, param2));
            }
            else
            {
                // A listener that raises another event during dispatch ends up here. Posting it
                // keeps the nested event from starting a second enumeration inside the first, and
                // it runs after the current pass finishes.
                if (_spreading)
                    _handler.post(new EventWrapper(Helpers.wrapThis(this), src, events, param1, param2));
                else
                    eventsOccurredCore(src, events, param1, param2);
            }
        }
    }

    public void eventsOccurredCore(GBrirotoLite src, int events, Object param1, Object param2)
    {
        _spreading = true;
        for (Enumeration<GListenerLite> iter = _listeners.elements(); iter.hasMoreElements(); )
        {
            GListenerLite listener = iter.nextElement();
            listener.eventsOccurred(src, events, param1, param2);
        }
        _spreading = false;

        // Additions are applied before removals, so a listener both added and removed during one
        // dispatch ends up absent. Add then remove leaves it removed. Remove then add finds it
        // still present, skips the add, and then removes it.
        if (_toAdd.size() > 0)
        {
            for (Enumeration<GListenerLite> iter = _toAdd.elements(); iter.hasMoreElements(); )
            {
                GListenerLite newListener = iter.nextElement();
                addListenerCore(newListener);
            }
            _toAdd.removeAllElements();
        }

        if (_toRemove.size() > 0)
        {
            for (Enumeration<GListenerLite> iter = _toRemove.elements(); iter.hasMoreElements(); )
            {
                GListenerLite remListener = iter.nextElement();
                _listeners.removeElement(remListener);
            }
            _toRemove.removeAllElements();
        }
    }

    /**
     * Captures one event and its arguments so the handler can replay it later through the sink's
     * eventsOccurredCore.
     */
    private static class EventWrapper implements Runnable
    {
        public EventWrapper(SinkLite sink, GBrirotoLite src, int events, Object param1, Object param2)
        {
            _sink = sink;

            _src = src;
            _events = events;
            _param1 = param1;
            _param2 = param2;
        }

        @Override
        public void run()
        {
            _sink.eventsOccurredCore(_src, _events, _param1, _param2);
        }

        private SinkLite _sink;
        private GBrirotoLite _src;
        private int _events;
        private Object _param1;
        private Object _param2;
    }

    private GHandler _handler;
    private GVector<GListenerLite> _listeners;
    private boolean _spreading;
    private GVector<GListenerLite> _toAdd;
    private GVector<GListenerLite> _toRemove;
}
