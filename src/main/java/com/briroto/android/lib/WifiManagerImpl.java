/*
 * Activates the HotspotMonitor registered for the SSID of the currently connected Wi-Fi network.
 * start creates a Wi-Fi provider and registers a wrapper of this object as its listener, and the
 * provider then reports connection changes to connected and disconnected. On a new connection
 * every monitor is deactivated and the one matching the unquoted SSID is activated; a disconnect
 * deactivates all of them. Monitors are kept in _knownNetworks keyed by SSID, and setActive
 * replays the current connection state.
 */
package com.briroto.android.lib;

import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GWifiInfo;
import com.briroto.android.hal.GWifiProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class WifiManagerImpl implements GWifiManager {
    //
    // GWifiManager Interface
    //

    @Override
    public void start(GBrirotoPrivate briroto) {
        _briroto = briroto;
        _wifiProvider = HalFactory.createWifiProvider(briroto.getContextHolder().getContext(), _briroto.getHandler());
        _wifiProvider.start(Helpers.wrapThis(this));
    }

    @Override
    public void stop() {
        deactivateAll();
        _wifiProvider.stop();
        _wifiProvider = null;
        _briroto = null;
    }

    @Override
    public void connected(GWifiInfo info) {
        // Callbacks that arrive after stop are ignored.
        if (_briroto == null) {
            return;
        }

        if (info != null) {
            String ssid = info.getSSID();
            // A repeat report for the same network, or an empty SSID, changes nothing.
            if (!Helpers.isEmpty(ssid) && !info.isEqual(_connectedInfo)) {
                BrirotoUtils.logDebug(3, "[WifiManager.connected] Connected to: ", ssid);
                _connectedInfo = info;
                deactivateAll();
                // Remove quotes.
                ssid = ssid.replace("\"", "");
                HotspotMonitor monitor = _knownNetworks.get(ssid);
                if (monitor != null) {
                    monitor.activate(_briroto);
                }
            }
        }
    }

    @Override
    public void disconnected(GWifiInfo info) {
        if (_briroto == null) {
            return;
        }

        deactivateAll();
        _connectedInfo = null;

        Debug.log(3, "[WifiManager.disconnected]");
    }

    @Override
    public void add(HotspotMonitor monitor) {
        // A monitor with an SSID that is already registered replaces the earlier one.
        _knownNetworks.put(monitor.getSSID(), monitor);
    }

    @Override
    public void setActive(boolean active) {
        // Deactivation does nothing here; monitors stay as they are until the next connection
        // event.
        if (active) {
            GWifiInfo info = _wifiProvider.getConnectionInfo();
            if (info != null) {
                connected(info);
            }
            else {
                disconnected(info);
            }
        }
    }

    @Override
    public GWifiProvider getWifiProvider() {
        return _wifiProvider;
    }

    //
    // Internal
    //

    public final void deactivateAll() {
        Enumeration<String> ssids = _knownNetworks.keys();
        while (ssids.hasMoreElements()) {
            String ssid = ssids.nextElement();

            HotspotMonitor monitor = _knownNetworks.get(ssid);
            monitor.deactivate();
        }
    }

    //
    //  Members
    //

    public GBrirotoPrivate          _briroto;
    public GWifiProvider            _wifiProvider;
    public GWifiInfo                _connectedInfo;
    /**
     * Filled only through add; stop deactivates the monitors but keeps them registered.
     */
    public GHashtable<String, HotspotMonitor> _knownNetworks  = new GHashtable<String, HotspotMonitor>();
}
