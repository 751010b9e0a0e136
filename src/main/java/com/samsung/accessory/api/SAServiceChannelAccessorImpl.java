/*
 * Implements the SDK channel accessor. makeServiceChannel constructs a new SAServiceChannel from
 * the id, adapter and event callback on every call, and the other hooks forward to the channel
 * instance given.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAServiceChannelAccessor;

public class SAServiceChannelAccessorImpl extends SAServiceChannelAccessor {

	@Override
	protected SAServiceChannel makeServiceChannel(long id, SAAdapter adapter, SAServiceChannel.EventCallback callback) {
		return new SAServiceChannel(id, adapter, callback);
	}

	@Override
	protected void setConnectionId(SAServiceChannel objectServiceChannel, String sId) {
		objectServiceChannel.setConnectionId(sId);
	}

	/**
	 * Returns the channel's write result unchanged, and the data array is handed over as is.
	 */
	@Override
	protected boolean write(SAServiceChannel objectServiceChannel, byte[] data) {
		return objectServiceChannel.write(data);
	}

	@Override
	protected ResultReceiver getResultReceiver2BRegistered(SAServiceChannel objectServiceChannel) {
		return objectServiceChannel.getResultReceiver2BRegistered();
	}
}
