/*
 * Bound service that wires PebbleKit ack and nack broadcasts for BRIROTO_UUID to PebbleHelper, so
 * each reply lets the next queued message go out. While bound it also attaches a
 * PebbleEventListener to the core object. onBind registers the listener and both receivers and
 * onUnbind removes them; clients reach the instance through LocalBinder.
 */
package com.briroto.android.briroto.partners.pebble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.getpebble.android.kit.PebbleKit;
import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.G;

public class PebbleService extends Service
{
	GEventListener _eventListener = null;

	private final IBinder _binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		_eventListener = new PebbleEventListener();
		G.get().getBriroto().addListener(_eventListener);

		_ackReceiver = new PebbleKit.PebbleAckReceiver(PebbleHelper.BRIROTO_UUID) {
			@Override
			public void receiveAck(Context context, int transid) {
				PebbleHelper.ackReceived();
			}
		};

		PebbleKit.registerReceivedAckHandler(this, _ackReceiver);

		_nackReceiver = new PebbleKit.PebbleNackReceiver(PebbleHelper.BRIROTO_UUID)
		{
			@Override
			public void receiveNack(Context context, int transid)
			{
				PebbleHelper.nackReceived();
			}
		};

		PebbleKit.registerReceivedNackHandler(this, _nackReceiver);
		return _binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		G.get().getBriroto().removeListener(_eventListener);

		// The null checks let onUnbind run when a receiver was never registered or is already
		// gone.
		if (_ackReceiver != null) {
			unregisterReceiver(_ackReceiver);
			_ackReceiver = null;
		}

		if (_nackReceiver != null) {
			unregisterReceiver(_nackReceiver);
			_nackReceiver = null;
		}

		return super.onUnbind(intent);
	}

	private PebbleKit.PebbleAckReceiver _ackReceiver;
	private PebbleKit.PebbleNackReceiver _nackReceiver;

	final Handler _handler = new Handler();

	/**
	 * Gives clients in the same process the service instance directly.
	 */
	public class LocalBinder extends Binder {
		public PebbleService getService() {
			return PebbleService.this;
		}
	}
}
