/*
 * Launcher activity that shows a splash dialog until the base class delivers the client state,
 * then forwards to a start screen and finishes. In init it clears the quit flag only when the
 * engine version compares at or above 1.9.6.170. It then chooses the target from the intent's
 * Caller extra or, when the intent has no extras, from the primary-activity preference. The splash
 * is dismissed in both init and initFailed, and cancelled in onDestroy if it is still showing.
 */
package com.bratenor.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.main.findwifi.FindWifiActivity;
import com.bratenor.weandsf.spotslistui.WeANDSFSpotsListActivity;

public class WeFiApp extends WeFiActivity
{
	private WeFiSplashScreen m_splashScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		m_splashScreen = new WeFiSplashScreen(this);
		m_splashScreen.show();			
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onDestroy()
	{
		// Guards the case where the activity is destroyed while the dialog is still up.
		if (m_splashScreen != null && m_splashScreen.isShowing())
		{
			m_splashScreen.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void init(WeFiExtendedState wefiState)
	{		
		LOG.d("WeFiApp.init, state=", wefiState);
		int homeActivityEnum;

		String engineVersion = GuiSingleWefiApp.settingChanger().getWefiVersion();
		String firstVer_1_3_2 = "1.9.6.170";
		int compare = WeFiPackageInfoUtil.compareEngineVersions(engineVersion, firstVer_1_3_2);
		// A non-negative comparison takes the clearing branch; any other result only logs a
		// warning.
		if (compare >= 0)
		{
			GuiSingleWefiApp.settingChanger().setQuitButtonWasPressed(false);
		}
		else
		{
			LOG.w("not calling to setQuitButtonWasPressed since client is connected to 1.3 engine - quit will not work");
		}
		
		// Create an intent that you want to start
		Intent homeActivityIntent = null;

		Intent i = getIntent();

		if (i.getExtras() != null)
		{
			// Bundle.getInt returns 0 when Caller is absent, so extras without that key take case
			// 0.
			homeActivityEnum = i.getExtras().getInt("Caller");
		} else
		{
			homeActivityEnum = GuiPrefs.getInstance().getPrimaryActivity();
		}

		// 0 goes to MonitorModeActivity in monitor mode or to MainActivity otherwise, 1 to
		// FindWifiActivity and 2 to WeANDSFSpotsListActivity. Any other value logs an error and
		// starts nothing, but the activity still finishes.
		switch (homeActivityEnum)
		{
			case 0:
				if (GuiSingleWefiApp.settingChanger().monitorMode() == ProvisionClientMode.MONITOR_MODE)
				{
					homeActivityIntent = new Intent(this,
							MonitorModeActivity.class);
				} else
				{
					homeActivityIntent = new Intent(this, MainActivity.class);
				}
				break;
			case 1:
				homeActivityIntent = new Intent(this, FindWifiActivity.class);
				break;
			case 2:
				homeActivityIntent = new Intent(this,
						WeANDSFSpotsListActivity.class);
				break;
			default:
				LOG.e("WeFiApp.init home screen activity unknown ", homeActivityEnum);
				break;
		}
		if (homeActivityIntent != null)
			startActivity(homeActivityIntent);
		
		// The dialog belongs to this activity, which finishes on the next line.
		m_splashScreen.dismiss();
				
		finish();
	}
	
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription)
	{
		LOG.d("WeFiApp.initFailed");

		// Dismissed before the base failure handling runs, so the splash does not cover whatever
		// that handling shows.
		m_splashScreen.dismiss();
		super.initFailed(failedReason, failedDescription);
	}
	
	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}

}
