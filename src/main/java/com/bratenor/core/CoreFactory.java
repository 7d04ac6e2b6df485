package com.bratenor.core;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.conf.WfConfigInitItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.core.impl.CoreFactoryImpl;
import com.bratenor.core.net.WfBandwidthProbeItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfVersion;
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
import com.bratenor.xcpt.WfException;

/**
 * Allows the creation of the singletons of the Core element, and then allows retrieving those
 * singletons.
 */
public class CoreFactory
{
	/** Create the configuration instance */
	public static void CreateWfConfig(String wefiRootDir, WfConfigInitItf configInitializer)
	      throws WfException
	{
		// Takes the same root folder as Create. Building the configuration is a separate step from
		// building the other Core singletons.
		CoreFactoryImpl.CreateWfConfig(wefiRootDir, configInitializer);
	}

	/**
	 * Create the Core element's singletons.
	 * 
	 * @param wefiRootDir
	 *            - the root folder under which the Core shall store its files.
	 * @param version
	 *            - version information.
	 * @param wfDeviceAndOsItf
	 *            - provider of information about the device and OS.
	 * @param wfPackageSupplierItf
	 *            - package supplier
	 * @param apMgrObserver
	 *            - the observer for the ApMgr.
	 * @param serverTalkerObsever
	 *            - the observer for the ServerTalker.
	 * @param aServerTalkerDataSupplierItf
	 *            - data supplier for the ServerTalker.
	 * @param scanner
	 *            - the WiFi scanner
	 * @param cacheConfig
	 *            - which caches are enabled
	 * @param systemRequestProvider
	 *            - requests the client to take some action
	 * @param initialPowerSupply
	 *            - power supply mode the system is initialized with
	 * @param initialWifiCardState
	 *            - system wi-fi card state
	 * @param batteryChargingState
	 *            - battery state
	 * @param batteryChargingPercent
	 *            - battery charging percentage
	 */
	public static void Create(String wefiRootDir, WfVersion version,
	                                           WfDeviceAndOsItf wfDeviceAndOsItf, WfPackageSupplierItf wfPackageSupplierItf,
	                                           ApMgrObserverItf apMgrObserver, ServerTalkerObserverItf serverTalkerObsever
	                                           , ServerTalkerDataSupplierItf aServerTalkerDataSupplierItf
	                                           , ScannerItf scanner
	                                           , WfServiceDetectionNotifierItf serviceDetectionNotifier, BehaviorMgrItf behaviorMgr
	                                           , WfCacheConfigItf cacheConfig
	                                           , WfSystemRequestProviderItf systemRequestProvider, TInitMode initMode
	                                           , TDeviceOperationMode initialOperationMode, TPowerSupply initialPowerSupply
	                                           , TScreenState initialScreenState, TScreenLock initialIsHomeScreenLocked
	                                           , TWiFiCardState initialWifiCardState, TCellCardState initialCellCardState, TConnMode initialConnMode
	                                           , TBatteryChargingState batteryChargingState, int batteryChargingPercent) throws WfException
	{
		// Forwards every argument unchanged and in the same order. The initial arguments give the
		// operation mode, power, screen, lock, card and connection state the Core starts from, and
		// batteryChargingPercent is a percentage. When a parameter is added, keep both parameter
		// lists in step.
		CoreFactoryImpl.Create(wefiRootDir, version, wfDeviceAndOsItf
		                       , wfPackageSupplierItf, apMgrObserver, serverTalkerObsever
		                       , aServerTalkerDataSupplierItf, scanner, serviceDetectionNotifier, behaviorMgr, cacheConfig
		                       , systemRequestProvider, initMode, initialOperationMode, initialPowerSupply, initialScreenState,
		                       initialIsHomeScreenLocked, initialWifiCardState, initialCellCardState, initialConnMode, batteryChargingState, batteryChargingPercent);
	}

	/**
	 * Get the cell manager singleton
	 * 
	 * @return cell manager singleton
	 */
	public static WfCellMgrItf GetCellMgr()
	{
		// Like the other getters here, this returns a singleton built by Create, so Create must
		// have run first.
		return CoreFactoryImpl.GetCellMgr();
	}

	/**
	 * @return the WiMax manager singleton.
	 */
	public static WfWimaxMgrItf GetWimaxMgr()
	{
		return CoreFactoryImpl.GetWimaxMgr();
	}

	/**
	 * Get the access point manager singleton
	 * 
	 * @return access point manager singleton
	 */
	public static ApMgrItf GetApMgr()
	{
		return CoreFactoryImpl.GetApMgr();
	}

	/**
	 * Get the connection picker singleton
	 * 
	 * @return connection picker singleton
	 */
	public static ConnPickerItf GetConnPicker()
	{
		return CoreFactoryImpl.GetConnPicker();
	}

	/** Get the configuration singleton */
	public static WfConfigItf GetConfig()
	{
		return CoreFactoryImpl.GetConfig();
	}

	/** @return location-mgr singleton */
	public static WfLocationMgrItf GetLocationMgr()
	{
		return CoreFactoryImpl.GetLocationMgr();
	}

	/**
	 * Create a bandwidth-probing object, using the given notification interface.
	 * 
	 * @param observer
	 *            - probe observer
	 * @return probe object
	 */
	public static WfBandwidthProbeItf CreateBandwidthProbe(WfBandwidthProbeObserverItf observer) throws WfException
	{
		// Unlike the getters, this creates a probe object tied to the given observer rather than
		// returning a singleton, and it can throw WfException.
		return CoreFactoryImpl.CreateBandwidthProbe(observer);
	}

	/**
	 * @return The root dir in which the Core's files are kept.
	 */
	public static String GetWeFiRootDir()
	{
		return CoreFactoryImpl.GetWeFiRootDir();
	}


	/** @return The version number */
	public static long GetWeFiVer()
	{
		// Numeric version as a long; GetVersion below returns a String instead.
		return CoreFactoryImpl.GetWeFiVer();
	}

	/** @return system state manager */
	public static WfSystemStateMgrItf GetSystemStateMgr()
	{
		return CoreFactoryImpl.GetSystemStateMgr();
	}

	/** @return open realm manager */
	public static WfOpnRealmMgrItf GetOpnRealmMgr()
	{
		return CoreFactoryImpl.GetOpnRealmMgr();
	}

	/**
	 * Returns a String, unlike the long from GetWeFiVer.
	 */
	public static String GetVersion()
	{
		return CoreFactoryImpl.GetVersion();
	}

	/** @return volatile parameters singleton */
	public static WfVolatileParamsItf GetVolatileParams()
	{
		return CoreFactoryImpl.GetVolatileParams();
	}

	/**
	 * Get the Server Talker singleton
	 * 
	 * @return server talker item
	 */
	public static ServerTalkerItf GetServerTalker()
	{
		return CoreFactoryImpl.GetServerTalker();
	}

	/** @return Wifi Controller data */
	public static WfWiFiControllerDataItf GetWiFiControllerData ()
	{
		return CoreFactoryImpl.GetWiFiControllerData();
	}

	/**
	 * Destroy the Core element's singletons.
	 */
	public static void Destroy()
	{
		// Counterpart of Create; this releases the singletons that the getters above return.
		CoreFactoryImpl.Destroy();
	}
}
