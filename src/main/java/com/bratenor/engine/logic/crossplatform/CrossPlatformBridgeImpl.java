/*
 * Connects the Android engine to the cross-platform core. Android-side events, counters and SDK
 * request objects are converted, mostly through CrossConversion and General, into core types and
 * handed to managers reached through static CoreFactory accessors. Results come back the same way,
 * converted into SDK types. init must run first: it stores the engine context and bandwidth
 * observer, builds the suppliers, behavior manager and core, and then sends a WeFiStart
 * notification; stop destroys the core and clears the global factories. The class also keeps a
 * degraded-service timestamp, which activateDegradeIfRequired uses to reset the degraded flags
 * once 120 seconds have passed.
 */
package com.bratenor.engine.logic.crossplatform;

import com.bratenor.base.WeFiTimeType;
import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.impl.DeviceAndOsProviderImpl;
import com.bratenor.engine.logic.crossplatform.impl.PackageSupplierImpl;
import com.bratenor.engine.logic.crossplatform.impl.ScannerImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServerTalkerDataSupplierImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServiceDetectorImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServiceRequestProvider;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.engine.wimax.AndroidWimaxImpl;
import com.bratenor.file.FileGlobals;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFCellInfo;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiLocationSource;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.WfVersion;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The bridge between the android engine and the cross platform core engine.
 *
 */
