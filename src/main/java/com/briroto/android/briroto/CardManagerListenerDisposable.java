/*
 * Pairs a card manager with one event listener; disposing the Compose effect that returned this
 * object removes the listener from that manager. It never adds the listener itself, so
 * registration has to happen before this object is returned.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GEventListener;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Disposable that removes the CardManager-level listener when the Composable
 * leaves the composition.
 */
public final class CardManagerListenerDisposable implements DisposableEffectResult {
    final GCardManager cardManager;
    final GEventListener listener;

    public CardManagerListenerDisposable(GCardManager cardManager, GEventListener listener) {
        this.cardManager = cardManager;
        this.listener = listener;
    }

    @Override
    public void dispose() {
        cardManager.removeListener(listener);
    }
}
