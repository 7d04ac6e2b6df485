package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class InitReplyAction extends BroadcastRunnable {
	private WeFiExtendedState m_state;
	
	public InitReplyAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state) {
		super(clntsColl);
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException 
	{
		LOG.ds("InitReplyAction.activate called ");
		try
		{
			// Holds this thread for 2.5 seconds before replying. If interrupted, the wait ends
			// early and the reply is still sent; the interrupt flag is restored.
			Thread.sleep(2500);
		}
		catch (InterruptedException e)
		{
			LOG.w(Log.getStackTraceString(e));
			Thread.currentThread().interrupt();
		}
		
		// The result is always OK, and the state from the constructor is passed as is, even if
		// null.
		clnt. callback(). onInitReplyBasic(clntId, WeANDSFResults.OK, m_state);
	}
	
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInitReplyBasic;
	}
	
	
	@Override
	public boolean nullCallbackAllowed() {
		return false; // you can only do that if you produce some output...
	}
}
