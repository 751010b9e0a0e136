/*
 * Collects the device description sent when registering with the gateway. It takes the device id
 * from config, device name and model from Platform, and app id, name and version from Platform
 * using the Android context. It adds the API key passed through Platform.sha1 and the current
 * user's nickname, all stored as string fields of one map.
 */
package com.briroto.android.rdbg;

import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GBrirotoPrivate;

class RDbgGatewayDevice {
    public static GPrimitive encodeDevice(GBrirotoPrivate briroto) {
        GConfigPrivate config = (GConfigPrivate)briroto.getConfig();
        GContextHolder contextHolder = briroto.getContextHolder();
        GPrimitive deviceEncoder = CoreFactory.createPrimitive(2);
        deviceEncoder.put(Helpers.staticString("device_id"), config.getDeviceId());
        deviceEncoder.put(Helpers.staticString("device_name"), Platform.getDeviceName());
        deviceEncoder.put(Helpers.staticString("device_model"), Platform.getDeviceModel());
        deviceEncoder.put(Helpers.staticString("app_id"), Platform.getAppId(contextHolder.getContext()));
        deviceEncoder.put(Helpers.staticString("app_name"), Platform.getAppName(contextHolder.getContext()));
        deviceEncoder.put(Helpers.staticString("app_version"), Platform.getAppVersion(contextHolder.getContext()));
        // The API key is stored only after passing through Platform.sha1, not as its raw value.
        String keyHash = Platform.sha1(briroto.getApiKey());
        deviceEncoder.put(Helpers.staticString("api_key"), keyHash );
        // getSelf is dereferenced directly, so this requires a self user to exist when the device
        // is encoded.
        GUser selfUser = briroto.getUserManager().getSelf();
        deviceEncoder.put(Helpers.staticString("user_nickname"), selfUser.getNickname());
        return deviceEncoder;
    }
}
