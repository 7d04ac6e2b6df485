/*
 * Activity that the notification's delete intent opens when the user dismisses a notification. It
 * finishes any stopped activities, tells the app commands that the notification was cleared, and
 * closes at once without showing anything.
 */
package com.bratenor.notifications;

import android.os.Bundle;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.base.WeFiBaseActivity;

import java.util.List;

public class NotificationDeleteIntent extends WeFiBaseActivity {

	protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LOG.d("NotificationDeleteIntent: notification Cleared");
		
		WeFiActivity.finishStoppedActivities();
		SingleWeFiApp.getInstance().cmds().notifyNotificationCleared();
		// finish runs inside onCreate, so the activity only passes on the dismissal and never
		// stays open.
		finish();
	}

	@Override
	public WeFiActivityType getActivityType() {
		return null;
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
	}
}
