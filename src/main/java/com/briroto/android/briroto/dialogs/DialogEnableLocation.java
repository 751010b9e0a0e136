package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.lib.Debug;

import androidx.appcompat.app.AlertDialog;

/*
 * Asks user to enable location
 */
public class DialogEnableLocation extends DialogBase
{
    public static DialogEnableLocation newInstance() {
        return new DialogEnableLocation();
    }

    // static methods

    /*
     * Queue dialog to window manager
     * if built-in location providers are available but disabled
     */
    public static boolean queueDialogIfNeeded(Context context)
    {
        // make sure to show prompt only once
        if (_shownPromopt) {
            // The flag is static and never cleared here, so after one queued prompt every later
            // call returns false for the life of the process.
            return false;
        }
        // make sure the location settings page can be opened
        if (!H.isActivityIntentAvailable(H.getLocationSettingsIntent())) {
            return false;
        }
        // Any failure while querying the providers is logged and treated as not queued. The flag
        // stays unset, so a later call can try again.
        try {
            // ask platform layer about support and configuration for built in network and gps locaton providers
            H.BuiltInSupport builtInSupport = H.getBuiltInSupport(context);
            // if built-in supported and disabled
            if ((builtInSupport._gpsAvailable || builtInSupport._networkAvailable)
                    && !builtInSupport._gpsEnabled && !builtInSupport._networkEnabled) {
                // Prompts only when at least one built-in provider exists and none is enabled. For
                // example, GPS present but off with no network provider queues the dialog, while
                // network enabled does not.
                _shownPromopt = true;
                G.get().getWindowManager().queueDialog(newInstance());
                return true;
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
        return false;
    }

    // Fragment methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs on every creation of the fragment, so a recreated dialog posts the event again.
        super.onCreate(savedInstanceState);

        // log error event
        ScreenEvent.instance().postError("location_disabled");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // create builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // configure buttons
        builder.setPositiveButton(R.string.enable_location_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Context context = getActivity();
                // queueDialogIfNeeded already checked that this intent can be resolved before
                // queueing the dialog.
                context.startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });

        // add content
        builder.setTitle(R.string.enable_location_title);
        builder.setMessage(R.string.enable_location_prompt);

        // create dialog
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    // locals

    private static boolean _shownPromopt;
}
