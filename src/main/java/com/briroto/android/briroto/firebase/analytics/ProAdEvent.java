/*
 * Records whether the user clicked a pro ad and logs it as "pro_ad". The shared object keeps the
 * flag between setDidClick() and saveProAdEvent(), which logs the flag and clears it to false, so
 * an ad saved without a click being set reports false.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class ProAdEvent {
    private boolean _didClick;

    private ProAdEvent() {
        resetFlags();
    }

    private static ProAdEvent _instance;
    public static ProAdEvent instance() {
        if (_instance == null) {
            _instance = new ProAdEvent();
        }
        return _instance;
    }

    private void resetFlags() {
        _didClick = false;
    }

    public void saveProAdEvent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("user_clicked", _didClick);
        FirebaseAnalyticsManager.instance().logEvent("pro_ad", bundle);

        resetFlags();
    }

    public void setDidClick(boolean didClick) {
        _didClick = didClick;
    }
}
