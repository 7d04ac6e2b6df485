/*
 * Converts engine callbacks (WiFi and cell state changes, traffic and latency measurements,
 * profile changes, statistic events, airplane mode, crash and quit) into notification objects and
 * hands each one to the behavior manager's Notify. Two session flags make sure each connecting
 * attempt produces one starts-connecting notification and at most one connecting result; initState
 * clears them at init, when a session ends and when WiFi is disabled. WeFi-created profiles are
 * remembered in a set that init loads from profilesCache.txt in the service home directory, and
 * new ones are appended to that file as JSON lines, so a profile reported once is not reported
 * again. init must run before profile events so that the cache and its writer exist, and onQuit
 * closes the writer. The private notify helpers send nothing when the behavior manager reference
 * is null.
 */
package com.bratenor.engine.statistics;

import android.text.TextUtils;

import com.bratenor.base.BaseUtil;
import com.bratenor.base.WeFiTimeType;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.NotificationClicked;
import com.bratenor.behave.notif.ProfileChange;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TProfileChange;
import com.bratenor.behave.notif.TSimpleEventType;
import com.bratenor.behave.notif.TrafficApplications;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.TrafficWimax;
import com.bratenor.behave.notif.UgmSelection;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStatisticsEventType;
import com.bratenor.sdk.common.WeFiTrafficData;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TUgmType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class is taking all the wefi events and giving them behavior manager bvm.Notify(..)
 */

public class StatisticsManager implements WeFiEventsLstnr{

	private static final LoggerWrapper LOG				= LoggerWrapper.getLogger(LogSection.Statistics);
	/**
	 * True from the moment a starts-connecting notification is sent until the connecting result is
	 * reported. While it is set, later ASSOCIATING or DHCP_PHASE states in the same attempt send
	 * no second start.
	 */
	private boolean mFindingConnectionInProgress 		= false;
	/**
	 * Set once a connecting result has been reported for the current session. It blocks any
	 * further result until a new start or initState clears it, and it is what lets SEARCHING or
	 * IDLE end the session.
	 */
	private boolean mConnectionFound 					= false;
	private BehaviorMgrItf m_bvm;
	/**
	 * Holds the last staying-on-cell flag seen, so that checkFiringCellConnection acts only when
	 * the flag goes from false to true. It is refreshed from the state on cell disconnect.
	 */
	private boolean m_stayingOnCell 					= false;
	/**
	 * Holds the WeFi-created profiles that were already reported. Because it is a HashSet, a
	 * lookup depends on WeFiApProfile's equals and hashCode. It is filled from the file at init
	 * and by cacheWeFiProfile.
	 */
	private HashSet<WeFiApProfile> m_cachedWeFiProfs; 
	/**
	 * Append writer on the cache file. It stays null until loadWeFiProfilesCache opens it, and it
	 * stays null if opening fails; in that case new profiles are cached only in memory.
	 */
	private OutputStreamWriter m_wefiProfsWriter;
	
	// =====================================================================================
	public StatisticsManager(BehaviorMgrItf behaviorMgr){
		LOG.d("<StatisticsMgr> created");
		m_wefiProfsWriter = null;
		m_cachedWeFiProfs = new HashSet<WeFiApProfile>();
		// The reference may be null. Every notify helper checks it before building a notification.
		m_bvm = behaviorMgr;
	}

	// =====================================================================================
	@Override
	public void init(WeFiExtendedState currState){
		Boolean cellConnected;
		
		LOG.d("<StatisticsMgr> init");
		// The cache is loaded first so that profile filtering already sees profiles from earlier
		// runs and the append writer is open.
		loadWeFiProfilesCache();
		cellConnected = currState.isCellConnected();
		TrafficMeasurement cellMeasurement = null;
		
		// The cell measurement is read only when the cell is connected. Otherwise it stays null
		// and no cell-connected notification is sent below.
		if(cellConnected)
			cellMeasurement = getLastTrafficMeasurement(currState, WeFiDataConnectionType.MOBILE);
		
		// in monitor mode no connecting event is fired
		boolean isOnMonitor = TConnMode.WCM_MONITOR_MODE.equals(CrossConversion.fromWeFiConnectionModeType(currState.getConnectionMode()));
		
		// Clearing both flags lets fireWeFiStartsConnectingEvent pass its gate. In monitor mode no
		// start is sent here, so the flags stay clear until a WiFi state change opens a session.
		initState();
		
		if(!isOnMonitor)
			fireWeFiStartsConnectingEvent();
		
		// This measurement goes out as the second pair of counters. A null measurement becomes -1
		// values.
		TrafficMeasurement totalHostAppMeasurement = TrafficCounter.readHostAppTraffic();
		
		// This is sent after the start event, so the behavior manager sees the session start
		// first.
		if(cellConnected)
			notifyCellNetworkConnected(cellMeasurement, totalHostAppMeasurement);
	}

	// =====================================================================================
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {}
	
	// =====================================================================================
	@Override
	public void onScanReceived(WeFiExtendedState state) {
		// ignore
	}
	
