/*
 * Warns that GPS is off before a send and lets the user either open location settings or send
 * anyway. pushDialogIfNeeded decides whether to show it and pushes it onto the app's window
 * manager. It has no once-only flag, so it can appear on every call. Send calls the listener's
 * onGpsPreferredSend, while Settings only opens the settings intent.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.lib.Debug;

public class DialogGpsPreferred extends DialogBase
{
    public static DialogGpsPreferred newInstance(GpsPreferredListener listener)
    {
        DialogGpsPreferred dialog = new DialogGpsPreferred();
        Bundle args = new Bundle();
        DialogGpsPreferred.attachFragmentObject(args, new Data(listener));
        DialogGpsPreferred.attachFragmentObject(args, new Data(listener));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNeutralButton(R.string.settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Settings does not notify the listener, so no send happens on this path.
                getActivity().startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Data state = getFragmentObject(Data.class);
                // The dialog is dismissed even when no listener is set.
                if ((null != state) &&
                    (null != state._listener))
                {
                    state._listener.onGpsPreferredSend();
                }

                dismiss();
            }
        });

        builder.setTitle(R.string.promt_gps_title);

        int verSdk = Build.VERSION.SDK_INT;

        // Test if this device support the new Google Location mode.
        if (verSdk >= 19)
        {
            builder.setMessage(R.string.promt_gps_message_v19);
        }
        else
        {
            builder.setMessage(R.string.promt_gps_message);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static boolean pushDialogIfNeeded(Context context, GpsPreferredListener listener)
    {
        // Ugly hacky gogo integration.
        GogoExtension extension = GogoExtension.instance();
        // When the partner extension is available, no prompt is shown and the method returns
        // false.
        boolean isGogoAvailable = ((null != extension) && (extension.isAvailable()));
        if (false == isGogoAvailable)
        {
            // Check if the system can handle the intent.
            // If it's choked from some reason it wouldn't handle our setting.
            G app = G.get();
            Intent locationSettingsIntent = H.getLocationSettingsIntent();
            if (H.isActivityIntentAvailable(locationSettingsIntent))
            {
                // Test the system's services.
                try
                {
                    H.BuiltInSupport providers = H.getBuiltInSupport(context);
                    // Only GPS matters here: a device with GPS present but disabled gets the
                    // dialog even if network location is on, and a device without GPS never does.
                    if (true == providers._gpsAvailable)
                    {
                        if (false == providers._gpsEnabled)
                        {
                            // Returns true once pushed; the send then happens only through the
                            // Send button's listener call.
                            app.getWindowManager().pushDialog(newInstance(listener));
                            return true;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Failures while reading providers are logged and the method falls through to
                    // return false.
                    Debug.ex(t, false);
                }
            }
        }
        return false;
    }

    public interface GpsPreferredListener
    {
        public void onGpsPreferredSend();
    }

    public static class Data
    {
        public Data(GpsPreferredListener listener)
        {
            _listener = listener;
        }

        GpsPreferredListener _listener;
    }
}
