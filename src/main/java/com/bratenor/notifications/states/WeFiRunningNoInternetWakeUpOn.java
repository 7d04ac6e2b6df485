/*
 * Plain "no internet" notification with a fixed title and text from string resources, the
 * NO_CONNECTION icon and the NCT_NOT_CONNECTED click type. It registers no state keys of its own.
 * WiFiAndCellNotConnected returns it as the fallback when WiMax is not connected.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class WeFiRunningNoInternetWakeUpOn extends NotificationExecuter {

	public WeFiRunningNoInternetWakeUpOn() {
	}

	@Override
	protected void setArrayKey() {
		// no need for this instance
	}

	@Override
	public int getNotifTypeValue() {
		// Click type reported when the user taps this notification.
		return WeFiNotifClickType.NCT_NOT_CONNECTED.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().
				getString(R.string.defaultWeFiNoInternetNotifContent);
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().
				getString(R.string.defaultWeFiNotifTitle);
	}

	@Override
	public int getIconId() {
		return NO_CONNECTION;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no need for this instance		
	}

	@Override
	public boolean getIsUserActionRequired() {
		// Shown as informational only; no user action is requested.
		return false;
	}
}
