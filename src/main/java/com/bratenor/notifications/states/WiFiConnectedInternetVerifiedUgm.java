/*
 * Variant that WiFiConnectedInternetVerified returns when every UGM condition holds: an AP with a
 * nonzero id and an SSID, not open, no affinity or category, after send-connect, and the UGM not
 * skipped. Its text comes from resources and it uses the ACTION_RECOMMENDED icon. Unlike its
 * parent and the non-UGM variant, it requests user action.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class WiFiConnectedInternetVerifiedUgm extends WiFiConnectedInternetVerified
{
	public WiFiConnectedInternetVerifiedUgm()
	{
		
	}
	
	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// Replaces the parent's processBeforeShow, which throws; without this override, showing
		// this notification would fail.
		LOG.d("WiFiConnectedInternetVerified.show: shown with UGM");		
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString(R.string.defaultUGMContent);
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().
				getString(R.string.defaultUGMTitle);
	}

	@Override
	public int getIconId() {
		return ACTION_RECOMMENDED;
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_UGM.getValue();
	}

	@Override
	public boolean getIsUserActionRequired() {
		// Overrides the parent's false, so this is the only WiFi-with-internet variant that asks
		// the user to act.
		return true;
	}

}
