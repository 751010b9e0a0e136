/*
 * Routes each result broadcast to one of the two public listener fields, based on the event extra
 * read through BrirotoCallbackParams. It unregisters itself from the context once no further
 * events are expected. Both listeners are read into locals once per broadcast, so a field
 * reassigned during dispatch does not split one broadcast between old and new listeners. Empty or
 * unrecognised events change nothing.
 */
package com.briroto.android.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class used to process target responses from Create.
 */
public final class BrirotoBroadcastReceiver extends BroadcastReceiver
{
    public BrirotoApp.StatusListener statusListener;
    public BrirotoApp.EventsListener eventsListener;

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final BrirotoApp.StatusListener localStatusListener = statusListener;
        final BrirotoApp.EventsListener localEventsListener = eventsListener;
        final BrirotoCallbackParams gcp = new BrirotoCallbackParams(intent);

        final String event = gcp.getEvent();
        if (!Helpers.isEmpty(event))
        {
            if ("creating".equals(event))
            {
                if (localEventsListener != null)
                {
                    localEventsListener.brirotoCreating(gcp);
                }
            }
            else if ("created".equals(event))
            {
                if (localEventsListener != null)
                {
                    localEventsListener.brirotoCreated(gcp);
                }
            }
            else if ("failed_to_create".equals(event))
            {
                if (localStatusListener != null)
                {
                    localStatusListener.brirotoFailedToCreate(gcp);
                }
                // A failed create ends the exchange, so the receiver removes itself right after
                // notifying the status listener.
                context.unregisterReceiver(this);
            }
            else if ("done_sending".equals(event))
            {
                if (localStatusListener != null)
                {
                    localStatusListener.brirotoDoneSending(gcp);
                }
                // Stays registered while an events listener exists, so later duration_changed
                // broadcasts still reach it.
                if (localEventsListener == null)
                {
                    context.unregisterReceiver(this);
                }
            }
            else if ("duration_changed".equals(event))
            {
                if (localEventsListener != null)
                {
                    localEventsListener.brirotoDurationChanged(gcp);
                }
                // Remaining time of zero or below means the last duration update has arrived, so
                // the receiver removes itself then.
                if (0L >= gcp.getRemaining())
                {
                    context.unregisterReceiver(this);
                }
            }
        }
    }
}
