/*
 * Queued on the SDK task pool, it holds one property key and the settings data supplied with it.
 * On run, it logs the key and passes both to the engine's setProperty. Neither value is checked
 * here.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * Sets one property of the engine's settings; the change reaches every client as a settings change.
 */
public class SetClientPropertyAction extends WeFiRunnable {
	/**
	 * Which setting to change; it is logged and passed along with m_data.
	 */
	private SettingsProperties m_property;
	private WeFiSettingsData m_data;

	public SetClientPropertyAction(SettingsProperties property, WeFiSettingsData data) {
		super(PoolExecutor.SDK_TASKS, "SetClientPropertyAction");
		m_property = property;
		m_data = data;
	}

	@Override
	public void onRun() throws Exception {
		// The next call casts cmds() to ServiceCmds before calling setProperty, so it throws
		// ClassCastException if the commands object is of another type.
		SdkService.LOG.i("Set property from SDK: ", m_property);
		((ServiceCmds) SingleServiceContext.getInstance().cmds()).setProperty(m_property, m_data);
	}
}
