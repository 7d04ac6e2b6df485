/*
 * Broadcasts a new list of operator realms to clients registered for onRealmListUpdate. The list
 * is captured at construction, and the same list object is passed to every client's
 * onRealmListUpdate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.List;

/**
 * Sends the clients the new list of operator realms.
 */
public class RealmListUpdateAction extends BroadcastRunnable {
	/**
	 * Sent as given; a change to this list before the broadcast runs reaches the clients.
	 */
	private List<WeFiOpnRealmInfo> m_realmList;


	public RealmListUpdateAction(SdkClientsSmartCollection clntsColl, List<WeFiOpnRealmInfo> realmList) {
		super(clntsColl);
		m_realmList = realmList;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// No copy is made here before the list is handed to the callback.
		clnt.callback().onRealmListUpdate(m_realmList);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onRealmListUpdate;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
