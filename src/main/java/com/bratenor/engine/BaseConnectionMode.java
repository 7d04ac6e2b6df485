/*
 * Provides the shared behaviour of the engine's connection modes. Most event callbacks are empty
 * defaults, and subclasses must supply onNewScanArrived, type, doMeasurementsWhenNoInternet and
 * doModeSwitch. Scan results arrive through ApMgr_OnChange, which passes them to onNewScanArrived.
 * Connection requests go from onConnectRequest through connect into the connectToWiFi overloads,
 * and both overloads end in innerConnectToWiFi and the OS WiFiCommands. A mode switch is requested
 * by handing a new ForeignConnectionMode to the shared EngineContext, and several state callbacks
 * make that context run measurements. The affinity search result is static, so every mode instance
 * reads the same value.
 */
package com.bratenor.engine;

import android.text.TextUtils;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;

import java.util.ArrayList;

public abstract class BaseConnectionMode implements ConnectionMode{
	
	/**
	 * Engine context given at construction; every measurement, engine-state, mode-switch and
	 * bridge call in this class goes through it.
	 */
	protected EngineContext	m_engnCtx;
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONN_MODE);
	/**
	 * Static, so one value is shared by all connection-mode classes and instances rather than kept
	 * per mode.
	 */
	protected static AffinitySearchResult mAffinitySearchResult;
	

	 /**
	  * Each constant carries an int code (0, 1, 2) that getAffinitySearchResult returns.
	  */
	 protected enum AffinitySearchResult {
		NOT_DONE_YET(0), FOUND_AFFINITY_AP(1), NO_AFFINITY_FOUND(2);
		private AffinitySearchResult(int affinityResult) {
			mAffinityResult = affinityResult;
		}

	   public int getAffinitySearchResult() {
			return mAffinityResult;
		}

		private int mAffinityResult;
	}
	
	
	static {
		// Set once when the class loads; nothing in this class changes it afterwards.
		mAffinitySearchResult = AffinitySearchResult.NOT_DONE_YET;
	}

	public BaseConnectionMode(EngineContext engnCtx){
		m_engnCtx = engnCtx;
		
		LOG.ds("Created ", this.getClass().getName(), " ");
	}

	@Override
	public void ApMgr_OnChange(ConnPickerItemItf nextConn) {
		// Hands the scan result to the subclass and logs only after that call returns.
		onNewScanArrived(nextConn);
		LOG.i(this.getClass().getName(), ".nextConn finished");
	}
	
	@Override
	public void onConnectionModeChanged(BaseConnectionMode prevConMode,
			BaseConnectionMode nextConMode) {
	}

	@Override
	public void onAirplaneModeChanged(OSState newState) {
	}

	@Override
	public void onBatteryStateChanged(OSState newState) {
	}

	@Override
	public void onDataAvailableChanged(OSState m_osState) {
	}
    
    
    public void refreshScanByUser(){
    }
    
    
    /**
     * Takes its text from the subclass's type(), so the mode's type constant names it unless a
     * subclass overrides this.
     */
    public String toString(){
        //default - simple
        return type().toString();
    }
    
	public void ServerTalker_OnConnectResult(boolean isSuccess, long cnr,
			long cnu) {
	}

	public void ServerTalker_OnProgress(TServerTalkerProgress progress) {
	}

	@Override
	public void onInternetTestResults(AccessPointItf currentAp,
			WeFiInternetStatus inetRes) {
	}

	@Override
	public void onInternetTestStart(AccessPointItf currentAp) {
	}

	@Override
	public void onEngineInitComplete() {
	}

	@Override
	public void onFirstRunAfterCrash() {
	}

	@Override
	public void onConnectRequest(WeFiAPInfo ap, String pswd, boolean isRequestedByUser) {
	    // A user request first asks the context to switch to a ForeignConnectionMode for this AP,
	    // then connects through this mode's connect; an internal request skips the switch.
	    LOG.d(""); 

	    String bssid = ap.getBSSIDAsString();
        Bssid mac = null;
        // An empty or null BSSID string leaves mac null, so the ForeignConnectionMode gets a null
        // Bssid instead of one parsed from an empty string.
        if (!TextUtils.isEmpty(bssid)) {
	        mac = Bssid.FromString(bssid);
	    }
        
        if(isRequestedByUser){
        	
	    m_engnCtx.setNextConnMode(
	                new ForeignConnectionMode(m_engnCtx, 
	                                          ap.getSSID(),
	                                          mac));
        }
        
	// The connection is started by the current mode in both cases; setNextConnMode only records
	// the next mode.
	connect(ap,pswd,isRequestedByUser);
	}

	
	@Override
	public void onWiFiStateChanged(OSState newState) {
	}

	protected void measurementCheck() {
		m_engnCtx.doMeasurements();
	}

	
	/**
	 * Subclass hooks that this class never calls itself.
	 */
	protected abstract boolean doMeasurementsWhenNoInternet(); 
	protected abstract void doModeSwitch(EngineContext engCtx);
	
	

	/**
	 * onObtainingIp, onDisabled, onDisconnected and onAssociating each trigger measurements, while
	 * onDisabling, onUnknown, onEnabling and onDisconnecting do nothing.
	 */
	protected void onObtainingIp(){
		m_engnCtx.doMeasurements();
	}
	
	public  void onNewLocationFound(WeFiLocation loc){
		LOG.i("New location found: ",loc);
		}
	
	
	protected void onDisabled(){
		m_engnCtx.doMeasurements();
	}
	
	/**
	 * connAP is only logged; the WiFi commands' record of the last created profile is reset.
	 */
	protected  void postSuccessConnect(AccessPointItf connAP){
	    LOG.d("postSuccessConnect: apInfo is ",connAP);
	    WiFiCommands wCmds = OsObjects.factory().wifiCmds();	    
	    
	    wCmds.resetLastCreatedProfile();
	    
	}
	
	
	protected void onConnected() {
	    WiFiCommands wCmds = OsObjects.factory().wifiCmds();      
	    // Keeps only the current network enabled; onWeFiQuit reverses this by enabling every
	    // network.
	    wCmds.disableAllNetworksExceptCurrent();

	}
	
	@Override
	public void onWeFiQuit() {
	    WiFiCommands wCmds = OsObjects.factory().wifiCmds();      
	    wCmds.enableAllNetworks();

	    }
	
	
	@Override
	public void onCellDataStateChanged(OSState newState) {
		WeFiCellDataState cellDState = newState.cellInfo().getCellDataState();
		
		
		switch (cellDState){
		
			// CONNECTED marks the current cell as not yet measured, measures, and then falls
			// through so the wait-for-scan timestamp is also reset; CONNECTING resets only the
			// timestamp.
			case CONNECTED:
				m_engnCtx.setMeasurementsDoneOnCurrCell(false);
				m_engnCtx.doMeasurements();
				// falls through: also reset the scan wait timestamp
				
			case CONNECTING:
				m_engnCtx.setCellWaitForScanTimeStamp(System.currentTimeMillis());
				break;
				
			// Losing or suspending cell data clears the mobile traffic figures, if the engine
			// state holds any.
			case DISCONNECTED:
		    case SUSPENDED:
				LOG.d("clearing Cellular measurements");
				TrafficData cellTrafficData = m_engnCtx.engineState()
				        .getTrafficData(WeFiDataConnectionType.MOBILE);

				if (null != cellTrafficData) {
				    cellTrafficData.clear();
				}
				
				break;

			// Any other state is only logged, and no engine state changes.
			default:
				// Trace and continue
				LOG.e("onCellDataStateChanged: unknown WeFiCellDataState given: ", cellDState);
				break;
		}
	}
	@Override
	public void onScanReceived() {
	}
	
	protected void onDisabling(){
	    //Do nothing
	}

    protected void onUnknown() {
        // Do nothing        
    }
    
    protected void onEnabling(){
        // Do nothing
    }
    
    protected void onDisconnecting(){
        //Do nothing
    }

    protected void onDisconnected() {
        m_engnCtx.doMeasurements();		
    }
    
    protected void onAssociating(){
    	m_engnCtx.doMeasurements();
    }

  

    
	/**
	 * connect to AP
	 * 
	 * @param apToConnect
	 *            AP to connect to
	 * @param pswd
	 *            if needed
	 */
	protected void connect(WeFiAPInfo apToConnect, String pswd, boolean isRequestedByUser) {
		// Reads the EAP settings from the AP info and uses the WeFiAPInfo overload of
		// connectToWiFi.
		WeFiAPInfo.EapConfig eapConfig = apToConnect.getEapConfig();
		connectToWiFi(apToConnect, pswd, isRequestedByUser, eapConfig);
	}
	
	/**
	 * 
	 * Connects to network
	 * 
	 * @param ap - AP to connect
	 * @param password - network key 
	 * @param isRequestedByUser - is connection requested by the user
	 * @param eapConfig - EAP configuration
	 * 
	 */
    protected boolean connectToWiFi(AccessPointItf ap, String password,
            boolean isRequestedByUser, WeFiAPInfo.EapConfig eapConfig) {

    	boolean retVal = false;
    	
        // A null SSID returns false at once, without notifying the AP manager or calling the OS.
        if (ap.GetSsid() == null) {
        	LOG.w("connectToWiFi: given SSID is null, aborting");
        } else {
            LOG.d("connectToWiFi: AccessPointItf = ", ap.GetSsid());
            String ssid = ap.GetSsid().toString();
            Bssid mac = ap.GetBssid();
            TEncMode enc = ap.GetEncMode();
            // The AP manager is told before the OS connect runs, so it is notified even when the
            // connect then returns false.
            m_engnCtx.apMan().initiatingWifiConnection(ap);
    
            retVal = innerConnectToWiFi(ssid,
                    ap.GetBssid().toString(), enc, password, isRequestedByUser,
                    eapConfig);
            // The last-attempt BSSID is recorded only when the OS connect command returns true.
            if(retVal){
            m_engnCtx.engineState().setLastConnectAttemptBssid(mac);
            }
        }
        return retVal;
    }

  
    /**
     * 
     * Connects to network
     * 
     * @param ap - AP to connect
     * @param password - network key 
     * @param isRequestedByUser - is connection requested by the user
     * @param eapConfig - EAP configuration
     * 
     */
    protected boolean connectToWiFi(WeFiAPInfo ap, String password,
            boolean isRequestedByUser, WeFiAPInfo.EapConfig eapConfig) {

        // Unlike the AccessPointItf overload, this overload converts the encryption type through
        // CrossConversion and neither notifies the AP manager nor records the last-attempt BSSID.
        LOG.d("connectToWiFi: WeFiAPInfo = ", ap);

        String ssid = ap.getSSID();
        String mac = ap.getBSSIDAsString();
        TEncMode enc = CrossConversion.fromWeANDSFEncryptionType(ap
                .getEncType());

        boolean retVal = innerConnectToWiFi(ssid, mac,
                enc, password, isRequestedByUser, eapConfig);

        return retVal;
    }

	protected void stayConnectedToCell() {
		// Only the first decision, when the engine state was not already staying on cell, disables
		// all WiFi networks, stamps the wait-for-scan start and notifies the bridge. For example,
		// a first call flips the flag from false to true and does all three steps; a second call
		// finds it true and only measures.
		boolean firstStayingOnCellDecision = false;
		if (!m_engnCtx.engineState().stayingOnCell()) {
			firstStayingOnCellDecision = true;
		}
		m_engnCtx.engineState().setStayingOnCell(true);
		LOG.d("Staying connected to cell, m_cellWaitedForScan=" + m_engnCtx.cellWaitForScanTimeStamp(),
				" firstStayingOnCellDecision=" + firstStayingOnCellDecision);

		if (firstStayingOnCellDecision) {
		    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		    wCmds.disableAllNetworks();
			// save time of 'WAIT FOR SCAN' start
			m_engnCtx.setCellWaitForScanTimeStamp(System.currentTimeMillis());
			m_engnCtx.cpBridge().stayingConnectedToCell();
		}
		
		m_engnCtx.doMeasurements();

	}

	/**
	 * 
	 * Connects to network
	 * 
	 * @param apSsid
	 *            - SSID to connect
	 * @param bssid
	 *            - BSSID to connect
	 * @param encMode
	 *            - security mode
	 * @param password
	 *            - network key
	 * @param isRequestedByUser
	 *            - is connection requested by the user or internally (WeFi)
	 * @param eapConfig
	 *            - EAP configuration
	 * 
	 */
	private boolean innerConnectToWiFi(String apSsid, String bssid,
				TEncMode encMode, String password, boolean isRequestedByUser,
				WeFiAPInfo.EapConfig eapConfig) {
	    boolean connected;
		// An empty or null SSID returns false without calling the OS.
		if (TextUtils.isEmpty(apSsid)) {
		    LOG.w("innerConnectToWiFi: given SSID is null, aborting");
		    connected = false;
		} else {
	
		    // A user request sets the connect end reason to MANUAL_DISCONNECT before the connect
		    // starts.
		    if (isRequestedByUser){
		        m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.MANUAL_DISCONNECT);
		    }
		    LOG.i( "start connecting to ", apSsid);

		    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		    // The result is whatever WiFiCommands.connect returns.
		    connected = wCmds.connect(apSsid, bssid, encMode, password, isRequestedByUser, eapConfig);
		    
        }
		return connected;
	}

	@Override
	public void onWiFiRssiChanged() {
		// nothing needed to do
		
	}

    public void onCidOrBsidChanged(OSState newState){
    
    }
    
    public void onLacOrNidChanged(OSState newState){
        
    }
    
    @Override
    public void onCellSignalStrengthChanged(OSState newState){
    		// Forwards the new cellular RSSI to the bridge.
    		m_engnCtx.cpBridge().notifyCellRssiChanged(newState.cellInfo().getRssi());
    }

    @Override
    public void onCellSidChanged(OSState newState){
    	
    }

    @Override
    public void onConnectedPeersResult(boolean errorOccured, ArrayList<Bssid> macArr) {
        // Do nothing        
        
    }

	public abstract void onNewScanArrived(ConnPickerItemItf nextConn);

	public abstract WeFiConnectionModeType type();

	
	@Override
	public void setNewConnectionMode(boolean isAuto){
	    // Do nothing - to be implemented by sub classes 
	}

	
	@Override
	public void doPollingActionsOnEngineCore(long currentTime){
	    
	    // Latency on WiFi is checked only when the screen is on and WiFi is connected.
	    WiFiCommands wCmds = OsObjects.factory().wifiCmds();      
	    
	    
	    if(m_engnCtx.osState().screenIsOn() && wCmds.isConnected()){
	     
	        TServerTalkerProgress srvrPrgrs = m_engnCtx.engineState().srvrState();
	        // The server cycle counts as ended on success or when the last packet failed; any
	        // other progress value blocks the check.
	        boolean srvrCycleEnded = (srvrPrgrs == TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED ||
	                srvrPrgrs == TServerTalkerProgress.STP_LAST_PACKET_FAILED);
	        
	        boolean ccStrtd = m_engnCtx.getCommCacheDwnldInPrgrs();
	        
	        boolean bwInPrgrs = m_engnCtx.getBWInProgress();
	        
	        LOG.d("doPollingActions: ccStarted="+ccStrtd, ", srvrCycleEnded="+srvrCycleEnded, ", bwInPrgrs="+bwInPrgrs);
	        
	        // check latency only when no Comm-Cache download or BW measurement is running
	        if(!ccStrtd && srvrCycleEnded && 
	                !bwInPrgrs && m_engnCtx.engineState().inetRes() == WeFiInternetStatus.WF_INTERNET_VERIFIED){
	            
	            m_engnCtx.checkLatency(WeFiDataConnectionType.WIFI);
	        }
	    }
	}

    @Override
    public void BandwidthProbe_OnConnecting(String host, TConnType connType,
            WfUnknownItf probe) {
        
    }

    @Override
    public void BandwidthProbe_OnFailure(TBandwidthFailure failure,
            TConnType connType, WfUnknownItf probe) {
        
    }

    @Override
    public void BandwidthProbe_OnStartMeasuring(String host, TConnType connType,
            WfUnknownItf probe) {
        
    }

    @Override
    public void BandwidthProbe_OnSuccess(long bandwidth, TConnType connType,
            WfUnknownItf probe) {
        
    }

    @Override
    public void onForeignConnectionAttemptDetected(String foreignSsid,
            Bssid foreignBssid) {
        // A foreign connection attempt makes the context switch to a ForeignConnectionMode for
        // that SSID and BSSID.
        m_engnCtx.setNextConnMode(
                new ForeignConnectionMode(m_engnCtx, 
                                          foreignSsid,
                                          foreignBssid));                

    }


    @Override
    public void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles) {
     //Do nothing
        
    }

    @Override
    public void CommCache_OnAllDownloadsComplete(
            TCommCacheDownloadResult result) {
        
    }

    @Override
    public void CommCache_OnChange() {
        
    }

    @Override
    public void CommCache_OnDowloadComplete(String expressionId,
            String nativePath, TWfHttpResult requestResult) {

    }

    @Override
    public void CommCache_OnDownloadStart() {
        
    }

    @Override
    public void CommCache_OnLoadComplete() {
        
    }

    @Override
    public void CommCache_OnLoadStart() {
        
    }
    
    @Override
    public void onLatencyTestResult(long millis, WeFiDataConnectionType conType) {
        // default is to do nothing 
        
    }
    
    @Override
    public void onUGMUpdateFinished(boolean tagSuccessfully){
    	
    }
    
	@Override
	public void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> wefiOpnRealmList) {
	    //Do nothing
        
    }

    @Override
    public void onWiMaxStateChanged(OSState newState) {
        
    }

 

}
