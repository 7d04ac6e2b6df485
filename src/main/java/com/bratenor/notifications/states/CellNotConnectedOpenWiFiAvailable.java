/*
 * Defines the notification for OPEN availability, shown when cellular data is not connected and
 * wake-up WiFi is on. Its keys combine each non-connected cell state with WiFi SEARCHING, IDLE,
 * DHCP_PHASE or ASSOCIATING. The content names up to two open, non-captive, unencrypted networks
 * from the visible AP list and counts the rest. The ticker and title both use the open-WiFi title
 * resource, and the icon is ACTION_REQUIRED.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellNotConnectedOpenWiFiAvailable extends NotificationExecuter {

    /**
     * Sets the inherited notification flags field to zero.
     */
    public CellNotConnectedOpenWiFiAvailable(){
        m_NotificationFlags = 0;
    }

    @Override
    public void processBeforeShow(WeFiExtendedState extendedState) {}

    /**
     * Adds four keys for each cell state other than CONNECTED, so this list and the cell-connected
     * open-WiFi list together cover every cell state for the same WiFi states.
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
                        WeFiWiFiAvailabilities.OPEN));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.IDLE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPEN));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.DHCP_PHASE,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPEN));
                m_statesKey.add(new NotifManStatesKey(
                        WeFiWiFiState.ASSOCIATING,
                        cellState,
                        WeFiWakeUpWiFi.ON,
                        WeFiWiFiAvailabilities.OPEN));
            }
        }
    }

    @Override
    public int getNotifTypeValue() {
        return WeFiNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED.getValue();
    }

    /**
     * Uses the same resource as the title, whereas the cell-connected open-WiFi notification
     * returns null here.
     */
    @Override
    public String getTickerText(WeFiExtendedState extendedState) {
        return SingleWeFiApp.getInstance().App().getString(R.string.openWiFiNotifTitle);
    }

    /**
     * Example: visible open networks X, Y and Z build "X, Y, ", which is trimmed to "X, Y" and
     * then becomes "X, Y and 1 more". With no qualifying network the builder stays empty, the trim
     * is skipped, and an empty string is returned.
     */
    @Override
    public String getContent(WeFiExtendedState extendedState) {
        StringBuilder content = new StringBuilder();

        WeFiAPInfo[] enabledAPs = extendedState.getVisibleAPList();
        int countOfOPAPs = 0;
        for (WeFiAPInfo currentAP : enabledAPs){
            // Counts an AP only if it is neither a captive portal nor open-captive and its
            // encryption type is NOT_ENCRYPTED; the captive and OPN types are left to their own
            // notifications.
            if (!currentAP.getIsCaptivePortal() && !currentAP.getIsOpenCaptive() && (currentAP.getEncType() == WeANDSFEncryptionType.NOT_ENCRYPTED)) {
                countOfOPAPs++;
                // Only the first two matches are named; later ones only raise the count used for
                // the " and N more" suffix.
                if (countOfOPAPs > 2)
                    continue;
                content.append(currentAP.getSSID());
                content.append(", ");
            }
        }
        //delete last comma and append "and %d more"
        if (content.length() > 1)
            content.delete(content.length() - 2, content.length());
        //"and 4 more"
        if (countOfOPAPs > 2)
            content.append(" and ").append(countOfOPAPs-2).append(" more");

        return content.toString();
    }

    @Override
    public String getTitleText(WeFiExtendedState extendedState) {
        return SingleWeFiApp.getInstance().App().getString(R.string.openWiFiNotifTitle);
    }

    @Override
    public int getIconId() {return ACTION_REQUIRED;}
    /**
     * Always requires user action, as do all the notifications in these files.
     */
    @Override
    public boolean getIsUserActionRequired() {return true;}

}
