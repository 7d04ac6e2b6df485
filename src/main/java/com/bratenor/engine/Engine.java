/*
 * Runs the engine's command side: the constructor wires an OS event dispatcher, a connection
 * switcher and an engine context, and init, which must follow it, initializes them and starts the
 * polling task. Most user commands are wrapped in runnables and queued on the ENGINE_CORE pool, so
 * they return before the work runs; a few query methods call the engine context directly on the
 * caller's thread. Every 2 seconds the polling task may check mobile data, checks the ENGINE_CORE
 * pool for long inactivity and queues core polling work. quitWeFi stops polling, queues a teardown
 * that drains the thread pool, clears the context and stops the services.
 */
package com.bratenor.engine;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bratenor.base.BaseUtil;
import com.bratenor.base.WeFiTimeType;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.engine.logic.EngineErrorReportsConfig;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.monitor.WefiInternalMonitorService;
import com.bratenor.engine.os.events.OSEventsDispatcher;
import com.bratenor.engine.statistics.StatisticsManager;
import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.ThreadActivityInfo;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.ZipedFileLogger;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.xcpt.WfException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import wefi.cl.ReqBehaviorV10;

public class Engine extends BasicCmdsImpl
{
	
	/**
	 * Static holder for the context published by the Engine constructor; getEngineContext returns
	 * null until the constructor reaches that assignment, and stays null if construction threw
	 * before it.
	 */
	public static class EngineContext
	{
		private static WeFiEngineContext m_engineContext;
		public static WeFiEngineContext getEngineContext()
		{
			return m_engineContext;
		}
		
	}
	
	/**
	 * Compared with time elapsed since the last check on each 2-second tick, so the mobile data
	 * check runs on about every 15th tick; the first tick always runs it because the last-check
	 * time starts at 0.
	 */
	private static final int MOBILE_DATA_CHECK_INTERVAL_MILLIS = 30 * 1000;
	private static final int POLLING_THREAD_INTERVAL_IN_MILLISECOND = 2000;
	/**
	 * With 2-second ticks the watchdog runs on about every 5th tick, and also on the first tick.
	 */
	private static final int ENGINE_DEADLOCK_CHECK_INTERVAL_MILLIS = 10 * 1000;
	/**
	 * A watchdog check counts as suspect only when ENGINE_CORE has been inactive for longer than
	 * this.
	 */
	private static final int MAX_ENGINE_CORE_INACTIVE_TIME_CRASH = 50 * 1000; // in millis
	// this one longer than MAX_ENGINE_CORE_INACTIVE_TIME_CRASH so it can happen only after a crash has been reported
	private static final int MAX_ENGINE_CORE_INACTIVE_TIME_KILL = 60 * 1000; 
	/**
	 * Suspect checks needed before reporting: the first two increment the counter to 2 and the
	 * third reports. With checks at least 10 s apart and one unbroken idle stretch, inactivity
	 * exceeds 70 s by the third check, which is also past the kill limit.
	 */
	private static final int MAX_ENGINE_CORE_SUSPECTED_COUNTER = 2;
	
	/**
	 * Static, so it survives across Engine instances; it keeps the deadlock report to one per idle
	 * stretch and is cleared when activity resumes.
	 */
	private static boolean s_deadlockCrashSent = false;
	private static int s_deadlockSuspectedCounter = 0;
	
	/**
	 * Created in the constructor and set to null at the end of the quit runnable; forgetAP and
	 * getFileList test it for null before use.
	 */
	private WeFiEngineContext m_engnCtx;
	private ConnectionSwitcher m_connSwtchr;
	/**
	 * Progress markers that toString prints, so an error report shows the last construction or
	 * init step that was reached.
	 */
	private String m_initState;
	private String m_ctorState;
	private Context m_context;
	private OSEventsDispatcher m_osEvntsDsp;
	private EngineService m_engineService;
	
	/**
	 * Static and shared by all instances; it is replaced each time createUpTimes runs and printed
	 * by toString.
	 */
	private static  UpTimes s_uptTimes;
	/**
	 * Handle of the fixed-rate polling task; it is set and cleared only inside the synchronized
	 * start and stop methods.
	 */
	private ScheduledFuture<?> m_scheduled;
	/**
	 * Created in init; before that, updateCustomCounter's catch turns the failed call into a
	 * report and a result of 0.
	 */
	private StatisticsManager m_StatisticsMgr;
	
