/*
 * Describes the notification for WiFi wake-up set to OFF while cellular data is in any state other
 * than CONNECTED. It mirrors CellWasConnectedWakeUpOff: same title and content resources, no
 * ticker, and processBeforeShow does nothing. Its click type is
 * NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET and its icon is ACTION_REQUIRED.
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

public class CellWasNotConnectedWakeUpOff extends NotificationExecuter
{
    @Override
    protected void setArrayKey()
    {
        m_statesKey = new ArrayList<NotifManStatesKey>();
        // The three nested loops add one key, with wake-up OFF, for each combination of
        // availability, non-internet WiFi state and cell state other than CONNECTED. The count is
        // A × (W − 3) × (C − 1). For example, 3 availabilities, 8 WiFi states and 4 cell states
        // would give 3 × 5 × 3 = 45 keys.
        for (WeFiWiFiAvailabilities wifiAvlblty : WeFiWiFiAvailabilities.values())
            for (WeFiWiFiState wifiState : WeFiWiFiState.values())
                for (WeFiCellDataState wCellDataState : WeFiCellDataState.values())
                {
                    if ((wCellDataState != WeFiCellDataState.CONNECTED) && 
                        (wifiState!= WeFiWiFiState.INTERNET) && (wifiState != WeFiWiFiState.NO_INTERNET) && (wifiState != WeFiWiFiState.CHECKING_INTERNET))
                        m_statesKey.add(new NotifManStatesKey(wifiState, wCellDataState, WeFiWakeUpWiFi.OFF, wifiAvlblty));                
                }
    }

    @Override
    public int getNotifTypeValue()
    {
        return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET.getValue();
    }

    @Override
    public void processBeforeShow(WeFiExtendedState state)
    {
    }

    @Override
    public boolean getIsWakeUpOff()
    {
        return true;
    }

    @Override
    public String getTickerText(WeFiExtendedState state)
    {
        return null;
    }

    @Override
    public String getContent(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.wakeUpWifiIsDisabledNotifContent);    
    }

    @Override
    public String getTitleText(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.wakeUpWifiIsDisabledNotifTitle);
    }

    @Override
    public int getIconId()
    {
        // The only differences from the cell-connected variant are this ACTION_REQUIRED icon
        // (instead of ACTION_RECOMMENDED), the cell states and the click type.
        return ACTION_REQUIRED;
    }

    @Override
    public boolean getIsUserActionRequired()
    {
        return true;
    }
}
