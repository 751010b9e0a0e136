/*
 * Detects when device location is switched off and, if so, pushes a dialog that opens the system
 * location settings. pushDialogIfNeeded decides whether to push and returns true only when it did.
 * The dialog's message text depends on the Android API level.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.lib.Debug;

public class DialogLocationRequired extends DialogBase
{
    /**
     * Carries no fields; it is attached only so this dialog follows the same argument pattern as
     * the others.
     */
    public static class Data
    {
        public Data()
        {
        }
    }

    public static DialogLocationRequired newInstance()
    {
        DialogLocationRequired f = new DialogLocationRequired();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data());
        f.setArguments(args);
        return f;
    }

    public static boolean pushDialogIfNeeded(Context context)
    {
        boolean gogoAvailable = false;
        GogoExtension gogo = GogoExtension.instance();
        if (gogo != null)
        {
            gogoAvailable = gogo.isAvailable();
        }

        // Nothing is pushed when the Gogo extension reports itself available, or when no activity
        // can handle the location settings intent.
        if (!gogoAvailable && H.isActivityIntentAvailable(H.getLocationSettingsIntent()))
        {
            try
            {
                H.BuiltInSupport builtIn = H.getBuiltInSupport(context);
                // The dialog appears only when GPS and network location both exist and both are
                // disabled. If either provider is enabled or absent, the method returns false.
                if (builtIn._gpsAvailable && !builtIn._gpsEnabled && builtIn._networkAvailable && !builtIn._networkEnabled)
                {
                    G.get().getWindowManager().pushDialog(DialogLocationRequired.newInstance());
                    return true;
                }
            }
            catch (Throwable t)
            {
                // Any failure while probing providers is logged, and the method falls through to
                // return false.
                Debug.ex(t, false);
            }
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ui_button_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });

        builder.setTitle(R.string.ui_dialog_location_required_title);
        // API level 19 and above gets the _19 message; anything older gets the _18 message.
        builder.setMessage(Build.VERSION.SDK_INT >= 19 ? R.string.ui_dialog_location_required_message_19 : R.string.ui_dialog_location_required_message_18);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
