/*
 * Defines the notification for OPN_WRONG_CREDENTIALS availability, shown when cellular data is not
 * connected and wake-up WiFi is on. The keys follow the other not-connected notifications: four
 * WiFi states for each non-connected cell state. The title and ticker share one resource string.
 * The content names the recommended access point taken from the state's WiFi availability. No
 * constructor is declared, so the flags field keeps whatever value the base class gives it.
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

public class CellNotConnectedOPNAvailableWrongPass extends NotificationExecuter {

    @Override
    public void processBeforeShow(WeFiExtendedState extendedState) {
    }

    /**
     * Adds four keys for each cell state other than CONNECTED: WiFi SEARCHING, IDLE, DHCP_PHASE
     * and ASSOCIATING.
     */
    @Override
    protected void setArrayKey() {
        m_statesKey = new ArrayList<NotifManStatesKey>();

        for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
            if (cellState != WeFiCellDataState.CONNECTED) {
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.SEARCHING,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.IDLE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));

                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.DHCP_PHASE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.ASSOCIATING,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
            }
        }
    }

    @Override
    public int getNotifTypeValue() {
        return WeFiNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED.getValue();
    }

    /**
     * Uses the same resource string as getTitleText, so the ticker and title match.
     */
    @Override
    public String getTickerText(WeFiExtendedState extendedState) {
        return SingleWeFiApp.getInstance().App().getString(R.string.opnWrongCredsNotifTitle);
    }

    /**
     * Example: if the recommended AP is OPN with SSID Cafe, the result is "Select to update Cafe
     * credentials". If the AP is null or not OPN, an error is logged and no SSID is added, giving
     * "Select to update  credentials" with two spaces.
     */
    @Override
    public String getContent(WeFiExtendedState extendedState) {

        StringBuilder content = new StringBuilder();
        content.append("Select to update ");


        // Takes the AP from getWiFiAvailability().RecommendedAccessPoint(), not from the visible
        // AP list that the open-WiFi notifications scan.
        WeFiAPInfo ap = extendedState.getWiFiAvailability().RecommendedAccessPoint();
        if (ap != null) {
            if (ap.getIsOpn()) {
                // The empty default keeps a null SSID from being appended; an OPN AP with no SSID
                // adds nothing.
                String ssid = new String("");
                if (ap.getSSID() != null)
                    ssid = ap.getSSID();
                content.append(ssid);
            }

            else
                LOG.e("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns AP that is not OPN, WeFiAPInfo=", ap);

        }
        else
            LOG.e("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns null");

        // Appended on every path, so the text always ends with " credentials" even when no SSID
        // was found.
        content.append(" credentials");
        return content.toString();
    }

    @Override
    public String getTitleText(WeFiExtendedState extendedState) {
        return SingleWeFiApp.getInstance().App().getString(R.string.opnWrongCredsNotifTitle);
    }

    @Override
    public int getIconId() {
        return ACTION_REQUIRED;
    }
    @Override
    public boolean getIsUserActionRequired() {
        return true;
    }

}
