package com.briroto.android.briroto.platform;

import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.Strings;

/**
 * Sends SMS invites through the device's messaging activity, one at a time. Intents wait in
 * _shareQueue, only the head is started, and sendNextSmsIfNeeded starts the next one.
 */
public class ClientSmsManager implements GEventListener
{
    public ClientSmsManager()
    {
    }

    /**
     * The invite is marked as sent as soon as its intent is queued, before the messaging activity
     * has run.
     */
    private void sendCardInvite(GCardInvite cardInvite)
    {
        GInvite invite = cardInvite.getInvite();
        invite.initiateClientSideSend();
        enqueueSmsShare(G.get().getApplicationContext(), invite);
        invite.completeClientSideSend(true);
    }

    private void sendInvitesIfneeded(final GTicket ticket)
    {
        final GArray<GInvite> invites = ticket.getInvites();
        for (final GInvite invite : invites) {
            // waiting invites (state 3) of the SMS type (3)
            if (3 == invite.getState()) {
                if (3 == invite.getType()) {
                    invite.initiateClientSideSend();
                    enqueueSmsShare(G.get().getApplicationContext(), ticket, invite);
                    invite.completeClientSideSend(true);
                }
            }
        }
    }

    public void enqueueSmsShare(Context context, GTicket ticket, GInvite invite)
    {
        // Message priority is the invite text, then the ticket message followed by a space and the
        // URL, then the URL alone. For example, "On my way" becomes "On my way <url>".
        String message = invite.getText();
        if (Helpers.isEmpty(message)) {
            if (null != ticket && !Helpers.isEmpty(ticket.getMessage())) {
                message = Strings.concat3(ticket.getMessage(), " ", invite.getUrl());
            } else {
                message = invite.getUrl();
            }
        }
        // A null intent queues nothing.
        Intent intent = Helpers.createIntentForSmsShare(G.get().getApplicationContext(), invite.getAddress(), message);
        if (intent != null) {
            _shareQueue.add(intent);
            // if not already busy sending
            if (1 == _shareQueue.size()) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Registers itself on new tickets, cards and card invites so that their later events also
     * arrive here.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int e, int p0, Object p1)
    {
        if (1 == e) {
            if ((p0 & 0x8000) != 0) {
                GTicket ticket = Helpers.tryCast(p1, GTicket.class);
                ticket.addListener(this);
            }
        } else if (4 == e) {
            if ((p0 & 0x21000) != 0) {
                GTicket ticket = Helpers.tryCast(p1, GTicket.class);
                if (null != ticket) {
                    sendInvitesIfneeded(ticket);
                }
            } else if ((p0 & 0x90000) != 0) {
                GTicket ticket = Helpers.tryCast(p1, GTicket.class);
                // If several invites are in state 8, the last one found is reported.
                GInvite undeliverableInvite = null;
                if (null != ticket) {
                    final GArray<GInvite> invites = ticket.getInvites();
                    for (final GInvite invite : invites) {
                        if (invite.getState() == 8) {
                            undeliverableInvite = invite;
                        }
                    }
                }

                if (null != undeliverableInvite && undeliverableInvite.getType() == 3) {
                    // Notify the user that there has been a problem
                    G.get().showSnack(R.string.unable_to_send_sms, 3000);
                    // Provide fail safe by putting the URL on the clipboard.
                    GClipboard clipboard = HalFactory.createClipboard(G.get().getApplicationContext());
                    // The clipboard gets the same form as the fallback SMS text: the ticket
                    // message, a space, then the URL.
                    if (Helpers.isEmpty(ticket.getMessage())) {
                        clipboard.copy(undeliverableInvite.getUrl());
                    } else {
                        clipboard.copy(ticket.getMessage() + Helpers.staticString(" ") + undeliverableInvite.getUrl());
                    }
                }
            }
        } else if (21 == e) {
            // If cards are added, then make sure you are listening for them to change.
            if ((p0 & 8) != 0) {
                GArray<GCard> cards = briroto.getCardManager().getCards();
                for (GCard card : cards) {
                    card.addListener(this);
                }
            }

            // We need to plan on listening to any card that might be added in the future.
            if ((p0 & 2) != 0) {
                GCard card = (GCard)p1;
                card.addListener(this);
            }
        } else if (22 == e) {
            // If invites are added, then make sure you are listening for them to change.
            if ((p0 & 0x80) != 0) {
                GCardInvite cardInvite = (GCardInvite)p1;
                cardInvite.addListener(this);
            }
        } else if (25 == e) {
            // If it is time to send the card then do so.
            if ((p0 & 1) != 0) {
                GCardInvite cardInvite = (GCardInvite)p1;
                sendCardInvite(cardInvite);
                // Returning here keeps a single event that also carries the 4 flag from being
                // handled as a failure.
                return;
            }

            // If there is a problem sending a card by SMS, notify the user about it.
            if ((p0 & 4) != 0) {
                GCardInvite cardInvite = Helpers.tryCast(p1, GCardInvite.class);
                GInvite invite = null;
                if (null != cardInvite) {
                    GInvite rootInvite = cardInvite.getInvite();
                    invite = rootInvite;
                }
                if (null != invite && invite.getType() == 3) {
                    // Notify the user that there has been a problem
                    G.get().showSnack(R.string.unable_to_send_sms, 3000);
                    // Provide fail safe by putting the URL on the clipboard.
                    GClipboard clipboard = HalFactory.createClipboard(G.get().getApplicationContext());
                    clipboard.copy(invite.getUrl());
                }
            }
        }
    }

    /**
     * Call once each time an SMS activity finishes. It drops the head, which is the one just
     * shown, and starts the next one with the application context. It does nothing on an empty
     * queue.
     */
    public void sendNextSmsIfNeeded()
    {
        // remove last one and, if available, start the next one
        _shareQueue.poll();
        if (_shareQueue.size() > 0) {
            Intent resume = _shareQueue.element();
            Context app = G.get().getApplicationContext();
            app.startActivity(resume);
        }
    }

    /**
     * The head is the intent currently being shown. A non-empty queue means a send is in progress.
     */
    Queue<Intent> _shareQueue = new LinkedList<Intent>();

    /**
     * With no ticket, the text falls back to the invite text or the URL alone.
     */
    public void enqueueSmsShare(Context context, GInvite invite)
    {
        enqueueSmsShare(context, null, invite);
    }
}
