/*
 * Narrows the inherited SPOC-available notification to one case: cellular data is connected,
 * wake-up WiFi is on, and the WiFi link is searching, idle, in its DHCP phase or associating. This
 * class overrides only the key list, the click type value, the icon and the user-action flag. The
 * text and all other behaviour come from SPOCAvailable.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellConnectedSPOCAvailable extends SPOCAvailable {
    /**
     * Replaces the key list with four keys. They share cell CONNECTED, wake-up ON and SPOC
     * availability and differ only in WiFi state.
     */
    @Override
    protected void setArrayKey() {
        m_statesKey = new ArrayList<>();

        m_statesKey.add(new NotifManStatesKey(
                WeFiWiFiState.SEARCHING,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.SPOC));
        m_statesKey.add(new NotifManStatesKey(
                WeFiWiFiState.IDLE,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.SPOC));
        m_statesKey.add(new NotifManStatesKey(
                WeFiWiFiState.DHCP_PHASE,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.SPOC));
        m_statesKey.add(new NotifManStatesKey(
                WeFiWiFiState.ASSOCIATING,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.SPOC));
    }

    @Override
    public int getNotifTypeValue() {

        // Reports the cell-connected SPOC click type, which separates this notification from its
        // parent's.
        return WeFiNotifClickType.NCT_SPOC_WHILE_CELL_CONNECTED.getValue();
    }

    @Override
    public int getIconId() {
        // Uses ACTION_RECOMMENDED, the same icon as the other cell-connected notifications here.
        return ACTION_RECOMMENDED;
    }

    @Override
    public boolean getIsUserActionRequired() {
        return true;
    }
}
