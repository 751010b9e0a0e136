/*
 * Drives the head-unit screen shown while the user shares an outgoing ticket over SmartDeviceLink.
 * show() builds a modify-type TicketBuilder from the active ticket and switches to a
 * text-and-soft-buttons layout. It then registers voice commands, keeping their ids in fields,
 * publishes spoken help and finally calls refreshShow() to fill the text fields, map artwork and
 * soft buttons. Presses come back through onOnButtonPress and voice or menu commands through
 * onOnCommand, both of which route to the destinations, modify or navigation flows, while hide()
 * deletes the registered commands. Buttons and commands follow one rule: with no destination
 * location the user is offered adding one, and with a location and navigation support the user is
 * offered navigating.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.SdlAppCommandsHelper;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.briroto.android.briroto.partners.sdl.SdlMapImageManager;
import com.briroto.android.briroto.partners.sdl.SdlConstants;
import com.briroto.android.hal.Helpers;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.managers.screen.AlertView;
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.managers.screen.SoftButtonState;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A single shared instance is reused across show/hide cycles, so the command id fields and
 * _ticketBuilder persist between visits and are overwritten by each show().
 */
public class SdlActiveOutgoingScreen extends SdlActiveScreen
{
    //***********************************************************************************************
    // MEMBERS
    //***********************************************************************************************

    private static SdlActiveOutgoingScreen _instance = null;
    /**
     * Ids come from SdlAppCommandsHelper.getNextFreeCommandId() in show(); onOnCommand compares
     * incoming ids against them and hide() deletes them.
     */
    private int stopSharingCommandId;
    /**
     * Assigned only when show() finds no destination location; otherwise it keeps whatever value
     * it held before.
     */
    private int addDestCommandId;
    private int modifyCommandId;

    //***********************************************************************************************
    // INITIALIZATION
    //***********************************************************************************************

    private SdlActiveOutgoingScreen()
    {
        super();
    }

    /**
     * Builds the soft buttons for refreshShow. At most one destination-related button comes first
     * and modify is always last, so there are one or two buttons. For example, a destination with
     * a location but no navigation support yields only modify. The buttons carry no listener;
     * their presses are matched by id in onOnButtonPress.
     */
    private List<SoftButtonObject> getSoftButtons()
    {
        boolean bNavAvailable = isNavAvailable();
        PlaceBuilder destination = _ticketBuilder._destination;
        // A destination object without a location counts as no destination, so the add-destination
        // button is offered.
        boolean bHasDestination = destination != null && destination.hasLocation();

        List<SoftButtonObject> softButtonObjectList = new ArrayList<>();

        if (!bHasDestination)
        {
            SoftButtonState addDestState = new SoftButtonState("addDest", loc(R.string.add_destination), null);
            SoftButtonObject addDestButton = new SoftButtonObject("addDestButton", java.util.Collections.singletonList(addDestState), addDestState.getName(), null);
            // Ids 10, 12 and 5 must stay in step with the checks in onOnButtonPress.
            addDestButton.setButtonId(10);

            softButtonObjectList.add(addDestButton);
        }
        else if (bNavAvailable)
        {
            SoftButtonState navToDestState = new SoftButtonState("nav", loc(R.string.GRI_SDL_NAV_TO_DST), null);
            SoftButtonObject navToDestButton = new SoftButtonObject("navButton", java.util.Collections.singletonList(navToDestState), navToDestState.getName(), null);
            navToDestButton.setButtonId(12);

            softButtonObjectList.add(navToDestButton);
        }

        SoftButtonState renameState = new SoftButtonState("modify", loc(R.string.history_button_modify), null);
        SoftButtonObject renameButton = new SoftButtonObject("modifyButton", java.util.Collections.singletonList(renameState), renameState.getName(), null);
        renameButton.setButtonId(5);

        softButtonObjectList.add(renameButton);

        return softButtonObjectList;
    }
    
    //***********************************************************************************************
    // SdlBaseScreen
    //***********************************************************************************************

    public static SdlActiveOutgoingScreen instance(SdlManager sdlManager)
    {
        if (_instance == null)
        {
            _instance = new SdlActiveOutgoingScreen();
        }

        _instance._sdlManager = sdlManager;
        return _instance;
    }

