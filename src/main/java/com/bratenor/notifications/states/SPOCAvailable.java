/*
 * Abstract base for SPOC notifications. It supplies the title and ticker (both spocNotifTitle),
 * the content, and a processBeforeShow that launches SpocPopupWindowActivity at most once until
 * setShowSpocPopupTrue re-arms it. Subclasses add the state keys, click type and icon.
 */
package com.bratenor.notifications.states;

import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.dialog.SpocPopupWindowActivity;

public abstract class SPOCAvailable extends NotificationExecuter
{
    /**
     * Per-instance flag, initially true, so the first processBeforeShow launches the popup. It is
     * cleared after the launch and set again only by setShowSpocPopupTrue.
     */
    private boolean m_showSpocPopup = true;
    
    
    @Override
    public void processBeforeShow(WeFiExtendedState state)
    {
        LOG.d("SPOCAvailable.processBeforeShow: m_showSpocPopup = ", String.valueOf(m_showSpocPopup));
        if (m_showSpocPopup)
        {
            Intent spocPopupIntent = new Intent(SingleWeFiApp.getInstance().App(), SpocPopupWindowActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity; Android refuses such a start
            // without it.
            spocPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The subclass's click-type value is passed under notifTypeKey, e.g.
            // NCT_SPOC_WHILE_NOT_CONNECTED for CellNotConnectedSPOCAvailable.
            spocPopupIntent.putExtra("notifTypeKey", getNotifTypeValue());
            SingleWeFiApp.getInstance().App().startActivity(spocPopupIntent);
            m_showSpocPopup = false;
        }
    }

    
    @Override
    public String getTitleText(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.spocNotifTitle);
    }

    @Override
    public String getContent(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.openWiFiNotifContent);        
    }

    @Override
    public String getTickerText(WeFiExtendedState state)
    {
        return SingleWeFiApp.getInstance().App().getString(R.string.spocNotifTitle);        
    }
    
    public void setShowSpocPopupTrue()
    {
        m_showSpocPopup = true;
    }
}
