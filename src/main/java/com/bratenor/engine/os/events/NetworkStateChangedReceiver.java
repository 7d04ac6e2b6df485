/*
 * Handles Wi-Fi network-state broadcasts in two phases. `getExtraData` combines the intent's
 * `NetworkInfo` and BSSID with the live SSID, IP and supplicant state to decide between
 * `CONNECTED`, `DISCONNECTED` or no state, and builds a log string. It wraps the result in
 * `BroadcastWiFiData`, which is marked ignored when no state was decided, and records it through
 * `setStateIfNew`. `inReceive` then checks the event's BSSID against the live one and, on a
 * mismatch while connected, reports it and publishes the live BSSID instead.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.util.General;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.Bssid;

class NetworkStateChangedReceiver extends EventReceiver {

	protected NetworkStateChangedReceiver(OsContext osCtx, String action) {
		super(osCtx,action,PoolExecutor.ENGINE_CORE);
	}

	@Override
	protected BroadcastExtraData getExtraData(Context context, Intent intent) {
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		// Profiles are marked as changed on every broadcast, before any state is decided, so
		// events that end up ignored still set the flag.
		m_osCtx.setProfilesChanged(true);
		//Start of logging section
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		String bssidStr = intent.getStringExtra(WifiManager.EXTRA_BSSID);
		String ssid = wCmds.getConnectedSSID();
		int ip = wCmds.getIp();
		StringBuilder sb = new StringBuilder();
		sb.append("Net: ").append(info.getDetailedState()).append(",").append(bssidStr).append(",").append(ssid).append(",").append("IP=").append(ip).append(",").append(General.networkInfoToString(info));
		//END of logging section
		boolean shouldBeIgnored = true;
		WiFiState wStat = null;
		Bssid mac = null;
		NetworkInfo.DetailedState dStt = info.getDetailedState();
		
		// A connection counts only once it has a non-zero IP. A `CONNECTED` detailed state with IP
		// 0 stays ignored with a null state.
		if (dStt == NetworkInfo.DetailedState.CONNECTED && ip != 0) {
			wStat = WiFiState.CONNECTED;
			mac = extractBssid(bssidStr);
			shouldBeIgnored = false;
		
		// Sometimes when WiFi loses connection, it has a zombie state which cannot be verified by any of our events
		} else if (dStt == NetworkInfo.DetailedState.DISCONNECTED) {
			SupplicantState supStt = wCmds.getSupplicantState();
			// Sometimes OS provides misleading information (SupplicantState is Scanning and no info on last connected ap)
			// In that case NetworkState raises a false disconnection.
			// here we avoid that false disconnection. 
			boolean scanningNoBssidAndSsid = false;
			// While scanning, the BSSID comes from the intent or the live connection. If it is
			// absent and the SSID is empty, the disconnection is taken as real.
			if (SupplicantState.SCANNING.equals(supStt)) {
				mac = extractBssid(bssidStr);
				if (mac == null && TextUtils.isEmpty(ssid)) {
					scanningNoBssidAndSsid = true;
				}
			}
			// A supplicant state of `DISCONNECTED`, `INACTIVE` or `DORMANT` confirms the
			// disconnection directly. Other states, such as `ASSOCIATING`, leave the event
			// ignored.
			boolean shouldSetDisconnected = 
				  SupplicantState.DISCONNECTED.equals(supStt) || 
			      SupplicantState.INACTIVE.equals(supStt) ||
			      SupplicantState.DORMANT.equals(supStt);	
			
			if (shouldSetDisconnected || scanningNoBssidAndSsid) {
				LOG.i("Got network disconnected but supplicant event was not received - changing to DISCONNECTED");	
				wStat = WiFiState.DISCONNECTED;
				shouldBeIgnored = false;
			}
		}
		
		// For ignored events both the state and the MAC may be null, but the data is still passed
		// to `setStateIfNew` and returned.
		BroadcastWiFiData extraData = new BroadcastWiFiData(mac,wStat,sb.toString(), shouldBeIgnored);
		setStateIfNew(extraData);
		return extraData;
	}
	
	private Bssid extractBssid(String bssidStr){
		// The intent's BSSID is preferred. When it is missing or empty, the BSSID currently
		// reported by the Wi-Fi commands is used.
		Bssid mac = !TextUtils.isEmpty(bssidStr) ? Bssid.FromString(bssidStr) : OsObjects.factory().wifiCmds().getConnectedBSSID();
		return mac;
	}

	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();

		BroadcastWiFiData bData = (BroadcastWiFiData) extraData;
		Bssid mac = wCmds.getConnectedBSSID();
		NetworkInfo inf = OsObjects.factory().connectivityMngr().getNetworkInfo(WeFiDataConnectionType.WIFI);
		// Events carrying no Wi-Fi state, such as ignored ones from `getExtraData`, fall to the
		// error branch below.
		if (bData != null && bData.wifiState() != null) {
			Bssid bDataBssid = bData.bssid();
			// A mismatch requires both BSSIDs to be present, the live Wi-Fi network connected and
			// the event `CONNECTED`. For example, if the event says A but the live BSSID is B, the
			// mismatch is reported and (B, `CONNECTED`) is published.
			if (mac != null && bDataBssid != null && inf.isConnected() && WiFiState.CONNECTED.equals(bData.wifiState()) && !mac.equals(bDataBssid)) {
				ErrorReportsMngr.developerForcedError(new Exception("WRONG BSSID!!! Actually connected to bssid: " + mac.toString() + " but event is connected to: " + bData.bssid().toString()));
				BroadcastWiFiData realData = new BroadcastWiFiData(mac,WiFiState.CONNECTED);
				setExtraData(realData);				
			} else {
				setExtraData(bData);  
			}
		} else {
			String err = "m_networkStateChangedReceiver::inReceive bData is null";
			LOG.e(err);
			ErrorReportsMngr.developerForcedError(new Exception(err), "BroadcastWiFiData=", bData, ", intent=", intent);
		}
	}
}
