/*
 * Sets three analytics profile attributes: the user id from the app's self object, a device id
 * built from telephony and Android identifiers, and an install id. The install id is the device id
 * with the package's first install time appended.
 */
package com.briroto.android.briroto.localytics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.briroto.android.briroto.G;
import com.localytics.android.Localytics;

import java.util.UUID;

public class LocalyticsProfile
{
    public static void setProfileAttributes()
    {
        String deviceId = getDeviceId();
        Localytics.setProfileAttribute("briroto_user_id", G.get().getSelf().getId());
        Localytics.setProfileAttribute("device_id", deviceId);
        Localytics.setProfileAttribute("install_id", generateInstallId(deviceId));
    }

    private static String generateInstallId(String deviceId)
    {
        String installId = deviceId;

        try
        {
            long installTime = G.get().getPackageManager().getPackageInfo("com.briroto.android.briroto", 0).firstInstallTime;
            installId += String.valueOf(installTime);
        }
        catch (Exception e)
        {
            // fall back to the device id alone
        }

        return installId;
    }

    private static String getDeviceId()
    {
        TelephonyManager tm = (TelephonyManager) G.get().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null result into the text "null", so the
        // hashCode calls below never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(G.get().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android id hash fills the high 64 bits. In the low 64 bits, the device id hash is
        // shifted into the upper half and OR-ed with the serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }
}
