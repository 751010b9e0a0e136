/*
 * Turns Briroto events into FitApp notifications. For type 1 events the extra object is cast to
 * GUserTicket and shown as a received invite or a received request, depending on the info bits. A
 * type 5 event with bit 1 set shows the network error instead.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.R;

public class FitNotificationHandler implements GEventListener {

    private final FitApp _fitApp;
    private final String[] _phrases;

    public FitNotificationHandler(FitApp fitApp, Context context) {
        _fitApp = fitApp;
        // The phrase resource is split into one entry per line.
        _phrases = context.getString(R.string.message_parsing_phrases).split("\n");
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int info, Object extra)
    {
        if (1 == type)
        {
            // Checks the invite bit first, so an event with both bits set gives only the invite
            // notification.
            if (0 != (info & 0x100000)) {
                GUserTicket ticket = (GUserTicket) extra;
                _fitApp.showReceivedInviteNotification(ticket);
            }
            else if (0 != (info & 0x200000)) {
                GUserTicket ticket = (GUserTicket) extra;
                _fitApp.showReceivedRequestNotification(ticket);
            }
        }
        else if (5 == type)
        {
            if ((info & 1) != 0) {
                _fitApp.showNetworkError();
            }
        }
    }
}