	// =====================================================================================
	@Override
	public void onWiFiStateChanged(WeFiExtendedState newState) {
		if(newState == null){
			LOG.e("<StatisticsMgr> onWiFiStateChanged newState is null");
			return;
		}
		
		WeFiAPInfo currentAP = newState.getActiveAP();
		WeFiWiFiState wifiState = newState.getWiFiState();
		LOG.i("<StatisticsMgr> Spot SSID=",(currentAP!=null)?(currentAP.getSSID()):("null"),
				" BSSID=", (currentAP!=null)?(currentAP.getBSSIDAsString()):("null"),
				" WiFi state ", wifiState);
		
		// Example trace: ASSOCIATING sends a start (in-progress becomes true) and an ApStart.
		// DHCP_PHASE passes the gate check with no new start and sends ApStart again. INTERNET
		// reports the result and sets found. IDLE sends a disconnect and, because found is set,
		// clears the session.
		switch (wifiState) {
		
			case ASSOCIATING:
				fireWeFiStartsConnectingEvent();
				// ApStart is sent on every ASSOCIATING or DHCP_PHASE state that has an active AP,
				// even within one session. The start notification is gated; ApStart is not.
				if(currentAP != null){
					notifyApStart(currentAP);
				}
				break;

			// DHCP_PHASE normally follows ASSOCIATING. If it arrives with no attempt open, it is
			// logged and the session start is sent here instead.
			case DHCP_PHASE:
				if(!mFindingConnectionInProgress)
					LOG.w("DHCP before ASSOCIATE");
				fireWeFiStartsConnectingEvent();
				if(currentAP != null){
					notifyApStart(currentAP);
				}
				break;

			// No notification is sent here; the result waits for INTERNET or NO_INTERNET.
			case CHECKING_INTERNET:
				break;	
			
			case INTERNET:
				fireWefiConnectingResult(currentAP,true);
				break;
			
			// A disconnect notification is always sent. The flags are reset only if a result was
			// already reported. An attempt still without a result keeps its in-progress flag, so a
			// following ASSOCIATING sends no new start.
			case SEARCHING:
			case IDLE:
				notifyConnectionEndReason(newState);
				if (mConnectionFound) {
					LOG.i("<StatisticsMgr> Ending session");
					initState();
				}
				break;
			
			// In automatic mode no result is sent, and the attempt stays open. In any other mode a
			// failure result is reported with the current AP. Because hasInternet is false,
			// getInternetStatus yields EFail.
			case NO_INTERNET:
				WeFiConnectionModeType connectMode = newState.getConnectionMode();
				if (!TConnMode.WCM_AUTOMATIC.equals(CrossConversion.fromWeFiConnectionModeType(connectMode))) { // failed to connect in manual mode
					fireWefiConnectingResult(currentAP,false);
				}
				break;

			// Unlike SEARCHING and IDLE, disabling WiFi resets the session flags whether or not a
			// result was reported.
			case DISABLED:
				notifyConnectionEndReason(newState);
				initState();
				break;
			
			default:
				LOG.w("StatisticsManager.onWiFiStateChanged: state not handled ", wifiState);
				break;
		}		
	}
	
	// =====================================================================================
	private void notifyConnectionEndReason(WeFiExtendedState newState) {
		WeFiConnectEndReason reason = newState.getConnectEndReason();
		notifyWiFiNetworkDisconnected(reason);
		LOG.d("<StatisticsMgr> disconnected from connected AP with reason ", reason);
	}

	// =====================================================================================
	// fires WeFiConnectingResult on internet/no-internet, once per connecting session
	private void fireWefiConnectingResult(WeFiAPInfo connectedApInfo, boolean hasInternet){
		// Allows at most one result per session. Any later call is logged and dropped. The first
		// call clears in-progress and sets found, so the next start call is allowed through.
		if(mConnectionFound){
			LOG.d("<StatisticsMgr> already reported connect result this session");
		}
		else{
			LOG.i("<StatisticsMgr> firing WeFiConnectingResult ", (hasInternet)?("with"):("without"), " internet found");
			notifyWeFiConnectingResult(connectedApInfo, hasInternet);
			mFindingConnectionInProgress = false;
			mConnectionFound = true;
		}
	}
	
	// =====================================================================================
	private TConnectingResult getInternetStatus(boolean hasInternet, boolean isWiFi) {
		// Maps the inputs: no internet gives EFail; internet with WiFi gives EInternetFoundOnWiFi;
		// internet without WiFi gives EInternetFoundOnCell. isWiFi is true only when an AP was
		// supplied, so the staying-on-cell call with a null AP reports internet on cell.
		TConnectingResult ans = TConnectingResult.EFail;
		
		if(hasInternet){
			if (isWiFi)
				ans = TConnectingResult.EInternetFoundOnWiFi;
			else
				ans = TConnectingResult.EInternetFoundOnCell;
		}
		return ans;
	}

	// =====================================================================================
	// called on wifi connecting and possibly on mobile network connect
	private boolean fireWeFiStartsConnectingEvent(){
		boolean ans = false;
		
		// Sends a start only when no attempt is open. It also clears mConnectionFound, so the
		// result of this new session can be reported. It returns true only when a start was sent.
		if (!mFindingConnectionInProgress) {
			if (mFindingConnectionInProgress && !mConnectionFound) {
				LOG.d("<StatisticsMgr> In wifi session and did not get a result");
				fireWefiConnectingResult(null, false);
			}

			LOG.i("<StatisticsMgr> firing WeFiStartsConnecting");
			notifyWeFiStartsConnecting();
			mConnectionFound = false;
			mFindingConnectionInProgress = true;
			ans = true;
		}
		return ans;
	}

	// =====================================================================================
	@Override
	public void onServerStateChanged(WeFiExtendedState state) {}

	// =====================================================================================
	@Override
	public void onConnectionModeChanged(WeFiExtendedState state) {
		// ignore. We use the WeFi states instead
	}

	// =====================================================================================
	
