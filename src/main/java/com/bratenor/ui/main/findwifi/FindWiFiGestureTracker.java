/*
 * Gesture tracker for the Find WiFi map that, when its action fires, opens the main screen and
 * passes the configured next activity as the "Caller" extra.
 */
package com.bratenor.ui.main.findwifi;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.OnTouchResults;
import com.bratenor.infra.WeFiGestureTracker;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.ui.base.GuiPrefs;

class FindWiFiGestureTracker extends WeFiGestureTracker
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeANDSFSpots);
	private Context m_ctx;

	public FindWiFiGestureTracker(Context ctx)
	{
		// Keeps the application context, not the activity, so the tracker does not hold on to the
		// screen that created it.
		m_ctx = ctx.getApplicationContext();
	}

	/** Opens the home activity, telling it which activity to show next */
	@Override
	public void executeAction()
	{
		LOG.d("openHomeActivity started");
		Intent intent = new Intent("com.bratenor.WEFI_MAIN");
		// The new-task flag is needed because the intent is started from the application context
		// rather than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("Caller", GuiPrefs.getInstance().getFindWifiNextActivity());

		m_ctx.startActivity(intent);
	}

	@Override
	public OnTouchResults onTouchResult()
	{
		return OnTouchResults.FALSE;
	}
}
