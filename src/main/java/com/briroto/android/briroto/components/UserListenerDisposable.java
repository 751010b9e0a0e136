/*
 * Holds a user and the listener registered on it; dispose removes that same listener from that
 * same user when the nickname DisposableEffect leaves composition.
 */
package com.briroto.android.briroto.components;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GUser;

import androidx.compose.runtime.DisposableEffectResult;

public final class UserListenerDisposable implements DisposableEffectResult {
    final GUser user;
    final GEventListener listener;

    public UserListenerDisposable(GUser user, GEventListener listener) {
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void dispose() {
        user.removeListener(listener);
    }
}
