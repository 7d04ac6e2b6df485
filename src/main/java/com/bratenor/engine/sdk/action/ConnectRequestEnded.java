/*
 * Carries the end reason of a connect and delivers it, with the current state, to one client's
 * callback.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the client that asked for the last connect how it ended.
 */
public class ConnectRequestEnded extends SdkDirectRunnable {
	private WeFiConnectEndReason m_reason;


	public ConnectRequestEnded(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, WeFiConnectEndReason reason) {
		super(clntId_, sdkEvntsHndlr_);
		m_reason = reason;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		// clnt_ is non-null when run through executeDirectAction, since nullCallbackAllowed
		// returns false; a DeadObjectException thrown here makes that collection remove the
		// client.
		clnt_.callback().onConnectRequestEnded(m_reason, state());
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
