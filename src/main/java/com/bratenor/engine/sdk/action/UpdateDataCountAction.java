/*
 * Adds a count to a named custom counter for one SDK client and sends the engine's result back to
 * that client's callback.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class UpdateDataCountAction extends SdkDirectRunnable {
	private String m_apiKey;
	private String m_counterName;
	private long m_countToAdd;
	
	public UpdateDataCountAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler appEvntsHndlr_, String apiKey_, String counterName_, long countToAdd_) {
		super(clntId_, appEvntsHndlr_);
		m_apiKey = apiKey_;
		m_counterName = counterName_;
		m_countToAdd = countToAdd_;
	}
	
	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		long res;
		SdkService.LOG.i("UpdateDataCountAction from SDK, name:"+m_counterName+",add:"+m_countToAdd);
		res = ((ServiceCmds)SingleServiceContext.getInstance().cmds()).updateCustomCounter(m_apiKey, m_counterName, 
				WeANDSFCounterOperation.COUNTER_INCREASE, m_countToAdd);
		clnt_.callback().onUpdateDataCountResponse(m_counterName , res );
		
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
