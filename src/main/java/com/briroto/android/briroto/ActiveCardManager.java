package com.briroto.android.briroto;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GInvite;
import com.briroto.android.lib.GRecipientsManager;
import com.briroto.android.util.ListenerList;

/**
 * Holds the private group (card) the user is working with, and a ticket builder waiting to be sent
 * to it once the group's screen is up.
 */
public class ActiveCardManager
{
    public interface ActiveCardListener
    {
        void activeCardAboutToChange(GCard oldCard);
        void activeCardChanged(GCard newCard);
    }

    private final ListenerList<ActiveCardListener> _listeners = new ListenerList<>();
    private GCard _activeCard;
    private TicketBuilder _ticketBuilder;

    public void addListener(ActiveCardListener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener(ActiveCardListener listener)
    {
        _listeners.remove(listener);
    }

    public GCard getActiveCard()
    {
        return _activeCard;
    }

    /**
     * Listeners hear about the old card first, then about the new one. Setting the same card again
     * notifies no one.
     */
    public void setActiveCard(GCard card)
    {
        if (card == _activeCard)
        {
            return;
        }

        GCard oldCard = _activeCard;
        for (ActiveCardListener listener : _listeners.getImmutableList())
        {
            listener.activeCardAboutToChange(oldCard);
        }
        _activeCard = card;
        for (ActiveCardListener listener : _listeners.getImmutableList())
        {
            listener.activeCardChanged(card);
        }
    }

    public TicketBuilder getTicketBuilder()
    {
        return _ticketBuilder;
    }

    public void setTicketBuilder(TicketBuilder ticketBuilder)
    {
        _ticketBuilder = ticketBuilder;
    }

    /**
     * Sends the waiting ticket builder to the active card: its invites go out as card invites, and
     * a builder that holds a share (a duration; the members picked for a new group hold none) shares
     * the location with the group. The builder is used once.
     */
    public void shareOrSendInvites()
    {
        TicketBuilder builder = _ticketBuilder;
        GCard card = _activeCard;
        if ((null == builder) || (null == card))
        {
            return;
        }
        _ticketBuilder = null;

        GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
        for (InviteBuilder invite : builder._invites)
        {
            GInvite finished = invite.toInvite();
            if (null != recipientsManager)
            {
                recipientsManager.addRecipient(finished);
            }
            card.sendCardInvite(BrirotoFactory.createCardInvite(finished));
        }

        if (builder._durationMs > 0)
        {
            GCardTicketBuilder cardTicketBuilder = BrirotoFactory.createCardTicketBuilder(1);
            cardTicketBuilder.setTicket(builder.toTicket());
            card.startSharing(cardTicketBuilder.getCardTicket());
        }
    }
}
