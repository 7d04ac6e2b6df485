/*
 * Defines the notification for OPN_AVAILABLE availability, shown when cellular data is not
 * connected and wake-up WiFi is on. Its keys combine each non-connected cell state with four WiFi
 * link states. The title and ticker come from the inherited getOpnCaptiveAcceptTermsTitleSsidStr
 * with the OPN selector. The content reuses the fixed connect-to-network resource string, and the
 * icon is ACTION_REQUIRED.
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

public class CellNotConnectedOPNAvailable extends NotificationExecuter {


    public CellNotConnectedOPNAvailable(){
        // Sets the inherited notification flags field to zero.
        m_NotificationFlags = 0;
    }
    @Override
    public void processBeforeShow(WeFiExtendedState extendedState) {
    }

    /**
     * Adds four keys for each cell state other than CONNECTED, in the order SEARCHING, IDLE,
     * DHCP_PHASE, ASSOCIATING. These are the same four WiFi states the captive and accept-terms
     * lists use, in a different order.
     */
    @Override
    protected void setArrayKey()   {
        m_statesKey = new ArrayList<NotifManStatesKey>();

        for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
            if (cellState != WeFiCellDataState.CONNECTED) {
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.SEARCHING,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_AVAILABLE));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.IDLE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_AVAILABLE));

                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.DHCP_PHASE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_AVAILABLE));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.ASSOCIATING,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_AVAILABLE));
            }
        }
    }

    @Override
    public int getNotifTypeValue() {
        return WeFiNotifClickType.NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED.getValue();
    }

    /**
     * Uses the OPN selector, as the title does, so the ticker and title read the same.
     */
    @Override
    public String getTickerText(WeFiExtendedState extendedState)
    {
        return getOpnCaptiveAcceptTermsTitleSsidStr(OPN, extendedState);
    }

    @Override
    public String getContent(WeFiExtendedState extendedState) {
        // Shares the connect2cpNotifContent resource with the captive and accept-terms
        // notifications.
        return SingleWeFiApp.getInstance().App().getString(R.string.connect2cpNotifContent);
    }

    @Override
    public String getTitleText(WeFiExtendedState extendedState)
    {
        return getOpnCaptiveAcceptTermsTitleSsidStr(OPN, extendedState);
    }

    @Override
    public int getIconId() {return ACTION_REQUIRED;}
    @Override
    public boolean getIsUserActionRequired() {return true;}

}
