package com.briroto.android.briroto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GConsentManager;
import com.briroto.android.briroto.firebase.analytics.DeleteMyAccountEvent;

/**
 * Deletes the user's account, started from the privacy screen once the user has confirmed: the
 * server is told the data-processing consent is withdrawn, the local account and settings are
 * dropped, and the app starts over with a fresh account.
 */
public class DeleteMyAccountActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        TextView title = new TextView(this);
        title.setText(R.string.delete_account_title);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        setContentView(layout);

        // Runs once the screen shows.
        layout.post(this::deleteAccount);
    }

    private void deleteAccount()
    {
        DeleteMyAccountEvent.saveEvent();

        GConsentManager consentManager = G.get().getBriroto().getConsentManager();
        if (null != consentManager)
        {
            consentManager.revokeConsent(0L);
        }

        // Signs out, clears the settings and restarts from the launch activity.
        G.get().clearSettingsAndRelogin();
        finish();
    }
}
