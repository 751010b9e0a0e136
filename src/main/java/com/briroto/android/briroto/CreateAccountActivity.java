/*
 * Starts account creation with a consent screen: denial closes the activity, and consent swaps in
 * the account decision screen.
 */
package com.briroto.android.briroto;

import android.os.Bundle;

import com.briroto.android.briroto.account.FragmentAccountDecision;

public class    CreateAccountActivity extends GActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        if (H.isNightMode()) {
            setTheme(R.style.BrirotoTheme_Main_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);

        pushFragment(FragmentConsent.newInstance(new FragmentConsent.ConsentListener() {
            @Override
            public void onConsentDenied() {
                finish();
            }

            @Override
            public void onConsentGranted() {
                replaceFragment(FragmentAccountDecision.newInstance(), true);
            }
        }));
    }
}
