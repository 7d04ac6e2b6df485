/*
 * Defines the notification shown when cellular data is connected but wake-up WiFi is off, whatever
 * WiFi is available. Its key list pairs every availability with every WiFi state except the three
 * internet-related ones. It answers true from getIsWakeUpOff and takes its title and content from
 * fixed resource strings.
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

public class CellConnectedWakeUpOff extends NotificationExecuter {

    /**
     * Builds the keys from the enum values rather than listing them, so any new availability or
     * WiFi state is covered without changes here. The list holds availabilities × (WiFi states −
     * 3) keys, with availability in the outer loop.
     */
    @Override
    protected void setArrayKey() {
        m_statesKey = new ArrayList<>();

        for (WeFiWiFiAvailabilities avl: WeFiWiFiAvailabilities.values()) {
            for (WeFiWiFiState wifi: WeFiWiFiState.values()) {
                // Skips INTERNET, NO_INTERNET and CHECKING_INTERNET, so no key matches those WiFi
                // states.
                if (wifi == WeFiWiFiState.INTERNET ||
                        wifi == WeFiWiFiState.NO_INTERNET ||
                        wifi == WeFiWiFiState.CHECKING_INTERNET)
                    continue;
                m_statesKey.add(new NotifManStatesKey(
                        wifi, //WeFiWiFiState
                        WeFiCellDataState.CONNECTED,
                        WeFiWakeUpWiFi.OFF,
                        avl));
            }
        }
    }

    @Override
    public int getNotifTypeValue() {
        return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED.getValue();
    }
    @Override
    public void processBeforeShow(WeFiExtendedState extendedState) {}
    /**
     * Marks this executer as the wake-up-off case; no other executer in these files overrides this
     * method.
     */
    @Override
    public boolean getIsWakeUpOff() {return true;}
    /**
     * Returns null, so no ticker text is supplied.
     */
    @Override
    public String getTickerText(WeFiExtendedState extendedState) {return null;}

    @Override
    public String getContent(WeFiExtendedState extendedState)
    {
        // Reads the content from a fixed resource string, so it does not depend on the state
        // passed in.
        return SingleWeFiApp.getInstance().App().getString(R.string.wakeUpWifiIsDisabledNotifContent);
    }

    @Override
    public String getTitleText(WeFiExtendedState extendedState) {
        return SingleWeFiApp.getInstance().App().getString(R.string.wakeUpWifiIsDisabledNotifTitle);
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
