/*
 * Ranks a list of networks and broadcasts the result to clients registered for
 * onPrioritizeNetworksResponse. The input list is held from construction. The ranking is done by
 * the engine's prioritizeNetworks inside activate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.List;

/**
 * Ranks the given networks and sends the ranked list to the clients.
 */
public class PrioritizeNetworksAction extends BroadcastRunnable {
	/**
	 * The networks to rank, as given; prioritizeNetworks returns the ranked list.
	 */
	private List<WeANDSFNetworkInfo> m_networks;


	public PrioritizeNetworksAction(SdkClientsSmartCollection clntsColl, List<WeANDSFNetworkInfo> networks) {
		super(clntsColl);
		m_networks = networks;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Ranking runs once for each client the action is run for, not once per broadcast. The
		// cast fails with ClassCastException if the commands object is not a ServiceCmds.
		List<WeANDSFNetworkInfo> ranked = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).prioritizeNetworks(m_networks);
		// Each client gets the list returned for its own run, which may differ if the ranking's
		// inputs change between clients.
		clnt.callback().onPrioritizeNetworksResponse(ranked);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onPrioritizeNetworksResponse;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
