/*
 * Removes the stored listener from the same user's avatar when Compose disposes the avatar effect,
 * which ends the subscription made while the avatar view was composed.
 */
package com.briroto.android.briroto.components;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GUser;

import androidx.compose.runtime.DisposableEffectResult;

public final class AvatarListenerDisposable implements DisposableEffectResult {
   final GUser user;
   final GEventListener listener;

   public AvatarListenerDisposable(GUser user, GEventListener listener) {
      this.user = user;
      this.listener = listener;
   }

   @Override
   public void dispose() {
      this.user.getAvatar().removeListener(this.listener);
   }
}
