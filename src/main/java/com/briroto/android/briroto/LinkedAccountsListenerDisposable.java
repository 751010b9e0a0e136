/*
 * Removes a listener from a linked accounts manager when the Compose disposable effect that
 * registered it leaves composition.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GLinkedAccountsManager;

import androidx.compose.runtime.DisposableEffectResult;

public final class LinkedAccountsListenerDisposable
        implements DisposableEffectResult {
    final GLinkedAccountsManager manager;
    final GEventListener listener;

    public LinkedAccountsListenerDisposable(GLinkedAccountsManager manager,
            GEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void dispose() {
        // Removes by the stored reference, so the listener must be the same instance that was
        // passed to addListener.
        this.manager.removeListener(listener);
    }
}
