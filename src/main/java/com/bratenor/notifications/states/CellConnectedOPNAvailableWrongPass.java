/*
 * Builds the notification for the case where cellular data is connected, wake-up Wi-Fi is on and
 * the available network has wrong credentials. It matches the searching, idle, DHCP and
 * associating Wi-Fi states. The content names the recommended access point taken from the state's
 * Wi-Fi availability at the moment the text is built. The title is a fixed string resource. Unlike
 * the other cell-connected variants, this class has no constructor that sets notification flags.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellConnectedOPNAvailableWrongPass extends NotificationExecuter
{
	@Override
	public void processBeforeShow(WeFiExtendedState state)
	{
	}
	@Override
	protected void setArrayKey()
	{
		// A new list is made on each call, so calling setArrayKey again replaces the keys instead
		// of appending duplicates.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
	}
	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED.getValue();
	}
	@Override
	public String getTickerText(WeFiExtendedState state)
	{
		return null;
	}

	@Override
	public String getContent(WeFiExtendedState state)
	{
		// The text is assembled as "Select to update " + SSID + " credentials"; for example, SSID
		// Cafe gives "Select to update Cafe credentials".
		StringBuilder content = new StringBuilder("Select to update ");
		// state and its Wi-Fi availability are used without checks; only the returned AP is
		// null-checked.
		WeFiAPInfo avlAP = state.getWiFiAvailability().RecommendedAccessPoint();
		if(avlAP!=null)
		{
			if(avlAP.getIsOpn())
			{
				// A null SSID leaves an empty name, which gives "Select to update  credentials"
				// with two spaces.
				String ssid = new String("");
				if (avlAP.getSSID() != null)
					ssid = avlAP.getSSID();
				content.append(ssid);
			}
			else
			{
				// A recommended AP that is not OPN is only logged, and its SSID is left out of the
				// text.
				LOG.e("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns AP that is not OPN, WeFiAPInfo=",avlAP);
			}
		}
		else
		{
			// With no recommended AP the method still returns text, without any SSID.
			LOG.e("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns null");

		}
		content.append(" credentials");
		return content.toString();
	} 

	@Override
	public String getTitleText(WeFiExtendedState state)
	{
		return SingleWeFiApp.getInstance().App().getString(R.string.opnWrongCredsNotifTitle);
	}

	@Override
	public int getIconId()
	{
		return ACTION_RECOMMENDED;
	}
	@Override
	public boolean getIsUserActionRequired()
	{
		return true;
	}
}
