/*
 * Builds the About dialog, showing the build version and current year and offering terms and
 * privacy links, each opened with an ACTION_VIEW intent. Tapping the version text seven times
 * dismisses the dialog, turns on debug mode and pushes the debug fragment. The content is inflated
 * inside a ScrollView by DialogBase.inflateView and placed in an AlertDialog that closes on an
 * outside touch.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.briroto.FragmentDebug;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;

import java.util.Calendar;

import androidx.appcompat.app.AlertDialog;

public class DialogAbout extends DialogBase {

    /**
     * Counts taps on the version text for this fragment instance only. Because the test is for
     * equality, only the seventh tap acts and later taps do nothing.
     */
    private int _tapCount = 0;

    public static DialogAbout newInstance() {
        return new DialogAbout();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflate About view, add in a place for click, and set it in the alert builder.
        View contentView = inflateView(R.layout.dialog_about, true);
        H.setText((TextView)contentView.findViewById(R.id.text_version), G.getStr(R.string.about_version_1s_2d, G._buildVersionName, G._buildVersionCode));
        H.setText((TextView)contentView.findViewById(R.id.text_copyright), G.getStr(R.string.about_copyright_1d, Calendar.getInstance().get(Calendar.YEAR)));

        contentView.findViewById(R.id.text_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = G.get().getWindowManager().getCurrentActivity();
                // The link is started from the window manager's current activity, not the
                // fragment's own activity.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BrirotoConstants.TERMS_AND_CONDITIONS_URL())));
            }
        });

        contentView.findViewById(R.id.text_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = G.get().getWindowManager().getCurrentActivity();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BrirotoConstants.PRIVACY_POLICY_URL())));
            }
        });

        contentView.findViewById(R.id.text_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++_tapCount;
                if (_tapCount == 7) {
                    // The dialog is dismissed first, and then debug mode is set and the debug
                    // fragment is pushed onto the current activity.
                    dismiss();
                    G.get().showSnack("Debug mode enabled", 3000);
                    G.get().setDebugMode(true);
                    G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentDebug.newInstance());
                }
            }
        });

        // Create an alert builder and add About view to it's content.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);

        // Let a touch outside close it.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // Return a new alert dialog.
        return dialog;
    }
}
