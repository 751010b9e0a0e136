package com.briroto.android.hal;

import android.content.Context;
import android.widget.Toast;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.R;
import com.briroto.android.lite.GBrirotoLite;

/**
 * Entry points of the lite API's built-in screens. The wizards are not part of this build, so
 * they report that nothing was shown.
 */
public class ControlsFactory
{
    public static boolean showSendWizard(GBriroto briroto, GTicket ticket, boolean showIntro, int mode, GUiControlListener listener)
    {
        return false;
    }

    public static boolean showModifyWizard(GBriroto briroto, GTicket ticket, int mask, GUiControlListener listener)
    {
        return false;
    }

    public static void showAbout(GBrirotoLite lite, GBriroto briroto)
    {
    }

    //! Tells the user that the server refused the request because too many were made.
    public static void showToastRateLimited()
    {
        Context context = AppContext.getAppContext();
        if (null != context)
        {
            Toast.makeText(context, R.string.rate_limited, Toast.LENGTH_LONG).show();
        }
    }
}
