/*
 * Collects request-screen state in a lazily created shared instance: whether a phone number was
 * typed, whether a destination or group was set, and the recipient count.
 * saveRequestSendOrCancelEvent posts the same fields as either "Request Send" or "Request Cancel",
 * then clears the state.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsRequestSendEvent extends LocalyticsEvent
{
    private static LocalyticsRequestSendEvent _instance;
    private boolean _phoneNumberTyped;
    private boolean _isDestinationSet;
    private boolean _isGroup;
    private int _recipientCount;

    public static LocalyticsRequestSendEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsRequestSendEvent();
        return _instance;
    }

    private LocalyticsRequestSendEvent()
    {
        resetFlags();
    }

    public void saveRequestSendOrCancelEvent()
    {

        Map<String, String> event = new HashMap<>();
        event.put("Phone Number Typed", yesNo(_phoneNumberTyped));
        event.put("Recipients", getBucketizedCount(_recipientCount));
        event.put("isGroup", yesNo(_isGroup));
        event.put("Destination Set", yesNo(_isDestinationSet));

        // A send is reported when there is at least one recipient or a group was chosen. Zero
        // recipients with no group counts as a cancel.
        if (_recipientCount > 0 || _isGroup)
        {
            LocalyticsScreenEvent.instance().postEvent("Request Send", event);
        }
        else
            LocalyticsScreenEvent.instance().postEvent("Request Cancel", event);

        resetFlags();
    }

    private void resetFlags()
    {
        _phoneNumberTyped = false;
        _isDestinationSet = false;
        _isGroup = false;
        _recipientCount = 0;

    }

    public void setIsGroup(boolean isGroup)
    {
        _isGroup = isGroup;
    }

    public void setPhoneNumberTyped(boolean phoneNumberTyped)
    {
        _phoneNumberTyped = phoneNumberTyped;
    }

    public void setDestinationSet(boolean isDestinationSet)
    {
        _isDestinationSet = isDestinationSet;
    }

    public void setRecipientCount(int recipientCount)
    {
        _recipientCount = recipientCount;
    }

    /**
     * Caps the reported count: a negative value becomes 0, 0 to 3 are sent as digits, and 4 or
     * more (for example 7) becomes "4+".
     */
    private static String getBucketizedCount(int count)
    {
        final int MAX_BUCKET_COUNT = 4;

        count = count < 0 ? 0 : count;

        return count < MAX_BUCKET_COUNT ? String.valueOf(count) : MAX_BUCKET_COUNT + "+";
    }
}
