package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is used to receive an intent when a service connection is made to perform file transfer.
 * <br> It receives an intent and starts the Service component whose class name is stored in the
 * <br> preferences for the requesting peer.
 */
public class IncomingFTRequestReceiver extends BroadcastReceiver {

    private String TAG = IncomingFTRequestReceiver.class.getSimpleName();

    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        Log.i(TAG, "Intent action is " + intent.getAction());
        // The action is compared ignoring case; intents with any other action are dropped.
        if (intent.getAction().equalsIgnoreCase("com.samsung.accessory.ftconnection")) {
            String peerId = intent.getStringExtra("peerId");
            // The peer id is the key into the private AccessoryPreferences file; a peer with no
            // stored entry yields null.
            String daemonImplClassName = getClassNameFromSharedPreferences(context, peerId);
            if (daemonImplClassName == null) {
                // We should not come here
                Log.e(TAG, "ImplClassName is NULL in preferences, please check.");
                return;
            }
            // The received intent, extras included, is sent on to the stored service class, which
            // must be a service in this package.
            intent.setClassName(context, daemonImplClassName);
            context.startService(intent);

        }
    }

    /**
     * Returns null when peerId has no stored entry.
     */
    private String getClassNameFromSharedPreferences(final Context context, final String peerId) {
        SharedPreferences sharedPref = context.getSharedPreferences("AccessoryPreferences", Context.MODE_PRIVATE);
        return sharedPref.getString(peerId, null);
    }
}
