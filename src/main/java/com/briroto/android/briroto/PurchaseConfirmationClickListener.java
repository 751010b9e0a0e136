/*
 * Routes a View click to the configure or the later handler on the FragmentPurchaseConfirmation
 * given at construction, passing the clicked view through unchanged.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class PurchaseConfirmationClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentPurchaseConfirmation fragment;

    public PurchaseConfirmationClickListener(FragmentPurchaseConfirmation fragmentPurchaseConfirmation, int kind) {
        this.kind = kind;
        this.fragment = fragmentPurchaseConfirmation;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 means configure and every other kind means later, so no kind value is left
        // without a handler.
        switch (this.kind) {
            case 0:
                this.fragment.onConfigureClick(view);
                return;
            default:
                this.fragment.onLaterClick(view);
                return;
        }
    }
}
