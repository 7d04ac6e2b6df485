package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A notification as the engine builds it, wrapping the OS Notification.
 */
public interface WeFiNotificationItf {

	public int getIconID();

	public int getFlags();

	public String getTickerText();

	public String getTitleText();

	public String getPreparedContentText();

	public void setDeleteIntent(PendingIntent intent);

	public void setDetails(int iconId, String tickerText, long when);

	public void setFlags(int flags);

	public void setLatestEventInfo(Context app, String titleText, String preparedMsg, PendingIntent intent);

	public Notification getNotification();
}
