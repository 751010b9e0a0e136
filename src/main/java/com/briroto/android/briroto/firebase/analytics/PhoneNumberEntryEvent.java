/*
 * Accumulates tap counts and two flags for one pass through phone number entry, then logs them as
 * a single "verification_address_summary" analytics event. Callers reach the shared object through
 * instance(), call the increment and set methods while the screen is in use, and call saveEvent()
 * once at the end. saveEvent() then clears every counter and flag, so the next pass starts from
 * zero.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class PhoneNumberEntryEvent {
    private boolean   _continueAsGuest;
    private boolean   _isFTUX;

    private int       _addressTappedCount;
    private int       _countryTappedCount;
    private int       _prefixTappedCount;
    private int       _verifyCount;

    private PhoneNumberEntryEvent() {
        resetFlags();
    }

    private static PhoneNumberEntryEvent _instance;

    /**
     * Creates the object lazily on the first call and returns that same object afterward, so
     * counts from different callers add up in one place.
     */
    public static PhoneNumberEntryEvent instance() {
        if(_instance == null) {
            _instance = new PhoneNumberEntryEvent();
        }

        return _instance;
    }

    /**
     * Used by both the constructor and saveEvent(), so a new object and one that has just been
     * logged start from the same zeroed state.
     */
    private void resetFlags() {
        _countryTappedCount = 0;
        _prefixTappedCount  = 0;
        _addressTappedCount = 0;
        _verifyCount        = 0;

        _isFTUX             = false;
        _continueAsGuest    = false;
    }

    public void incrementAddressTappedCount() {
        ++_addressTappedCount;
    }

    public void incrementCountryTappedCount() {
        ++_countryTappedCount;
    }

    public void incrementPrefixTappedCount() {
        ++_prefixTappedCount;
    }

    public void incrementVerifyTappedCount() {
        ++_verifyCount;
    }

    public void saveEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("country_tap", _countryTappedCount);
        bundle.putInt("prefix_tap", _prefixTappedCount);
        bundle.putInt("address_tap", _addressTappedCount);
        bundle.putInt("verify_count", _verifyCount);
        bundle.putBoolean("is_ftux", _isFTUX);
        bundle.putBoolean("continue_as_guest", _continueAsGuest);

        FirebaseAnalyticsManager.instance().logEvent("verification_address_summary", bundle);

        // The reset runs only after logEvent returns; if logging throws, the counts are kept and
        // carry into the next save.
        resetFlags();
    }



    public void setContinueAsGuest(boolean didContinue) {
        _continueAsGuest  = didContinue;
    }

    public void setIsFTUX(boolean isFTUX) {
        _isFTUX  = isFTUX;
    }

}
