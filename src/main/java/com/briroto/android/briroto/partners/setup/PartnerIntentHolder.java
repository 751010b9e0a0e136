/*
 * Wraps the intent that started partner setup. The constructor reads the brand, device, callback
 * package and callback action extras once, turns missing names into placeholders and empty
 * callback values into null, and picks a SetupBranding from the brand name. validate() logs every
 * missing extra and reports whether all four are present. skipVerify and isSkipVerify write and
 * read a flag on the same held intent, so changes are seen by whoever later starts getIntent().
 */
package com.briroto.android.briroto.partners.setup;

import android.content.Intent;
import android.util.Log;

import com.briroto.android.briroto.partners.setup.brand.LexusBrand;
import com.briroto.android.briroto.partners.setup.brand.SetupBranding;
import com.briroto.android.briroto.partners.setup.brand.ToyotaBrand;
import com.briroto.android.hal.Helpers;

public class PartnerIntentHolder
{
    // intent extras keys
    private static final String EXTRA_BRAND_NAME = "brand";
    private static final String EXTRA_DEVICE_NAME = "device";
    private static final String EXTRA_CALLBACK_ACTION = "callback_action";
    private static final String EXTRA_PACKAGE_NAME = "callback_package";
    private static final String EXTRA_SKIP_VERIFY = "skip_verify";
    private static final String TAG = "Briroto";

    //private fields
    private Intent _intent;
    private String _brandName;
    private String _deviceName;
    private String _callbackAction;
    private String _callbackPackage;
    private SetupBranding _branding;

    /**
     * A null intent is accepted: every extra stays null, the names become placeholders, and the
     * branding lookup finds no match and yields null.
     */
    public PartnerIntentHolder(Intent intent)
    {
        String brandName = null;
        String deviceName = null;
        String callbackPackage = null;
        String callbackAction = null;
        if (intent != null)
        {
            brandName = intent.getStringExtra(EXTRA_BRAND_NAME);
            deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
            callbackPackage = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            callbackAction = intent.getStringExtra(EXTRA_CALLBACK_ACTION);
        }

        _intent = intent;
        // Missing brand or device names become placeholders, so these fields are never null or
        // empty. The matching checks in validate() therefore read the intent's extras directly.
        _brandName = Helpers.isEmpty(brandName) ? "[brand name]" : brandName;
        _deviceName = Helpers.isEmpty(deviceName) ? "[device name]" : deviceName;
        // Empty callback values are stored as null, so later checks only see null or a non-empty
        // string.
        _callbackPackage = Helpers.isEmpty(callbackPackage) ? null : callbackPackage;
        _callbackAction = Helpers.isEmpty(callbackAction) ? null : callbackAction;
        _branding = getBrandingForBrandName(_brandName);
    }

    public String getBrandName()
    {
        return _brandName;
    }

    public SetupBranding getBranding()
    {
        return _branding;
    }

    public Intent getCallbackIntent()
    {
        // The action comes from the callback extra, and setPackage limits delivery to the callback
        // package.
        Intent callbackIntent = new Intent(_callbackAction);
        callbackIntent.setPackage(_callbackPackage);

        return callbackIntent;
    }

    public String getDeviceName()
    {
        return _deviceName;
    }

    public Intent getIntent()
    {
        return _intent;
    }

    public boolean isSkipVerify()
    {
        // Reads the extra at call time, so it returns true after skipVerify; unlike skipVerify it
        // needs a non-null intent.
        return _intent.getBooleanExtra(EXTRA_SKIP_VERIFY, false);
    }

    public void skipVerify()
    {
        if (_intent != null)
        {
            // This changes the held intent itself, so restarting getIntent() afterwards carries
            // the flag.
            _intent.putExtra(EXTRA_SKIP_VERIFY, true);
        }
    }

    public boolean validate()
    {
        // Every check runs even after one fails, so each missing extra is logged, e.g. an intent
        // carrying only the brand logs three lines and returns false.
        boolean isValid = true;

        if (_intent == null || Helpers.isEmpty(_intent.getStringExtra(EXTRA_BRAND_NAME)))
        {
            Log.e(TAG, "Intent missing extra: " + EXTRA_BRAND_NAME);
            isValid = false;
        }

        if (_intent == null || Helpers.isEmpty(_intent.getStringExtra(EXTRA_DEVICE_NAME)))
        {
            Log.e(TAG, "Intent missing extra: " + EXTRA_DEVICE_NAME);
            isValid = false;
        }

        if (Helpers.isEmpty(_callbackAction))
        {
            Log.e(TAG, "Intent missing extra: " + EXTRA_CALLBACK_ACTION);
            isValid = false;
        }

        if (Helpers.isEmpty(_callbackPackage))
        {
            Log.e(TAG, "Intent missing extra: " + EXTRA_PACKAGE_NAME);
            isValid = false;
        }

        return isValid;
    }

    private SetupBranding getBrandingForBrandName(String brandName)
    {
        // Names are lowercased before matching, so four spellings map to two branding classes
        // regardless of case; any other name, including the placeholder, returns null.
        switch (brandName.toLowerCase())
        {
            case "toyota":
            case "toyota entune":
            {
                return new ToyotaBrand();
            }

            case "lexus":
            case "lexus enform":
            {
                return new LexusBrand();
            }
        }

        return null;
    }
}
