/*
 * Applies a change in mobile data availability, using the flag and the active `NetworkInfo`
 * captured when the object was built. On receive, it first polls the Wi-Fi state if no event has
 * been resolved for over 12 seconds. It then refreshes the networks info in `OsContext` and
 * reconciles the cell data-available flag and the cell data state in the shared `OSState`. Each
 * real change is pushed to the setter and reported to the listener. No extra data is built up
 * front; the Wi-Fi check may set one.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.util.General;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDataConnectionType;

public class MobileDataAvailableReceiver extends EventReceiver {
	

	/**
	 * Milliseconds allowed since the last resolved event before the Wi-Fi state is polled directly
	 * instead of waiting for a broadcast.
	 */
	private static final int MAX_MILLIS_TO_VERIFY_WIFI_CONNECTION = 12000;
	private NetworkInfo m_finalActiveNetworkInfo;
	private boolean m_finalMobileDataAvailable;

	
	public MobileDataAvailableReceiver(OsContext osCtx,boolean mobileDataAvailable,NetworkInfo activeNetworkInfo ) {
		// A fixed label is passed where the other receivers pass an intent action, because this
		// object is constructed directly with its data.
		super(osCtx,"MobileDataAvailableReceiver",PoolExecutor.ENGINE_CORE);
		m_finalActiveNetworkInfo = activeNetworkInfo;
		m_finalMobileDataAvailable = mobileDataAvailable;
	}
	
	@Override
	protected BroadcastExtraData getExtraData(Context ctx, Intent intent) {
		return null;
	}

	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
		// The steps run in this order: the Wi-Fi check, the network info refresh, then the cell
		// update, which reads the state the earlier steps left in `OsContext`.
		validateWiFiState();
		m_osCtx.setNetworksInfo();
		updateMobileDataAvailable(m_finalMobileDataAvailable, m_finalActiveNetworkInfo);
	}
	
	private void updateMobileDataAvailable(boolean mobileDataAvailable, NetworkInfo activeNetworkInfo) {
		LOG.d("mobile data is ", mobileDataAvailable ? "on" : "off");
		LOG.d("updateMobileDataAvailable - Active networkInfo: " ,General.networkInfoToString(activeNetworkInfo));
		try {
			// Setter and listener are called only when the flag differs from the stored one, so a
			// repeated identical value triggers no callback.
			if (mobileDataAvailable != m_osCtx.osState().m_cellInfo.isDataAvailable()) {
				m_osCtx.osState().m_cellInfo.setIsDataAvailable(mobileDataAvailable);
				m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
				if (m_osCtx.getOsLstnr() != null) 
					m_osCtx.getOsLstnr().onDataAvailableChanged(m_osCtx.osState());
			
			}
			
			// this is the case that if activeNetworkInfo state is changed, but the data available is not (according to android it didn't change in the above case)
			if (activeNetworkInfo != null) {
				NetworkInfo.State activeState = activeNetworkInfo.getState();
				WeFiCellDataState newCellDataState = null;
				// Mapping: `CONNECTED` with data available gives `CONNECTED`, `CONNECTED` without
				// data gives `DISCONNECTED`, and `DISCONNECTED` gives `DISCONNECTED`. Any other
				// state leaves null, which means no change.
				if (NetworkInfo.State.CONNECTED.equals(activeState)) {
					if (mobileDataAvailable) {
						newCellDataState = WeFiCellDataState.CONNECTED;
					} else {
						newCellDataState = WeFiCellDataState.DISCONNECTED;
					}
				} else if (NetworkInfo.State.DISCONNECTED.equals(activeState)) {
					newCellDataState = WeFiCellDataState.DISCONNECTED;
				}
				
				WeFiCellDataState oldCellDataState = m_osCtx.osState().m_cellInfo.getCellDataState();
				// Only a stored state of `CONNECTED` or `DISCONNECTED` may be replaced. For
				// example, if the active network is mobile and `CONNECTED`, data is unavailable
				// and the stored state is `CONNECTED`, the stored state becomes `DISCONNECTED` and
				// `onCellDataStateChanged` fires.
				boolean allowed = oldCellDataState.equals(WeFiCellDataState.CONNECTED) || oldCellDataState.equals(WeFiCellDataState.DISCONNECTED);
				// in the case that the active network is mobile, and the new cell data type
				// is different than the one we have stored, trigger a change (only for these two options)
				if (activeNetworkInfo.getType() == WeFiDataConnectionType.MOBILE.getValue()
						&& newCellDataState != null
						&& allowed  
						&& !newCellDataState.equals(oldCellDataState)) {
					StringBuilder logStr = new StringBuilder();
					logStr.append("Change cell data state since cell data in activeNetworkInfo=").
					append(newCellDataState).append(" old cell data state=").append(oldCellDataState);
					LOG.w(logStr.toString());
					m_osCtx.osState().m_cellInfo.setCellDataState(newCellDataState);
					m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
					if (m_osCtx.getOsLstnr() != null) {
						m_osCtx.getOsLstnr().onCellDataStateChanged(m_osCtx.osState());
					}
				}
			}
		} catch (Exception e) {
			// An exception anywhere, including in a listener callback, is reported and swallowed,
			// so a failure in the first update also skips the state reconciliation.
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	private void validateWiFiState() {
		// For example, 15000 ms since the last resolved event exceeds 12000 and triggers the poll,
		// while exactly 12000 does not.
		if ((System.currentTimeMillis() - m_osCtx.lastResolvedEventTime()) > MAX_MILLIS_TO_VERIFY_WIFI_CONNECTION) {
			// Starts as `DISABLED`, which is what gets published when the Wi-Fi radio is off. It
			// also stays `DISABLED` if the radio is on but no network info or state is returned.
			WiFiState wState = WiFiState.DISABLED;			
			WiFiCommands wCmds = OsObjects.factory().wifiCmds();
			if (wCmds.isOn()) {
				NetworkInfo wifiNet = OsObjects.factory().connectivityMngr().getNetworkInfo(WeFiDataConnectionType.WIFI);
				if (wifiNet != null && wifiNet.getState() != null) {
					switch (wifiNet.getState()) {
					case CONNECTED:
						wState = WiFiState.CONNECTED;
						break;
					case CONNECTING:						
						wState = WiFiState.ASSOCIATING;
						break;
					case DISCONNECTING:
					case DISCONNECTED:
						wState = WiFiState.DISCONNECTED;
						break;
					case SUSPENDED:
					case UNKNOWN:
						wState = WiFiState.UNKNOWN;
						break;
					}
				}
			}	
			// `UNKNOWN` (from `SUSPENDED` or `UNKNOWN`) is never published. Any other state is
			// wrapped with the live BSSID and becomes extra data only when `setStateIfNew` reports
			// it as new.
			if (wState != WiFiState.UNKNOWN) {
				BroadcastWiFiData currData = new BroadcastWiFiData(wCmds.getConnectedBSSID(),wState);
				if (setStateIfNew(currData)) {
					LOG.w("<<< validateWiFiState activated and found current WiFi state: ", wState);				
					setExtraData(currData); 
				}
			}
		}
	}
}
