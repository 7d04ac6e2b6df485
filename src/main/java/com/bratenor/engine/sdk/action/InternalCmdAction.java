/*
 * Carries one internal SDK command onto the SDK task pool and, when run, calls the matching method
 * of the engine's command object. Each run logs the command first. Enum values with no case below
 * only produce a warning, so a new command needs its own case here to take effect.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiInternalCmds;

public class InternalCmdAction extends WeFiRunnable {
	WeFiInternalCmds m_cmd;

	public InternalCmdAction(WeFiInternalCmds cmd_) {
		super(PoolExecutor.SDK_TASKS, "internalCmd");
		m_cmd = cmd_;
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("sending internal cmd: ", m_cmd);
		// A null command throws NullPointerException here, before any dispatch, because switching
		// on an enum dereferences it.
		switch (m_cmd) {
		case NOTIFY_NOTIF_CLEARED:
			SingleServiceContext.getInstance().cmds()
					.notifyNotificationCleared();
			break;
		case NOTIFY_SPOC_DISPLAYED:
			SingleServiceContext.getInstance().cmds().notifySpocDisplayed();
			break;
		case FORCE_WISPR_LOGIN:
			SingleServiceContext.getInstance().cmds().ForceWisprLogin();
			break;
		case REQUEST_REALM_LIST:
			SingleServiceContext.getInstance().cmds().requestRealmsList();
			break;
		case SET_DEFAULT_NOTIF_SETTINGS:
			SingleServiceContext.getInstance().cmds().setDefaultNotifSettings();
			break;
		case STOP_FOREGROUND_SERVICE:
			SingleServiceContext.getInstance().cmds().stopForegroundService();
			break;
		case REQUEST_LOCATION:
			SingleServiceContext.getInstance().cmds().requestLocation();
			break;
		default:
			LOG.w("internalCmd.onRun: cant find cmd,value: ", m_cmd);
			break;
		}
	}

}
