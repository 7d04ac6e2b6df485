/*
 * Sends usage events and page views to Google Analytics through a lazily created singleton.
 * setParams must supply preferences, context and version label before getInstance, because the
 * constructor reads the tracking account from the preferences and starts the tracker session. If
 * the constructor throws, a stub manager is handed out instead. Each public track call checks the
 * analytics switch and queues a TrackingRunnable on the global task pool, which calls the tracker
 * there. sendEventsNow queues a dispatch of stored events, and stop ends the session and clears
 * the singleton so the next getInstance builds a new one.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

public class AnalyticsManager implements IAnalyticsManager{
	
	/**
	 * Carries one tracking call onto the pool; m_type picks event or page view, and any other
	 * value does nothing.
	 */
	private class TrackingRunnable extends WeFiRunnable
	{

	static final int EVENT=0;

		static final int PAGEVIEW=1;

		private int m_type; 
		private String m_category; 
		private String m_eventCode;
		private int m_value;

		
		public TrackingRunnable( String actionName, int type, String category,
				String eventCode, int value)
		{
		super(PoolExecutor.GLOBAL_TASKS, actionName);		
			this.m_type = type; 
			this.m_category = category; 
			this.m_eventCode=eventCode;
			this.m_value = value;
		}

		@Override
		public void onRun() throws Exception 
		{
			// Every event is labelled with the version string from setParams, read when the task
			// runs.
			if(m_type == EVENT)
				 trackEvent(m_category,m_eventCode,LABEL_CURRENT_VERSION, m_value);
			else if(m_type == PAGEVIEW)
			{
				trackPageView(m_eventCode);
			}
		}


		private synchronized void trackEvent(String category, 
				   String action,
				   String label,
				   int value)
		{
			// The switch is checked again when the task runs, so turning it off after queuing
			// drops the event.
			if(s_prefs.useGoogleAnalytics()&&(AnalyticsManager.this.m_Tracker!=null))
			{
			LOG.i("TrackingRunnable: Tracked event= { category=",category," action=",action," label=",label," value=",String.valueOf(value)," }");
			try{
				AnalyticsManager.this.m_Tracker.trackEvent(category, action,label,value);
			}
			catch(Exception e)
			{
				// Clearing the shared tracker after a failure makes every later event and page
				// view from this manager skip tracking until a new instance is created.
				AnalyticsManager.this.m_Tracker=null;
				ErrorReportsMngr.errorReport(e);
			}
			}
		}

		private void trackPageView(String page)
		{
			// Page views check the analytics switch only when queued, not again here.
			if(AnalyticsManager.this.m_Tracker!=null)
			{	

			LOG.i("TrackingRunnable: Tracked page=",page);
			try{
			AnalyticsManager.this.m_Tracker.trackPageView(page);
			}
			catch(Exception e)
			{
				AnalyticsManager.this.m_Tracker=null;
				ErrorReportsMngr.errorReport(e);
			}
			}
		}
	
	}

	/**
	 * Shared by all instances; onReceive forwards broadcast intents to it.
	 */
	private static AnalyticsReceiver s_analyticsReceiver=new AnalyticsReceiver();

	private static Context s_context=null;

	/**
	 * One runnable serves every sendEventsNow call; the boolean from dispatch is only logged,
	 * never retried.
	 */
	private WeFiRunnable m_sendEvents=new WeFiRunnable
	(PoolExecutor.GLOBAL_TASKS,"AnalyticsManager.sendEvents")
	{			
			public void onRun()throws Exception
			
			{
				LOG.i("Try to send now!");
				try{
					boolean retVal = m_Tracker.dispatch();
					if(retVal)
					{
						LOG.i("Sent Events!");
					}
					else
					{
						LOG.w("Failed to send Events!");
					}
				}
				catch(Exception e)
				{
					ErrorReportsMngr.errorReport(e);
				}
			}
	};

	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Analytics);

	private static final String ACT_SERVICE_START = "Service_Start";


	private static final String ACT_EULA_ACCEPT = "EULA_Accept";

	private static final String ACT_EULA_CLOSE = "EULA_Close";

	private static final String ACT_UPGRADE = "upgrade";

	private static final String CAT_PERFORMANCE = "Performance";

	private static String LABEL_CURRENT_VERSION;

	private static final String CAT_USAGE= "ApplicationUsage";

	private static final String CAT_INSTALL = "Install";//event name

	private static final String ACT_INSTALL = "install";//action name

	private static final String ACT_QUIT_APP = "Quit_App";

	private static final String CAT_EULA = "EULA";

	private static final String ACT_ACTIVITY_SESSION_TIMED = "Activity_Session_Length_Timed";

	private static final String ACT_EULA_NOTIF_CLEARED = "EULA_Notif_Cleared";

	private GoogleAnalyticsTracker m_Tracker;

	/**
	 * Null until the first getInstance and again after stop.
	 */
	private static volatile IAnalyticsManager s_Instance = null;

	private static IAnalyticsPrefs s_prefs=null;

	private static String m_analyticsUa = null;
	
	private AnalyticsManager()
	{
		try
		{
			LOG.i("Creating Analytics Manager unique instance");
			// startNewSession needs the account from preferences and the context from setParams.
			// Any exception here is reported, and the manager stays in use with whatever tracker
			// was obtained.
			this.m_Tracker = GoogleAnalyticsTracker.getInstance();
			AnalyticsManager.m_analyticsUa = s_prefs.getAnalyticsUa();
			m_Tracker.startNewSession(AnalyticsManager.m_analyticsUa
					, s_context);
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e,"m_Tracker=",m_Tracker,", m_analyticsUa=",m_analyticsUa);
		}
	}

	public static IAnalyticsManager getInstance()
	{
		if(s_Instance == null)
			try{
				s_Instance = new AnalyticsManager();
			}
		catch(Throwable e)
		{
			// The stub is a null object, so callers can keep calling methods on the returned
			// instance without null checks.
			s_Instance = new StubAnalyticsManager();//creating "null object" to avoid null checks
		}

		return s_Instance;
	}

	public void onReceive(Context context, Intent intent)
	{
		AnalyticsManager.s_analyticsReceiver.onReceive(context, intent);
	}

	public static void setParams( IAnalyticsPrefs prefs,
			Context con, String version )
	{
		s_prefs = prefs;
		AnalyticsManager.LABEL_CURRENT_VERSION = version;
		s_context = con;		
	}

	public void trackInstallEvent()
	{
		if(s_prefs.useGoogleAnalytics()) 
		{
			try
			{
				// The flag in preferences limits the install event to one send. It is set right
				// after the event is queued, not after delivery.
				if(!s_prefs.getInstallEventSent())//checking if the event was already sent
					{
						LOG.i("Tracked Install!");
						trackEvent(CAT_INSTALL,ACT_INSTALL,0);
						s_prefs.setInstallEventSent(true);
					}				
			}
			catch(Exception e)
			{
				ErrorReportsMngr.errorReport(e);
			}
		}		
	}
	
	public void trackUpgradeEvent()
	{
		if(s_prefs.useGoogleAnalytics()) 
		{
			try
			{
				// Same once-only rule as the install event, using its own flag.
				if(!s_prefs.getUpgradeEventSent())//checking if the event was already sent
					{
						LOG.i("Tracked Upgrade!");
						trackEvent(CAT_INSTALL,ACT_UPGRADE,0);
						s_prefs.setUpgradeEventSent(true);
					}				
			}
			catch(Exception e)
			{
				ErrorReportsMngr.errorReport(e);
			}
		}		
	}
	
	public void trackEventEulaAccept()
	{
		trackEvent(CAT_EULA,ACT_EULA_ACCEPT);
	}

	public void trackEventEulaClose()
	{
		trackEvent(CAT_EULA,ACT_EULA_CLOSE);
	}

	public void trackEventEulaNotifCleared()
	{
		trackEvent(CAT_EULA,ACT_EULA_NOTIF_CLEARED);
	}

	public void trackEventServiceStart() 
	{
		trackEvent(CAT_USAGE,ACT_SERVICE_START);		
	}

	public void trackEventQuitApp()
	{
		trackEvent(CAT_USAGE,ACT_QUIT_APP);
	}

	public void trackActivitySesstionTimed(String activityName,int length)
	{
		// For example, activityName "Main" and length 30 send action
		// "Activity_Session_Length_Timed__Main" with value 30.
		StringBuilder action = new StringBuilder(ACT_ACTIVITY_SESSION_TIMED);
		action.append("__").append(activityName);
		trackEvent(CAT_USAGE, action.toString(), length);
	}


	public void trackPerformanceMeasured(String actionName , String threadName, int timeMeasured)
	{
		// For example, "Scan", "worker" and 120 send action "Scan__worker" in the Performance
		// category with value 120.
		StringBuilder action = new StringBuilder(actionName);
		action.append("__").append(threadName);
		trackEvent(CAT_PERFORMANCE, action.toString(), timeMeasured);
	}

	public static synchronized void stop()  
	{
		LOG.i("Stopped Analytics Manager");
		try
		{
			if(s_Instance == null)
				LOG.w("AnalyticsManager.stop: s_Instance is null");
			else
			{
				GoogleAnalyticsTracker track = s_Instance.getTracker();
				if(track!=null)			
					track.stopSession();
				else
					LOG.d("AnalyticsManager.stop: GoogleAnalyticsTracker is null, doing nothing");
	    	// Once the instance is cleared, the next getInstance creates a fresh manager and
	    	// starts a new session.
	    	s_Instance = null;
			}
		}
		catch(Exception e)
		{
			ErrorReportsMngr.developerForcedError(e);
		}
	}


	@Override
	public void sendEventsNow()
	{
		m_sendEvents.submitOnThreadPool();
	}

	/**
	 * This two-argument form always sends a value of 0.
	 */
	private void trackEvent(String category, String eventCode) 
	{
		if(s_prefs.useGoogleAnalytics())
		{
		TrackingRunnable event =  
		new TrackingRunnable("trackEvent " + category,TrackingRunnable.EVENT,category, eventCode, 0);
		event.submitOnThreadPool();
		}
	}


	private void trackEvent(String category2, String eventCode, int value) 
	{
		if(s_prefs.useGoogleAnalytics())
		{
			TrackingRunnable event =  
				new TrackingRunnable("trackEvent " + category2,TrackingRunnable.EVENT,category2, eventCode, value);
			event.submitOnThreadPool();
		}
	}

	@Override
	public void trackActivityPageview(String activityName)
	{
		if(s_prefs.useGoogleAnalytics())
		{
			TrackingRunnable pageview =  
				new TrackingRunnable("trackActivityPageview "+activityName,TrackingRunnable.PAGEVIEW, null, activityName, 0);
			pageview.submitOnThreadPool();
		}
	}

	@Override
	public GoogleAnalyticsTracker getTracker() {
		return m_Tracker;
	}
}
