/*
 * Connection mode of type MONITOR that acts on nothing. Apart from type and
 * doMeasurementsWhenNoInternet, each method it overrides is empty or returns null: mode switch,
 * connected, quit, screen and cell events, foreign attempts, access-point requests and every
 * server-talker callback. Handlers the base class has but this class doesn't override keep their
 * base behavior.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.srvr.TServerTalkerResult;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;

public class MonitorConnectionMode extends BaseConnectionMode
{
	public MonitorConnectionMode(EngineContext engnCtx)
	{
		super(engnCtx);
	}
	
	/**
	 * Empty, so entering MONITOR mode starts nothing.
	 */
	protected void doModeSwitch(EngineContext engnCtx)
	{
		
	}
	
	/**
	 * Overrides the base onConnected without calling super, so the base class's connected handling
	 * is skipped in this mode.
	 */
	@Override
	protected void onConnected()
	{
	}
	
	/**
	 * Returns false, unlike FOREIGN mode, so no measurements are taken while there is no internet.
	 */
	@Override
	protected boolean doMeasurementsWhenNoInternet(){ return false;}
	
	@Override
	public WeFiConnectionModeType type() 
	{
		return WeFiConnectionModeType.MONITOR;
	}
	
	/**
	 * Statistics events are discarded.
	 */
	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent)
	{
		
	}
	
	/**
	 * New scan results are ignored; no connection is chosen from them.
	 */
	@Override
	public void onNewScanArrived(ConnPickerItemItf nextConn)
	{
		
	}
	
	/*
	 *  Events
	 */
	@Override
	public void onScreenStateChanged(OSState newState)
	{
		
	}

	/**
	 * Empty and without a super call, so base quit handling does not run in this mode.
	 */
	@Override
	public void onWeFiQuit()
	{

	}
	@Override
	public void onCellDataActivityChanged(OSState newState)
	{
		
	}
	
	@Override
	public void onCellTypeChanged(OSState newState)
	{
		
	}
	
	@Override
	public void onCellPhoneTypeChanged(OSState newState)
	{
		
	}
	
	@Override
	public void onCellServiceStateChanged(OSState newState)
	{
		
	}
	
	@Override
	public void onForeignConnectionAttemptDetected(String foreignSsid, Bssid foreignBssid){}
	
	@Override
	public void onUserPresentReceived() 
	{
	}
	
	/**
	 * Opaque data requests get null, matching FOREIGN mode.
	 */
	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf platformSpecificData){return null;}
	
	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType type, Ssid ssid, TEncMode encMode, WfUnknownItf platformSpecificData) {return null;}
	
	@Override
	public void ApMgr_ShouldDisconnectFromSpot() { }
	
	@Override
	public void ServerTalker_OnBackgroundScanInterval(int milliSeconds) {}
	
	@Override
	public void ServerTalker_OnBandwidthUrl(String bandwidthUrl) {}

	@Override
	public void ServerTalker_OnCommercialRequest(String url, boolean isForce) {}
	
	@Override
	public void ServerTalker_OnFinalResult(TServerTalkerResult result) {}
	
	@Override
	public void ServerTalker_OnLatencyHost(String latencyHost) {}
	
	@Override
	public void ServerTalker_OnLogConfig(int maxLogFileBytes, long serverTime) {}
	
	@Override
	public void ServerTalker_OnNewSessionId(String sessionId) {}
	
	@Override
	public void ServerTalker_OnScanInterval(int milliSeconds) {}
	
	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable() {}

	@Override
	public void ServerTalker_OnNewVersionAvailable(String arg0, long arg1, TUpdateImportance arg2, String arg3, String arg4, int arg5) {}

	@Override
	public void ServerTalker_OnVersionDownloadCompleted(boolean arg0) {}

	@Override
	public void ServerTalker_OnVersionDownloadProgress(int arg0) {}

	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int arg0) {}

	@Override
	public void ServerTalker_OnVersionDownloadStart() {}
	
	@Override
	public void onSettingsChanged(SettingsProperties property, WeFiSettingsData data) {}
}
