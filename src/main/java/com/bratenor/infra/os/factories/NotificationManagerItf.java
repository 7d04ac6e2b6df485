package com.bratenor.infra.os.factories;

import android.app.Notification;

/**
 * definition of the notification manager interface
 */
public interface NotificationManagerItf {

	void cancel(int id);

	void cancel(String tag, int id);

	void cancelAll();

	void notify(String tag, int id, Notification notification);

	void notify(int id, WeFiNotificationItf notification);
}
