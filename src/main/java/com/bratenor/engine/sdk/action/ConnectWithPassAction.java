package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Connects to the given access point with the given password; the end of the connect reaches the client as onConnectRequestEnded.
 */
public class ConnectWithPassAction extends SdkDirectRunnable {
	private WeFiAPInfo m_ap;
	private String m_pwd;


	public ConnectWithPassAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, WeFiAPInfo ap, String pwd) {
		super(clntId_, sdkEvntsHndlr_);
		m_ap = ap;
		m_pwd = pwd;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Connect with password from SDK to ", m_ap);
		SingleServiceContext.getInstance().cmds().connect(m_ap, m_pwd, true);
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
