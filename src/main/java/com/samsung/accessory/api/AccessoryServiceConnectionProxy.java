/*
 * Bundles the context, package name, client id and framework manager binder given to the
 * constructor, and hands them back through package-private getters. It also defines integer result
 * codes in hundreds: 1xx for request outcomes, 2xx for channel events and 3xx for disconnect.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.os.RemoteException;

class AccessoryServiceConnectionProxy {

	private final static String TAG = "AccessoryServiceConnectionProxy";

	private String mPackageName;
	private Context mContext;
	private ISAFrameworkManager mService;
	/**
	 * Starts at 0 and is replaced only by the constructor argument.
	 */
	private long mClientId = 0;

	public static final int ONSUCCESS = 100;

	public static final int ONFAILURE = 101;

	public static final int ONQUERYCOMPLETE = 102;

	public static final int ONREAD = 201;
	
	public static final int ONSPACEAVAILABLE = 202;
	
	public static final int ONERROR = 203;
	
	public static final int ONDISCONNECT = 300;

	AccessoryServiceConnectionProxy(Context context, String packageName, long clientId, ISAFrameworkManager service) {
		mPackageName = packageName;
		mContext = context;
		mService = service;
		mClientId = clientId;
	}

	String getPackageName() {
		return mPackageName;
	}

	long getClientId() {
		return mClientId;
	}

	/**
	 * Declares RemoteException although it only returns the stored reference, so callers still
	 * have to catch it.
	 */
	ISAFrameworkManager getService() throws RemoteException {
		return mService;
	}

	Context getContext() {
		return mContext;
	}

}
