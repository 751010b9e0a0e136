/*
 * Recognises intents flagged as permission requests and has Dexter check or request the listed
 * permissions, reporting to the caller whether the intent was one of these. The listener passed to
 * Dexter ignores the outcome.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.BaseBundle;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

public class PermissionIntentManager {
    public final static String IS_PERMISSION_KEY = "is_permission";
    public final static String PERMISSION_ARRAY_KEY = "permission_array";

    private static void promptForPermissionsAsNeeded(Briroto context, String[] permissionsArray) {
        Dexter.withContext(context)
                .withPermissions(permissionsArray)
                .withListener(new BaseMultiplePermissionsListener())
                .check();
    }

    public static boolean processIntent(Intent intent, Briroto context) {
        BaseBundle extras = intent.getExtras();
        if (null == extras)
        {
            return false;
        }
        // A missing flag reads as false, so only intents that set it are treated as permission
        // requests.
        if (!extras.getBoolean(IS_PERMISSION_KEY))
        {
            return false;
        }
        String[] permissionsArray =
                extras.getStringArray(PERMISSION_ARRAY_KEY);
        // A flagged intent with no array still counts as handled.
        if (null != permissionsArray) {
            promptForPermissionsAsNeeded(context, permissionsArray);
        }
        return true;
    }
}
