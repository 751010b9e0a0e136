/*
 * Lets the driver choose a message for a ticket that is being built or modified, then moves on
 * according to the modify mode. A caller first sets the ticket builder and mode, calls
 * createMessagesChoiceSet to build and preload the cells, and then calls show. onSelection maps
 * the row back through _choiceMessages and stores the message on the builder. In mode none it
 * either opens an ETA alert with duration buttons or goes on to the durations screen. In new mode
 * it goes to send confirmation, and in active mode it edits the running ticket and returns to the
 * last show screen.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GMessagesManager;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.AlertView;
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.managers.screen.SoftButtonState;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SdlMessagesScreen extends SdlBaseScreen {
    private static SdlMessagesScreen _instance;

    /**
     * Shared by every flow here and by the button callbacks, and must be set before show or
     * selection. Its _etaCache.get(1) yields a Long, which may be null.
     */
    private TicketBuilder    _ticketBuilder;
    /**
     * Compared against the SdlConstants MODIFY_MODE values in onSelection.
     */
    private int              _modifyMode;
    /**
     * Parallel to _choiceCellList, so row i's message is at index i, and row 0 holds "" for no
     * message.
     */
    private Vector<String>   _choiceMessages;
    /**
     * Lets the building loops skip messages that are already listed.
     */
    private Set<String>      _choiceMessagesSet;
    private List<ChoiceCell> _choiceCellList;

    private SdlMessagesScreen() {
        super();
    }

    public static SdlMessagesScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlMessagesScreen();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    /**
     * Shows the current message in the title, e.g. "<change message>: Running late", and the plain
     * prompt when there is none.
     */
    private String getTitle() {

        if (Helpers.isEmpty(_ticketBuilder._message)) {
            return loc(R.string.GRI_SDL_CHOOSE_MESSAGE);
        } else {
            return loc(R.string.GRI_SDL_CHANGE_MESSAGE) + ": " + _ticketBuilder._message;
        }
    }

    private String getEtaString() {
        // Unboxes the cached ETA, which is reached only through showAlertWithEta after onSelection
        // has checked that it is non-null and positive.
        long eta = _ticketBuilder._etaCache.get(1);
        return loc(R.string.eta_to_destination_1s, SdlHelper.getDurationString((int) eta));
    }

    /**
     * Adds a buffer that grows with the duration in milliseconds. For example, 45 min is
     * 2,700,000, which is under 3,600,000, so 1,200,000 is added to give 3,900,000 (65 min). Only
     * the top tier is capped.
     */
    private long getBufferedDuration(long duration) {
        long bufferedDuration = 0;
        if (duration < 1200000) {
            bufferedDuration = duration + 600000; // 10 minute buffer if duration is under 20 minutes
        } else if (duration <  3600000) {
            bufferedDuration = duration + 1200000; // 20 minute buffer if duration is under 1 hour
        } else if (duration <  7200000) {
            bufferedDuration = duration + 1800000; // 30 minute buffer if duration is under 2 hours
        } else if (duration <  14400000) {
            bufferedDuration = duration + 2400000; // 40 minute buffer if duration is under 4 hours
        } else if (duration <  28800000) {
            bufferedDuration = duration + 3600000; // 60 minute buffer if duration is under 8 hours
        } else {
            // Adds a 90-minute buffer. For example, 10 h gives 41,400,000, which is under the cap
            // and kept, while 11 h gives 45,000,000, which is cut to 43,200,000.
            bufferedDuration = duration + 5400000;
            bufferedDuration = (bufferedDuration < 43200000) ? bufferedDuration : 43200000; // Cap max duration at 12 hours
        }
        return bufferedDuration;
    }

    private void showAlertWithEta() {

        String alertTtsText = getEtaString();
        String secondaryText = loc(R.string.set_share_time_to_eta);
        long duration = _ticketBuilder._etaCache.get(1);
        // Because of the cap, the extra can be smaller than the tier buffer, e.g. 11 h gets only 1
        // h extra.
        long bufferedExtra = getBufferedDuration(duration) - duration;

        ArrayList<SoftButtonObject> sdlSoftButtonObjectList = new ArrayList<>();

        SoftButtonState etaSoftButtonState = new SoftButtonState("eta", loc(R.string.common_short_eta).toUpperCase(), null);
        // The ETA button uses the capped ETA as the share duration and goes straight to send
        // confirmation.
        SoftButtonObject softButtonObject = new SoftButtonObject("etaButton", Collections.singletonList(etaSoftButtonState), etaSoftButtonState.getName(), new SoftButtonObject.OnEventListener() {
            @Override
            public void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress) {
                // Re-reads the cache at press time rather than using the value captured when the
                // alert was built.
                long duration = _ticketBuilder._etaCache.get(1);
                _ticketBuilder._durationMs = SdlHelper.capDuration(duration);
                SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
            }

            @Override
            public void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent) {
            }
        });
        sdlSoftButtonObjectList.add(softButtonObject);

        // The buffer button is offered only below 12 hours, because at or above that point the
        // capped result adds nothing.
        if (duration < 43200000) {

            etaSoftButtonState = new SoftButtonState("etaBuffer", loc(R.string.common_short_eta).toUpperCase() + " + " +
                    SdlHelper.getAbbreviatedDurationString((int) bufferedExtra), null);
            softButtonObject = new SoftButtonObject("etaBufferButton", Collections.singletonList(etaSoftButtonState), etaSoftButtonState.getName(), new SoftButtonObject.OnEventListener() {
                @Override
                public void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress) {
                    long duration = _ticketBuilder._etaCache.get(1);
                    // The cast fits, since the largest buffered value, 43,200,000, is within int
                    // range.
                    _ticketBuilder._durationMs = (int) getBufferedDuration(duration);
                    SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
                }

                @Override
                public void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent) {
                }
            });
            sdlSoftButtonObjectList.add(softButtonObject);
        }

        // The "Other" label is a literal string, and pressing it opens the duration list with the
        // current builder and mode.
        SoftButtonState otherSoftButtonState = new SoftButtonState("other", "Other", null);
        softButtonObject = new SoftButtonObject("otherButton", Collections.singletonList(otherSoftButtonState), otherSoftButtonState.getName(), new SoftButtonObject.OnEventListener() {
            @Override
            public void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress) {
                SdlCurrentScreenManager.instance(_sdlManager).showDurationsWithEta(InteractionMode.MANUAL_ONLY, _ticketBuilder, _modifyMode);
            }

            @Override
            public void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent) {
            }
        });
        sdlSoftButtonObjectList.add(softButtonObject);

        // Construct Alert object
        AlertView.Builder builder = new AlertView.Builder();
        builder.setText(alertTtsText);
        builder.setSecondaryText(secondaryText);
        builder.setTimeout(10); // we will set timeout to 10 seconds so that the alert disappears if they do not interact in time
        builder.setSoftButtons(sdlSoftButtonObjectList);
        AlertView alertView = builder.build();

        // Present alert view
        _sdlManager.getScreenManager().presentAlert(alertView, null);
    }

    /**
     * Row 0 is always the no-message entry, followed by recent messages from GMessagesManager and
     * then the canned resource strings. Text already listed is skipped, and the list stops at 99
     * rows including row 0.
     */
    public void createMessagesChoiceSet() {

        _choiceCellList = new LinkedList<>();

        GMessagesManager manager = G.get().getBriroto().getMessagesManager();
        // A missing manager or missing message array counts as zero recent messages.
        GArray<String> messages = (manager == null) ?  null : manager.getMessages();
        int paramNumMessages = (messages != null) ? messages.length() : 0;

        String[] resources = G.get().getResources().getStringArray(R.array.canned_messages);

        // Initialize the choice set to the relevant size
        int numMessages = paramNumMessages + resources.length;
        _choiceMessages = new Vector<>(numMessages);
        _choiceMessagesSet = new HashSet<>();

        String noMessageDisplay = loc(R.string.auto_no_message);
        String noMessageTtsString = "[" + noMessageDisplay + "]";
        // Row 0 answers to "1.", "1" or its own text.
        List<String> voiceCommands = Arrays.asList("1." + noMessageDisplay, "1", noMessageDisplay);
        ChoiceCell choiceCell = new ChoiceCell(noMessageTtsString, voiceCommands, null);
        _choiceCellList.add(choiceCell);
        _choiceMessages.add("");

        for (int i = 0; i < paramNumMessages && _choiceMessages.size() < 99; ++i) {

            String message = messages.at(i);
            if (_choiceMessagesSet.contains(message)) {
                continue;
            }

            // Voice numbers come from the source index plus 2, not from the row position, so a
            // skipped duplicate leaves a gap: recent "A", "A", "B" are numbered "2" and "4".
            String voiceCommand = String.valueOf(i + 2);
            voiceCommands = Arrays.asList(voiceCommand + "." + message, voiceCommand);
            choiceCell = new ChoiceCell(message, voiceCommands, null);

            _choiceCellList.add(choiceCell);
            _choiceMessages.add(message);
            _choiceMessagesSet.add(message);
        }

        for (int i = 0; (i < resources.length) && (_choiceMessages.size() < 99); ++i) {

            // Canned numbers continue after all recent messages, so with 3 recent messages the
            // first canned one is "5", whether or not some were skipped.
            int number = paramNumMessages + i + 2;
            String voiceCommand = String.valueOf(number);
            String message = resources[i];
            // Canned text that matches a recent message or an earlier canned one is skipped.
            if (_choiceMessagesSet.contains(message)) {
                continue;
            }

            voiceCommands = Arrays.asList(voiceCommand + ". " + message, voiceCommand);
            choiceCell = new ChoiceCell(message, voiceCommands, null);

            _choiceCellList.add(choiceCell);
            _choiceMessages.add(message);
            _choiceMessagesSet.add(message);
        }

        // Preloads without a size check, since row 0 is always present.
        _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
    }

    public void setModifyMode(int modifyMode) {
        this._modifyMode = modifyMode;
    }

    public void setTicketBuilder(TicketBuilder ticketBuilder) {
        this._ticketBuilder = ticketBuilder;
    }

    @Override
    public boolean requiresLocation() {
        return true;
    }

    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {

        if ( onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {

            // Custom button 14 opens the active outgoing screen, and any other press returns
            // false.
            if (onButtonPress.getCustomButtonID() == 14) {
                SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSelection(Integer pos) {
        // Row 0 yields "", which clears the builder's message below.
        String message = _choiceMessages.get(pos);

        if (message != null) {
            if (Helpers.isEmpty(message)) {
                _ticketBuilder._message = null;
            } else {
                _ticketBuilder._message = message;
            }
            if (SdlConstants.MODIFY_MODE_NONE == _modifyMode) {
                Long eta = _ticketBuilder._etaCache.get(1);
                // The ETA alert needs a destination, a positive cached ETA and manual mode, and
                // every other case goes to the durations screen.
                if (null != _ticketBuilder._destination && null != eta && 0 < eta && SdlBaseScreen._interactionMode == InteractionMode.MANUAL_ONLY) {
                    showAlertWithEta();
                } else {
                    // Outside manual mode, the durations screen is shown after a one second delay
                    G.get().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The current interaction mode, builder and modify mode are read when
                            // the posted task runs.
                            SdlCurrentScreenManager.instance(_sdlManager).showDurations(SdlBaseScreen._interactionMode, _ticketBuilder, _modifyMode);
                        }
                    }, SdlBaseScreen._interactionMode != InteractionMode.MANUAL_ONLY ? 1000L : 0L);
                }
            } else if (SdlConstants.MODIFY_MODE_NEW == _modifyMode) {
                SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
            } else if (SdlConstants.MODIFY_MODE_ACTIVE == _modifyMode) {
                // Active mode edits the running ticket in place instead of building a new send,
                // then returns to the last show screen.
                _ticketBuilder.getTicket().modify(-1L, _ticketBuilder._message, null);
                SdlCurrentScreenManager.instance(_sdlManager).popToLastShowScreen();
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // show does not rebuild _choiceCellList, so createMessagesChoiceSet must have run first.
        // The title reflects the builder's current message.
        ChoiceSet choiceSet = new ChoiceSet(getTitle(),
                                            _choiceCellList,
                                            new BaseChoiceSetSelectionListener() {
                                                @Override
                                                public void onChoiceSelected(ChoiceCell choice, TriggerSource source, int rowIndex) {
                                                    onSelection(rowIndex);
                                                }
                                            });
        choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(loc(R.string.GRI_SDL_CHOOSE_A_MESSAGE)));
        choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
        _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
    }
}
