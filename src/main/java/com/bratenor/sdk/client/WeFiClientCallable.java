package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

import java.util.concurrent.Callable;

/**
 * One request of a client to the service, run on the client's request thread. The request is
 * skipped when the client's last known state already answers it (checkActionByState); a failed
 * remote call is reported through sendStatusOnService.
 */
abstract class WeFiClientCallable implements Callable<Boolean>, Cloneable
{
	protected static final LogChannel LOG = BaseLogger.getLogger();

	protected WeFiBaseClient m_clnt;

	WeFiClientCallable(WeFiBaseClient clnt) {
		m_clnt = clnt;
	}

	public void reset(WeFiBaseClient clnt) {
		m_clnt = clnt;
	}

	/** A copy that keeps this request's values when the client resets this callable for its next call. */
	@Override
	protected WeFiClientCallable clone() {
		try {
			return (WeFiClientCallable) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Boolean call() {
		boolean sent = false;
		try {
			if (checkActionByState(m_clnt.m_state)) {
				innerCall();
				sent = true;
			}
		} catch (Exception e) {
			LOG.e(getClass().getSimpleName(), " failed: ", Log.getStackTraceString(e));
			try {
				sendStatusOnService(WeANDSFResults.GENERAL_ERROR);
			} catch (Exception ex) {
				LOG.e(Log.getStackTraceString(ex));
			}
		}
		return sent;
	}

	/**
	 * The remote call itself.
	 */
	protected abstract void innerCall() throws RemoteException;

	/**
	 * Whether the client must be initialized before this request is taken.
	 */
	public abstract boolean validateInitialization();

	protected abstract void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException;

	/**
	 * False when the given last known state (null if none) makes the request needless; the
	 * callable then answers the client itself.
	 */
	protected abstract boolean checkActionByState(WeFiBasicState state);
}
