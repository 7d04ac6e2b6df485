package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Tells the client at once that its internet search ended, with the given reason.
 */
public class NotifyInternetSearchEndedCallback extends SdkDirectRunnable {
	private WeFiSearchEndReason m_reason;


	public NotifyInternetSearchEndedCallback(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, WeFiSearchEndReason reason) {
		super(clntId_, sdkEvntsHndlr_);
		m_reason = reason;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		// A client that asked for the extended callback gets it, any other the basic one.
		if (clntId.wants(WeFiCallbackBitFlags.onInternetSearchEndedExtended))
			clnt_.callback().onInternetSearchEndedExtended(m_reason, state());
		else
			clnt_.callback().onInternetSearchEndedBasic(m_reason, state());
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
