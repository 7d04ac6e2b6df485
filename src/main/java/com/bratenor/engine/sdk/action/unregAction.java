/*
 * Unregisters the client it is run for. activate removes the client's identity from the clients
 * collection, then confirms to that client through its own callback. The SdkClient is handed in,
 * so the confirmation does not depend on the collection still holding it.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Removes the client from the service; it hears no more callbacks after the confirmation.
 */
public class unregAction extends SdkDirectRunnable {
	public unregAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_) {
		super(clntId_, sdkEvntsHndlr_);
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Unregister client ", clntId);
		// Removal comes first, so the client is gone from the collection even if onUnregister
		// throws RemoteException.
		clntsColl().removeClient(clntId);
		clnt_.callback().onUnregister();
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
