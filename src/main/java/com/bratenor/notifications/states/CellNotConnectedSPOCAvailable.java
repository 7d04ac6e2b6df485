/*
 * Defines the SPOC-availability notification for when cellular data is not connected. It takes its
 * popup, title, content and ticker behaviour from SPOCAvailable and adds only its own state keys,
 * its click-type value, the ACTION_REQUIRED icon and a flag saying user action is required.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellNotConnectedSPOCAvailable extends SPOCAvailable
{
	@Override
	protected void setArrayKey()
	{
		// The list is recreated on each call, so repeated calls replace the keys rather than
		// append to them. Each cell data state except CONNECTED gets four keys: SEARCHING, IDLE,
		// DHCP_PHASE and ASSOCIATING, all with wake-up ON and SPOC availability. With N cell
		// states this gives 4 × (N − 1) keys.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		WeFiCellDataState[] wCellDataStates = WeFiCellDataState.values();
		for (WeFiCellDataState wCellDataState : wCellDataStates)
		{
			if (wCellDataState != WeFiCellDataState.CONNECTED)
			{
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, wCellDataState, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
			}
		}

	}

	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_SPOC_WHILE_NOT_CONNECTED.getValue();
	}

	@Override
	public int getIconId()
	{
		return ACTION_REQUIRED;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
	    return true;
	}

}
