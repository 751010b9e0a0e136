/*
 * Shows a summary of a pending share on the head unit: recipients, duration/ETA, and the
 * destination or message. It offers Share and Modify soft buttons with matching voice commands,
 * and then sends or edits the ticket. setTicketBuilder has to be called before show, because show
 * and doSend both read _ticketBuilder. show registers three voice commands and keeps their IDs in
 * fields, and hide deletes the same IDs. Soft buttons 4 and 5 and the voice commands lead to the
 * same actions: doSend, the modify screen, or home.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import app.AppHelper;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.InviteBuilder;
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
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SdlSendConfirmationScreen extends SdlBaseScreen {

    /**
     * Created on the first instance call and then shared.
     */
    private static SdlSendConfirmationScreen _instance;

    /**
     * Supplied through setTicketBuilder and read when the display is built, when sending and when
     * opening the modify screen.
     */
    private TicketBuilder _ticketBuilder;

    /**
     * Finds the card of the first private-group invite, builds the ticket and stamps brand and
     * source on it. It shares the ticket through that card if one was found, and otherwise sends
     * it directly. Either way it then marks the ticket active and switches to the active outgoing
     * screen.
     */
    private void doSend() {
        // A ticket addressed to a private group is shared through that group's card
        GCard card = null;
        for (InviteBuilder inviteBuilder : _ticketBuilder._invites) {
            if (inviteBuilder.isPrivateGroup()) {
                card = AppHelper.getCardManager().findCardByCardId(inviteBuilder.getRawAddress());
                // Only the first private-group invite is used, even when the ticket has several.
                break;
            }
        }
        GTicket ticket = _ticketBuilder.toTicket();
        SdlHelper.setBrandAndSourceOnTicket(_sdlManager, ticket);
        // A card lookup that returned null also ends up here, so the ticket falls back to a direct
        // send.
        if (card != null) {
            GCardTicketBuilder builder = BrirotoFactory.createCardTicketBuilder(1);
            builder.setTicket(ticket);
            card.startSharing(builder.getCardTicket());
        } else {
            G.get().sendTicket(ticket);
        }
        SdlHelper.setActiveTicket(ticket);

        SdlCurrentScreenManager.instance(_sdlManager).showActiveOutgoingScreen();
    }

    /**
     * These are assigned in show from SdlAppCommandsHelper and read by onOnCommand and hide. Until
     * show has run they hold the int default 0.
     */
    private int rootCommandId;
    private int sendCommandId;
    private int modifyCommandId;

    private List<SoftButtonObject> getSoftButtons() {
        List<SoftButtonObject> sboList = new ArrayList<>();

        SoftButtonState requestState = new SoftButtonState("share", loc(R.string.share_prompt_button), null);
        SoftButtonObject requestButton = new SoftButtonObject("sendButton", Collections.singletonList(requestState),
                requestState.getName(), null);
        // The IDs 4 and 5 set here are the values onOnButtonPress checks, so both places must
        // change together.
        requestButton.setButtonId(4);
        sboList.add(requestButton);

        SoftButtonState modifyState = new SoftButtonState("modify", loc(R.string.history_button_modify), null);
        SoftButtonObject modifyButton = new SoftButtonObject("modifyButton", Collections.singletonList(modifyState),
                modifyState.getName(), null);
        modifyButton.setButtonId(5);
        sboList.add(modifyButton);

        return sboList;
    }

    private SdlSendConfirmationScreen() {
        super();
    }

    public static SdlSendConfirmationScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlSendConfirmationScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    public void setTicketBuilder(TicketBuilder ticketBuilder) {
        this._ticketBuilder = ticketBuilder;
    }

    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {
        // Only custom buttons 4 and 5 return true. Any other press returns false and is left
        // unhandled by this screen.
        if (onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {
            if (onButtonPress.getCustomButtonID() == 4) {
                doSend();
                return true;
            } else if (onButtonPress.getCustomButtonID() == 5) {
                SdlCurrentScreenManager.instance(_sdlManager).showModifyScreen(_ticketBuilder, SdlConstants.MODIFY_MODE_NEW);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onOnCommand(OnCommand onCommand) {
        // The base class handles the command first. The ID is then matched against the three IDs
        // stored by show, and other IDs are ignored.
        super.onOnCommand(onCommand);

        int selectedCommandId = onCommand.getCmdID();

        if (selectedCommandId == rootCommandId) {
            SdlCurrentScreenManager.instance(_sdlManager).showHomeScreen();
        } else if (selectedCommandId == sendCommandId) {
            doSend();
        } else if (selectedCommandId == modifyCommandId) {
            SdlCurrentScreenManager.instance(_sdlManager).showModifyScreen(_ticketBuilder, SdlConstants.MODIFY_MODE_NEW);
        }
    }

    @Override
    public boolean isShowScreen() {
        return true;
    }

    @Override
    public void show() {
        super.show();

        SetDisplayLayout setDisplayLayout = new SetDisplayLayout();
        // Selects the text-and-soft-buttons-with-graphic layout before updateDisplay fills its
        // fields.
        setDisplayLayout.setDisplayLayout(PredefinedLayout.TEXT_AND_SOFTBUTTONS_WITH_GRAPHIC.toString());
        setDisplayLayout.setCorrelationID(CorrelationIdGenerator.generateId());
        sendRpcRequest(setDisplayLayout);

        String recipientsString = SdlHelper.getRecipientsString(_ticketBuilder);
        String messageString = SdlHelper.getMessageString(_ticketBuilder);
        String destString = SdlHelper.getDestinationString(_ticketBuilder);
        String line4 = null;
        if (!Helpers.isEmpty(destString)) {
            line4 = destString;
        } else if (!Helpers.isEmpty(messageString)) {
            line4 = messageString;
        } else {
            line4 = loc(R.string.auto_no_destination);
        }
        String line5 = null;

        if (Helpers.isEmpty(destString) || Helpers.isEmpty(messageString)) {
            line5 = null;
        } else {
            line5 = messageString;
        }


        String[] managedFields = {
                recipientsString,
                SdlHelper.getDurationEtaString(_ticketBuilder),
                line4,
                line5
        };
        SdlArtwork primaryGraphic = new SdlArtwork("logo.png", FileType.GRAPHIC_PNG, R.drawable.sdl_cover_art, true);
        List<SoftButtonObject> softButtonObjectList = getSoftButtons();
        updateDisplay(managedFields[0], managedFields[1], managedFields[2], managedFields[3], primaryGraphic,
                softButtonObjectList, TextAlignment.LEFT_ALIGNED);

        AddCommand command;
        String label;

        // Each command takes a fresh ID from SdlAppCommandsHelper, so IDs stay distinct across
        // screens.
        rootCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        label = loc(R.string.GRI_SDL_CANCEL_SHARING);
        Vector<String> vector = new Vector<>(Arrays.asList(label));
        // The cancel command has a menu label plus the same text as its only voice synonym. The
        // send and modify commands below pass only voice synonyms.
        command = buildAddCommand(rootCommandId,
                label,
                vector,
                CorrelationIdGenerator.generateId());
        sendRpcRequest(command);

        sendCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        command = buildAddCommand(sendCommandId,
                new Vector<>(Arrays.asList(loc(R.string.share_prompt_button))),
                CorrelationIdGenerator.generateId());
        sendRpcRequest(command);

        modifyCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        command = buildAddCommand(modifyCommandId,
                new Vector<>(Arrays.asList(loc(R.string.history_button_modify))),
                CorrelationIdGenerator.generateId());
        sendRpcRequest(command);

        // The help prompt lists the spoken options as share, modify and cancel, in the same order
        // as the VR help items below.
        label = loc(R.string.sdl_tts_you_can_say) + " " + loc(R.string.share_prompt_button) + ", " + loc(R.string.history_button_modify);
        String helpPrompt = label + ", " + this.loc(R.string.GRI_SDL_CANCEL_SHARING);

        Vector<VrHelpItem> vrHelpItems = new Vector<>();
        // Help items are numbered 1 to 3 in display order.
        vrHelpItems.add(createHelpItem(1, loc(R.string.share_prompt_button)));
        vrHelpItems.add(createHelpItem(2, loc(R.string.history_button_modify)));
        vrHelpItems.add(createHelpItem(3, this.loc(R.string.GRI_SDL_CANCEL_SHARING)));

        // The help prompt, the share text and the VR help items are sent together in a single
        // SetGlobalProperties request.
        SetGlobalProperties setGlobalProperties = buildSetGlobalProperties(helpPrompt, null, loc(R.string.share_prompt_button), vrHelpItems, CorrelationIdGenerator.generateId());
        sendRpcRequest(setGlobalProperties);
    }

    @Override
    public void hide() {
        super.hide();

        DeleteCommand command;

        // Deletes the commands by the IDs saved in the last show, so hide assumes show ran before
        // it.
        command = buildDeleteCommand(rootCommandId, CorrelationIdGenerator.generateId());
        sendRpcRequest(command);

        command = buildDeleteCommand(sendCommandId, CorrelationIdGenerator.generateId());
        sendRpcRequest(command);

        command = buildDeleteCommand(modifyCommandId, CorrelationIdGenerator.generateId());
        sendRpcRequest(command);
    }
}
