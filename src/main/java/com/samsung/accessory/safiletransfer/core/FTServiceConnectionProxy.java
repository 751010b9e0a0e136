package com.samsung.accessory.safiletransfer.core;

import android.content.Context;

/**
 * Holds the package name, context and remote interface of the connected
 * file transfer service.
 */
class FTServiceConnectionProxy {
	/**
	 * Set once by the constructor and never changed. The service is the binder interface supplied
	 * by onServiceConnected.
	 */
	private String mPackageName;
	private Context mContext;
	private ISAFTManager mService;

	FTServiceConnectionProxy(Context context, String packageName,
			ISAFTManager service) {
		mPackageName = packageName;
		mContext = context;
		mService = service;
	}
	String getPackageName() {
		return mPackageName;
	}
	ISAFTManager getService() {
		return mService;
	}
	Context getContext() {
		return mContext;
	}
}
