package com.bratenor.engine.sdk;

import android.os.DeadObjectException;
import android.util.Log;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The clients registered with the SDK service, by identity. Actions run either for one client or
 * for every client whose callback flags ask for the action's callback. A client whose process
 * died is removed when a call to it fails.
 */
public class SdkClientsSmartCollection
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

	private final Map<WeFiSdkClientIdentity, SdkClient> m_clnts = new LinkedHashMap<WeFiSdkClientIdentity, SdkClient>();

	public synchronized SdkClient getClient(WeFiSdkClientIdentity clntId) {
		return m_clnts.get(clntId);
	}

	public synchronized void addCallback(WeFiSdkClientIdentity clntId, SdkClient clnt) {
		m_clnts.put(clntId, clnt);
	}

	public synchronized SdkClient removeClient(WeFiSdkClientIdentity clntId) {
		return m_clnts.remove(clntId);
	}

	public synchronized int size() {
		return m_clnts.size();
	}

	public synchronized void setRequiredInternet(WeFiSdkClientIdentity clntId, boolean required) {
		SdkClient clnt = getClient(clntId);
		if (clnt != null)
			clnt.setRequiresInternet(required);
	}

	public synchronized int numOfInetRequiring() {
		int num = 0;
		for (SdkClient clnt : m_clnts.values()) {
			if (clnt.requiresInternet())
				num++;
		}
		return num;
	}

	/**
	 * Runs the action for the one client; an unregistered identity gets it only if the action
	 * allows a null client.
	 */
	public void executeDirectAction(WeFiSdkClientIdentity clntId, SdkAction action) {
		SdkClient clnt = getClient(clntId);
		if (clnt == null && !action.nullCallbackAllowed()) {
			LOG.w("executeDirectAction: no client ", clntId, " for ", action.getClass().getName());
			return;
		}
		activate(clntId, clnt, action);
	}

	/**
	 * Runs the action for every client that asked for the given callback.
	 */
	public void executeBroadcastAction(SdkAction action, WeFiCallbackBitFlags flag) {
		List<Map.Entry<WeFiSdkClientIdentity, SdkClient>> clnts;
		synchronized (this) {
			clnts = new ArrayList<Map.Entry<WeFiSdkClientIdentity, SdkClient>>(m_clnts.entrySet());
		}
		for (Map.Entry<WeFiSdkClientIdentity, SdkClient> entry : clnts) {
			if (entry.getKey().wants(flag))
				activate(entry.getKey(), entry.getValue(), action);
		}
	}

	private void activate(WeFiSdkClientIdentity clntId, SdkClient clnt, SdkAction action) {
		try {
			action.activate(clnt, clntId);
		} catch (DeadObjectException e) {
			LOG.w("client ", clntId, " is gone - removing it");
			removeClient(clntId);
		} catch (Exception e) {
			LOG.e("action ", action.getClass().getName(), " failed for ", clntId, ": ", Log.getStackTraceString(e));
		}
	}
}
