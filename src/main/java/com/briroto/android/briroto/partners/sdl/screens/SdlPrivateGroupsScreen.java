/*
 * Lists the user's groups on the head unit as a choice set and starts a new ticket to the group
 * picked. show() rebuilds the cells from the card manager, at most 25, each with voice commands
 * that no earlier row already uses, preloads them and presents the list, or shows an alert and
 * returns home when there are none. A selected row index is looked up in _choiceCards, which is
 * filled in step with _choiceCellList, so index i in one matches index i in the other.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SdlPrivateGroupsScreen extends SdlBaseScreen {

    private static SdlPrivateGroupsScreen _instance = null;

    private Vector<GCard> _choiceCards;
    private List<ChoiceCell> _choiceCellList;

    private SdlPrivateGroupsScreen() {}

    public static SdlPrivateGroupsScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlPrivateGroupsScreen();
        }

        _instance._sdlManager = sdlManager;

        return _instance;
    }

    /**
     * Rebuilt on each show(), so the list follows the current cards.
     */
    public void createPrivateGroupsChoiceSet() {
        // Add Private Groups
        GArray<GCard> cards = G.get().getBriroto().getCardManager().getCards();
        _choiceCellList = new LinkedList<>();
        _choiceCards = new Vector<>(cards.length());
        Set<String> usedVoiceCommands = new HashSet<>();

        // Stops at the end of the cards or once 25 rows exist, whichever comes first.
        for (int i = 0; i < cards.length() && _choiceCards.size() < 25; ++i) {
            GCard card = cards.at(i);
            String title = card.getName();
            String order = String.valueOf(i + 1);

            String cleanText = order + ". " + title;
            // A card at index 2 named "Team" shows "3. Team" and answers to "3. Team", "Team" or
            // "3", each only when no earlier row already answers to it.
            List<String> voiceCommands = new LinkedList<>();
            for (String command : Arrays.asList(cleanText, title, order)) {
                // Set.add returns false for a string an earlier row already claimed, so that
                // string is skipped; a later row can end up with fewer than three commands.
                if (usedVoiceCommands.add(command)) {
                    voiceCommands.add(command);
                }
            }
            ChoiceCell cell = new ChoiceCell(cleanText, voiceCommands, null);
            _choiceCellList.add(cell);
            _choiceCards.add(card);
        }

        // Preloading is skipped when there are no cells; show() then alerts instead of presenting.
        if (_choiceCellList.size() > 0) {
            _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
        }
    }

    @Override
    public void onResponse(int i, RPCResponse rpcResponse) {
    }

    /**
     * If the user is already sharing to the chosen group, this alerts and returns home; otherwise
     * it builds a ticket holding one invite for that group and opens the destination picker with
     * MODIFY_MODE_NONE.
     */
    @Override
    public void onSelection(Integer selectedIndex) {
        GCard card = _choiceCards.get(selectedIndex);

        if (card != null) {
            if (HelperCards.isSharing(card.getSelfMember())) {
                _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.GRI_SDL_ALREADY_SHARING_TO_GROUP)), null);
                SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
            } else {
                final TicketBuilder ticketBuilder = new TicketBuilder();
                InviteBuilder inviteBuilder = new InviteBuilder(true, 6, card.getId(), card.getName(), false, true);
                ticketBuilder._invites.add(inviteBuilder);

                G.get().postToMainThread(new Runnable() {
                    public void run() {
                        SdlCurrentScreenManager.instance(_sdlManager).showDestinations(_interactionMode, ticketBuilder, SdlConstants.MODIFY_MODE_NONE);
                    }
                }, _interactionMode == InteractionMode.MANUAL_ONLY ? 0 : 1000);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The choice set is built before presenting, so _choiceCards is fresh when its size is
        // checked.
        createPrivateGroupsChoiceSet();

        // do private groups stuff
        if (_choiceCards.size() > 0) {
            ChoiceSet choiceSet = new ChoiceSet(loc(R.string.choose_group), _choiceCellList, new BaseChoiceSetSelectionListener() {
                @Override
                public void onChoiceSelected(ChoiceCell choice, TriggerSource triggerSource, int rowIndex) {
                    onSelection(rowIndex);
                }
            });
            choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_A_GROUP)));
            choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
            _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
        } else {
            _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.no_private_groups)), null);
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        }
    }
}
