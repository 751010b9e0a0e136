/*
 * Opens the history screen from the main auto screen on every broadcast it receives;
 * ActivityAutoMain registers it for "AutoTicketSent" from onCreate until onDestroy.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityAutoMainStartHistoryReceiver extends BroadcastReceiver
{
    final ActivityAutoMain activity;

    ActivityAutoMainStartHistoryReceiver(ActivityAutoMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.startHistoryActivity();
    }
}
