/*
 * Takes a user ID and password typed by the user and hands them to G.get().restoreAccount as an
 * account record with the device ID. The app then relaunches after a short delay. The positive
 * button's handler is swapped in from onShow, because AlertDialog closes itself on a button click
 * otherwise. A wrapped click therefore leaves the dialog open until the activity is finished. The
 * cancel button keeps the default behaviour and just closes.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

import androidx.appcompat.app.AlertDialog;

public class DialogManualLogin extends DialogBase {

    public static DialogManualLogin newInstance() {
        DialogManualLogin dialog = new DialogManualLogin();

        return dialog;
    }

    /**
     * A static entry point that runs the private login on the given dialog.
     */
    public static void login(DialogManualLogin dialog, String userID, String userPassword) {
        dialog.doLogin(userID, userPassword);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView(R.layout.dialog_manual_login, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        AlertDialog.Builder p = builder;
        p.setTitle("Manual Login");
        p.setView(view);
        // The null listener only creates the button. The handler that does the work is attached in
        // onShow.
        p.setPositiveButton("Login and Restart", null);
        p.setNegativeButton("Cancel", null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replace the default click handling so the dialog stays open while logging in.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText uidText = (EditText) getDialog().findViewById(R.id.user_id);
                        EditText tokenText = (EditText) getDialog().findViewById(R.id.password);

                        // Both values are trimmed and passed on even when empty, since no check is
                        // made here.
                        String userID = uidText.getText().toString().trim();
                        String userPassword = tokenText.getText().toString().trim();

                        login(DialogManualLogin.this, userID, userPassword);

                        // The relaunch is scheduled 500 ms later on the current thread's looper.
                        // It does not wait for or check the login result.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = G.get().getBaseContext().getPackageManager().getLaunchIntentForPackage(G.get().getBaseContext().getPackageName());
                                // FLAG_ACTIVITY_CLEAR_TOP with the package's launch intent,
                                // together with finishing the current activity, restarts the app
                                // from its entry activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().finish();
                                startActivity(i);
                            }
                        }, 500);
                    }
                });
            }
        });

        return alertDialog;
    }

    private void doLogin(String userId, String userToken) {
        GPrimitive map = CoreFactory.createPrimitive(2);
        // The keys written here are the whole record passed to restoreAccount: device ID, user ID,
        // password and the account type.
        map.put("device_id", G.get().getBriroto().getConfig().getDeviceId());
        map.put("id", userId);
        map.put("password", userToken);
        map.put("type", "account");
        G.get().restoreAccount(map);
        G.get().showConsentFragmentIfNeeded(false, null);
    }
}
