package com.briroto.android.briroto.components;

import android.content.Context;
import android.view.OrientationEventListener;

import kotlin.jvm.functions.Function1;

public final class DeviceOrientationEventListener extends OrientationEventListener {
	final Function1 onOrientationChange;

	public DeviceOrientationEventListener(Context context, Function1 onOrientationChange) {
		super(context);
		this.onOrientationChange=onOrientationChange;
	}

	// Reports 1 near upright (350°..10°) and 2 within the sideways ranges; other angles report nothing
	@Override
	public void onOrientationChanged(int orientation) {
		// ORIENTATION_UNKNOWN (-1, reported when the device lies flat) reports nothing.
		// Sideways means 80..159 or 200..289.
		if (orientation==ORIENTATION_UNKNOWN) {
			return;
		}
		if (350<=orientation|orientation<10) {
			this.onOrientationChange.invoke(Integer.valueOf(1));
		} else if (80>orientation|orientation>=160) {
			if (200<=orientation&&orientation<290) {
				this.onOrientationChange.invoke(Integer.valueOf(2));
			}
		} else {
			this.onOrientationChange.invoke(Integer.valueOf(2));
		}
	}
}
