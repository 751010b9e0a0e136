/*
 * Holds one listener call, with its event type, detail and payload, so it can be delivered later
 * instead of at once. postEvent wraps the values in an event, places it in a TaskRunnable of kind
 * 5 aimed at the instance, and posts that runnable through the instance's handler. send then
 * forwards the stored values unchanged to the listener.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

public class EventNotification implements GEvent {

    public GEventListener listener;
    public int eventType;
    public int eventDetail;
    public GCommon payload;

    //--------------------------------------------------------------------------
    // GEvent Interface
    //--------------------------------------------------------------------------
    @Override
    public void send(GBriroto briroto) {
        // The instance passed in here, not a stored one, is handed to the listener.
        this.listener.eventsOccurred(briroto, this.eventType, this.eventDetail, this.payload);
    }

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    public EventNotification(GEventListener listener, int eventType, int eventDetail, GCommon payload) {
        this.listener = listener;
        this.eventType = eventType;
        this.eventDetail = eventDetail;
        this.payload = payload;
    }

    //--------------------------------------------------------------------------
    // Public Static Functions
    //--------------------------------------------------------------------------
    public static void postEvent(GBriroto briroto, GEventListener listener, int eventType, int eventDetail, GCommon payload) {
        // Setup the new event notification
        EventNotification event = new EventNotification(listener, eventType, eventDetail, payload);

        // Post this event
        GHandler handler = briroto.getHandler();
        // Kind 5 selects what the runnable does; the instance becomes its target and the event its
        // parameters.
        TaskRunnable r = new TaskRunnable(5);
        r._target = briroto;
        r._parameters = event;
        handler.post(r);
    }
}
