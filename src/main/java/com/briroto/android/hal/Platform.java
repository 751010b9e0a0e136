package com.briroto.android.hal;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.briroto.android.core.GPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static facts about the device, the OS and the app.
 */
public class Platform
{
    public static String getOsName()
    {
        return "android";
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getDeviceBrand()
    {
        return Build.BRAND;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getRegion()
    {
        return Locale.getDefault().getCountry();
    }

    //! "kindleadm" on Amazon devices with device messaging, "google" everywhere else.
    public static String getPushType()
    {
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER))
        {
            try
            {
                Class.forName("com.amazon.device.messaging.ADM");
                return "kindleadm";
            }
            catch (Throwable t)
            {
                // No ADM on this device.
            }
        }
        return "google";
    }

    //! 1 when the app may show notifications, 0 when the user turned them off.
    public static int getPushAvailability()
    {
        Context context = AppContext.getAppContext();
        if ((null == context) || (Build.VERSION.SDK_INT < 24))
        {
            return 1;
        }
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        return ((null == manager) || manager.areNotificationsEnabled()) ? 1 : 0;
    }

    public static String getAppVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getAppName(Context context)
    {
        try
        {
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getAppId(Context context)
    {
        return context.getPackageName();
    }

    //! A new random id, 32 hex characters.
    public static String generateDeviceId()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRandom4Hex()
    {
        return String.format(Locale.US, "%04x", _random.nextInt(0x10000));
    }

    //! Random number in [0, 1).
    public static double random()
    {
        return _random.nextDouble();
    }

    //! SHA-1 of the UTF-8 bytes of str, Base64 encoded (the form the WebSocket handshake needs).
    public static String sha1(String str)
    {
        byte[] bytes = Helpers.safeStr(str).getBytes(StandardCharsets.UTF_8);
        return sha1(bytes, bytes.length);
    }

    public static String sha1(byte[] data, int length)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, 0, length);
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static long maxLong()
    {
        return Long.MAX_VALUE;
    }

    //! Locale-aware comparison as used for sorting names.
    public static int compareStrings(String a, String b)
    {
        return Collator.getInstance().compare(Helpers.safeStr(a), Helpers.safeStr(b));
    }

    public static String lowercaseString(String str)
    {
        return (null == str) ? null : str.toLowerCase(Locale.getDefault());
    }

    //! 1 sorts contacts by first name; Android offers no system setting for this.
    public static int getContactsSortOrder()
    {
        return 1;
    }

    public static long secondsFromGMT()
    {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    //! UTC time as yyyyMMddHHmmss, used in report names.
    public static String timeToString(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    //! Android has no extra platform properties to report.
    public static GPrimitive getPropertyMap()
    {
        return null;
    }

    public static long getThreadId()
    {
        return Thread.currentThread().getId();
    }

    public static String getThreadName()
    {
        return Thread.currentThread().getName();
    }

    //! Location authorization: 2 denied, 3 always (background too), 4 only while in use.
    public static int getLocationPermission(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        if ((PackageManager.PERMISSION_GRANTED != pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkg)) &&
            (PackageManager.PERMISSION_GRANTED != pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkg)))
        {
            return 2;
        }
        if ((Build.VERSION.SDK_INT >= 29) && (PackageManager.PERMISSION_GRANTED != pm.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, pkg)))
        {
            return 4;
        }
        return 3;
    }

    //! The "mobile_data" setting: 1 enabled, 0 disabled.
    public static int getMobileDataAvailability()
    {
        Context context = AppContext.getAppContext();
        return (null == context) ? 1 : Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1);
    }

    //! ConnectivityManager's data saver status: 1 disabled, 2 app whitelisted, 3 enabled.
    public static int getRestrictBackgroundStatus()
    {
        Context context = AppContext.getAppContext();
        ConnectivityManager manager = ((null == context) || (Build.VERSION.SDK_INT < 24)) ? null : (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (null == manager) ? 1 : manager.getRestrictBackgroundStatus();
    }

    public static boolean isWifiScanningEnabled()
    {
        Context context = AppContext.getAppContext();
        WifiManager manager = (null == context) ? null : (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (null != manager) && manager.isScanAlwaysAvailable();
    }

    public static boolean isBluetoothScanningEnabled()
    {
        Context context = AppContext.getAppContext();
        return (null != context) && (1 == Settings.Global.getInt(context.getContentResolver(), "ble_scan_always_enabled", 0));
    }

    private static final SecureRandom _random = new SecureRandom();
}
