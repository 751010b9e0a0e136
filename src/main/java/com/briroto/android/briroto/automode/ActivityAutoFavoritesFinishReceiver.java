/*
 * Finishes the favorites activity it was built with on every broadcast it receives; that activity
 * registers it for "AutoTicketSent" between onCreate and onDestroy.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityAutoFavoritesFinishReceiver extends BroadcastReceiver
{
    final ActivityAutoFavorites activity;

    ActivityAutoFavoritesFinishReceiver(ActivityAutoFavorites activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
