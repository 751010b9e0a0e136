package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.briroto.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Forced update prompt, pushed by GActivity.onResume while G.isUpdateRequired(). Upgrade opens the
 * store page; the dialog cannot be cancelled, and it is pushed again on the next resume.
 */
public class DialogUpgradeRequired extends DialogBase {

    public static DialogUpgradeRequired newInstance() {
        return new DialogUpgradeRequired();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_required);
        builder.setMessage(R.string.update_required_text);
        builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same store intent as the rate prompt; null when no store app is installed.
                Intent intent = DialogRate.getRateIntent();
                if (null != intent) {
                    startActivity(intent);
                }
            }
        });
        setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
