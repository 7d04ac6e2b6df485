/*
 * Routes WiFi, cell, screen, battery, location, server-talker, bandwidth-probe and community-cache
 * events into the engine. A typical handler updates engine state or reports to the cross bridge
 * (cpBridge), passes the event to the current connection mode from m_engnCtx.currConnMode(), and
 * then notifies the engine events listener. init must run first, because it stores the engine
 * context and listener that nearly every handler dereferences. Server-talker callbacks and several
 * internal steps are wrapped in WeFiRunnables and submitted to the ENGINE_CORE, CROSS or
 * GLOBAL_TASKS pools. Scan results take two hops: ScanRunnable reports them to the bridge on
 * CROSS, then hands off to the mode on ENGINE_CORE. Community-cache per-file results are queued
 * until all downloads complete, and a successful overall result waits for CommCache_OnChange
 * before completion work runs.
 */
package com.bratenor.engine;

import android.content.Intent;
import android.net.NetworkInfo;

import com.bratenor.behave.Traffic;
import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.monitor.WefiInternalMonitorService;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationSource;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.srvr.TServerTalkerResult;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.types.sys.TPowerSupply;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectionSwitcher implements ConnectionMode, LocationDetectedListener, WfCacheConfigItf{

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONN_SWITCHER);
	//This is just a constant to know better there is no rssi value
	private static final int NO_RSSI = -1000;
	/**
	 * Lock for m_apMgrOnChangeInQueue, taken by ApMgr_OnChange and by ApMgrOnChangeRnbl.onRun.
	 * Because it is static, it is shared by every instance of this class.
	 */
	private static final Object APMGR_ONSCAN_SYNC = new Object();
	
	/**
	 * 120000 ms. doPollingActionsOnEngineCore requests a location after this gap only when
	 * automatic WiFi control is enabled and either the screen is on without a WiFi connection or
	 * the screen is off with WiFi disabled.
	 */
	private static final long MAX_TIME_BEWEEN_LOCATIONS = 2*60*1000; //2 minutes
	/**
	 * 300000 ms. This is the fallback gap for a location request in every other case, except
	 * screen off with WiFi not disabled, which never triggers it.
	 */
	private static final long MAX_ABSOLUTE_TIME_BEWEEN_LOCATIONS = 5*60*1000; //5 minutes
	/**
	 * Previous state handled by actByWiFiState, updated at its end. Leaving CONNECTED clears the
	 * WiFi traffic measurements, and the value is passed to setWifiDisconnected. It starts as
	 * UNKNOWN.
	 */
	private WiFiState m_lastWiFiState = WiFiState.UNKNOWN;
	/**
	 * Set to true by refreshScanByUser on ENGINE_CORE. It is read and reset by ScanRunnable on
	 * CROSS, so only the first scan report after a user refresh is flagged as user-requested.
	 */
	private boolean m_isScanRequestByUser = false;
	private static final int DISCONNECT_COUNT_TO_DO_SCAN_ON = 2;
	/** 
	 * Counts disconnects since the last internet test result.
	 * A scan is issued when it reaches DISCONNECT_COUNT_TO_DO_SCAN_ON.
	 */
	private int m_consequtiveDisconnectCount = DISCONNECT_COUNT_TO_DO_SCAN_ON;
	
	/**
	 * Assigned in init. Handlers called before init would hit a NullPointerException, except
	 * onWeFiQuit and onCellSignalStrengthChanged, which check for null.
	 */
	private EngineContext m_engnCtx;
	private EngineEventsLstnr m_evntsLstnr;
	/**
	 * A single reused instance. setScanRes overwrites its list, so when it runs it reports
	 * whichever list was set last.
	 */
	private ScanRunnable m_scanRnbl = new ScanRunnable();
	/**
	 * Epoch milliseconds of the last location request or fix. It starts at 0, so the first poll
	 * exceeds both location gaps.
	 */
	private long m_lastLocationRequestedOrFoundTime;
	
	/**
	 * Snapshot of the last battery data. setBatteryData compares the new state against it to
	 * notify only on changes, then overwrites it.
	 */
	private WeFiBatteryInfo m_batteryInfo = new WeFiBatteryInfo();

	//Keeps track of cell state, used for decision of "cell state changed" event firing
	private boolean m_cellIsOn;
    /**
     * Per-file download results queued by CommCache_OnDowloadComplete. They are submitted and
     * cleared together in CommCache_OnAllDownloadsComplete.
     */
    private ArrayList<DownloadCompleteRunnables> runnablesArr = new ArrayList<ConnectionSwitcher.DownloadCompleteRunnables>();

    /**
     * Sends the beacon list to the bridge together with a fresh cell snapshot, so each scan report
     * carries the cell seen at the moment it was sent.
     */
    private void reportScanToCross(ArrayList<BeaconItf> bcnLst, boolean isRequestedByUser)
    {
        AndroidCellImpl cellInf = getAndroidCellImpl();
        m_engnCtx.cpBridge().reportScan(bcnLst, cellInf, isRequestedByUser);
    }
    
    /**
     * The one runnable reused for every ApMgr_OnChange. Reusing it lets several changes collapse
     * into a single pending run on ENGINE_CORE.
     */
    ApMgrOnChangeRnbl m_apMgrOnChangeRnbl = new ApMgrOnChangeRnbl(PoolExecutor.ENGINE_CORE, "ApMgrOnChangeRnbl");
    /**
     * Guarded by APMGR_ONSCAN_SYNC. It is true from submission until ApMgrOnChangeRnbl.onRun
     * starts.
     */
    boolean m_apMgrOnChangeInQueue = false;
    
    /**
     * Holds the last overall comm-cache result. CommCache_OnChange consumes it only when it is
     * CCDR_SUCCESS, then resets it to null.
     */
    TCommCacheDownloadResult m_lastCommCacheDownloadResult = null; 
    
    /**
     * Builds a new AndroidCellImpl around the cell info getter of the current OS state on each
     * call, so the snapshot is never reused between reports.
     */
    private AndroidCellImpl getAndroidCellImpl()
    {
        WeFiCellInfoGetter cellInfo = m_engnCtx.osState().cellInfo();
        AndroidCellImpl result = new AndroidCellImpl(cellInfo);
        return result;
    }
	
	/**
	 * The listener and context are stored before anything else, because the steps that follow use
	 * them. Stored scan results are reported as not user-requested, and only when the list is
	 * non-empty. The battery snapshot and the cell-on flag are then seeded, so later events report
	 * only changes.
	 */
	public void init(EngineContext engnCtx, EngineEventsLstnr evntsLstnr)
	{
	    LOG.ds("In ");
	    
		m_evntsLstnr = evntsLstnr;
		m_engnCtx = engnCtx;
		
		// The listener receives the engine context before any event can be forwarded to it.
		m_evntsLstnr.init(engnCtx);
		
		ArrayList<BeaconItf> bcns = m_engnCtx.apMan().readScanResults();
		if (bcns != null && bcns.size() > 0)
			reportScanToCross(bcns, false);
		
		OSState initOSState = m_engnCtx.osState();
	    m_engnCtx.apMan().updateActiveAp(initOSState, m_engnCtx.engineState());
		
		// Seeding the battery snapshot here means onBatteryStateChanged later notifies the bridge
		// only about differences from this starting state.
		setBatteryData(initOSState);
		// Seeding m_cellIsOn means onCellServiceStateChanged reports only genuine on/off
		// transitions from this point.
		m_cellIsOn = getCellServiceStateOn(initOSState);
	}

	@Override
	public void onWiFiStateChanged(OSState newState) {
		WiFiState wState = newState.wifiState();
		LOG.d("ConnectionSwitcher.onWiFiStateChanged: new state=", wState); 
		General.logMemoryState();

		actByWiFiState(newState); 

		//Setting the connection end reason in cases that WiFi is disabled explicitly by user
		if(wState == WiFiState.DISABLED||
				wState == WiFiState.DISABLING		
				){
			m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.WIFI_DISABLED);
		}
		
		m_evntsLstnr.onWiFiStateChanged();
	}

	/** Sets activeAp, and activates particular behavior by given state */	
	void actByWiFiState(OSState newState) {
		LOG.ds();
			
		FlowLogger.i("actByWiFiState ", newState.wifiState(), ", ", newState.activeBssid());
		
		ApListManItf apMan = m_engnCtx.apMan();
		// This runs before the null check, so even a null WiFi state refreshes the active AP. A
		// null state returns early, and m_lastWiFiState keeps its old value.
		apMan.updateActiveAp(newState, m_engnCtx.engineState());
		
		WiFiState wState = newState.wifiState();
		if(wState == null)
		{
			LOG.w("given wifi state is null");
			return;
		}
		
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		
		// -1 means no measurement was available. It is what the bridge receives when WiFi traffic
		// data or its last measurement is missing.
		long rx = -1;
		long tx = -1;
		TrafficData wifiTrafficData = m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.WIFI);
		if(wifiTrafficData != null){
			TrafficMeasurement measurement = wifiTrafficData.getLastMeasurement();
			if(measurement != null){
				rx = measurement.getRxBytes();
				tx = measurement.getTxBytes();
			}
			
			// Measurements are read above before being cleared, so the totals of the ended
			// connection still reach notifyWiFiEnabledStatus. Any transition out of CONNECTED
			// clears them, including a repeated CONNECTED.
			if(m_lastWiFiState.equals(WiFiState.CONNECTED)){
				LOG.d("clearing WiFi measurements");
				wifiTrafficData.clear();
			}
		}
		
		switch(wState)
		{
			case ASSOCIATING:
				
				m_engnCtx.engineState().resetWiFiConnectionParameters();
				// Marks the start of association in the context before the mode reacts, so the
				// mode can see that association has begun.
				m_engnCtx.associatingStarted();
				currMode.onAssociating();
				break;
				
			case DISCONNECTING:
				m_engnCtx.engineState().resetWiFiConnectionParameters();
				currMode.onDisconnecting();
				break;
			case ENABLING:
				m_engnCtx.setWiFiEnablingTimeNow();
				m_engnCtx.engineState().resetWiFiConnectionParameters();

				//Reporting WiFi on
				m_engnCtx.cpBridge().notifyWiFiEnabledStatus(true, rx, tx);
				
				//When WiFi is on we are not staying on cell by definition
				m_engnCtx.engineState().setStayingOnCell(false);
				// Reset so the next ApMgrOnChangeRnbl run, which sets it to true after the mode
				// has handled the scan change, marks the first scan after WiFi came on.
				m_engnCtx.setFirstScanArrivedAfterWiFiOn(false);
				
				currMode.onEnabling();
				
				break;
			case UNKNOWN:
				m_engnCtx.engineState().resetWiFiConnectionParameters();
				currMode.onUnknown();
				break;
			case CONNECTED:{
				// A new connection starts without measurements, so the measurement step runs again
				// for this network.
				m_engnCtx.setMeasurementsDoneOnCurrWiFi(false);
				//Set the base value for traffic measurements
				m_engnCtx.readInterfaceTrafficInfo();
				// The internet status stays in progress until onInternetTestResults stores a real
				// result for this AP. That method compares against this value to decide whether
				// the listener hears of a change.
				m_engnCtx.engineState().setInetRes(WeFiInternetStatus.WF_CHECK_IN_PROGRESS);
				
				AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
				if (activeAp != null)
				{
					// Reaching CONNECTED records a successful DHCP result for the active AP and
					// clears its degraded-service mark at the bridge. Both are skipped when no
					// active AP is known.
					m_engnCtx.apMan().SetDhcpResult(activeAp, true);
					m_engnCtx.cpBridge().SetDegradedService(activeAp.GetBssid(), false);
				}

				m_engnCtx.engineState().resetBadLatencyCount();
				currMode.onConnected();
				// Called directly so the RSSI is reported as soon as the connection comes up. It
				// acts only if the OS state already reports CONNECTED.
				onWiFiRssiChanged();
			    break;
			}
			case DISABLING:

				// Resetting to the threshold means that after WiFi returns, the first DISCONNECTED
				// raises the counter to 3 and triggers no scan until an internet test result
				// resets it to 0.
				m_consequtiveDisconnectCount = DISCONNECT_COUNT_TO_DO_SCAN_ON;
				m_engnCtx.engineState().resetWiFiConnectionParameters();
				currMode.onDisabling();
				break;
			case DISABLED:
				LOG.d("Wifi state changed to DISABLED - reporting OnWiFiOff");
				m_engnCtx.engineState().resetWiFiConnectionParameters();
				m_engnCtx.cpBridge().notifyWiFiEnabledStatus(false, rx, tx);
				// Once WiFi is disabled, the AP list is emptied, so stale APs are not offered to
				// the mode.
				m_engnCtx.apMan().apList().clear();
				currMode.onDisabled();
				break;
			case DISCONNECTED:
				{
					// Trace: an internet test result sets the counter to 0. The first disconnect
					// gives 1, the second gives 2 and issues a scan, and a third gives 3 with no
					// scan. No further scan happens until the next test result resets it. Before
					// any result, the starting value 2 becomes 3 on the first disconnect.
					m_consequtiveDisconnectCount++;
					if(m_consequtiveDisconnectCount == DISCONNECT_COUNT_TO_DO_SCAN_ON){
						WiFiCommands wCmds = OsObjects.factory().wifiCmds();
						LOG.i("Doing scan on disconnect number: " + DISCONNECT_COUNT_TO_DO_SCAN_ON);
						wCmds.scan();
					}
					m_engnCtx.engineState().resetWiFiConnectionParameters();
					// Receives the previous state, because m_lastWiFiState is updated only after
					// the switch.
					m_engnCtx.apMan().setWifiDisconnected(m_lastWiFiState);
					currMode.onDisconnected();
				}
				break;
			case OBTAINING_IPADDR:

				// Reaching the address-obtaining step counts as a successful association for the
				// current active AP.
				m_engnCtx.apMan().SetAssociateResult(m_engnCtx.apMan().activeAp(), true);
				currMode.onObtainingIp();
				break;
			default:
				LOG.w("received unhandled wifi state", wState);
		}
		
		//Update the last state
		m_lastWiFiState = wState;			
	}
	
	public void setAffinity(WeFiAPInfo ap, WeFiApAffinity newAffinity)
	{
		m_engnCtx.apMan().setAffinity(ap, newAffinity);
		
		m_evntsLstnr.onApAffinityChanged(newAffinity);
	}
	
	@Override
	public void onCellServiceStateChanged(OSState newState) {
	    LOG.ds("In ");
	    		
		boolean cellServiceStateOn = getCellServiceStateOn(newState);
		if(cellServiceStateOn!=m_cellIsOn){
			long rx = -1;
			long tx = -1;
				
			TrafficData cellTrafficData = m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.MOBILE);
			if(cellTrafficData != null){
				TrafficMeasurement measurement = cellTrafficData.getLastMeasurement();
				if(measurement != null){
					rx = measurement.getRxBytes();
					tx = measurement.getTxBytes();
				}
			}
			m_engnCtx.cpBridge().notifyCellEnabledStatus(cellServiceStateOn, rx, tx);
			m_cellIsOn = cellServiceStateOn;
		}
		
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCellServiceStateChanged(newState);
		m_evntsLstnr.onCellServiceStateChanged();
	}

	/**
	 * Cell service counts as on unless cell info is missing or the state is POWER_OFF. A null
	 * service state counts as on, because POWER_OFF.equals(null) is false.
	 */
	private boolean getCellServiceStateOn(OSState newState) {
		//Getting the state of the cell
		boolean cellServiceStateOn;
		WeFiCellInfoGetter cellInfo = newState.cellInfo();
		WeFiCellServiceState cellServiceState = null;
		
		if(cellInfo!=null){
			cellServiceState = cellInfo.getCellServiceState();
			if(WeFiCellServiceState.POWER_OFF.equals(cellServiceState)){
				cellServiceStateOn = false;
			}
			else{
				cellServiceStateOn = true;
			}
		}
		else{
			cellServiceStateOn = false;
		}
		return cellServiceStateOn;
	}

	@Override
	public void doPollingActionsOnEngineCore(long currentTime) {
	    
	    General.logMemoryState();
	    
	    long TrafficMeasureInterval = -1L;
	    try
        {
            // The interval depends on the screen. Example: interval 60000, last measurement at
            // 100000, currentTime 160000 gives 60000 >= 60000, so measurements and per-application
            // traffic are read.
            TrafficMeasureInterval = m_engnCtx.osState().screenIsOn() ?
                    SingleWeFiApp.settingChanger().getTrafficMeasureTimeoutScreenOn() :
                        SingleWeFiApp.settingChanger().getTrafficMeasureTimeoutScreenOff();
            
            if(currentTime - m_engnCtx.lastMeasurementCall() >= TrafficMeasureInterval){
                //Collecting measurements
                m_engnCtx.doMeasurements();
                m_engnCtx.readApplicationsTrafficInfo();
            }
        } catch (Throwable t)
        {
            // Any Throwable from settings or measurement is reported and swallowed, so the
            // degrade, location and mode polling steps still run on this poll.
            ErrorReportsMngr.errorReport(t, "TrafficMeasureInterval = ", TrafficMeasureInterval, ", m_engnCtx=", m_engnCtx);            
        }

	    
		//If screen is off, then do degrade
		boolean screenOff = !m_engnCtx.osState().screenIsOn();
		if(screenOff){
			// Runs on every poll while the screen is off, not only at the moment the screen turns
			// off.
			m_engnCtx.cpBridge().activateDegradeIfRequired();			
		}
		
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		// Uses the live WiFi commands object for connectivity, while the other flags come from the
		// OS state snapshot.
		boolean screenOnWifiNotConnected = m_engnCtx.osState().screenIsOn() && !wCmds.isConnected();
		
		boolean screenOffWifiDisabled =  !m_engnCtx.osState().screenIsOn() && 
				(m_engnCtx.osState().wifiState() == WiFiState.DISABLED);
		boolean screenOffWifiEnabled =  !m_engnCtx.osState().screenIsOn() && 
				(m_engnCtx.osState().wifiState() != WiFiState.DISABLED);
		// Reads the automatic WiFi-on setting fresh on each poll, so a settings change takes
		// effect at the next poll.
		boolean wifiControlEnabled = SingleServiceContext.getInstance().cmds().getSettingChanger().getWfAutomaticWiFiOnEnabled();
		
		
		
		//Asking for a location in several cases, a long time was passed from last one or we have no connection and should
		//play with WiFi on/off
		if(wifiControlEnabled&&
				(currentTime - m_lastLocationRequestedOrFoundTime > MAX_TIME_BEWEEN_LOCATIONS) && 
				(screenOnWifiNotConnected || screenOffWifiDisabled)
				){
			
			//Setting last location time
			m_lastLocationRequestedOrFoundTime = currentTime;
			
			// Example: last request at 0 and currentTime 130000 gives a gap above 120000, so with
			// WiFi control on and the screen on but unconnected, a location is requested. The
			// timestamp is updated at the request, so the next poll does not repeat it.
			m_engnCtx.locationDetector().acquireCurrentLocation();
		}
		else if((currentTime - m_lastLocationRequestedOrFoundTime > MAX_ABSOLUTE_TIME_BEWEEN_LOCATIONS) && !screenOffWifiEnabled){
			//Setting last location time
			m_lastLocationRequestedOrFoundTime = currentTime;
			// Example: with WiFi control off, last request at 0 and currentTime 310000, the gap
			// exceeds 300000, so a location is requested unless the screen is off with WiFi
			// enabled.
			m_engnCtx.locationDetector().acquireCurrentLocation();
		}

		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		// The mode polls after the switcher's own checks, so it sees any measurements taken in
		// this poll.
		currMode.doPollingActionsOnEngineCore(currentTime);
		
	}

	@Override
	public void onUGMUpdateFinished(boolean tagSuccessfully) {
	    LOG.ds("In ");
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onUGMUpdateFinished(tagSuccessfully);
		
		m_evntsLstnr.onUGMUpdateFinished(tagSuccessfully);
	}

	@Override
	public void onWiFiRssiChanged() {
	    LOG.ds("In ");
		
		if(m_engnCtx.osState().wifiState() == WiFiState.CONNECTED){
			int currRssi = getCurrApRssi();
			m_engnCtx.cpBridge().notifyApRssiChanged(currRssi);
			
			BaseConnectionMode currMode = m_engnCtx.currConnMode();
			currMode.onWiFiRssiChanged();
		}
	}
	
	/**
	 * Returns NO_RSSI (-1000) when WiFi is disabled or connection info is null. Otherwise it
	 * returns the connection's RSSI.
	 */
	private int getCurrApRssi() {
		int rssi = NO_RSSI;
		WiFiCoreMethods wcm = OsObjects.factory().wiFiCoreMethod(); 
		//If wifi is enabled we can get the connection object.
		if(wcm.isWifiEnabled()){
			WiFiData wData = wcm.getConnectionInfo();
			if(wData != null){
				rssi = wData.getRssi();
			}				
		}

		LOG.d("getCurrRssi: curr=" + rssi); 
		return rssi;
	}

	@Override
	public void onCellDataActivityChanged(OSState newState) {
		LOG.ds(newState.cellInfo().getCellDataActivity(), " ");
		
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCellDataActivityChanged(newState);
		
		m_evntsLstnr.onCellDataActivityChanged();		
	}

	@Override
	public void onCellDataStateChanged(OSState newState) {
		LOG.ds(newState.cellInfo().getCellDataState(), " ");
		General.logMemoryState();
		
        WeFiCellDataState cellDataState = newState.cellInfo().getCellDataState();
        LOG.d("Cell state is: ", cellDataState);
        
        switch (cellDataState)
        {
            case CONNECTED:
                // The host application's total traffic at the moment of connection is handed to
                // the cell manager, together with a fresh cell snapshot.
                TrafficMeasurement hostTotalTraffic = TrafficCounter.readHostAppTraffic();
                Traffic hostTraffic = CrossConversion.fromTrafficMeasurement(hostTotalTraffic);
                m_engnCtx.cpBridge().cellMngr().SetCellConnected(getAndroidCellImpl(), hostTraffic);
                break;
            case DISCONNECTED:
            case SUSPENDED:
                // DISCONNECTED and SUSPENDED both end any staying-on-cell state before the cell
                // manager is told that the cell is gone.
                m_engnCtx.engineState().setStayingOnCell(false);
                m_engnCtx.cpBridge().cellMngr().SetCellDisconnected();
                break;
            case CONNECTING:
                break;
            default:
                LOG.e("Got unknown cell data state: ", cellDataState);
        }
        
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCellDataStateChanged(newState);
		
		m_evntsLstnr.onCellDataStateChanged();		
	}

	@Override
	public void onForeignConnectionAttemptDetected(String foreignSsid, Bssid foreignBssid) {

		// Attempts that are ignored are passed to neither the mode nor the listener.
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		WiFiState currState = m_engnCtx.osState().wifiState();

		//If WiFi is in a transient state - ignore foreign attempt.
		//We are talking here about disabling,enabling or disabled.
		if(currState == WiFiState.DISABLING || currState == WiFiState.ENABLING ||
				currState == WiFiState.DISABLED){
			return;
		}
		
		currMode.onForeignConnectionAttemptDetected(foreignSsid, foreignBssid);
		m_evntsLstnr.onForeignConnectionAttemptDetected(foreignSsid,foreignBssid);
	}

	@Override
	public void onCellPhoneTypeChanged(OSState newState) {
	    LOG.ds("In ");
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCellPhoneTypeChanged(newState);
		
		notifyCellChanged();
		
		m_evntsLstnr.onCellPhoneTypeChanged();	
	}
	
	
	
	@Override
	public void onWiMaxStateChanged(OSState newState){
	    LOG.ds("In ");
	    
			BaseConnectionMode currMode = m_engnCtx.currConnMode();
			WeFiWimaxInfo wimaxInfo = newState.wimaxInfo();
			if (wimaxInfo != null)
			{
				NetworkInfo.State wmxState = wimaxInfo.getWimaxNetworkInfo().getState();
				if (wmxState.equals(NetworkInfo.State.CONNECTED))
				{
					m_engnCtx.cpBridge().SetWimaxConnected();
				}
				else if (wmxState.equals(NetworkInfo.State.DISCONNECTED))
				{
                    m_engnCtx.cpBridge().SetWimaxDisconnected();
				}
			}
			else
			{
				LOG.w("ConnectionSwitcher.onWiMaxStateChanged: newState.wimaxInfo() returnes null");
			}
			
			currMode.onWiMaxStateChanged(newState);
			
			m_evntsLstnr.onWiMaxStateChanged();	
	}

	@Override
	public void onCellTypeChanged(OSState newState) {
	    
	    LOG.ds("In ");
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCellTypeChanged(newState);
		
        notifyCellChanged();
		
		m_evntsLstnr.onCellTypeChanged();
	}

    private void notifyCellChanged()
    {
        //Getting current CID & LAC
        AndroidCellImpl cellInf = getAndroidCellImpl();

        //Reporting the CID & LAC
        m_engnCtx.cpBridge().notifyCellTechChanged(cellInf);
    }

	@Override
	public void onScanReceived() {
		LOG.ds("In ");
		
	    General.logMemoryState();
		ArrayList<BeaconItf> bcnLst = m_engnCtx.apMan().readScanResults();
		General.logMemoryState();
		m_scanRnbl.setScanRes(bcnLst);
		m_scanRnbl.submitOnThreadPool();
		
	}

	@Override
	public void onScreenStateChanged(OSState newState) {
		boolean screenOn = newState.screenIsOn();
		LOG.ds("screenOn=" + screenOn, " ");
		General.logMemoryState();
		
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		boolean activelyConnected = wCmds.isConnected();
		if(screenOn && !activelyConnected){
			m_engnCtx.locationDetector().acquireCurrentLocation();
		}
		
		//If we are closing the screen, then do degrade
		if(!screenOn)
			m_engnCtx.cpBridge().activateDegradeIfRequired();
		
		m_engnCtx.cpBridge().notifyScreenStatus(screenOn);			
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onScreenStateChanged(newState);
		
		m_evntsLstnr.onScreenStateChanged();
	}

	@Override
	public void onUserPresentReceived() {
		m_engnCtx.cpBridge().notifyUserPresentReceived();
	}	
	
	@Override
	public void onConnectionModeChanged(BaseConnectionMode prevConMode, BaseConnectionMode nextConMode) {
		prevConMode.onConnectionModeChanged(prevConMode, nextConMode);
		m_evntsLstnr.onConnectionModeChanged();
	}

	@Override
	public void onConnectRequest(WeFiAPInfo ap, String pswd, boolean isRequestedByUser) {
	    LOG.ds("In ");
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onConnectRequest(ap, pswd, isRequestedByUser);
	}

	@Override
	public void onWeFiQuit() {
	    LOG.ds("In ");
	    
	    BaseConnectionMode currMode = null;
	    try
        {
            if ((m_engnCtx != null)
                    && ((currMode = m_engnCtx.currConnMode()) != null))
                currMode.onWeFiQuit();
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e, "m_engnCtx:", m_engnCtx, " currMode", currMode);
        }
	}
	
	/**
	 * Asks the location detector for a fix. The result comes back through onLocationDetected,
	 * which stamps the location time.
	 */
	public void onLocationRequest() {
		LOG.i("Location requested");

		m_engnCtx.locationDetector().acquireCurrentLocation();
	}
	
	/**
	 * Two-stage handoff. onRun on CROSS reports the scan to the bridge with the user-request flag
	 * and resets that flag. It then submits the inner runnable on ENGINE_CORE, which tells the
	 * current mode that a scan was received.
	 */
	private class ScanRunnable extends WeFiRunnable
	{
		ArrayList<BeaconItf> m_bcnLst;
		
		WeFiRunnable m_onScanRnbl;

		public ScanRunnable() {
			super(PoolExecutor.CROSS, "ScanRunnable");
			// The inner runnable is created once and reused for every scan, just like the outer
			// one.
			m_onScanRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "onScanRnbl") {
				@Override
				public void onRun() throws Exception {
					BaseConnectionMode currMode = m_engnCtx.currConnMode();
					currMode.onScanReceived();					
				}				
			};
		}

		public void setScanRes(ArrayList<BeaconItf> bcnLst) {
			m_bcnLst = bcnLst;
		}

		@Override
		public void onRun() throws Exception {
			// The flag is read and cleared together, so it applies to exactly one scan report
			// after refreshScanByUser sets it.
			reportScanToCross(m_bcnLst, m_isScanRequestByUser);
			m_isScanRequestByUser = false;
			m_onScanRnbl.submitOnThreadPool();
		}		
	}

	/**
	 * No BSSID-specific opaque data is produced: null is returned for every input.
	 */
	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf opaque) 
	{
		return null;
	}

	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode,
			WfUnknownItf opaque) 
	{
		return null;
	}

	@Override
	public void ApMgr_OnChange(ConnPickerItemItf nextConn) 
	{
		
		synchronized (APMGR_ONSCAN_SYNC)
		{
			if (m_apMgrOnChangeInQueue)
			{
				if (nextConn != null)
				    m_apMgrOnChangeRnbl.setNextConn(nextConn);
				LOG.d("ApMgr_OnChange: m_apMgrOnChangeRnbl task already pending - not putting new one on queue ", WeFiUtil.getStackTraceStr());
			}
			else
			{
			    LOG.d("ApMgr_OnChange: stack = ", WeFiUtil.getStackTraceStr());
				m_apMgrOnChangeInQueue = true;
				m_apMgrOnChangeRnbl.setNextConn(nextConn);
				m_apMgrOnChangeRnbl.submitOnThreadPool();
			}
		}
	}

	/**
	 * Handles one coalesced access-point-manager change on ENGINE_CORE. Steps: refresh the active
	 * AP, push cell quality, notify the AP list manager, let the mode pick the next connection,
	 * inform the listener, and mark the first scan after WiFi on.
	 */
	private final class ApMgrOnChangeRnbl extends WeFiRunnable
	{
	    /**
	     * The target passed to the mode. It is written by ApMgr_OnChange, including null when no
	     * run is pending.
	     */
	    private ConnPickerItemItf m_nextConn;
	    
	    private ApMgrOnChangeRnbl(PoolExecutor executor, String actionName)
	    {
		super(executor, actionName);
	    }
	    
	    public void setNextConn(ConnPickerItemItf nextConn)
	    {
	    	LOG.i("NextConn: {", nextConn, "} <- {", m_nextConn, "}");
		m_nextConn = nextConn;
	    }

	    @Override
	    public void onRun() throws Exception
	    {
			// The flag is cleared first, so a change arriving during the rest of this run
			// schedules a fresh run instead of being folded into this one.
			synchronized (APMGR_ONSCAN_SYNC)
			{
				m_apMgrOnChangeInQueue = false;			
			}

	    	LOG.i("^: ", getClass().getName(), ".onRun: m_nextConn= {", m_nextConn, "}");
	    	
			General.logMemoryState();
			m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());
			
			//Refreshing the cell quality on every scan change
		        WeFiCellInfoGetter cellGtr = m_engnCtx.osState().cellInfo();
			// The quality comes from the bridge's cell manager and is written into the OS state's
			// cell info getter, so the mode sees current cell quality when it handles the change.
			int cellQuality =  m_engnCtx.cpBridge().cellMngr().GetCellQuality();
			cellGtr.setQuality(cellQuality);
			LOG.d("Cell quality set to: ", String.valueOf(cellQuality));
			
			// The AP list manager learns of the scan change before the mode chooses its next
			// connection.
			m_engnCtx.apMan().onScanChanged();
			
			//Moving to next connection mode for current ConnectionMode
			BaseConnectionMode currMode = m_engnCtx.currConnMode();
			currMode.ApMgr_OnChange(m_nextConn);
						
			m_evntsLstnr.onScanReceived();

			// Set only after the mode and listener have run, so during the first run after WiFi
			// was enabled they still see the flag as false.
			m_engnCtx.setFirstScanArrivedAfterWiFiOn(true);
						
			General.logMemoryState();
	    }
	};

	@Override
	public void ApMgr_ShouldDisconnectFromSpot() {
	    LOG.ds("In ");
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.ApMgr_ShouldDisconnectFromSpot();
	}

	@Override
	public void ServerTalker_OnBackgroundScanInterval(final int interval) {
		WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnBackgroundScanInterval(interval);
			}
		};
		srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnBandwidthUrl(final String url) {
		WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnBandwidthUrl(url);
			}
		};
		srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnCommercialRequest(final String request,
			final boolean flag) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnCommercialRequest(request, flag);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnConnectResult(final boolean isSuccess,
			final long cnr, final long cnu) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
			    
			    if (isSuccess)
			    {
					m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());
			    }

				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnConnectResult(isSuccess, cnr, cnu);	
				m_evntsLstnr.onServerConnectResult(isSuccess);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnFinalResult(final TServerTalkerResult result) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
			    
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnFinalResult(result);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnLatencyHost(final String host) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnLatencyHost(host);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnLogConfig(final int logLevel,
			final long logFlags) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnLogConfig(logLevel, logFlags);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();

			
	}

	@Override
	public void ServerTalker_OnNewSessionId(final String sessionId) {
	    WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnNewSessionId(sessionId);
			}
	    };
	    srvrTkrRnbl.submitOnThreadPool();			
	}

	@Override
	public void ServerTalker_OnProgress(final TServerTalkerProgress srvrState) {
		// The toast drops the first four characters of the state's text, which for names such as
		// STP_SEND_ACCESS is the STP_ prefix.
		SingleWeFiApp.debugToast(false, "Server state: ", srvrState.toString().substring(4));	    
		
		WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				FlowLogger.i("Server state: ", srvrState);
				General.logMemoryState();
				
				m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());
				// The server state is stored after the active AP refresh, so the mode and listener
				// below see both.
				m_engnCtx.engineState().setSrvrState(srvrState);

				//Setting the comm-cache flag in engine context
				if(srvrState == TServerTalkerProgress.STP_SEND_ACCESS ||
						srvrState == TServerTalkerProgress.STP_SEND_CONNECT) {
					// Reaching the access or connect send step ends any comm-cache download flag
					// in the context.
					m_engnCtx.setCommCacheDwnldInPrgrs(false);
				}
				
				//Measurements are deferred while a comm-cache download is in progress
				boolean noSrvrTalk = (srvrState == TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED) ||
						(srvrState == TServerTalkerProgress.STP_LAST_PACKET_FAILED);
				// Measurements run only when the server conversation has ended, by success or by
				// last-packet failure, with no download in progress. Otherwise
				// CommCacheActionComplete measures once downloads finish.
				if(noSrvrTalk && !m_engnCtx.getCommCacheDwnldInPrgrs()){
					m_engnCtx.doMeasurements();
				}
				
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnProgress(srvrState);

				m_evntsLstnr.onServerStateChanged();
				
				General.logMemoryState();
			}
		};
	    srvrTkrRnbl.submitOnThreadPool();
		
		
	}

	@Override
	public void ServerTalker_OnScanInterval(final int interval) {
		WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
			    LOG.ds("In ");
				BaseConnectionMode currMode = m_engnCtx.currConnMode();
				currMode.ServerTalker_OnScanInterval(interval);
			}
		};
		srvrTkrRnbl.submitOnThreadPool();
	}
	
	@Override
	public void onCidOrBsidChanged(OSState newState) {
	    LOG.ds("Cell ID changed: CdmaCellLocatio=", newState.cellInfo().getCdmaCellIdentity(), " GsmCellLocatio=", newState.cellInfo().getGsmCellIdentity());
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onCidOrBsidChanged(newState);
		
		m_evntsLstnr.onCellIdChanged();		
	}

	@Override
	public void onLacOrNidChanged(OSState newState) {
	    LOG.ds("Cell Lac changed: CdmaCellLocatio=", newState.cellInfo().getCdmaCellIdentity(), " GsmCellLocatio=", newState.cellInfo().getGsmCellIdentity());
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onLacOrNidChanged(newState);
		
		m_evntsLstnr.onCellLacChanged();		
	}
	
	@Override
	public void onCellSidChanged(OSState newState)
	{
	    LOG.ds("Cell Sid changed: CdmaCellLocatio=", newState.cellInfo().getCdmaCellIdentity(), " GsmCellLocatio=", newState.cellInfo().getGsmCellIdentity());
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onLacOrNidChanged(newState);
		
		m_evntsLstnr.onCellSidChanged();	
	}

	@Override
	public void onCellSignalStrengthChanged(OSState newState) {
	    LOG.ds(String.valueOf(newState.cellInfo().getRssi()), " ");
	    if (m_engnCtx != null)
	    {
    		BaseConnectionMode currMode = m_engnCtx.currConnMode();
    		currMode.onCellSignalStrengthChanged(newState);
    		
    		m_evntsLstnr.onCellSignalStrengthChanged();	
	    }
	    else
	    {
		ErrorReportsMngr.errorReport(new Exception("EngineContext is null in connection switcher!"));
	    }
	}

	@Override
	public void onConnectedPeersResult(final boolean errorOccured,
			final ArrayList<Bssid> macArr) {
		
		int conPrs = 0;
		if (macArr != null)
			conPrs = macArr.size();

		SingleWeFiApp.debugToast(false, "Connected Peers = " + conPrs);
		m_engnCtx.engineState().setConnectedPeers(macArr);

		//Performing connected peers
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onConnectedPeersResult(errorOccured, macArr);
		
		m_evntsLstnr.onConnectedPeersResult();	
		
		m_engnCtx.setBWInProgress(true);
		boolean bwStarted = m_engnCtx.cpBridge().doBandwidthCheck(TConnType.CNT_WIFI);
		m_engnCtx.setBWInProgress(bwStarted);
		
	}

	@Override
	public void onLatencyTestResult(final long millis, final WeFiDataConnectionType conType) {		
		LOG.ds(millis + " ");
		//Setting latency results in context, also for latency check
		SingleWeFiApp.debugToast(false, conType, " latency = " + millis);
		m_engnCtx.engineState().setLatency(millis);
		
		//Moving next for connection mode
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onLatencyTestResult(millis, conType);
		
		m_evntsLstnr.onLatencyTestResult(conType);	
		
		// Handling cell checks
		if (conType == WeFiDataConnectionType.MOBILE)
		{
			m_engnCtx.setBWInProgress(true);
			boolean checkDone = m_engnCtx.cpBridge().doBandwidthCheck(TConnType.CNT_CELL);
			m_engnCtx.setBWInProgress(checkDone);
		}
	}

	@Override
	public void onAirplaneModeChanged(OSState newState) {
	    LOG.ds(newState.airplaneMode() + " ");
	    boolean isAirplaneMode = newState.airplaneMode();
	    
	    m_engnCtx.cpBridge().notifyDeviceOperationMode(isAirplaneMode);
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onAirplaneModeChanged(newState);
		
		m_evntsLstnr.onAirplaneModeChanged();	
	}

	@Override
	public void onFirstRunAfterCrash() {
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onFirstRunAfterCrash();
		
		m_evntsLstnr.onFirstRunAfterCrash();	
	}

	@Override
	public void onEngineInitComplete() {
	    LOG.ds("");
	    
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onEngineInitComplete();
		
		m_evntsLstnr.onEngineInitComplete();	
	}

	@Override
	public void onInternetTestStart(AccessPointItf currentAp) {
	}

	@Override
	public void onInternetTestResults(AccessPointItf currentAp, WeFiInternetStatus inetRes) {
		General.logMemoryState(); 
		m_consequtiveDisconnectCount = 0;
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();

		//We need not to handle the event if we already have event 
		//on different AP or Wifi is off
		AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
		boolean isWiFiOff = !wCmds.isOn();
		if(activeAp == null || currentAp==null|| isWiFiOff){
			LOG.d("Internet test result is not relevant anymore: isWiFiOff=" + isWiFiOff, ", activeAp=", 
					activeAp, ", currentAp=", currentAp);
			return;
		}
		if(!activeAp.GetBssid().equals(currentAp.GetBssid())){
			return;
		}
		
		// Captured before setInetRes, so the comparison at the end can detect whether the status
		// changed.
		WeFiInternetStatus lastInetRes = m_engnCtx.engineState().inetRes();

		//It can be that wifi state has changed before internet test finished.
		//In that case we should not try to handle a true event, since it only refers to disconnected/disabling state
		WiFiState wStt = m_engnCtx.osState().wifiState();
		if(wStt != WiFiState.CONNECTED){
			LOG.d("Internet test result is not relevant anymore, wifi state=", wStt, ", ignoring");
			return;
		}

		// Failures inside are reported and not propagated. In that case the listener may not be
		// notified.
		try
		{
			//Setting inet res
			m_engnCtx.engineState().setInetRes(inetRes);
			
			//Setting GPS detection
			switch (inetRes)
			{
				case WF_CAPTIVE:
				case WF_NO_INTERNET:
				// Any definite outcome, including captive or no internet, requests a location and
				// records the connect end reason as SUCCESS.
				case WF_INTERNET_VERIFIED:
				{
					//Getting current location
					m_engnCtx.locationDetector().acquireCurrentLocation();
					// Setting success to be assumed
					m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.SUCCESS);
					break;
				}
				case WF_INTERNET_UNKNOWN:
				{
					m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.UNKNOWN);
					LOG.w("Internet verification has failed. What could be the reason?");
					break;
				}
				default:
				{
					LOG.w("ConnectionSwitcher.onInternetTestResults: no state found, default called");
					break;
				}
			}
	
			BaseConnectionMode currMode = m_engnCtx.currConnMode();
			currMode.onInternetTestResults(currentAp, inetRes);
			
			//We need to check if inetRes is changed
			if(inetRes != lastInetRes){
				m_evntsLstnr.onWiFiStateChanged();			
			}
			else{
				LOG.d("Internet verification already known: ", lastInetRes);
			}
		}
		catch (Exception e) 
		{
			ErrorReportsMngr.errorReport(e, "Ctx=", m_engnCtx);
		}
	}
		
	@Override
	public void refreshScanByUser() 
	{
		WeFiRunnable rnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "ConnectionSwitcher.refreshScanByUser") {
			@Override
			public void onRun() throws Exception 
			{
				m_isScanRequestByUser = true;
				WiFiCommands wCmds = OsObjects.factory().wifiCmds();
				boolean scanDone = wCmds.scan();
				LOG.i("GUI refresh requested, scanDone=" + scanDone);
			}
		};

		rnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable() 
	{
		SingleWeFiApp.debugToast(true, "Downloaded version update is no longer available");
	}

	@Override
	public void ServerTalker_OnNewVersionAvailable( final String fullPath, final long version, final TUpdateImportance importance,
		final String title, final String description, final int sizeInBytes) 
	{
		WeFiRunnable newVerRnbl = new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, WeFiUtil.getStackTraceStr()) {				
			@Override
			public void onRun() throws Exception {
				StringBuilder msg = new StringBuilder("new version available: ");
				msg.append(version).append(", ").append(importance).append(", ").append(title).append(", ");
				msg.append(description).append(", size - ").append(sizeInBytes);
				
				SingleWeFiApp.debugToast(true, msg);
				LOG.i(msg, ", full path=", fullPath);
				
				WeFiUpdateImportance wefiImportance = CrossConversion.fromTUpdateImportance(importance);
				
				int tzIdx = 0;
				int totalTries = 10;
				int sleepBetweenTries = 500; //miliseconds
				
				// Each loop either delivers once and breaks, or sleeps and counts a try.
				while(tzIdx < totalTries){
					if (m_evntsLstnr != null)
					{
						m_evntsLstnr.onSoftwareUpdateReady(fullPath, wefiImportance, version, title, description, sizeInBytes);
						break;
					}
					else
					{
						Thread.sleep(sleepBetweenTries);
						tzIdx++;
						continue;
					}
				}
			}
		};
		newVerRnbl.submitOnThreadPool();
	}

	@Override
	public void ServerTalker_OnVersionDownloadCompleted(boolean success) 
	{
		SingleWeFiApp.debugToast(true, "version download completed - " + success);
	}

	@Override
	public void ServerTalker_OnVersionDownloadProgress(int progress) {		
	}

	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int size) 
	{
		SingleWeFiApp.debugToast(true, "version download size is " + size);
	}

	@Override
	public void ServerTalker_OnVersionDownloadStart() 
	{
		SingleWeFiApp.debugToast(true, "new version started downloading");
	}

	@Override
	public void onSettingsChanged(SettingsProperties property, WeFiSettingsData data) 
	{
		
		switch(property){
			case CLIENT_MODE:
				switchToMonitorOrActiveMode(data.getClientMode());
				break;
			case DIAGNOSTIC_MODE_ENABLE:
				boolean isDiagnosticEnable = data.isDiagnosticModeEnable();
				
				Intent monitorIntent = new Intent(SingleWeFiApp.getInstance().App(), WefiInternalMonitorService.class);
				if(isDiagnosticEnable){
					SingleWeFiApp.getInstance().App().startService(monitorIntent);
				}
				else{
					SingleWeFiApp.getInstance().App().stopService(monitorIntent);
				}
				break;
		}
		
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onSettingsChanged(property, data);		
		m_evntsLstnr.onSettingChanged(property, data);	
	}

	@Override
	public void onDataAvailableChanged(OSState newState) {
	    LOG.ds(String.valueOf(newState.cellInfo().isDataAvailable()), " ");
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onDataAvailableChanged(newState);
		
		m_evntsLstnr.onDataAvailableChanged();	
	}

	@Override
	public void onLocationDetected(WeFiLocation loc) {
	    LOG.ds("In ");
	    
		m_lastLocationRequestedOrFoundTime = System.currentTimeMillis();
				
		double lat = loc.getLatitude();
		double lng = loc.getLongitude();
		WeFiLocationSource locSrc = loc.getLocationSource();
		float accuracy = loc.getAccuracy();
		
	    m_engnCtx.cpBridge().notifyLocationDetected(lat,lng,locSrc, accuracy);
	    m_engnCtx.engineState().setLocation(loc);
	    
	    TMapType mpTp = TMapType.MPT_CELL_LOCATION;

		if(loc.getLocationSource() == WeFiLocationSource.GPS){
			mpTp = TMapType.MPT_GPS_BACKBONE;
		}
		m_engnCtx.apMan().SetClientMapping(lat, lng, mpTp);

		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onNewLocationFound(loc);
		
		m_evntsLstnr.onNewLocationFound();	
	}

	@Override
	public void onBatteryStateChanged(OSState newState) {
	    LOG.ds("In ");
	    setBatteryData(newState);
		BaseConnectionMode currMode = m_engnCtx.currConnMode();
		currMode.onBatteryStateChanged(newState);
		
		m_evntsLstnr.onBatteryStateChanged();	
	}

	/**
	 * Compares the new battery data with m_batteryInfo field by field. Power supply and charge
	 * status are compared after CrossConversion, so two values mapping to the same cross type
	 * count as unchanged, and a null stored value counts as changed. Example: stored 50%, new 50%
	 * gives no notification, while new 49% notifies 49.
	 */
	private void setBatteryData(OSState newState)
	{
		boolean powerSupplyChanged = true;
        
        WeFiBatteryInfo currBatteryInfo = newState.batteryInfo();
        WeFiPowerSupply powerSupply = currBatteryInfo.getPlugged();
        WeFiPowerSupply lastPowerSupply = m_batteryInfo.getPlugged();
        
        if (lastPowerSupply != null)
        {
                TPowerSupply currTPowerSupply = CrossConversion.fromWeFiPowerSupply(powerSupply);
                TPowerSupply lastTPowerSupply = CrossConversion.fromWeFiPowerSupply(lastPowerSupply);
                powerSupplyChanged = (currTPowerSupply.equals(lastTPowerSupply)) ? false : true;
        }
        
        if (powerSupplyChanged)
        {
            m_engnCtx.cpBridge().notifyPowerSupply(powerSupply);
        }
        
        int batteryPercentage = currBatteryInfo.getChargePercentage();
 
        if (batteryPercentage != m_batteryInfo.getChargePercentage())
        {
            m_engnCtx.cpBridge().notifyBatteryChargePercent(batteryPercentage);
        }
        
        boolean batteryChargeStatusChanged = true; 
        WeFiBatteryStatus batteryChargeStatus = currBatteryInfo.getStatus();
        WeFiBatteryStatus lastBatteryChargeStatus = m_batteryInfo.getStatus();
        
        if (lastBatteryChargeStatus != null)
        {
                TBatteryChargingState currTBatteryChargeStatus = CrossConversion.fromWeFiBatteryStatus(batteryChargeStatus);
                TBatteryChargingState lastTBatteryChargeStatus = CrossConversion.fromWeFiBatteryStatus(lastBatteryChargeStatus);
                batteryChargeStatusChanged = (currTBatteryChargeStatus.equals(lastTBatteryChargeStatus)) ? false : true; 
        }
        
        if (batteryChargeStatusChanged)
        {
            m_engnCtx.cpBridge().notifyBatteryCharge(batteryChargeStatus);    
        }
        
        // The snapshot is overwritten only after all comparisons, so each call compares against
        // the previous call's data.
        m_batteryInfo.shallowClone(currBatteryInfo);   
	}
	
     @Override
        public void setNewConnectionMode(boolean isAuto) 
        {
                WeFiConnectionModeType currMode = m_engnCtx.currConnMode().type();
                if(isAuto){
                        if(!currMode.equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON)){
                                //Auto mode comes as being already on
                                m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx, true));
                        }
                }
                else{
                        if(!currMode.equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF)){
                                //Manual mode starts in OFF 
                                m_engnCtx.setNextConnMode(new AutoOnScreenOffConnectionMode(m_engnCtx));
                        }
                }        
        }
     
    /**
     * A MONITOR request switches from any other mode. An ACTIVE request switches only out of
     * monitor, picking the screen-on or screen-off mode by the current screen. Example: ACTIVE
     * while in AUTO_ON_SCRN_ON leaves newConMode null, so only a warning is logged.
     */
    private void switchToMonitorOrActiveMode(ProvisionClientMode monModeRequest)
    {
        BaseConnectionMode newConMode = null;
        WeFiConnectionModeType currMode = m_engnCtx.currConnMode().type();
        
        if(monModeRequest == ProvisionClientMode.MONITOR_MODE){
            if(currMode != WeFiConnectionModeType.MONITOR){
                newConMode = new MonitorConnectionMode(m_engnCtx);
            }
        }
        else if(monModeRequest == ProvisionClientMode.ACTIVE_MODE){
            if(currMode == WeFiConnectionModeType.MONITOR){
                if(m_engnCtx.osState().screenIsOn()){
                    newConMode = new AutoOnScreenOnConnectionMode(m_engnCtx, true);
                }
                else{
                    newConMode = new AutoOnScreenOffConnectionMode(m_engnCtx);
                }
            }
        }
        
        if (newConMode == null) {
			LOG.w("Got switchToMonitorOrActiveMode event but no real need to change the mode. monModeRequest=", monModeRequest, " current mode=", currMode);
        } else {
        	LOG.w("switchToMonitorOrActiveMode: new mode=", newConMode.type(), " monModeRequest=", monModeRequest, " current mode=", currMode);
        	m_engnCtx.setNextConnMode(newConMode);
		}
    }

    @Override
    public void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles)
    {
        if (changedProfiles != null)
        {
            m_engnCtx.currConnMode().onWiFiProfilesChanged(changedProfiles);
            m_evntsLstnr.onProfilesChanged(changedProfiles);
            for (WeFiApProfile weFiApProfile : changedProfiles)
            {
                WeFiProfileChange change = weFiApProfile.getChange();
                if (change.equals(WeFiProfileChange.PROFILE_REMOVED) && ! weFiApProfile.getAutoRemoved())
                    m_engnCtx.cpBridge().OnProfileRemovedByUser(TBeaconType.WF_BEACON_INFRASTRUCTRE, weFiApProfile.getSsid(), weFiApProfile.getEncType());
            }   
        }
    }

    @Override
    public void BandwidthProbe_OnConnecting(String url, TConnType connType, WfUnknownItf opaque)
    {
       m_engnCtx.setBWInProgress(true);
    }

    @Override
    public void BandwidthProbe_OnFailure(TBandwidthFailure failReason, final TConnType conType, WfUnknownItf opaque)
    {
        LOG.i("BandwidthProbe_OnFailure: ", failReason, ", ConnType=", conType);
        m_engnCtx.setBWInProgress(false);
    }

    @Override
    public void BandwidthProbe_OnStartMeasuring(String url, final TConnType connType, WfUnknownItf opaque)
    {
        m_engnCtx.setBWInProgress(true);
    }

    @Override
    public void BandwidthProbe_OnSuccess(long time, final TConnType conType, WfUnknownItf opaque)
    {
        LOG.i("BandwidthProbe_OnFailure: time=" + time, ", ConnType:", conType);
        m_engnCtx.setBWInProgress(false);
    }
    
    @Override
    public void sendStatisticsEvent(WeFiStatEventsITF statEvent)
    {
        m_evntsLstnr.onStatisticEventSent(statEvent);
    }

    @Override
    public void CommCache_OnAllDownloadsComplete(final TCommCacheDownloadResult result)
    {
        LOG.d("ConnectionSwitcher.CommCache_OnAllDownloadsComplete: result=", result);

        // Saving result for later use since OnChange might come eventually
        m_lastCommCacheDownloadResult = result;

        for (DownloadCompleteRunnables downComm : runnablesArr)
        {
            WeFiRunnable srvRun = downComm.getRunnable();
            srvRun.submitOnThreadPool();
        }

        LOG.d("ConnectionSwitcher.CommCache_OnAllDownloadsComplete: all runnables submited,list cleared");
        runnablesArr.clear();

        if (result != TCommCacheDownloadResult.CCDR_SUCCESS)
        {
            // CommCache_OnChange only handles a successful result - we need to clear the flag here.
            WeFiRunnable srvrTkrRnbl = new CommCacheActionComplete(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr(), result);
            srvrTkrRnbl.submitOnThreadPool();
            return;
        }
    }

    /**
     * Finishes a comm-cache download cycle on ENGINE_CORE. It clears the in-progress flag, runs
     * the measurements deferred during the download, and informs the mode and listener. On success
     * it also sends ALL_SETTINGS with freshly read settings to the listener.
     */
    private final class CommCacheActionComplete extends WeFiRunnable
    {
        private final TCommCacheDownloadResult m_result;
        /**
         * A null result is reported as a developer error, but the object is still constructed.
         */
        private CommCacheActionComplete(PoolExecutor executor, String actionName,
                TCommCacheDownloadResult result)
        {
            super(executor, actionName);
            m_result = result;
            if (m_result == null)
            {
                ErrorReportsMngr.developerForcedError(new Exception("Invalid parameter! result=null"));
            }
        }

        @Override
        public void onRun() throws Exception
        {
            LOG.ds("In ");
            m_engnCtx.setCommCacheDwnldInPrgrs(false);

            SingleWeFiApp.debugToast(false, "comm-cache files:\n\nDOWNLOAD DONE: \n\n" + TCommCacheDownloadResultToStr(m_result));

            BaseConnectionMode currMode = m_engnCtx.currConnMode();

            // Passing the state to next state if required
            m_engnCtx.doMeasurements();
            currMode.CommCache_OnAllDownloadsComplete(m_result);
            m_evntsLstnr.onCommCacheAllDowloadComplete(m_result);
            
            if(m_result.equals(TCommCacheDownloadResult.CCDR_SUCCESS)){
            	WeFiSettingsData data = General.getWefiSettings();
            	m_evntsLstnr.onSettingChanged(SettingsProperties.ALL_SETTINGS, data);	
            }
        }
    }

    /**
     * Maps results to short toast labels. Any other value shows "?" followed by the result itself.
     */
    private String TCommCacheDownloadResultToStr(final TCommCacheDownloadResult result)
    {
        String s;
        switch (result)
        {
            case CCDR_SUCCESS:
                s = "OK";
                break;

            case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION:
                s = "!TRAFFIC REDUCTION!";
                break;

            case CCDR_GENERAL_FAILURE:
                s = "FAILURE!";
                break;

            case CCDR_NO_UPDATE_REQUIRED:
                s = "OK (No update)";
                break;

            default:
                s = "?\n\n" + result;
        }
        return s;
    }

    @Override
    public void CommCache_OnChange()
    {
        LOG.d("ConnectionSwitcher.CommCache_OnChange: m_lastCommCacheDownloadResult=", m_lastCommCacheDownloadResult);
        synchronized (SingleServiceContext.getInstance().syncObj())
        {
            if (m_lastCommCacheDownloadResult != null)
            {
                if (m_lastCommCacheDownloadResult == TCommCacheDownloadResult.CCDR_SUCCESS)
                {
                    WeFiRunnable srvrTkrRnbl = new CommCacheActionComplete(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr(), m_lastCommCacheDownloadResult);
                    m_lastCommCacheDownloadResult = null;
                    srvrTkrRnbl.submitOnThreadPool();
                }
            }
        }
    }
    
    @Override
    public void CommCache_OnDowloadComplete(String url, String fullPath, TWfHttpResult result)
    {
        DownloadCompleteRunnables srvTrk = new DownloadCompleteRunnables(url, fullPath, result);
        runnablesArr.add(srvTrk);
        LOG.d("ConnectionSwitcher.CommCache_OnDowloadComplete: file added to list");
    }
    
    /**
     * Holds one downloaded file's URL, path and HTTP result. getRunnable builds a fresh
     * ENGINE_CORE runnable for it on each call.
     */
    private class DownloadCompleteRunnables
    {
        String m_url;
        String m_fullPath;
        TWfHttpResult m_result;

        public DownloadCompleteRunnables(String url, String fullPath, TWfHttpResult result)
        {
            m_url = url;
            m_fullPath = fullPath;
            m_result = result;
        }

        public WeFiRunnable getRunnable()
        {
            WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
                @Override
                public void onRun() throws Exception
                {
                    LOG.ds("In ");
                    // A trailing .tmp is removed from the stored path itself. Example:
                    // "/d/prov_a.xml.tmp" becomes "/d/prov_a.xml", and any later runnable from
                    // this object sees the stripped path.
                    if (m_fullPath.endsWith(".tmp"))
                        m_fullPath = m_fullPath.substring(0, m_fullPath.length() - 4);

                    if (m_result == TWfHttpResult.WF_HTTP_OK)
                    {
                        // The match is case-insensitive and anywhere in the path. Example:
                        // "/d/Prov_2.xml" lowercases to contain "prov_", so with an OK result the
                        // context loads it as a new provision file.
                        if (m_fullPath.toLowerCase().indexOf("prov_") != -1)
                        {
                            LOG.i("OnDowloadComplete: Download new provision file");
                            m_engnCtx.OnProvisionFileChange(m_fullPath);
                        }
                    }

                    File f = new File(m_fullPath);
                    String resultStr = TWfHttpResultString(m_result);
                    // The toast appears only if a file exists at the stripped path. The mode and
                    // listener are called either way.
                    if (f.exists())
                        SingleWeFiApp.debugToast(false, "comm-cache download:\n\n", f.getName(), "\n\n", resultStr);

                    BaseConnectionMode currMode = m_engnCtx.currConnMode();
                    currMode.CommCache_OnDowloadComplete(m_url, m_fullPath, m_result);
                	// The listener receives the bare file name, the full path, and the result name
                	// without its WF_HTTP_ prefix.
                	m_evntsLstnr.CommCache_OnDowloadComplete(f.getName(), m_fullPath, resultStr);
                }
            };
            return srvrTkrRnbl;
        }
    }

    @Override
    public void CommCache_OnDownloadStart()
    {
        WeFiRunnable srvrTkrRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
            @Override
            public void onRun() throws Exception
            {
                LOG.ds("In ");
                SingleWeFiApp.debugToast(false, "comm-cache files:\n\nDOWNLOAD START");
                m_engnCtx.setCommCacheDwnldInPrgrs(true);

                BaseConnectionMode currMode = m_engnCtx.currConnMode();
                currMode.CommCache_OnDownloadStart();
                m_evntsLstnr.onCommCacheDowloadStart();
            }
        };
        srvrTkrRnbl.submitOnThreadPool();
    }
    
    @Override
    public void CommCache_OnLoadComplete()
    {
    }

    @Override
    public void CommCache_OnLoadStart()
    {
    }
    
    /**
     * The prefix is removed only when the name starts with it. Example: WF_HTTP_OK becomes "OK",
     * and a name without the prefix is returned unchanged.
     */
    private String TWfHttpResultString(TWfHttpResult result)
    {
        String resultStr = result.name();
        int pos = resultStr.indexOf("WF_HTTP_");
        if (pos == 0)
            resultStr = resultStr.substring("WF_HTTP_".length());
        return resultStr;
    }

    @Override
    public boolean EnableCommunityCache()
    {
        return true;
    }

    @Override
    public CommunityCacheObserverItf GetComCacheObserver()
    {
        return this;
    }

    @Override
    public int GetMaxApCacheSize()
    {
        return 250;
    }

    @Override
    public int GetMaximumCategoryFiles()
    {
        return 3;
    }
    
    /**
     * Each realm from the bridge is copied through General.cloneWfOpnRealmItf into a new list,
     * which is handed to onRealmListUpdate. If the bridge is missing, the list handed on is empty.
     */
    public void requestRealmsList()
    {
        ArrayList<WeFiOpnRealmInfo> wefiOpnRealmList = new ArrayList<WeFiOpnRealmInfo>();
        
        if(m_engnCtx != null &&
            m_engnCtx.cpBridge() != null){
                
            List<WfOpnRealmItf> wfOpnRealmList = m_engnCtx.cpBridge().getRealms();    
        
            int realmListSize = wfOpnRealmList.size(); 

            for (int i = 0; i < realmListSize; i++){
                wefiOpnRealmList.add(General.cloneWfOpnRealmItf(wfOpnRealmList.get(i)));
            }
        }
        
        onRealmListUpdate(wefiOpnRealmList);
    }
            
    @Override
    public void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> wefiOpnRealmList)
    {
        BaseConnectionMode currMode = m_engnCtx.currConnMode();
        currMode.onRealmListUpdate(wefiOpnRealmList);
        m_evntsLstnr.onRealmListUpdate(wefiOpnRealmList);
    }

}
