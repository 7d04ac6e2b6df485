/*
 * Variant that WiFiConnectedInternetVerified.getRealTimeNotif returns when the UGM conditions are
 * not all met and no save-credentials notification is pending. Its text is the connected SSID,
 * which falls back to the unknownSsid resource when no AP or SSID is available. It overrides the
 * parent's throwing processBeforeShow with a log line, so it can be shown directly.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class WiFiConnectedInternetVerifiedNonUgm extends WiFiConnectedInternetVerified
{
	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		LOG.d("WiFiConnectedInternetVerified.show: shown without UGM");		
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		// Uses the inherited extractSsid, which returns the unknownSsid resource string when the
		// active AP or its SSID is null.
		return extractSsid(state);
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().
				getString(R.string.connectedToWifi);
	}

	@Override
	public int getIconId() {
		return CONNECTED;
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET.getValue();
	}
	
}
