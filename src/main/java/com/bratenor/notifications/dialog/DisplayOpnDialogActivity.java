/*
 * Shows an ApPrefDialog for the currently active access point, with this activity as its host.
 * onStart builds and shows the dialog, and dismissing the dialog finishes the activity. With no
 * current state or no active AP, it logs an error and finishes instead. The realm and profile
 * callbacks do nothing.
 */
package com.bratenor.notifications.dialog;

import android.content.DialogInterface;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.base.WeFiBaseActivity;
import com.bratenor.ui.spotslist.dialog.ApPrefDialog;

import java.util.List;

public class DisplayOpnDialogActivity extends WeFiBaseActivity
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	private ApPrefDialog mOpnDialog;

	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList)
	{
	}
	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles)
	{
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		if(getCurrentState()==null)
		{
			LOG.e("DisplayOpnDialogActivity.onStart(), state = null");
			finish();
		}
		else if (getCurrentState().getActiveAP() == null)
		{
			LOG.e("DisplayOpnDialogActivity.onStart(), Active AP = null");
			finish();
		}
		else if (mOpnDialog == null || !mOpnDialog.isShowing())
		{
			ApPrefDialog opnDialog = new ApPrefDialog(this, getCurrentState().getActiveAP());
			opnDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				// Dismissal is the only way this activity closes once a dialog is up.
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
			WeFiActivity.finishStoppedActivities();
			// Kept so the next onStart can tell whether a dialog is already showing.
			mOpnDialog = opnDialog;
			opnDialog.show();
		}
	}
}
