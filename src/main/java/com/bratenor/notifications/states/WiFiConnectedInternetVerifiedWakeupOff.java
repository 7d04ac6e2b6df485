/*
 * Defines the notification shown when Wi-Fi is connected with verified Internet while the Wi-Fi
 * wakeup setting is off. setArrayKey registers the state combinations it matches, and the getters
 * supply its type value, localized title and content, icon and user-action flag.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

//***************************************************************************
//**
//** Notification Type Enum:	NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED
//** Description:				Shows a message to user when connected to WiFi with Internet but wifi wakeup is off.
//** Notification Specification:
//**	Icon: 		action recommended
//***************************************************************************
public class WiFiConnectedInternetVerifiedWakeupOff extends NotificationExecuter
{

	public WiFiConnectedInternetVerifiedWakeupOff()
	{
	}

	@Override
	protected void setArrayKey()
	{
		/************** WIFI INTERNET ******************/
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// Adds one key for each pair of Wi-Fi availability and cell data state. Wi-Fi state is
		// fixed to INTERNET and wakeup to OFF, so the notification matches whatever the
		// availability or cell data is. The list size is the product of the two enums' value
		// counts.
		for (WeFiWiFiAvailabilities wa : WeFiWiFiAvailabilities.values())
		{
			for (WeFiCellDataState ds : WeFiCellDataState.values())
			{
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.INTERNET, ds, WeFiWakeUpWiFi.OFF, wa));
			}
		}
	}


	@Override
	public void processBeforeShow(WeFiExtendedState currState)
	{
		//not in use.
	}

	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState currState)
	{
		// No ticker text is supplied, unlike the title and content, which come from string
		// resources.
		return null;
	}


	@Override
	public String getContent(WeFiExtendedState currState)
	{
		return SingleWeFiApp.getInstance()
		                    .App()
		                    .getString(R.string.wakeUpWifiIsDisabledNotifContent);
	}


	@Override
	public String getTitleText(WeFiExtendedState currState)
	{
		return SingleWeFiApp.getInstance()
		                    .App()
		                    .getString(R.string.wakeUpWifiIsDisabledNotifTitle);
	}

	@Override
	public int getIconId()
	{
		return ACTION_RECOMMENDED;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		// Reports that user action is required, while getIconId gives ACTION_RECOMMENDED rather
		// than ACTION_REQUIRED.
		return true;
	}
}
