package com.briroto.android.briroto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GConsentManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.firebase.analytics.DeleteMyAccountEvent;

/**
 * Deletes the user's account, started from the privacy screen once the user has confirmed: the
 * server is told the data-processing consent is withdrawn (it then deletes the account), and once
 * it has answered the local account and settings are dropped and the app starts over with a fresh
 * account.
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

        final GConsentManager consentManager = G.get().getBriroto().getConsentManager();
        if (null == consentManager)
        {
            startOver();
            return;
        }

        // The server deletes the account when it is told the consent is withdrawn. The app starts
        // over once it has answered (2, reset) or refused (4, cancelled).
        consentManager.addListener(new GEventListener()
        {
            @Override
            public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
            {
                if ((28 == listener) && (0 != (events & (2 | 4))))
                {
                    consentManager.removeListener(this);
                    startOver();
                }
            }
        });
        // In auth state 1 the withdrawal stays local and no answer comes.
        boolean answered = (1 != G.get().getBriroto().getServerPost().getAuthState());
        consentManager.revokeConsent(0L);
        if (!answered)
        {
            startOver();
        }
    }

    /** Signs out, clears the settings and restarts from the launch activity. */
    private void startOver()
    {
        if (isFinishing())
        {
            return;
        }
        G.get().clearSettingsAndRelogin();
        finish();
    }
}
