/*
 * Starts partner setup. It installs the layout and an optional toolbar, wraps the launching intent
 * in a PartnerIntentHolder, and pushes the loading fragment only if validate() passes; otherwise
 * it shows an "Invalid data" toast and finishes. Fragments can hide or show the toolbar through
 * showToolbar.
 */
package com.briroto.android.briroto.partners.setup;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;

public class PartnerSetupActivity extends GActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partner_setup);

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only when the layout contains one.
        if (_toolbar != null)
        {
            setSupportActionBar(_toolbar);
        }

        PartnerIntentHolder partnerIntentHolder = new PartnerIntentHolder(getIntent());
        if (partnerIntentHolder.validate())
        {
            pushFragment(FragmentPartnerSetupLoading.newInstance(partnerIntentHolder));
        }
        else
        {
            G.get().showToast(R.drawable.notification_00, "Invalid data", 6000, true);
            // Finishing on invalid extras means no setup screen is shown at all.
            finish();
        }
    }

    ////////////////////////////////
    /////////// Private ////////////
    ////////////////////////////////
    private Toolbar _toolbar;

    ////////////////////////////////
    ///////////// Helpers //////////
    ////////////////////////////////
    public void showToolbar(boolean show)
    {
        // GONE removes the toolbar from layout so the content takes its space.
        _toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
