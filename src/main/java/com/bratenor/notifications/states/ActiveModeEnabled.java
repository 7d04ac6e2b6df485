/*
 * Supplies the active-mode-enabled notification. Title and content come from the same string
 * resource, and there is no ticker text. It uses the action-recommended icon and requires user
 * action. setArrayKey adds no state keys, and the type value is 0.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;

public class ActiveModeEnabled extends NotificationExecuter
{
	@Override
	protected void setArrayKey()
	{
	}

	@Override
	public int getNotifTypeValue()
	{
		return 0;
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
		return SingleWeFiApp.getInstance().App().getString(R.string.activeModeEnabledNotifContent);
	}

	@Override
	public String getTitleText(WeFiExtendedState state)
	{
		return SingleWeFiApp.getInstance().App().getString(R.string.activeModeEnabledNotifContent);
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
