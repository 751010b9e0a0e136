/*
 * Tracks the phone-number verification entry screen in a lazily created shared instance. It counts
 * country, prefix, address and verify taps, and records two flags: first-time experience and
 * continue as guest. saveVerificationAddressSummaryEvent posts counters as decimal strings and
 * flags through the inherited yesNo helper in one "Verification Address Summary" event, then
 * clears everything.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsPhoneNumberEntryEvent extends LocalyticsEvent
{
    private static LocalyticsPhoneNumberEntryEvent _instance;
    private int _countryTappedCount;
    private int _prefixTappedCount;
    private int _addressTappedCount;
    private int _verifyCount;
    private boolean _isFTUX;
    private boolean _continueAsGuest;

    public static LocalyticsPhoneNumberEntryEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsPhoneNumberEntryEvent();
        return _instance;
    }

    private LocalyticsPhoneNumberEntryEvent()
    {
        resetFlags();
    }

    public void saveVerificationAddressSummaryEvent()
    {
        Map<String, String> event = new HashMap<>();
        event.put("Country tapped", String.valueOf(_countryTappedCount));
        event.put("Text edit prefix", String.valueOf(_prefixTappedCount));
        event.put("Text edit address", String.valueOf(_addressTappedCount));
        event.put("Verify", String.valueOf(_verifyCount));
        event.put("isFTUX", yesNo(_isFTUX));
        event.put("continue as guest", yesNo(_continueAsGuest));

        LocalyticsScreenEvent.instance().postEvent("Verification Address Summary", event);
        // The reset also returns both flags to false, so a caller that wants isFTUX or guest
        // reported must set them again before each save.
        resetFlags();
    }

    private void resetFlags()
    {
        _countryTappedCount = 0;
        _prefixTappedCount = 0;
        _addressTappedCount = 0;
        _verifyCount = 0;
        _isFTUX = false;
        _continueAsGuest = false;
    }

    public void incrementCountryTappedCount()
    {
        _countryTappedCount++;
    }

    public void incrementPrefixTappedCount()
    {
        _prefixTappedCount++;
    }

    public void incrementAddressTappedCount()
    {
        _addressTappedCount++;
    }

    public void incrementVerifyTappedCount()
    {
        _verifyCount++;
    }

    public void setIsFTUX(boolean isFTUX)
    {
        _isFTUX = isFTUX;
    }

    public void setContinueAsGuest(boolean continueAsGuest)
    {
        _continueAsGuest = continueAsGuest;
    }
}
