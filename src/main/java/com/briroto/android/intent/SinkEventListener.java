/*
 * Watches one event sink for the View activity until the sink yields a ticket, group or code, then
 * asks the activity to follow it. The constructor attaches the listener to the sink at once.
 * View.unregisterSink later detaches it and clears the sink field. Each branch that acts on a
 * delivered object, and the second mask check of each event type, ends with unregisterSink. A
 * wrong object type under the first mask leaves the listener waiting for a later event.
 */
package com.briroto.android.intent;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.lib.Debug;

/**
 * Event listener used to decode invite codes.
 */
public final class SinkEventListener implements GEventListener
{
    /**
     * Not final because unregisterSink sets it to null after detaching; null means this listener
     * is no longer attached.
     */
    public GEventSink sink;
    public final View view;

    public SinkEventListener(final View v, final GEventSink s)
    {
        view = v;
        Debug.log(Debug.INFO, "[VIEW] Sink: " + s.toString());
        sink = s;
        // Registration happens in the constructor, so the caller receives a listener already
        // attached to the sink.
        sink.addListener(this);
    }

    @Override
    public final void eventsOccurred(final GBriroto briroto, final int type, final int code, final Object object)
    {
        final View thisActivity = view;

        // For type 4, any bit of 0x84 triggers a lookup of the ticket's code; otherwise any bit of
        // 0x190800 only stops listening.
        if (4 == type)
        {
            if (0 != (code & 0x84))
            {
                GTicket ticket = com.briroto.android.hal.Helpers.tryCast(object, GTicket.class);
                // A non-ticket object under these bits is skipped, and the listener stays
                // registered for a later event.
                if (ticket != null)
                {
                    // Both outcomes unregister; the found or not-found split only decides whether
                    // a warning is logged.
                    if (View.followByCode(thisActivity, ticket.getCode()))
                    {
                        // Found the ticket - unregister the listener.
                        thisActivity.unregisterSink(this);
                    }
                    else
                    {
                        // Decoded, but no matching ticket was found.
                        Debug.log(Debug.WARNING, "[VIEW] Ticket (" + ticket.getCode() + ") was decoded, but then not found.");
                        thisActivity.unregisterSink(this);
                    }
                }
            }
            else if (0 != (code & 0x190800))
            {
                thisActivity.unregisterSink(this);
            }
        }
        else if (10 == type)
        {
            // For type 10, a GGroup under bit 0x100 is followed directly rather than matched by
            // code; a non-group object leaves the listener registered.
            if (0 != (code & 0x100))
            {
                GGroup group = com.briroto.android.hal.Helpers.tryCast(object, GGroup.class);
                if (group != null)
                {
                    thisActivity.followGroup(group);
                    thisActivity.unregisterSink(this);
                }
            }
            else if (0 != (code & 0x40001))
            {
                thisActivity.unregisterSink(this);
            }
        }
        else if (2 == type)
        {
            // For type 2, the object under bit 1 is the code itself as a String, looked up through
            // followByCode like a ticket's code.
            if (0 != (code & 1))
            {
                String codeStr = com.briroto.android.hal.Helpers.tryCast(object, String.class);
                if (View.followByCode(thisActivity, codeStr))
                {
                    // Found the ticket - unregister the listener.
                    thisActivity.unregisterSink(this);
                }
                else
                {
                    // Decoded, but no matching ticket was found.
                    Debug.log(Debug.WARNING, "[VIEW] Ticket (" + codeStr + ") was decoded, but then not found.");
                    thisActivity.unregisterSink(this);
                }
            }
            else if (0 != (code & 2))
            {
                thisActivity.unregisterSink(this);
            }
        }
    }
}
