/*
 * Routes a view click to one of four fragment handlers chosen by the fixed kind, passing the
 * stored target and the clicked view; kinds other than 0, 1 and 2 fall to the create-or-join
 * handler.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * Cast to the branch's type on each click, so it must match kind: kind 1 needs a
     * FragmentCalendar, or the cast throws ClassCastException.
     */
    public final Object target;

    public ClickDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FragmentManageRoutes.SignInViewHolder.handleSignInClick((FragmentManageRoutes.SignInViewHolder) this.target, view);
                return;
            case 1:
                FragmentCalendar.onRefreshClicked((FragmentCalendar) this.target, view);
                return;
            case 2:
                FragmentConfigurator.invokeOpenPremiumShareMenu((FragmentConfigurator) this.target, view);
                return;
            default:
                FragmentCreateOrJoinTag.onCreateOrJoinClick((FragmentCreateOrJoinTag) this.target, view);
                return;
        }
    }
}
