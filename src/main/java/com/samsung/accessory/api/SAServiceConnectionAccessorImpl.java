/*
 * Implements the SDK connection accessor. makeServiceConnection builds a fresh SAServiceConnection
 * from the adapter, channel list and disconnect callback. The remaining hooks forward identifier
 * setup, listener registration, channel lookup and close to the connection passed in. Nothing is
 * cached between calls, so each call acts only on its argument.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAServiceConnectionAccessor;

import java.util.List;

public class SAServiceConnectionAccessorImpl extends SAServiceConnectionAccessor {

	@Override
	protected SAServiceConnection makeServiceConnection(SAAdapter adapter,
			List<SAServiceChannel> serviceChannelList,
			SAServiceConnection.DisconnectCallback disconnectCallback) {
		return new SAServiceConnection(adapter, serviceChannelList, disconnectCallback);
	}

	@Override
	protected ResultReceiver getConnectionEventListener(SAServiceConnection connection) {
		return connection.getConnectionEventListener();
	}

	@Override
	protected SAServiceChannel retrieveChannel(SAServiceConnection connection, SAServiceChannelDescription channelDesc) {
		return connection.retrieveChannel(channelDesc);
	}

	/**
	 * Returns the connection's own success flag for setting the identifier from hostNameAddress.
	 */
	@Override
	protected boolean setConnectionIdentifier(SAServiceConnection connection, String hostNameAddress) {
		return connection.setConnectionIdentifier(hostNameAddress);
	}

	@Override
	protected boolean registerEventListener(SAServiceConnection connection, SAServiceConnection.DisconnectCallback disconnectCallback) {
		return connection.registerEventListener(disconnectCallback);
	}

	/**
	 * Forwards close with no null check, so a null connection throws NullPointerException here.
	 */
	@Override
	protected void close(SAServiceConnection connection) {
		connection.close();
	}

}
