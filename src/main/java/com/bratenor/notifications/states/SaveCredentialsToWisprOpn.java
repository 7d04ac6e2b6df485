/*
 * Defines the notification offering to save WISPr credentials, built on
 * WiFiConnectedInternetVerified and keeping its state keys, since setArrayKey is not overridden.
 * processBeforeShow opens the save-credentials dialog for the active AP, guarded by the inherited
 * m_PopUpHasBeenShown flag. The title embeds the SSID, and the ticker repeats the title.
 */
package com.bratenor.notifications.states;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class SaveCredentialsToWisprOpn extends WiFiConnectedInternetVerified
{
    @Override
    public int getNotifTypeValue()
    {
        return WeFiNotifClickType.NCT_SAVE_WISPR_CREDENTIALS.getValue();
    }

    @Override
    public void processBeforeShow(WeFiExtendedState state)
    {
        // The flag is set before the dialog opens, so later calls skip the dialog for as long as
        // the flag stays true.
        if (m_PopUpHasBeenShown == false)
        {
            m_PopUpHasBeenShown = true;
            openSaveCredentialsDialog(state.getActiveAP());
        }
    }

    @Override
    public String getTickerText(WeFiExtendedState state)
    {
        return getTitleText(state);
    }

    @Override
    public String getContent(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.wisprOpnNotifContent);        
    }

    @Override
    public String getTitleText(WeFiExtendedState state)
    {
        // The title is the start text, a space, the SSID from getSsidStr for WISPR_OPN_NOTIF, a
        // space, then the end text.
        String SSID = getSsidStr(WISPR_OPN_NOTIF, state);
        String res = BaseUtil.buildStr(SingleWeFiApp.getInstance().App().getString(R.string.wisprOpnNotifTitleStart),
            " ", SSID, " ",    
            SingleWeFiApp.getInstance().App().getString(R.string.wisprOpnNotifTitleEnd));

        return res;
    }

    @Override
    public int getIconId()
    {
        return ACTION_RECOMMENDED;
    }
}
