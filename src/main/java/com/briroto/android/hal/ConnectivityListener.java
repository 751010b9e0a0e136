package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Receiver for network connectivity changes. When the network comes back, the pending server
 * post goes out at once instead of waiting for its retry.
 */
public class ConnectivityListener extends BroadcastReceiver
{
    public void start(Context context, GBrirotoPrivate briroto)
    {
        m_context = context;
        m_briroto = briroto;
        m_connected = ConnectivityChecker.isConnected();
        m_context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop()
    {
        try
        {
            m_context.unregisterReceiver(this);
        }
        catch (IllegalArgumentException e)
        {
            // Not registered.
        }
        m_briroto = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean connected = ConnectivityChecker.isConnected();
        if (connected && !m_connected && (null != m_briroto))
        {
            m_briroto.getServerPost().doPost();
        }
        m_connected = connected;
    }

    public Context m_context;
    public GBrirotoPrivate m_briroto;
    public boolean m_connected;
}
