/*
 * Implements IAnalyticsManager with methods that only write a debug log line and track nothing, so
 * code holding the interface can run without any analytics being sent. getTracker is the one
 * member with a result, and it always returns null.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

public class StubAnalyticsManager implements IAnalyticsManager
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Analytics);

	/**
	 * Logs its creation, so the log shows when this no-op manager is in use.
	 */
	public StubAnalyticsManager()
	{
		LOG.d("StubAnalyticsManager: creating empty analytics,Analytics Jar does not exist");
	}

	@Override
	public void trackInstallEvent()
	{
		LOG.d("StubAnalyticsManager: trackInstallEvent, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackUpgradeEvent()
	{
		LOG.d("StubAnalyticsManager: trackUpgradeEvent, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackEventEulaAccept()
	{
		LOG.d("StubAnalyticsManager: trackEventEulaAccept, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackEventEulaClose()
	{
		LOG.d("StubAnalyticsManager: trackEventEulaClose, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackEventEulaNotifCleared() 
	{
		LOG.d("StubAnalyticsManager: trackEventEulaNotifCleared, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackEventServiceStart() 
	{
		LOG.d("StubAnalyticsManager: trackEventServiceStart, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackEventQuitApp() 
	{
		LOG.d("StubAnalyticsManager: trackEventQuitApp, no analytics Jar,Not doing anything");
	}

	/**
	 * Nothing is queued, so there is nothing to send; this call only logs.
	 */
	@Override
	public void sendEventsNow()
	{
		LOG.d("StubAnalyticsManager: sendEventsNow, no analytics Jar,Not doing anything");
	}

	/**
	 * The activity name is not included in the log line.
	 */
	@Override
	public void trackActivityPageview(String activityName)
	{
		LOG.d("StubAnalyticsManager: trackActivityPageview, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackActivitySesstionTimed(String activityName, int length)
	{
		LOG.d("StubAnalyticsManager: trackActivitySesstionTimed, no analytics Jar,Not doing anything");
	}

	@Override
	public void trackPerformanceMeasured(String actionName, String threadName, int timeMeasured)
	{
		LOG.d("StubAnalyticsManager: trackPerformanceMeasured, no analytics Jar,Not doing anything");
	}

	/**
	 * Callers must handle null, since no tracker object exists here.
	 */
	@Override
	public GoogleAnalyticsTracker getTracker()
	{
		LOG.d("StubAnalyticsManager: getTracker, no analytics Jar,Not doing anything");
		return null;
	}

	/**
	 * Receives broadcasts through the interface but ignores both the context and the intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LOG.d("StubAnalyticsManager: onReceive, no analytics Jar,Not doing anything");
	}
}
