/*
 * Lists the analytics operations callers use: forwarding broadcast intents, queuing events and
 * page views, dispatching stored events at once, and reaching the underlying tracker, which
 * AnalyticsManager can return as null.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public interface IAnalyticsManager 
{

	public void onReceive(Context context, Intent intent);

	public void sendEventsNow();

	public void trackActivityPageview(String activityName);

	public void trackUpgradeEvent();

	public void trackInstallEvent();

	public void trackEventEulaAccept();

	public void trackEventEulaClose();

	public void trackEventServiceStart();

	public void trackActivitySesstionTimed(String activityName, int length);

	public void trackEventQuitApp();

	public void trackEventEulaNotifCleared();

	public GoogleAnalyticsTracker getTracker();

	/**
	 * The two strings name the measured action and thread; AnalyticsManager joins them with a
	 * double underscore.
	 */
	public void trackPerformanceMeasured(String string, String string2,
			int timeMeasured);

}
