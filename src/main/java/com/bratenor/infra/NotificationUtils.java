package com.bratenor.infra;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * The tagged calls of the notification manager.
 */
public class NotificationUtils {

    public static void cancel(NotificationManager nm, String tag, int id) {
        nm.cancel(tag, id);
    }

    public static void notify(NotificationManager nm, String tag, int id, Notification notification) {
        nm.notify(tag, id, notification);
    }
}
