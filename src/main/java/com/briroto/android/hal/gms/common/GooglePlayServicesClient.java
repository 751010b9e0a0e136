package com.briroto.android.hal.gms.common;

/**
 * Callbacks of a Play services client, as the core sees them.
 */
public interface GooglePlayServicesClient
{
    interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);

        void onDisconnected();

        void onNetworkLost();
    }

    interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }
}
