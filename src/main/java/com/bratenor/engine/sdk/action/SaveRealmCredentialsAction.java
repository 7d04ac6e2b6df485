/*
 * Queues saving a realm's username and password on the SDK task pool. When run, it forwards the
 * three strings unchanged to the engine's saveRealmCredentials.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

public class SaveRealmCredentialsAction extends WeFiRunnable {
	private String m_realmId;
	private String m_userName;
	private String m_password;

	public SaveRealmCredentialsAction(String realmId, String username, String pswd) {
		super(PoolExecutor.SDK_TASKS, "SaveRealmCredentialsAction");
		m_realmId = realmId;
		m_userName = username;
		m_password = pswd;
	}

	@Override
	public void onRun() throws Exception {
		// The log line carries no realm id or credential values.
		SdkService.LOG.i("Save Realm Credentials from SDK");
		SingleServiceContext.getInstance().cmds().saveRealmCredentials(m_realmId, m_userName, m_password);
	}
}