	@Override
	public WeFiEventsLstnrType getType() {
		return WeFiEventsLstnrType.STATISTICS;
	}

	// =====================================================================================
	@Override
	public void onConnectedPeersResult(WeFiExtendedState state) {
		// A null state is ignored without logging.
		if(state != null){
			LOG.i("<StatisticsMgr> firing connected peers notification");
			notifyConnectedPeersNotif(state);
		}
	}

	// =====================================================================================
	@Override
	public void onLatencyMeasurementResult(WeFiExtendedState state, WeFiDataConnectionType conType) {
		if(state != null){	
			// The latency value comes from the state, and the interface comes from the callback
			// argument.
			long latency = state.getLatency();
			notifyLatency(latency, conType);
		}
	}

		
	// =====================================================================================
	@Override
	public void onCellPhoneTypeChanged(WeFiExtendedState state) {}

	
	// =====================================================================================
	@Override
	public void onCellDataStateChanged(WeFiExtendedState newState) {
		if(newState == null){
			LOG.e("<StatisticsMgr> cellDataChanged newState is null");
			return;
		}
		
		// Without active cell info the cell data state cannot be read, so the event is dropped.
		WeFiCellInfo cellInfo = newState.getActiveCell();
		if(cellInfo == null){
			LOG.e("<StatisticsMgr> cellDataChanged cellInfo is null");
			return;
		}
		
		switch(cellInfo.getCellDataState()){
			case CONNECTING:
				LOG.d("<StatisticsMgr> cell trying to connect");
				break;
				
			case CONNECTED:{
				LOG.d("<StatisticsMgr> cell is connected");
				// The staying-on-cell check runs before the cell-connected notification, so any
				// session start and result it fires come first.
				checkFiringCellConnection(newState);
				TrafficMeasurement cellMeasurement = getLastTrafficMeasurement(newState, WeFiDataConnectionType.MOBILE);
				// The host app traffic total goes with the cell counters. Any missing measurement
				// becomes -1.
				TrafficMeasurement totalHostMeasurement = TrafficCounter.readHostAppTraffic();
				notifyCellNetworkConnected(cellMeasurement, totalHostMeasurement);
				break;
			}
			
			case DISCONNECTED:
				LOG.i("<StatisticsMgr> cell is disconnected");
				// The flag is refreshed here so that a later switch back on is seen as a new
				// transition. Example: the flag is true at connect, so a session fires and the
				// field becomes true. At disconnect the flag reads false, so the field becomes
				// false. At the next connect the flag is true again, so a new session fires.
				m_stayingOnCell = newState.getStayingOnCell();
				notifyCellNetworkDisconnected(newState);
				break;
			
			default:
				LOG.w("StatisticsManager.onCellDataStateChanged: no state found, default called");
				break;
		}
	}

	// =====================================================================================
	// check is "staying on cellular network" mode was switched on
	private void checkFiringCellConnection(WeFiExtendedState state) {
		// Sends a start, then a result with a null AP and internet true, which gives
		// EInternetFoundOnCell. If a WiFi attempt is still open, no new start is sent and this
		// result closes that attempt. If the last session already had a result, the start reopens
		// a session and the result is reported in it.
		if(state.getStayingOnCell() && !m_stayingOnCell){ // staying on cell is set and wasn't before
			fireWeFiStartsConnectingEvent();
			fireWefiConnectingResult(null, true);
			m_stayingOnCell = true;
		}
	}

	// =====================================================================================
	@Override
	public void onCellDataActivityChanged(WeFiExtendedState state) {
		// ignore
	}

	// =====================================================================================
	@Override
	public void onScreenStateChanged(WeFiExtendedState state) {
	}

	// =====================================================================================
	@Override
	public void onServerConnectResult(WeFiExtendedState state, boolean isSuccess) {
	}

	// =====================================================================================
	@Override
	public void onCellServiceStateChanged(WeFiExtendedState state) {
	}

	// =====================================================================================
	@Override
	public void onFirstRunAfterCrash(WeFiExtendedState state) {
		LOG.i("<StatisticsMgr> first run after crash");
		notifyWeFiStartAfterCrash();
	}


	// =====================================================================================
	@Override
	public void onQuit(WeFiExtendedState state) {
		// Shutdown is notified before the cache writer is closed.
		LOG.i("<StatisticsMgr> firing Shutdown");
		notifyWeFiShutdown();
		
		if(m_wefiProfsWriter != null){
			try {
				m_wefiProfsWriter.close();
			} catch (IOException e) {
				ErrorReportsMngr.developerForcedError(e, "StatisticManager.onQuit: FileOutputStream not close, leak");
			}	
		}
	}

	// =====================================================================================
	@Override
	public void onMeasurement(WeFiExtendedState newState, WeFiDataConnectionType measuredInterface) {
		if(newState == null){
			LOG.e("<StatisticsMgr> onMeasurement newState is null");
			return;
		}
		
		// MOBILE measurements also run the staying-on-cell check, so turning the mode on is
		// detected here as well as on cell connect.
		switch(measuredInterface){
		case WIFI:
			notifyTrafficWiFi(newState);
			break;
		
		case MOBILE:
			checkFiringCellConnection(newState);
			notifyTrafficCell(newState);
			break;
			
		case WIMAX:
			notifyTrafficWimax(newState);
			break;
			
		default:
			LOG.i("<StatisticsMgr> onMeasurement unhandled interface ", measuredInterface);
			break;
		}
	}

