/*
 * Carries a client's request to remove Wi-Fi profiles of one kind. The constructor stores the
 * kind, and hands the client identity and events handler to SdkDirectRunnable. activate logs the
 * kind and passes it to the engine's command interface through the single service context.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Removes the Wi-Fi profiles of the given kind.
 */
public class RemoveProfilesAction extends SdkDirectRunnable {
	/**
	 * The kind of profile to remove, kept from construction until activate runs.
	 */
	private RemoveProfilesType m_removeType;


	public RemoveProfilesAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, RemoveProfilesType removeType) {
		super(clntId_, sdkEvntsHndlr_);
		m_removeType = removeType;
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.i("Remove profiles from SDK: ", m_removeType);
		// The kind is passed on unchanged; removeProfiles decides which profiles it selects.
		SingleServiceContext.getInstance().cmds().removeProfiles(m_removeType);
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
