/*
 * Pushes a dialog only when the device has both GPS and network location available and both are
 * switched off. The dialog's only button starts the intent from H.getLocationSettingsIntent and
 * dismisses.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.Debug;

import androidx.appcompat.app.AlertDialog;

public class DialogLocationRequired extends DialogBase {
    public static DialogLocationRequired newInstance() {
        return new DialogLocationRequired();
    }

    /**
     * Returns true only when the dialog was pushed. An unresolvable settings intent or a thrown
     * exception gives false.
     */
    public static boolean pushDialogIfNeeded(Context context) {
        if (H.isActivityIntentAvailable(H.getLocationSettingsIntent())) {
            try {
                H.BuiltInSupport builtIn = H.getBuiltInSupport(context);
                // All four checks must hold. For example, GPS available and off with network
                // available and on returns false, because one enabled provider is enough.
                if ((builtIn._gpsAvailable) && (!builtIn._gpsEnabled) && (builtIn._networkAvailable) && (!builtIn._networkEnabled)) {
                    G.get().getWindowManager().pushDialog(newInstance());
                    return true;
                }
            } catch (Throwable t) {
                // Any throwable is logged and treated as no dialog needed.
                Debug.ex(t, false);
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.location_required_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivity(H.getLocationSettingsIntent());
                dismiss();
            }
        });
        builder.setTitle(R.string.location_required_title);
        builder.setMessage(R.string.location_required_prompt_kitkat);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
