/*
 * Shows a pairing-code confirmation dialog built from an intent's code and provider-name extras,
 * and closes once the dialog reports pairing done or an intent carries the seppuku extra. The
 * launch intent is handled from onResumeFragments while no dialog under the tag exists, and
 * intents delivered to the running activity go straight through onNewIntent. Showing the dialog
 * also removes the pairing notification.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.briroto.dialogs.DialogPairingConfirmation;

public class PairingActivity extends GActivity implements DialogPairingConfirmation.DialogPairingCodeListener
{
    private static final String PAIRING_CODE_DIALOG = "PairingCodeDialog";
    public static final String NOTIFICATION_KEY = "nid";
    public static final String SEPPUKU_KEY = "seppuku";
    public static final String CODE_KEY = "code";
    public static final String PROVIDER_NAME_KEY = "provider";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    @Override
    public void onPairingFinished() {
        finish();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Fragment transactions are committed here because fragments are resumed by now, so adding
        // the dialog does not hit saved state. The launch intent is processed only while no pairing
        // dialog is there, so a later resume adds no second one.
        if (null == getSupportFragmentManager().findFragmentByTag(PAIRING_CODE_DIALOG))
        {
            processIntent(null);
        }
    }

    /**
     * A null intent means the one the activity was started with; an intent without extras does
     * nothing.
     */
    public void processIntent(Intent intent)
    {
        if ( null == intent )
        {
            intent = getIntent();
        }
        if (  null != intent )
        {
            Bundle extras = intent.getExtras();
            if ( null != extras )
            {
                // Presence of the key alone decides: any stored value, even false, finishes the
                // activity without showing a dialog.
                Object seppukuObj = extras.get(SEPPUKU_KEY);
                if ( null != seppukuObj )
                {
                    finish();
                    return;
                }

                DialogPairingConfirmation dialogFragment =
                        DialogPairingConfirmation.newInstance(extras.getString(CODE_KEY), extras.getString(PROVIDER_NAME_KEY), this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialogFragment, PAIRING_CODE_DIALOG);
                // The commit goes through even after state was saved, so a dialog added then may
                // not survive the activity being recreated.
                transaction.commitAllowingStateLoss();
                PairingNotification.dismiss();
            }
        }
    }
}
