/*
 * Drives the SDL home screen: a text-and-buttons template with a logo and three soft buttons for
 * sharing location, the active list and favorites. Custom button presses are routed to the
 * matching screen through SdlCurrentScreenManager. show sends the layout request, draws the
 * artwork and buttons through refreshShow, and then sets the spoken help prompt and help items.
 * Last, it checks location permissions, and if either is missing it alerts on the head unit and
 * raises a permission notification on the phone.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.briroto.notifications.PermissionsRequiredNotification;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.managers.screen.SoftButtonObject;
import com.smartdevicelink.managers.screen.SoftButtonState;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SdlHomeScreen extends SdlBaseScreen {
    private static SdlHomeScreen _instance;

    private SdlHomeScreen() {
        super();
    }

    /**
     * Returns the shared screen, creating it lazily and rebinding the given manager on each call.
     */
    public static SdlHomeScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlHomeScreen();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    /**
     * Builds three buttons in the order send, active, favorites, with ids 2, 1 and 3. These ids
     * are the values onOnButtonPress matches, so a change here must be mirrored there. The last
     * SdlArtwork argument marks each image as a persistent file.
     */
    private List<SoftButtonObject> getSoftButtons() {

        ArrayList<SoftButtonObject> buttonList = new ArrayList<>();

        SdlArtwork artWork = new SdlArtwork("send_briroto.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_person, true);
        SoftButtonState sdlSoftButtonState = new SoftButtonState("send", loc(R.string.share_location), artWork);
        SoftButtonObject softButtonObject = new SoftButtonObject("sendButton", Collections.singletonList(sdlSoftButtonState), sdlSoftButtonState.getName(), null);
        // Id 2 opens the send screen in onOnButtonPress.
        softButtonObject.setButtonId(2);
        buttonList.add(softButtonObject);

        artWork =  new SdlArtwork("history.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_arrow, true);
        sdlSoftButtonState = new SoftButtonState("active", loc(R.string.history_ticket_state_active), artWork);
        softButtonObject = new SoftButtonObject("activeButton", Collections.singletonList(sdlSoftButtonState), sdlSoftButtonState.getName(), null);
        // Id 1 opens the active list in onOnButtonPress.
        softButtonObject.setButtonId(1);
        buttonList.add(softButtonObject);

        artWork = new SdlArtwork("favorites.png", FileType.GRAPHIC_PNG, R.drawable.sdl_ic_star_filled, true);
        sdlSoftButtonState = new SoftButtonState("favorites", loc(R.string.GRI_FORD_DSP_FAVORITES), artWork);
        softButtonObject = new SoftButtonObject("favoritesButton", Collections.singletonList(sdlSoftButtonState), sdlSoftButtonState.getName(), null);
        // Id 3 opens favorites in onOnButtonPress.
        softButtonObject.setButtonId(3);
        buttonList.add(softButtonObject);

        return buttonList;
    }

    /**
     * Returns true only when both fine and coarse location are granted, and false if either one is
     * missing.
     */
    private static boolean hasPermissions() {

        int location = ContextCompat.checkSelfPermission(G.get().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(G.get().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (location == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isShowScreen() {
        return true;
    }

    @Override
    public boolean requiresLocation() {
        return true;
    }

    @Override
    public boolean onOnButtonPress(OnButtonPress onButtonPress) {

        // Only custom buttons are handled here, and any other press or unknown id returns false.
        if ( onButtonPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {

            // Every target is opened in MANUAL_ONLY mode, since these paths start from a button
            // press rather than voice.
            if (onButtonPress.getCustomButtonID() == 1) {
                SdlCurrentScreenManager.instance(_sdlManager).showActiveListScreen(InteractionMode.MANUAL_ONLY);
                return true;

            } else if (onButtonPress.getCustomButtonID() == 2) {
                SdlCurrentScreenManager.instance(_sdlManager).showSendBriroto(InteractionMode.MANUAL_ONLY);
                return true;

            } else if (onButtonPress.getCustomButtonID() == 3) {
                SdlCurrentScreenManager.instance(_sdlManager).showFavorites(InteractionMode.MANUAL_ONLY);
                return true;
            }
        }

        return false;
    }

    @Override
    public void refreshShow() {

        SdlArtwork artWork = new SdlArtwork("logo.png", FileType.GRAPHIC_PNG, R.drawable.sdl_cover_art, true);
        // All four text fields are null, so the template shows only the logo artwork and the soft
        // buttons.
        this.updateDisplay(null,
                           null,
                           null,
                           null,
                           artWork,
                           getSoftButtons(),
                           TextAlignment.LEFT_ALIGNED);
    }

    @Override
    public void show() {
        super.show();

        // The layout is requested before refreshShow fills it with artwork and buttons.
        SetDisplayLayout display = new SetDisplayLayout();
        display.setDisplayLayout(PredefinedLayout.TEXTBUTTONS_WITH_GRAPHIC.toString());
        display.setCorrelationID(CorrelationIdGenerator.generateId());
        sendRpcRequest(display);

        refreshShow();

        // Builds the prompt as the "you can say" phrase followed by the three command names
        // separated by commas, in the same order as the help items below.
        String TtsString = loc(R.string.sdl_tts_you_can_say) + " " + loc(R.string.share_location) + ", " +
                                                                     loc(R.string.GRI_FORD_DSP_ACTIVE_GLYMPSES);
        TtsString += ", " + loc(R.string.GRI_FORD_DSP_FAVORITES);

        Vector<VrHelpItem> vrHelpItemList = new Vector<>();
        // Help item positions 1 to 3 order the help list as share, active, favorites.
        vrHelpItemList.add(createHelpItem(1, loc(R.string.share_location)));
        vrHelpItemList.add(createHelpItem(2, loc(R.string.GRI_FORD_DSP_ACTIVE_GLYMPSES)));
        vrHelpItemList.add(createHelpItem(3, loc(R.string.GRI_FORD_DSP_FAVORITES)));

        // Sends the prompt, the display name "Briroto" and the help items as global properties
        // with a fresh correlation id.
        sendRpcRequest(SdlBaseScreen.buildSetGlobalProperties(TtsString, null, "Briroto", vrHelpItemList, CorrelationIdGenerator.generateId()));

        // Present an alert if we do not have location permissions
        if (!hasPermissions()) {

            // Present the user with an alert so they know why we are asking for permissions
            _sdlManager.getScreenManager().presentAlert(SdlHelper.createConfirmationAlert(loc(R.string.sdl_no_location_permission)), null);

            // Notify the user by sending a permission request on phone
            new PermissionsRequiredNotification(NotificationService._service, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                                                           Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }
}
