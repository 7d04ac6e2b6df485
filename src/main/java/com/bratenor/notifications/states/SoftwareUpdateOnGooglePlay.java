/*
 * Builds the update notification used when the update comes from Google Play rather than from a
 * downloaded file. The click intent is built once in the constructor from the Play package name
 * and stored in the inherited m_intent. Title, text and icon match SoftwareUpdateAPKReady, and so
 * does the notify id. No state keys are registered.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifMan;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class SoftwareUpdateOnGooglePlay extends NotificationExecuter 
{
	public SoftwareUpdateOnGooglePlay(String playPackage)
	{
		// Unlike the APK variant, this class does not override getIntent; the store intent is
		// prepared here and kept in the base-class field.
		m_intent = PlayStoreIntent(playPackage);
	}
	
	@Override
	public int getNotifyID() {
		// Shares UPDATE_NOTIF_ID with SoftwareUpdateAPKReady.
		return UPDATE_NOTIF_ID;
	}

	@Override
	protected void setArrayKey() {
		// no need for this instance
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_AUTO_UPDATE.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		final String descFormat = SingleWeFiApp.getInstance().App().
			getString(R.string.notificationUpdateDescription);
		final String appName = NotifMan.getInstance().getAppName(); 
		return  String.format(descFormat, appName);

	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().
				getString(R.string.notificationUpdateTitle);
	}

	@Override
	public int getIconId() {
		return R.drawable.ic_stat_notify_update;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no need for this instance		
	}
	
	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}
}
