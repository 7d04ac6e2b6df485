/*
 * Defines the notification for this case: cellular data is connected, wake-up WiFi is on, open
 * WiFi is available, and the WiFi link is searching, idle, associating or in its DHCP phase.
 * setArrayKey lists those four state combinations. The remaining overrides supply what the
 * NotificationExecuter base reads: the click type value, the title, the content text, the
 * ACTION_RECOMMENDED icon and the user-action flag. The content names up to two open, non-captive,
 * unencrypted networks from the visible AP list and counts any others.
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

public class CellConnectedOpenWiFiAvailable extends NotificationExecuter
{
    /**
     * Sets the inherited notification flags field to zero for this notification.
     */
    public CellConnectedOpenWiFiAvailable(){
        m_NotificationFlags = 0;
    }
    /**
     * Needs no preparation before showing, so the state passed in is ignored.
     */
    @Override
    public void processBeforeShow(WeFiExtendedState extendedState) {

    }

    /**
     * Builds a new key list on each call, so repeat calls replace the list rather than extend it.
     * All four keys share cell CONNECTED, wake-up ON and OPEN availability and differ only in WiFi
     * state.
     */
    @Override
    protected void setArrayKey() {
        m_statesKey = new ArrayList<NotifManStatesKey>();

        m_statesKey .add(new NotifManStatesKey(
                WeFiWiFiState.SEARCHING,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.OPEN));
        m_statesKey.add(new NotifManStatesKey(
                WeFiWiFiState.IDLE,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.OPEN));
        m_statesKey.add (new NotifManStatesKey(
                WeFiWiFiState.DHCP_PHASE,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.OPEN));
        m_statesKey.add( new NotifManStatesKey(
                WeFiWiFiState.ASSOCIATING,
                WeFiCellDataState.CONNECTED,
                WeFiWakeUpWiFi.ON,
                WeFiWiFiAvailabilities.OPEN));
    }

    @Override
    public int getNotifTypeValue() {
        return WeFiNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED.getValue();
    }

    /**
     * Returns null, so this notification supplies no ticker text.
     */
    @Override
    public String getTickerText(WeFiExtendedState extendedState) {return null;}

    /**
     * Example: visible open networks A, B, C, D and E build "A, B, ", which is trimmed to "A, B"
     * and then becomes "A, B and 3 more". One network gives "A", and no networks give an empty
     * string because the trim is skipped when nothing was appended.
     */
    @Override
    public String getContent(WeFiExtendedState extendedState) {
        StringBuilder content  = new StringBuilder();

        WeFiAPInfo[] enabledAPs = extendedState.getVisibleAPList();
        int countOfOPAPs = 0;
        // Counts an AP only if it is neither a captive portal nor open-captive and its encryption
        // type is NOT_ENCRYPTED.
        for (WeFiAPInfo currentAP : enabledAPs){
            if (!currentAP.getIsCaptivePortal() && !currentAP.getIsOpenCaptive() && (currentAP.getEncType() == WeANDSFEncryptionType.NOT_ENCRYPTED)) {
                countOfOPAPs++;
                // Networks after the second are counted but not named, so the " and N more" suffix
                // can report them.
                if (countOfOPAPs > 2)
                    continue;
                content.append(currentAP.getSSID());
                content.append(", ");
            }
        }
        //delete last comma and append "and %d more"
        if (content.length() > 1)
            content.delete(content.length()-2, content.length());
        //"and 4 more"
        if (countOfOPAPs > 2)
            content.append(" and ").append(countOfOPAPs-2).append(" more");

        return content.toString();
    }

    @Override
    public String getTitleText(WeFiExtendedState extendedState) {
        // Reads the title from the app's string resources through the application singleton.
        return SingleWeFiApp.getInstance().App().getString(R.string.openWiFiNotifTitle);
    }

    @Override
    public int getIconId() {
        return ACTION_RECOMMENDED;
    }

    @Override
    public boolean getIsUserActionRequired() {
        return true;
    }


}
