/*
 * Holds an access point from an SDK client and, when activated for that client, passes it to the
 * engine's forgetAP command.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Makes the engine forget the given access point and its profile.
 */
public class ForgetApAction extends SdkDirectRunnable {
	private WeFiAPInfo m_ap;


	public ForgetApAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, WeFiAPInfo ap) {
		super(clntId_, sdkEvntsHndlr_);
		m_ap = ap;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Forget AP from SDK: ", m_ap);
		SingleServiceContext.getInstance().cmds().forgetAP(m_ap);
	}

	@Override
	public boolean nullCallbackAllowed() {
		// With false, executeDirectAction logs and skips an identity that is not registered, so
		// through that path only a registered client can make the engine forget an access point.
		return false;
	}
}
