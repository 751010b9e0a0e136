package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Forwards Wi-Fi network state broadcasts to a listener. getConnectionInfo() queries the current
 * connection on demand instead.
 */
public class WifiProvider implements GWifiProvider
{
    public WifiProvider(Context context)
    {
        m_context = context;
    }

    // GWifiProvider interface
    @Override
    public void start(GWifiListener listener)
    {
        m_listener = listener;

        // stop() unregisters exactly this receiver and then drops the receiver and listener.
        m_receiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        m_context.registerReceiver(m_receiver, intentFilter);
    }


    @Override
    public void stop()
    {
        m_context.unregisterReceiver(m_receiver);

        m_receiver = null;
        m_listener = null;
    }

    @Override
    public GWifiInfo getConnectionInfo()
    {
        try
        {
            // Uses the application context to reach the Wi-Fi service. Returns null when the
            // service or the connection info is missing, or when the call throws.
            WifiManager m = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (m != null)
            {
                WifiInfo info = m.getConnectionInfo();
                if (info != null)
                {
                    return wrapInfo(info);
                }
            }
        }
        catch (Throwable t)
        {
            // Nothing we can do, absorb.
        }
        return null;
    }


    /**
     * Does nothing: state changes arrive through the registered receiver.
     */
    @Override
    public void enablePulling(boolean enable, int seconds)
    {
        // No-op
        // On Android, state changes arrive via broadcasts.
    }


    private static WifiConnectionInfo wrapInfo(WifiInfo info)
    {
        // Map platform-specific WiFi details into good generic structure.
        return new WifiConnectionInfo(info.getSSID(), info.getBSSID());
    }

    private Context m_context = null;
    private WifiStateReceiver m_receiver = null;
    private GWifiListener m_listener = null;

    private class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Read once into a local so a concurrent stop() clearing m_listener can't null it
                // between the check and the call.
                GWifiListener listener = m_listener;
                String action = intent.getAction();

                // If no listener, we're done.
                if (null != listener && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
                {
                    // Determine if we are connected or disconnected
                    NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // States other than CONNECTED and DISCONNECTED (e.g. CONNECTING) produce no
                    // callback. A missing network info extra throws and is swallowed below.
                    android.net.NetworkInfo.State state = networkInfo.getState();

                    // We're connected - send the details along.
                    if (android.net.NetworkInfo.State.CONNECTED == state)
                    {
                        // The details come from the broadcast extra, or from a fresh WifiManager
                        // query when the extra is absent.
                        WifiInfo info = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (info == null)
                        {
                            WifiManager m = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            info = (m != null) ? m.getConnectionInfo() : null;
                        }
                        listener.connected(wrapInfo(info));
                    }
                    // We're not connected.
                    else if (android.net.NetworkInfo.State.DISCONNECTED == state)
                    {
                        // disconnected() always receives null here.
                        listener.disconnected(null);
                    }
                }
            }
            catch (Throwable t)
            {
                // Can't do anything but ignore anything bad here.
            }

        }
    }

}
