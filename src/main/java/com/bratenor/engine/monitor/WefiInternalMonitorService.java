package com.bratenor.engine.monitor;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.monitor.infra.BaseMonitorService;

/**
 * The diagnostic monitor of the engine: it runs while diagnostic mode is on, keeping the engine's
 * log under the engine's monitor settings (WeFiSpecificMonitorInfo).
 */
public class WefiInternalMonitorService extends BaseMonitorService {

	@Override
	public void onCreate() {
		// Runs in the engine's process; the service context is set up here if the engine has not
		// done it yet.
		SingleWeFiApp.init(getApplicationContext(), new SingleServiceContext());
		setSpecInfo(SingleServiceContext.getInstance().getSpecificMonitorInfo());
		super.onCreate();
	}
}
