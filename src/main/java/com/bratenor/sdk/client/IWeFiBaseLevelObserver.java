package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeFiBasicState;

/**
 * Base of both the high and low level observers; holds the state changes both levels receive.
 */
public interface IWeFiBaseLevelObserver extends IWeFiBaseObserver{
	
	/**
	 *	Update the 'Basic' State to a new state
	 *
	 *	This method will be invoked when such an update is needed.
	 *	The  'Basic' State simply indicates whether or not WeFi is functioning, along with the 
	 *  state of the WiFi mode.
	 *	The possible values for the 'Basic' State are given in the WeFiBasicState enum.
	 *
	 *	@param	newState	The new 'Basic' State to indicate.
	 */
	void onWiFiStateChanged(WeFiBasicState newState);

	/**
	 *	Update the WeFi Operation Mode to a new state (null if WeFi is not operating)
	 *
	 * 	The newState represents a change in the WeFi Operation Mode.
	 *	The possible values of the WeFi Operation Mode are given in the WeFiAutoMode enum, encapsulated
	 *  in the WeFiBasicState class. The WeFi Operation Mode is only relevant if the WiFi state is enabled.
	 *	If the WeFi system is not operating, the WeFi Operation Mode is null
	 *
	 *	@param	newState	The new WeFi State value (WeFi Auto Mode) to indicate, or null if WeFi is not operating.
	 */
	public void onWeFiAutoModeChanged(final WeFiBasicState newState);

	
	/**
	 * Same signature as in IWeANDSFClientObserver, so a class implementing both needs only one
	 * method.
	 */
	public void onServiceDisconnected();
	
	
	
}
