/*
 * Defines the contract between the engine and the platform layer. The engine hands over its
 * observers and the starting device state through init. After that, notify methods push platform
 * events such as power, battery, screen, radio state, signal strength and location. Query methods
 * return AP, Wi-Fi, realm and user information. ANDSF-style search and prioritization calls work
 * on the SDK request and response types. stop and the accessors for behavior, cell manager and
 * user identity complete the surface.
 */
package com.bratenor.engine.logic.crossplatform;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiLocationSource;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.List;

public interface CrossPlatformBridge {

	/**
	 * Receives the engine context and the observers for AP manager, server talker, bandwidth probe
	 * and measurement callbacks. It also takes the starting device, power, screen, Wi-Fi card,
	 * cell card and connection-mode states plus the cache configuration. Any Exception may escape.
	 */
	void init(EngineContext engnCtx, TInitMode initMode, ApMgrObserverItf apMgrObserver,
			ServerTalkerObserverItf serverTalkerObserver,
			WfBandwidthProbeObserverItf bandwidthProbeObserver,
			WeFiMeasurementsLstnr measurementsObserver,
			TDeviceOperationMode operationMode, TPowerSupply powerSupply,
			TScreenState screenState, TWiFiCardState wifiCardState,
			TCellCardState cellCardState, TConnMode connMode, WfCacheConfigItf cacheConfig)
		throws Exception;

    /**
     * Takes the scanned beacons together with the latest cell data. forceReport is a separate flag
     * passed by the caller.
     */
    void reportScan(ArrayList<BeaconItf> allAPs, AndroidCellImpl latestCellData, boolean forceReport);

    WeFiAPInfo getMostAvailableAP();

	boolean hasBetterConnectionOptions();

	boolean wasHomeAffinityDefined();

	void activateDegradeIfRequired();

	/**
	 * Passes both the new connection mode and the access point that is active for it.
	 */
	void notifyConnectionModeStatus(WeFiConnectionModeType connModeType,
			AccessPointItf activeAP);

	boolean doBandwidthCheck(TConnType connType);

	boolean isUserGuest();

	WfWiFiControllerDataItf getWiFiControllerData();

	WfWiFiAvailabilityItf getWiFiAvailability();

	void notifyPowerSupply(WeFiPowerSupply powerSupply);

	void notifyBatteryCharge(WeFiBatteryStatus chargeStatus);

	void notifyBatteryChargePercent(int percent);

	void notifyUserPresentReceived();

	void notifyDeviceOperationMode(boolean isAirplaneMode);

	void notifyScreenStatus(boolean screenOn);

	void notifyApRssiChanged(int rssi);

	void notifyCellRssiChanged(int signalStrength);

	void notifyCellTechChanged(AndroidCellImpl aNewCellData);

	/**
	 * rxBytes and txBytes are the interface's received and sent traffic counters at the change
	 * (-1 when no measurement is known).
	 */
	void notifyCellEnabledStatus(boolean cellEnabled, long rxBytes,long txBytes);

	/**
	 * Mirrors notifyCellEnabledStatus for the Wi-Fi interface, taking the same rxBytes and txBytes
	 * counter pair.
	 */
	void notifyWiFiEnabledStatus(boolean wifiEnabled, long rxBytes,long txBytes) ;

	int getOs();

	void setLoggingLevel(int logLevel);

	/**
	 * Location arrives as raw latitude and longitude, with its source and an accuracy value.
	 */
	void notifyLocationDetected(double latitude,double longitude, WeFiLocationSource locationSource , float accuracy);

	void notifyNotificationCleared();

	/**
	 * Unlike retrieveNetworkInfo and prioritizeNetworks, this search may throw any Exception.
	 */
	List<WeANDSFSearchResponse> findWifi(WeANDSFSearchFilter filter)throws Exception;

	WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest request);

	/**
	 * Takes a list of network infos and returns a list of the same element type.
	 */
	List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> input);

	void OnProfileRemovedByUser(TBeaconType type, String ssid, WeANDSFEncryptionType encType);

	void stayingConnectedToCell();

	void ForceWisprLogin();

	WeFiOpnRealmInfo getRealmInfo(String realmId);

	/**
	 * Stores a username and password against a realm id and may throw WfException.
	 */
	void saveRealmCredentials(String realmId, String username, String password)throws WfException;

	ArrayList<WfOpnRealmItf>  getRealms();

	void ForceServerTalk()throws WfException;

	void SetWimaxConnected();

	void SetWimaxDisconnected();

	/**
	 * Degraded service is toggled per BSSID. ResetDegradedService takes no BSSID.
	 */
	void SetDegradedService(Bssid bssid, boolean enabled);

	void ResetDegradedService();

	long getLastCacheUpdateTime();

	/**
	 * ScannerImpl.SetObserver forwards here, so the bridge is where the scanner observer is handed
	 * over.
	 */
	void SetObserver(ScannerObserverItf observer);

	void SpocDisplayed();

	void stop();

	BehaviorMgrItf 			behaviorMgr();
	WfCellMgrItf 		    cellMngr();

	/**
	 * Client id is a long, while the user id below is an int with its own setter. setUserAsGuest
	 * pairs with the isUserGuest query.
	 */
	long 					    clientId	();
	int 					    userId		();
	void 					    setUserId	(int userId);
	void 					    setUserAsGuest();
}
