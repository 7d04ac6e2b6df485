/*
 * Lets a client ask that stored error reports be sent. SdkDirectRunnable carries the client
 * identity and events handler. activate logs the request and calls the static
 * ErrorReportsMngr.sendAllReports, making no use of the client or identity it receives.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends every stored error report to the server.
 */
public class SendAllErrorsAction extends SdkDirectRunnable {
	public SendAllErrorsAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_) {
		super(clntId_, sdkEvntsHndlr_);
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Send all errors from SDK");
		// The call is static, so what is sent does not depend on which client asked.
		ErrorReportsMngr.sendAllReports();
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
