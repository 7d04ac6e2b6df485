/*
 * Builds the notification that tells the user a downloaded update package is ready to install. Its
 * title and text come from string resources, and the text has the app name from NotifMan inserted.
 * Tapping it fires an intent aimed at SoftwareUpdateNotificationIntenExecuter, which carries the
 * click type and the file path given to the constructor. setArrayKey registers no state keys, so
 * this notification is built directly with a path rather than matched against a state.
 */
package com.bratenor.notifications.states;

import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifMan;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.notifications.SoftwareUpdateNotificationIntenExecuter;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class SoftwareUpdateAPKReady extends NotificationExecuter {
	/**
	 * Path handed in at construction; getIntent passes it on unchanged as the "softwareUpdatePath"
	 * extra.
	 */
	private String m_fullPath;
	
	public SoftwareUpdateAPKReady(String FullPath) {
		m_fullPath = FullPath;
	}

	@Override
	public int getNotifyID() {
		// Same id as SoftwareUpdateOnGooglePlay, so both update notifications share one
		// notification slot id.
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
		// The description resource is a format string, and the app name fills its first
		// placeholder.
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
	public Intent getIntent() {
        Intent intent = new Intent( SingleWeFiApp.getInstance().App(),
        		SoftwareUpdateNotificationIntenExecuter.class );
        // The intent is built from the application context rather than an activity, and this flag
        // is what Android requires to start an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiver reads the click type and the package path under these two extra keys.
        intent.putExtra("notifTypeKey", getNotifTypeValue());
        intent.putExtra("softwareUpdatePath", m_fullPath);
        
        return intent;
	}

	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}
}
