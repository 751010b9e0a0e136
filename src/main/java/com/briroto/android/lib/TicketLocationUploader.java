package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Used to upload the device's location for tickets at their start time.
 */
public final class TicketLocationUploader implements GEventListener
{
    /**
     * Waits for a user location update, posts that location for each pending ticket stamped with the ticket start
     * time, and then stops listening.
     */
    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int why, Object source)
    {
        // Only type 1 events with bit 0x100 set in why are handled. All others are ignored.
        if ((1 == type) &&
            (0 != (why & 0x100)))
        {
            GLocation loc;
            GBrirotoPrivate brirotoPrivate = _briroto;

            //check for location on the self user and make sure the user hasn't disabled location sharing.
            if ((null != (loc = brirotoPrivate.getUserManager().getSelf().getLocation())) &&
                brirotoPrivate.getConfig().isSharingLocation())
            {
                GTicketPrivate ticket;
                GLinkedList locationList;
                // _tickets must be non-null here.
                int size = _tickets.size();

                for (int i = 0; i < size; i++)
                {
                    ticket = (GTicketPrivate) _tickets.elementAt(i);

                    //clone this location so the original is not modified
                    GLocationPrivate locCopy = (GLocationPrivate) loc.clone();

                    //set the time stamp of the location.
                    locCopy.setTime(ticket.getStartTime());

                    locationList = new GLinkedList();
                    locationList.addLast(locCopy);

                    GVector ticketIds = new GVector();
                    ticketIds.addElement(ticket.getId());

                    // Each ticket gets its own job, holding one location and one id, so each post
                    // carries that ticket's own start time.
                    AppendLocationJob job = new AppendLocationJob(brirotoPrivate, ticketIds, locationList);

                    brirotoPrivate.getServerPost().invokeEndpoint(job, false);

                    // The append is marked complete as soon as the job is handed over, before any
                    // server response.
                    brirotoPrivate.getTicketProtocol().appendCompleted(ticket);
                }
                // One doPost runs after all jobs are invoked.
                brirotoPrivate.getServerPost().doPost();

                // One location serves every pending ticket once. Stopping then clears the list and
                // unregisters this listener.
                this.stop();
            }
        }
    }

    /**
     * Stops listening for locations and clears the pending tickets.
     */
    public final void stop()
    {
        // With a null or empty list this does nothing, leaving the listener and location updates
        // untouched.
        if ((null != _tickets) &&
            (0 < _tickets.size()))
        {
            GBrirotoPrivate brirotoPrivate = _briroto;

            //this will stop location from being sampled by briroto
            brirotoPrivate.removeListener(Helpers.wrapThis(this));

            //this will stop android location provider from giving updates
            brirotoPrivate.getLocationManager().stopLocation(false);

            _tickets.removeAllElements();
        }
    }
    /**
     * Briroto reference.
     */
    public GBrirotoPrivate _briroto;

    /**
     * List of tickets that don't have locations yet.
     */
    public GVector _tickets;
}
