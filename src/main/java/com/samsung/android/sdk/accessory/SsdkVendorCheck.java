/*
 * Answers two independent static questions about the device: whether the build reports Samsung as
 * brand or manufacturer, and whether the accessory framework package is installed.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Supported Vendor Check
 * The device might not be a SAMSUNG device while using the Samsung Accessory Framework
 */


public class SsdkVendorCheck {

    private static String TAG = "SsdkVendorCheck";
    /**
     * Read once when the class loads, so both checks see the same build values for the life of the
     * process.
     */
    private static String strBrand = Build.BRAND;
    private static String strManufacturer = Build.MANUFACTURER;
    private static String FRAMEWORK_PACKAGE_NAME = "com.samsung.accessory";


    // It is impossible for anyone to create an object
    private SsdkVendorCheck() {
    }

    public static boolean isSamsungDevice() {
        if(strBrand != null && strManufacturer != null) {
            // A result of 0 means the strings match ignoring case, so "SAMSUNG" or "samsung" also
            // count, and either field matching is enough.
            if ((strBrand.compareToIgnoreCase("Samsung") == 0) ||
                    (strManufacturer.compareToIgnoreCase("Samsung") == 0)) {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Needs a non-null context for its package manager; only an installed framework package gives
     * true.
     */
    public static boolean isDeviceSupported(Context context){

        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned info is discarded; reaching the next line without a
            // NameNotFoundException is the only proof of installation.
            packageManager.getPackageInfo(FRAMEWORK_PACKAGE_NAME, 0);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Samsung Accessory Framework not installed");
            e.printStackTrace();
        }

        return isInstalled;
    }
}