	/**
	 * Replaces any previous instance and fills it at once, so toString reflects the values from
	 * the latest call.
	 */
	public static void createUpTimes()
	{
		Engine.s_uptTimes = new UpTimes();
		Engine.s_uptTimes.regenerateUpTimes();
		LOG.i("UpTimes: ", Engine.s_uptTimes);
	}
	
	/**
	 * Any exception is reported as a fatal crash and swallowed, which can leave the object partly
	 * built; m_ctorState then names the last step reached. The dispatcher is registered with the
	 * Wi-Fi commands, and the context is published, before the broadcast receivers are registered.
	 */
	public Engine(Context ctx, EngineService engineService)
	{
		try 
		{
			m_ctorState = "Uninit";
			m_initState = "Uninit";
			m_context = ctx;
			m_ctorState = "Started";
			LOG.ds("Started "); 
			m_connSwtchr = new ConnectionSwitcher();
			
			m_engnCtx = new WeFiEngineContext();
			m_engineService = engineService;
			
			m_osEvntsDsp = new OSEventsDispatcher(m_engnCtx);
			m_ctorState = "m_osEvntsDsp.registerListener";
			m_ctorState = "registerOsRequestLstnr";
			OsObjects.factory().wifiCmds().registerOsRequestLstnr(m_osEvntsDsp);
			EngineContext.m_engineContext = m_engnCtx;
			m_ctorState = "registerReceivers";
			m_osEvntsDsp.registerReceivers(ctx);
			m_osEvntsDsp.registerListener(m_connSwtchr);
			m_ctorState = "Complete";
			// The cast requires the configured error-report config to be an
			// EngineErrorReportsConfig; a ClassCastException is caught by the constructor's catch.
			EngineErrorReportsConfig errCfg = (EngineErrorReportsConfig) ErrorReportsMngr.getErrorConfig();
			errCfg.setEngineAndContext(this, m_engnCtx);
		}
		catch ( Exception e )
		{
			ErrorReportsMngr.fatalCrashReport(e, "Wefi init failed");
			
		}
	}
	
	/**
	 * Requires a constructor that completed. Steps in order: the context is initialized with the
	 * switcher in each listener slot, this object is registered as the service commands, and the
	 * switcher is initialized and added as a settings listener. Then provisioning is checked, the
	 * switcher acts on the current Wi-Fi state, statistics are attached, and callInitActions
	 * starts polling. m_initState gains a marker before each stage.
	 */
	public void init( TInitMode initMode) throws Exception
	{
		FlowLogger.i("Engine init");
		m_initState = "Started->";
		// create context 
		m_engnCtx.init(	SingleServiceContext.getInstance().engineEvntsLstnr(), initMode, m_connSwtchr,m_connSwtchr,m_connSwtchr,m_connSwtchr,
						m_connSwtchr,m_connSwtchr, m_connSwtchr);

		FlowLogger.i("EngineContext init done");
				
		m_initState += "m_connSwtchr.init->";
		
		// Registered before the switcher is initialized.
		SingleServiceContext.getInstance().setServiceCmds(this);
			    
		//Onine status switcher
		m_connSwtchr.init(m_engnCtx, SingleServiceContext.getInstance().engineEvntsLstnr());
		
        SingleWeFiApp.settingChanger().addSettingChangeLstnrItf(m_connSwtchr);

		FlowLogger.i("ConnectionSwitcher init done");

		m_initState += "checkProvisionFile->";
		// Runs before the switcher acts on the current Wi-Fi state.
		m_engnCtx.checkProvisionFile(); // check provision on engine init
		FlowLogger.i("EngineContext checkProvisionFile done");

		
		//Update state is connected or not
		m_connSwtchr.actByWiFiState(m_osEvntsDsp.getOsState());

		// Built on the context's behavior manager and added as an engine events listener, so it
		// receives the same events as the switcher.
		m_StatisticsMgr = new StatisticsManager(m_engnCtx.cpBridge().behaviorMgr());
		SingleServiceContext.getInstance().engineEvntsLstnr().add(m_StatisticsMgr);
		
		m_initState += "callInitActions->";
		// notify about initial connection 
		callInitActions(initMode);
		m_initState += "Complete";
	}	
	
