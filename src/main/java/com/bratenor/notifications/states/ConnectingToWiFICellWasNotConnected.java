/*
 * Describes the notification shown while WiFi is connecting (ASSOCIATING or DHCP_PHASE) and
 * cellular data is in any state other than CONNECTED, with wake-up ON and availability APPROVED or
 * NONE. It matches ConnectingToWiFICellWasConnected except for its cell states, its click type and
 * its NO_CONNECTION icon. The content is the active SSID or a placeholder, the title follows the
 * WiFi state, and no user action is required.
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

public class ConnectingToWiFICellWasNotConnected extends NotificationExecuter
{
    @Override
    protected void setArrayKey()
    {
        // Each cell data state except CONNECTED gets the same four combinations: ASSOCIATING or
        // DHCP_PHASE, crossed with APPROVED or NONE. With C cell states that is 4 × (C − 1) keys;
        // for example, C = 4 gives 12.
        m_statesKey = new ArrayList<NotifManStatesKey>();
        for (WeFiCellDataState wCellDataState : WeFiCellDataState.values())
            if (wCellDataState != WeFiCellDataState.CONNECTED)
            {
                m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, wCellDataState, WeFiWakeUpWiFi.ON,
                    WeFiWiFiAvailabilities.APPROVED));
                m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, wCellDataState, WeFiWakeUpWiFi.ON,
                    WeFiWiFiAvailabilities.APPROVED));
                m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, wCellDataState, WeFiWakeUpWiFi.ON,
                    WeFiWiFiAvailabilities.NONE));
                m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, wCellDataState, WeFiWakeUpWiFi.ON,
                    WeFiWiFiAvailabilities.NONE));
            }
    }

    @Override
    public int getNotifTypeValue()
    {
        return WeFiNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED.getValue();
    }

    @Override
    public void processBeforeShow(WeFiExtendedState state)
    {
        // do nothing
    }

    @Override
    public boolean getIsConnectingToWifi()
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
        // The placeholder from unknownSsid is kept unless state, the active AP and its SSID are
        // all non-null, so a null state never throws here.
        String ssid = SingleWeFiApp.getInstance().App().getString(R.string.unknownSsid);
        if ((state != null) && (state.getActiveAP() != null) && (state.getActiveAP().getSSID() != null))
        {
            ssid = state.getActiveAP().getSSID();
        }
        return ssid;       
    }

    @Override
    public String getTitleText(WeFiExtendedState state)
    {
        String res = null;
        // This switch dereferences state without a check, so a null state would throw here even
        // though getContent tolerates one.
        switch (state.getWiFiState())
        {
            // Only CHECKING_INTERNET selects the checking-internet title; any other WiFi state
            // gets the connecting-to-WiFi title.
            case CHECKING_INTERNET:
            {
                res = SingleWeFiApp.getInstance().App().getString(R.string.checkingInternetOnWifi);
            }
            break;
            default:
            {
                res = SingleWeFiApp.getInstance().App().getString(R.string.connectingToWifi);
            }
            break;
        }
        return res;
    }

    @Override
    public int getIconId()
    {
        // NO_CONNECTION is used here, where the cell-connected counterpart uses CONNECTED.
        return NO_CONNECTION;
    }

    @Override
    public boolean getIsUserActionRequired()
    {
        return false;
    }
}
