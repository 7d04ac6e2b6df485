/*
 * Broadcasts the engine's measured sessions, as a JSON string, to clients registered for
 * onGetTechInfo. No data is kept in the action. activate asks the engine for the JSON each time it
 * runs for a client.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the clients the engine's measured sessions as JSON.
 */
public class GetSessionsAction extends BroadcastRunnable {
	public GetSessionsAction(SdkClientsSmartCollection clntsColl) {
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Read per client, so two clients may see different JSON if measurements change during the
		// broadcast.
		String sessions = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).getMeasurementsAsJson();
		clnt.callback().onGetSessions(sessions);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// The same flag is used by GetWeFiTechStateAction, so a client registered for it gets both
		// the sessions and the tech state replies.
		return WeFiCallbackBitFlags.onGetTechInfo;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
