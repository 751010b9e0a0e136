/*
 * Receives dictionaries the watchapp sends under BRIROTO_UUID, acks each one at once and passes it
 * to PebbleHelper.handleData.
 */
package com.briroto.android.briroto.partners.pebble;

import android.content.Context;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.UUID;

public class PebbleReceiver extends PebbleKit.PebbleDataReceiver {

	public PebbleReceiver() {
		super(PebbleHelper.BRIROTO_UUID);
	}

	/**
	 * A message has been received from the Pebble watchapp
	 */
	@Override
	public void receiveData(Context context, int transid, PebbleDictionary data)
	{
		// Ack every message
		PebbleKit.sendAckToPebble(context, transid);
		// Acking first means the watch is acknowledged even if handling throws.
		PebbleHelper.handleData(data);
	}

	protected PebbleReceiver(UUID uuid) {
		super(uuid);
	}
}
