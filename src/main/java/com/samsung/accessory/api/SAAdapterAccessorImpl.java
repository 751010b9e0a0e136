/*
 * Implements the SDK adapter accessor by delegating each override to the SAAdapter argument, or,
 * for getDefaultAdapter, to the static factory. No state is kept, so results, nulls and exceptions
 * pass through as the adapter produces them.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAAdapterAccessor;
import com.samsung.android.sdk.accessory.SAException;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

public class SAAdapterAccessorImpl extends SAAdapterAccessor{

	@Override
	protected int getLastErrorCode(SAAdapter adapter) {
		return adapter.getLastErrorCode();
	}

	@Override
	protected List<SAServiceDescription> getServicesRegistered(
			SAAdapter adapter, int transportId) {
		return adapter.getServicesRegistered(transportId);
	}

	/**
	 * The timeout is passed on untouched, so its unit and any blocking follow the adapter's
	 * getListOfPeerAgents.
	 */
	@Override
	protected SAAdapter.PeerAgentList getListOfPeerAgents(SAAdapter adapter,
			SAServiceDescription serviceDescription, long timeout) {
		return adapter.getListOfPeerAgents(serviceDescription, timeout);
	}
	/**
	 * Synchronized on this accessor instance, so concurrent getDefaultAdapter calls through the
	 * same accessor run one at a time. SAException from the factory propagates to the caller.
	 */
	@Override
	protected synchronized SAAdapter getDefaultAdapter(Context context)
			throws SAException {
		return SAAdapter.getDefaultAdapter(context);
	}

	@Override
	protected String getPackageName(SAAdapter adapter, String feature) {
		return adapter.getPackageName(feature);
	}

	@Override
	protected String register(SAAdapter adapter,
			SAServiceDescription serviceDescription) {
		return adapter.register(serviceDescription);
	}

	/**
	 * Arguments are forwarded in declared order. The single acceptance receiver is separate from
	 * the list of per-channel receivers.
	 */
	@Override
	protected String serviceConnectionAcceptAtomic(SAAdapter adapter,
			SAPeerAgent peerAgent, String peerAgentPackageName, String peerProviderId, 
			boolean isTransientConnection, List<String> peerChannelIds,
			List<ResultReceiver> channelResultCallbacks, ResultReceiver acceptanceResultCallback) {
		return adapter.serviceConnectionAcceptAtomic(peerAgent, peerAgentPackageName, peerProviderId, 
					isTransientConnection, peerChannelIds, channelResultCallbacks, acceptanceResultCallback);
	}

	@Override
	protected List<SAAccessory> getAttachedDeviceList(SAAdapter adapter, int transportId) {
		return adapter.getAttachedDeviceList(transportId);
	}

	/**
	 * Cleanup is left entirely to the adapter; nothing is reset here.
	 */
	@Override
	protected void cleanUponAppCrash(SAAdapter adapter) {
		adapter.cleanUponAppCrash();
	}

	@Override
	protected String makeServiceConnectionAtomic(SAAdapter adapter, SAAccessory accessory,
			String serviceProfileId, String providerId, List<String> channelIds,
			List<ResultReceiver> channelCallbacks, ResultReceiver serviceConnectionCallBack) {
		// Unlike the other forwards, the adapter is passed again as the first argument to its own
		// makeServiceConnectionAtomic.
		return adapter.makeServiceConnectionAtomic(adapter, accessory, serviceProfileId, 
				providerId, channelIds, channelCallbacks, serviceConnectionCallBack);
	}
	
	
}
