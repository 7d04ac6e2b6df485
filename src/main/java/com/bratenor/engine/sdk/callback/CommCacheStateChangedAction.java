/*
 * Broadcasts community cache state to clients registered for onCommCacheStateChanged. One
 * constructor sends a state with no result. The other always sends DOWNLOAD_COMPLETE with the
 * download result. activate passes both fields to the callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the clients that a community cache download started, or that it completed and with which
 * result.
 */
public class CommCacheStateChangedAction extends BroadcastRunnable {
	private CommCacheState m_state;
	/**
	 * Stays null when the state-only constructor is used, so clients then get that state with a
	 * null result.
	 */
	private WeANDSFCacheDownloadResult m_result;

	public CommCacheStateChangedAction(SdkClientsSmartCollection clntsColl, CommCacheState state) {
		super(clntsColl);
		m_state = state;
	}

	public CommCacheStateChangedAction(SdkClientsSmartCollection clntsColl, WeANDSFCacheDownloadResult result) {
		super(clntsColl);
		// Completion is implied by having a result: a result always pairs with DOWNLOAD_COMPLETE,
		// whatever the caller's view of the state.
		m_state = CommCacheState.DOWNLOAD_COMPLETE;
		m_result = result;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Both fields are sent every time, even when m_result is null.
		clnt.callback().onCommCacheStateChanged(m_state, m_result);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onCommCacheStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
