/*
 * Lists favorite tickets that have at least one invite SdlHelper accepts for SDL sending, up to 25
 * rows. Choosing a row wraps that ticket in a Favorite TicketBuilder and opens the send
 * confirmation. show() rebuilds the list each time, and when no favorite qualifies it shows an
 * alert and goes to the home screen instead. _choiceTickets and _choiceCellList are appended
 * together, so a row index picks the matching ticket.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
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

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlFavoritesScreen extends SdlBaseScreen
{
    private static SdlFavoritesScreen _instance;

    /**
     * Entry i is the ticket behind cell i.
     */
    private Vector<GTicket> _choiceTickets;
    private List<ChoiceCell> _choiceCellList;

    private SdlFavoritesScreen() {

    }

    public static SdlFavoritesScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlFavoritesScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    /**
     * Numbers follow the favorite's position, so skipped favorites leave gaps, e.g. if the second
     * favorite has no sendable invite the rows read "1." and "3.".
     */
    public void createFavoritesChoiceSet()
    {
        GArray<GTicket> favList = G.get().getBriroto().getFavoritesManager().getFavorites();

        // Build the choice list.
        _choiceCellList = new LinkedList<ChoiceCell>();
        _choiceTickets = new Vector<GTicket>(favList.length());

        // Build the choice list.
        for (int f=0; f<favList.length(); ++f)
        {
            // The 25-row cap is checked before each favorite, and only favorites that were added
            // count toward it.
            if (_choiceTickets.size() >= 25) {
                break;
            }

            String name;

            GTicket t = favList.at(f);
            Iterable<GInvite> inviteList = t.getInvites();

            int count = 0;
            for (GInvite invite : inviteList)
            {
                // Each invite is rebuilt as an InviteBuilder only so SdlHelper can judge whether
                // SDL can send it.
                InviteBuilder builder = new InviteBuilder(true, invite.getType(), invite.getAddress(), invite.getName(), false, false);
                if (SdlHelper.canInviteBeSentBySdl(builder))
                {
                    count++;
                }
            }

            // Favorites with no such invite get no row.
            if (count == 0) {
                continue;
            }

            String sc = String.valueOf(f + 1);
            name = H.getTicketName(t);
            // Besides the number, each row answers to the ticket name alone and to "n. name", with
            // a space after the dot unlike the other screens.
            List vr = Arrays.asList(
                    sc +". " + name,
                    name,
                    sc);

            String cellName = sc +". " + name;

            ChoiceCell cell = new ChoiceCell(cellName, vr, null);
            _choiceCellList.add(cell);
            _choiceTickets.add(t);
        }

        if (_choiceCellList.size() > 0)
        {
            // Preload the list.
            _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
        }
    }

    @Override
    public void show() {
        super.show();
        createFavoritesChoiceSet();
        // The list is checked after the rebuild, so newly added or removed favorites are taken
        // into account.
        if (_choiceTickets.size() > 0) {
            // Submit the request to present the created choice set.
            ChoiceSet choiceSet = new ChoiceSet(loc(R.string.GRI_FORD_DSP_CHOOSE_FAVORITE), _choiceCellList, new BaseChoiceSetSelectionListener() {
                @Override
                public void onChoiceSelected(ChoiceCell choice, TriggerSource triggerSource, int rowIndex) {
                    onSelection(rowIndex);
                }
            });

            choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_FAV_BY_SAYING)));
            choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);

            _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
        } else {
            // The alert is shown and the home screen requested in the same call, with no choice
            // set presented.
            _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.fit_no_favorites)), null);
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        }
    }

    @Override
    public void onSelection(Integer selector) {
        // rowIndex maps straight to _choiceTickets because skipped favorites were never added to
        // either list.
        GTicket t = _choiceTickets.get(selector);
        if(t != null) {
            SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(new TicketBuilder(t, TicketBuilder.Type.Favorite, null));
        }
    }

}
