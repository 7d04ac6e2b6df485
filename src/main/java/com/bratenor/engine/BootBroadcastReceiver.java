/*
 * Runs when this receiver fires. It first initialises the app with a service context and reads the
 * start-on-startup setting, then either posts a notification asking the user to accept the licence
 * agreement or starts the engine service. Nothing happens when the setting is off. The
 * notification is chosen only when an upgrade is awaiting the agreement and the preference to show
 * that notice is set.
 */
package com.bratenor.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * A fixed id, so posting again replaces the earlier notification instead of adding a second
	 * one.
	 */
	private static final int NOTIF_ID = 1;
	// our logger with predefined LogSection
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	@Override
	public void onReceive(Context context, Intent intent) {

		// Init has to run before the settings read below, since settingChanger() is reached
		// through SingleWeFiApp.
		SingleWeFiApp.init(context, new SingleServiceContext());
		boolean startWeFionStartup = SingleWeFiApp.settingChanger().getWeFiOnStartup();
		LOG.i("BootBroadcastReceiver.onReceive called, startWeFionStartup=" + startWeFionStartup);

		Context appContext = context.getApplicationContext();

		// Run the app

		if (startWeFionStartup) {
			UpgradeManager upgradeMan = UpgradeManager.getInstance();
			// Both conditions are needed for the notification; if either is false the engine
			// service is started instead.
			if (upgradeMan.awaitingEula() && EnginePrefs.getInstance().getShowEulaAcceptRequiredNotif()) {
				showNotification(appContext);
			} else
				SingleWeFiApp.startEngineService(true, context);
		}
	}

	private void showNotification(Context context) {
		LOG.i("BootBroadcastReceiver.showNotification");
		Intent intent = new Intent("com.bratenor.WEFI_MAIN");
		// Request code 0 and flags 0; tapping the notification launches whichever activity handles
		// this action.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// Get the notification manager service.
		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(android.R.drawable.stat_notify_error, "",
		        System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		notification.setLatestEventInfo(context, "You just installed WeFi", "Please accept our User License Agreement",
		        contentIntent);

		// Send the notification.
		notifMan.notify(NOTIF_ID, notification);
	}
}
