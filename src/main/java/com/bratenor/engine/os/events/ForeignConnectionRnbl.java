/*
 * Runnable for the engine-core pool that keeps the SSID and foreign MAC given at construction.
 * When run, it passes them to the `OsContext` listener's foreign-connection callback, or does
 * nothing if no listener is set at that moment.
 */
package com.bratenor.engine.os.events;

import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.types.Bssid;

class ForeignConnectionRnbl extends WeFiRunnable {

	private OsContext m_osCtx;
	private String m_fSsid;
	private Bssid m_fMac;

	public ForeignConnectionRnbl(OsContext osCtx, String activeSsid,
			Bssid foreignMac) {
		super(PoolExecutor.ENGINE_CORE, "ForeignConnectionRnbl");
		m_osCtx = osCtx;
		m_fSsid = activeSsid;
		m_fMac = foreignMac;
	}

	@Override
	public void onRun() throws Exception {
		if (m_osCtx.getOsLstnr() != null)
			m_osCtx.getOsLstnr().onForeignConnectionAttemptDetected(m_fSsid,
					m_fMac);
	}
};
