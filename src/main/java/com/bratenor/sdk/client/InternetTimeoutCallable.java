package com.bratenor.sdk.client;

import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.sdk.common.WeFiSearchEndReason;

import java.util.concurrent.Callable;

/**
 * If by the time this runs no internet result has been received,
 * the {@link IWeFiHighLevelObserver#onInternetSearchEnded(WeFiSearchEndReason, com.bratenor.sdk.common.WeFiBasicState)}
 * callback method will be called with a timeout reason.
 */
class InternetTimeoutCallable implements Callable<Boolean> {

	protected static final LogChannel LOG = BaseLogger.getLogger();
	
	private WeFiHighLevelClient m_clnt;
	public InternetTimeoutCallable(WeFiHighLevelClient clnt) {
		m_clnt = clnt;
	}

	@Override
	public Boolean call() throws Exception {

		Boolean res = true;
		try
		{
			// An exception from the observer is logged, not rethrown; res is already false by
			// then, so the caller still sees that the timeout fired.
			if(!m_clnt.m_gotInternetResult)
			{
				res = false;
				m_clnt.m_highObsrvr.onInternetSearchEnded(WeFiSearchEndReason.TIMEOUT, null);
			}
				
		}
		catch(Exception e)
		{
			LOG.e(Log.getStackTraceString(e));
		}		
		
		return res;
	}
}
