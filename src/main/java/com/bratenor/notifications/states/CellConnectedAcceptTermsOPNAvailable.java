/*
 * Describes the notification for the case where cellular data is connected, wake-up Wi-Fi is on
 * and a network needing acceptance of terms is available. setArrayKey pairs those fixed values
 * with each of four Wi-Fi states: searching, idle, associating and DHCP. Ticker and title both
 * come from getOpnCaptiveAcceptTermsTitleSsidStr with ACCEPT_TERMS_OPN. The content reuses the
 * connect-to-portal text. The type value is NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED.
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

public class CellConnectedAcceptTermsOPNAvailable extends NotificationExecuter
{
	public CellConnectedAcceptTermsOPNAvailable()
	{
		// No notification flags are set for this type.
		m_NotificationFlags=0;
	}
	@Override
	public String getTickerText(WeFiExtendedState state)
	{
		// Same call as getTitleText, so the ticker repeats the title text.
		return getOpnCaptiveAcceptTermsTitleSsidStr(ACCEPT_TERMS_OPN,state);
	}
	@Override
	public String getContent(WeFiExtendedState state)
	{
		return SingleWeFiApp.getInstance().App().getString(R.string.connect2cpNotifContent);
	}
	@Override
	public String getTitleText(WeFiExtendedState state)
	{
		return getOpnCaptiveAcceptTermsTitleSsidStr(ACCEPT_TERMS_OPN,state);
	}
	@Override
	public int getIconId()
	{
		return ACTION_RECOMMENDED;
	}
	@Override
	protected void setArrayKey()
	{
		// A new list is made on each call, so calling setArrayKey again replaces the keys instead
		// of appending duplicates.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE,WeFiCellDataState.CONNECTED,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
	}
	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED.getValue();
	}
	@Override
	public boolean getIsUserActionRequired(){return true;}
	@Override
	public void processBeforeShow(WeFiExtendedState state)
	{
	}
}
