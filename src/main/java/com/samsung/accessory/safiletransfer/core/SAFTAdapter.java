package com.samsung.accessory.safiletransfer.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.accessory.safiletransfer.datamodel.CancelFileRequest;
import com.samsung.accessory.safiletransfer.datamodel.FTJson;
import com.samsung.accessory.safiletransfer.datamodel.ReceiveFileJson;
import com.samsung.accessory.safiletransfer.datamodel.SendFileRequest;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.json.JSONException;

/**
 * SAFTAdapter binds to the file transfer service and can be used to
 * send, receive and cancel file transfers.
 */
public class SAFTAdapter {
	/**
	 * The constants below are the command types carried in FTJson by cancelFile, sendFile and
	 * receiveFile.
	 */
	public final static String TAG = "SAFTAdapter";

	/**
	 * Start file transfer Request Identifier
	 * */
	public static final int FILE_TRANSFER_START = 1;
	public static final int FILE_TRANSFER_CONFIRM = 2;
	public static final int FILE_TRANSFER_CANCEL = 3;

	public static final String JSON_UPDATE_MSG = "CallBackJson";

	/**
	 * This is the shared instance. getDefaultAdapter replaces it whenever its proxy is null.
	 */
	static SAFTAdapter mOnlyInstance;

	Context mContext;

	FTServiceConnectionProxy mServiceConnectionProxy;

	/**
	 * Holds the last request built by any send method. Each call overwrites it.
	 */
	public FTJson req;

	ServiceConnection mFTServiceConn = new SAFTAdapterServiceConnection(this);

	/**
	 * Returns the shared adapter, building and binding a new one when none exists or its proxy is
	 * gone. Off the main thread this blocks until the proxy is set. Android delivers
	 * onServiceConnected on the main thread, so a main-thread caller does not wait and may get an
	 * adapter whose proxy is still null.
	 */
	public static synchronized SAFTAdapter getDefaultAdapter(Context context) {
		if (mOnlyInstance == null
				|| mOnlyInstance.mServiceConnectionProxy == null) {
			if (mOnlyInstance != null) {
				try {
					mOnlyInstance.mContext.unbindService(mOnlyInstance.mFTServiceConn);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "getDefaultAdapter: previous connection was not registered");
				}
			}
			mOnlyInstance = new SAFTAdapter();
			mOnlyInstance.mContext = context;
			// The lock is taken before binding, so the notifyAll in onServiceConnected cannot run
			// before wait releases the lock.
			synchronized (mOnlyInstance) {
				if (mOnlyInstance.mContext.bindService(new Intent(
						"com.samsung.accessory.ISAFTManager").setPackage("com.samsung.accessory"),
						mOnlyInstance.mFTServiceConn, Context.BIND_AUTO_CREATE)) {
					try {
						Log.i(TAG, "SAFTAdapter: About start waiting");
						// Waits until the proxy is set; the main thread does not wait, since the
						// connect callback needs that thread.
						while (mOnlyInstance.mServiceConnectionProxy == null
								&& Looper.myLooper() != Looper.getMainLooper()) {
							mOnlyInstance.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This line is also reached after an interrupt, so the proxy may still be null
					// here.
					Log.i(TAG, "getDefaultAdapter: Woken up , FTService Connected");
				} else {
					// When the bind is refused, the instance is still returned with a null proxy,
					// and the next call builds and binds again.
					Log.e(TAG, "getDefaultAdapter: FTService Connection Failed");
				}
			}
		}
		return mOnlyInstance;
	}

	/**
	 * Does nothing without a proxy. JSON and remote errors are only printed.
	 */
	public void cancelFile(int transactionId) {
		CancelFileRequest CancelRequest;
		try {
			CancelRequest = new CancelFileRequest(transactionId);
			try {
				req = new FTJson(FILE_TRANSFER_CANCEL,
						CancelRequest.toJSON());
				if (mServiceConnectionProxy != null) {
					mServiceConnectionProxy.getService().sendCommand(
							req.toJson().toString());
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns the service's reply bundle. It returns null when no proxy is set or when building or
	 * sending the request fails. A null destinationPeerInfo throws before any request is built.
	 */
	public Bundle sendFile(String filePath, SAPeerAgent destinationPeerInfo) {

		try {
			SendFileRequest SendReq = new SendFileRequest(filePath, "",
					destinationPeerInfo.getPeerId(),
					destinationPeerInfo.getContainerId(),
					destinationPeerInfo.getAccessoryId());
			try {
				req = new FTJson(FILE_TRANSFER_START, SendReq.toJson());

				if (mServiceConnectionProxy != null) {
					return mServiceConnectionProxy.getService().sendCommand(
							req.toJson().toString());
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
		return null;

	}

	/**
	 * Confirms the transaction with its storage path and existing-file flag. Does nothing without
	 * a proxy.
	 */
	public void receiveFile(int transactionId, String storagePath,
			boolean alreadyExists) {
		try {
			ReceiveFileJson ReceiveFile2Json = new ReceiveFileJson(transactionId, storagePath, alreadyExists);
			try {
				req = new FTJson(FILE_TRANSFER_CONFIRM, ReceiveFile2Json.toJSON());
				if (mServiceConnectionProxy != null) {
					mServiceConnectionProxy.getService().sendCommand(req.toJson().toString());
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}		
	}

	/**
	 * Returns false when no proxy is set or the remote call throws.
	 */
	public boolean registerCallbackFacilitator(int functionEventType,
			ResultReceiver callback) {
		try {
			if (mServiceConnectionProxy != null) {
				return mServiceConnectionProxy.getService()
						.registerCallbackFacilitator(functionEventType,
								callback);
			}
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
		return false;
	}

	FTServiceConnectionProxy getConnectionProxy() {
		return mServiceConnectionProxy;
	}

}
