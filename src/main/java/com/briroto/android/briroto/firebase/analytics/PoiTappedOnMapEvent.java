/*
 * Records which actions (share, request, cancel) followed a tap on a map point of interest, and
 * whether it was a group, then logs them as "poi_tapped_on_map". The shared object from instance()
 * keeps the flags between the setter calls and saveEvent(), which sends all four and resets them
 * to false. The flags are independent, so one event may report more than one action as true.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class PoiTappedOnMapEvent {
    private boolean _isShare;
    private boolean _isRequest;
    private boolean _isCancel;
    private boolean _isGroup;

    private PoiTappedOnMapEvent() {
        resetFlags();
    }

    private static PoiTappedOnMapEvent _instance;

    public static PoiTappedOnMapEvent instance() {
        if (_instance == null) {
            _instance = new PoiTappedOnMapEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        _isGroup   = false;

        _isShare   = false;
        _isRequest = false;
        _isCancel  = false;
    }


    /**
     * Builds the bundle from the current flags, logs it and then resets; exceptions from logging
     * are not caught here, and if one is thrown the reset is skipped.
     */
    public void saveEvent() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_group", _isGroup);
        bundle.putBoolean("share", _isShare);
        bundle.putBoolean("request", _isRequest);
        bundle.putBoolean("cancel", _isCancel);

        FirebaseAnalyticsManager.instance().logEvent("poi_tapped_on_map", bundle);

        resetFlags();
    }

    public void setCancel(boolean cancel) {
        _isCancel = cancel;
    }

    public void setIsGroup(boolean isGroup) {
        _isGroup = isGroup;
    }

    public void setRequest(boolean request) {
        _isRequest = request;
    }

    public void setShare(boolean share) {
        _isShare   = share;
    }
}
