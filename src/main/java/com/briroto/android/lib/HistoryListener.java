package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.ControlsFactory;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GInviteLite;
import com.briroto.android.lite.GTicketLite;

/**
 * Bridges Briroto and ticket events to the lite API. Lite objects are kept as context under the
 * tag 281474976714753L. Flags are tested in an else-if chain, so only the first matching flag of a
 * combined event is handled.
 */
class HistoryListener implements GEventListener
{
    ///// Construction ///////////////////////////////////////////////

    /** Create the listener */
    public HistoryListener(GBrirotoLite brirotoLite)
    {
        // Cache state.
        _brirotoLite = brirotoLite;
    }


    ///// GEventListener Methods /////////////////////////////////////

    /**
     * Receive events from a GBriroto object.  This method should be used for
     * handling events returned by the GBriroto object.
     *
     * @param briroto  The GBriroto instance the events have occurred on.
     * @param type     Type constant defining where the events occurred.
     * @param events   Event type flags.
     * @param c        Context object associated  with this event.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object c)
    {
        // We are only interested in Briroto's own events.
        if (1 == type)
        {
            // Check for start briroto
            if ((events & 0x100) != 0)
            {
                // Associate the host lite object against the briroto.
                briroto.associateContext(281474976714753L, _brirotoLite);
            }
            else if((events & 0x80) != 0)
            {
                // Load the avatar
                briroto.getUserManager().getSelf().getAvatar().load();

                // Dispatch briroto changed event
                _brirotoLite.eventsOccurred(_brirotoLite, 2, null, null);
             }
            // Check for stop briroto
            else if ((events & 0x200) != 0)
            {
                // Stop the lite instance.
                _brirotoLite.stop();

                // Drop the lite object from the Briroto context.
                briroto.clearContext(281474976714753L);
            }
            else if ((events & 4) != 0)
            {
                // Forward along.
                _brirotoLite.eventsOccurred(_brirotoLite, 1, 1L, null);
            }
            else if ((events & 0x20) != 0)
            {
                // Forward along.
                _brirotoLite.eventsOccurred(_brirotoLite, 1, 2L, null);
            }
            else if((events & 0x2000000) != 0)
            {
                // The rate-limit flag only shows a toast; nothing is forwarded to the lite object.
                ControlsFactory.showToastRateLimited();
            }
            else if ((events & 0x20000) != 0)
            {
                // For this flag the context object must be a ticket, or the cast fails.
                GTicket innerTicket = (GTicket) c;

                // Fetch the outer ticket and if not found, allocate a new one.
                GTicketLite outerTicket = (GTicketLite) innerTicket.getContext(281474976714753L);
                // An existing lite wrapper is reused, so one ticket keeps the same lite object
                // across repeated events.
                if (null == outerTicket)
                {
                    outerTicket = new TicketLite(innerTicket);
                    // Stored under the same tag that the 0x40000 and 0x80000 branches read back.
                    innerTicket.associateContext(281474976714753L, outerTicket);
                }

                // Register for future events. The ticket's sink drops an equal listener, so a
                // repeated event adds none.
                innerTicket.addListener(new TicketListener(_brirotoLite, outerTicket));

            }
            else if ((events & 0x40000) != 0)
            {
                GTicket innerTicket = (GTicket) c;
                // This is null if the ticket never passed through the 0x20000 branch, and null is
                // then forwarded as is.
                GTicketLite ticket = (GTicketLite) innerTicket.getContext(281474976714753L);
                _brirotoLite.eventsOccurred(_brirotoLite, 16, ticket, null);
                // The context is cleared only after forwarding, so listeners still receive the
                // lite ticket.
                innerTicket.clearContext(281474976714753L);
            }
            else if((events & 0x80000) != 0)
            {
                GTicket innerTicket = (GTicket)c;
                GTicketLite ticket = (GTicketLite)innerTicket.getContext(281474976714753L);
                // Unlike the 0x40000 branch, the lite ticket stays associated with the ticket
                // here.
                _brirotoLite.eventsOccurred(_brirotoLite, 32, ticket, null);
            }
        }
    }


    ///// Inner Classes //////////////////////////////////////////////

    private static class TicketListener implements GEventListener
    {
        ///// Construction ///////////////////////////////////////////////////////

        /**
         * Create a ticket listener
         *
         * @param brirotoLite
         *        The briroto lite we are listening for.
         * @param ticketLite
         *        The ticket lite associated with the ticket we are listening for.
         */
        public TicketListener(GBrirotoLite brirotoLite, GTicketLite ticketLite)
        {
            // Cache state.
            _brirotoLite = brirotoLite;
            // The cast is needed because convert() is used below and is called through the private
            // interface.
            _ticketLite = (GTicketLitePrivate) ticketLite;
        }


        ///// GEventListener Methods /////////////////////////////////////////////

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int events, Object c)
        {
            // We are only interested in Ticket's own events.
            if(4 == type)
            {
                // For type 4 the context is the ticket itself; its lite wrapper is the one passed
                // at construction.
                GTicket ticket = (GTicket) c;

                // Check for start of a ticket.
                if ((events & 1) != 0)
                {
                    // Forward along.
                    _brirotoLite.eventsOccurred(_brirotoLite, 4, _ticketLite, null);
                }
                else if ((events & 0x2000) != 0)
                {
                    // Forward along.
                    _brirotoLite.eventsOccurred(_brirotoLite, 64, _ticketLite, null);
                }
                else if ((events & 0x10000) != 0)
                {
                    // Forward along.
                    _brirotoLite.eventsOccurred(_brirotoLite, 256, _ticketLite, null);
                }
                // Check for briroto added to ticket.
                else if((events & 0x1000) != 0)
                {
                    // Complete the client side send of destination or open invites
                    // and forward each of them as a lite object.
                    GArray<GInvite> invites = ticket.getInvites();

                    // Each qualifying invite produces its own forwarded event, with the converted
                    // invite as the last argument.
                    for(int i = 0, len = invites.length(); i < len; i++)
                    {
                        GInviteLite invite;
                        GInvite outerInvite = invites.at(i);
                        // Only invites of type 6 or in state 3 are completed and forwarded; all
                        // others are left unchanged.
                        if((6 == outerInvite.getType()) ||
                            (3 == outerInvite.getState()))
                        {
                            // Patch up the invite.
                            outerInvite.completeClientSideSend(true);
                            // Convert into a lite object.
                            invite = _ticketLite.convert(outerInvite);
                            // Forward along this addition.
                            _brirotoLite.eventsOccurred(_brirotoLite, 128, _ticketLite, invite);
                        }
                    }
                }
                else if((events & 0x4000) != 0)
                {
                    _brirotoLite.eventsOccurred(_brirotoLite, 512, _ticketLite, null);
                }
                else if((events & 2) != 0)
                {
                    _brirotoLite.eventsOccurred(_brirotoLite, 8, _ticketLite, null);
                }
            }
        }


        /** Listeners for the same lite ticket are equal. */
        @Override
        public boolean equals(Object other)
        {
            return (other instanceof TicketListener) && (((TicketListener) other)._ticketLite == _ticketLite);
        }

        @Override
        public int hashCode()
        {
            return System.identityHashCode(_ticketLite);
        }


        ///// Members ////////////////////////////////////////////////////////////

        /** The briroto lite we are listening for. */
        private GBrirotoLite _brirotoLite;
        /** The ticket lite we are listening for. */
        private GTicketLitePrivate _ticketLite;
    }


    ///// Members ////////////////////////////////////////////////////

    /** Reference to the briroto instance  we are a listener for.*/
    private GBrirotoLite _brirotoLite;
}
