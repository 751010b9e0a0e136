/*
 * Shows the authentication notification each time this broadcast receiver is triggered, without
 * reading anything from the received intent.
 */
package com.briroto.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuthReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // just show authentication notification to user
        NotificationProvider.showAuthenticationNotification(context);
    }
    
}
