/*
 * Tracks the current and previous screen names and adds the previous one to every event posted
 * through postEvent(). setCurrentScreen() moves the current name into the previous slot, and
 * dialogDismissing() swaps the two so that closing a dialog brings back the screen beneath it. The
 * helper post methods build their own bundles and send them through postEvent(), which swallows
 * logging exceptions.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class ScreenEvent {
    private String _currentScreen;
    private String _previousScreen;

    private ScreenEvent() {
    }

    private static ScreenEvent _instance;

    private String getPreviousScreen() {
        return _previousScreen;
    }
    public static ScreenEvent instance() {
        if (_instance == null) {
            _instance = new ScreenEvent();
        }
        return _instance;
    }

    /**
     * A swap rather than a shift: after setCurrentScreen("Map") and then
     * setCurrentScreen("Dialog"), dismissing makes the current screen "Map" and the previous one
     * "Dialog".
     */
    public void dialogDismissing() {
        String temp = _previousScreen;
        _previousScreen = _currentScreen;
        _currentScreen = temp;
    }

    public void postAvatarPickedEvent(String source) {
        Bundle bundle = new Bundle();
        // Calls equals on source, so a null source throws here.
        bundle.putBoolean("picture_change", source.equals("None"));
        bundle.putString("picture_selected", source);

        postEvent("Avatar Picker", bundle);
    }

    public void postDestinationPickedEvent(String scope, String destination, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("destination_set", scope);
        bundle.putString("initial_state", destination);
        bundle.putString("scope", action);
        postEvent("destination_picker", bundle);
    }

    public void postError(String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("error_message", errorCode);
        // Sends the current screen as well as the previous_screen that postEvent adds; either
        // value can be null before any screen has been set.
        bundle.putString("current_screen", _currentScreen);
        postEvent("app_error", bundle);
    }

    public void postEvent(String screenName, Bundle bundle) {
        // Changes the caller's bundle by adding this key to it.
        bundle.putString("previous_screen", getPreviousScreen());

        try {
            FirebaseAnalyticsManager.instance().logEvent(screenName, bundle);
        } catch(Exception e) {

        }
    }

    public void setCurrentScreen(String currentScreen) {
        // Setting the current screen to something else means that the other screen was viewed
        _previousScreen = _currentScreen;
        _currentScreen = currentScreen;
    }


}
