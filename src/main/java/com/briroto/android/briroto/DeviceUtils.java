/*
 * Static wrappers, each making one platform call on the object passed in.
 */
package com.briroto.android.briroto;

import android.telephony.TelephonyManager;
import android.view.WindowInsetsController;

public abstract class DeviceUtils {
    public static String getNetworkCountryCode(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkCountryIso(1);
    }

    public static void clearLightStatusBars(WindowInsetsController wic) {
        // Mask 8 limits the change to that bit; appearance 0 clears it, while setLightStatusBars
        // below passes 8 to set it.
        wic.setSystemBarsAppearance(0, 8);
    }

    public static void setLightStatusBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(8, 8);
    }
}
