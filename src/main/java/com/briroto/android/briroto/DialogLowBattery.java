/*
 * Shows a non-cancelable low-battery warning. Its only button calls resumeBattery on the
 * StateMonitor carried in the fragment arguments and then closes.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.platform.StateMonitor;

public class DialogLowBattery extends DialogBase
{
    public static class Data
    {
        public Data(StateMonitor stateMonitor)
        {
            _stateMonitor = stateMonitor;
        }

        StateMonitor _stateMonitor;
    }

    public static DialogLowBattery newInstance(StateMonitor stateMonitor)
    {
        DialogLowBattery f = new DialogLowBattery();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(stateMonitor));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ui_dialog_low_battery_title);
        builder.setMessage(R.string.ui_dialog_low_battery_message);
        builder.setPositiveButton(R.string.ui_button_keep_sharing, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Data obj = getFragmentObject(Data.class);
                // When the Data is missing, resumeBattery is skipped but the dialog still closes.
                if (obj != null)
                {
                    obj._stateMonitor.resumeBattery();
                }

                dismiss();
            }
        });

        // Both the builder and the fragment are made non-cancelable, so the back key cannot close
        // the dialog and only the button can.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }
}
