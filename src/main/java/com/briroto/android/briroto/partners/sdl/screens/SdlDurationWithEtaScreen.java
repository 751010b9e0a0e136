/*
 * Duration picker that puts an ETA row before the parent's fixed durations, reusing the parent's
 * fields and show(). Picking the ETA row sets the duration from the ETA that
 * SdlDestinationsScreen.calculateEta cached under key 1, or from the ticket's own ETA when that
 * value is zero. Every resulting duration goes through SdlHelper.capDuration before the same mode
 * branching as the parent.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SdlDurationWithEtaScreen extends SdlDurationScreen
{
    /**
     * Declaring a separate static field keeps this singleton apart from the parent's.
     */
    private static SdlDurationWithEtaScreen _instance;

    private SdlDurationWithEtaScreen() {

    }

    public static SdlDurationWithEtaScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlDurationWithEtaScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    @Override
    public void createDurationChoiceSet() {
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

        String eta = loc(R.string.common_short_eta).toUpperCase();
        // The ETA row answers to "1.", "1" or its uppercased label on its own.
        List<String> vr = Arrays.asList(1 + "." + eta, "1", eta);
        ChoiceCell cell = new ChoiceCell(eta, vr, null);
        // No duration is stored for this row, so _choiceDurations holds one entry fewer than
        // _choiceCellList.
        _choiceCellList.add(cell);


        for (int f=0; f<durations.length; ++f)
        {
            // Numbers start at 2 because 1 belongs to the ETA row. These rows also answer to the
            // duration text alone, which the parent does not offer.
            String sc = String.valueOf(f+2);
            String durationName = SdlHelper.getDurationString(durations[f]);
            vr = Arrays.asList(sc + "." + durationName, sc, durationName);
            cell = new ChoiceCell(durationName, vr, null);
            _choiceCellList.add(cell);
            _choiceDurations.add(durations[f]);
        }

        // Preload the list.
        _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
    }

    @Override
    public void onSelection(Integer selector) {
        if(selector == 0) {
            // Key 1 is a travel mode key as written by calculateEta, and a cached zero means no
            // usable ETA was stored.
            long eta = _ticketBuilder._etaCache.get(1).longValue();
            if (0 == eta && _ticketBuilder.getTicket() != null) {
                eta = _ticketBuilder.getTicket().getEta();
            }
            // The ETA is narrowed to an int to fit _durationMs before capping.
            _ticketBuilder._durationMs = (int) eta;
        }
        else
        {
            // The ETA row shifts indices by one, so row 3 (shown as 4) reads index 2, which is 45
            // minutes.
            final Integer durationMs = _choiceDurations.get(selector - 1);
            if(durationMs != null)
            {
                // Save the users chosen duration.
                _ticketBuilder._durationMs = durationMs;
            }
        }

        // The cap applies to ETA-based and fixed durations alike, before any branch uses the
        // value.
        _ticketBuilder._durationMs = SdlHelper.capDuration(_ticketBuilder._durationMs);

        // If we were modifying a live ticket, finish modifying now, either by sending it, or updating the ticket.
        if (_modifyMode == SdlConstants.MODIFY_MODE_NONE)
        {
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
            // The capped duration has already been written to the live ticket when control returns
            // to the last shown screen.
            SdlCurrentScreenManager.instance(_sdlManager).popToLastShowScreen();
        }
    }
}
