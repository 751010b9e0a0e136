/*
 * Builds and presents a spoken-and-touch list of current shares. createActiveListChoiceSet()
 * gathers active tickets from the history manager that have at least one invite SDL can send, then
 * the unexpired tickets of other users. It numbers rows from 1 and keeps a cell list and a ticket
 * list in the same order. show() presents that list, or returns home with an alert when it is
 * empty. onSelection() maps the chosen row back to its ticket and opens the incoming or outgoing
 * screen for it.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import app.common.util.text.strings.StringConcatHelper;
import app.AppHelper;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.hal.Helpers;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlActiveListScreen extends SdlBaseScreen
{
    private static SdlActiveListScreen _instance;
    /**
     * Parallel to _choiceTickets: cell i describes ticket i. Both lists are replaced on every
     * rebuild.
     */
    private List<ChoiceCell> _choiceCellList;
    private Vector<GTicket> _choiceTickets;

    private SdlActiveListScreen() { }

    /**
     * Reuses one instance and overwrites its manager on each call.
     */
    public static SdlActiveListScreen instance(SdlManager sdlManager)
    {
        if (_instance == null)
            _instance = new SdlActiveListScreen();

        _instance._sdlManager = sdlManager;

        return _instance;
    }

    @Override
    public void show()
    {
        super.show();

        // Built from the current shares each time the list is shown.
        createActiveListChoiceSet();
        // Both lists grow together, so the ticket count equals the cell count.
        if (_choiceTickets.size() > 0)
        {
            ChoiceSet choiceSet = new ChoiceSet(loc(R.string.GRI_FORD_DSP_ACTIVE_GLYMPSES), _choiceCellList,
                new BaseChoiceSetSelectionListener()
                {
                    @Override
                    public void onChoiceSelected(ChoiceCell choiceCell, TriggerSource triggerSource, int rowIndex)
                    {
                        // rowIndex indexes _choiceTickets directly, which depends on the two lists
                        // staying aligned.
                        SdlActiveListScreen.this.onSelection(rowIndex);
                    }
                });
            choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(
                loc(R.string.GRI_SDL_TTS_ACTIVE_LIST_PROMPT)));
            choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
            _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
        }
        else
        {
            // The app returns to the home screen first, and the alert then shows over it.
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
            _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(
                loc(R.string.no_active_glympses)), null);
        }
    }

    /**
     * Needs _sdlManager to be set, because the finished cells are preloaded through its screen
     * manager.
     */
    public void createActiveListChoiceSet()
    {
        GBriroto briroto = G.get().getBriroto();
        GHistoryManager historyManager = briroto.getHistoryManager();
        GArray<GTicket> activeTickets = historyManager.getTickets();

        GUserManager um = G.get().getBriroto().getUserManager();
        Iterable<GUser> users = um.getUsers();
        _choiceCellList = new LinkedList<>();
        _choiceTickets = new Vector<>(activeTickets.length());

        // One cap is shared by both loops. It is checked before each history ticket and before
        // each user.
        int limit = 99;

        for (GTicket ticket : activeTickets)
        {
            if (_choiceTickets.size() >= limit)
                break;

            // Stop at the first inactive ticket
            if (!ticket.isActive())
                break;

            GPrimitive cardId = HelperCards.getCardIdForTicket(ticket);

            // A ticket is listed only if at least one of its invites passes canInviteBeSentBySdl.
            // Whether the ticket has a card is passed to each invite builder.
            int validInvites = 0;
            boolean hasCard = (cardId != null) ? true : false;
            for (GInvite invite : ticket.getInvites())
            {
                InviteBuilder builder = new InviteBuilder(true, invite.getType(), invite.getAddress(),
                    invite.getName(), false, hasCard);
                if (SdlHelper.canInviteBeSentBySdl(builder))
                    validInvites++;
            }

            if (validInvites == 0)
                continue;

            // The prefix is the 1-based row number, so each cell gets the voice commands "<n>.<name>" and "<n>".
            String prefix = String.valueOf(_choiceTickets.size() + 1);
            // The label is the decorated name and the destination-or-duration text joined by " |
            // ".
            String name = SdlHelper.getOutboundTicketName(ticket);
            name = AppHelper.decorate(" \u00bb ", name);
            String recipientOrDst = StringConcatHelper.concat(name, " | ", SdlHelper.getDestinationOrDurationString(ticket));
            List<String> vrCommandList = Arrays.asList(StringConcatHelper.concat(prefix, ".", name), prefix);
            ChoiceCell choiceCell = new ChoiceCell(recipientOrDst, vrCommandList, null);

            _choiceCellList.add(choiceCell);
            _choiceTickets.add(ticket);
        }

        // Time is read once for the whole scan. Any ticket whose expire time is before it is
        // skipped.
        long now = AppHelper.currentTimeMillis();
        for (GUser user : users)
        {
            if (_choiceTickets.size() >= limit)
                break;

            // The user's own shares are skipped here because they come from the history loop.
            if (user.isSelf())
                continue;

            for(GTicket ticket : Helpers.emptyIfNull(user.getTickets()))
            {
                if (ticket.getExpireTime() < now)
                    continue;

                // Numbering continues from the first loop. After three history rows, the first
                // user ticket is row "4".
                String prefix = String.valueOf(_choiceTickets.size() + 1);
                String name = user.getNickname();
                name = AppHelper.decorate(" \u00ab ", name);
                String senderOrMsg = StringConcatHelper.concat(name, " | ", getOutboundDestMsgOrDuration(ticket));
                List<String> vrCommandList = Arrays.asList(StringConcatHelper.concat(prefix, ".", name), prefix);
                ChoiceCell choiceCell = new ChoiceCell(senderOrMsg, vrCommandList, null);

                _choiceCellList.add(choiceCell);
                _choiceTickets.add(ticket);
            }
        }

        // Choices are preloaded only when there is at least one cell.
        if (_choiceCellList.size() > 0)
        {
            _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
        }
    }

    /**
     * Picks the first available of: destination name, "latitude, longitude" when the place is
     * located but unnamed, the message wrapped in double quotes, or the abbreviated duration.
     */
    private String getOutboundDestMsgOrDuration(GTicket ticket)
    {
        GPlace place = ticket.getDestination();

        if (place != null && place.hasLocation())
        {
            if (!Helpers.isEmpty(place.getName()))
                return place.getName();
            else
                return place.getLatitude() + ", " + place.getLongitude();
        }
        else if (!Helpers.isEmpty(ticket.getMessage()))
            return StringConcatHelper.concatAll("\"", ticket.getMessage(), "\"");
        else
            return SdlHelper.getAbbreviatedDurationString(ticket.getDuration());
    }

    /**
     * Vector.get throws for an index outside the list. A selection therefore has to come from the
     * most recently built list.
     */
    @Override
    public void onSelection(Integer index)
    {
        GTicket ticket = _choiceTickets.get(index);
        if (ticket == null)
            return;

        GTicket activeTicket = ticket;

        // Compares object references with the self user, not IDs. A ticket not owned by self opens
        // the incoming screen; an owned one opens the outgoing screen only while active, and shows
        // an alert otherwise.
        if (activeTicket.getUser() != G.get().getSelf())
        {
            SdlHelper.setActiveIncomingTicket(activeTicket);
            SdlCurrentScreenManager.instance(_sdlManager).showActiveIncomingScreen();
        }
        else
        {
            if (activeTicket.isActive())
            {
                SdlHelper.setActiveTicket(activeTicket);
                SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
            }
            else
            {
                _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(
                    loc(R.string.briroto_no_longer_active)), null);
            }
        }
    }
}
