/*
 * Turns Android system broadcasts and telephony callbacks into calls on one OSEventsLstnr, with
 * all state kept in a single OsContext that every receiver shares. registerReceivers seeds the
 * context from the currently connected network, drops any old receivers, builds a fresh set bound
 * to that context and registers them. It then initialises the context, starts cell listening and
 * reads battery info from the Intent returned when the battery receiver is registered. The
 * OsRequestLstnr callbacks record connect requests, attempted MACs, the profiles-changed flag and
 * the ignore-foreign flag in that same context. destroy unregisters everything but keeps the
 * listener.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;

import com.bratenor.infra.Global;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.WeFiPhoneStateListener;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;

public class OSEventsDispatcher implements OsRequestLstnr
{
	private LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OS);
	final static int MIN_CELL_DBM = -119;
	final static int UNMEASURED_CELL_SIGNAL = -1000;
	
	/**
	 * One OsContext is handed to every receiver, so the listener slot, last connect request,
	 * attempted MAC and flags set here are the values those receivers see.
	 */
	private OsContext m_osCtx;

	/**
	 * Each receiver field is null until createAllReceivers runs and is reset to null on
	 * unregister, so unregisterReceivers can run any number of times.
	 */
	private WeFiBroadcastReceiver         m_scanReceiver;
	private WeFiBroadcastReceiver         m_supplicantStateChangedReceiver;
	private WeFiBroadcastReceiver         m_wifiStateChangedReceiver;
	private WeFiBroadcastReceiver         m_networkStateChangedReceiver;
	private WeFiBroadcastReceiver         m_netIdChangedReceiver;
	private WeFiBroadcastReceiver         m_airplaneModeChangedReceiver;
    private WeFiBroadcastReceiver         m_screenOffReceiver;
	private WeFiBroadcastReceiver         m_screenOnReceiver;
	private WeFiBroadcastReceiver         m_userPresentReceiver;
	private WeFiBroadcastReceiver		  m_batteryStateReceiver;
	private WeFiBroadcastReceiver		  m_rssiChangedReceiver;
	private WeFiPhoneStateListener		  m_cellReceiver;

	public OSEventsDispatcher(OsStateSetter osSetter)
	{
		m_osCtx = new OsContext(osSetter);
	}
	
	public void destroy(Context ctx)
	{
		LOG.ds("Started ");
		unregisterReceivers(ctx);
	}
	
	/**
	 * The flag is set by disabledNetwork and cleared by profilesReadDone, so a caller polls this
	 * and then acknowledges after reading the profiles.
	 */
	@Override
	public boolean didProfilesChanged()
	{
		return m_osCtx.getProfilesChanged();
    }
	
	@Override
	public void profilesReadDone()
	{
		m_osCtx.setProfilesChanged(false);
	}
	
	/**
	 * The change is dropped when no listener is registered.
	 */
	@Override
	public void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles)
	{
		if (m_osCtx.getOsLstnr()!=null)
		{
			m_osCtx.getOsLstnr().onWiFiProfilesChanged(changedProfiles);
		}
	}

	public OSState getOsState()
	{
		return m_osCtx.osState();
	}

	/**
	 * Only one listener is held, and a new one replaces any earlier one.
	 */
	public void registerListener(OSEventsLstnr lstnr)
	{
		LOG.ds("Started ");
		m_osCtx.setOsLstnr(lstnr);
	}
	
	public void unregisterListener(OSEventsLstnr lstnr)
	{
		LOG.ds("Started ");
		// Compared by identity, so a late unregister from an old listener cannot remove a newer
		// one.
		if (m_osCtx.getOsLstnr() == lstnr)
		{
			m_osCtx.setOsLstnr(null);
		}
	}

	public void registerReceivers(Context ctx)
	{
		LOG.ds("Started ");

		WiFiCommands wCmds = OsObjects.factory().wifiCmds();

		// Start from the currently connected network as the last known connect request
		m_osCtx.setLastConnectRequest(wCmds.getConnectedSSID());
		Bssid currMac = wCmds.getConnectedBSSID();
		// No BSSID means not connected; the attempted MAC then keeps whatever value it had before.
		if (currMac != null) {
		    m_osCtx.setLastKnownAttemptedMac(currMac.toString());
		}
		
		// Unregistering first means a second call does not leave the previous receivers still
		// registered.
		unregisterReceivers(ctx);
		createAllReceivers();
		// register all receivers
		
		m_screenOffReceiver.register(ctx);
		m_screenOnReceiver.register(ctx);
		m_userPresentReceiver.register(ctx);
		
		m_networkStateChangedReceiver.register(ctx);
		m_wifiStateChangedReceiver.register(ctx);
		m_scanReceiver.register(ctx);
		m_supplicantStateChangedReceiver.register(ctx);
		m_airplaneModeChangedReceiver.register(ctx);
		m_netIdChangedReceiver.register(ctx);
		m_rssiChangedReceiver.register(ctx);
		// The Intent returned here is kept for extractBatteryInfo at the end, which can only run
		// once registration is done.
		Intent batteryIntent =m_batteryStateReceiver.register(ctx);
		
		int signalListen = PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
		// Older API levels keep LISTEN_SIGNAL_STRENGTH; level 7 and up switch to the newer flag
		// value.
		if (Global.apiLevel() >= 7)
		{
			signalListen = 0x00000100;	// PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
		}
		
		// The context is initialised before cell listening starts, so phone state callbacks work
		// on an initialised context.
		m_osCtx.init(ctx);
		
		// Listen for signal, data activity, cell location, data connection and service state changes
    	OsObjects.factory().cellCmds().listen(m_cellReceiver, signalListen |
				PhoneStateListener.LISTEN_DATA_ACTIVITY |
				PhoneStateListener.LISTEN_CELL_LOCATION |
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
				PhoneStateListener.LISTEN_SERVICE_STATE
				);
		m_osCtx.extractBatteryInfo(batteryIntent);
	}

	/**
	 * Tears down receivers one by one and nulls each field. A single try covers them all, so if
	 * one unregister throws, the later receivers stay registered and the error is only logged.
	 */
	private void unregisterReceivers(Context ctx)
	{
		LOG.ds("Started ");

		try {

			if (m_screenOffReceiver!=null)
			{
				m_screenOffReceiver.unregister(ctx);
				m_screenOffReceiver = null;
			}
		
			if (m_screenOnReceiver!=null)
			{
				m_screenOnReceiver.unregister(ctx);
				m_screenOnReceiver = null;
			}


		   if (m_userPresentReceiver!=null)
		   {
			   m_userPresentReceiver.unregister(ctx);
			   m_userPresentReceiver = null;
		   }


		   if (m_networkStateChangedReceiver!=null)
		   {
				m_networkStateChangedReceiver.unregister(ctx);
				m_networkStateChangedReceiver = null;
		   }  
		
		   if (m_wifiStateChangedReceiver!=null)
		   {
			   m_wifiStateChangedReceiver.unregister(ctx);
			   m_wifiStateChangedReceiver = null;
		   } 

		   if (m_scanReceiver!=null)
		   {
			   m_scanReceiver.unregister(ctx);
			   m_scanReceiver = null;
		   }

		   if (m_supplicantStateChangedReceiver!=null)
		   {
			   m_supplicantStateChangedReceiver.unregister(ctx);
			   m_supplicantStateChangedReceiver = null;
		   }

		   if (m_airplaneModeChangedReceiver!=null)
		   {
			   m_airplaneModeChangedReceiver.unregister(ctx);
			   m_airplaneModeChangedReceiver = null;
		   }
		
		   if (m_netIdChangedReceiver!=null)
		   { 
			   m_netIdChangedReceiver.unregister(ctx);
			   m_netIdChangedReceiver = null;
		   }
		
			if (m_batteryStateReceiver!=null)
		   { 
			   m_batteryStateReceiver.unregister(ctx);
			   m_batteryStateReceiver = null;
		   }
		
			
		   if (m_rssiChangedReceiver!=null)
		   { 
			   m_rssiChangedReceiver.unregister(ctx);
			   m_rssiChangedReceiver = null;
		   }
		   
		   // The phone listener is not a broadcast receiver, so it is stopped by listening again
		   // with LISTEN_NONE.
		   if (m_cellReceiver!=null)
		   { 
			   OsObjects.factory().cellCmds().listen(
					   m_cellReceiver, PhoneStateListener.LISTEN_NONE);
			   m_cellReceiver = null;
		   }
		   
		} catch (Exception e) {
			LOG.e("EngineService.unregisterReceivers: ", e.toString());
		}
	}

	/**
	 * A successful profile creation records the target as the last attempt; a failure clears both
	 * the MAC and the SSID.
	 */
	@Override
	public void onProfileCreatedResult(boolean creationResult, String apSsid,
			String mac, WifiConfiguration wifiConf, boolean isUserRequest)
	{
		if (creationResult)
		{
			m_osCtx.setLastKnownAttemptedMac(mac);
			m_osCtx.setLastConnectRequest(apSsid);
		}
		else
		{
			
			m_osCtx.setLastKnownAttemptedMac(null);
			m_osCtx.setLastConnectRequest(null);
		}
	}
	
	/**
	 * The SSID may arrive in double quotes, so they are stripped before comparing. For example, a
	 * disabled "\"Home\"" matches a stored "Home" and clears it; TextUtils.equals also takes null.
	 * In every case the profiles are marked as changed and ignore-foreign is reset.
	 */
	@Override
	public void disabledNetwork(String ssid) {
		if (TextUtils.equals(TextUtil.removeDoubleQuotes(ssid), 
			m_osCtx.lastConnectRequest())) {
		    m_osCtx.setLastConnectRequest(null);
		}
		m_osCtx.setProfilesChanged(true);
		m_osCtx.setIgnoreNextForeign(false);
	}

	/**
	 * Every connect start is recorded, whether or not the user asked for it.
	 */
	@Override
	public void onStartingConnect(String apSsid, String mac,
			TEncMode encMode, String password, boolean isUserRequest, WeFiAPInfo.EapConfig eapConfig)
	{
		m_osCtx.setLastKnownAttemptedMac(mac);
		m_osCtx.setLastConnectRequest(apSsid);
	}

	@Override
	public void onDisableAllNetworksRequested()
	{
		// A fixed marker is stored instead of null, so disabledNetwork only clears it if a network
		// with exactly that name is disabled.
		m_osCtx.setLastConnectRequest("cellularConnectionSelected_______");	
		m_osCtx.setIgnoreNextForeign(false);
	}

	
	/**
	 * Each receiver is bound to one action string and the shared context; the network-IDs action
	 * is passed as a literal string.
	 */
	private void createAllReceivers() {
		LOG.ds("Started ");
		m_screenOffReceiver = new ScreenOffReceiver(m_osCtx, Intent.ACTION_SCREEN_OFF);
		m_screenOnReceiver = new ScreenOnReceiver(m_osCtx, Intent.ACTION_SCREEN_ON);		
		m_userPresentReceiver = new UserPresentReceiver(m_osCtx, Intent.ACTION_USER_PRESENT);
		m_scanReceiver = new ScanReceiver(m_osCtx, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		m_supplicantStateChangedReceiver = new SupplicantStateChangedReceiver(m_osCtx, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		m_wifiStateChangedReceiver = new WiFiStateChangedReceiver(m_osCtx, WifiManager.WIFI_STATE_CHANGED_ACTION);
		m_networkStateChangedReceiver = new NetworkStateChangedReceiver(m_osCtx, WifiManager.NETWORK_STATE_CHANGED_ACTION);
		m_netIdChangedReceiver = new NetIdChangedReceiver(m_osCtx, "android.net.wifi.NETWORK_IDS_CHANGED");
		m_batteryStateReceiver = new BatteryStateReceiver(m_osCtx, Intent.ACTION_BATTERY_CHANGED);
		m_airplaneModeChangedReceiver = new AirplaneModeChangedReceiver(m_osCtx, Intent.ACTION_AIRPLANE_MODE_CHANGED);
		m_rssiChangedReceiver = new RssiChangedReceiver(m_osCtx, WifiManager.RSSI_CHANGED_ACTION);
		m_cellReceiver = new PhoneStateReceiver(m_osCtx);
	}

	@Override
	public void doNotIgnoreForeign()
	{
		m_osCtx.doNotIgnoreForeign();
		
	}
	
	/**
	 * Builds a one-off MobileDataAvailableReceiver from the current data availability. The active
	 * network info is fetched only while Wi-Fi is not CONNECTED; otherwise null is passed.
	 */
	public void checkMobileDataAvailable()
	{
		CellCommands cellCmds = OsObjects.factory().cellCmds();
		boolean mobileDataAvailable = cellCmds.isDataAvailable();
		NetworkInfo mobileNwInfo = null;
		if (!WiFiState.CONNECTED.equals(m_osCtx.osState().m_wifiState))	
		{
			mobileNwInfo = cellCmds.getActiveNetworkInfo();
		}
		
		MobileDataAvailableReceiver mobileDataAvlblRcvr = new MobileDataAvailableReceiver(m_osCtx,
				mobileDataAvailable, mobileNwInfo);
		
		// Handle directly when already on the engine core thread
		if (Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name()))
		{
			mobileDataAvlblRcvr.inReceive(null, null, null);
		}
		else
		{
			mobileDataAvlblRcvr.onReceive(null, null);				
		}
	}
	
	
}
