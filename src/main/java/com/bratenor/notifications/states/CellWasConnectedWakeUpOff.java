/*
 * Describes the notification for WiFi wake-up set to OFF while cellular data is CONNECTED.
 * setArrayKey enumerates every matching state combination into m_statesKey. The getters supply a
 * fixed title and content from string resources, no ticker text, the ACTION_RECOMMENDED icon, and
 * flags for wake-up off and user action required. processBeforeShow does nothing.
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

public class CellWasConnectedWakeUpOff extends NotificationExecuter
{
    @Override
    protected void setArrayKey()
    {
        // The key list is rebuilt from scratch. Every availability is paired with every WiFi state
        // except INTERNET, NO_INTERNET and CHECKING_INTERNET, always with cell CONNECTED and
        // wake-up OFF. With A availabilities and W WiFi states this yields A × (W − 3) keys.
        m_statesKey = new ArrayList<NotifManStatesKey>();
        for (WeFiWiFiAvailabilities wifiAvlblty : WeFiWiFiAvailabilities.values())
        {
            for (WeFiWiFiState wifiState : WeFiWiFiState.values())
            {                
                // internet-related WiFi states are not handled here
                if ((wifiState!= WeFiWiFiState.INTERNET) && (wifiState != WeFiWiFiState.NO_INTERNET) && (wifiState != WeFiWiFiState.CHECKING_INTERNET))
                    m_statesKey.add(new NotifManStatesKey(wifiState, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.OFF, wifiAvlblty));                
            }
        }
    }

    @Override
    public int getNotifTypeValue()
    {
        return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED.getValue();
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
        // Title and content use the same string resources as CellWasNotConnectedWakeUpOff, which
        // differs only in cell states, click type and icon.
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
        return ACTION_RECOMMENDED;
    }

    @Override
    public boolean getIsUserActionRequired()
    {
        return true;
    }
}
