/*
 * Answers an operation-mode query for one SDK client by calling its onGetOperationModeResponse
 * callback. activate turns the extended state captured at construction into a provisioning mode.
 * It pairs that mode with the version from WeFiVersionManager and the last cache update time from
 * the service commands, then sends the response. The two small overrides name the matching
 * callback flag and refuse a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class GetOperationModeResponseAction extends BroadcastRunnable{
	WeFiExtendedState m_state = null;
	
	public GetOperationModeResponseAction(SdkClientsSmartCollection clntsColl,
			WeFiExtendedState state) {
		super(clntsColl);
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// DONT_CARE survives only when no state was given; MONITOR maps to MONITOR_MODE and any
		// other connection mode maps to ACTIVE_MODE.
		ProvisionClientMode mode = ProvisionClientMode.DONT_CARE;
		if (m_state != null) // shold not be null...
		{
			if (m_state.getConnectionMode().equals(WeFiConnectionModeType.MONITOR))
				mode = ProvisionClientMode.MONITOR_MODE;
			else
				mode = ProvisionClientMode.ACTIVE_MODE;
		}
		
		// Read on every activation, so each client gets the cache time current when its own
		// callback runs.
		long updateCacheTime = ((ServiceCmds)SingleServiceContext.getInstance().cmds()).getLastCacheUpdateTime();
		WeANDSFOperationModeResponse response = new WeANDSFOperationModeResponse(mode, WeFiVersionManager.weFiVer() ,updateCacheTime);
		clnt. callback().onGetOperationModeResponse(response);
	}
	
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onOperationModeResponse;
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false; // you can only do that if you produce some output...
	}

}
