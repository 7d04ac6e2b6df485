/*
 * Keeps the OS-events component's shared state and refreshes it from the platform. The constructor
 * creates one InnerOSState and registers it with the OsStateSetter. `init` then fills it with
 * screen, WiFi, airplane-mode, cell and WiMax readings taken through the OsObjects factory. Later
 * calls refresh cell location, cell and phone type, WiMax state and battery data. Cell refreshes
 * push the state to the setter again, and when a listener is set they fire a change callback for
 * each field that moved. The remaining fields are bookkeeping for the component's state classes
 * (last resolved WiFi data, connect attempts, empty-scan count, enabling and screen-on times),
 * kept through plain accessors.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.Global;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiBatteryHealth;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiWimaxInfo;

/**
 * OsContext is the context used by the OS Events component.
 */
class OsContext
{
    /**
     * The logger used by this class and by the state classes of this component
     */
    static LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.OS);

    /**
     * The setter of the OS state.
     */
    private OsStateSetter m_osSetter;

    /**
     * The current state of the OS.
     */
    private InnerOSState m_osState;

    /**
     * The listener for the OS-events, If NULL then events are not sent to anyone.
     */
    private OSEventsLstnr m_osLstnr;

    /**
     * The last BroadcastWiFiData that was resolved.
     */
    private BroadcastWiFiData m_lastResolvedWiFiData;
    
    /**
     * Flag telling whether the profiles were changed. Starts as true.
     */
    private boolean m_profilesChanged = true;

    /**
     * Set when the next foreign OS-event should be ignored and not forwarded to the core.
     */
    private boolean m_ignoreNextForeign = true;
    
    /**
     * Counter of empty scan results.
     */
    private int m_emptyScanCount = 0;

    /**
     * A timestamp in millis of last time we DID resolve BSSID to AP.
     */
    private long m_lastConnectResolvedTime = 0;

    /**
     * The last BSSID - even if we did not resolve it to DB AP.
     */
    private String m_lastKnownAttemptedMac;

    /**
     * The last Connect Verb we tried (SSID or MAC of the AP).
     */
    private String m_lastConnectRequest;

    /**
     * The time of the last event that was resolved to a real AP name. The initial
     * value is 'now'.
     */
    private long m_lastResolvedEventTime = System.currentTimeMillis();

    /**
     * A timestamp of the last time we enabled WiFi. Inits with 0.
     */
    private long m_lastEnablingTime;

    /**
     * The last timestamp when we have received ScreenON event.
     */
    private long m_lastScreenOnTime;

    /**
     * Registers the new state with the setter before anything is read, so `init` must be called
     * afterwards to put real screen, WiFi and cell values into it.
     */
    public OsContext (OsStateSetter osSetter)
    {
        LOG.ds ("Started ");
        setOsSetter (osSetter);
        // Init OS state
        m_osState = new InnerOSState();
        // and hand it to the state setter
        this.getOsSetter().setOsState (m_osState);
    }

    /**
     * Reads the initial screen, WiFi, airplane-mode, cell and WiMax state.
     */
    public void init (Context ctx)
    {
        // Screen state is queried only from API level 7 up. Below that, or when the query throws,
        // the screen is taken as on, so initialization still finishes.
        if (Global.apiLevel() >= 7)
        {
            try
            {
                m_osState.m_screenIsOn = ScreenUtils.isScreenOn (ctx);
            }
            catch (Throwable t)
            {
                LOG.i("crash in ScreenUtils.isScreenOn - ignore this crash in initilization");
                m_osState.m_screenIsOn = true;
            }
            LOG.i("isScreenOn - Level 7 ----");
        }
        else
        {
            m_osState.m_screenIsOn = true;
            LOG.i("isScreenOn - Level 4 ----");
        }
 
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        // Sniff initial WiFi config and state
        m_osState.m_batteryInfo = new WeFiBatteryInfo();
        // WiFi state and connected BSSID are read together because the BSSID decides what to store
        // when the reported state is UNKNOWN.
        m_osState.m_wifiState = wCmds.getWiFiState (null);
        m_osState.m_activeBssid = wCmds.getConnectedBSSID();
        // An UNKNOWN state is replaced from the BSSID: a connected BSSID gives ASSOCIATING and
        // none gives DISCONNECTED, so `init` never leaves UNKNOWN stored.
        if (m_osState.m_wifiState == WiFiState.UNKNOWN)
        {
            if (m_osState.m_activeBssid != null)
                m_osState.m_wifiState = WiFiState.ASSOCIATING;
            else
                m_osState.m_wifiState = WiFiState.DISCONNECTED;
        }

        m_osState.m_airplaneMode = SingleWeFiApp.getInstance().isInAirplaneMode();
        // `initCellInfo` already runs `setCellLocation`, which reads `m_osState.m_cellInfo` before
        // this assignment. On a first `init` that field is still the old value, so
        // `extractCellState` is skipped for it.
        m_osState.m_cellInfo = initCellInfo();


        // WiMax is read last, after cell info is in place. Any listener registered before `init`
        // hears the initial WiMax state from here.
        setNetworksInfo();
    }
    
    /**
     * Compares the WiMax NetworkInfo now reported with the stored one and reports a change only
     * when its State differs or when WiMax is first seen. A null reading leaves the stored info
     * untouched. Any exception is logged and swallowed, so callers never see a failure.
     */
    public void setNetworksInfo()
    {
    	try
    	{
    		// ===============================================
            // Reading the Wimax state
            // ===============================================
            boolean 		wmxStateChanged = false;
        	NetworkInfo wmxNetInfo 			= OsObjects.factory().connectivityMngr().getWimaxNetworkInfo();
        	if (wmxNetInfo!=null)
            {
        		NetworkInfo.State wmxState = wmxNetInfo.getState();
        		// The first non-null reading counts as a change, so the listener hears the initial
        		// WiMax state.
        		if (m_osState.m_wimaxInfo==null)
				{
        			m_osState.m_wimaxInfo = new WeFiWimaxInfo(wmxNetInfo);
					wmxStateChanged = true;
				}
        		else
        		{
        			NetworkInfo wmxPrevNetInfo = m_osState.m_wimaxInfo.getWimaxNetworkInfo();
	        		// When the stored info holds no NetworkInfo, the new one is not stored and no
	        		// change is reported.
	        		if (wmxPrevNetInfo != null)
	        		{
	        			NetworkInfo.State wmxPrevState = wmxPrevNetInfo.getState();
		        		// Only the State is compared, so a new NetworkInfo with the same State
		        		// (CONNECTED to CONNECTED) is neither stored nor reported.
		        		if (!wmxState.equals( wmxPrevState))
		        		{
		        			m_osState.m_wimaxInfo.setWimaxNetworkInfo(wmxNetInfo);
		        			wmxStateChanged = true;
		        		}
	        		}
        		}

            	LOG.i("WiMax=",wmxNetInfo);
            	if (wmxStateChanged)
            	{
            		// Only a change into CONNECTED writes the preference. Nothing here sets it
            		// back to false.
            		if (wmxState.equals(NetworkInfo.State.CONNECTED))
            			// Remember current WiMax connect state
            			EnginePrefs.getInstance().setWiMaxWasConnected(true);

            		// The listener is called after the stored info is updated, so it reads the new
            		// WiMax state from `m_osState`.
            		if (m_osLstnr != null)
	            		m_osLstnr.onWiMaxStateChanged (m_osState);
            	}
            }
    	}
    	catch (Exception e)
    	{
    		LOG.e(Log.getStackTraceString(e));
    	}
    	
    }
    

    /**
     * Builds a fresh cell-info object from the cell commands: data activity and state, cell and
     * phone type, data availability, operator and SIM details, and location. RSSI starts at -1000.
     */
    private WeFiCellInfo initCellInfo ()
    {
        final CellCommands cellCmds = OsObjects.factory().cellCmds();
        WeFiCellInfo cellInfo = new WeFiCellInfo();
        WeFiCellDataActivity cellActvty = cellCmds.getCellDataActivity(null);
        cellInfo.setCellDataActivity(cellActvty);
        cellInfo.setCellDataState(cellCmds.getCellDataState(null));

        cellInfo.setCellType (cellCmds.getCellType (null));
        cellInfo.setRssi (-1000);
        cellInfo.setIsDataAvailable(cellCmds.isDataAvailable());

        // This second `getCellType` call, passed UNKNOWN, decides the stored cell type and
        // overwrites the value set above.
        WeANDSFCellType newCellType = cellCmds.getCellType (WeANDSFCellType.UNKNOWN);
        cellInfo.setCellType (newCellType);
        WeFiCellPhoneType newPhoneType = cellCmds.getPhoneType (WeFiCellPhoneType.NONE);
        cellInfo.setCellPhoneType (newPhoneType);
        // Operator and SIM data come first. `setCellLocation` then also diffs the location and may
        // send events against `m_osState`.
        setNonEventCellInfo(cellInfo);
        setCellLocation(cellInfo);

        return cellInfo;
    }

    /**
     * Copies operator, device, SIM, voicemail, subscriber and APN values onto the given info with
     * no change detection. `extractCellState` reruns it on every refresh to keep them current.
     */
    private void setNonEventCellInfo(WeFiCellInfo cellInfo)
    {

        CellCommands cellCmds = OsObjects.factory().cellCmds();
        cellInfo.setHomeNetworkOperatorId(cellCmds.getSimOperator());
        cellInfo.setHomeNetworkOperatorName(cellCmds.getSimOperatorName());
        cellInfo.setCurrentNetworkOperatorId(cellCmds.getNetworkOperator());
        cellInfo.setCurrentNetworkOperatorName(cellCmds.getNetworkOperatorName());
        cellInfo.setDeviceId(cellCmds.getDeviceId());
        cellInfo.setDeviceSoftwareVersion(cellCmds.getDeviceSoftwareVersion());
        cellInfo.setCellRoamingType(cellCmds.getRoamingState());
        cellInfo.setLine1Number(cellCmds.getLine1Number());
        cellInfo.setNetworkCountryIso(cellCmds.getNetworkCountryIso());

        cellInfo.setSimCountryIso(cellCmds.getSimCountryIso());
        cellInfo.setSimSerialNumber(cellCmds.getSimSerialNumber());
        cellInfo.setSimState(cellCmds.getSimState(null));
        cellInfo.setVoiceMailAlphaTag(cellCmds.getVoiceMailAlphaTag());
        cellInfo.setVoiceMailNumber(cellCmds.getVoiceMailNumber());
        cellInfo.setSubscriberId(cellCmds.getSubscriberId());
        cellInfo.setApn(cellCmds.getAPN());

    }

    /**
     * Refreshes the location of the cell info already held in the state.
     */
    public void setCellLocation ()
    {
        setCellLocation(m_osState.m_cellInfo);
    }
    /**
     * Captures the previous GSM and CDMA locations before overwriting them, so that
     * `sendLocationChangedEvents` can diff old against new. A null info is only logged.
     */
    public void setCellLocation(WeFiCellInfo cellInfo)
    {
    	if (cellInfo!=null)
    	{
	        // Keep the previous location to detect changes
	        CdmaCellLocation prevCdmaCellLoc = cellInfo.getCdmaCellIdentity();
	        GsmCellLocation prevGsmCellLoc = cellInfo.getGsmCellIdentity();
	
	        CellCommands cellCmds = OsObjects.factory().cellCmds();
	        CellLocation cellLoc = cellCmds.getCellLocation();
	        // A null location clears both kinds, so a later non-null reading is treated as a
	        // change by the diff.
	        if (cellLoc == null)
	        {
	            cellInfo.setCellLocation ((GsmCellLocation) null);
	            cellInfo.setCellLocation ((CdmaCellLocation) null);
	        }
	        else if (GsmCellLocation.class.equals (cellLoc.getClass()))
	            cellInfo.setCellLocation ((GsmCellLocation) cellLoc);
	        else if (CdmaCellLocation.class.equals (cellLoc.getClass()))
	            cellInfo.setCellLocation ((CdmaCellLocation) cellLoc);
	
	        sendLocationChangedEvents (cellInfo, prevCdmaCellLoc, prevGsmCellLoc);
    	}
    	else
    	{
    		LOG.e("OsContext.setCellLocation: received cellInfo=null");
    	}
    }

    /**
     * Works out three change flags from the old and new locations. The GSM comparison is tried
     * first, then CDMA. Example: previous GSM cid 100 and lac 5, new cid 101 and lac 5, so only
     * `onCidOrBsidChanged` fires. If there was no location before and a GSM one now, no branch can
     * compare them, and all three flags become true, including `sidChanged`.
     */
    private void sendLocationChangedEvents (WeFiCellInfo cellInfo, CdmaCellLocation prevCdmaCellLoc, GsmCellLocation prevGsmCellLoc)
    {
        boolean cidOrBsidChanged;
        boolean lacOrNidChanged;
        boolean sidChanged;

        CdmaCellLocation cdmaCellLoc = cellInfo.getCdmaCellIdentity ();
        GsmCellLocation gsmCellLoc = cellInfo.getGsmCellIdentity ();

        if ((gsmCellLoc != null) && (prevGsmCellLoc != null))
        {
            cidOrBsidChanged =  (gsmCellLoc.getCid() != prevGsmCellLoc.getCid());
            lacOrNidChanged =  (gsmCellLoc.getLac() != prevGsmCellLoc.getLac());
            sidChanged = false;
        }
        else if ((cdmaCellLoc != null) && (prevCdmaCellLoc != null))
        {
            cidOrBsidChanged = (cdmaCellLoc.getBaseStationId() != prevCdmaCellLoc.getBaseStationId());
            lacOrNidChanged = (cdmaCellLoc.getNetworkId() != prevCdmaCellLoc.getNetworkId());
            sidChanged = (cdmaCellLoc.getSystemId() != prevCdmaCellLoc.getSystemId());
        }
        else if ((gsmCellLoc == null) && (cdmaCellLoc == null) && (prevGsmCellLoc == null) && (prevCdmaCellLoc == null))
        {
            // Do not change anything.
            cidOrBsidChanged = false;
            lacOrNidChanged = false;
            sidChanged = false;
        }
        else
        {
            // We can not detect changes, so we assume any is changed.
            cidOrBsidChanged = true;
            lacOrNidChanged = true;
            sidChanged = true;
        }

        // Cell type, phone type, operator data and WiMax are refreshed first. Any type events
        // therefore fire before the location events below.
        if (m_osState.m_cellInfo != null)
            extractCellState (m_osState.m_cellInfo);
        // The refreshed state is pushed to the setter before any location callback runs.
        m_osSetter.setOsState (m_osState);
        // Each callback has its own try, so one failing call does not stop the rest. Errors go to
        // the error reporter and are not rethrown.
        if (m_osLstnr != null)
        {
            if (cidOrBsidChanged)
            {
                try
                {
                    m_osLstnr.onCidOrBsidChanged (m_osState);
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
            if (lacOrNidChanged)
            {
                try
                {
                    m_osLstnr.onLacOrNidChanged (m_osState);
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
            if (sidChanged)
            {
                try
                {
                    m_osLstnr.onCellSidChanged (m_osState);
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
        }
    }

    /**
     * Refreshes operator data and WiMax, then queries cell type and phone type. The current values
     * are passed to those queries as the fallback. Old values are kept to detect a change, the
     * state is pushed to the setter, and only after that do the change callbacks fire.
     */
    private void extractCellState (WeFiCellInfo cellInfo)
    {
        try
        {
            CellCommands cellCmds = OsObjects.factory().cellCmds();

            setNonEventCellInfo(cellInfo);

            // May fire `onWiMaxStateChanged` before the cell-type callbacks below.
            setNetworksInfo();

            WeANDSFCellType newCellType = cellCmds.getCellType (cellInfo.getCellType());
            WeANDSFCellType oldCellType = cellInfo.getCellType();
            cellInfo.setCellType (newCellType);

            WeFiCellPhoneType newPhoneType = cellCmds.getPhoneType (cellInfo.getCellPhoneType());
            WeFiCellPhoneType oldPhoneType = cellInfo.getCellPhoneType();
            cellInfo.setCellPhoneType (newPhoneType);

            m_osSetter.setOsState (m_osState);

            // `equals` is called on the new value, so a null from `getCellType` throws. The outer
            // catch then reports it, and the phone-type check is skipped.
            if (m_osLstnr != null && !newCellType.equals( oldCellType))
            {
                try
                {
                    m_osLstnr.onCellTypeChanged (m_osState);
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
            if (m_osLstnr != null && !newPhoneType.equals (oldPhoneType))
            {
                try
                {
                    m_osLstnr.onCellPhoneTypeChanged (m_osState);
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }


    }
    
    
    /**
     * Reads the platform battery Intent's extras into the state's battery info. Plugged, health
     * and status are mapped through `fromInt` in separate try blocks, so a failed mapping leaves
     * only that field unchanged. A missing plugged extra maps to BATTERY, and a missing health or
     * status extra maps to UNKNOWN.
     */
    public void extractBatteryInfo(Intent receivedIntent)
    {
        try
        {
            int plugged = receivedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, WeFiPowerSupply.BATTERY.getValue());
            WeFiPowerSupply bp = WeFiPowerSupply.fromInt(plugged);
            osState().batteryInfo().setPlugged(bp);

            int level = receivedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = receivedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);      
            osState().batteryInfo().setLevel(level);
            osState().batteryInfo().setScale(scale);            
        }
        catch (Exception e)
        {
            LOG.e("Error getting power supply: ", e.toString());
        }

        try
        {
            int health = receivedIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, WeFiBatteryHealth.UNKNOWN.getValue());
            WeFiBatteryHealth bh = WeFiBatteryHealth.fromInt(health);
            osState().batteryInfo().setHealth(bh);
        }
        catch (Exception e)
        {
            LOG.e("Error getting battery health: ", e.toString());
        }

        try
        {
            int status = receivedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, WeFiBatteryStatus.UNKNOWN.getValue());
            WeFiBatteryStatus bs = WeFiBatteryStatus.fromInt(status);
            osState().batteryInfo().setStatus(bs);
        }
        catch (Exception e)
        {
            LOG.e("Error getting battery health: ", e.toString());
        }

        // The reads from here on are outside any try block, so an exception in them propagates to
        // the caller.
        int icon = receivedIntent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
        osState().batteryInfo().setIconSmall(icon);

        // This later read is the one that stays: with EXTRA_LEVEL absent the stored level ends as
        // 0, not the -1 written above. The same holds for scale below.
        int level = receivedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        osState().batteryInfo().setLevel(level);

        boolean present = receivedIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        osState().batteryInfo().setPresent(present);

        int scale = receivedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        osState().batteryInfo().setScale(scale);

        // Stored as the Intent gives them. The platform reports temperature in tenths of a degree
        // Celsius and voltage in millivolts.
        int temperature = receivedIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        osState().batteryInfo().setTemperature(temperature);

        int voltage = receivedIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        osState().batteryInfo().setVoltage(voltage);

        // `getStringExtra` returns null when the extra is absent, so technology may be stored as
        // null.
        String technology = receivedIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        osState().batteryInfo().setTechnology(technology);
        LOG.d("New battery state = ",osState().batteryInfo());
    }
        

    /**
     * Refreshes cell type, phone type, operator data and WiMax for the held cell info without
     * touching the location.
     */
    public void extractCellState ()
    {
        extractCellState(m_osState.m_cellInfo);
    }

    public OSEventsLstnr getOsLstnr ()
    {
        return m_osLstnr;
    }

    /**
     * A null listener turns every OS-event callback off. Each event checks the field when it
     * fires, so a change takes effect from the next event.
     */
    public void setOsLstnr (OSEventsLstnr osLstnr)
    {
        m_osLstnr = osLstnr;
    }

    public InnerOSState osState ()
    {
        return m_osState;
    }

    /**
     * Only this context's reference changes. The setter receives the new object on the next push
     * from `sendLocationChangedEvents` or `extractCellState`.
     */
    void setOsState (InnerOSState osState)
    {
        m_osState = osState;
    }

    public OsStateSetter getOsSetter ()
    {
        return m_osSetter;
    }

    void setOsSetter (OsStateSetter osSetter)
    {
        m_osSetter = osSetter;
    }

    public BroadcastWiFiData getLastResolvedWiFiData ()
    {
        return m_lastResolvedWiFiData;
    }

    /**
     * The value is logged on each set to trace which WiFi data was last resolved.
     */
    public void setLastResolvedWiFiData (BroadcastWiFiData lastResolvedWiFiData)
    {
        m_lastResolvedWiFiData = lastResolvedWiFiData;
        LOG.d("m_lastResolvedWiFiData=",m_lastResolvedWiFiData);
    }

    public boolean getProfilesChanged ()
    {
        return m_profilesChanged;
    }

    public void setProfilesChanged (boolean profilesChanged)
    {
        m_profilesChanged = profilesChanged;
    }

    /**
     * The flag starts true, so the first foreign event is skipped until this is called.
     */
    public void doNotIgnoreForeign ()
    {
        setIgnoreNextForeign (false);
    }

    public void setIgnoreNextForeign (boolean ignoreNextForeign)
    {
        LOG.ds ("m_ignoreNextForeign: "+m_ignoreNextForeign," -> "+ignoreNextForeign," ");
        m_ignoreNextForeign = ignoreNextForeign;
    }

    /**
     * The read is logged on each call, so how often the flag is consulted shows up in the trace.
     */
    public boolean getIgnoreNextForeign ()
    {
        LOG.ds ("m_ignoreNextForeign = "+m_ignoreNextForeign," ");
        return m_ignoreNextForeign;
    }

    public int emptyScanCount ()
    {
        return m_emptyScanCount;
    }

    /**
     * Counts consecutive empty scans. Nothing here resets it; callers do that through
     * `setEmptyScanCount`.
     */
    public void incrementEmptyScanCount ()
    {
        m_emptyScanCount ++;
    }

    public void setEmptyScanCount (int emptyScanCount)
    {
        m_emptyScanCount = emptyScanCount;
    }

    public long lastConnectResolvedTime ()
    {
        return m_lastConnectResolvedTime;
    }

    public void setLastConnectResolvedTime (long lastConnectResolvedTime)
    {
        m_lastConnectResolvedTime = lastConnectResolvedTime;
    }

    public String lastKnownAttemptedMac ()
    {
        return m_lastKnownAttemptedMac;
    }

    public void setLastKnownAttemptedMac (String lastKnownAttemptedMac)
    {
        m_lastKnownAttemptedMac = lastKnownAttemptedMac;
    }

    public String lastConnectRequest ()
    {
        LOG.ds ("m_lastConnectRequest = ",m_lastConnectRequest," ");
        return m_lastConnectRequest;
    }

    public void setLastConnectRequest (String lastConnectRequest)
    {
        // Both the old and new value are logged, so the trace shows each transition of the last
        // connect request.
        LOG.ds ("Setting m_lastConnectRequest: ",m_lastConnectRequest," -> ",lastConnectRequest," ");
        m_lastConnectRequest = lastConnectRequest;
    }

    public long lastResolvedEventTime ()
    {
        return m_lastResolvedEventTime;
    }

    public void setLastResolvedEventTime (long lastResolvedEventTime)
    {
        m_lastResolvedEventTime = lastResolvedEventTime;
    }

    /**
     * `m_lastEnablingTime` starts at 0, so before `setLastEnablingTimeNow` is called this returns
     * the whole current epoch time in milliseconds. Any check for a recent enabling then fails.
     */
    public long timePassedFromlastEnabling()
    {
        return System.currentTimeMillis()-m_lastEnablingTime;
    }

    public void setLastEnablingTimeNow()
    {
        m_lastEnablingTime = System.currentTimeMillis();
    }

    /**
     * Works the same way as `timePassedFromlastEnabling`: until `setLastScreenOnTimeNow` runs, the
     * start time is 0 and the result is the full epoch time.
     */
    public long timePassedFromlastScreenOn()
    {
        return System.currentTimeMillis()-m_lastScreenOnTime;
    }

    public void setLastScreenOnTimeNow()
    {
        m_lastScreenOnTime = System.currentTimeMillis();
    }
 }
