package com.bratenor.engine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.FlowLogger;

/** A BroadcastReceiver that starts the WeFi engine service on a received
 * broadcast, when the watch dog and the current state allow it.
 * 
 */
public class WeFiWatcherReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// The intent is logged before the singletons are set up, so it is recorded even if setup
		// below fails.
		String intentStr = BaseUtil.buildStr("WeFiWatcherReceiver - onReceive:", intent);
		Log.i("WeFiWD", intentStr);

		// Set up the app singleton and load prefs first, on every broadcast; every flag read below
		// comes from them.
		SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext(true));
		EnginePrefs.getInstance().loadPrefs(context.getApplicationContext());

		boolean isWeFiInitilized = SingleServiceContext.getInstance().cmds().isInitialized();
		boolean isWdEnabled = SingleServiceContext.settingChanger().getWatchDogEnabled();
		boolean isQuitButtPrs = EnginePrefs.getInstance().isQuitButtonWasPressed();
		boolean isQuitInProg = EnginePrefs.getInstance().getQuitInProgress();
		boolean isWeFiRunAllowd = SingleServiceContext.getInstance().checkWeFiRunAllowed();

		// ni and nq are logged negated, so "true" means not initialized and quit not pressed.
		StringBuilder strBuild = new StringBuilder("WWR ").append(intent.getAction()).
				append(", wd ").append(isWdEnabled).append(", ni ").append(!isWeFiInitilized).append(", nq ").append(!isQuitButtPrs).
				append(", qp ").append(isQuitInProg).append(", ra ").append(isWeFiRunAllowd).append(" ==> ");

		// Launch the WeFi engine service only if:
		// 1. The Watch Dog is enabled.
		// 2. The engine does not run yet.
		// 3. The user has not pressed the Quit button and no quit is in progress.
		// 4. Running WeFi is allowed.
		if (isWdEnabled && !isWeFiInitilized && !isQuitButtPrs && isWeFiRunAllowd && !isQuitInProg)
		{
			SingleWeFiApp.startEngineService(false, context);
			
			strBuild.append("launching");
		}
		else
		{
			strBuild.append("not launching");
		}
		
		// The engine is not running after the user clicked the Quit button,
		// and no quit is in progress.
		// Kill the application process, hence remove all threads and the GUI.
		// No more need for them.
		if (!isWeFiInitilized && isQuitButtPrs && !isQuitInProg)
		{
			// Log first, because nothing after killProcess runs.
			strBuild.append(", pk");
			FlowLogger.i(strBuild);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
			FlowLogger.i(strBuild);
	}

}
