package com.briroto.android.hal;

/**
 * Connection details of a Wi-Fi network as reported by the platform.
 */
public class WifiConnectionInfo implements GWifiInfo
{
    public WifiConnectionInfo(String ssid, String bssid)
    {
        m_ssid = ssid;
        m_bssid = bssid;
    }

    @Override
    public String getSSID()
    {
        return m_ssid;
    }

    @Override
    public String getBSSID()
    {
        return m_bssid;
    }

    @Override
    public boolean isEqual(GWifiInfo info)
    {
        // Two infos match when both the network name and the access point match.
        return (null != info) && Helpers.safeEquals(m_ssid, info.getSSID()) && Helpers.safeEquals(m_bssid, info.getBSSID());
    }

    public String m_ssid;
    public String m_bssid;
}
