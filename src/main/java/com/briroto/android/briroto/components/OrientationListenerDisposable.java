/*
 * Disables the wrapped orientation listener when Compose disposes the effect that created it, so
 * the listener stops delivering orientation callbacks.
 */
package com.briroto.android.briroto.components;

import androidx.compose.runtime.DisposableEffectResult;

public final class OrientationListenerDisposable implements DisposableEffectResult {
	final DeviceOrientationEventListener orientationEventListener;

	public OrientationListenerDisposable(DeviceOrientationEventListener orientationEventListener) {
		this.orientationEventListener=orientationEventListener;
	}

	@Override
	public void dispose() {
		this.orientationEventListener.disable();
	}
}
