package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

//***************************************************************************
//**
//** Notification Type Enum:	NCT_CONNECTED_TO_WIMAX
//** Description:				Show when terminal is connected to WiMAX Internet
//** Notification Specification:
//**	Title:					Connected to 4G
//**	Content:				None
//**	Icon: 		Connected
//***************************************************************************
public class WiMaxConnected extends WiFiAndCellNotConnected
{

	/**
	 * There is no setArrayKey override here, so the state keys come from WiFiAndCellNotConnected.
	 */
	public WiMaxConnected()
	{
	}

	/**
	 * Overridden as a no-op, so the parent's processBeforeShow never runs for this state.
	 */
	@Override
	public void processBeforeShow(WeFiExtendedState currState)
	{
		//not in use.
	}


	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_CONNECTED_TO_WIMAX.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState currState)
	{
		return null;
	}

	@Override
	public String getContent(WeFiExtendedState currState)
	{
		// Returns an empty string rather than null, matching the spec's "Content: None".
		return "";
	}

	@Override
	public String getTitleText(WeFiExtendedState currState)
	{
		return SingleWeFiApp.getInstance()
		                    .App()
		                    .getString(R.string.connectedTo4G);
	}

	@Override
	public int getIconId()
	{
		return CONNECTED;
	}
}
