/*
 * Answers one client's request for the basic state by calling its onWeFiBasicStateReceived
 * callback with state().
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the client the engine's current state.
 */
public class GetWeFiBasicStateAction extends SdkDirectRunnable {
	public GetWeFiBasicStateAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_) {
		super(clntId_, sdkEvntsHndlr_);
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		clnt_.callback().onWeFiBasicStateReceived(state());
	}

	@Override
	public boolean nullCallbackAllowed() {
		// False keeps executeDirectAction from running it for an identity that is not registered,
		// which has no callback to answer.
		return false;
	}
}
