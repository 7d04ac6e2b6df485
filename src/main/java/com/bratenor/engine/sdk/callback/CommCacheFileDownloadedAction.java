/*
 * Broadcasts the download of a community cache file to clients registered for
 * onCommCacheFileDownloaded. The file name, full path and HTTP result are fixed at construction.
 * They are sent to each client unchanged.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the clients that a community cache file was downloaded.
 */
public class CommCacheFileDownloadedAction extends BroadcastRunnable {
	private String m_fileName;
	private String m_fullPath;
	/**
	 * Sent as a string exactly as given; it is not parsed or checked here.
	 */
	private String m_httpResult;


	public CommCacheFileDownloadedAction(SdkClientsSmartCollection clntsColl, String fileName, String fullPath, String httpResult) {
		super(clntsColl);
		m_fileName = fileName;
		m_fullPath = fullPath;
		m_httpResult = httpResult;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// All three values go out in the order they were given to the constructor.
		clnt.callback().onCommCacheFileDownloaded(m_fileName, m_fullPath, m_httpResult);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// Clients without this flag do not hear about the download.
		return WeFiCallbackBitFlags.onCommCacheFileDownloaded;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
