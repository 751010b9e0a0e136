package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

class Event implements GEvent
{
    public Event(GEventListener source, int listener, int events, GCommon obj)
    {
        _source = source;
        _listener = listener;
        _events = events;
        _obj = obj;
    }

    public void send(GBriroto briroto)
    {
        _source.eventsOccurred(briroto, _listener, _events, _obj);
    }

    public static void sendAsync(GBriroto briroto, GEventListener source, int listener, int events, GCommon obj)
    {
        GEvent e = new Event(source, listener, events, obj);
        // The event is queued on the Briroto handler rather than sent here, so the listener runs
        // later on the handler's thread, never inside this call.
        briroto.getHandler().post(new AsyncEventTask(briroto, e));
    }

    private static class AsyncEventTask implements Runnable
    {
        private GBriroto _briroto;
        private GEvent _event;

        public AsyncEventTask(GBriroto briroto, GEvent e)
        {
            _briroto = briroto;
            _event = e;
        }

        public void run()
        {
            // Events still queued when Briroto stops are dropped and never reach the listener.
            if (_briroto.isStarted()) {
                _event.send(_briroto);
            }
        }
    }

    private GEventListener _source;
    private int _listener;
    private int _events;
    private GCommon _obj;
}
