/*
 * Shows a dialog-style popup that announces a recommended Wi-Fi access point and lets the user
 * open the spots list. onCreate puts the access point's SSID in the header text and chooses the
 * click type from an intent extra. Each resume reports a displayed statistic and notifies the app
 * commands. The click handler reports the chosen click type, opens the spots list and finishes the
 * popup.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.R;

public class SpocPopupWindowActivity extends DisplayDialogActivity {
	/*member*/
	private final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	private WeFiNotifClickType m_notifType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.spoc_window);
		final TextView upperText = (TextView)findViewById(R.id.spocPopUpUpperTextView);			
		// The recommended access point may be null; the header text then stays as the layout
		// defines it.
		final WeFiAPInfo availableAP = getCurrentState().getWiFiAvailability().RecommendedAccessPoint();
		if (availableAP != null && upperText != null){
			upperText.setText(BaseUtil.buildStr(availableAP.getSSID(), " ", getString(R.string.wifiConnectionAvailable)));
		}			
		// A true extra, which is also the default when it is absent, selects the NOT_CONNECTED
		// click type, and false selects the CELL_CONNECTED one.
		final boolean isCellConnected = getIntent().getBooleanExtra(getString(R.string.ExtraForNotifIntent),true);
		if (isCellConnected) {
			m_notifType = WeFiNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
		} else {
			m_notifType = WeFiNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			final WeFiAPInfo availableAP = getCurrentState().getWiFiAvailability().RecommendedAccessPoint();
			//fire spoc displayed. 
			final NotificationClickedEvent event = new NotificationClickedEvent(WeFiNotifClickType.NCT_SPOC_POPUP_DISPLAYED, availableAP);
			GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(event);
			GuiSingleWefiApp.getInstance().cmds().notifySpocDisplayed();
		} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}		
	}
	
	/**
	 * Click handler of the popup: reports the click and opens the spots list.
	 * @param v
	 */
	public void spocWindowOpenSpotList(View v) {
		try{
			if (m_notifType != null){
				final WeFiAPInfo availableAP = getCurrentState().getWiFiAvailability().RecommendedAccessPoint();
				final NotificationClickedEvent event = new NotificationClickedEvent(m_notifType, availableAP);
				GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(event);
			} else {
				LOG.e("SpocPopupWindowActivity.spocWindowOpenSpotList - notifType is null");
			}		
			
			// The spots list opens and the popup closes even when no click event was sent.
			GuiSingleWefiApp.getInstance().showSpotsList();							
			finish();
		} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}	
	}

	@Override
	public WeFiActivityType getActivityType() {
		return null;
	}	
}
