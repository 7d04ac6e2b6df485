/*
 * Answers file list requests by broadcasting to clients registered for onGetFileListResponse. The
 * list is not stored. activate reads it from the engine's commands each time it runs for a client,
 * then passes it to that client's onGetFileList.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.List;

/**
 * Sends the clients the list of the engine's files.
 */
public class GetFileListAction extends BroadcastRunnable {
	public GetFileListAction(SdkClientsSmartCollection clntsColl) {
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Fetched inside activate, so the list is read again for each client the action is run
		// for, not once per broadcast. The cast fails with ClassCastException if the commands
		// object is not a ServiceCmds.
		List<String> files = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).getFileList();
		clnt.callback().onGetFileList(files);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// The flag differs from the callback name; clients must register onGetFileListResponse to
		// get onGetFileList.
		return WeFiCallbackBitFlags.onGetFileListResponse;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
