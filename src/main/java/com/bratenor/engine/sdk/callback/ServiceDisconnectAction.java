/*
 * Broadcasts that the service is disconnecting to clients registered for onServiceDisconnected. It
 * carries no data, and activate only calls onServiceDisconnected on each client it is run for.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the clients that the service is going away.
 */
public class ServiceDisconnectAction extends BroadcastRunnable {
	public ServiceDisconnectAction(SdkClientsSmartCollection clntsColl) {
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// This action does not remove clients from the collection.
		clnt.callback().onServiceDisconnected();
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onServiceDisconnected;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
