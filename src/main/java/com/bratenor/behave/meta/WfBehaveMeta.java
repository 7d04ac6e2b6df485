/*
 * Holds one static reference per host service (system state, device and OS data, packages,
 * location, cell and WiMAX data, access points, engine state, cache data, file upload) and
 * forwards the behavior layer's _CALLSBACK and observer calls to them. The host registers each
 * service through its Set method. Every forwarder reads its static field at call time, so a later
 * Set redirects all later calls. Only the two cache-data callbacks tolerate a missing provider.
 * Every other forwarder dereferences its field directly, so the matching Set must run before the
 * first call.
 */
package com.bratenor.behave.meta;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorCacheFileDataItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorFileUploadProviderItf;
import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

import java.util.ArrayList;

public class WfBehaveMeta {
	/**
	 * The only provider whose absence is handled: when it is unset, the two cache callbacks return
	 * -1 or null instead of throwing.
	 */
	private static BehaviorCacheDataProviderItf mCacheDataProvider;
	private static WfLocationMgrItf mLocationMgr;
	
	private static WfCellDataSupplierItf mCellDataSupplier;
	private static WfWimaxDataSupplierItf mWimaxDataSupplier;
	private static BehaviorApProviderItf mAccessPointsProvider;
	private static BehaviorEngineStateProviderItf mEngineStateProvider;
	private static WfSystemStateMgrItf mSystemStateMgr;
	private static WfDeviceAndOsItf mDeviceAndOsProvider;
	private static WfPackageSupplierItf mPackageSupplier;
	private static BehaviorFileUploadProviderItf mFileUploadProvider;
	
	public static String mServerHostname  = "";

	
	//
	// -----------------------
	// BEHAVE -> META callbacks
	// -----------------------
	//
	public static int ActivePackageGroup_CALLSBACK(){
		// -1 marks that no cache provider is registered; otherwise the provider's group id is
		// passed through unchanged.
		return mCacheDataProvider != null ? mCacheDataProvider.BehaviorCacheDataProvider_GetGroupId() : -1;
	}
	
	public static ArrayList<BehaviorCacheFileDataItf> GetCacheFiles_CALLSBACK(String source_file){
		// Yields null, not an empty list, when the provider is unset, so callers must check for
		// null before iterating.
		return (mCacheDataProvider == null) ? null : mCacheDataProvider.BehaviorCacheDataProvider_GetCacheFiles(source_file);
	}
	
	public static int GetBatteryChargePercent_CALLSBACK(){
		// Throws NullPointerException if SetSystemStateMgr has not run yet; the same precondition
		// holds for every system-state forwarder below.
		return mSystemStateMgr.GetBatteryChargePercent();
	}
	
	public static TBatteryChargingState GetBatteryCharge_CALLSBACK(){
		return mSystemStateMgr.GetBatteryCharge();
	}
	
	public static TMobileHotspotState GetMobileHotspotState_CALLSBACK(){
		return mSystemStateMgr.GetMobileHotspotState();
	}
	
	public static TScreenLock GetScreenLock_CALLSBACK(){
		return mSystemStateMgr.GetScreenLock();
	}
	
	public static TScreenState GetScreenState_CALLSBACK(){
		return mSystemStateMgr.GetScreenState();
	}
	
	/**
	 * The observer is attached to whichever manager is registered now. If SetSystemStateMgr later
	 * installs another manager, the observer stays on the old one, while RemoveSystemStateObserver
	 * is sent to the new one.
	 */
	public static void AddSystemStateObserver(WfSystemStateMgrObserverItf observer){
		mSystemStateMgr.AddObserver(observer);
	}
	
	public static void RemoveSystemStateObserver(WfSystemStateMgrObserverItf observer){
		mSystemStateMgr.RemoveObserver(observer);
	}
	
	public static String GetHomeCarrier_CALLSBACK(){
		// Requires SetDeviceAndOsProvider first; each device and OS getter here reads the provider
		// at call time and returns its value unchanged.
		return mDeviceAndOsProvider.GetHomeCarrier();
	}
	
	public static String GetManufacturer_CALLSBACK(){
		return mDeviceAndOsProvider.GetManufacturer();
	}
	
	public static String GetModel_CALLSBACK(){
		return mDeviceAndOsProvider.GetModel();
	}
	
	public static TOsCode GetOsCode_CALLSBACK(){
		return mDeviceAndOsProvider.GetOsCode();
	}
	