	// =====================================================================================	
	private TrafficMeasurement getLastTrafficMeasurement(WeFiExtendedState newState, WeFiDataConnectionType connectionType){
		// Returns null when the state is null, when there is no traffic data for the interface, or
		// when there is no last measurement. Each case is logged. Callers turn null into -1
		// counters.
		TrafficMeasurement lastMeasurement = null;
		
		if (newState == null){
			LOG.e("<StatisticsMgr> getLastTrafficMeasurement newState is null");
			return lastMeasurement;
		}
		
		WeFiTrafficData trafficData = newState.getInterfacesTraffic(connectionType);
		if(trafficData == null){
			LOG.e("<StatisticsMgr> getLastTrafficMeasurement trafficData is null");
			return lastMeasurement;
		}
	
		lastMeasurement = trafficData.getLastMeasurement();
		if(lastMeasurement == null)
			LOG.w("<StatisticsMgr> getLastTrafficMeasurement lastMeasurement is null on ", connectionType);
		
		LOG.d("<StatisticsMgr> last traffic ", connectionType, ": Rx ", getMeasurementRxBytes(lastMeasurement), ",Tx ", getMeasurementTxBytes(lastMeasurement));
		
		return lastMeasurement;
	}
	
	// =====================================================================================	
	// use negative values for unhandled cases
	private long getMeasurementRxBytes(TrafficMeasurement measurement){
		return (measurement == null)?(-1L):(measurement.getRxBytes());
	}
	
	// =====================================================================================	
	// use negative values for unhandled cases
	private long getMeasurementTxBytes(TrafficMeasurement measurement){
		return (measurement == null)?(-1L):(measurement.getTxBytes());
	}

