/*
 * A ResultReceiver bound to the given Handler that ignores every result; the context argument is
 * not stored.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class AccessoryServiceConnectionResultReceiver extends ResultReceiver {
    private static final String TAG = "AccessoryServiceConnectionResultReceiver";

	AccessoryServiceConnectionResultReceiver(Handler handler, Context context) {
		super(handler);
	}

	/**
	 * Empty body, so every result sent to this receiver is dropped.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle parcel) {
	}
}