public class CrossPlatformBridgeImpl implements CrossPlatformBridge
{
    // The logger
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CrossPlatformBridge);
    // The OS id reported to the server for Android.
    private static final int  SERVER_ANDROID_OS_VERSION = 40000;
    // Attributes
    private BehaviorMgrItf m_bMgr;
    private LoggerFactory m_loggerFactory;
    private EngineContext m_engnCtx;
    /**
     * Set only by SetObserver and cleared by stop. reportScan dereferences it without a check, so
     * a non-null observer must be set before any scan is reported.
     */
    private ScannerObserverItf m_scannerObsrvr;
    /**
     * Stored by init and passed to every bandwidth probe that doBandwidthCheck creates.
     */
    private WfBandwidthProbeObserverItf m_bandwidthObsrvr;
    /**
     * Created on the first findWifi call that has results, then reused; it holds no state of its
     * own.
     */
    private WeANDSFSearchComparar m_comparer;
    /**
     * Local time in milliseconds of the last SetDegradedService call; -1 means no degraded flag is
     * pending. ResetDegradedService writes -1 back.
     */
    private long m_lastDegradedTime = -1;
    /**
     * 120000 ms is two minutes. A stored degraded time older than this makes
     * activateDegradeIfRequired reset the degraded flags.
     */
    protected final static long TIME_FROM_LAST_DEGRADED_TIME = 120000L;

    /**
     * Initializes the cross platform engine.
     */
    @Override
    public void init(EngineContext engnCtx, TInitMode initMode, ApMgrObserverItf apMnObsrvr,
                     ServerTalkerObserverItf srvrTkrObsrvr,
                     WfBandwidthProbeObserverItf bandwidthObsrvr,
                     WeFiMeasurementsLstnr measurementsLstnr,
                     TDeviceOperationMode opMode, TPowerSupply powerSupply,
                     TScreenState screenState,
                     TWiFiCardState wifiCardState,
                     TCellCardState cellCardState,
                     TConnMode connectionMode,
                     WfCacheConfigItf cacheConfig) throws Exception {
                // Set attributes
        m_engnCtx = engnCtx;
        // Both fields must be set before initCoreFactory runs, because it reads m_engnCtx for
        // battery data and for the start notification. doBandwidthCheck later relies on
        // m_bandwidthObsrvr.
        m_bandwidthObsrvr = bandwidthObsrvr;
                // Initialize the core factories
        initCoreFactory(initMode, apMnObsrvr, srvrTkrObsrvr, engnCtx, measurementsLstnr,
                        opMode, powerSupply, screenState, wifiCardState, cellCardState, connectionMode,
                        cacheConfig);

                /**
                 * If a connection exist to the cell network, but the cell network was not
                 * registered yet in the core engine, let the cell manager know.
                 */
        if (m_engnCtx.osState().wifiState() != WiFiState.CONNECTED &&
            m_engnCtx.osState().cellInfo().getCellDataState() == WeFiCellDataState.CONNECTED)
        {
            // Runs only when WiFi is not connected but cell data is. The core was just created, so
            // the cell manager is told about the current cell, together with the host
            // application's own traffic totals.
            TrafficMeasurement hostTotalTraffic = TrafficCounter.readHostAppTraffic();
            Traffic hostTraffic = CrossConversion.fromTrafficMeasurement(hostTotalTraffic);
            // cellMngr() resolves through CoreFactory, so this call only works after
            // initCoreFactory has created the core.
            cellMngr().SetCellConnected(new AndroidCellImpl(m_engnCtx.osState().cellInfo()), hostTraffic);
        }
    }

    /**
     * Initializes the cross platform engine with all its needed configurations.
     * @param initMode
     * @param apMnObsrvr
     * @param srvrTkrObsrvr
     * @param engnCtx
     * @param measurementsLstnr
     * @param opMode
     * @param powerSupply
     * @param screenState
     * @param wifiCardState
     * @param cellCardState
     * @param connectionMode
     * @param cacheConfig
     * @throws WfException
     */
    private void initCoreFactory(TInitMode initMode, ApMgrObserverItf apMnObsrvr,
                           ServerTalkerObserverItf srvrTkrObsrvr,
                           EngineContext engnCtx, WeFiMeasurementsLstnr measurementsLstnr,
                           TDeviceOperationMode opMode, TPowerSupply powerSupply,
                           TScreenState screenState,
                           TWiFiCardState wifiCardState,
                           TCellCardState cellCardState,
                           TConnMode connectionMode,
                           WfCacheConfigItf cacheConfig) throws WfException
    {
                    // Instantiate the Server Talker data and Scanner suppliers
        ServerTalkerDataSupplierItf srvrTalkerDataSup = new ServerTalkerDataSupplierImpl(engnCtx);
        // These suppliers are handed to CoreFactory.Create below; the core then reads Android-side
        // data through them rather than through this class.
        ScannerItf scanner = new ScannerImpl(engnCtx);
                    // The service detector
        WfServiceDetectionNotifierItf srvcDetector = new ServiceDetectorImpl(measurementsLstnr);
                   // The behavior manager
        m_bMgr = BehaveFactory.Create(SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation());
                   // system action request provider
        WfSystemRequestProviderItf systemRequestProvider = new ServiceRequestProvider(engnCtx);
                   // Get battery state and percent.
        WeFiBatteryStatus batteryStatus = m_engnCtx.osState().batteryInfo().getStatus();
        // The battery status is converted to the core's charging-state enum. It is read from
        // m_engnCtx, which init sets before calling this method.
        TBatteryChargingState chargingState = CrossConversion.fromWeFiBatteryStatus(batteryStatus);
        int batteryPercent = m_engnCtx.osState().batteryInfo().getChargePercentage();
                   // Device & OS data provider
        WfDeviceAndOsItf deviceAndOsDataProvider = new DeviceAndOsProviderImpl();
                   // Package info data provider
        WfPackageSupplierItf packageSupplier = new PackageSupplierImpl();
                    // Current WeFiStart notif
        WeFiStart notifyWeFiStart = getWeFiStartNotif(connectionMode);
        // Defaults to unlocked and switches to locked only when ScreenUtils reports a lock;
        // notifyScreenStatus derives the lock the same way. The start notification built above is
        // sent to the behavior manager only after CoreFactory.Create has run.
        TScreenLock screenLock = TScreenLock.SLK_SCREEN_UNLOCKED;
        if(ScreenUtils.isScreenLock(SingleServiceContext.getInstance().App()))
        {
            screenLock = TScreenLock.SLK_SCREEN_LOCKED;
        }
                    // WeFi version
        WfVersion version = WfVersion.Create(
                WeFiVersionManager.getMajor(),
                WeFiVersionManager.getMinor(),
                WeFiVersionManager.getBuild(),
                WeFiVersionManager.getRevision()
        );

                    // Initialize WeFi core
        CoreFactory.Create(SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), version, deviceAndOsDataProvider, packageSupplier,
                            apMnObsrvr, srvrTkrObsrvr, srvrTalkerDataSup, scanner,
                            srvcDetector, m_bMgr, cacheConfig, systemRequestProvider, initMode,
                            opMode, powerSupply, screenState, screenLock, wifiCardState, cellCardState, connectionMode,
                            chargingState, batteryPercent);
                    // Notify the application initialization start
        m_bMgr.Notify(notifyWeFiStart);
    }

    /**
     * Get the preliminary connection status when the application has been initialized.
     * @param connectionMode
     * @return
     */
    private WeFiStart getWeFiStartNotif(TConnMode connectionMode) {
         // System services
        WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
        // apMan and osState may be null. Each later use checks them and falls back to a default:
        // WiFi state UNKNOWN, network id 0, no mobile or WiMAX connection, profile status
        // PFS_UNKNOWN.
        ApListManItf apMan = m_engnCtx.apMan();
        OSState osState = m_engnCtx.osState();
                     // Get current Wifi state and data
        WiFiState wState = WiFiState.UNKNOWN;
        // With no OS state the WiFi state stays UNKNOWN before it is converted to the core enum.
        if (osState != null)
        {
            wState = osState.wifiState();
        }
        TWiFiState wifiState = CrossConversion.fromWiFiState(wState);
        // The WiFi interface counters are read now, so the notification carries the traffic totals
        // as of engine start.
        TrafficMeasurement wifiMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
        Traffic wifiTraffic = CrossConversion.fromTrafficMeasurement(wifiMeasurement);
        // The connected BSSID is taken from the WiFi commands object as returned and is passed
        // into the notification without a null check.
        Bssid bssid = wifiCmds.getConnectedBSSID();
        // Get current network Id
        long cnr = 0;
        // The current network id is 0 when there is no AP list manager.
        if (apMan != null) {
            cnr = apMan.cnrId();
        }
        // Get current SSID
        Ssid ssid = null;
        // A null SSID string leaves ssid null. Otherwise the string is encoded with the platform
        // default charset, and the byte count, not the character count, is passed as the length.
        // For example, "Cafe" gives 4 bytes, while non-ASCII characters can take more than one
        // byte each.
        String ssidStr = wifiCmds.getConnectedSSID();
        if (ssidStr != null) {
            byte[] ssidBytes = ssidStr.getBytes();
            ssid = new Ssid(ssidBytes, ssidBytes.length);
        }
                    // Get connectivity type(s) state
        TConnMode initialMode = connectionMode;
        // The initial mode is the caller's connectionMode unchanged. Mobile and WiMAX connectivity
        // start false and are set only from non-null OS data.
        boolean mobileConnected = false;
        boolean wimaxConnected = false;
        if (osState != null)
        {
            WeFiCellInfoGetter cellInfoGetter = osState.cellInfo();
            if (cellInfoGetter != null)
            {
                // equals is called on the constant, so a null cell data state reads as not
                // connected.
                mobileConnected = WeFiCellDataState.CONNECTED.equals(cellInfoGetter.getCellDataState());
            }
            WeFiWimaxInfo wimaxInfo = osState.wimaxInfo();
            if (wimaxInfo != null)
            {
                // Missing WiMAX info leaves wimaxConnected false.
                wimaxConnected = wimaxInfo.wimaxConnected();
            }
        }
                    // Read cellular data traffic
        TrafficMeasurement cellMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
        Traffic cellTraffic = CrossConversion.fromTrafficMeasurement(cellMeasurement);
                     // Read WiMAX data traffic
        TrafficMeasurement wimaxMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIMAX);
        Traffic wimaxTraffic = CrossConversion.fromTrafficMeasurement(wimaxMeasurement);
                     // Profile status of any current AP.
        TProfileStatus profStatus = TProfileStatus.PFS_UNKNOWN;
        // The profile status comes from the active access point, if there is one; otherwise it
        // stays PFS_UNKNOWN.
        if (apMan != null)
        {
            AccessPointItf activeAp = apMan.activeAp();
            if (activeAp != null)
            {
                profStatus = activeAp.GetProfileStatus();
            }
        }
                     // Create the WeFiStart notification
        WeFiStart notif = new WeFiStart(WeFiTimeType.localTimeInMillis(),
                wifiState,
                wifiTraffic, cnr, bssid, ssid,
                initialMode, mobileConnected, wimaxConnected,
                cellTraffic, wimaxTraffic, profStatus);


        return notif;
    }

    /**
     * Sets the engine logging level
     * @param logLevel - the logging level
     */
    @Override
    public void setLoggingLevel(int logLevel)
    {
        // Does nothing while no logger factory is held.
        if (m_loggerFactory != null)
            m_loggerFactory.setLoggingLevel(logLevel);
    }

    @Override
    public void SetObserver(ScannerObserverItf observer) {
        m_scannerObsrvr = observer;
    }

    @Override
    public long clientId() {
        WfVolatileParamsItf params = CoreFactory.GetVolatileParams();
        // The client id is read from the core's volatile parameters on every call, so the core
        // must already exist.
        return params.GetCnc();
    }

    @Override
    public int userId() {
        // The user id is persisted through EnginePrefs rather than held in this object.
        return EnginePrefs.getInstance().getUserId();
    }

    @Override
    public void setUserId(int cnu)
    {
        EnginePrefs.getInstance().setUserId(cnu);
    }

    @Override
    public int getOs() {
        // Always reports the fixed Android OS id 40000, whatever the device's actual OS version.
        return SERVER_ANDROID_OS_VERSION;
    }

    @Override
    public void setUserAsGuest( ) {
        // Set user id to be guest
        setUserId(WeFiOverridePrefsDefaults.getInstance().engine_getGuestUserId());
    }

    @Override
    public boolean isUserGuest( ) {
        // A user is a guest only when the stored id equals the configured guest id exactly.
        return EnginePrefs.getInstance().getUserId() == WeFiOverridePrefsDefaults.getInstance().engine_getGuestUserId();
    }

    @Override
    public void reportScan(ArrayList<BeaconItf> beacons, AndroidCellImpl cellInf, boolean isScanByUserRequest) {
        LOG.d("Scanner_OnResults - starting");
        // Scans default to the general trigger. Only user-requested scans are reported as a manual
        // refresh, which lets the core tell the two apart.
        TScanTrigger trigger = TScanTrigger.STR_GENERAL;
        if (isScanByUserRequest)
        {
            trigger = TScanTrigger.STR_USER_MANUAL_REFRESH;
        }
        // Requires SetObserver to have been called with a non-null observer; after stop the
        // observer is null.
        m_scannerObsrvr.Scanner_OnResults(trigger, beacons, cellInf);
        LOG.d("Scanner_OnResults - ended");
    }

    /**
     * Get the behavior manager.
    * @return
    */
    @Override
    public BehaviorMgrItf behaviorMgr() {
        // Null before init has run and after stop.
        return m_bMgr;
    }

    /**
     * Stops all cross-platform activities.
     */
    @Override
    public void stop() {
        // CoreFactory.Destroy runs first to shut down the core's threads before the global
        // factories are cleared. Any exception is reported, and the steps after the failing one
        // are skipped.
        try {
                    // Shut down all core engine threads
            CoreFactory.Destroy();
            // Clean up global factory instances
            WfEncGlobals.SetFactory(null);
            // Each global factory is set to null so that no factory from this run stays reachable
            // after stop.
            FileGlobals.SetFactory(null);
            WfHesGlobals.SetFactory(null);
            WfNetGlobals.SetFactory(null);
            TimeGlobals.SetFactory(null);
            WfSqliteGlobals.SetFactory(null);
            // Clean up the rest of objects
            m_scannerObsrvr = null;
            // Dropping the behavior manager makes behaviorMgr() return null until init runs again.
            m_bMgr = null;
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    /**
     * Do bandwidth check.
     * @return A boolean value true if the bandwidth check started.
     */
    @Override
    public boolean doBandwidthCheck(TConnType conType) {
        String state;
        boolean bwStarted = false;
        try {
            // A new probe is created on every call with the stored bandwidth observer, and it is
            // started for the given connection type. A false result means the probe did not start;
            // an exception is reported and leaves the result false.
            bwStarted = CoreFactory.CreateBandwidthProbe(m_bandwidthObsrvr).Start(conType, null);
            if (bwStarted) {
                state = "Started";
            } else {
                state = "NOT started cause traffic reduce";
            }
            // Shows a debug toast with the connection type and whether the probe started.
            SingleWeFiApp.debugToast(false, conType, " BW ", state);
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return bwStarted;
    }

    @Override
    public void notifyNotificationCleared() {
        LOG.d("CrossPlatformBridgeImpl.notifyNotificationCleared");
        // Forwards straight to the AP manager; the core must exist.
        CoreFactory.GetApMgr().OnNotificationCleared();
    }

    @Override
    public void OnProfileRemovedByUser(TBeaconType beaconType, String ssidStr, WeANDSFEncryptionType encType) {
        LOG.d("CrossPlatformBridgeImpl.OnProfileRemovedByUser: TBeaconType=", beaconType, ", Ssid=",ssidStr, ", WeANDSFEncryptionType=", encType);
        // Ssid.FromString can yield null. That case is logged as an error, but the call is still
        // forwarded to the AP manager with the null SSID.
        Ssid ssid = Ssid.FromString(ssidStr);
        // The SDK encryption type is converted to the core's encryption mode before forwarding.
        TEncMode encMode = CrossConversion.fromWeANDSFEncryptionType(encType);
        if (ssid == null)
        {
            LOG.e("CrossPlatformBridgeImpl.OnProfileRemovedByUser: Got ssid==null, ssidStr=", ssidStr);
        }
        CoreFactory.GetApMgr().OnProfileRemovedByUser(beaconType, ssid, encMode);
    }

    @Override
    public boolean hasBetterConnectionOptions() {
        // The result is taken from the AP manager and is only logged here.
        boolean retVal = CoreFactory.GetApMgr().HasBetterConnectionOptions();
        LOG.i("HasMoreConnectionOptions returning "+retVal);
        return retVal;
    }

    @Override
    public void SetDegradedService(Bssid bssid, boolean degraded) {
        LOG.d("Setting degraded flag for ", bssid , " to " + degraded);
        // The flag is set in the core first, and then the time is recorded so that
        // activateDegradeIfRequired can clear the flag two minutes later.
        CoreFactory.GetApMgr().SetDegradedService(bssid, degraded);
        setLastDegradedTime(WeFiTimeType.localTimeInMillis());
    }

    @Override
    public WfCellMgrItf cellMngr() {
        // Fetched from CoreFactory on every call rather than cached, so it follows the current
        // core instance.
        return CoreFactory. GetCellMgr();
    }

    @Override
    public void stayingConnectedToCell() {
        cellMngr().DecidedToStayConnected();
    }

    @Override
    public void notifyCellTechChanged(AndroidCellImpl cellInf) {
        // The mobile interface counters are read at the moment of the change, and their rx and tx
        // byte totals are passed with the current time.
        TrafficMeasurement trafficMeasure = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
        LOG.d("CrossPlatformBridgeImpl.notifyCellTechChanged: traffic= ", trafficMeasure);
        cellMngr().NotifyCellTechChanged(WeFiTimeType.localTimeInMillis(), cellInf, trafficMeasure.getRxBytes(), trafficMeasure.getTxBytes());
    }

    @Override
    public void notifyCellRssiChanged(int newRssi) {
        LOG.d("CrossPlatformBridgeImpl.notifyCellRssiChanged: newRssi= ",String.valueOf(newRssi));
        // The new cell signal strength is forwarded with the current local time.
        cellMngr().NotifyRssiChanged(WeFiTimeType.localTimeInMillis(), newRssi);
    }

    private WfWimaxMgrItf wimaxMgr() {
        return CoreFactory.GetWimaxMgr();
    }


    @Override
    public void SetWimaxConnected() {
        // Both the WiMAX interface counters and the host application's own traffic are read and
        // converted. The WiMAX details come from the OS state held in the engine context.
        TrafficMeasurement trafficMeasure = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIMAX);
        TrafficMeasurement hostTrafficMeasure = TrafficCounter.readHostAppTraffic();
        LOG.d("CrossPlatformBridgeImpl.SetWimaxConnected: traffic= ", trafficMeasure , ", wefiOwnTraffic=",hostTrafficMeasure);
        Traffic traffic = CrossConversion.fromTrafficMeasurement(trafficMeasure);
        Traffic hostTraffic = CrossConversion.fromTrafficMeasurement(hostTrafficMeasure);
        wimaxMgr().SetWimaxConnected(WeFiTimeType.localTimeInMillis(), new AndroidWimaxImpl(m_engnCtx.osState().wimaxInfo()), traffic, hostTraffic);
    }

    @Override
    public void SetWimaxDisconnected() {
        // The disconnect reason is read from the OS state's WiMAX info and converted to the core's
        // reason enum.
        WeFiConnectEndReason endReason = m_engnCtx.osState().wimaxInfo().getDisconnectReason();
        LOG.d("CrossPlatformBridgeImpl.SetWimaxDisconnected: disconnect reason: ", endReason);
        TDisconnectReason disconnectReason = CrossConversion.fromWeFiConnectEndReason(endReason);
        wimaxMgr().SetWimaxDisconnected(WeFiTimeType.localTimeInMillis(), disconnectReason);
    }

    @Override
    public void notifyWiFiEnabledStatus(boolean isEnabled, long rxBytes, long txBytes) {
        // Only two card states are reported: switched on or off. The given byte counters are
        // passed along unchanged.
        TWiFiCardState state = isEnabled ? TWiFiCardState.WCD_SWITCHED_ON : TWiFiCardState.WCD_SWITCHED_OFF;
        CoreFactory.GetSystemStateMgr().SetWiFiCardState(state, rxBytes, txBytes);
    }

    @Override
    public void notifyScreenStatus(boolean isScreenOn) {
        // The screen on/off state comes from the argument, while the lock state is queried from
        // the device at the time of the call.
        TScreenState state = isScreenOn ? TScreenState.SST_SCREEN_ON : TScreenState.SST_SCREEN_OFF;
        TScreenLock screenLock = TScreenLock.SLK_SCREEN_UNLOCKED;
        if (ScreenUtils.isScreenLock(SingleServiceContext.getInstance().App()))
        {
            screenLock = TScreenLock.SLK_SCREEN_LOCKED;
        }
        CoreFactory.GetSystemStateMgr().SetScreenState(state, screenLock);
    }

    @Override
    public void notifyCellEnabledStatus(boolean isEnabled, long rxBytes, long txBytes) {
        // The boolean maps to a switched-on or switched-off cell card state, and the byte counters
        // are forwarded unchanged.
        TCellCardState state = isEnabled ? TCellCardState.CCS_SWITCHED_ON : TCellCardState.CCS_SWITCHED_OFF;
        CoreFactory.GetSystemStateMgr().SetCellCardState(state, rxBytes, txBytes);
    }

    @Override
    public void notifyPowerSupply(WeFiPowerSupply currPowerSupply) {
        // The power supply is converted to the core enum before it is forwarded.
        TPowerSupply powerSupply = CrossConversion.fromWeFiPowerSupply(currPowerSupply);
        CoreFactory.GetSystemStateMgr().SetPowerSupply(powerSupply);
    }

    @Override
    public void notifyBatteryChargePercent(int batteryPercentage) {
        // The battery percentage is passed on as given.
        CoreFactory.GetSystemStateMgr().SetBatteryChargePercent(batteryPercentage);
    }

    @Override
    public void notifyBatteryCharge(WeFiBatteryStatus chargeStatus) {
        // The battery charge status is converted to the core's charging-state enum before it is
        // forwarded.
        TBatteryChargingState currState = CrossConversion.fromWeFiBatteryStatus(chargeStatus);
        CoreFactory.GetSystemStateMgr().SetBatteryCharge(currState);
    }

    @Override
    public void notifyLocationDetected(double lat, double longt, WeFiLocationSource locSrc, float accuracy) {
        TLocationSource locationSource = CrossConversion.fromWeFiLocationSource(locSrc);
        // The cast truncates the accuracy toward zero, so 12.9f becomes 12.
        int accInt = (int)accuracy;
        CoreFactory.GetLocationMgr().SetLocation(lat, longt, accInt, locationSource);
    }

    @Override
    public void notifyDeviceOperationMode(boolean isAirplaneMode) {
        // Airplane mode maps to DOM_AIRPLANE_MODE, and anything else to normal mode.
        TDeviceOperationMode mode = isAirplaneMode ? TDeviceOperationMode.DOM_AIRPLANE_MODE : TDeviceOperationMode.DOM_NORMAL_MODE;
        CoreFactory.GetSystemStateMgr().SetDeviceOperationMode(mode);
    }

    @Override
    public void notifyConnectionModeStatus(WeFiConnectionModeType connModeType, AccessPointItf activeAP) {
        // The SDK connection mode is converted to the core's mode and passed to the connection
        // picker with the active access point.
        TConnMode connMode = CrossConversion.fromWeFiConnectionModeType(connModeType);
        LOG.i("Notifying WeFiConnectionModeType=" + connModeType , " to cross type=", connMode);
        CoreFactory.GetConnPicker().SetConnectionMode(connMode, activeAP);
    }

    @Override
    public void SpocDisplayed() {
        // Forwards straight to the AP manager.
        CoreFactory.GetApMgr().SpocDisplayed();
    }

    @Override
    public WfWiFiAvailabilityItf getWiFiAvailability() {
        // Returns the availability object the AP manager provides, without conversion.
        return CoreFactory.GetApMgr().WiFiAvailability();
    }


    @Override
    public void ResetDegradedService() {
        LOG.d("reset degraded service attribute for all APs");
        // Clears the flag for every access point. Writing -1 then stops activateDegradeIfRequired
        // from firing again until the next SetDegradedService call.
        CoreFactory.GetApMgr().ResetDegradedService();
        setLastDegradedTime(-1);
    }

    @Override
    public ArrayList<WfOpnRealmItf> getRealms() {
        // Returns the realm manager's list as provided, not a copy made here.
        return CoreFactory.GetOpnRealmMgr().GetRealms();
    }

    @Override
    public boolean wasHomeAffinityDefined() {
       return CoreFactory.GetApMgr().WasHomeAffinityDefined();
    }

    @Override
    public WeFiAPInfo getMostAvailableAP() {
        // The recommended access point is cloned into an SDK info object, so callers get the
        // cloned object rather than the core's access point.
        WfWiFiAvailabilityItf wifiAvailability = CoreFactory.GetApMgr().WiFiAvailability();
        AccessPointItf recommendedAp = wifiAvailability.RecommendedAccessPoint();
        return General.cloneAccessPointItf(recommendedAp);
    }

    @Override
    public void saveRealmCredentials(String realmId, String userName, String password) throws WfException {
        CoreFactory.GetOpnRealmMgr().SetRealmCredentials(realmId, userName, password);
    }

    @Override
    public WeFiOpnRealmInfo getRealmInfo(String realmId) {
        WfOpnRealmItf rlm = CoreFactory.GetOpnRealmMgr().GetRealm(realmId);
        // The core realm is cloned into the SDK realm info type, and both are logged.
        WeFiOpnRealmInfo weFiOpnRealmInfo = General.cloneWfOpnRealmItf(rlm);
        LOG.d("getRealmInfo: for realmId=", realmId, ", WfOpnRealmItf=", rlm, ", weFiOpnRealmInfo=", weFiOpnRealmInfo);
        return weFiOpnRealmInfo;
    }

    @Override
    public void ForceWisprLogin() {
        // Forwards straight to the AP manager's ForceLogin.
        CoreFactory.GetApMgr().ForceLogin();
    }

    @Override
    public void ForceServerTalk() throws WfException {
        // Asks the server talker to talk now; a WfException from the core propagates to the
        // caller.
        CoreFactory.GetServerTalker().ForceTalking(null);
    }

    private long getLastDegradedTime() {
        return m_lastDegradedTime;
    }

    private void setLastDegradedTime(long lastDegradedTime) {
        // Every change is logged, including a reset to -1.
        m_lastDegradedTime = lastDegradedTime;
        LOG.d("setLastDegradedTime to " + m_lastDegradedTime);
    }

    @Override
    public void activateDegradeIfRequired() {
        long lastDegradedTime = getLastDegradedTime();
        // For example, with a degraded time of 1,000,000 ms, a call at 1,100,000 does nothing
        // because the gap of 100,000 ms is not over the limit. A call at 1,120,001 resets the
        // flags. A gap of exactly 120,000 ms does not reset.
        if (lastDegradedTime != -1) //-1 means no degraded time is set
        {
            long currentTime = WeFiTimeType.localTimeInMillis();
            if ((currentTime - lastDegradedTime) > TIME_FROM_LAST_DEGRADED_TIME)
            {
                //time to reset
                ResetDegradedService();
            }
        }
    }

    @Override
    public List<WeANDSFSearchResponse> findWifi(WeANDSFSearchFilter filter) throws Exception {
        ArrayList<WeANDSFSearchResponse> list = null;
        try {
            // The filter is dereferenced directly. A null filter raises an exception that the
            // Throwable handler reports, and the method then returns null.
            WeANDSFLocation loc = filter.getFocusLocation();
            WfVicinity vicinity = null;
            // A search vicinity is built only when a focus location is given, from its coordinates
            // and the filter's radius.
            if (loc != null) {
                WfCoordinates cords = WfCoordinates.Create(loc.getLatitude(), loc.getLongitude());
                vicinity = WfVicinity.Create(cords, filter.getSearchRadius());
            }

            // Each optional criterion is paired with a flag that tells the core whether to apply
            // it. A null category or location type leaves the flag false and the value null.
            boolean isCategoryRelevant = false;
            TCategory cat = null;
            if (filter.getCategory() != null) {
                isCategoryRelevant = true;
                cat = CrossConversion.fromWeANDSFApCategories(filter.getCategory());
            }

            boolean isLocationTypeRelevant = false;
            TLocationType locType = null;
            if (filter.getLocationType() != null) {
                isLocationTypeRelevant = true;
                locType = CrossConversion.fromVenueLocationType(filter.getLocationType());
            }

            // A missing SSID match array becomes a null list rather than an empty one.
            ArrayList<WfStringAdapter> ssidMatch = ssidMatchToCP(filter);
            ApMgrItf apmgr = CoreFactory.GetApMgr();
            // The filter's fields are passed positionally, including the max results, secure and
            // captive options, and the SSID patterns.
            ArrayList<WfWifiPlaceItf> wifiPlaceList = apmgr.FindWifi(filter.getCountry(), filter.getState(), filter.getCity(), null, filter.getZipCode(),
                    cat, isCategoryRelevant, locType, isLocationTypeRelevant, vicinity, filter.getMaxResults(), filter.isIncludeSecure(), filter.isIncludeCaptive(),
                    ssidMatch);

            // The list is created only after FindWifi returns, so a search with no places yields
            // an empty list rather than null.
            list = new ArrayList<WeANDSFSearchResponse>();
            if (wifiPlaceList != null && wifiPlaceList.size() > 0) {
                WeANDSFSearchResponse wifiRes;
                for (WfWifiPlaceItf wifi : wifiPlaceList) {
                    wifiRes = General.cloneWfWifiPlaceItf(wifi);
                    list.add(wifiRes);
                }
                if (m_comparer == null) {
                    m_comparer = new WeANDSFSearchComparar();

                }
                // Results are sorted in ascending order of distance by the shared comparator.
                Collections.sort(list, m_comparer);
            }
        } catch (WfFindWifiException e) {
            // A find-wifi failure is logged with its reason and rethrown to the caller. Any other
            // error is only reported, so the caller gets null if it happened before the list was
            // created, or a partly filled list otherwise.
            LOG.e("Failed to find wifi - ", e.GetReason());
            throw e;
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
        return list;
    }

    /**
     * Orders search responses with nulls first, then by ascending distance. Only the sign of the
     * difference is used; for example, distances 3.5 and 2.0 give 1, and equal distances give 0.
     */
    private class WeANDSFSearchComparar implements Comparator<WeANDSFSearchResponse> {
        @Override
        public int compare(WeANDSFSearchResponse lhs, WeANDSFSearchResponse rhs) {
            int i = 0;
            // The same reference, including two nulls, compares as equal.
            if (lhs != rhs) {
                if (lhs == null) {
                    i = -1;
                } else if (rhs == null) {
                    i = 1;
                } else {
                    if ((lhs.getDistance() - rhs.getDistance()) > 0) {
                        i = 1;
                    } else if ((lhs.getDistance() - rhs.getDistance()) < 0) {
                        i = -1;
                    }

                }
            }
            return i;
        }
    }



    @Override
    public void notifyApRssiChanged(int newRssi) {
        LOG.d("CrossPlatformBridgeImpl.notifyApRssiChanged: newRssi= ",String.valueOf(newRssi));
        // The new AP signal strength is forwarded to the AP manager with the current local time.
        CoreFactory.GetApMgr().NotifyRssiChanged(WeFiTimeType.localTimeInMillis(), newRssi);
    }

    @Override
    public List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networks)  {
        // The result stays null when networks is null, when the core returns no list, or when an
        // error is reported.
        ArrayList<WeANDSFNetworkInfo> resultList = null;
            WeANDSFCellInfo cellInfo = null;
            AndroidCellImpl cellImpl = null;
        if(networks != null) {
            try {
                // WiFi entries become beacons in input order. For cell entries, each one
                // overwrites cellInfo and cellImpl, so only the last cell entry reaches the core.
                final ArrayList<BeaconItf> wifiList = new ArrayList<BeaconItf>();
                for (WeANDSFNetworkInfo net : networks) {
                    if (net instanceof WeANDSFWifiInfo) {
                        WeANDSFWifiInfo wifiInfo = (WeANDSFWifiInfo) net;
                        BeaconItf beaconItf = General.createBeacon(wifiInfo);
                        wifiList.add(beaconItf);
                    } else if (net instanceof WeANDSFCellInfo) {
                        cellInfo = (WeANDSFCellInfo) net;

                        WeFiCellInfo weFiCellInfo = new WeFiCellInfo(cellInfo);
                        // The SDK cell info is wrapped as a WeFiCellInfo inside an Android cell
                        // object, and its third-party network details are attached.
                        cellImpl = new AndroidCellImpl(weFiCellInfo);
                        //add 3rd party info
                        cellImpl.Set3rdPartyInfo(CrossConversion.createWeFi3rdPartyNetworkInfo(cellInfo));
                    }
                }
                final ApMgrItf apmgr = CoreFactory.GetApMgr();
                // cellImpl is null when the input had no cell entry.
                ArrayList<WfNetworkItf> netsResults = apmgr.PrioritizeNetworks(wifiList, cellImpl);

                if(netsResults != null) {
                    resultList = new ArrayList<WeANDSFNetworkInfo>();
                    WeANDSFWifiInfo wifiInfoResult;
                    for (WfNetworkItf crossNet : netsResults) {
                        // WiFi results are cast to access points and rebuilt as new SDK WiFi info
                        // objects. Cell results are used only when a cell entry was given, and
                        // results of any other type are dropped.
                        if (crossNet.GetConnType().equals(TConnType.CNT_WIFI)) {
                            AccessPointItf crossAp = (AccessPointItf) crossNet;
                            wifiInfoResult = General.createWeANDSFWifiInfo(crossAp);
                            resultList.add(wifiInfoResult);
                        } else if (crossNet.GetConnType().equals(TConnType.CNT_CELL) && cellInfo != null) {
                            // The caller's own cell info object is updated in place with the rank
                            // and reselect count and then added to the result, so the caller sees
                            // these changes too.
                            cellInfo.setPriorityRank(crossNet.GetPriorityIndex());
                            cellInfo.setSubstantiallyBetterThan(crossNet.GetNumReselectRecommendations());
                            WfCellItf crossCell = (WfCellItf) crossNet;
                            final WfOpnCellItf opn = crossCell.GetOpn();
                            // The operator relationship is set only when the core cell has OPN
                            // data.
                            if (opn != null)
                                cellInfo.setOperatorRelationship(CrossConversion.fromTOpnOperatorType(opn.GetOperatorType()));
                            resultList.add(cellInfo);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any error, including a failed cast, is reported instead of thrown.
                ErrorReportsMngr.errorReport(e);
            }
        }

        return resultList;
    }

    @Override
    public WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest wifiNetworkInfo) {
        WeANDSFSearchResponse wifiRes = null;
        final Bssid bssid;
        try {
            // The BSSID bytes are copied into a Bssid with their full array length.
            if (wifiNetworkInfo.getBSSID() != null) {
                bssid = new Bssid(wifiNetworkInfo.getBSSID(), wifiNetworkInfo.getBSSID().length);
            }else{
                bssid = null;
            }
            // Without a BSSID the core is not queried and the method returns null. A null request
            // is reported as an error and also yields null.
            if(wifiNetworkInfo.getBSSID() != null ) {
                ApMgrItf apmgr = CoreFactory.GetApMgr();
                // The SSID string is converted with Ssid.FromString and passed with the BSSID; the
                // place found is cloned into an SDK response.
                WfWifiPlaceItf wifiPlace = apmgr.NetworkInfo(bssid, Ssid.FromString(wifiNetworkInfo.getSSID()));
                wifiRes = General.cloneWfWifiPlaceItf(wifiPlace);
            }
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
        return wifiRes;
    }

    @Override
    public long getLastCacheUpdateTime() {
        // Returns the core's communication-cache file timestamp as provided.
        return CoreFactory.GetApMgr().GetCommCacheFileSystemTimestamp();
    }

    /**
     * Converts the filter's SSID match strings into core string adapters in their original order.
     * A null filter or a null array gives null, and an empty array gives an empty list.
     */
    private static ArrayList<WfStringAdapter> ssidMatchToCP(WeANDSFSearchFilter filter) {
        ArrayList<WfStringAdapter> result = null;

        if (filter != null) {
            String[] ssidMatch = filter.getSsidMatch();
            if (ssidMatch != null) {
                result = new ArrayList<WfStringAdapter>(ssidMatch.length);

                for (int i = 0; i < ssidMatch.length; i++) {
                    String s = ssidMatch[i];

                    WfStringAdapter adapter = WfStringAdapter.Create(s);

                    result.add(adapter);
                }
            }
        }

        return result;
    }

    @Override
    public WfWiFiControllerDataItf getWiFiControllerData() {
        // Returns the core's WiFi controller data object directly.
        return CoreFactory.GetWiFiControllerData();
    }

    @Override
    public void notifyUserPresentReceived() {
        // A user-present event only marks the screen as unlocked; the screen on/off state is left
        // unchanged.
        CoreFactory.GetSystemStateMgr().SetScreenLock(TScreenLock.SLK_SCREEN_UNLOCKED);
    }
}
