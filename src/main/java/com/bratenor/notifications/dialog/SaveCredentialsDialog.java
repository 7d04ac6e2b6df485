/*
 * Asks whether to save credentials for the access point passed in the launch intent under
 * "activeAP". The prompt is skipped when the client setting turns it off. Save opens the account
 * credential screen for that AP. Cancel stores the inverse of the never-show checkbox as the show
 * setting and finishes. The title shows the AP's SSID, or an unknown-SSID string when no AP came
 * with the intent.
 */
package com.bratenor.notifications.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.dialog.DisplayDialogActivity;

import java.util.List;

public class SaveCredentialsDialog extends DisplayDialogActivity
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	boolean m_isCheckBoxChecked = false;
	WeFiAPInfo m_ap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// finish() only requests closing, so execution continues and the layout below is still
		// built.
		if (!SingleWeFiApp.settingChanger().getShowCredentialsDialog())
		{
			LOG.d("SaveCredentialsDialog.onCreate: dialog skipped, client pref = false");
			finish();
		}
		super.onCreate(savedInstanceState);
		// May be null when the extra is missing, and both the title and the Save handler then see
		// null.
		m_ap = (WeFiAPInfo) this.getIntent().getParcelableExtra("activeAP");
		
		setContentView(R.layout.credentials_layout);
		TextView title = (TextView) findViewById(R.id.SaveCredentialsTitleText);
		
		// Set to the unknown-SSID text first so that text stays when no AP is given.
		title.setText(SingleWeFiApp.getInstance().App().getString(R.string.unknownSsid));
		LOG.d("Opening SaveCredentialsDialog");
		if (m_ap != null)
		{
			((TextView) findViewById(R.id.SaveCredentialsTitleText)).setText(m_ap.getSSID());
		}
		Button save = (Button) findViewById(R.id.save_credentials_dialog_save);
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This handler does not call finish(), so the dialog activity is not closed here.
				AccountsActivity.showSaveAccountCred(SingleWeFiApp.getInstance().App(), m_ap);
			}
		});
		setButtonClickIndentation(save);
		Button cancel = (Button) findViewById(R.id.save_credentials_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) findViewById(R.id.save_credentials_dialog_checkbox);
				// Checked means never show again, so the stored show flag is its negation: a
				// checked box stores false.
				boolean checked = checkBox.isChecked();
				LOG.d("closing SaveCredentialsDialog, neverShow set to ",Boolean.toString(checked));
				SingleWeFiApp.settingChanger().setShowCredentialsDialog(!checked);
				finish();
				
			}
		});
		setButtonClickIndentation(cancel);
		
	}
	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}
	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles)
	{
	}
}
