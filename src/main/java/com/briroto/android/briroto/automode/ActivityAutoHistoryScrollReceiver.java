/*
 * Resets the history list to its first position on any broadcast it receives. ActivityAutoHistory
 * registers it for "AutoTicketSent", so the list stays but the scroll position resets.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityAutoHistoryScrollReceiver extends BroadcastReceiver
{
    final ActivityAutoHistory activity;

    ActivityAutoHistoryScrollReceiver(ActivityAutoHistory activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity._scroller.scrollTo(0, 0);
    }
}
