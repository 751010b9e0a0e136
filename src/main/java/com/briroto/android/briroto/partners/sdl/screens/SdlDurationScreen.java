/*
 * Offers a fixed set of sharing durations as an SDL choice list and stores the chosen one in the
 * TicketBuilder. createDurationChoiceSet must run before show(), because show presents
 * _choiceCellList without rebuilding it. SdlDurationWithEtaScreen reuses show and the protected
 * fields but supplies its own list and selection handling. A choice leads to the send confirmation
 * or, for a live ticket, changes its duration in place and returns to the last screen.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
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
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlDurationScreen extends SdlBaseScreen
{
    /**
     * This singleton is separate from the one SdlDurationWithEtaScreen keeps for itself.
     */
    private static SdlDurationScreen _instance;

    protected int _modifyMode;
    protected TicketBuilder _ticketBuilder;
    protected List<ChoiceCell> _choiceCellList;
    /**
     * Here entry i is the duration for cell i, but the ETA subclass has one more cell than
     * durations and shifts the index.
     */
    protected Vector<Integer> _choiceDurations;

    public SdlDurationScreen() {

    }

    public static SdlDurationScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlDurationScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    public void setTicketBuilder(TicketBuilder ticketBuilder)
    {
        _ticketBuilder = ticketBuilder;
    }

    public void setModifyMode(int modifyMode)
    {
        _modifyMode = modifyMode;
    }

    /**
     * Builds eleven rows from 15 minutes to 12 hours, all in milliseconds, e.g. 1 h 30 min =
     * 3,600,000 + 1,800,000 = 5,400,000.
     */
    public void createDurationChoiceSet()
    {
        // The largest entry, 12 h = 43,200,000 ms, fits in an int.
        int[] durations = {15 * 60 * 1000,
                30 * 60 * 1000,
                45 * 60 * 1000,
                1 * 60 * 60 * 1000,
                1 * 60 * 60 * 1000 + 30 * 60 * 1000,
                2 * 60 * 60 * 1000,
                3 * 60 * 60 * 1000,
                4 * 60 * 60 * 1000,
                6 * 60 * 60 * 1000,
                8 * 60 * 60 * 1000,
                12 * 60 * 60 * 1000
        };

        // Build the choice list.
        _choiceCellList = new LinkedList<ChoiceCell>();
        _choiceDurations = new Vector<Integer>(durations.length);

        for (int f=0; f<durations.length; ++f)
        {
            // Rows show only the duration text, but the voice commands add a 1-based number, so
            // the fourth row, 1 hour, also answers to "4".
            String sc = String.valueOf(f + 1);
            String durationName = SdlHelper.getDurationString(durations[f]);
            List<String> vr = Arrays.asList(sc + "." + durationName, sc);
            ChoiceCell cell = new ChoiceCell(durationName, vr, null);
            _choiceCellList.add(cell);
            _choiceDurations.add(durations[f]);
        }

        // Preload the list.
        _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
    }

    private String getTitle() {
        String title;
        // The generic prompt is used when no duration is set or no ticket is being modified.
        // Otherwise the title shows the current share time.
        if (_ticketBuilder._durationMs == 0 || _modifyMode == SdlConstants.MODIFY_MODE_NONE) {
            title = loc(R.string.GRI_SDL_CHANGE_DURATION);
        } else {

            long duration;
            GTicket ticket = _ticketBuilder.getTicket();
            // A duration of -1 with an existing ticket is shown as the time left until expiry,
            // e.g. a ticket expiring 20 minutes from now gives 1,200,000 ms.
            if(_ticketBuilder._durationMs == -1 && ticket != null){
                duration = (int) (ticket.getExpireTime() - G.get().getBriroto().getTime());
            }else {
                duration = _ticketBuilder._durationMs;
            }

            title = loc(R.string.GRI_SDL_CURRENT_SHARE_TIME__1ARG, SdlHelper.getAbbreviatedDurationString(duration));
        }
        return title;
    }

    @Override
    public void show() {
        // Unlike the destination and favorites screens, show() does not rebuild the list here.
        super.show();
        // Submit the request to present the created choice set.
        ChoiceSet choiceSet = new ChoiceSet(getTitle(), _choiceCellList, new BaseChoiceSetSelectionListener() {
            @Override
            public void onChoiceSelected(ChoiceCell choice, TriggerSource triggerSource, int rowIndex) {
                // rowIndex indexes _choiceDurations directly, because every cell has exactly one
                // duration in this class.
                onSelection(rowIndex);
            }
        });

        choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_SHARE_TIME__)));
        choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);

        _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
    }

    @Override
    public void onSelection(Integer selector) {
        final Integer durationMs = _choiceDurations.get(selector);
        if(durationMs != null)
        {
            // Save the users chosen duration.
            _ticketBuilder._durationMs = durationMs;

            // If we were modifying a live ticket, finish modifying now, either by sending it, or updating the ticket.
            if (_modifyMode == SdlConstants.MODIFY_MODE_NONE)
            {
                // Creating and modifying a new ticket both end at the send confirmation, so these
                // two branches behave the same.
                SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
            }
            else if (_modifyMode == SdlConstants.MODIFY_MODE_NEW)
            {
                SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
            }
            else if (_modifyMode == SdlConstants.MODIFY_MODE_ACTIVE)
            {
                // Update the shared duration.
                _ticketBuilder.getTicket().modify(_ticketBuilder._durationMs, null, null);
                // The duration is written to the live ticket before returning to the last shown
                // screen.
                SdlCurrentScreenManager.instance(_sdlManager).popToLastShowScreen();
            }
        }
    }

    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {
        // Custom button 14 returns to the active outgoing screen.
        if(onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON) && onButtonPress.getCustomButtonID() == 14) {
            // Like the destination screen, custom button 14 leads to the active outgoing screen,
            // and the press is marked as handled.
            SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
            return true;
        }
        return false;
    }
}
