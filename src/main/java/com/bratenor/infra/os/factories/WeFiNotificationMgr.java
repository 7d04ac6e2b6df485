/*
 * Wraps the platform NotificationManager for posting and cancelling notifications. Tagged calls go
 * through NotificationUtils at API level 7 or above and drop the tag below it, while the untagged
 * int-id notify overloads catch any failure and send an error report describing the notification
 * instead of throwing.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.Global;
import com.bratenor.infra.NotificationUtils;
import com.bratenor.infra.ers.ErrorReportsMngr;

public class WeFiNotificationMgr implements NotificationManagerItf {
	
	private NotificationManager notfMng = null;

    public WeFiNotificationMgr(Context context)
    {
    	notfMng = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		
    }

    public void cancel(int id)
    {
    	notfMng.cancel(id);
    }

    public void notify(int id, Notification notification)
    {
		try{
			notfMng.notify(id, notification);
		} catch (Exception e) 
		{
			// The report lists content view, ticker text, content intent, icon and flags so the
			// failing notification can be identified.
			String helpfulString = BaseUtil.buildStr("notif: ", "contentView=", notification.contentView, ",tickerText=", notification.tickerText,
						 ",contentIntent=", notification.contentIntent,",icon=", String.valueOf(notification.icon),",flags=", String.valueOf(notification.flags));
			ErrorReportsMngr.errorReport(e, helpfulString);
		}
    }

	@Override
	public void cancel(String tag, int id) {
		// Below level 7 only the id is used, so the cancel targets the notification posted with
		// that id and no tag.
		if (Global.apiLevel() >= 7){
			NotificationUtils.cancel(notfMng, tag, id);
		} else {
			notfMng.cancel(id);
		}
	}

	@Override
	public void cancelAll() {
		notfMng.cancelAll();
		
	}

	/**
	 * Unlike the untagged overloads, failures here are not caught and propagate to the caller.
	 */
	public void notify(String tag, int id, WeFiNotificationItf notification){
		if (Global.apiLevel() >= 7){ 
			NotificationUtils.notify(notfMng, tag, id, notification.getNotification());
		} else {
			notfMng.notify(id, notification.getNotification());
		}
	}

	public void notify(int id, WeFiNotificationItf notification)
	{
		// Unwrapped before the try, so an exception from getNotification is thrown rather than
		// reported.
		Notification notif = notification.getNotification();
		try
		{
			notfMng.notify(id, notif);		
		}
		catch(Exception e)
		{
			String helpfulString = BaseUtil.buildStr("notif: ", "contentView=", notif.contentView, ",tickerText=", notif.tickerText,
					",contentIntent=", notif.contentIntent, ",icon=", String.valueOf(notif.icon), ",flags=", String.valueOf(notif.flags));
			ErrorReportsMngr.errorReport(e, helpfulString);
		}
	}

	@Override
	public void notify(String tag, int id, Notification notification) {

		if (Global.apiLevel() >= 7){
			NotificationUtils.notify(notfMng, tag, id, notification);
		} else {
			notfMng.notify(id, notification);
		}
		
	}
	
}