    /**
     * Shows an alert with the destination and Navigate and Cancel buttons; only the navigate press
     * acts, calling sendLocation() from SdlActiveScreen. It is reached through button id 12, which
     * getSoftButtons only offers when a destination with a location exists.
     */
    private void promptToNavigate()
    {
        List<SoftButtonObject> softButtonList = new ArrayList<>();
        SoftButtonState navigateState = new SoftButtonState("nav", loc(R.string.GRI_SDL_NAV_TO_DST), null);
        SoftButtonObject navigateButton = new SoftButtonObject("navButton", java.util.Collections.singletonList(navigateState), navigateState.getName(), new SoftButtonObject.OnEventListener() {
            @Override
            public void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent) {
            }

            @Override
            public void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress) {
                SdlActiveOutgoingScreen.this.sendLocation();
            }
        });
        softButtonList.add(navigateButton);

        SoftButtonState closeState = new SoftButtonState("close", loc(R.string.common_cancel), null);
        SoftButtonObject closeButton = new SoftButtonObject("closeButton", java.util.Collections.singletonList(closeState), closeState.getName(), new SoftButtonObject.OnEventListener() {
            @Override
            public void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent) {
            }

            @Override
            public void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress) {
            }
        });
        softButtonList.add(closeButton);

        String title = loc(R.string.GRI_SDL_START_NAV_APP);
        // Falls back to the coordinates when the name is empty; for example, latitude 48.1 and
        // longitude 11.5 give the subtitle "48.1, 11.5".
        String subtitle = !Helpers.isEmpty(_ticketBuilder._destination.getName()) ? _ticketBuilder._destination.getName() : _ticketBuilder._destination._latitude + ", " + _ticketBuilder._destination._longitude;

        AlertView.Builder alertBuilder = new AlertView.Builder();
        alertBuilder.setText(title);
        alertBuilder.setSecondaryText(subtitle);
        alertBuilder.setTimeout(5);
        alertBuilder.setSoftButtons(softButtonList);

        AlertView alert = alertBuilder.build();

        // No completion listener is passed, so the alert's outcome is not tracked.
        _sdlManager.getScreenManager().presentAlert(alert, null);
    }

    /**
     * The base hide() stops location updates, then a DeleteCommand with a fresh correlation id
     * goes out for each of the five command ids this screen or SdlActiveScreen registers.
     */
    @Override
    public void hide()
    {
        super.hide();

        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(stopSharingCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(rootCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(routeToCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(addDestCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(modifyCommandId, CorrelationIdGenerator.generateId()));
    }

    /**
     * Returns true only for the three custom ids handled here; any other custom id or non-custom
     * button returns false.
     */
    @Override
    public boolean onOnButtonPress(OnButtonPress notification)
    {
        // Soft button ids: 10 = add destination, 5 = modify, 12 = navigate
        if (notification.getButtonName().equals(ButtonName.CUSTOM_BUTTON))
        {
            if (notification.getCustomButtonID() == 10)
            {
                // The soft-button path opens destinations in MANUAL_ONLY mode, while the voice or
                // menu command path in onOnCommand uses BOTH.
                SdlCurrentScreenManager.instance(_sdlManager).showDestinations(InteractionMode.MANUAL_ONLY, _ticketBuilder, SdlConstants.MODIFY_MODE_ACTIVE);
                return true;
            }
            else if (notification.getCustomButtonID() == 5)
            {
                SdlCurrentScreenManager.instance(_sdlManager).showModifyScreen(_ticketBuilder, SdlConstants.MODIFY_MODE_ACTIVE);
                return true;
            }
            else if (notification.getCustomButtonID() == 12)
            {
                promptToNavigate();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onOnCommand(OnCommand response)
    {
        // The super chain handles the global ids 0-4 and the root and route-to commands before
        // this screen checks its own ids.
        super.onOnCommand(response);

        int cmdID = response.getCmdID();

        if (cmdID == stopSharingCommandId)
        {
            // The ticket is looked up again here instead of being read from _ticketBuilder; when
            // no active ticket exists nothing happens.
            GTicket activeTicket = SdlHelper.getActiveTicket();
            if (activeTicket != null)
            {
                activeTicket.expire();
            }
        }
        else if (cmdID == addDestCommandId)
        {
            // Posted to the main thread with the same 1000 delay the base class uses for its
            // global commands.
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showDestinations(InteractionMode.BOTH, _ticketBuilder, SdlConstants.MODIFY_MODE_ACTIVE);
                }
            }, 1000);
        }
        else if (cmdID == modifyCommandId)
        {
            SdlCurrentScreenManager.instance(_sdlManager).showModifyScreen(_ticketBuilder, SdlConstants.MODIFY_MODE_ACTIVE);
        }
    }

    /**
     * Maps the ticket onto four text fields: recipients, duration/ETA, then destination and
     * message. With destination "Home" and message "Late", field3 is Home and field4 is Late. With
     * no destination, field3 shows "Late" and field4 is null, so the message is not shown twice.
     * With both empty, field3 shows the no-destination text.
     */
    @Override
    public void refreshShow()
    {
        String recipients = SdlHelper.getRecipientsString(_ticketBuilder);
        String message = SdlHelper.getMessageString(_ticketBuilder);
        String destination = SdlHelper.getDestinationString(_ticketBuilder);

        String field1 = recipients;
        String field2 = SdlHelper.getDurationEtaString(_ticketBuilder);
        String field3 = !Helpers.isEmpty(destination) ? destination :
                !Helpers.isEmpty(message) ? message :
                loc(R.string.auto_no_destination);
        String field4 = Helpers.isEmpty(destination) || Helpers.isEmpty(message) ? null : message;

        // Turns off incoming fetching on the shared map image manager before its current artwork
        // is taken as the primary graphic.
        SdlMapImageManager.instance(_sdlManager).setFetchIncoming(false);
        SdlArtwork primaryGraphic = SdlMapImageManager.instance(_sdlManager).getCurrentMapArtwork();

        updateDisplay(field1, field2, field3, field4, primaryGraphic, getSoftButtons(), TextAlignment.LEFT_ALIGNED);
    }

    @Override
    public void show()
    {
        // Starts location updates through the base class, since requiresLocation() is true for
        // active screens.
        super.show();

        // Must run before the commands are built and before refreshShow, since both read
        // _ticketBuilder._destination.
        _ticketBuilder = new TicketBuilder(SdlHelper.getActiveTicket(), TicketBuilder.Type.Modify, null);

        SetDisplayLayout setDisplayLayout = new SetDisplayLayout();
        setDisplayLayout.setDisplayLayout(String.valueOf(PredefinedLayout.TEXT_AND_SOFTBUTTONS_WITH_GRAPHIC));
        setDisplayLayout.setCorrelationID(CorrelationIdGenerator.generateId());
        sendRpcRequest(setDisplayLayout);

        // Help item positions start at 1 and rise by one per item. For example, with no
        // destination the order is modify 1, add destination 2, stop sharing 3 and main screen 4.
        int startCommandsPosition = 1;
        Vector<VrHelpItem> vrHelpList = new Vector<VrHelpItem>();
        StringBuilder helpText = new StringBuilder();
        helpText.append(loc(R.string.sdl_tts_you_can_say)).append(' ');

        final String modify = loc(R.string.history_button_modify);
        helpText.append(modify).append(", ");
        vrHelpList.add(createHelpItem(startCommandsPosition, modify));

        modifyCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        // Modify uses the voice-only overload, so it gets no menu entry, while stop sharing and
        // return to main use the overload with menu text.
        sendRpcRequest(SdlBaseScreen.buildAddCommand(
                modifyCommandId,
                new Vector<String>(Arrays.asList(modify)),
                CorrelationIdGenerator.generateId()));

        startCommandsPosition++;

        // Same condition as getSoftButtons, so the voice commands match the buttons on screen.
        if (!(_ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation()))
        {
            String addDest = loc(R.string.add_destination);
            helpText.append(addDest).append(", ");
            vrHelpList.add(createHelpItem(startCommandsPosition, addDest));

            addDestCommandId = SdlAppCommandsHelper.getNextFreeCommandId();

            sendRpcRequest(SdlBaseScreen.buildAddCommand(
                    addDestCommandId,
                    new Vector<String>(Arrays.asList(addDest)),
                    CorrelationIdGenerator.generateId()));

            startCommandsPosition++;
        }
        else if (isNavAvailable())
        {
            String routeTo = loc(R.string.navigate);
            helpText.append(routeTo).append(", ");
            vrHelpList.add(createHelpItem(startCommandsPosition, routeTo));

            routeToCommandId = SdlAppCommandsHelper.getNextFreeCommandId();

            sendRpcRequest(SdlBaseScreen.buildAddCommand(
                    routeToCommandId,
                    new Vector<String>(Arrays.asList(routeTo)),
                    CorrelationIdGenerator.generateId()));

            startCommandsPosition++;
        }

        String stopSharing = loc(R.string.stop_sharing);
        helpText.append(stopSharing).append(", ");
        vrHelpList.add(createHelpItem(startCommandsPosition, stopSharing));

        stopSharingCommandId = SdlAppCommandsHelper.getNextFreeCommandId();

        sendRpcRequest(SdlBaseScreen.buildAddCommand(
                stopSharingCommandId,
                stopSharing,
                new Vector<String>(Arrays.asList(stopSharing)),
                CorrelationIdGenerator.generateId()));

        startCommandsPosition++;

        String rootScreen = loc(R.string.return_to_main_screen);
        // The last phrase gets no trailing separator, so the spoken list ends cleanly.
        helpText.append(rootScreen);

        vrHelpList.add(createHelpItem(startCommandsPosition, rootScreen));
        rootCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        sendRpcRequest(SdlBaseScreen.buildAddCommand(
                rootCommandId,
                rootScreen,
                new Vector<String>(Arrays.asList(rootScreen)),
                CorrelationIdGenerator.generateId()));

        // Publishes the spoken help list and the voice help items; the timeout prompt is passed as
        // null.
        sendRpcRequest(SdlBaseScreen.buildSetGlobalProperties(
                helpText.toString(),
                null,
                "Briroto",
                vrHelpList,
                CorrelationIdGenerator.generateId()));

        // Called last so the display reflects the ticket builder created above.
        refreshShow();
    }
}
