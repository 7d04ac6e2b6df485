/*
 * Describes the notification for having cellular data connected while WiFi is not carrying
 * traffic. setArrayKey registers twelve state keys. Each one pairs a WiFi state from DISABLED,
 * DISABLING, ENABLING, IDLE, SEARCHING and UNKNOWN with cell CONNECTED, wake-up ON, and a WiFi
 * availability of NONE or APPROVED. The title and text are read from the active cell in the state
 * passed in, so that cell must be present when the notification is shown. No user action is
 * requested.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class WeFiRunningInternetOnCell extends NotificationExecuter {

	public WeFiRunningInternetOnCell() {
	}

	@Override
	protected void setArrayKey() {
		// A new list is made on each call, so calling setArrayKey again replaces the keys instead
		// of appending duplicates.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		WeFiWiFiState wifiState;
		wifiState = WeFiWiFiState.DISABLED;
		// Cell state and wake-up stay CONNECTED and ON in every key below; only the WiFi state and
		// availability change.
		WeFiCellDataState cellState = WeFiCellDataState.CONNECTED;
		WeFiWakeUpWiFi wakeUpWiFi = WeFiWakeUpWiFi.ON;
		WeFiWiFiAvailabilities wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		// Constructor argument order is WiFi state, cell state, wake-up setting, WiFi
		// availability.
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.DISABLING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		// The same local variables are reassigned before each add, so each block must set all four
		// values before the add call.
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.ENABLING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.IDLE;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.SEARCHING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		// SEARCHING with cell connected and no networks also maps here, and so does every other
		// listed WiFi state.
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.UNKNOWN;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.NONE;
		// INTERNET is never registered here, so a state with WiFi internet never matches this
		// notification.
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		
		//********** approved available networks ******************/
		wifiState = WeFiWiFiState.DISABLED;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		// The second set of six keys repeats the WiFi states with APPROVED availability. Approved
		// networks being nearby therefore still yields this cellular notification while WiFi is in
		// one of these states.
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.DISABLING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.ENABLING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.IDLE;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.SEARCHING;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));
		/////////////////////
		wifiState = WeFiWiFiState.UNKNOWN;
		cellState = WeFiCellDataState.CONNECTED;
		wakeUpWiFi = WeFiWakeUpWiFi.ON;
		wefiWifiAvailabilities = WeFiWiFiAvailabilities.APPROVED;
		m_statesKey.add(new NotifManStatesKey(wifiState, cellState,
				wakeUpWiFi, wefiWifiAvailabilities));

	}

	@Override
	public int getNotifTypeValue() {
		// Click type reported for this notification when it is tapped.
		return WeFiNotifClickType.NCT_CONNECTED_TO_CELLULAR.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		// Content is the home network operator name of the currently active cell.
		return state.getActiveCell().getHomeNetworkOperatorName();
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		final WeANDSFCellType cellType = state.getActiveCell().getCellType();
		// The title is built from the cell generation. For example, a cell type whose getCellGType
		// gives "4G" yields "Connected to 4G Cellular Network".
		return  "Connected to " + cellType.getCellGType() + " Cellular Network" ;
	}

	@Override
	public int getIconId() {
		// CONNECTED is an icon constant inherited from NotificationExecuter.
		return CONNECTED;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no need for this instance		
	}

	@Override
	public boolean getIsUserActionRequired() {
		return false;
	}
}
