/*
 * Drives the head-unit screen for editing a ticket's duration, destination and message, both for a
 * ticket being built and for one already shared. show() switches to the non-media layout, draws
 * four text fields with three soft buttons, registers app-menu voice commands and starts a redraw
 * loop that repeats every REFRESH_RATE ms. Soft-button presses and menu commands both lead to
 * picker screens opened through SdlCurrentScreenManager. hide() cancels the loop and deletes the
 * commands. setModifyMode and setTicketBuilder must be called before show(), because show(), the
 * redraws and the pickers all read those two fields.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.SdlAppCommandsHelper;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.briroto.android.hal.Helpers;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.managers.screen.SoftButtonState;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SdlModifyScreen extends SdlBaseScreen {

    /**
     * Delay in milliseconds before the first timed redraw after show() and between later ones.
     */
    private static final int REFRESH_RATE = 5000;

    /**
     * One shared screen, created lazily; instance() only swaps its manager on later calls.
     */
    private static SdlModifyScreen _instance = null;

    /**
     * show() compares this against MODIFY_MODE_ACTIVE and MODIFY_MODE_NEW to choose the extra menu
     * commands, hide() uses it to choose which one to delete, and the picker screens receive it as
     * passed in.
     */
    private int _modifyMode;
    private TicketBuilder _ticketBuilder;

    /**
     * Ids come from SdlAppCommandsHelper each time show() runs; onOnCommand matches incoming
     * command ids against these fields to route a menu choice.
     */
    private int sendConfirmationCommandId;
    private int activeCommandId;
    private int changeDestinationCommandId;
    private int changeDurationCommandId;
    private int changeMessageCommandId;
    private int stopSharingCommandId;

    private SdlModifyScreen() {}

    /**
     * Redraws with fullyRefresh false, skipping the base-class refresh, then reposts itself, so it
     * keeps firing until hide() cancels it.
     */
    private Runnable _refreshRunnable = new Runnable() {
        public void run() {
            refreshShow(false);

            G.get().postToMainThread(this, REFRESH_RATE);
        }
    };

    /**
     * Rebinding the manager on every call makes later RPCs from the reused screen go through the
     * manager most recently passed in.
     */
    public static SdlModifyScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlModifyScreen();
        }

        _instance._sdlManager = sdlManager;

        return _instance;
    }

    /**
     * Cancels the redraw loop, then deletes the menu commands; the mode picks whether
     * activeCommandId or sendConfirmationCommandId is deleted, while the stop-sharing, duration,
     * destination and message ids are deleted in either mode.
     */
    @Override
    public void hide() {
        // Remove runnables
        G.get().cancelPost(_refreshRunnable);

        // Delete App Menu commands
        sendRpcRequest(buildDeleteCommand((_modifyMode == SdlConstants.MODIFY_MODE_ACTIVE) ? activeCommandId : sendConfirmationCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(buildDeleteCommand(stopSharingCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(buildDeleteCommand(changeDurationCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(buildDeleteCommand(changeDestinationCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(buildDeleteCommand(changeMessageCommandId, CorrelationIdGenerator.generateId()));
    }

    @Override
    public boolean isShowScreen() {
        return true;
    }

    /**
     * Sets the layout before the first draw, then registers the menu and voice help and finally
     * starts the timer.
     */
    @Override
    public void show() {
        super.show();

        // SetDisplayLayout NON-MEDIA
        SetDisplayLayout rpc = new SetDisplayLayout();
        rpc.setDisplayLayout(PredefinedLayout.NON_MEDIA.toString());
        rpc.setCorrelationID(CorrelationIdGenerator.generateId());
        sendRpcRequest(rpc);

        // The only full refresh; timed redraws later call the private overload directly.
        refreshShow();

        // App Menu
        // VR Commands
        Vector<VrHelpItem> vrHelpItems = new Vector<>();
        // The spoken help prompt is the "you can say" text followed by each command title and ",
        // "; each title also becomes a numbered help item and an app-menu command with a fresh id.
        StringBuilder vrCommandText = new StringBuilder();
        vrCommandText.append(loc(R.string.sdl_tts_you_can_say)).append(' ');

        // Change Duration
        String changeDuration = loc(R.string.duration_title);
        vrCommandText.append(changeDuration).append(", ");
        // Help positions 1 to 3 are shared by both modes; positions 4 and 5 depend on the mode
        // below.
        vrHelpItems.add(createHelpItem(1, changeDuration));
        changeDurationCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        sendRpcRequest(buildAddCommand(changeDurationCommandId, new Vector<>(Arrays.asList(changeDuration)), CorrelationIdGenerator.generateId()));

        // Change Destination
        String changeDestination = loc(R.string.destination_title);
        vrCommandText.append(changeDestination).append(", ");
        vrHelpItems.add(createHelpItem(2, changeDestination));
        changeDestinationCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        sendRpcRequest(buildAddCommand(changeDestinationCommandId, new Vector<>(Arrays.asList(changeDestination)), CorrelationIdGenerator.generateId()));

        // Change Message
        String changeMessage = loc(R.string.message_title);
        vrCommandText.append(changeMessage).append(", ");
        vrHelpItems.add(createHelpItem(3, changeMessage));
        changeMessageCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        sendRpcRequest(buildAddCommand(changeMessageCommandId, new Vector<>(Arrays.asList(changeMessage)), CorrelationIdGenerator.generateId()));

        // Active mode adds stop-sharing at position 4 and the active-ticket command at 5; new mode
        // adds only send-confirmation at 4. Any other mode adds neither, so the prompt ends with
        // the message title and ", ".
        if (_modifyMode == SdlConstants.MODIFY_MODE_ACTIVE) {
            // Stop Sharing
            String stopSharing = loc(R.string.stop_sharing) + " ";
            vrCommandText.append(stopSharing).append(", ");
            vrHelpItems.add(createHelpItem(4, stopSharing));
            stopSharingCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
            sendRpcRequest(buildAddCommand(stopSharingCommandId, stopSharing, new Vector<>(Arrays.asList(stopSharing)), CorrelationIdGenerator.generateId()));

            // Active Outgoing stuff
            String activeStuff = loc(R.string.join_group_button);
            vrCommandText.append(activeStuff);
            vrHelpItems.add(createHelpItem(5, activeStuff));
            activeCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
            sendRpcRequest(buildAddCommand(activeCommandId, activeStuff, new Vector<>(Arrays.asList(activeStuff)), CorrelationIdGenerator.generateId()));
        }
        else if (_modifyMode == SdlConstants.MODIFY_MODE_NEW) {
            // Send Confirmation stuff
            String confirmationStuff = loc(R.string.join_group_button);
            vrCommandText.append(confirmationStuff);
            vrHelpItems.add(createHelpItem(4, confirmationStuff));
            sendConfirmationCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
            sendRpcRequest(buildAddCommand(sendConfirmationCommandId, confirmationStuff, new Vector<>(Arrays.asList(confirmationStuff)), CorrelationIdGenerator.generateId()));
        }

        // Publishes the assembled prompt and help items together, with the modify title for the
        // help screen.
        sendRpcRequest(buildSetGlobalProperties(vrCommandText.toString(), null, loc(R.string.history_button_modify), vrHelpItems, CorrelationIdGenerator.generateId()));

        // The first timed redraw comes REFRESH_RATE ms after show() finishes.
        G.get().postToMainThread(_refreshRunnable, REFRESH_RATE);
    }

    public void setModifyMode(int modifyMode) {
        _modifyMode = modifyMode;
    }

    public void setTicketBuilder(TicketBuilder builder) {
        _ticketBuilder = builder;
    }

    /**
     * Matches the custom ids 9, 10 and 11 set in getSoftButtons and returns true when one of them
     * is handled, false for any other button. All three use MANUAL_ONLY, while the menu paths use
     * BOTH.
     */
    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {
        if (onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {
            if (onButtonPress.getCustomButtonID() == 9) {
                // update duration
                doChangeDuration(InteractionMode.MANUAL_ONLY);
                return true;
            } else if (onButtonPress.getCustomButtonID() == 10) {
                // update destination
                SdlCurrentScreenManager.instance(_sdlManager).showDestinations(InteractionMode.MANUAL_ONLY, _ticketBuilder, _modifyMode);
                return true;
            } else if (onButtonPress.getCustomButtonID() == 11) {
                // update message
                SdlCurrentScreenManager.instance(_sdlManager).showMessages(InteractionMode.MANUAL_ONLY, _ticketBuilder, _modifyMode);
                return true;
            }
        }

        return false;
    }

    /**
     * The base class handles the command first; the id is then checked against each stored command
     * id in turn.
     */
    @Override
    public void onOnCommand(OnCommand onCommand) {
        super.onOnCommand(onCommand);

        int foundId = onCommand.getCmdID();

        if (foundId == activeCommandId) {
            // active outgoing ticket
            SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
        } else if (foundId == stopSharingCommandId) {
            // cancel ticket
            GTicket ticket = SdlHelper.getActiveTicket();
            if (ticket != null) {
                ticket.expire();
            }

            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        } else if (foundId == sendConfirmationCommandId) {
            // show send confirmation
            SdlCurrentScreenManager.instance(_sdlManager).showSendConfirmationScreen(_ticketBuilder);
        } else if (foundId == changeDurationCommandId) {
            // change duration
            doChangeDuration(InteractionMode.BOTH);
        } else if (foundId == changeDestinationCommandId) {
            // change destination
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showDestinations(InteractionMode.BOTH, _ticketBuilder, _modifyMode);
                }
            }, 1000L);
        } else if (foundId == changeMessageCommandId) {
            // change message
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showMessages(InteractionMode.BOTH, _ticketBuilder, _modifyMode);
                }
            }, 1000L);
        }
    }

    /**
     * The public refresh runs the base refresh and then a full redraw.
     */
    @Override
    public void refreshShow() {
        super.refreshShow();

        refreshShow(true);
    }

    private void refreshShow(boolean fullyRefresh) {
        String mainField1 = SdlHelper.getRecipientsString(_ticketBuilder);
        String mainField2 = SdlHelper.getDurationEtaString(_ticketBuilder);
        String destination = SdlHelper.getDestinationString(_ticketBuilder);
        String mainField4 = SdlHelper.getMessageString(_ticketBuilder);

        // Line three shows the destination, or else the message, or else the no-destination text;
        // line four keeps the message only when both exist. With destination "Home" and message
        // "Late" the lines read "Home" and "Late"; with no destination they read "Late" and
        // nothing, so the message is not shown twice.
        String mainField3;
        if (!Helpers.isEmpty(destination)) {
            mainField3 = destination;
        } else if (!Helpers.isEmpty(mainField4)) {
            mainField3 = mainField4;
        } else {
            mainField3 = loc(R.string.auto_no_destination);
        }

        if (Helpers.isEmpty(destination) || Helpers.isEmpty(mainField4)) {
            mainField4 = null;
        }

        // The cover artwork and soft buttons are rebuilt on every redraw, including each timed
        // one.
        SdlArtwork artwork = new SdlArtwork("logo.png", FileType.GRAPHIC_PNG, R.drawable.sdl_cover_art, true);
        updateDisplay(mainField1, mainField2, mainField3, mainField4, artwork, getSoftButtons(), TextAlignment.LEFT_ALIGNED);
    }

    /**
     * The ids 9, 10 and 11 set here must match those checked in onOnButtonPress. Each button has a
     * single state whose name is also its initial state.
     */
    private List<SoftButtonObject> getSoftButtons() {
        List<SoftButtonObject> softButtons = new ArrayList<>();

        // duration
        SdlArtwork artwork1 = new SdlArtwork("extend.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_clock, true);
        SoftButtonState state1 = new SoftButtonState("extend", loc(R.string.duration_title), artwork1);
        SoftButtonObject button1 = new SoftButtonObject("extendButton", Collections.singletonList(state1), state1.getName(), null);
        button1.setButtonId(9);
        softButtons.add(button1);

        // destination
        SdlArtwork artwork2 = new SdlArtwork("dest.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_destpin, true);
        SoftButtonState state2 = new SoftButtonState("dest", loc(R.string.dest), artwork2);
        SoftButtonObject button2 = new SoftButtonObject("destButton", Collections.singletonList(state2), state2.getName(), null);
        button2.setButtonId(10);
        softButtons.add(button2);

        // message
        SdlArtwork artwork3 = new SdlArtwork("message.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_message, true);
        SoftButtonState state3 = new SoftButtonState("message", loc(R.string.message_title), artwork3);
        SoftButtonObject button3 = new SoftButtonObject("messageButton", Collections.singletonList(state3), state3.getName(), null);
        button3.setButtonId(11);
        softButtons.add(button3);

        return softButtons;
    }

    /**
     * Offers durations with ETA only when a destination is set and the _etaCache entry under key 1
     * is above zero; a destination with an ETA of 0 or null gets the plain list. Both pickers open
     * after 1000 ms.
     */
    private void doChangeDuration(final InteractionMode interactionMode) {
        Long eta = _ticketBuilder._etaCache.get(1);
        boolean etaIsAvailable = (eta != null && eta > 0L);

        if (_ticketBuilder._destination == null || !etaIsAvailable) {
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showDurations(interactionMode, _ticketBuilder, _modifyMode);
                }
            }, 1000L);
        } else {
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showDurationsWithEta(interactionMode, _ticketBuilder, _modifyMode);
                }
            }, 1000L);
        }
    }
}
