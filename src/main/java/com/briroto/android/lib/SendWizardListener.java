package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.GUiControlListener;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GTicketLite;

class SendWizardListener implements GUiControlListener
{

        public SendWizardListener(GTicketLite ticketLite, GBriroto briroto, GTicket ticket)
        {
            _ticketLite = ticketLite;
            _briroto = briroto;
            _ticket = ticket;
        }

        public void onCompleted()
        {
            // The lite ticket is attached under the same context key used to find the lite
            // Briroto.
            _ticket.associateContext(281474976714753L, _ticketLite);
            if (!_briroto.sendTicket(_ticket))
            {
                // A failed send removes the association again.
                _ticket.clearContext(281474976714753L);
            }
            
            // The references are dropped after use. A later onCancelled then passes a null
            // briroto, which dispatches nothing.
            _ticketLite = null;
            _briroto = null;
        }

        public void onCancelled()
        {
            SendWizardListener.wizardCancelled(_ticketLite, _briroto);
            _ticketLite = null;
            _briroto = null;
        }

        /**
         * Static so it can be called without a listener. Nothing is dispatched without a briroto
         * or a lite context, and the event is 1024 carrying the lite ticket.
         */
        public static void wizardCancelled(GTicketLite ticketLite, GBriroto briroto)
        {
            // Dispatch canceled event back to proxy.
            if (briroto != null)
            {
                GBrirotoLite brirotoLite = (GBrirotoLite)briroto.getContext(281474976714753L);
                if (brirotoLite != null)
                {
                    brirotoLite.eventsOccurred(brirotoLite, 1024, ticketLite, null);
                }
            }
        }

        private GTicketLite _ticketLite;
        private GBriroto _briroto;
        private GTicket _ticket;
}
