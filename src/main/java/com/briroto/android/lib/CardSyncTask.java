package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Fetches the user's cards, merges them into the card manager and expires tickets whose card is
 * gone.
 */
public class CardSyncTask extends CardEventHandler {

    public GCardManagerPrivate cardManager;

    public CardSyncTask(GBrirotoPrivate briroto) {
        this.briroto = briroto;
        this.cardManager = briroto.getCardManagerPrivate();
    }

    public void start() {
        // Without linked accounts or a created card there is nothing to fetch:
        // mark as synced without calling the server.
        GConfigPrivate config = briroto.getConfigPrivate();
        // The server is skipped only when accounts are unlinked and no card was created. Either
        // condition alone triggers a fetch.
        if (!config.areAccountsLinked() && !config.hasCardBeenCreated()) {
            this.syncCards(null);
        } else {
            GServerPost server = briroto.getServerPost();

            CardSyncTask callback = Helpers.wrapThis(this);
            ResultDispatcher dispatcher = new CallbackDispatcher(19);
            dispatcher.target = callback;

            CardsRequest request = new CardsRequest(dispatcher);
            server.invokeEndpoint(request, true, true);
        }
    }

    public final void setSynced(boolean synced) {
        cardManager.setSynced(synced);
    }

    public final void syncCards(GPrimitive creditCards) {
        // Null input (no fetch) leaves cards untouched but still marks them synced and runs the
        // orphan check.
        if (creditCards != null) {
            CardDataMerger.mergeCards(cardManager, creditCards);
            // An empty list from the server clears the card-created flag, so a later start skips
            // the fetch if accounts are also unlinked.
            if (0 == creditCards.size())
            { briroto.getConfigPrivate().setCardCreated(false); }
        }

        setSynced(true);
        expireOrphanTickets();
    }

    public final void expireOrphanTickets() {
        // Expire all tickets that are bound to a card that no longer exists.
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
        int ticketsCount = tickets.length();

        // TODO this relies on all Card Tickets being at the top of the list -
        // do we always want to enforce that?
        for (int ii = 0; ii < ticketsCount; ii++)
        {
            GTicket ticket = tickets.at(ii);
            // The scan ends at the first inactive ticket.
            if (!ticket.isActive()) break;

            // If a ticket is bound to a card that cannot be found, expire it
            GPrimitive cardIdPrimitive = ticket.getProperty(0, Helpers.staticString("card_id"));
            if (cardIdPrimitive != null) {
                String cardId = cardIdPrimitive.getString();
                if (!Helpers.isEmpty(cardId)) {
                    // Tickets with no card_id, or an empty one, are never expired here.
                    if ( cardManager.findCardByCardId(cardId) == null ) {
                        ticket.expire();
                    }
                }
            }
        }
    }

    /**
     * Static entry points so a dispatcher can forward results to a task instance.
     */
    public static void applyCards(CardSyncTask syncNfo, GPrimitive creditCards) {
        syncNfo.syncCards(creditCards);
    }

    public static void applySynced(CardSyncTask syncNfo, boolean synced) {
        syncNfo.setSynced(synced);
    }
}
