/*
 * Measures how long an activity stays on screen and reports it to analytics. trackStartDisplaying
 * stores the start time, sends an opened event when the command layer is initialized, and logs a
 * pageview under the activity's simple class name. trackStopDisplaying then reports the
 * milliseconds since that stored start, so calls are meant to come in start/stop pairs.
 */
package com.bratenor.ui.base.tracker;

import android.app.Activity;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.GuiSingleWefiApp;

public class ActivityTracker
{
	private static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.Analytics);

	private String m_activityName;
	/**
	 * Written by each start; a later stop reads it to work out the session length.
	 */
	private long m_resumeTime;
	
	public ActivityTracker(Activity activity)
	{
		m_activityName = activity.getClass().getSimpleName();
	}
	
	public void trackStartDisplaying(WeFiActivityType activityType)
	{
		LOG.d(activityType, " started displaying");

		// A null activity type or an uninitialized command layer skips only the statistics event;
		// the timing and pageview below still run.
		if (activityType != null && GuiSingleWefiApp.getInstance().cmds().isInitialized()) 
		{			
			ActivityOpenedEvent event = new ActivityOpenedEvent(activityType);
			GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(event);			
		}
		
		m_resumeTime = System.currentTimeMillis();
		IAnalyticsManager analytics = AnalyticsManager.getInstance();
		analytics.trackActivityPageview(m_activityName);
	}

	public void trackStopDisplaying()
	{
		reportEndActivitySession();
		LOG.v("Activity stopped displaying");
	}
	
	private void reportEndActivitySession()
	{
		long pauseTime =  System.currentTimeMillis();
		// Example: a resume at 1000 ms and a pause at 4500 ms report 3500.
		int timeElapsed = (int)(pauseTime-m_resumeTime);

		IAnalyticsManager analytics = AnalyticsManager.getInstance();
		analytics.trackActivitySesstionTimed(m_activityName, timeElapsed);
	}
}
