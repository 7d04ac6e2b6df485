/*
 * Defines a fallback notification whose setArrayKey adds no state keys. It reports the
 * connected-with-internet click type, a title from string resources, empty content, no ticker, the
 * CONNECTED icon and no user action. processBeforeShow does nothing.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class DefaultWeFiNotif extends NotificationExecuter
{
    @Override
    protected void setArrayKey()
    {
    }

    @Override
    public int getNotifTypeValue()
    {
        return WeFiNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET.getValue();
    }

    @Override
    public void processBeforeShow(WeFiExtendedState state)
    {
    }

    @Override
    public String getTickerText(WeFiExtendedState state)
    {
        return null;
    }

    @Override
    public String getContent(WeFiExtendedState state)
    {
        // Content is an empty string rather than null, while the ticker is null.
        return "";    
    }

    @Override
    public String getTitleText(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.defaultWeFiNotifTitle);
    }

    @Override
    public int getIconId()
    {
        return CONNECTED;
    }

    @Override
    public boolean getIsUserActionRequired()
    {
        return false;
    }
}
