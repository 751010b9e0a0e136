package com.briroto.android.briroto.components;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Returned from the disposable effect. It holds the one listener that this effect enabled.
 */
public final class DeviceOrientationListenerKt$DeviceOrientationListener$lambda$0$0$$inlined$onDispose$1 implements DisposableEffectResult {
	final DeviceOrientationListenerKt$DeviceOrientationListener$1$1$orientationEventListener$1 $orientationEventListener$inlined;

	public DeviceOrientationListenerKt$DeviceOrientationListener$lambda$0$0$$inlined$onDispose$1(DeviceOrientationListenerKt$DeviceOrientationListener$1$1$orientationEventListener$1 orientationEventListener) {
		this.$orientationEventListener$inlined=orientationEventListener;
	}

	@Override
	public void dispose() {
		// Stops orientation callbacks, so the callback is not invoked after the composable leaves
		// composition.
		this.$orientationEventListener$inlined.disable();
	}
}
