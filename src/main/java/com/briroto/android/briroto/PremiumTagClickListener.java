/*
 * Routes a View click to the annual or the monthly handler on the FragmentCreatePremiumTag given
 * at construction, passing the clicked view through unchanged.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class PremiumTagClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentCreatePremiumTag fragment;

    public PremiumTagClickListener(FragmentCreatePremiumTag fragmentCreatePremiumTag, int kind) {
        this.kind = kind;
        this.fragment = fragmentCreatePremiumTag;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is annual, and any other kind, not only 1, is monthly.
        switch (this.kind) {
            case 0:
                this.fragment.annualClicked(view);
                return;
            default:
                this.fragment.monthlyClicked(view);
                return;
        }
    }
}
