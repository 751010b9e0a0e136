/*
 * Keeps a per-card count of tracking requests and, while a card is tracked, listens to that card's
 * activity so activity changes trigger a card sync. It also listens to the network and card
 * managers. A network event with bit 0x20 queues a ticket drop request for each other member of a
 * tracked card whose ticket has a state bit of 0x12. A card-manager event with bit 4 drops all
 * tracking for that card. start must run before the methods that read briroto.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class CardTrackingManager implements GEventListener
{
    /**
     * Set by start and cleared by stop; startTracking, pushCardUpdate and postMembersTickets all
     * dereference it.
     */
    public GBrirotoPrivate                  briroto;
    /**
     * Maps each tracked card to how many callers asked to track it; its keys are the cards walked
     * by hasActiveTicket and postMembersTickets.
     */
    public ReferenceCounter<GCard>          trackedCards;

    public CardTrackingManager()
    {
        trackedCards = new ReferenceCounter<GCard>();
    }

    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;

        // The same wrapThis(this) form is used for every listener add and remove in this class.
        GEventListener listener = Helpers.wrapThis(this);
        this.briroto.getNetworkManager().addListener(listener);
        this.briroto.getCardManager().addListener(listener);
    }

    public int startTracking(GCard card)
    {
        Debug.log(1, "[CardTrackingManager:starTracking] card: " + Helpers.safeStr(card.getId()));
        
        // The activity listener is attached only on a card's first request, e.g. tracking the same
        // card twice returns 1 then 2 and attaches once; the delayed post is scheduled on every
        // call.
        int count = trackedCards.add(card);
        if (1 == count)
        {
            addCardListener(card);
        }

        // Kick off a post with a 5 second delay.
        briroto.getServerPost().doPost(5000);

        return count;
    }

    public int stopTracking(GCard card)
    {
        Debug.log(1, "[CardTrackingManager.stopTracking] card: " + Helpers.safeStr(card.getId()));
        
        // The activity listener is detached only when the count drops to 0, so a card tracked
        // twice needs two stopTracking calls.
        int count = trackedCards.remove(card);
        if (0 == count)
        {
            removeCardListener(card);
        }
        return count;
    }

    public int getNumTrackers(GCard card)
    {
        return trackedCards.getCount(card);
    }

    public Enumeration<GCard> getTracking()
    {
        return trackedCards.keys();
    }

    public boolean hasActiveTicket()
    {
        // Returns true as soon as any tracked card has a non-self member whose ticket has a state
        // bit of 0x12; postMembersTickets picks members with the same filter.
        Enumeration<GCard> cards = trackedCards.keys();
        while (cards.hasMoreElements())
        {
            GArray<GCardMember> members = cards.nextElement().getMembers();
            int length = members.length();
            int i = 0;
            while (i < length)
            {
                GCardMember other = members.at(i);
                i++;

                // Find the first other member that has an active ticket.
                if (other.isSelf() == true) {
                    continue;
                }

                GCardTicket cardIncidentInfo = other.getTicket();
                if (cardIncidentInfo == null) {
                    continue;
                }

                GTicket ticket = (GTicketPrivate)cardIncidentInfo.getTicket();
                if ((ticket != null) && ((ticket.getState() & 0x12) != 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Listeners are removed only from managers still present. Afterwards briroto and trackedCards
     * are both null, so no other method may be called.
     */
    public void stop()
    {
        GEventListener listener = Helpers.wrapThis(this);
        if (null != briroto.getNetworkManager()) {
            briroto.getNetworkManager().removeListener(listener);
        }
        if (null != briroto.getCardManager()) {
            briroto.getCardManager().removeListener(listener);
        }

        trackedCards.clear();
        trackedCards = null;
        briroto = null;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object obj)
    {
        // Events are told apart by type1 and a flag bit in type2; other types and bits are
        // ignored.
        if (5 == type1)
        {
            if ((type2 & 0x20) != 0)
            {
                postMembersTickets();
            }
        }
        else if (21 == type1)
        {
            // removeCardListener also drains the card's count, so every tracker of that card is
            // dropped at once rather than one at a time.
            if ((type2 & 4) != 0)
            {
                GCard card = (GCard)obj;
                if (getNumTrackers(card) > 0)
                {
                    // Stop monitoring the card.
                    removeCardListener(card);
                }
            }
        }
        else if (23 == type1)
        {
            // The activity object supplies the card id; pushCardUpdate ignores ids of cards that
            // are not found or not tracked.
            if ((type2 & 1) != 0)
            {
                // Request a sync for the card.
                pushCardUpdate(((GCardActivity)obj).getCardId());
            }
        }
    }

    public final void addCardListener(GCard card)
    {
        GEventListener listener = Helpers.wrapThis(this);
        GCardActivity activity = card.getActivity();
        activity.addListener(listener);
    }

    public final void removeCardListener(GCard card)
    {
        while (trackedCards.remove(card) > 0);

        // The loop above keeps calling remove until it reports 0, so the count is driven down to 0
        // whatever it was before the listener is detached.
        GEventListener listener = Helpers.wrapThis(this);
        GCardActivity activity = card.getActivity();
        activity.removeListener(listener);
    }

    public final void pushCardUpdate(String cardId)
    {
        // A sync task is built only for a card the card manager knows and that has at least one
        // tracker.
        GCard card = briroto.getCardManager().findCardByCardId(cardId);
        if ((null != card) && (getNumTrackers(card) > 0))
        {
            new CardSelfStateTask(briroto, (GCardPrivate)card).requestCardSync();
        }
    }

    public final void postMembersTickets()
    {
        // Nothing is queued while briroto is inactive, or while the server post still has
        // endpoints or location uploads in progress, so a new batch waits until the earlier work
        // is done.
        if (briroto.isActive() == false) {
            return;
        }

        // Check to make sure our last request completed.
        GServerPost network = briroto.getServerPost();
        if ((network.areEndpointsPartiallyInvoked() == true) ||
            (network.areLocationsPartiallyUploaded() == true))
        {
            return;
        }

        Enumeration<GCard> cards = trackedCards.keys();
        while (cards.hasMoreElements())
        {
            GArray<GCardMember> members = cards.nextElement().getMembers();
            int length = members.length();
            int i = 0;
            while (i < length)
            {
                GCardMemberPrivate member = (GCardMemberPrivate)members.at(i);
                i++;

                // Skip our own membership.
                if (member.isSelf() == true) {
                    continue;
                }

                // Find the ticket for this member.
                GCardTicket cardIncidentInfo = member.getTicket();
                if (cardIncidentInfo == null) {
                    continue;
                }

                GTicketPrivate ticket = (GTicketPrivate)cardIncidentInfo.getTicket();
                if (ticket == null) {
                    continue;
                }

                if ((ticket.getState() & 0x12) == 0) {
                    continue;
                }

                // Members whose ticket has no user are skipped, since the drop request is built
                // for that user.
                GUserPrivate overrideSelf = (GUserPrivate)ticket.getUser();
                if (overrideSelf == null) {
                    continue;
                }

                // Each qualifying member gets its own request carrying the member and its card
                // ticket, passed to invokeEndpoint with false.
                CardTicketDropAction job = new CardTicketDropAction(briroto, overrideSelf, ticket, true);
                job.cardMember = member;
                job.cardTicket = cardIncidentInfo;
                network.invokeEndpoint(job, false);
            }
        }
    }
}
