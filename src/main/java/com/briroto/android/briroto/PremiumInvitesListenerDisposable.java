/*
 * Removes a premium-invites listener from the manager when its Compose DisposableEffect ends,
 * undoing the addListener made when the share row's effect started.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;

import androidx.compose.runtime.DisposableEffectResult;

public final class PremiumInvitesListenerDisposable implements DisposableEffectResult {
    final GEventListener listener;

    public PremiumInvitesListenerDisposable(GEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        G.get().getBriroto().getPremiumInvitesManager().removeListener(listener);
    }
}
