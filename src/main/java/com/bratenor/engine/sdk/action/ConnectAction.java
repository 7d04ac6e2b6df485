/*
 * Holds an access point given by an SDK client and, when activated for that client, asks the
 * engine's commands to connect to it with no password.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Connects to the given access point; the end of the connect reaches the client as onConnectRequestEnded.
 */
public class ConnectAction extends SdkDirectRunnable {
	private WeFiAPInfo m_ap;


	public ConnectAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, WeFiAPInfo ap) {
		super(clntId_, sdkEvntsHndlr_);
		m_ap = ap;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Connect from SDK to ", m_ap);
		// The null is the password; ConnectWithPassAction makes the same call with one.
		SingleServiceContext.getInstance().cmds().connect(m_ap, null, true);
	}

	@Override
	public boolean nullCallbackAllowed() {
		// With false, executeDirectAction logs and skips an identity that is not registered, so no
		// connect starts for it there.
		return false;
	}
}
