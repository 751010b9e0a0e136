package com.briroto.android.briroto.components;

import com.briroto.android.api.GEventListener;
import com.briroto.android.lib.GBrirotoPrivate;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Dispose handle for the active tickets effect. It removes the listener from the Briroto instance
 * it was registered on.
 */
public final class BrirotoListenerDisposable implements DisposableEffectResult {
    final GBrirotoPrivate briroto;
    final GEventListener listener;

    public BrirotoListenerDisposable(GBrirotoPrivate briroto, GEventListener listener) {
        this.briroto = briroto;
        this.listener = listener;
    }

    @Override
    public void dispose() {
        briroto.removeListener(listener);
    }
}