	public static String GetOsVersionString_CALLSBACK(){
		return mDeviceAndOsProvider.GetOsVersionString();
	}
	
	public static String GetUeid_CALLSBACK(){
		return mDeviceAndOsProvider.GetUeid();
	}
	
	public static ArrayList<WfPackageItf> GetPackages_CALLSBACK(){
		// Whatever list the supplier returns is handed back as is; this class makes no copy.
		return mPackageSupplier.GetPackages();
	}
	
	public static void AddLocationObserver(WfLocationMgrObserverItf observer){
		// Same rule as the system-state observers: add and remove go to the location manager
		// registered at the moment of each call.
		mLocationMgr.AddObserver(observer);
	}
	
	public static void RemoveLocationObserver(WfLocationMgrObserverItf observer){
		mLocationMgr.RemoveObserver(observer);
	}
	
	public static TConnMode GetConnMode_CALLSBACK(){
		// The connection mode comes from the engine-state provider, while the connection getters
		// below all read the access-point provider.
		return mEngineStateProvider.BehaviorEngineStateProvider_GetConnMode();
	}
	
	public static TConnFilter GetConnFilter_CALLSBACK(){
		return mAccessPointsProvider.BehaviorApProvider_GetConnFilter();
	}
	
	public static int GetConnectedGrade_CALLSBACK(){
		return mAccessPointsProvider.BehaviorApProvider_GetConnectedGrade();
	}
	
	public static double GetConnectedCapex_CALLSBACK(){
		return mAccessPointsProvider.BehaviorApProvider_GetConnectedCapex();
	}
	
	public static double GetConnectedOpex_CALLSBACK(){
		return mAccessPointsProvider.BehaviorApProvider_GetConnectedOpex();
	}
	
	public static int GetConnectedOpnNetworkId_CALLSBACK(){
		return mAccessPointsProvider.BehaviorApProvider_GetConnectedOpnNetworkId();
	}
	
	public static BehaviorApProviderDataItf GetAccessPointData_CALLSBACK(boolean reset_connection_failure_counters){
		// The flag is forwarded unchanged; whether any counters are reset is decided by the
		// access-point provider.
		return mAccessPointsProvider.BehaviorApProvider_GetAllData(reset_connection_failure_counters);
	}
	
	public static WfCellItf GetCellData_CALLSBACK(){
		return mCellDataSupplier.GetCellData();
	}
	
	public static int GetCellQuality_CALLSBACK(){
		return mCellDataSupplier.GetCellQuality();
	}
	
	public static WfWimaxItf GetWimaxData_CALLSBACK(){
		return mWimaxDataSupplier.GetWimaxData();
	}
	
	public static void UploadFile(String file, String url, BehaviorFileUploadStatusItf status_itf){
		// Returns nothing to the caller; any progress or result reaches status_itf only through
		// the registered upload provider.
		mFileUploadProvider.BehaviorFileUploadProvider_UploadFile(file, url, status_itf);
	}
	
	
	//
	// ---------------------
	// Providers registration
	// ---------------------
	//
	public static void SetCellDataSupplier(WfCellDataSupplierItf supplier){
		// Setters do no null check, so passing null unregisters the supplier and makes the
		// matching forwarders throw again.
		mCellDataSupplier = supplier;
	}
	
	public static void SetWimaxDataSupplier(WfWimaxDataSupplierItf supplier){
		mWimaxDataSupplier = supplier;
	}
	
	public static void SetAccessPointProvider(BehaviorApProviderItf provider){
		mAccessPointsProvider = provider;
	}
	
	public static void SetEngineStateProvider(BehaviorEngineStateProviderItf provider){
		mEngineStateProvider = provider;
	}
	
	public static void SetCacheDataProvider(BehaviorCacheDataProviderItf provider){
		// Passing null here is handled: the cache callbacks then fall back to -1 and null.
		mCacheDataProvider = provider;
	}
	
	public static void SetSystemStateMgr(WfSystemStateMgrItf mgr){
		mSystemStateMgr = mgr;
	}
	
	public static void SetDeviceAndOsProvider(WfDeviceAndOsItf provider){
		mDeviceAndOsProvider = provider;
	}
	
	public static void SetPackageSupplier(WfPackageSupplierItf supplier){
		mPackageSupplier = supplier;
	}
	
	public static void SetLocationMgr(WfLocationMgrItf mgr){
		mLocationMgr = mgr;
	}
	
	public static void SetFileUploadProvider(BehaviorFileUploadProviderItf provider){
		mFileUploadProvider = provider;
	}
}
