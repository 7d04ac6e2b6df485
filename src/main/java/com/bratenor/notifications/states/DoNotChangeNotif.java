/*
 * Lists the state combinations for which no notification is shown. Its getters return a click type
 * of -1, null title, content and ticker, an icon id of 0, and no user action. processBeforeShow
 * only writes a log line. Its keys cover WiFi CHECKING_INTERNET in every combination, the SPOC
 * search and connect states, and SEARCHING or IDLE while cell data is CONNECTING.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class DoNotChangeNotif extends NotificationExecuter
{
	@Override
	protected void setArrayKey()
	{
		// The first four keys pair cell CONNECTING and wake-up ON with WiFi SEARCHING or IDLE and
		// availability APPROVED or NONE.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));

		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));

		// Four SPOC keys (SEARCHING, IDLE, DHCP_PHASE, ASSOCIATING, wake-up ON) are added for
		// every cell data state, CONNECTED included.
		for (WeFiCellDataState wCellDataState : WeFiCellDataState.values())
		{
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
		}


        // Every combination of cell state, wake-up value and availability is added with WiFi
        // CHECKING_INTERNET. The total is 4 + 4C + C × K × A; for example, C = 4, K = 2 and A = 3
        // give 4 + 16 + 24 = 44 keys.
        for (WeFiCellDataState cellDataState : WeFiCellDataState.values())
            for (WeFiWakeUpWiFi wakeUpState : WeFiWakeUpWiFi.values())
                for (WeFiWiFiAvailabilities wifiAvlblty : WeFiWiFiAvailabilities.values())
                    m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.CHECKING_INTERNET, cellDataState, wakeUpState, wifiAvlblty));
	}

	@Override
	public int getNotifTypeValue()
	{
		return -1;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state)
	{
		// Only logs; nothing is shown or launched.
		LOG.i("notification not needed to be show, key = ",
		    "WeFiCellDataState.DISCONNECTED/Connecting,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.APPROVED");
	}

	@Override
	public String getTickerText(WeFiExtendedState state)
	{
		return null;
	}

	@Override
	public String getContent(WeFiExtendedState state)
	{
		return null;
	}

	@Override
	public String getTitleText(WeFiExtendedState state)
	{
		return null;
	}

	@Override
	public int getIconId()
	{
		return 0;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		return false;
	}

}
