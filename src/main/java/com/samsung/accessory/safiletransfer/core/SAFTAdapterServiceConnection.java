/*
 * Acts as SAFTAdapter's binding callback. On connect it wraps the binder as ISAFTManager, stores a
 * new FTServiceConnectionProxy on the adapter, and wakes threads waiting on the shared instance.
 * On disconnect it clears the proxy so that getDefaultAdapter rebuilds the adapter.
 */
package com.samsung.accessory.safiletransfer.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * ServiceConnection between SAFTAdapter and the file transfer service; sets up
 * the connection proxy and wakes up the waiting getDefaultAdapter call.
 */
class SAFTAdapterServiceConnection implements ServiceConnection {
	final SAFTAdapter adapter;

	SAFTAdapterServiceConnection(SAFTAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		if (service != null) {
			Log.i(SAFTAdapter.TAG, "inside onServiceConnected mFTServiceConn");
			ISAFTManager serviceBinder = ISAFTManager.Stub.asInterface(service);
			// The proxy is assigned before notifyAll, so a woken getDefaultAdapter loop sees it as
			// non-null and exits.
			adapter.mServiceConnectionProxy = new FTServiceConnectionProxy(
					adapter.mContext, adapter.mContext.getPackageName(),
					serviceBinder);
			// Locks SAFTAdapter.mOnlyInstance, the object getDefaultAdapter waits on; this can be
			// a different object from adapter if the shared instance was replaced.
			synchronized (SAFTAdapter.mOnlyInstance) {
				SAFTAdapter.mOnlyInstance.notifyAll();
				Log.i(SAFTAdapter.TAG, "onFTServiceConnected: Just notified");
			}
		} else {
			Log.e(SAFTAdapter.TAG, "onFTServiceConnected: not connected");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// A null proxy makes the next getDefaultAdapter call unbind and build a new adapter.
		adapter.mServiceConnectionProxy = null;
	}
}
