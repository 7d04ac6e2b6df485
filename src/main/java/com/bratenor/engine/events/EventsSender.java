/*
 * Delivers one engine event to every registered listener as a task on the global task pool. The
 * constructor captures the event kind, the shared extended state and an EventsData payload. onRun
 * then walks the listener map and, for each listener, picks the matching callback through a
 * switch, taking any extra arguments from the payload. A failure in one listener is reported and
 * does not stop delivery to the rest. Each listener's run time is gathered into one summary log
 * line.
 */
package com.bratenor.engine.events;

import com.bratenor.base.WeFiTimeType;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeFiExtendedState;

import java.util.EnumMap;

/**
 * Each instance carries exactly one event, fixed at construction.
 */
class EventsSender extends WeFiRunnable
{
	private WeFiEvents								m_event;
	private WeFiExtendedState						m_state;
	/**
	 * Holds event-specific values; only the cases that need extra arguments read it, so for most
	 * events its contents go unused.
	 */
	private EventsData								m_data;
	/**
	 * Listeners keyed by listener type; an EnumMap yields them in key declaration order, which
	 * fixes the order in which listeners are called.
	 */
	private EnumMap<WeFiEventsLstnrType,WeFiEventsLstnr>		m_evntHndlrs;
	
	public EventsSender(WeFiEvents event, WeFiExtendedState state, EventsData data, EnumMap<WeFiEventsLstnrType,WeFiEventsLstnr> evntHndlrs, boolean doLog)
	{
		// Runs on the global task pool, with a task name made of a fixed prefix followed by the
		// event.
		super(PoolExecutor.GLOBAL_TASKS, "EventsSender " + event, doLog);
		
		m_event 	= event;
		m_state 	= state;
		m_data		= data;
		m_evntHndlrs= evntHndlrs;
		LOG.v(">EventsHandler.m_state created: ", m_state);
	}
	
	/**
	 * Convenience overload that passes false for the logging flag.
	 */
	public EventsSender(WeFiEvents event, WeFiExtendedState state, EventsData data, EnumMap<WeFiEventsLstnrType,WeFiEventsLstnr> evntHndlrs)
	{
		this(event, state, data, evntHndlrs, false);
	}
	