	// =====================================================================================
	@Override
	public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance,
			long version, String title, String description, int sizeInBytes) {
	}

	// =====================================================================================
	@Override
	public void onSettingsChange(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData data) {
		//ignore
	}

	// =====================================================================================
	@Override
	public void onCellTypeChanged(WeFiExtendedState state) {
		// ignore
	}

	// =====================================================================================
	private void initState(){
		// Called at init, when a session that had a result ends, and when WiFi is disabled.
		mConnectionFound 			  = false;
		mFindingConnectionInProgress  = false;
	}

	// =====================================================================================
	@Override
	public void onDataAvailableChanged(WeFiExtendedState state) {
		// ignore
	}

	// =====================================================================================
	@Override
	public void onBatteryStateChanged(WeFiExtendedState state) {
		// ignore
	}

	// =====================================================================================
	@Override
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] changedProfiles) {
		LOG.i("StatisticsManager Profiles changed event received");
		// Each profile that passes the filter is sent as its own ProfileChange, in the order of
		// the input array.
		ArrayList<WeFiApProfile> profsFiltered = filterProfiles(changedProfiles);
		if(profsFiltered != null){
			for(WeFiApProfile prof : profsFiltered)
				notifyProfileChange(state, prof);
		}	
	}

	// =====================================================================================
	WeFiAPInfo findAPInList(String ssid, WeANDSFEncryptionType encType, WeFiAPInfo[] scanList) {
		// Returns the first AP whose SSID and encryption type both match. It returns null when the
		// list is null or nothing matches.
		WeFiAPInfo ap = null;
		if(scanList != null){
			for (WeFiAPInfo currAp : scanList) {
				if (currAp.getSSID().equals(ssid) && currAp.getEncType().equals(encType)) {
					ap = currAp;
					break;
				}
			}
		}
		return ap;
	}

	// =====================================================================================
	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state) {
		//not implemented
	}
	
	// =====================================================================================
	@Override
	public void onCellSignalStrengthChanged(WeFiExtendedState state) {
		//intentionally empty
		
	}

	// =====================================================================================
	@Override
	public void onCellIdChangedEvent(WeFiExtendedState state) {
		//intentionally empty
		
	}

	// =====================================================================================
	@Override
	public void onCellLacChangedEvent(WeFiExtendedState state) {
		//intentionally empty
		
	}


	// =====================================================================================
	@Override
	public void onCellSidChangedEvent(WeFiExtendedState state) {
		//intentionally empty
		
	}

	// =====================================================================================
	@Override
	public void onNewLocationFoundEvent(WeFiExtendedState state) {
		//intentionally empty
		
	}

	// =====================================================================================
	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state) {
		if(state != null){
			// true maps to SET_ENTER_AIRPLANE_MODE and false to SET_EXIT_AIRPLANE_MODE in
			// notifySimpleEvent.
			boolean airPlaneMode = state.getAirplaneMode();
			LOG.i("<StatisticsMgr> air-plane is ", (airPlaneMode)?("on"):("Off"));
			notifySimpleEvent(airPlaneMode);
		}
	}

	// =====================================================================================
	@Override
	public void CommCache_OnDowloadComplete(String remoteFileURI, String cachedFileURI,	String status){
		// Intentionally Empty
	}

	// =====================================================================================
	@Override
	public void onApAffinityChanged(WeFiExtendedState state, WeFiApAffinity newAffinity) {
		//not implemented
	}
	
	// =====================================================================================
	@Override
	public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state){		
		// The casts below assume that each event type arrives as its matching class,
		// NotificationClickedEvent or ActivityOpenedEvent. Any other object throws
		// ClassCastException.
		switch(statEvent.getType()){
		case TAG_AP_FROM_HOME_SCREEN:
		case RETAG_AP_FROM_HOME_SCREEN:
			// RETAG_AP_FROM_HOME_SCREEN maps to UGM_RETAG, and TAG_AP_FROM_HOME_SCREEN maps to
			// UGM_TAG.
			notifyTagApFromHomeScreen(state, (statEvent.getType() == WeFiStatisticsEventType.RETAG_AP_FROM_HOME_SCREEN)?(TUgmType.UGM_RETAG):(TUgmType.UGM_TAG));
			break;
			
		case NOTIFICATION_CLICKED:
			NotificationClickedEvent notifStatEvent = (NotificationClickedEvent)statEvent;
			WeFiNotifClickType notifClicked = notifStatEvent.getNotifType();
			// Any exception raised while building or sending the click notifications is caught and
			// logged here, so it does not leave this callback.
			try{
				notifyNotificationClicked(notifClicked, notifStatEvent);
			}catch(Exception e){
				LOG.e("StatisticsManager.onStatisticEventSent: notifyNotificationClicked couldn't notify because:", e.toString());
			}
			break;
		
		case ACTIVITY_OPENED:
			WeFiActivityType type = ((ActivityOpenedEvent)statEvent).getActivityType();
			notifyActivityOpened(state, type);
			break;
			
		default:
			LOG.e("StatisticsManager.onStatisticEventSent: unhandled event recieved,type:",statEvent.getType());
			break;
		}
	}
	
	// =====================================================================================
	private void notifyCellNetworkConnected(TrafficMeasurement cellMeasurement, TrafficMeasurement weFiOwnMeasurement) {
		if(m_bvm != null){
			// A missing cell or host measurement becomes -1 for both its receive and transmit
			// counts.
			long rxCell = getMeasurementRxBytes(cellMeasurement);
			long txCell = getMeasurementTxBytes(cellMeasurement);
			
			long rxOwn = getMeasurementRxBytes(weFiOwnMeasurement);
			long txOwn = getMeasurementTxBytes(weFiOwnMeasurement);
			
			BaseNotif wnotify = new CellNetworkConnected(WeFiTimeType.localTimeInMillis(), rxCell, txCell, rxOwn, txOwn);
			m_bvm.Notify(wnotify);
		}
	}
	
	// =====================================================================================
	private void notifyApStart(WeFiAPInfo currentAP) {
		if(m_bvm != null){
			// The AP's profile status is converted to the behavior-layer type before ApStart is
			// built.
			TProfileStatus profileStatus = CrossConversion.fromWeFiProfileStatus(currentAP.getProfileStatus());
			BaseNotif wnotify = new ApStart(WeFiTimeType.localTimeInMillis(), profileStatus);
			m_bvm.Notify(wnotify);
		}
	}
	
	// =====================================================================================
	private void notifyWiFiNetworkDisconnected(WeFiConnectEndReason reason) {
		if(m_bvm != null){
			BaseNotif wnotify = new WiFiNetworkDisconnected(WeFiTimeType.localTimeInMillis(), CrossConversion.fromWeFiConnectEndReason(reason));
			m_bvm.Notify(wnotify);
		}
	}
	
	// =====================================================================================
	private void notifyWeFiConnectingResult(WeFiAPInfo currentAP,
			boolean hasInternet) {
		if(m_bvm != null){
			// These are the defaults used when no AP is given, as in the staying-on-cell path: id
			// 0, RSSI 0, null BSSID and SSID, and isWiFi false.
			Bssid bssid = null;
			long cnr = 0;
			short rssi = 0;
			Ssid ssid = null;
			boolean isWiFi = false;

			if (currentAP != null) {
				// The Bssid is built from the AP's raw BSSID bytes and their length.
				bssid = new Bssid(currentAP.getBSSID(), currentAP.getBSSID().length);
				cnr = currentAP.getWeFiApId();
				rssi = currentAP.getRssi();
				ssid = Ssid.FromString(currentAP.getSSID());
				isWiFi = true;
			}
			
			TConnectingResult connInternetStatus = getInternetStatus(hasInternet, isWiFi);
			BaseNotif notif = new WeFiConnectingResult(WeFiTimeType.localTimeInMillis(), connInternetStatus, cnr, bssid, ssid, rssi);
			m_bvm.Notify(notif);
		}
	}
	
	// =====================================================================================
	private void notifyWeFiStartsConnecting() {
		if(m_bvm != null){
			BaseNotif wnotify = new WeFiStartsConnecting(WeFiTimeType.localTimeInMillis());
			m_bvm.Notify(wnotify);
		}
	}
	
	// =====================================================================================
	private void notifyWeFiShutdown() {
		if(m_bvm != null){
			BaseNotif wnotify = new WeFiShutdown(WeFiTimeType.localTimeInMillis());
			m_bvm.Notify(wnotify);		
		}
	}
	
	// =====================================================================================
	private void notifyCellNetworkDisconnected(WeFiBasicState newState) {
		// The disconnect reason comes from the state's connect end reason, the same field that the
		// WiFi disconnect uses.
		TDisconnectReason disconnectReason = CrossConversion.fromWeFiConnectEndReason(newState.getConnectEndReason());
		if(m_bvm != null){
			BaseNotif wnotify = new CellNetworkDisconnected(WeFiTimeType.localTimeInMillis(), disconnectReason);
			m_bvm.Notify(wnotify);		
		}
	}
	
	// =====================================================================================
	private void notifySimpleEvent(boolean airPlaneMode) {
		TSimpleEventType simpleEvtType = (airPlaneMode)?(TSimpleEventType.SET_ENTER_AIRPLANE_MODE):(TSimpleEventType.SET_EXIT_AIRPLANE_MODE);
		if(m_bvm != null){
			BaseNotif wnotify = new SimpleEvent(WeFiTimeType.localTimeInMillis(), simpleEvtType);
			m_bvm.Notify(wnotify);	
		}
	}

	// =====================================================================================
	private void notifyConnectedPeersNotif(WeFiExtendedState state) {
		if(m_bvm != null){
			// hadError is true only when the peer array is null. In that case an empty peer list
			// is sent with the error flag set.
			boolean hadError = true;
			
			LOG.i("Neighbors counted");
			String[] macAddresses = state.getConnectedPeers();
			if(macAddresses != null)
				hadError = false;
			
			ArrayList<Bssid> peers = new ArrayList<Bssid>();
			if(!hadError){
				for (String macAddress : macAddresses) {
					// Each peer MAC string is parsed into a Bssid, in array order.
					peers.add(Bssid.FromString(macAddress));
				}
			}
			
			BaseNotif notif = new ConnectedPeersNotif(hadError, peers);
			m_bvm.Notify(notif);	
		}
	}

	// =====================================================================================
	private void notifyLatency(long latency, WeFiDataConnectionType conType) {
		if(m_bvm != null){
			// The data connection type is converted to the behavior-layer connection type.
			TConnType connType = CrossConversion.fromWeFiDataConnectionType(conType);
			LOG.d("<StatisticsMgr> notifyLatency ", latency);
			BaseNotif wnotify = new Latency(WeFiTimeType.localTimeInMillis(), connType, latency);
			m_bvm.Notify(wnotify);
		}	
	}

	// =====================================================================================
	private void notifyWeFiStartAfterCrash() {
		if(m_bvm != null){
			// A crash restart is reported as a SimpleEvent of type SET_WEFI_CRASH, the same
			// notification class that airplane mode uses.
			BaseNotif wnotify = new SimpleEvent(WeFiTimeType.localTimeInMillis(), TSimpleEventType.SET_WEFI_CRASH);
			m_bvm.Notify(wnotify);	
		}	
	}

	// =====================================================================================
	private void notifyTrafficWiFi(WeFiExtendedState newState) {
		if(m_bvm != null){
			// The WiFi, cell and WiMAX traffic helpers share this pattern: read the interface's
			// last measurement, then send its counters, with -1 when it is missing.
			TrafficMeasurement wifiMeasurement = getLastTrafficMeasurement(newState, WeFiDataConnectionType.WIFI);
			long rxWiFi = getMeasurementRxBytes(wifiMeasurement);
			long txWiFi = getMeasurementTxBytes(wifiMeasurement);
			
			BaseNotif wnotify = new TrafficWiFi(WeFiTimeType.localTimeInMillis(), rxWiFi, txWiFi);
			m_bvm.Notify(wnotify);
		}
	}

	// =====================================================================================
	private void notifyTrafficCell(WeFiExtendedState newState) {
		if(m_bvm != null){
			TrafficMeasurement cellMeasurement = getLastTrafficMeasurement(newState, WeFiDataConnectionType.MOBILE);
			long rxCell = getMeasurementRxBytes(cellMeasurement);
			long txCell = getMeasurementTxBytes(cellMeasurement);
			
			BaseNotif notif = new TrafficCell(WeFiTimeType.localTimeInMillis(), rxCell, txCell);
			m_bvm.Notify(notif);
		}	
	}
	
	// =====================================================================================
	private void notifyTrafficWimax(WeFiExtendedState newState) {
		if(m_bvm != null){
			TrafficMeasurement wimaxMeasurement = getLastTrafficMeasurement(newState, WeFiDataConnectionType.WIMAX);
			long rxWimax = getMeasurementRxBytes(wimaxMeasurement);
			long txWimax = getMeasurementTxBytes(wimaxMeasurement);
			
			BaseNotif notif = new TrafficWimax(WeFiTimeType.localTimeInMillis(), rxWimax, txWimax);
			m_bvm.Notify(notif);
		}	
	}

	// =====================================================================================
	private void notifyProfileChange(WeFiExtendedState state, WeFiApProfile profile) {
		if(m_bvm != null){
			Ssid ssid = Ssid.FromString(profile.getSsid());
			TEncMode encMode = CrossConversion.fromWeANDSFEncryptionType(profile.getEncType());
			TProfileChange profChange = CrossConversion.fromWeFiProfileChange(profile.getChange());
			Bssid bssid = null;
			long cnr = 0;
			TProfileCreator creator = CrossConversion.fromWeFiProfileCreator(profile.getCreator());
			// The visible AP list is searched by SSID and encryption to fill in the AP id and
			// BSSID. When nothing matches, they stay 0 and null.
			WeFiAPInfo apInfo = findAPInList(profile.getSsid(), profile.getEncType(), state.getVisibleAPList());
			
			if(apInfo != null){
				cnr = apInfo.getWeFiApId();
				bssid = new Bssid(apInfo.getBSSID(), apInfo.getBSSID().length);
				// Only an automatic-public creator is refined. It becomes OPN when the matched AP
				// is OPN. Otherwise it becomes OTHER when the AP is not public and the profile has
				// no encryption. For example, a non-public, non-OPN AP with ENC_NONE turns
				// PFC_WEFI_AUTOMATIC_PUBLIC into PFC_WEFI_AUTOMATIC_OTHER.
				if(TProfileCreator.PFC_WEFI_AUTOMATIC_PUBLIC.equals(creator)){					
					if(apInfo.getIsOpn()){
						creator = TProfileCreator.PFC_WEFI_AUTOMATIC_OPN;
					}else{
						if(!apInfo.isPublic() && encMode.equals(TEncMode.ENC_NONE)){
							creator = TProfileCreator.PFC_WEFI_AUTOMATIC_OTHER;
						}	
					}
				}
			}
			
			LOG.d("<StatisticsMgr> notifyProfileChange ", profile.getSsid());
			ProfileChange notif = new ProfileChange(WeFiTimeType.localTimeInMillis(), profChange, cnr, bssid, ssid, creator, encMode);
			
			// The behavior manager's current connection id is attached only when it is nonzero.
			// With 0 the notification keeps its default.
			long connectionId = m_bvm.GetConnectionId();
			if (connectionId != 0L)
			{
				notif.SetConnectionId(connectionId);
			}
			
			m_bvm.Notify(notif);
		}
	}
	
	// =====================================================================================
	private void notifyActivityOpened(WeFiExtendedState state,WeFiActivityType type) {
		// not used
	}
	
	// =====================================================================================
	private void notifyTagApFromHomeScreen(WeFiExtendedState state, TUgmType ugmType) {
		if(m_bvm != null){
			WeFiAPInfo connectedAp = null;
			
			// The state may be null. In that case, as when there is no active AP, the selection is
			// sent with SSID null and id 0.
			if(state != null)
				connectedAp = state.getActiveAP();
					
			long cnr = 0;
			Ssid ssid = null;
			
			if(connectedAp != null){
				cnr = connectedAp.getWeFiApId();
				ssid = Ssid.FromString(connectedAp.getSSID());
			}
			
			BaseNotif notif = new UgmSelection(WeFiTimeType.localTimeInMillis(), ssid, cnr, ugmType);
			m_bvm.Notify(notif);
		}
	}
	
	// =====================================================================================
	private void notifyNotificationClicked(WeFiNotifClickType notifClicked, NotificationClickedEvent notifStatEvent) {
		if(m_bvm != null){
			Bssid notifBssid = null;
			Ssid notifSsid = null;
			long cnrRowId = 0;
			TNotifClickType notifType = CrossConversion.fromWeFiNotifClickType(notifClicked);
			
			WeFiAPInfo activeAP = notifStatEvent.getActiveAP();
			if(activeAP != null){
				// The BSSID is parsed here from its string form, while other helpers build it from
				// the raw bytes.
				notifBssid = Bssid.FromString(activeAP.getBSSIDAsString());
				notifSsid = Ssid.FromString(activeAP.getSSID());
				cnrRowId = activeAP.getWeFiApId();
			}
			
			LOG.d("<StatisticsMgr> notifyNotificationClicked ", notifType);
			BaseNotif notif = new NotificationClicked(WeFiTimeType.localTimeInMillis(),
					notifType,
					cnrRowId,
					notifBssid,
					notifSsid);
			m_bvm.Notify(notif);
			
			// A UGM notification click sends a second notification, a UgmSelection of type
			// UGM_NOTIFICATION that carries the same SSID and id.
			if(notifType == TNotifClickType.NCT_UGM){
				m_bvm.Notify(new UgmSelection(WeFiTimeType.localTimeInMillis(),
						notifSsid,
						cnrRowId,
						TUgmType.UGM_NOTIFICATION));
			}
		}
	}
	
	// =====================================================================================
	private ArrayList<WeFiApProfile> filterProfiles(WeFiApProfile[] changedProfs){
		ArrayList<WeFiApProfile> filteredProfs = new ArrayList<WeFiApProfile>();
		
		for(WeFiApProfile prof : changedProfs){
				// WeFi-created profiles are passed on only when they are not in the cache, and
				// created ones are then cached. Foreign and pre-existing profiles always pass. Any
				// other creator is logged and dropped. Example: the first PROFILE_CREATED event
				// for a WEFI_PUBLIC profile is reported and cached, and a later equal profile is
				// filtered out.
				switch(prof.getCreator()){
				case WEFI_PUBLIC:
				case WEFI_OPN:
				case WEFI_OTHER:
					// profile created by wefi, let's check it exists in cache
					if(!m_cachedWeFiProfs.contains(prof)){
						filteredProfs.add(prof);
						// Only creations are added to the cache. Any other change for an uncached
						// profile is still in the returned list, but it is not cached.
						if (prof.getChange().equals(WeFiProfileChange.PROFILE_CREATED)) {
							cacheWeFiProfile(prof);
						}
						else {
							LOG.d("StatisticsManager ignoring profile removal ",
									prof.getSsid());
						}
					} else {
						LOG.d("StatisticsManager filtering out ",
								prof.getSsid(), " found in cache");
					}
					break;

				case FOREIGN:
				case PROFILE_PRE_EXISTING:
					filteredProfs.add(prof);
					break;
					
				default:
					LOG.w("StatisticsManager.filterProfiles: unhadled state ", prof.getCreator());
					break;
			}
		}
		
		return filteredProfs;
	}
	
	// =====================================================================================
	private void cacheWeFiProfile(WeFiApProfile prof){		
		//1. write to file cache
		if(m_wefiProfsWriter != null){
			// One JSON object per line, with a newline added, matches the line-by-line reader in
			// loadWeFiProfilesCache. The flush after each write keeps the file up to date if the
			// process ends.
			String profStr = GsonConvert.writeToJson(prof);
			profStr = BaseUtil.buildStr(profStr, "\n");
			try {
				m_wefiProfsWriter.append(profStr);
				m_wefiProfsWriter.flush();
				LOG.d("StatisticsManager adding profile to cache ", prof);
			} catch (IOException e) {
				LOG.e("StatisticsManager error writing to wefi profile cache: ", e, "profile: ", profStr);
			}
		}
		//2. add to current cache
		m_cachedWeFiProfs.add(prof);
	}
	
	// =====================================================================================
	private void loadWeFiProfilesCache(){
		// 1. read cached Profiles
		FileInputStream fis = null;
		BufferedReader buffReader = null;
		// The cache file sits in the service home directory. The same File object is used for both
		// reading and the append writer.
		File wefiProfCache = new File(SingleServiceContext.getInstance().getHomeDir(), "profilesCache.txt");
		
		if(wefiProfCache.exists()){
			try{
				fis = new FileInputStream(wefiProfCache);
				buffReader = new BufferedReader(new InputStreamReader(fis));
				String profJsonLines;
				WeFiApProfile prof;
				// Each line is trimmed and parsed into a new profile object. Profiles read before
				// an error stay in the set.
				while((profJsonLines = buffReader.readLine()) != null){
					profJsonLines = profJsonLines.trim();
					prof = new WeFiApProfile();
					GsonConvert.readFromJson(profJsonLines, prof);
					LOG.d("StatisticsManager reading ", prof);
					m_cachedWeFiProfs.add(prof);
				}
			}catch(Exception e){
				LOG.e("StatisticsManager error reading wefi profile cache ", e);
				wefiProfCache.delete();
			}finally{
				// Each stream is closed in its own try block, so a failure closing one still lets
				// the other close.
				if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						ErrorReportsMngr.developerForcedError(e, "StatisticManager.loadWeFiProfilesCache: FileInputStream not close, leak");
					}
				}
				
				if(buffReader != null){
					try {
						buffReader.close();
					} catch (IOException e) {
						ErrorReportsMngr.developerForcedError(e, "StatisticManager.loadWeFiProfilesCache: BufferedReader not close, leak");
					}
				}
			}
		}
		
		// 2. open for write (for adding and removing)
		try {
			// The file is opened in append mode after reading. This creates it if it is missing,
			// including right after a delete. A failure leaves the writer null.
			FileOutputStream fos = new FileOutputStream (wefiProfCache, true);
			m_wefiProfsWriter = new OutputStreamWriter(fos);
		} catch (Exception e) {
			LOG.e("StatisticsManager error opening wefi profile cache ", e);
		}
	}
	
	// =====================================================================================
	// use this interface when there is a need to extract returned value
	public long notifyUpdateCustomCounter(String apiKey, String counterName, WeANDSFCounterOperation oper, long countToAdd){
		// The result is 0 when there is no behavior manager. Otherwise it is the value the
		// notification holds once Notify returns, read through GetUpdatedValue.
		long ans = 0;
		if(m_bvm != null){
			TCounterOperation wefiCountOper = CrossConversion.fromWeANDSFCounterOperation(oper);
			BaseNotif bvmNotify = new CustomCounterOperation(WeFiTimeType.localTimeInMillis(), apiKey, counterName, wefiCountOper, countToAdd);
			m_bvm.Notify(bvmNotify);
			ans = ((CustomCounterOperation)bvmNotify).GetUpdatedValue();
		}
		return ans;
	}
	
	// =====================================================================================
	// WeANDSF NW callbacks
	@Override
	public void onCommCacheDowloadStart() {
	}

	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {
	}
	
	@Override
	public void onUGMUpdateFinished(WeFiExtendedState state) {
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
	}

	// =====================================================================================
	@Override
	public void onGetWeFiTechState(String weFiTechState) {
	}

	@Override
    public void onGetSessions(String sessions) {
    }

	@Override
	public void onGetFileList(List<String> fileList){
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
	}
	
	// =====================================================================================
	@Override
	public void onAppTrafficMeasurement(WeFiExtendedState state) {
		// Entries with an empty package are logged and skipped. The first entry whose package
		// equals this app's package becomes the host traffic, and later ones with that package are
		// logged and dropped. All other entries go into the list. Example: own, other, empty, own
		// gives host equal to the first own entry and a list holding only other.
		ApplicationTraffic[] appTrafficArr = state.getApplicationTraffic();
		if(appTrafficArr != null){
			ArrayList<com.bratenor.behave.ApplicationTraffic> otherAppsTraffic = new ArrayList<com.bratenor.behave.ApplicationTraffic>();
			com.bratenor.behave.ApplicationTraffic hostAppTraffic = null;
			
			for(ApplicationTraffic appTrafficItr: appTrafficArr){
				String appPackage = appTrafficItr.getPackage();
				
				if(!TextUtils.isEmpty(appPackage)){
					LOG.v("StatisticsManager preparing app traffic: ", appTrafficItr);
					if(WeFiVersionManager.getPackageName().equals(appPackage)){
						if(hostAppTraffic == null)
							hostAppTraffic = CrossConversion.fromWeFiApplicationTraffic(appTrafficItr);
						else
							LOG.w("StatisticsManager already found host app traffic ", appTrafficItr);
					}else{
						otherAppsTraffic.add(CrossConversion.fromWeFiApplicationTraffic(appTrafficItr));
					}
				}else{
					LOG.w("StatisticsManager app traffic without package ", appTrafficItr);
				}
			}
			
			// When the array is present but empty, this is still sent, with an empty list and a
			// null host traffic. A null array sends nothing.
			BaseNotif newNotif = new TrafficApplications(WeFiTimeType.localTimeInMillis(), otherAppsTraffic, hostAppTraffic);
			m_bvm.Notify(newNotif);
		}
	}

}
