package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorFileUploadProviderItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.BehaviorMgrObserverItf;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.cache.CommunityCacheMgr;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.conf.WfConfig;
import com.bratenor.conf.WfConfigInitItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.loc.WfLocationMgr;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.net.WfBandwidthProbe;
import com.bratenor.core.net.WfBandwidthProbeData;
import com.bratenor.core.net.WfBandwidthProbeItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.net.WfFileUpload;
import com.bratenor.core.net.trfc.WfTrafficReduction;
import com.bratenor.core.opn.WfOpnRealmLoginObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgr;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfDeviceAndOs;
import com.bratenor.core.sys.WfSystemStateMgr;
import com.bratenor.core.sys.WfWiFiController;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.ver.WfVersionUpdater;
import com.bratenor.dtct.ServiceDetector;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.dtct.ServiceDetectorObserverItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.srvr.ServerTalker;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfVersion;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class CoreFactoryImpl implements WfConfigObserverItf
{
	// ===================================== private =======================================
	private static final String module = "CoreFactory";
	/**
	 * Set once from version.GetVersion() in the constructor. The same number is given to the
	 * behavior mgr and used in the upgrade event.
	 */
	private   long             				mWeFiVer; 
	private ApMgr 					    	mApMgr;
	private ConnPickerItf           		mConnectionPicker;
	private ServiceDetectorItf 				mServiceDetector;
	private ServerTalker 					mServerTalker;
	private WfWiFiController				mWiFiController;
	private WfConnectionChangeBroadcaster   mConnectionChangeBroadcaster;
	private WfSystemStateMgr				mSystemStateMgr;
	private WfBandwidthProbeData			mBandwidthData;
	private WfWiFiTileLocalCache			mWiFiTileLocalCache;
	private WfOpnRealmMgr 					mOpnRealmMgr;
	private WfCellMgr 						mCellMgr;
	private WfLocationMgr 					mLocationMgr;
	private WfWimaxMgr 						mWimaxMgr;
	private BehaviorMgrItf                 	mBehaviorMgr;
	private WfVolatileParamsItf             mVolatileParams;
	private String                          mWeFiRootDir;
	// ===================================== protected =======================================
	/**The singleton object of this class*/
	protected static CoreFactoryImpl mTheFactory = null;
	// ================================ public static ====================================
	/**
	 * Create internal configuration store and set configuration initializer to load initial values  
	 */
	public static void CreateWfConfig(String rootDir, WfConfigInitItf configInitializer) 
		throws WfException
	{
		WfConfig.Create(configInitializer, rootDir);
	}

	/**
	 * Initialize and create the WeFi Core Framework.
	 */
	public static void Create(
		String 			  			wefiRootDir, 
		WfVersion	  	   			version,
		WfDeviceAndOsItf           deviceAndOsData,
		WfPackageSupplierItf        packageSupplier,
		ApMgrObserverItf            apMgrObserver,
		ServerTalkerObserverItf     serverTalkerObserver,
		ServerTalkerDataSupplierItf serverTalkerDataSupplier,
		ScannerItf					scanner,
		WfServiceDetectionNotifierItf    serviceDetectionNotifier,
		BehaviorMgrItf			    behaviorMgr,
		WfCacheConfigItf 		    cacheConfig, 
		WfSystemRequestProviderItf  systemRequestProvider,
		TInitMode                   initMode,
		TDeviceOperationMode 		deviceOprMode,
		TPowerSupply				powerSupply,
		TScreenState				screen,
		TScreenLock			        screenLock,
		TWiFiCardState              wifiCardState,
		TCellCardState              cellCardState,
		TConnMode                   connMode,
		TBatteryChargingState       batChrgState,
		int                         batChrgPct
		) throws WfException
	{
		// =========== creation singleton ======================
		if (mTheFactory != null)
			// already created and initialized 
			return;
		//Init static fields
		WfApQuality.InitStatic();
		WfConfig.GetInstance();  // init configuration store  
		long ver = version.GetVersion();
		// The singleton is published before Init runs. Init relies on this: InitServiceDetector
		// reaches the system state manager through GetSystemStateMgr(), which reads mTheFactory.
		// It also means a second Create issued while Init is still running returns at the null
		// check and ignores its own arguments.
		mTheFactory = new CoreFactoryImpl(ver);	
		// ============ Factory start ==========================
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(module, "Core Factory start:");
			WfLog.Debug(module, "  Root dir              = " + wefiRootDir);
			WfLog.Debug(module, "  Version               = " + version.toString());
			WfLog.Debug(module, "  Init mode             = " + WfTypeStr.TInitMode_(initMode));
			WfLog.Debug(module, "  Device operation mode = " + WfTypeStr.TDeviceOperationMode_(deviceOprMode));
			WfLog.Debug(module, "  Power supply          = " + WfTypeStr.TPowerSupply_(powerSupply));
			WfLog.Debug(module, "  Screen state          = " + WfTypeStr.TScreenState_(screen));
			WfLog.Debug(module, "  Screen lock           = " + WfTypeStr.TScreenLock_(screenLock));
			WfLog.Debug(module, "  Wi-Fi card state      = " + WfTypeStr.TWiFiCardState_(wifiCardState));
			WfLog.Debug(module, "  Cell card state       = " + WfTypeStr.TCellCardState_(cellCardState));
			WfLog.Debug(module, "  Connection mode       = " + WfTypeStr.TConnMode_(connMode));
			WfLog.Debug(module, "  Battery charge state  = " + WfTypeStr.TBatteryChargingState_(batChrgState));
			WfLog.Debug(module, "  Battery percent       = " + batChrgPct);
		}
			
		try
		{
			// Any Throwable from Init, including NullPointerException from the null checks and any
			// Error, goes through Destroy. Destroy clears mTheFactory, so a later Create can retry
			// from scratch. The caller only ever sees a WfException.
			mTheFactory.Init(
				wefiRootDir, 
				deviceAndOsData,
				packageSupplier,
				apMgrObserver,
				serverTalkerObserver,
				serverTalkerDataSupplier,
				scanner,
				serviceDetectionNotifier,
				behaviorMgr, 
				cacheConfig, 
				systemRequestProvider,
				initMode,
				deviceOprMode,
				powerSupply,
				screen,
				screenLock,
				wifiCardState, 
				cellCardState,
				connMode,
				batChrgState,
				batChrgPct
			);
		}
		catch (Throwable e) 
		{
			// release the initialized objects
			Destroy();		
			// The message carries both the exception text and its full stack trace, because the
			// original Throwable is not attached as a cause.
			throw new WfException("Failed to initialize CoreFactory:\n" +
				e.toString() + "\n" +
				"Full trace:\n" +
				WfLog.GetStackTraceString(e));
		}
	}
	
	/**
	 * Return the singleton Cell Mgr server interface
	 */
	public static WfCellMgrItf GetCellMgr()
	{
		// This and the other getters that read mTheFactory throw NullPointerException before
		// Create has run or after Destroy.
		return mTheFactory.mCellMgr;
	}

	/**
	 * Return the singleton Wimax Mgr server interface
	 */
	public static WfWimaxMgrItf GetWimaxMgr()
	{
		return mTheFactory.mWimaxMgr;
	}

    /**
     * Return the singleton AP Mgr server interface
     */
	public static ApMgrItf GetApMgr()
	{
		return mTheFactory.mApMgr;
	}
	
	
    /**
     * Return the singleton Connection Picker client interface
     */
	public static ConnPickerItf GetConnPicker()
	{
		return mTheFactory.mConnectionPicker;
	}

    /**
     * Return the singleton Configuration server interface
     */
	public static WfConfigItf GetConfig()
	{
		// Unlike the other getters, this does not read mTheFactory, so it is usable before Create
		// and after Destroy.
		return WfConfig.GetInstance();
	}
	
    /**
     * Return the singleton Location Mgr server interface
     */
	public static WfLocationMgrItf GetLocationMgr()
	{
		return mTheFactory.mLocationMgr;
	}
	
	
	
    /**
     * Create a Bandwidth probe object 
     * @param observer The observer that would be notified about events generated by this object
     */
	public static WfBandwidthProbeItf CreateBandwidthProbe(WfBandwidthProbeObserverItf observer) throws WfException
	{
		WfBandwidthProbeItf  itf;
		// Every probe shares the single mBandwidthData built during Init, so probes can only be
		// created after Init has reached CreateBandwidthProbe.
		WfBandwidthProbe     obj = WfBandwidthProbe.Create(observer, mTheFactory.mBandwidthData);
		itf = obj;
		return itf;
	}

    /**
     * Return the Wefi Root Dir 
     * The dir is normalized when set
     */
	public static String GetWeFiRootDir()
	{
		return mTheFactory.mWeFiRootDir;
	}
	
	
    /**
     * Return the Wefi Ver 
     */
	public static long GetWeFiVer()
	{
		return mTheFactory.mWeFiVer;
	}

	
	/**
	 * This method returns the interface that will allow read the System State Mgr data
	 */
	public static WfSystemStateMgrItf GetSystemStateMgr()
	{
		return mTheFactory.mSystemStateMgr;		
	}

	/**
	 * This method returns the interface that will allow read the OPN Mgr data
	 */
	public static WfOpnRealmMgrItf GetOpnRealmMgr()
	{
		return mTheFactory.mOpnRealmMgr;		
	}
	
	/**
	 * This method returns the version as string.
	 */
	public static String GetVersion()
	{
		return WfCoreMetaData.GetVersion();
	}
	
	/**Return the volatile parameters (i.e. parameters saved in memory, not in storage)*/
	public static WfVolatileParamsItf GetVolatileParams()
	{
	    return mTheFactory.mVolatileParams;
	}
	
	/**Return the Server Talker object. Note that the Server Talker object is also 
	 * a BehaviorMgrObserverItf. You should not use it as such*/
    public static ServerTalkerItf GetServerTalker()
    {
        ServerTalker    obj = mTheFactory.mServerTalker;
        ServerTalkerItf itf = obj;
        return itf;
    }
    
    /**Return the Wi-Fi Controller data interface */
    public static WfWiFiControllerDataItf GetWiFiControllerData()
    {
    	return mTheFactory.mWiFiController;
    }
	
	/**
	 * Release all resources
	 */
	public static void Destroy()
	{
		// ============ Factory destroy ==========================
		if (mTheFactory != null)
		{
			// After this, every static getter that reads mTheFactory throws NullPointerException
			// until Create succeeds again.
			mTheFactory.DoDestroy();
			mTheFactory = null;			
		}
	}

	/**
	 * Release all resources 
	 */
	private void DoDestroy()
	{
		// Cancel the server talker on shutdown
		if (mServerTalker != null)
		{
			mServerTalker.Cancel("Shutdown");
		}

		if (mApMgr != null)
		{
			mApMgr.Destroy();	
		}
		mApMgr = null;
		// A later Create registers its own factory for the behavior configuration.
		CoreFactory.GetConfig().RemoveObserver(BehaviorConfigPath(), this);
		mServerTalker = null;
		mServiceDetector = null;
		mConnectionPicker = null;
	}
	
	protected CoreFactoryImpl(long wefiVer)
	{
		mWeFiVer = wefiVer;
	}

	/**
	 * Initialize the object, parent, subobjects, etc
	 * @param wefiRootDir String refering to the internal (i.e. private store) dir
	 * @throws WfException is thrown when any internal error occurs
	 */
	protected void Init(
        String			  		wefiRootDir, 
        WfDeviceAndOsItf        deviceAndOsData,
        WfPackageSupplierItf    pkgSpp,
        ApMgrObserverItf        apMgrObserver,
        ServerTalkerObserverItf serverTalkerObserverP,
        ServerTalkerDataSupplierItf serverTalkerDataSppL,
        ScannerItf      		scanner,	
        WfServiceDetectionNotifierItf serviceDetNtf,
        BehaviorMgrItf		    behaviorMgr,
        WfCacheConfigItf	    cacheConfig,
        WfSystemRequestProviderItf  systemRequestProvider,
        TInitMode		        initMode,
        TDeviceOperationMode	deviceOprMode,
        TPowerSupply			powerSupply,
        TScreenState			screen,
        TScreenLock			    screenLock,
        TWiFiCardState		    wifiCardState,
        TCellCardState		    cellCardState,
        TConnMode			    connMode,
        TBatteryChargingState   batChrgState,
        int                     batChrgPct
        ) throws WfException
	{
		// ================= verify all external objects are created ===============
		VerifyFactories();
		
		if (behaviorMgr == null)
			throw new WfException("Cannot initialize CoreFactory: Behavior Mgr is NULL");

        // Clone parameter interfaces so we do not depend so much on their scopes or allocations
		if (deviceAndOsData == null)
			throw new WfException("Cannot initialize CoreFactory: Device and OS data parameter is NULL");
		// From here on, the clone is what the behavior mgr receives, not the caller's object.
		deviceAndOsData = WfDeviceAndOs.CloneInterface(deviceAndOsData);
		if (pkgSpp == null)
			throw new WfException("Cannot initialize CoreFactory: Package supplier parameter is NULL");		
		// Init depends on this creation order. Behavior settings come first; the root dir must be
		// set before the tile cache and ApMgr, which build paths from it. Cell and OPN realm
		// managers must exist before ApMgr registers with them. ApMgr must exist before the
		// picker, service detector, server talker and bandwidth data, which all take it as a
		// collaborator. The service detector and server talker must exist before the broadcaster
		// registers them. The system state manager must exist before InitServiceDetector, which
		// throws if it is missing.
		InitBehaviorMgr(behaviorMgr, deviceAndOsData, pkgSpp);
        // Set internal (i.e. Private store) dir
		SetRootDir(wefiRootDir);
		// A single locker is shared by ApMgr, ServerTalker and traffic reduction, so those three
		// serialize on the same lock.
		CriticalLocker globalLocker = CriticalLocker.Create();
		// ================ common =========================
		cacheConfig = CreateCacheConfig(cacheConfig);
		CreateVolatileParams();
		// The location manager must exist before SetBehaviorMgr hands it to the behavior mgr.
		CreateLocationMgr();
		CreateWiFiTileLocalCache();
		CreateCellMgr(behaviorMgr);
		CreateWimaxMgr(behaviorMgr,systemRequestProvider);
		CreateOpnRealmMgr();
		CreateApMgr(apMgrObserver, cacheConfig, scanner, behaviorMgr, connMode, globalLocker);

		CreateConnectionPicker();
		// The behavior mgr gets its AP, engine state, cell, WiMAX, cache and location providers
		// here, all before Activate is called at the end of Init.
		SetBehaviorMgr(behaviorMgr,serverTalkerDataSppL,wifiCardState);
		CreateServiceDetector(serviceDetNtf);
        CreateServerTalker(behaviorMgr,serverTalkerObserverP,serverTalkerDataSppL, pkgSpp, globalLocker);
        CreateConnectionChangeBroadcaster();
        CreateBandwidthProbe(behaviorMgr);
		CreateSystemStateMgr(behaviorMgr, systemRequestProvider, deviceOprMode, powerSupply, screen, screenLock, 
				wifiCardState, cellCardState, batChrgState, batChrgPct);
		InitServiceDetector();
		CreateTrafficReduction(behaviorMgr, globalLocker);
		// Needs the broadcaster, the tile cache and the connection picker, so it must come after
		// all three are created.
		CreateWiFiController(behaviorMgr,systemRequestProvider,initMode);
		CheckVersionAvailablity(serverTalkerObserverP,serverTalkerDataSppL);
		HandleUpgrade(initMode,behaviorMgr,serverTalkerDataSppL);
		//======== Start the behavior engine ========
		behaviorMgr.Activate();
		// ================= notify service layer =================
		mServiceDetector.OnConnectionMode(true, false);
	}
	
	private void SetRootDir(String wefiRootDir) 
		throws WfException
	{
		// The null check runs before NormalizeRootDir, so a null dir fails with a clear message
		// instead of failing inside the file utilities.
		if (wefiRootDir == null)
			throw new NullPointerException("CoreFactory: wefiRootDir is null");
		
        mWeFiRootDir = NormalizeRootDir(wefiRootDir);
	}

    /**
     * This method will be called by the configuration module, when values are 
     * added (e.g when create new parameters) to configuration inside the observed path.
     * @param fullPath This is full path (starting with "/") to the value 
     *         that is being observed 
     * @param value This is the newly created value 
     */
    @Override
    public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value)
    {
        OnNewValue(fullPath, value);
    }

    /**
     * This method will be called by the configuration module, when values are 
     * removed (e.g when delete a parameter) from configuration inside the observed path.
     * @param fullPath This is full path (starting with "/") to the value 
     *         that is being observed 
     * @param oldValue This is the old  (deleted) value 
     */
    @Override
    public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue)
    {
    }

    /**
     * This method will be called by the configuration module, when values are 
     * changed (i.e modified) in configuration inside the observed path.
     * @param fullPath This is full path (starting with "/") to the value that is
     * being observed 
     * @param oldValue The old value before the alteration
     * @param newValue The new value that has already been registered in the configuration system
     */
    @Override
    public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue,
            WfConfigValueItf newValue)
    {
        OnNewValue(fullPath, newValue);
    }

	/** Handle creation/alteration of behavior configuration parameter */
    private void OnNewValue(String fullPath, WfConfigValueItf value)
    {
    	String relative;
    	// Only the last path segment is matched. If fullPath has no '/', lastIndexOf returns -1
    	// and substring(0) keeps the whole string.
    	int    l = fullPath.lastIndexOf('/');
    	
    	relative = fullPath.substring(l+1);
    	try
    	{
    		// Only 32-bit integer values for max_items, almost_full_percent and max_sess_minutes
    		// are applied. Any other name, or a value with no Int32 form, is ignored.
    		Integer int32 = value.GetInt32();
    		if (int32 != null)
    		{
    			int v = int32;
    			if (relative.equals("max_items"))
    				SetBehaviorMaxItems(v);
    			else if (relative.equals("almost_full_percent"))
    				SetBehaviorAlmostFullPercent(v);
    			else if (relative.equals("max_sess_minutes"))
    				SetBehaviorMaxSessionDurationMinutes(v);
    		}
    	}
    	catch (WfException ex)
    	{
    		if (WfLog.mLevel >= 2)
    			WfLog.Warn(module, "Error getting config value " + fullPath + ": " + ex.toString());
    	}    	
    }
	
	// ============================ INIT FROM CONFIGURATION ============================
	private void InitBehaviorMgr(BehaviorMgrItf behaviorMgr, WfDeviceAndOsItf deviceAndOsData, 
	        WfPackageSupplierItf pkgSupplier)
	    throws WfException
	{
		// We must now configure Behavior Features from configuration values. We
		// do it like this:
		//  1. We register this class as observer of this feature; any alteration in the key's values
		//     will invoke our OnNewValue method, to immediately apply new values  
		//  2. We read current values - there might be no parameters in configuration yet
		//  3. If no values are found we set keys of this feature with the behavior mgr's current values

		mBehaviorMgr = behaviorMgr;
        // Register for changes in configuration
		WfConfigItf conf = CoreFactory.GetConfig();
		String path = BehaviorConfigPath();
		try 
		{
			conf.AddObserver(path, this);
		} 
		catch (WfException e1) 
		{
			// A failed registration is only logged. Current values are still read once below, but
			// later configuration edits will not reach the behavior mgr.
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to register a WfConfig observer for Behavior Manager: " + e1.toString());
		}
		// OK, now we'll read the values, present in configuration
		int prevMaxItems = behaviorMgr.GetMaxItems();
		int prevPercent  = behaviorMgr.GetAlmostFullPercent();
		int prevMaxSessionDuration = behaviorMgr.GetMaxSessionDurationMinutes();
		WfConfigKeyItf key = null;
		int maxItems;
		int maxSessionDuration;
		int almostFullPercent;
		try
		{
			key = conf.CreateByAbsolutePath(path);
			key.Open();
			// MaxItems
			maxItems = VerifyInt32Item(key, "max_items", prevMaxItems);
			// MaxSessionDuration
			maxSessionDuration = VerifyInt32Item(key, "max_sess_minutes", prevMaxSessionDuration);
			// AlmostFullPercent
			almostFullPercent = VerifyInt32Item(key, "almost_full_percent", prevPercent);
		} 
		finally
		{
			// Close tolerates null, which covers the case where CreateByAbsolutePath throws before
			// key is assigned.
			Close(key);
		}
		// ================= set new values to behavior mgr ===================
		SetBehaviorMaxItems(maxItems);
		SetBehaviorAlmostFullPercent(almostFullPercent);
		SetBehaviorMaxSessionDurationMinutes(maxSessionDuration);		
		behaviorMgr.SetMetaDataSuppliers(deviceAndOsData, pkgSupplier);
		WfFileUpload fup = WfFileUpload.Create();
        BehaviorFileUploadProviderItf fileUploadProvider = fup;
		behaviorMgr.SetFileUploadProvider(fileUploadProvider);
		WfUxtConfigParams.Create(behaviorMgr);
	}

	/**
	 * When the item is absent, the default is written back into the key, so the next start reads a
	 * stored value. Example: if max_items is missing and the behavior mgr reports 200, max_items
	 * becomes 200 and 200 is returned.
	 */
	private static int VerifyInt32Item(WfConfigKeyItf key, String itemName, int defaultValue)
		throws WfException
	{
		Integer intObj = key.GetInt32(itemName);
		int  v;
		if (intObj == null)
		{
			v = defaultValue;
			key.SetInt32(itemName, defaultValue);
		}
		else
			v = intObj;
		return v;			
	}

	private static void Close(WfConfigKeyItf key)
	{
		if (key != null)
			key.Close();
	}

	/**
	 * A value the behavior mgr rejects with WfException is only logged, and its previous setting
	 * stays in effect. The same holds for the two setters below.
	 */
	private void SetBehaviorMaxItems(int maxItems)
	{
		try
		{
			mBehaviorMgr.SetMaxItems(maxItems);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to set behavior mgr max items to " + maxItems + ": " + e.toString());
		}
		
	}

	private void SetBehaviorAlmostFullPercent(int almostFullPercent)
	{
		try
		{
			mBehaviorMgr.SetAlmostFullPercent(almostFullPercent);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to set behavior mgr almost-full percent to " + almostFullPercent + ": " + e.toString());
		}
		
	}

	private void SetBehaviorMaxSessionDurationMinutes(int maxDuration)
	{
		try
		{
			mBehaviorMgr.SetMaxSessionDurationMinutes(maxDuration);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to set behavior mgr max session duration to " + maxDuration + ": " + e.toString());
		}
		
	}

	/**
	 * Builds "/wefi/preferences/behavior". This is the key read by InitBehaviorMgr and the path
	 * observed for changes.
	 */
	private static String BehaviorConfigPath()
	{
		StringBuilder sb = new StringBuilder("/wefi/preferences");
		sb.append('/').append("behavior");
		return sb.toString();
	}
	
    /**
     * Create wi-fi controller object 
     */
	private void CreateWiFiController(BehaviorMgrItf behaviorMgr, WfSystemRequestProviderItf systemRequestProvider, 
					TInitMode initMode)
		throws WfException
	{
		// Without a system request provider there is no Wi-Fi controller. GetWiFiControllerData
		// then returns null, and ApMgr is never given a controller observer.
		if (systemRequestProvider != null)
		{
			WfWiFiControllerApSupplierItf wifiControllerApSupplier = mApMgr;
			mWiFiController = WfWiFiController.Create(systemRequestProvider, mConnectionChangeBroadcaster, 
					mWiFiTileLocalCache, behaviorMgr, mConnectionPicker, wifiControllerApSupplier, initMode);
			WfWiFiControllerApObserverItf apObserver = mWiFiController;
			mApMgr.SetWiFiController(apObserver);
		}
	}

    /**
     * Create Wi-Fi Tile cache 
     */
	private void CreateWiFiTileLocalCache() throws WfException
	{
		// The file name is appended directly to the root dir, so this relies on the form
		// SetRootDir gives mWeFiRootDir through NormalizeRootDir.
		StringBuilder sb = new StringBuilder(mWeFiRootDir);
		sb.append("wifi_tile_cache.bin");
		mWiFiTileLocalCache = WfWiFiTileLocalCache.Create(sb.toString(), 500);		
	}

	private void CreateCellMgr(BehaviorMgrItf behaviorMgr) throws WfException
	{
		mCellMgr = WfCellMgr.Create(behaviorMgr);				
	}

	private void CreateWimaxMgr(BehaviorMgrItf behaviorMgr,WfSystemRequestProviderItf systemRequestProvider)throws WfException
	{
		mWimaxMgr = WfWimaxMgr.Create(behaviorMgr,systemRequestProvider);				
	}

	private void CreateOpnRealmMgr()
	{
		mOpnRealmMgr = WfOpnRealmMgr.Create();
	}

	private void CreateApMgr(ApMgrObserverItf apMgrObserver, WfCacheConfigItf cacheConfig, ScannerItf scanner,
			BehaviorMgrItf behaviorMgr, TConnMode connMode, CriticalLocker criticalLocker)
		throws WfException
	{
		// Thrown as NullPointerException; Create catches it and rethrows as WfException after
		// Destroy.
		if (scanner == null)
			throw new NullPointerException("Scanner interface is null");
        
        WfConfigItf conf = GetConfig();
		mApMgr = ApMgr.Create(apMgrObserver, conf, mWeFiRootDir, cacheConfig, scanner, 
				mWiFiTileLocalCache, behaviorMgr, connMode, criticalLocker);
		// Cell mgr will update us 
		WfCellMgrObserverItf cellMgrObserver = mApMgr;
		// ApMgr is added as an observer here, so CreateCellMgr must run first.
		mCellMgr.AddObserver(cellMgrObserver);
		// OPN realm mgr will update us 
		WfOpnRealmMgrObserverItf opnRealmMgrObserver = mApMgr;
		mOpnRealmMgr.SetObserver(opnRealmMgrObserver);
		
		//
		// OPN realm mgr will directly access the community cache 
		//
		CommunityCacheMgr commCache = mApMgr.GetCommunityCacheImpl(); 
		mOpnRealmMgr.SetCommCache(commCache);
		//
		// AP Mgr will initiate OPN auths using direct API within OPN Realm Mgr
		// AP Mgr will provide direct API for opn realm mgr
		//
		WfOpnRealmLoginObserverItf opnRealmLoginObserver = mOpnRealmMgr;
		// This links ApMgr and the OPN realm manager in both directions: the realm manager
		// observes ApMgr and reads its community cache, and ApMgr drives logins through the realm
		// manager.
		mApMgr.SetOpnRealmLoginObserver(opnRealmLoginObserver);		
	}

	private void CreateConnectionPicker()
	{
		mConnectionPicker = mApMgr; // AP Mgr implements the connection picker interface
	}

	private void SetBehaviorMgr(BehaviorMgrItf behaviorMgr, ServerTalkerDataSupplierItf serverTalkerDataSppL,TWiFiCardState wifiCardState)
	{
		if (behaviorMgr != null)
		{
			// AP Mgr, cell ,wimax , cacheMgr, location mgr will provide status to the behavior engine
			BehaviorApProviderItf apMgrAsApProvider = mApMgr;
			BehaviorEngineStateProviderItf apMgrAsEngineStateProvider = mApMgr;
			WfCellDataSupplierItf cellMgrAsSupplier = mCellMgr;
			WfWimaxDataSupplierItf wimaxMgrAsSupplier = mWimaxMgr;
			// The cache data provider comes from ApMgr rather than being a separate object, so
			// ApMgr must exist first.
			BehaviorCacheDataProviderItf behaviorCacheDataProvider = mApMgr.GetBehaviorCacheDataProvider();
			WfLocationMgrItf locationMgr = mLocationMgr;
			
			behaviorMgr.SetApProvider(apMgrAsApProvider);
			behaviorMgr.SetEngineStateProvider(apMgrAsEngineStateProvider); 
			behaviorMgr.SetCellDataSupplier(cellMgrAsSupplier);
			behaviorMgr.SetWimaxDataSupplier(wimaxMgrAsSupplier);
			behaviorMgr.SetCacheDataProvider(behaviorCacheDataProvider);
			behaviorMgr.SetWiFiCardState(wifiCardState);
			behaviorMgr.SetLocationMgr(locationMgr);
			AssignWeFiVersionToBehavior(behaviorMgr,serverTalkerDataSppL);
		}
	}
	
	private void CreateServiceDetector(WfServiceDetectionNotifierItf serviceDetectorNotifier) throws WfException
	{
		
		if (serviceDetectorNotifier == null)
			throw new NullPointerException("serviceDetectorNotifier interface is null");
		ServiceDetectorObserverItf    observerItf;
        WfCurrentConnectionsStatusItf currentConnectionsStatus;
        WfWisprCredentialsSupplierItf wisprCredentialsSupplier;
        ServiceDetector               serviceDetector;
		
		observerItf = mApMgr;
        currentConnectionsStatus = mApMgr;
        wisprCredentialsSupplier = mApMgr;
        serviceDetector = ServiceDetector.Create (
			observerItf,
			serviceDetectorNotifier,
			currentConnectionsStatus,
			wisprCredentialsSupplier);
	
		mServiceDetector = serviceDetector;
		mApMgr.SetServiceDetector(serviceDetector);
	}
	
    private void CreateServerTalker(BehaviorMgrItf behaviorMgr, ServerTalkerObserverItf serverTalkerObserverP,
    		ServerTalkerDataSupplierItf serverTalkerDataSppL, WfPackageSupplierItf pkgSupplier, CriticalLocker criticalLocker) throws WfException
    {
        // Create server interface
        CommunityCacheItf comCache = mApMgr.GetCommunityCache();
        WfConfigItf conf = GetConfig();
        // Needs mServiceDetector, so CreateServiceDetector must run before this.
        mServerTalker = ServerTalker.Create(serverTalkerObserverP,serverTalkerDataSppL,pkgSupplier, conf, behaviorMgr,
          mServiceDetector,comCache, criticalLocker);
				
		// --- AP Mgr - Server Talker
		
		ApMgrItf apMgrItf = mApMgr;
        mServerTalker.SetApMgr(apMgrItf);
        
        ServerTalkerItf serverTalkerItf = mServerTalker;
		mApMgr.SetServerTalker(serverTalkerItf);
		
		// --- Behavior Mgr - Server Talker
		
		BehaviorMgrObserverItf serverTalkerAsBehaviorObserver = mServerTalker;
		// The server talker is also the behavior mgr's observer, which is why GetServerTalker
		// hands it out only as ServerTalkerItf.
		behaviorMgr.SetObserver(serverTalkerAsBehaviorObserver);
        
    }

	private void CreateConnectionChangeBroadcaster() throws WfException
	{
		// connection change broadcaster 
		mConnectionChangeBroadcaster = WfConnectionChangeBroadcaster.Create();
		// The cast holds because mServiceDetector is only ever assigned from
		// ServiceDetector.Create in CreateServiceDetector.
		WfConnectionChangeNotifierItf serviceDetectorNotifier = (ServiceDetector)mServiceDetector;
		WfConnectionChangeNotifierItf serverTalkerNotifier = mServerTalker;
		mConnectionChangeBroadcaster.Register(serviceDetectorNotifier);
		mConnectionChangeBroadcaster.Register(serverTalkerNotifier);
		// set in AP Mgr and Cell Mgr
		mApMgr.SetConnectionChangeBroadcaster(mConnectionChangeBroadcaster);
		mCellMgr.SetConnectionChangeBroadcaster(mConnectionChangeBroadcaster);
	}
	
	private void CreateSystemStateMgr(BehaviorMgrItf behaviorMgr, WfSystemRequestProviderItf systemRequestProvider, TDeviceOperationMode deviceOprMode,
				TPowerSupply powerSupply,TScreenState screen,TScreenLock screenLock,
				TWiFiCardState wifiCardState,TCellCardState cellState,TBatteryChargingState batChState, 
				int batChPct)
	{
		mSystemStateMgr = WfSystemStateMgr.Create(systemRequestProvider, deviceOprMode, powerSupply, screen, 
				screenLock, wifiCardState, cellState, batChState, batChPct);

		WfSystemStateMgrItf itf = mSystemStateMgr;
		mApMgr.SetSystemStateMgr(itf);
		if (behaviorMgr != null)
			behaviorMgr.SetSystemStateMgr(itf);
		// --- System State Mgr -> Server Talker  (Server Talker is WfSystemStateMgrObserverItf) ----
		if (mServerTalker == null)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Server talker is NULL when creating System State Manager. Server Talker will not get system events");
			return;
		}
		WfSystemStateMgrObserverItf serverTalkerAsObserver = mServerTalker;
		// The server talker starts receiving system state events only after this call, so earlier
		// state changes are not delivered to it.
		mSystemStateMgr.AddObserver(serverTalkerAsObserver);
	}

	private void CheckVersionAvailablity(ServerTalkerObserverItf serverTalkerObserverP,ServerTalkerDataSupplierItf serverTalkerDataSppL)
	{
		try
		{
			// A failure here is logged and does not abort Init.
			WfVersionUpdater.Create(serverTalkerObserverP,serverTalkerDataSppL);
		}
		catch (WfException e1)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to check version availability: " + e1.toString());
		}
	}
	
	private void AssignWeFiVersionToBehavior(BehaviorMgrItf behaviorMgr,ServerTalkerDataSupplierItf serverTalkerDataSppL)
	{
		behaviorMgr.SetWeFiVersion(mWeFiVer);
	}
	
	private void VerifyFactories()
		throws WfException
	{
		// Each global factory is touched before anything is built, so a WfException from any of
		// them stops Init before any sub-object exists.
		FileGlobals.GetFactory();
		TimeGlobals.GetFactory();
		WfNetGlobals.GetFactory();
		WfHesGlobals.GetFactory();
		WfEncGlobals.GetFactory();
	}
	
	private void HandleUpgrade(TInitMode initMode,BehaviorMgrItf behaviorMgr,ServerTalkerDataSupplierItf serverTalkerDataSppL)
		throws WfException
	{
		// If this is the first run after installation send an upgrade event to server
		if (initMode == TInitMode.INM_FIRST_RUN_AFTER_INSTALL)
		{
			if (WfLog.mLevel >= 3)
				WfLog.Info(module, "First run after installation or upgrade");
			
			CreateBehaviorUpgradeEvent(behaviorMgr,serverTalkerDataSppL);
			mServerTalker.HandleUpgrade();
		}		
	}

	private void CreateTrafficReduction(BehaviorMgrItf behaviorMgr, CriticalLocker locker)
		throws WfException
	{
		WfConfigItf conf = GetConfig();
		WfTrafficReduction tr = WfTrafficReduction.Create(conf, behaviorMgr, locker);
		WfConnectionChangeNotifierItf trafficReductionNotifier = tr;
		// Traffic reduction registers on the broadcaster, so CreateConnectionChangeBroadcaster
		// must run first.
		mConnectionChangeBroadcaster.Register(trafficReductionNotifier);
	}
	
	private void CreateBehaviorUpgradeEvent(BehaviorMgrItf behaviorMgr,ServerTalkerDataSupplierItf serverTalkerDataSppL)
		throws WfException
	{
		if (behaviorMgr != null)
		{
			TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
			// The event timestamp is local time in milliseconds since 1970, as returned by the
			// time factory.
			long localTimeMsSince1970 =  timeFactory.LocalTime();
			WeFiVersionUpdate versionNotif = new WeFiVersionUpdate(localTimeMsSince1970, mWeFiVer);
			behaviorMgr.Notify(versionNotif);
		}
	}
	
	private String NormalizeRootDir(String wefiRootDir)
		throws WfException
	{
        String       dir;

        dir = WeFiFileUtils.NormalizeDir(wefiRootDir);
        return dir;
	}

	/**
	 * Load verification sites into the service detector and register it for system state events
	 */
	private void InitServiceDetector() 
		throws WfException
	{
		WfSystemStateMgrItf     systemStateMgr;

		systemStateMgr = GetSystemStateMgr();
		if (mServiceDetector == null)
			throw new NullPointerException("serviceDetector interface is null");
		if (systemStateMgr == null)
			throw new NullPointerException("systemStateMgr interface is null");

        WfConfigItf             conf;
        WfConfigWrapper         wrap;
        WfRuntimeConfigItf      runtime;
        ArrayList<WfVerificationSiteItf>        verSites;

        conf = GetConfig();
        wrap = WfConfigWrapper.Create(conf);
        runtime = wrap.GetRuntimeConfig();
        try
        {
            // runtime is closed in finally even when GetVerSites throws. In that case the
            // exception leaves Init, and verSites is never used.
            runtime.Open();
            verSites = runtime.GetVerSites();  // take verification site from configuration	
        }
        finally
        {
            if (runtime != null)
                runtime.Close();
        }
		mServiceDetector.OnConfigurationChange(verSites);																								  
		// Same cast as in CreateConnectionChangeBroadcaster. The detector receives system state
		// events only from this point on.
		systemStateMgr.AddObserver((ServiceDetector)mServiceDetector);
	}

    private void  CreateBandwidthProbe(BehaviorMgrItf behaviorMgr) throws WfException
	{
		WfCurrentConnectionsStatusItf currentConnectionsStatus;
		
		// ApMgr provides the current connection status for bandwidth measurements.
		currentConnectionsStatus = mApMgr;
		mBandwidthData = WfBandwidthProbeData.Create(behaviorMgr, 
				currentConnectionsStatus);
	}
    
     // ============================ private helpers =============================

     private WfCacheConfigItf CreateCacheConfig (      
      WfCacheConfigItf    cacheConfig) throws WfException
       {
         if (cacheConfig == null) 
         {
             cacheConfig = new DefaultCacheConfig();
         }
         return cacheConfig;
     }

     private void CreateVolatileParams()
         throws WfException
     {
         WfVolatileParams     params;
         
         params = WfVolatileParams.GetInstance();
         mVolatileParams = params;      
     }
 
     private void CreateLocationMgr ()
     {
         mLocationMgr = WfLocationMgr.Create();     
     }
 
}
