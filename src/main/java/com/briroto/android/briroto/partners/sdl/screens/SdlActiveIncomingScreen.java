/*
 * Runs the in-vehicle screen for one incoming share. show() loads the active incoming ticket from
 * SdlHelper into a TicketBuilder, switches the head unit to a text, soft-button and graphic
 * layout, and registers the voice commands and spoken help. It then calls refreshShow() to fill
 * four text lines, the map image and the soft buttons. hide() clears the map fetch flag and
 * deletes the commands whose IDs show() stored. Custom buttons 12 and 15 call sendLocation() or
 * start a reply, which invites either the sender alone or the sender's group card. One shared
 * instance is reused, and each instance() call replaces its SdlManager.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import app.AppHelper;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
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
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.managers.screen.SoftButtonState;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SdlActiveIncomingScreen extends SdlActiveScreen
{
    /**
     * Lazily created shared instance; it is kept for the life of the process.
     */
    private static SdlActiveIncomingScreen _instance;
    /**
     * ID of the "reply" voice command, set in show() and used by hide() to delete that command.
     */
    private int replyCommandId;

    private SdlActiveIncomingScreen() { }

    /**
     * Each call overwrites the manager, so every later RPC from this screen goes through the
     * SdlManager passed most recently.
     */
    public static SdlActiveIncomingScreen instance(SdlManager sdlManager)
    {
        if (_instance == null)
            _instance = new SdlActiveIncomingScreen();

        _instance._sdlManager = sdlManager;

        return _instance;
    }

    /**
     * Maps the ticket's sender, message, destination and ETA/duration onto the four lines, then
     * pushes them with the map artwork and soft buttons.
     */
    @Override
    public void refreshShow()
    {
        String sender = SdlHelper.getSenderString(_ticketBuilder);
        String msgOrDest = SdlHelper.getMessageString(_ticketBuilder);
        String dest = SdlHelper.getDestinationString(_ticketBuilder);
        String etaOrDur = SdlHelper.getDurationEtaString(_ticketBuilder);

        String[] strings = new String[] {
            sender,
            !Helpers.isEmpty(dest)? dest : (!Helpers.isEmpty(msgOrDest)?
                msgOrDest : etaOrDur),
            (!Helpers.isEmpty(dest) && !Helpers.isEmpty(msgOrDest))? msgOrDest : (
                (Helpers.isEmpty(dest) && Helpers.isEmpty(msgOrDest)) ?
                    loc(R.string.auto_no_destination) : etaOrDur),
            (Helpers.isEmpty(dest) || Helpers.isEmpty(msgOrDest))? null : etaOrDur
        };

        // Turns on incoming fetching in the map manager before its current artwork is read; hide()
        // turns it off again.
        SdlMapImageManager.instance(_sdlManager).setFetchIncoming(true);
        SdlArtwork image = SdlMapImageManager.instance(_sdlManager).getCurrentMapArtwork();

        updateDisplay(strings[0], strings[1], strings[2], strings[3],
            image, getSoftButtons(), TextAlignment.LEFT_ALIGNED);
    }

    /**
     * Must run before refreshShow() can draw, because it rebuilds _ticketBuilder from the current
     * incoming ticket.
     */
    @Override
    public void show()
    {
        super.show();

        // The ticket may be null when no incoming ticket is set, and it is handed to TicketBuilder
        // unchanged.
        GTicket ticket = (SdlHelper.getActiveIncomingTicket() != null) ?
            SdlHelper.getActiveIncomingTicket() : null;
        _ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.Incoming, null);

        // Selects the layout that the text, graphic and soft buttons from refreshShow() are drawn
        // into.
        SetDisplayLayout setDisplayLayout = new SetDisplayLayout();
        setDisplayLayout.setDisplayLayout(PredefinedLayout.TEXT_AND_SOFTBUTTONS_WITH_GRAPHIC.toString());
        setDisplayLayout.setCorrelationID(CorrelationIdGenerator.generateId());
        sendRpcRequest(setDisplayLayout);

        Vector<VrHelpItem> vrHelpItems = new Vector<>();
        // The prompt and the help items are built in the same order. With navigation the prompt is
        // the "you can say" text, then navigate, reply and return joined by ", ".
        StringBuilder sb = new StringBuilder();
        sb.append(loc(R.string.sdl_tts_you_can_say));
        sb.append(' ');

        // Help item positions are consecutive from 1. Without navigation, reply is item 1 and
        // return is item 2.
        int itemPosition = 1;

        // Navigate is offered only when the destination has a location and navigation is
        // available, which matches the nav soft button's condition.
        if (_ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation() && isNavAvailable())
        {
            String navigationCmdString = loc(R.string.navigate);

            sb.append(navigationCmdString);
            sb.append(", ");

            vrHelpItems.add(createHelpItem(itemPosition++, navigationCmdString));

            // The command ID comes from the shared allocator and goes into routeToCommandId so
            // hide() can delete it. The correlation ID is generated separately for the request.
            int navigationCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
            routeToCommandId = navigationCommandId;
            Vector<String> vrCommandList = new Vector<>(Arrays.asList(navigationCmdString));
            Integer cmdId = CorrelationIdGenerator.generateId();

            AddCommand addNavigationCmd =
                SdlBaseScreen.buildAddCommand(navigationCommandId, vrCommandList, cmdId);

            sendRpcRequest(addNavigationCmd);
        }

        String replyCmdString = loc(R.string.GRI_SDL_REPLY);

        sb.append(replyCmdString).append(", ");

        vrHelpItems.add(createHelpItem(itemPosition++, replyCmdString));

        // The reply command is always registered, so replyCommandId is always set when show() has
        // run.
        replyCommandId = SdlAppCommandsHelper.getNextFreeCommandId();
        Vector<String> vrCommandList = new Vector<>(Arrays.asList(replyCmdString));
        Integer cmdId = CorrelationIdGenerator.generateId();

        AddCommand addCoordinatesCmd =
            SdlBaseScreen.buildAddCommand(replyCommandId, vrCommandList, cmdId);

        sendRpcRequest(addCoordinatesCmd);

        String returnCmdString = loc(R.string.return_to_main_screen);

        sb.append(returnCmdString);

        vrHelpItems.add(createHelpItem(itemPosition, returnCmdString));

        // rootCommandId lets hide() delete this command. This overload also receives the command
        // text along with its voice phrase.
        Integer commandId = SdlAppCommandsHelper.getNextFreeCommandId();
        rootCommandId = commandId;
        vrCommandList = new Vector<>(Arrays.asList(returnCmdString));
        cmdId = CorrelationIdGenerator.generateId();

        AddCommand addReturnCmd = SdlBaseScreen.buildAddCommand(commandId, returnCmdString, vrCommandList, cmdId);
        sendRpcRequest(addReturnCmd);

        cmdId = CorrelationIdGenerator.generateId();
        // Sends the accumulated prompt and help items together in one request, with a fixed title
        // string.
        SetGlobalProperties setGlobalProperties = SdlBaseScreen.buildSetGlobalProperties(sb.toString(), null,
            "Briroto", vrHelpItems, cmdId);
        sendRpcRequest(setGlobalProperties);

        // Runs last so the first draw uses the ticket builder created above.
        refreshShow();
    }

    /**
     * Undoes show(): it stops incoming map fetching and deletes the navigate, reply and return
     * commands by their stored IDs.
     */
    @Override
    public void hide()
    {
        super.hide();

        SdlMapImageManager.instance(_sdlManager).setFetchIncoming(false);

        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(rootCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(routeToCommandId, CorrelationIdGenerator.generateId()));
        sendRpcRequest(SdlBaseScreen.buildDeleteCommand(replyCommandId, CorrelationIdGenerator.generateId()));
    }

    /**
     * Button IDs 12 and 15 must match the checks in onOnButtonPress. The nav button needs both
     * available navigation and a located destination, while reply is always present.
     */
    private List<SoftButtonObject> getSoftButtons()
    {
        boolean showNavButton = isNavAvailable();
        boolean showHereButton = _ticketBuilder._destination != null
            && _ticketBuilder._destination.hasLocation();

        List<SoftButtonObject> softButtonObjects =
            new ArrayList<SoftButtonObject>();

        if (showNavButton && showHereButton)
        {
            SoftButtonState state = new SoftButtonState("nav", loc(R.string.GRI_SDL_NAV_TO_DST), null);
            SoftButtonObject softButtonObject = new SoftButtonObject("navButton", Collections.singletonList(state),
                state.getName(), null);
            softButtonObject.setButtonId(12);
            softButtonObjects.add(softButtonObject);
        }

        SoftButtonState state = new SoftButtonState("reply", loc(R.string.GRI_SDL_REPLY), null);
        SoftButtonObject softButtonObject = new SoftButtonObject("replyButton", Collections.singletonList(state),
            state.getName(), null);
        softButtonObject.setButtonId(15);
        softButtonObjects.add(softButtonObject);

        return softButtonObjects;
    }

    /**
     * Returns true for custom buttons 12 and 15, even when the reply branch ends without acting
     * (no ticket, no user, or card not found). Returns false for every other button.
     */
    @Override
    public boolean onOnButtonPress(OnButtonPress notification)
    {
        if (notification.getButtonName().equals(ButtonName.CUSTOM_BUTTON))
        {
            if (notification.getCustomButtonID() == 12)
            {
                sendLocation();
            }
            else if (notification.getCustomButtonID() == 15)
            {
                // The ticket is read again from SdlHelper here instead of from _ticketBuilder.
                GTicket activeTicket = (SdlHelper.getActiveIncomingTicket() != null) ?
                    SdlHelper.getActiveIncomingTicket() : null;

                if (activeTicket != null && activeTicket.getUser() != null)
                {
                    // Without a card ID, the reply goes straight to the sender as a single invite
                    // of type 1 built from the sender's ID and nickname.
                    GPrimitive cardIdPrimitive = HelperCards.getCardIdForTicket(activeTicket);

                    if (cardIdPrimitive == null)
                    {
                        GUser sender = activeTicket.getUser();

                        TicketBuilder ticketBuilder = new TicketBuilder();

                        InviteBuilder builder = new InviteBuilder(true, 1, sender.getId(),
                            sender.getNickname(), false, false);
                        ticketBuilder._invites.add(builder);

                        SdlCurrentScreenManager.instance(_sdlManager)
                            .showDestinations(InteractionMode.MANUAL_ONLY, ticketBuilder, SdlConstants.MODIFY_MODE_NONE);
                    }
                    else
                    {
                        // If the card ID matches no known card, nothing is shown.
                        GCard card = AppHelper.getCardManager().findCardByCardId(cardIdPrimitive.getString());

                        if (card != null)
                        {
                            // When the user is already sharing to this group, only an alert is
                            // shown and no destination picker opens.
                            if (HelperCards.isSharing(card.getSelfMember()))
                            {
                                _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(
                                    loc(R.string.GRI_SDL_ALREADY_SHARING_TO_GROUP)), null);
                            }
                            else
                            {
                                TicketBuilder ticketBuilder = new TicketBuilder();

                                // The group reply uses an invite of type 6 built from the card's
                                // ID and name, with the final flag set to true.
                                InviteBuilder builder = new InviteBuilder(true, 6, card.getId(),
                                    card.getName(), false, true);
                                ticketBuilder._invites.add(builder);

                                SdlCurrentScreenManager.instance(_sdlManager)
                                    .showDestinations(InteractionMode.MANUAL_ONLY, ticketBuilder, SdlConstants.MODIFY_MODE_NONE);
                            }
                        }
                    }
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }
}
