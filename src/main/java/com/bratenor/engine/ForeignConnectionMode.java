/*
 * Connection mode for WiFi connected or connecting to a spot chosen outside the engine: it tracks
 * that spot's SSID and BSSID and returns to an automatic mode once the spot is lost. The
 * base-class WiFi callbacks keep the tracked spot current. Associating and obtaining an IP re-read
 * the connected SSID, while a disconnect either adopts a newly connected spot or starts
 * BackToAutoTimer. When the timer fires, it switches back only if the mode is still FOREIGN and
 * WiFi is still disconnected; disabling WiFi switches back at once. Most engine and server-talker
 * callbacks do nothing here.
 */
package com.bratenor.engine;

import android.text.TextUtils;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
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

public class ForeignConnectionMode extends BaseConnectionMode
{
	/**
	 * Delay passed to scheduleOneTimeTask for BackToAutoTimer.
	 */
	private static final long			SWITCH_BACK_TO_AUTO = 7000;
	private String						m_foreignSsid;
	private Bssid						m_foreignBssid;
	
	public ForeignConnectionMode(EngineContext engnCtx, String foreignSsid, Bssid foreignBssid)
	{
		super(engnCtx);
		m_foreignBssid = foreignBssid;
		m_foreignSsid = foreignSsid;
	}
	
	/**
	 * Entering this mode only logs the target spot and starts no actions of its own.
	 */
	protected void doModeSwitch(EngineContext engnCtx)
	{
		LOG.d("ForeignConnectionMode to spot: ", m_foreignSsid , " " , m_foreignBssid	);
		
	}
	
	/**
	 * The screen state read at switch time picks the screen-on or screen-off automatic mode, and
	 * the engine context performs the change via setNextConnMode.
	 */
	private  void switchBackToAuto()
	{
		BaseConnectionMode nextMode;
		
		if(m_engnCtx.osState().screenIsOn())
		{
			nextMode = new AutoOnScreenOnConnectionMode(m_engnCtx, false);
		}
		else
		{
			nextMode = new AutoOnScreenOffConnectionMode(m_engnCtx);
		}
		SingleWeFiApp.debugToast(true,"returning to " + nextMode.type());
		m_engnCtx.setNextConnMode(nextMode);
	}
	
	@Override
	protected void onDisconnected()
	{
		super.onDisconnected();
		
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		String currSsid = wCmds.getConnectedSSID();
		if(TextUtils.isEmpty(currSsid))
		{
			// Disconnect happened - we don't see connected spot - start timer
			WeFiThreadPool.scheduleOneTimeTask(new BackToAutoTimer(), SWITCH_BACK_TO_AUTO);
		}
		else
		{
			// A connected SSID right after a disconnect event means WiFi moved to another spot,
			// which is adopted as the foreign spot instead of leaving the mode.
			m_foreignBssid = wCmds.getConnectedBSSID();
			m_foreignSsid = currSsid;
		}
	}
	
	@Override
	protected void onDisabled()
	{
		super.onDisabled();
		// No spot can be rejoined with WiFi disabled, so the switch happens without waiting for
		// the timer.
		switchBackToAuto();
	}
	
	@Override
	protected void onAssociating()
	{
		super.onAssociating();
		validateCurrForeignAttempt();
	}
	
	@Override
	protected void onObtainingIp()
	{
		super.onObtainingIp();
		validateCurrForeignAttempt();
	}
	
	private void validateCurrForeignAttempt()
	{
		// during wifi attempt after foreign, check whether the attempted spot changed
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		wCmds.resetLastCreatedProfile();
		
		String currSsid = wCmds.getConnectedSSID();
		// An empty SSID gives nothing to compare, so the tracked spot is kept.
		if(!TextUtils.isEmpty(currSsid) && !currSsid.equals(m_foreignSsid))
		{
			// The SSID being connected differs from the known foreign one
			m_foreignBssid = wCmds.getConnectedBSSID();
			m_foreignSsid = currSsid;
			
			SingleWeFiApp.debugToast(true,"Consecutive Foreign: " + currSsid);
		}
		
		// Runs on every associating and obtaining-IP step, whether or not the SSID changed.
		wCmds.disableAllNetworksExceptCurrent();
	}

	/**
	 * Measurements continue in this mode even without internet access.
	 */
	@Override
	protected boolean doMeasurementsWhenNoInternet(){ return true;}
	
	@Override
	public WeFiConnectionModeType type() 
	{
		return WeFiConnectionModeType.FOREIGN;
	}
	
	/**
	 * Statistics events are dropped in this mode.
	 */
	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent)
	{
		
	}
	
	/*
	 *  Events
	 */
	@Override
	public void onScreenStateChanged(OSState newState)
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
	public void onForeignConnectionAttemptDetected(String foreignSsid, Bssid foreignBssid)
	{
		// A further foreign attempt while already FOREIGN replaces the tracked spot rather than
		// creating a new mode.
		super.onForeignConnectionAttemptDetected(foreignSsid, foreignBssid);
		
		m_foreignBssid = foreignBssid;
		m_foreignSsid = foreignSsid;
		
		SingleWeFiApp.debugToast(true,"Consecutive Foreign: " + foreignSsid);
	}
	
	@Override
	public void onUserPresentReceived() {		
	}
	
	/**
	 * No opaque access-point data is created in this mode; callers receive null.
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
	
	/**
	 * Scan results are ignored, so this mode never picks a connection from them.
	 */
	@Override
	public void onNewScanArrived(ConnPickerItemItf nextConn)
	{
		
	}
	
	@Override
	public void onSettingsChanged(SettingsProperties property, WeFiSettingsData data) {}

	/*
	 *  INNER CLASS
	 */
	private class BackToAutoTimer extends WeFiTimerTask
	{
		public BackToAutoTimer()
		{
			super("BackToAutoTimer");
		}

		@Override
		public void onTimerRun()
		{
			// Both values are read when the timer fires, because either may have changed during
			// the delay.
			WeFiConnectionModeType currMode = m_engnCtx.currConnMode().type();
			WiFiState wState = m_engnCtx.osState().wifiState();
			
			LOG.i("BackToAutoTimer: currMode=", currMode, ", WiFiState=", wState);
			
			if(currMode == WeFiConnectionModeType.FOREIGN && wState == WiFiState.DISCONNECTED)
			{	
				// We are still in FOREIGN mode and WiFi did not re-connect to anywhere
				switchBackToAuto();
			}
		}
	}
}
