/*
 * Shows a rationale dialog about background location with OK and Cancel buttons. newInstance wraps
 * the listener in a Data object attached to the fragment arguments. Each button reads that
 * listener back when clicked, calls showBackgroundPermission or skipBackgroundPermission on it,
 * and dismisses the dialog.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.R;

public class DialogBackgroundLocation extends DialogBase{

    public static DialogBackgroundLocation newInstance(BackgroundPermissionListener listener) {
        DialogBackgroundLocation fragment = new DialogBackgroundLocation();
        Bundle arguments = new Bundle();
        Data data = new Data(listener);
        DialogFragmentBase.attachFragmentObject(arguments, data);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is looked up from fragment data at click time rather than captured.
                // A null listener is skipped, but the dialog is still dismissed.
                BackgroundPermissionListener listener = getFragmentObject(Data.class)._listener;
                if (listener != null){
                    listener.showBackgroundPermission();
                }
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackgroundPermissionListener listener = getFragmentObject(Data.class)._listener;
                if (listener != null){
                    listener.skipBackgroundPermission();
                }
                dismiss();
            }
        });

        builder.setMessage(R.string.background_location_rationale);

        Dialog ret = builder.create();
        // A touch outside cancels the dialog without running either button handler, so neither
        // listener method is called in that case.
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    /**
     * Each button press calls exactly one of these before the dialog closes.
     */
    public interface BackgroundPermissionListener{
        public void showBackgroundPermission();
        public void skipBackgroundPermission();
    }

    protected static class Data{
        BackgroundPermissionListener _listener;
        public Data(BackgroundPermissionListener listener){
            _listener = listener;
        }
    }

}
