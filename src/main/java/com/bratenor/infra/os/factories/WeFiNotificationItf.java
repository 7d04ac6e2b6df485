package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A notification as the engine builds it, wrapping the OS Notification.
 */
public interface WeFiNotificationItf {

    int getIconID();

    int getFlags();

    String getTickerText();

    String getTitleText();

    String getPreparedContentText();

    void setDeleteIntent(PendingIntent intent);

    void setDetails(int iconId, String tickerText, long when);

    void setFlags(int flags);

    void setLatestEventInfo(Context app, String titleText, String preparedMsg, PendingIntent intent);

    Notification getNotification();
}
