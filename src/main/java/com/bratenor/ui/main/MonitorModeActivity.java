/*
 * Screen shown while the client runs in monitor mode. The layout is set in init, once the base
 * class delivers the client state, rather than in onCreate. The spots-list gesture is attached to
 * the title only when the preference enables it. All three options-menu callbacks return false, so
 * no menu appears, and a switch out of MONITOR mode hands over to HomeScreenActivity.
 */
package com.bratenor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;
import com.bratenor.ui.main.util.SpotsOpenGesture;

public class MonitorModeActivity extends WeFiActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// Any Throwable from base creation is reported and swallowed, so the activity does not
			// crash here.
			super.onCreate(savedInstanceState);
		} catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	private void onCreateLogic()
	{
		// Layout or title wiring failures are reported instead of propagating out of init.
		try
		{
			setContentView(R.layout.monitor_mode_layout);
			if (GuiPrefs.getInstance().getEnableSpotsList())
			{
				TextView txt = (TextView) findViewById(R.id.textViewTitle);
				txt.setOnTouchListener(new SpotsOpenGesture(
						getApplicationContext()));
			}
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public void init(WeFiExtendedState wefiState)
	{
		// The base init runs first; the layout is only built after it returns.
		super.init(wefiState);
		onCreateLogic();
	}

	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState)
	{
		// if monitor mode changed to non-monitor mode - start HomeScreenActivity
		// and finish current activity
		if (!wefiState.getConnectionMode().equals(WeFiConnectionModeType.MONITOR))
		{
			startActivity(new Intent(this, HomeScreenActivity.class));
			// Finishing prevents Back from returning to a monitor screen that no longer matches
			// the mode.
			finish();
		}
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.MONITOR_MODE_ACTIVITY;
	}
}