	public void onRun() throws Exception 
	{
		LOG.d("start sending event: ", m_event);

		LOG.v(">EventsSender.m_state send: ", m_state);

		StringBuilder logSb = new StringBuilder();
		
		// The same m_state object goes to every listener, so any change one listener makes to it
		// is seen by the listeners called after it.
		for(WeFiEventsLstnr eHndlr : m_evntHndlrs.values())
		{
			long timeEventStart = WeFiTimeType.localTimeInMillis();
			// Assigned only once the callback returns normally, so for a listener that throws it
			// keeps 0 in the RT calculation.
			long timeEventEnd = 0;
			try
			{
				switch(m_event)
				{
				case AIRPLANE:
					eHndlr.onAirplaneModeChanged(m_state);
					break;
				case CONNECTION_MODE:
					eHndlr.onConnectionModeChanged(m_state);
					break;
				case CELL_DATA_ACTIVITY:
					eHndlr.onCellDataActivityChanged(m_state);
					break;
				case CELL_DATA_STATE:
					eHndlr.onCellDataStateChanged(m_state);
					break;
				case CELL_ID:
					eHndlr.onCellIdChangedEvent(m_state);
					break;
				case CELL_LAC:
					eHndlr.onCellLacChangedEvent(m_state);
					break;
				case CELL_SID:
					eHndlr.onCellSidChangedEvent(m_state);
					break;
				case CELL_SERVICE_STATE:
					eHndlr.onCellServiceStateChanged(m_state);
					break;
				case CELL_SIGNAL_STRENGTH:
					eHndlr.onCellSignalStrengthChanged(m_state);
					break;
				case CELL_TYPE:
					eHndlr.onCellTypeChanged(m_state);
					break;
				case CELLPHONE_TYPE:
					eHndlr.onCellPhoneTypeChanged(m_state);
					break;
				case CONNECTED_PEERS:
					eHndlr.onConnectedPeersResult(m_state);
					break;
				case NEW_LOCATION_FOUND:
					eHndlr.onNewLocationFoundEvent(m_state);
					break;
				case QUIT:
					eHndlr.onQuit(m_state);
					break;
				case SCAN:
					eHndlr.onScanReceived(m_state);
					break;
				case SCREEN_STATE:
					eHndlr.onScreenStateChanged(m_state);
					break;
				case SERVER_CONNECT_RESULT:
					// The connection outcome comes from the payload rather than from the state.
					eHndlr.onServerConnectResult(m_state, m_data.isSrvrConnectSuccess());
					break;
				case SERVER_STATE:
					eHndlr.onServerStateChanged(m_state);
					break;
				case WIFI_STATE:
					eHndlr.onWiFiStateChanged(m_state);
					break;
				case LATENCY:
					eHndlr.onLatencyMeasurementResult(m_state, m_data.getLatencyConType());
					break;
				case FIRST_RUN_AFTER_CRASH:
					eHndlr.onFirstRunAfterCrash(m_state);
					break;
				case MEASUREMENT:
					eHndlr.onMeasurement(m_state, m_data.getMeasuredInterface());
					break;
				case VERSION_UPDATE_READY:
					// Only update details from the payload are passed; this callback does not
					// receive the state.
					eHndlr.onSoftwareUpdateReady(m_data.getVersionUpdateFullPath(), m_data.getUpdateImportance(), m_data.getVersionUpdateNumber(), m_data.getVersionUpdateTitle(), m_data.getVersionUpdateDescription(), m_data.getVersionUpdateSize());
					break;
				case SETTINGS_CHANGE:
					eHndlr.onSettingsChange(m_state, m_data.getSettingProperty(), m_data.getSettingData());
					break;
				case MOBILE_DATA_ENABLED:
					eHndlr.onDataAvailableChanged(m_state);
					break;
				case BATTERY_STATE:
					eHndlr.onBatteryStateChanged(m_state);
					break;
				// Recognised, but no listener method is called for this event.
				case FOREIGN_CONNECTION_ATTEMPT:
					break;
				case PROFILES_CHANGED:
					eHndlr.onProfilesChanged(m_state, m_data.getChangedProfiles());
					break;
				case WIMAX_STATE:
					eHndlr.onWiMaxtateChanged(m_state);
					break;
				case AP_AFFINITY_CHANGED:
					eHndlr.onApAffinityChanged(m_state, m_data.getNewAffinity());
					break;
				case WEFI_INIT_FAILED:
					// The description is looked up from the singleton context for the failure
					// reason on every pass through the listener loop.
					String initFailDescription = SingleServiceContext.getInstance().getInitFailDescription(m_data.getInitFailReason());
					eHndlr.initFailed(m_data.getInitFailReason(), initFailDescription);
					break;
				case STATISTICS_EVENT:
					eHndlr.onStatisticEventSent(m_data.getStatisticEvent(), m_state);
					break;
				case COMM_CACHE_DOWNLOAD_STARTED:
					eHndlr.onCommCacheDowloadStart();
					break;
				case COMM_CACHE_DOWNLOAD_COMPLETED:
					// The payload's cache result is converted to the SDK result type once per
					// listener.
					WeANDSFCacheDownloadResult res = CrossConversion.fromTCommCacheDownloadResult(m_data.getCacheRes());
					eHndlr.onCommCacheAllDowloadComplete(res);
					break;
				case COMM_CACHE_FILE_DOWNLOAD_RESULT:
					eHndlr.CommCache_OnDowloadComplete(m_data.getCommCacheFileName(),m_data.getCommCacheFullPath(),m_data.getCommCacheHttpResult());
					break;
				case UGM_UPDATE_FINISHED:
					// The payload flag is copied into the shared state before the call; each pass
					// writes the same value.
					m_state.setIsUgmSuccess(m_data.isUgmSuccess());
					eHndlr.onUGMUpdateFinished(m_state);
					break;
				case REALM_LIST_UPDATE:
					eHndlr.onRealmListUpdate(m_data.getWefiOpnRealmList());
					break;
				case APP_TRAFFIC_MEASUREMENT:
					eHndlr.onAppTrafficMeasurement(m_state);
					break;
				// Reached by any event value without a case above; it is logged and the loop moves
				// on to the next listener.
				default:
					LOG.e("Event: ", m_event, " has no matching event method!");
					break;
				} // switch

				timeEventEnd = WeFiTimeType.localTimeInMillis();				
			}
			catch (Exception e)
			{
				// Catching inside the loop keeps one failing listener from blocking the rest; the
				// error is reported and iteration continues.
				ErrorReportsMngr.errorReport(e);
			}
			
			// Appends an entry such as "SomeListener RT=12," for each listener; all entries are
			// logged together once the loop ends.
			logSb.append(eHndlr.getClass().getName()).append(" RT=").append(timeEventEnd - timeEventStart).append(",");
		} // for each
		
		LOG.d("done sending event: ", m_event, ": ", logSb);
	} // onRun()

} // EventsSender
