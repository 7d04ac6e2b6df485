/*
 * Handles a click on an auto-update notification without showing any UI. The activity reads the
 * click type and the update file path from its launch intent. It then asks the platform to install
 * that package, reports the click as a statistics event, and closes itself. An unknown type code,
 * any other click type or a missing path goes straight to finish().
 */
package com.bratenor.notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeFiNotifClickType;

import java.io.File;

public class SoftwareUpdateNotificationIntenExecuter extends Activity
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When the extra is absent, -1 is used as the code and goes through the same conversion as
		// any other code. A failed conversion leaves notifType null.
		int notifInt = intent.getIntExtra("notifTypeKey", -1);
		String softwareUpdatePath = intent.getStringExtra("softwareUpdatePath");
		WeFiNotifClickType notifType= null;
		try
		{
			notifType  = WeFiNotifClickType.fromIntToEnum(notifInt);
		}
		catch(Exception e)
		{
			LOG.e("error in converting to WeFiNotifClickType from ", notifInt);
		}
		// Only NCT_AUTO_UPDATE is acted on, and the null check also covers a conversion that
		// threw.
		if(notifType!= null && notifType.equals(WeFiNotifClickType.NCT_AUTO_UPDATE))
		{
			if (softwareUpdatePath != null)
			{
				updateReady(softwareUpdatePath);
				// The statistics event is sent only when a path was given, and after the install
				// prompt has been started.
				NotificationClickedEvent event = new NotificationClickedEvent(notifType, null);
				SingleWeFiApp.getInstance().cmds().sendStatisticsEvent(event);
			}
			else
			{
				LOG.e("softwareUpdatePath is null - ignore update notification");
			}
		}

		// Reached on every path, so this activity never stays on screen.
		finish();
	}
	private void updateReady(String softwareUpdatePath)  
	{  
	    // ACTION_VIEW with the Android package MIME type on a file Uri opens the system package
	    // installer for that file.
	    Intent promptInstall = new Intent(Intent.ACTION_VIEW)
	    .setDataAndType(Uri.fromFile(new File(softwareUpdatePath)),
	                    "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent is started from the application object rather than
        // from an activity.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SingleWeFiApp.getInstance().App().startActivity(promptInstall);  
	}    
}
