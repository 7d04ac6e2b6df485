/*
 * Dispatcher for states where neither WiFi nor cellular data is connected. setArrayKey lists the
 * matching state keys. At show time, getRealTimeNotif hands back a different notification
 * depending on whether WiMax is up. Its own title, text, icon and type are placeholders (null or
 * -1) because the returned delegate supplies them. The two delegates are created lazily and cached
 * in fields, so repeated calls return the same instances.
 */
package com.bratenor.notifications.states;

import android.net.NetworkInfo;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWimaxInfo;

import java.util.ArrayList;

public class WiFiAndCellNotConnected extends NotificationExecuter 
{
	/**
	 * Lazily created delegates, reused across calls through the private getters at the end of the
	 * class.
	 */
	private WeFiRunningNoInternetWakeUpOn m_WeFiRunningNoInternetWakeUpOn;
	private WiMaxConnected m_WiMaxConnected;
	
	public WiFiAndCellNotConnected() {
	}

	//this is the real time state notif:
	//WiMax connected notification if WiMax is up, otherwise the no internet one
	@Override
	public NotificationExecuter getRealTimeNotif(WeFiExtendedState state)
	{	
		// Stays null unless every step of the WiMax check succeeds, which makes the fallback below
		// the default.
		NotificationExecuter retVal = null;
		WeFiWimaxInfo wimaxInfo = state.getWiMaxInfo();
		// A missing WiMax info or network info object is not an error; it simply leads to the
		// no-internet fallback.
		if( wimaxInfo != null)
		{
			NetworkInfo wiMax = wimaxInfo.getWimaxNetworkInfo();
			if( wiMax !=null )
			{
				// Only a fully CONNECTED WiMax state selects the WiMax notification; CONNECTING or
				// any other state falls back.
				if(wiMax.getState().equals(NetworkInfo.State.CONNECTED)) 
				{
					LOG.d("WiFiAndCellNotConnected.getRealTimeNotif: showing WiMax4G notification");
					retVal = getWiMaxConnected();	
				}
			}
		}
		if ( retVal == null )
		{
			retVal = getWeFiRunningNoInternetWakeUpOn();	
		}
		return retVal;
	}
	
	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	protected void setArrayKey() 
	{
		// A new list replaces any earlier keys, so repeated calls do not accumulate entries.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		
		//first add the off disconnected current requirements
		for (WeFiCellDataState tmpCell : WeFiCellDataState.values()) 
		{
			 for ( WeFiWiFiAvailabilities tmpAvalibilty : WeFiWiFiAvailabilities.values())
			 {
				 // The check sits inside the availability loop, so the CONNECTED cell state is
				 // iterated but adds nothing. For example, cell DISCONNECTED with availability
				 // NONE adds four keys: DISABLED, DISABLING, ENABLING and UNKNOWN.
				 if ( tmpCell != WeFiCellDataState.CONNECTED )
				 {
					 m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLED, tmpCell, WeFiWakeUpWiFi.ON, tmpAvalibilty));
					 m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLING, tmpCell, WeFiWakeUpWiFi.ON, tmpAvalibilty));
					 m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ENABLING, tmpCell, WeFiWakeUpWiFi.ON, tmpAvalibilty));
					 m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.UNKNOWN, tmpCell, WeFiWakeUpWiFi.ON, tmpAvalibilty));
				 }
			 }
		}
		
		//and add the seperated disconnected
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		// SEARCHING and IDLE are added only for DISCONNECTED and SUSPENDED cells and only with
		// APPROVED or NONE availability. They are not added for every non-connected cell state and
		// every availability, as the loop above does.
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
	}

	@Override
	public int getNotifTypeValue() {
		// Placeholder type; the delegate returned by getRealTimeNotif supplies the real click
		// type.
		return -1;
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;		
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return null;
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return null;
	}

	@Override
	public int getIconId() {
		// Placeholder icon, for the same reason as the type above.
		return -1;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		//No need of real processing while showing the notification		
	}

	private WeFiRunningNoInternetWakeUpOn getWeFiRunningNoInternetWakeUpOn() {
		// Created on first use and then cached, so every later fallback returns this same
		// instance.
		if (m_WeFiRunningNoInternetWakeUpOn == null)
			m_WeFiRunningNoInternetWakeUpOn = new WeFiRunningNoInternetWakeUpOn();
		return m_WeFiRunningNoInternetWakeUpOn;
	}
	
	private WiMaxConnected getWiMaxConnected() {
		// Same lazy caching as the fallback getter, applied to the WiMax notification.
		if (m_WiMaxConnected == null)
			m_WiMaxConnected = new WiMaxConnected();
		return m_WiMaxConnected;
	}
}
