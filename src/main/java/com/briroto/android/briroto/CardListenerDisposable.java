/*
 * Pairs a card with one event listener and, when the owning Compose effect is disposed, removes
 * that listener from that card; the matching addListener call has to happen elsewhere first.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Disposable that removes a card-level listener when disposed.
 */
public final class CardListenerDisposable implements DisposableEffectResult {
    final GCard card;
    final GEventListener listener;

    public CardListenerDisposable(GCard card, GEventListener listener) {
        this.card = card;
        this.listener = listener;
    }

    @Override
    public void dispose() {
        card.removeListener(listener);
    }
}
