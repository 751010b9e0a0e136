package com.briroto.android.briroto.partners.sdl;

import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.sdl.screens.SdlActiveIncomingScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlActiveListScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlActiveOutgoingScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlBaseScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDestinationsScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDurationScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlDurationWithEtaScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlFavoritesScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlHistoryScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlHomeScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlMessagesScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlModifyScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlPrivateGroupsScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlSendConfirmationScreen;
import com.briroto.android.briroto.partners.sdl.screens.SdlSendBrirotoScreen;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.Result;

import java.util.Stack;

/**
 * The logic center for our SDL app.
 * <p>
 * Manages the current screen, performs actions, and performs some post-screen changes.
 *
 */
public class SdlCurrentScreenManager {

    private static SdlCurrentScreenManager _instance;

    private SdlManager _sdlManager;
    /**
     * The top of the stack is the screen on display. Stack.peek() throws EmptyStackException on an
     * empty stack, so showHomeScreen() must run before any other method here.
     */
    private Stack<SdlBaseScreen> _screens = new Stack<>();

    /**
     * Single shared instance, obtained through {@link #instance(SdlManager)}.
     */
    private SdlCurrentScreenManager(){
    }

    /**
     * Each call replaces the SdlManager held by the shared instance, so every later push uses the
     * manager from the most recent caller. The screen stack is kept across calls.
     */
    public static SdlCurrentScreenManager instance(SdlManager sdlManager){
        if(_instance == null){
            _instance = new SdlCurrentScreenManager();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    /**
     * Goes through the stack of screens (above the bottom one) and returns to the home screen
     * if an active outgoing screen is found
     */
    public void dismissActiveOutgoingIfVisible() {
        // Stops at i > 0, so the bottom screen (index 0, the first pushed) is never checked.
        // showHomeScreen() clears the whole stack, so the loop ends after the first match.
        for(int i=_screens.size()-1; i>0; i--) {
            SdlBaseScreen screen = _screens.get(i);
            if(screen instanceof SdlActiveOutgoingScreen) {
                showHomeScreen();
                break;
            }
        }
    }

    /**
     * If a softkey/hardkey is pressed
     *
     * @param onButtonPress
     */
    public void onOnButtonPress(OnButtonPress onButtonPress) {
        //goes backwards through the list until a screen handles the press
        while (_screens.size() > 0 && !_screens.peek().onOnButtonPress(onButtonPress)) {
            //has the fully back out
            if (_screens.size() > 1) {
                //delete the screen
                _screens.pop().hide();
                //show the current head
                _screens.peek().show();
            } else {
                // When only one screen is left and it does not handle the press, it stays in place
                // and the press is dropped. The bottom screen is never popped here.
                break;
            }
        }
    }

    /**
     * Passes the command to the current head screen
     *
     * @param onCommand
     */
    public void onOnCommand(OnCommand onCommand) {
        // Throws EmptyStackException if no screen has been shown yet.
        _screens.peek().onOnCommand(onCommand);
    }


    /**
     * Only used for interaction responses
     *
     * @param response
     */
    public void onPerformInteractionResponse(PerformInteractionResponse response) {
        // An aborted interaction pops the head and reshows the screen below it. This needs at
        // least two screens, or the peek after the pop throws.
        if(response.getResultCode().equals(Result.ABORTED)) {
            _screens.pop().hide();
            _screens.peek().show();
        } else {
            // Every other result, including failures, is left to the head screen to handle.
            _screens.peek().onPerformInteractionResponse(response);
        }
    }

    /**
     * If the head screen is not a view screen, pops screens until the head is one
     * and shows it.
     */
    public void  popToLastShowScreen() {
        // The bottom screen is never popped here. It is shown again once the screens above it are popped.
        while(_screens.size() > 1) {
            SdlBaseScreen screen = _screens.peek();
            if(screen.isShowScreen()) {
                screen.show();
                break;
            } else {
                // Screens popped here are dropped without hide().
                _screens.pop();
                if(_screens.size() == 1) {
                    _screens.peek().show();
                }
            }
        }
    }

    /**
     * Refreshes the Active Outgoing Screen only when it's on top
     */
    public void refreshActiveOutgoingScreenIfVisible() {
        if(_screens.peek() instanceof SdlActiveOutgoingScreen) {
            _screens.peek().refreshShow();
        }
    }

    /**
     * Refreshes the Outgoing or Incoming map screen only when it's on top
     */
    public void refreshMapScreenIfVisible() {
        if(_screens.peek() instanceof SdlActiveOutgoingScreen || _screens.peek() instanceof SdlActiveIncomingScreen) {
            _screens.peek().refreshShow();
        }
    }

    /**
     * refresh modify screen only when it's on top
     */
    public void refreshModifyScreenIfVisible() {
        if(_screens.peek() instanceof SdlModifyScreen) {
            _screens.peek().refreshShow();
        }
    }

    public void showActiveIncomingScreen() {
        // Hide the old head before pushing, so only the new screen is shown.
        _screens.peek().hide();
        _screens.push(SdlActiveIncomingScreen.instance(_sdlManager));
        _screens.peek().show();
        // Runs after show(), so the map screen is already on top when the image fetch starts.
        SdlMapImageManager.instance(_sdlManager).fetchMapImageIfNeeded(true);
    }

    public void showActiveListScreen(InteractionMode interactionMode){
        _screens.peek().hide();
        _screens.push(SdlActiveListScreen.instance(_sdlManager));
        // The mode is set after the push but before show(), so it is in place when show() runs.
        SdlActiveListScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        _screens.peek().show();
    }

    /**
    *
    * A few things happen here, if there is already an Outgoing screen on the stack
    * (below the head), the screens are popped down to and including it, so that
    * there is only one.
    *
    */
    public void showActiveOutgoingScreen() {
        //looks to see if a outgoing screen is already on the stack
        boolean willReplace =  false;
        // Only screens below the head are checked (i < size - 1). An outgoing screen that is
        // itself the head does not trigger the replacement pop.
        for(int i=0; i<_screens.size()-1; i++) {
            SdlBaseScreen screen = _screens.get(i);
            if(screen instanceof SdlActiveOutgoingScreen) {
                //outgoing screen is already on the stack
                willReplace = true;
            }
        }

        //hide the current top screen
        _screens.peek().hide();

        //if itll get replaced
        if(willReplace) {
            //remove the top screens until the outgoing is found
            while(!(_screens.pop() instanceof SdlActiveOutgoingScreen)) {
            }
        }

        //adds a new sending outgoing screen
        _screens.push(SdlActiveOutgoingScreen.instance(_sdlManager));
        // By here, any earlier outgoing screen below the head has been popped along with
        // everything above it. Only the head was hidden; the other popped screens were not.
        _screens.peek().show();
        SdlMapImageManager.instance(_sdlManager).fetchMapImageIfNeeded(true);
    }

    public void showDestinations(InteractionMode interactionMode, TicketBuilder ticketBuilder, int modifyMode) {
        _screens.peek().hide();
        _screens.push(SdlDestinationsScreen.instance(_sdlManager));
        // Mode, ticket builder and modify mode are all set before show(), so the screen renders
        // with them.
        SdlDestinationsScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        //can send the ticket builder to the next screen
        SdlDestinationsScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        //can send the type of modify to the next screen
        SdlDestinationsScreen.instance(_sdlManager).setModifyMode(modifyMode);
        _screens.peek().show();
    }

    public void showDurations(InteractionMode interactionMode, TicketBuilder ticketBuilder, int modifyMode) {
        _screens.peek().hide();
        _screens.push(SdlDurationScreen.instance(_sdlManager));
        SdlDurationScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        //can send the ticket builder to the next screen
        SdlDurationScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        //can send the type of modify to the next screen
        SdlDurationScreen.instance(_sdlManager).setModifyMode(modifyMode);
        _screens.peek().show();
    }

    public void showDurationsWithEta(InteractionMode interactionMode, TicketBuilder ticketBuilder, int modifyMode) {
        _screens.peek().hide();
        _screens.push(SdlDurationWithEtaScreen.instance(_sdlManager));
        SdlDurationWithEtaScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        //can send the ticket builder to the next screen
        SdlDurationWithEtaScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        //can send the type of modify to the next screen
        SdlDurationWithEtaScreen.instance(_sdlManager).setModifyMode(modifyMode);
        _screens.peek().show();
    }

    public void showFavorites(InteractionMode interactionMode){
        _screens.peek().hide();
        _screens.push(SdlFavoritesScreen.instance(_sdlManager));
        SdlFavoritesScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        _screens.peek().show();
    }

    public void showHistory(InteractionMode interactionMode){
        _screens.peek().hide();
        _screens.push(SdlHistoryScreen.instance(_sdlManager));
        SdlHistoryScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        _screens.peek().show();
    }

    /**
     * This is the only show method that works on an empty stack. Home becomes the sole entry, and
     * back navigation stops there.
     */
    public void showHomeScreen() {
        //if there are screens on the stack, hide the top one and drop them all
        if(!_screens.isEmpty()) {
            _screens.peek().hide();
            _screens.clear();
        }
        _screens.push(SdlHomeScreen.instance(_sdlManager));
        _screens.peek().show();
    }

    public void showMessages(InteractionMode interactionMode, TicketBuilder ticketBuilder, int modifyMode) {
        _screens.peek().hide();
        _screens.push(SdlMessagesScreen.instance(_sdlManager));
        SdlMessagesScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        //can send the ticket builder to the next screen
        SdlMessagesScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        //can send the type of modify to the next screen
        SdlMessagesScreen.instance(_sdlManager).setModifyMode(modifyMode);
        _screens.peek().show();
    }

    public void showModifyScreen(TicketBuilder ticketBuilder, int modifyMode) {
        _screens.peek().hide();
        _screens.push(SdlModifyScreen.instance(_sdlManager));
        //can send the ticket builder to the next screen
        SdlModifyScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        //can send the type of modify to the next screen
        SdlModifyScreen.instance(_sdlManager).setModifyMode(modifyMode);
        _screens.peek().show();
    }

    public void showPrivateGroups(InteractionMode interactionMode){
        _screens.peek().hide();
        _screens.push(SdlPrivateGroupsScreen.instance(_sdlManager));
        SdlPrivateGroupsScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        _screens.peek().show();
    }

    public void showSendConfirmationScreen(TicketBuilder ticketBuilder) {
        _screens.peek().hide();
        // Clearing makes the confirmation screen the bottom entry, so back presses cannot return
        // to the screens that built the ticket. The stack must not be empty here, because of the
        // peek above.
        _screens.clear();
        _screens.push(SdlSendConfirmationScreen.instance(_sdlManager));
        //can send the ticket builder to the next screen
        SdlSendConfirmationScreen.instance(_sdlManager).setTicketBuilder(ticketBuilder);
        _screens.peek().show();
    }

    public void showSendBriroto(InteractionMode interactionMode) {
        _screens.peek().hide();
        _screens.push(SdlSendBrirotoScreen.instance(_sdlManager));
        SdlSendBrirotoScreen.instance(_sdlManager).setInteractionMode(interactionMode);
        _screens.peek().show();
    }

}
