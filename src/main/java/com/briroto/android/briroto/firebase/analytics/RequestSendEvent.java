/*
 * Gathers details of one request flow (recipient count, group flag, destination flag, typed phone
 * number) and logs them as either a send or a cancel event. Callers set values on the shared
 * object and then call saveEvent(), which picks the event name from the recipient count and the
 * group flag and resets every value afterward.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class RequestSendEvent {
    private boolean _phoneNumberTyped;
    private boolean _isGroup;
    private boolean _isDestinationSet;

    private int _recipientCount;

    private RequestSendEvent() {
        resetFlags();
    }

    private static RequestSendEvent _instance;

    /**
     * Collapses a count to "0" through "3" or to "4+"; negatives are treated as 0, so -2 gives
     * "0", 3 gives "3" and 7 gives "4+".
     */
    private static String getBucketizedCount(int count) {
        if(count < 0) {
            count = 0;
        }
        if(count < 4) {
            return String.valueOf(count);
        }
        return "4+";
    }
    public static RequestSendEvent instance() {
        if (_instance == null) {
            _instance = new RequestSendEvent();
        }
        return _instance;
    }

    private void resetFlags() {
        _phoneNumberTyped       = false;
        _isDestinationSet       = false;
        _isGroup                = false;

        _recipientCount         = 0;
    }

    public void saveEvent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("phone_number_typed", _phoneNumberTyped);
        bundle.putString("recipient_count", getBucketizedCount(_recipientCount));
        bundle.putBoolean("is_group", _isGroup);
        bundle.putBoolean("destination_set", _isDestinationSet);

        // No recipients and not a group counts as a cancel: count 0 with isGroup false logs
        // "request_cancel", while count 0 with isGroup true, or count 2 either way, logs
        // "request_send". Both events carry the same bundle keys.
        if(_recipientCount <=0 && !_isGroup) {
            FirebaseAnalyticsManager.instance().logEvent("request_cancel", bundle);
        } else {
            FirebaseAnalyticsManager.instance().logEvent("request_send" ,bundle);
        }

        resetFlags();
    }

    public void setDestinationSet(boolean hasDestination) {
        _isDestinationSet = hasDestination;
    }

    public void setIsGroup(boolean isGroup) {
        _isGroup = isGroup;
    }

    public void setPhoneNumberTyped(boolean typedNumber) {
        _phoneNumberTyped = typedNumber;
    }

    public void setRecipientCount(int count) {
        _recipientCount = count;
    }
}