	@Override
	public void requestRealmsList()
	{
		try 
		{
			m_connSwtchr.requestRealmsList();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	
	}
	
	/**
	 * Returns true unconditionally, so getWeFiTechStateAsJson always queries whether Wi-Fi is on.
	 */
	@Override
	public  boolean isInitialized( )
	{
		return true;
	}
	
	/**
	 * Initial delay 0 gives an immediate first tick, then one every 2000 ms; callInitActions calls
	 * it.
	 */
	private synchronized void startMeasurements()
	{
		m_scheduled = WeFiThreadPool.scheduleFixedRateTask(m_msrDtct, 0, POLLING_THREAD_INTERVAL_IN_MILLISECOND);
	}
	
	/**
	 * cancel(true) interrupts a tick that is running; clearing the handle makes a repeated call a
	 * no-op.
	 */
	public synchronized void stopMeasurements()
	{
		// stop the polling task if it is running
		if ( m_scheduled != null )
		{
			m_scheduled.cancel(true/*interrupt*/);
			m_scheduled = null;
		}
	}
	
	/**
	 * Polling task; its last-check timestamps are per-instance fields that start at 0, so both
	 * periodic checks fire on the first tick.
	 */
	private WeFiTimerTask		m_msrDtct = new WeFiTimerTask("msrDtct",false)
	{
		private long	m_lastMobileDataCheckTime = 0;
		private long	m_lastEngineDeadlockCheckime = 0;

		// One runnable reused on every tick; submitting it each tick gives the ENGINE_CORE pool
		// work every 2 seconds, passing the submit time to the switcher's polling.
		WeFiRunnable	m_pollingOnEngineCoreRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"m_pollingOnEngineCoreRnbl")
		{
			@Override
			public void onRun() throws Exception {
				m_connSwtchr.doPollingActionsOnEngineCore(System.currentTimeMillis());
			}
		};
		
		@Override
		public void onTimerRun() 
		{
			// Renames the pool thread on each run so logs and thread dumps show which task is
			// running.
			Thread.currentThread().setName("PollingThrd");
			long currTime = System.currentTimeMillis();
			
			// Example: last check at 0 and now at 31,000 ms gives 31,000 ≥ 30,000, so the check
			// runs and the timestamp moves to 31,000.
			if ((currTime - m_lastMobileDataCheckTime ) >= MOBILE_DATA_CHECK_INTERVAL_MILLIS) 
			{
				m_lastMobileDataCheckTime = currTime;

				// check we have a mobile data connection
				// check only if screen is on, no need to disturb
				if ( m_engnCtx.osState().screenIsOn() ) 
				{
					// Runs only while the screen is on, although the timestamp is advanced either
					// way, so a screen-off interval skips a full 30-second period.
					m_osEvntsDsp.checkMobileDataAvailable();
				}
			}			
			
			if ((currTime - m_lastEngineDeadlockCheckime ) >= ENGINE_DEADLOCK_CHECK_INTERVAL_MILLIS) 
			{
				m_lastEngineDeadlockCheckime = currTime;
				// Inactivity of the ENGINE_CORE pool is measured from its last recorded activity.
				ThreadActivityInfo	engineCoreThreadInfo = WeFiRunnable.getLastActivityInfo(PoolExecutor.ENGINE_CORE);
				
				// With no recorded activity time there is nothing to measure, so the suspect state
				// is reset.
				if ( engineCoreThreadInfo.getLastActivityTimeExists())
				{
					long inactiveTime = engineCoreThreadInfo.getInactiveTimeMillis();
					
					if ( inactiveTime>MAX_ENGINE_CORE_INACTIVE_TIME_CRASH )
					{
						LOG.w("Engine_Core hold state detected, inactive time=",inactiveTime, " counter=",s_deadlockSuspectedCounter);
						// The counter goes 0, 1, 2 on consecutive over-limit checks; on the next
						// one, reaching 2 sends the report and may kill.
						if (s_deadlockSuspectedCounter >= MAX_ENGINE_CORE_SUSPECTED_COUNTER)
						{
							// The report is sent once per idle stretch; the flag is cleared only
							// by a check at or under the 50 s limit.
							if ( !s_deadlockCrashSent )
							{
								LOG.w("Engine_Core deadlock suspected!");
								ErrorReportsMngr.errorReport (new Exception("Suspected deadlock on ENGINE_CORE"),
										"inactive time=", inactiveTime);
								s_deadlockCrashSent = true;
							}
							
							// The 60 s limit is checked only after the counter is satisfied, so a
							// kill always comes after a report has been sent.
							if ( inactiveTime>MAX_ENGINE_CORE_INACTIVE_TIME_KILL )
							{
								// inactive for too long, kill the process
								SingleWeFiApp.debugToast(false,"Restarting WeFi");
								LOG.e("Engine_Core deadlock Killing WeFi due to a suspected deadlock");
								
								// Kills this process by its own pid; nothing after this line runs.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
						else
						{
							s_deadlockSuspectedCounter++;
						}
					}
					else
					{
						// Inactivity at or under 50 s ends the suspect stretch and resets both
						// report flag and counter.
						s_deadlockCrashSent = false;
						s_deadlockSuspectedCounter = 0;
					}
				}
				else
				{
					s_deadlockCrashSent = false;
					s_deadlockSuspectedCounter = 0;
				}
			}
			
			// Queued even when the core looks stuck, so during a hang these submissions wait in
			// the ENGINE_CORE queue.
			m_pollingOnEngineCoreRnbl.submitOnThreadPool();
			
			// Observers receive the same timestamp that the checks above used.
			WeFiTimeFactory.unq().callPollingThreadObservers(currTime);
		}
	};
	
	
	/**
	 * The restart check comes first, then the crash indicator is set to true. An initial scan
	 * notification follows, then the location request, and polling starts only after these.
	 * Profile tracking starts last, after the switcher hears that init is complete.
	 */
	private void callInitActions(TInitMode initMode)
	{
		LOG.ds("initMode=",initMode, " ");
		// check if we were restarted after a crash
		if ( TInitMode.INM_AUTO_RESTART.equals(initMode) )
			m_connSwtchr.onFirstRunAfterCrash();
	
		//Set crash Indicator to be true
        EnginePrefs.getInstance().setCrashIndicator(true);
		
		// do "initial" scan by sending notification that scan was performed
		m_connSwtchr.onScanReceived();
		
		// Location acquisition is requested before the polling task starts.
		m_engnCtx.locationDetector().acquireCurrentLocation();
		// receivers are set from engine
			
		startMeasurements();
		
		m_connSwtchr.onEngineInitComplete();
		
		OsObjects.factory().wifiCmds().initProfileTracking();
		
	}
	
	/**
	 * Queued on ENGINE_CORE; the method returns before the switcher receives the connect request.
	 */
	@Override
	public void connect(final WeFiAPInfo ap,final String pswd,final boolean isRequestedByUser) {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.connect")
		{
			@Override
			public void onRun() throws Exception {
				m_connSwtchr.onConnectRequest(ap, pswd,	isRequestedByUser);
			}
			
		};
		
		rnbl.submitOnThreadPool();
		
	}

	@Override
	public void forgetAP(final WeFiAPInfo apInfo) {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.forgetAP")
		{
			@Override
			public void onRun() throws Exception {
				// Guards against the context being cleared by quit before this queued runnable
				// runs.
				if ( m_engnCtx != null )
					m_engnCtx.apMan().forgetAP(apInfo);
			}
			
		};
		
		rnbl.submitOnThreadPool();
	}
	

	/**
	 * Copies the file to external storage and opens it with a VIEW intent, all on the ENGINE_CORE
	 * pool.
	 */
	@Override
	public void openFile(final String fileName) {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.forgetAP")
		{
			@Override
			public void onRun() throws Exception {
				
				// Destination keeps only the last path segment, slash included: "logs/a.txt" gives
				// "<external>/wefi/a.txt". A name with no slash makes substring(-1) throw
				// StringIndexOutOfBoundsException.
				String destPath = Environment.getExternalStorageDirectory().getPath() + "/wefi" +
						fileName.substring(fileName.lastIndexOf("/"));

				String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

				String fromPath;
				// A path already under external storage is used as is; any other path is appended
				// to the home dir, so "logs/a.txt" becomes "<home>logs/a.txt" with no separator
				// added.
				if (fileName.startsWith(externalStoragePath))
				{
					fromPath = fileName;
				}
				else
				{
					fromPath = SingleServiceContext.getInstance().getHomeDir() + fileName;
				}
				
				
				SingleWeFiApp.getInstance().copyFile(fromPath, destPath);
				
				// Defaults to any MIME type; only .ini, .txt and .xml names are opened as
				// text/plain.
				String fileType = "*/*";
				
				if (fileName.endsWith(".ini") || fileName.endsWith(".txt") || fileName.endsWith(".xml"))
				{
					fileType = "text/plain";
				}
				
				// Create a VIEW intent for the copied file
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// NEW_TASK is required because the activity is started from the application
				// context rather than an Activity; NO_HISTORY keeps the viewer out of the back
				// stack.
				intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(destPath);
				intent.setDataAndType(Uri.fromFile(file),fileType);
				
				try
				{
					SingleWeFiApp.getInstance().App().startActivity(intent);
				}
				catch (ActivityNotFoundException anf)
				{
					// The toast is posted to the main looper because this code runs on a pool
					// thread without a Looper.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(SingleWeFiApp.getInstance().App(),
									"No application found to open the required file.", Toast.LENGTH_LONG).show();
						}
					});
				}

				
			}
			
		};
		
		rnbl.submitOnThreadPool();
	}
	
	/**
	 * Unlike most commands, this runs the switcher call directly on the caller's thread.
	 */
	@Override
	public void refreshScan() {

		LOG.ds("Started ");
		m_connSwtchr.refreshScanByUser();

		
	}

	@Override
	public void setAutoMode(final boolean isAuto) {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.setAutoMode")
		{
			@Override
			public void onRun() throws Exception {
			
				m_connSwtchr.setNewConnectionMode(isAuto);
			}
			
		};
		
		rnbl.submitOnThreadPool();
		
	}

	@Override
	public void setWiFi(final boolean on) {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.setWiFi")
		{
			@Override
			public void onRun() throws Exception {

				WiFiCommands wCmds = OsObjects.factory().wifiCmds();
				if ( on )
				{
					wCmds.turnOn();
				}
				else
				{
					wCmds.turnOff();
				}
					
			}
			
		};
		
		rnbl.submitOnThreadPool();
		
	}

	/**
	 * OS events are detached and polling stops on the caller's thread, so no further ticks run and
	 * the watchdog cannot kill the process during shutdown; the teardown itself is queued on
	 * ENGINE_CORE.
	 */
	@Override
	public void quitWeFi() 
	{
		LOG.ds("Started ");
		FlowLogger.i("=========== Starting Engine.quitWeFi ===========");
		m_osEvntsDsp.destroy(SingleWeFiApp.getInstance().App());
		stopMeasurements();
		
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.quitWeFi")
		{
			@Override
			public void onRun() throws Exception {

				FlowLogger.i("=========== perform  Engine.quitWeFi - OnRun ===========");
				
				// The quit flag is set before listeners are told to quit.
				EnginePrefs.getInstance().setQuitInProgress(true);
					
				m_engnCtx.engineLstnr().onQuit();
				m_connSwtchr.onWeFiQuit(); // after we give disconnection notice to services

				// shut down now all VERY TIME CONSUMING tasks
				List<Runnable> remainTasks = WeFiThreadPool.shutDownNow();
				// perform immediately remaining tasks, so that all will be complete
				for ( Runnable runnable: remainTasks)
				{
					// Tasks drained by shutDownNow are run synchronously on this thread, so their
					// work completes before the bridge and location detector stop.
					runnable.run();
				}
				m_engnCtx.cpBridge().stop();
				
				m_engnCtx.locationDetector().stop();

				// Flush and stop the Analytics service
				AnalyticsManager.stop();
				
				// Both fields are cleared here, so any later command that dereferences the context
				// without checking it fails.
				m_osEvntsDsp = null;
				
				m_engnCtx = null;
				
				SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), WefiInternalMonitorService.class));
				
				FlowLogger.i("=========== before stopService EngineService ===========");
				SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), EngineService.class));
				
				// A second stopService and a direct onDestroy call are made 3000 ms later from a
				// Timer thread; timer.cancel ends that thread after this single run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run() 
					{
						FlowLogger.i("=========== timer stopService EngineService ===========");
						
						SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), EngineService.class));
						m_engineService.onDestroy();
						timer.cancel();
					}
				}, 3000);
				
				FlowLogger.i("=========== finished Engine.quitWeFi ===========");

			}
			
		};
		
		rnbl.submitOnThreadPool();

	}
	


	/**
	 * Queues the report on ENGINE_CORE instead of reporting on the caller's thread.
	 */
	public void crashReport(final Exception e)
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.crashReport")
		{
			@Override
			public void onRun() throws Exception {

				ErrorReportsMngr.errorReport(e);
			}
			
		};
		
		rnbl.submitOnThreadPool();
		
	}
	
	/**
	 * Returns null when the bridge has no AP or any Throwable is caught, including a
	 * NullPointerException after quit cleared the context.
	 */
	public WeFiAPInfo getMostAvailableAP()
	{
		WeFiAPInfo  wefiRecommendedAp =	null;
		try 
		{
			wefiRecommendedAp = m_engnCtx.cpBridge().getMostAvailableAP();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return wefiRecommendedAp;
		
	}
	
	@Override
	public void sendStatisticsEvent(final WeFiStatEventsITF statEvent)
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.sendEvent")
		{
			@Override
			public void onRun() throws Exception 
			{
				m_connSwtchr.sendStatisticsEvent(statEvent);
			}
		};
		
		rnbl.submitOnThreadPool();
		LOG.d("Engine.sendStatisticsEvent submited");
	}


	
	
	
	/**
	 * Runs on a new plain thread rather than a pool, so it does not wait behind ENGINE_CORE work.
	 */
	@Override
	public void ugmVenueWebUpdate(WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue)
	{
		UgmVenueWebUpdate webUpdate = new UgmVenueWebUpdate(m_engnCtx, m_connSwtchr, state, ugmDomain, ugmType, venue);
		new Thread(webUpdate).start();
	}

	
	@Override
	public void saveRealmCredentials(final String realmId, final String userName, final String password)
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.SaveRealmCredentials")
		{
			@Override
			public void onRun() throws Exception 
			{
				m_engnCtx.cpBridge().saveRealmCredentials(realmId, userName, password);
			}
		};
		
		rnbl.submitOnThreadPool();
		
	}
	
	/**
	 * Runs synchronously; any Throwable from fetching or sending the current log file is reported,
	 * not thrown.
	 */
	@Override
	public void sendLogMail() {
			try 
			{
				SingleServiceContext.getInstance().getSpecificMonitorInfo().sendLogMail(
						ZipedFileLogger.getCurrentLogFile());
			} catch (Throwable e) {
				ErrorReportsMngr.errorReport(e);
			}

	}

	/**
	 * Queued on GLOBAL_TASKS instead of ENGINE_CORE. REMOVE_ALL passes true and REMOVE_OPEN passes
	 * false to removeAllNetworks; REMOVE_WEFI passes each configured network to removeWeFiProfile,
	 * and any other value does nothing.
	 */
	@Override
	public void removeProfiles(final RemoveProfilesType removeType) 
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.GLOBAL_TASKS,"Engine.removeProfiles")
		{
			@Override
			public void onRun() throws Exception 
			{
				switch ( removeType )
				{
				case REMOVE_ALL:
					OsObjects.factory().wifiCmds().removeAllNetworks(true);
					break;
				
				case REMOVE_OPEN:
					OsObjects.factory().wifiCmds().removeAllNetworks(false);
					break;
					
				case REMOVE_WEFI:
					List<WifiConfiguration> nets = OsObjects.factory().wifiCmds().getConfiguredNets();
					for ( WifiConfiguration wifiConf: nets )
					{
						// BSSID and SSID are stripped of double quotes first, since Android stores
						// a configured SSID in quotes.
						OsObjects.factory().
								wifiCmds().removeWeFiProfile(
										TextUtil.removeDoubleQuotes(wifiConf.BSSID),
										TextUtil.removeDoubleQuotes(wifiConf.SSID),
										OsObjects.factory().wifiCmds().getWifiConfigurationEncMode(wifiConf),
										true);
					}
					break;

				default:
					break;
				}
			}
		};
		
		rnbl.submitOnThreadPool();
		
	}

	@Override
	public void ForceWisprLogin() 
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.ForceWisprLogin")
		{
			@Override
			public void onRun() throws Exception 
			{
				m_engnCtx.cpBridge().ForceWisprLogin();
			}
		};
		
		rnbl.submitOnThreadPool();
	}

	@Override
	public void ForceServerTalk() 
	{
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.ForceServerTalk")
		{
			@Override
			public void onRun() throws Exception 
			{
				// Only WfException is caught and shown as a debug toast; other exceptions leave
				// onRun.
				try {
					m_engnCtx.cpBridge().ForceServerTalk();
				} catch (WfException e) {
		        	SingleWeFiApp.debugToast(true,"Could not start talking:\n" + e.getMessage());
				}
			}
		};
		
		rnbl.submitOnThreadPool();
		
	}
	
	/**
	 * Debug summary holding the ctor and init progress markers, the engine context and the shared
	 * up-times.
	 */
	@Override
	public String toString() 
	{
		return BaseUtil.buildStr("CtorState=",m_ctorState,
				", InitState=",m_initState,
				"\nctx=",m_engnCtx,
				"\nUpTimes=",s_uptTimes);
	}

    @Override
    public void startForegroundService(Notification notification) {
        // Forwarded only when the constructor received a service; otherwise the call does nothing.
        if(m_engineService != null) {
            m_engineService.startForegroundService(notification);
        }
    }
    
    @Override
    public void stopForegroundService() {
        if(m_engineService != null) {
            m_engineService.stopForegroundService();
        }
    }

    @Override
    public void killWeFiProcess() {
    	
    	try
    	{
    		// Kills this process by its own pid; a Throwable from the call is reported.
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    	catch (Throwable t)
    	{
    		ErrorReportsMngr.errorReport(t);
    	}
    }
    
    @Override
    public void setProperty(SettingsProperties property, WeFiSettingsData newData)
    {
		SingleWeFiApp.settingChanger().setProperty(property, newData);
    }

	@Override
	public void setFilterScanList(List<WeFiAPInfo> aps) 
	{
		m_engnCtx.apMan().setFilterScanList(aps);
	}


	@Override
	public IWefiSettingChanger getSettingChanger() {
		
		return SingleWeFiApp.settingChanger();
	}

	@Override
	public void notifySpocDisplayed() {
		
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.notifySpocDisplayed")
		{
			@Override
			public void onRun() throws Exception 
			{
				m_engnCtx.cpBridge().SpocDisplayed();
			}
		};
		
		rnbl.submitOnThreadPool();
		
	}

	/**
	 * Writes through the setting changer only when the current value differs from the default; the
	 * default must be non-null, since equals is called on it.
	 */
	@Override
	public void setDefaultNotifSettings() 
	{
		String defaultNotif = WeFiOverridePrefsDefaults.getInstance().engine_getNotificationSetting();
		String currNotif = EnginePrefs.getInstance().getCurInetNotif();
		if(!defaultNotif.equals(currNotif)) {
			SingleWeFiApp.settingChanger().setCurInetNotif(defaultNotif);
		}
		
	}

	@Override
	public void notifyNotificationCleared() {
		LOG.ds("Started ");
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,"Engine.notifyNotificationCleared")
		{
			@Override
			public void onRun() throws Exception 
			{
				m_engnCtx.cpBridge().notifyNotificationCleared();
			}
		};
		
		rnbl.submitOnThreadPool();
	}

	/**
	 * Runs on the caller's thread, unlike the queued commands.
	 */
	@Override
	public void requestLocation() {
		
		m_connSwtchr.onLocationRequest();
	}

	/**
	 * Synchronous pass-throughs to the bridge; exceptions reach the caller.
	 */
	@Override
	public List<WeANDSFSearchResponse> findWifi(WeANDSFSearchFilter filter) throws Exception
	{
		return m_engnCtx.cpBridge().findWifi(filter);
	}

	@Override
	public List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networks)
	{
		return m_engnCtx.cpBridge().prioritizeNetworks(networks);
	}

	/**
	 * Wi-Fi state is read only when isInitialized is true; the controller data and location from
	 * the engine context are always added before the object is written as JSON.
	 */
	@Override
	public String getWeFiTechStateAsJson() {
		WeFiTechStateObject wefiTechStateObject = new WeFiTechStateObject();
		
		boolean isInitialized = isInitialized();
		wefiTechStateObject.setIsEngineInitilized(isInitialized);
		
		if(isInitialized){
			boolean isWiFiOn = OsObjects.factory().wifiCmds().isOn();
			wefiTechStateObject.setIsWiFiOn(isWiFiOn);
		}
		
		WfWiFiControllerDataItf wiFiControllerData = m_engnCtx.cpBridge().getWiFiControllerData();
		wefiTechStateObject.setWiFiControllerData(wiFiControllerData);
		
		WeFiLocation weFiLocation = m_engnCtx.engineState().getLocation();
		wefiTechStateObject.setWeFiLocationData(weFiLocation);
		
		String WeFiTechState = GsonConvert.writeToJson(wefiTechStateObject);
		return WeFiTechState;
	}

	/**
	 * Returns null when the behavior manager has no report. Otherwise the per-type sessions are
	 * copied into the JSON object, and the read also tells the manager that the report was
	 * collected.
	 */
	@Override
	public String getMeasurementsAsJson() {
		MeasurementsObject measurementsObject = new MeasurementsObject();
		ReqBehaviorV10 reqBehavior = getBehaviorRequest(m_engnCtx.cpBridge().behaviorMgr());
		String s;
		if (reqBehavior == null)
			s = null;
		else
		{
			measurementsObject.setWifiSessions(reqBehavior.getWifiSessions());
			measurementsObject.setCellSessions(reqBehavior.getCellSessions());
			measurementsObject.setWimaxSessions(reqBehavior.getWimaxSessions());
			measurementsObject.setNoConnectionSessions(reqBehavior.getNoConnSessions());
			measurementsObject.setOtherConnSessions(reqBehavior.getOtherConnSessions());

			s = GsonConvert.writeToJson(measurementsObject);
		}

		return s;

	}


	/**
	 * Fills a new request from the manager, then sends BehaviorReportDone with the current local
	 * time and false, so reading the report also signals that it was collected.
	 */
	private ReqBehaviorV10 getBehaviorRequest( BehaviorMgrItf behaviorMgr )
	{
		ReqBehaviorV10 result = null;
		if ( !behaviorMgr.HasReport() )
		{
			return result;
		}
		else
		{
			// Extract the Behavior Report data
			result = new ReqBehaviorV10();
			behaviorMgr.BehaviorReport(result);
			
			// Let the manager know that the data was collected
			BehaviorReportDone notif = new BehaviorReportDone(WeFiTimeType.localTimeInMillis(),
					false);
			behaviorMgr.Notify(notif);
		}
		
		return result;
	}

	@Override
	public List<String> getFileList() 
	{
		List<String> filesList = SingleServiceContext.getInstance().getInnerFilesDescAsArr();
		boolean  showCrossPlatformExternalFiles = false;
		// The context is null only when the constructor failed before creating it or after quit;
		// then the stored external storage setting decides instead.
		if ( m_engnCtx != null )
		{
			// External Storage
			// if we are initialized, check if user is explicitly asks for External Storage
			if ( !SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation().equals(WeFiUtil.getInternalCrossPlatformStorageLocation(m_context)))
			{
				showCrossPlatformExternalFiles = true;
			}
		}
		else 
		{
			// we are not initialized to RunTimes yet
			// check marker we saved in the past
			showCrossPlatformExternalFiles = SingleServiceContext.settingChanger().getCpUseExternalStorage();
		}
				
		if ( showCrossPlatformExternalFiles )
		{
			filesList.add("-- External Storage --");
			filesList.addAll(SingleServiceContext.getInstance().getExternalCrossPlatformFilesDescAsArr());
		}
		return filesList;
	}

	@Override
	public List<WifiConfiguration> getProfilesList() 
	{
		// Builds a new command object on each call and copies its configured networks, so the
		// caller can change the returned list without touching the source list.
		WiFiCommands	m_wifiCommands = new WiFiCmdsImpl(OsObjects.factory().wiFiCoreMethod());
		List<WifiConfiguration> retVal = new ArrayList<>(m_wifiCommands.getConfiguredNets()); // copy of the configured networks
		return retVal;
	}

	@Override
	public long updateCustomCounter(String apiKey, String counterName,
			WeANDSFCounterOperation oper, long countToAdd) 
	{
		long  res = 0;
		try {
			// Returns 0 when the update throws, including before init has created the statistics
			// manager.
			res = m_StatisticsMgr.notifyUpdateCustomCounter(apiKey, counterName, oper, countToAdd);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		} 
		
		return res;
	}

	/**
	 * Synchronous bridge calls on the caller's thread; they dereference the context without a null
	 * check.
	 */
	@Override
	public WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest wifiNetworkInfo) 
	{
		return m_engnCtx.cpBridge().retrieveNetworkInfo(wifiNetworkInfo);
	}

	@Override
	public long getLastCacheUpdateTime() 
	{
		return m_engnCtx.cpBridge().getLastCacheUpdateTime();
	}

	/**
	 * Hands the mock location to the context's location detector.
	 */
	@Override
	public void setMockCellLocation(WeFiLocation mockLoc) {
		
		m_engnCtx.locationDetector().setMockLocation(mockLoc);
	}

			
}
