package com.briroto.android.briroto.components;

import com.briroto.android.api.GEventListener;
import com.briroto.android.lib.GBrirotoPrivate;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Dispose handle for the active tickets effect. It removes the listener from the Briroto instance
 * it was registered on.
 */
public final class BrirotoListenerDisposable implements DisposableEffectResult {
    final GBrirotoPrivate $briroto$inlined;
    final GEventListener $listener$inlined;

    public BrirotoListenerDisposable(GBrirotoPrivate briroto, GEventListener listener) {
        $briroto$inlined = briroto;
        $listener$inlined = listener;
    }

    @Override
    public void dispose() {
        $briroto$inlined.removeListener($listener$inlined);
    }
}
