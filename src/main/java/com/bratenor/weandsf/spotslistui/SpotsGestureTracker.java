/*
 * Handles a gesture on the spots screen by opening the main screen through an implicit intent,
 * passing along the screen stored in GuiPrefs as the caller. It reports its touch result as FALSE.
 */
package com.bratenor.weandsf.spotslistui;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.OnTouchResults;
import com.bratenor.infra.WeFiGestureTracker;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.ui.base.GuiPrefs;

public class SpotsGestureTracker extends WeFiGestureTracker {

	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeANDSFSpots);
	
	public SpotsGestureTracker(Context ctx) {
		// Keeps the application context rather than the one passed in, so the tracker does not
		// hold on to an activity.
		this.m_ctx  = ctx.getApplicationContext();
	}

	@Override
	public void executeAction() {
		LOG.d("openHomeActivity started");
		Intent openHomeActivityIntent = new Intent("com.bratenor.WEFI_MAIN");
		// NEW_TASK is needed because the stored application context is not an activity.
		openHomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openHomeActivityIntent.putExtra("Caller",
				GuiPrefs.getInstance().getSpotsNextActivity());
		m_ctx.startActivity(openHomeActivityIntent);
	}

	@Override
	public OnTouchResults onTouchResult() {
		
		return OnTouchResults.FALSE;
	}
	
	private Context m_ctx;
}
