package com.briroto.android.briroto.components;

import com.briroto.android.api.GEventListener;
import com.briroto.android.lib.GBrirotoPrivate;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Dispose handle for the active tickets effect. It removes the listener from the Briroto instance
 * it was registered on.
 */
public final class LeftNavigation$lambda$0$0$11$0$$inlined$onDispose$1 implements DisposableEffectResult {
    final GBrirotoPrivate $briroto$inlined;
    final GEventListener $listener$inlined;

    public LeftNavigation$lambda$0$0$11$0$$inlined$onDispose$1(GBrirotoPrivate briroto, GEventListener listener) {
        $briroto$inlined = briroto;
        $listener$inlined = listener;
    }

    @Override
    public void dispose() {
        $briroto$inlined.removeListener($listener$inlined);
    }
}
