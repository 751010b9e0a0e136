/*
 * Offers past tickets as a numbered list on the SDL head unit and, when one is picked, opens the
 * send confirmation for a new ticket based on it. Each call to show rebuilds the list through
 * createHistoryChoiceSet. That method fills two parallel collections: the cells shown to the user
 * and the tickets at the same positions. onSelection maps the chosen row index back through the
 * ticket collection. When no ticket qualifies, an alert is shown and control returns to the home
 * screen.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import app.AppHelper;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlHistoryScreen extends SdlBaseScreen {
    /**
     * Shared screen, created on the first call to instance and reused afterwards.
     */
    private static SdlHistoryScreen _instance;

    /**
     * Index i of this list and index i of _choiceTickets describe the same row, and onSelection
     * relies on that pairing.
     */
    private List<ChoiceCell> _choiceCellList;
    private Vector<GTicket>  _choiceTickets;

    private SdlHistoryScreen() {
        super();
    }

    /**
     * Returns the shared screen and rebinds it to the given manager on every call, so the most
     * recent caller's manager is the one used.
     */
    public static SdlHistoryScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlHistoryScreen();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    public void createHistoryChoiceSet() {

        int indexCount = 0;
        GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
        _choiceCellList = new LinkedList<>();
        // The length is only a capacity hint, and the vector starts empty.
        _choiceTickets = new Vector<>(tickets.length());

        for (GTicket ticket : tickets) {

            // Caps the list at 99 tickets, so row numbers never exceed 99.
            if (_choiceTickets.size() >= 99) {
                break;
            }

            // A non-null card id marks the ticket as card based, and it is passed as the last
            // InviteBuilder flag.
            GPrimitive cardId = HelperCards.getCardIdForTicket(ticket);
            int paramInviteCount = 0;
            // Counts invites that SdlHelper accepts for sending, and a ticket with no such invite
            // is left out.
            for (GInvite inv : ticket.getInvites()) {
                if (SdlHelper.canInviteBeSentBySdl(new InviteBuilder(true,
                    inv.getType(),
                    inv.getAddress(),
                    inv.getName(),
                    false,
                    cardId != null))) {
                    paramInviteCount++;
                }
            }

            if (paramInviteCount == 0) {
                continue;
            }
            // Card-based tickets are skipped when the card is no longer found locally.
            if (cardId != null && AppHelper.getCardManager().findCardByCardId(cardId.getString()) == null) {
                continue;
            }

            String streetName = SdlHelper.getOutboundTicketName(ticket);
            String infoString = SdlHelper.getDestinationOrDurationString(ticket);
            // Only inactive tickets are listed, and indexCount rises only for listed ones, so
            // numbers stay contiguous: inactive, active, inactive gives rows "1." and "2.".
            if (!ticket.isActive()) {
                indexCount++;
                String indexString = String.valueOf(indexCount);
                String displayString = indexString + ". " + streetName + " | " + infoString;

                // The row number is the only voice command, so saying "2" picks the second row.
                List<String> voiceCommands = Collections.singletonList(indexString);
                ChoiceCell choiceCell = new ChoiceCell(displayString, voiceCommands, null);

                _choiceCellList.add(choiceCell);
                _choiceTickets.add(ticket);
            }
        }

        // Preloads only when there is something to show, and show makes its own size check before
        // presenting.
        if (_choiceCellList.size() > 0) {
            _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
        }
    }

    @Override
    public void onSelection(Integer pos) {

        // pos is the row index from the choice set, used directly on the parallel ticket vector.
        GTicket ticket = _choiceTickets.get(pos);
        if (ticket == null) {
            return;
        }


        TicketBuilder ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.New, null);

        GPrimitive cardId = HelperCards.getCardIdForTicket(ticket);
        // The card lookup is repeated at selection time, and a card missing by now leaves the
        // invite label null.
        if (cardId != null) {
            // Get corresponding name on the client
            GCard card = AppHelper.getCardManager().findCardByCardId(cardId.getString());
            String name = (card != null) ? card.getName() : null;

            // Use card_id as the destination, name as the card_label
            InviteBuilder inviteBuilder = new InviteBuilder(true, 6, cardId.getString(), name, false, true);

            // Only this one invite is displayed and sent
            ticketBuilder._invites.clear();
            ticketBuilder._invites.add(inviteBuilder);
        }

        SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(ticketBuilder);
    }

    @Override
    public void show() {
        super.show();

        // Rebuilding here keeps the list current with history, and the size check below depends on
        // this call having filled _choiceTickets.
        createHistoryChoiceSet();
        if (_choiceTickets.size() > 0) {
            ChoiceSet choiceSet = new ChoiceSet(loc(R.string.GRI_FORD_DSP_CHOOSE_HISTORY),
                                                _choiceCellList,
                                                new BaseChoiceSetSelectionListener() {
                                                    @Override
                                                    public void onChoiceSelected(ChoiceCell choice, TriggerSource source, int rowIndex) {
                                                        onSelection(rowIndex);
                                                    }
                                                });
            choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_RECENT_BY_SAYING__)));
            choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
            _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
        } else {
            // With nothing to list, an alert is shown and the home screen is opened.
            _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.history_empty)),
                                                        null);
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        }
    }
}
