package com.briroto.android.lib;

import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GWifiInfo;
import com.briroto.android.hal.GWifiProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Activates the GWifiService registered under the SSID of the connected network and deactivates
 * the rest.
 */
class WifiManager implements GWifiManager {
    /**
     * Main constructor.
     */
    public WifiManager() {
        _services = new GHashtable<String, GWifiService>();
    }

    /**
     * Adds the specified service to our list of included services.
     * @param service New service to be added to our manager.
     */
    @Override
    public void add(GWifiService service) {
        // Keyed by SSID, so a second service with the same SSID replaces the first.
        _services.put(service.getSSID(), service);
    }

    /**
     * Informs the WiFi manager that it should start itself.
     * @param briroto Briroto implementation to be used as context.
     */
    @Override
    public void start(GBrirotoPrivate briroto) {
        _briroto = briroto;
        _provider = HalFactory.createWifiProvider(_briroto.getContextHolder().getContext(), _briroto.getHandler());
        _provider.start(Helpers.wrapThis(this));
    }

    /**
     * Informs the WiFi manager that it should stop itself.
     */
    @Override
    public void stop() {
        // Services are deactivated before the provider stops. Clearing _briroto turns later
        // callbacks into no-ops.
        deactivateAll();
        _provider.stop();
        _provider = null;
        _briroto = null;
    }

    /**
     * Informs the WiFi manager that it is time to start
     * doing our actual WiFi business as described by our
     * various includes WiFi services.
     * @param value Whether or not the WiFi service is activated.
     */
    @Override
    public void setActive(boolean value) {
        // false does nothing. true replays the current connection state as a connected or
        // disconnected call.
        if (value) {
            GWifiInfo info = _provider.getConnectionInfo();
            if (info != null) {
                connected(info);
            } else {
                disconnected(info);
            }
        }
    }

    /**
     * Returns the WiFi provider.
     * @return The WiFi provider.
     */
    @Override
    public GWifiProvider getWifiProvider() {
        return _provider;
    }

    /**
     * Called when a WiFi network is connected; activates the matching service.
     */
    @Override
    public void connected(GWifiInfo info) {
        // Ignored before start() and after stop().
        if (null == _briroto || null == info) {
            return;
        }
        String id = info.getSSID();
        // The same network reported again is ignored, so its service is not re-activated.
        if (Helpers.isEmpty(id) || info.isEqual(_wifiInfo)) {
            return;
        }

        Debug.log(3, "[WifiManager.connected] Connected to: " + id);
        _wifiInfo = info;

        // Deactivating everything first keeps at most one service active.
        deactivateAll();

        // activate the service if we connected to it
        id = id.replace("\"", "");
        GWifiService service = _services.get(id);
        if (null != service) {
            service.activate(_briroto);
        }
    }

    /**
     * Called when the WiFi network is disconnected; deactivates all services.
     */
    @Override
    public void disconnected(GWifiInfo info) {
        if (null != _briroto) {
            deactivateAll();
            _wifiInfo = null;
            Debug.log(3, "[WifiManager.disconnected]");
        }
    }

    /**
     * Deactivates all of the WiFi services.
     */
    private void deactivateAll() {
        Enumeration<String> e = _services.keys();
        while (e.hasMoreElements()) {
            String id = e.nextElement();
            GWifiService service = _services.get(id);
            service.deactivate();
        }
    }

    /**
     * WiFi provider.
     */
    private GWifiProvider _provider;

    /**
     * Briroto object.
     */
    private GBrirotoPrivate _briroto;

    /**
     * Current WiFi information.
     */
    private GWifiInfo _wifiInfo;

    /**
     * List of WiFi services.
     */
    private GHashtable<String, GWifiService> _services;
}
