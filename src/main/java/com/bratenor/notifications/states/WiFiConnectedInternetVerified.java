package com.bratenor.notifications.states;

import android.text.TextUtils;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

//this class decides in real time whether to show the save credentials, UGM or non UGM notification
public class WiFiConnectedInternetVerified extends NotificationExecuter 
{
	private WiFiConnectedInternetVerifiedUgm m_ugm;
	private WiFiConnectedInternetVerifiedNonUgm m_nonUgm;
	private SaveCredentialsToWisprOpn m_saveCred;
	/**
	 * Set through setParams. When true, getRealTimeNotif returns the save-credentials notification
	 * and skips every UGM check.
	 */
	private boolean m_ToShowSaveCredNotif;
	protected boolean m_PopUpHasBeenShown = false;
	//set when the UGM was skipped, so it is not offered again
	private boolean m_isUgmSkipped = false; 
	
	public WiFiConnectedInternetVerified()
	{
		
	}

	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	protected void setArrayKey() 
	{
		// Matches WiFi INTERNET with wake-up ON for every availability and cell state pair. For
		// example, 3 availabilities and 4 cell states give 12 keys. The Ugm and NonUgm subclasses
		// inherit the same set.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		
        for ( WeFiWiFiAvailabilities tmpAvailability : WeFiWiFiAvailabilities.values() )        	
        {
			for (WeFiCellDataState cellState: WeFiCellDataState.values() )
			{
				m_statesKey.add( new NotifManStatesKey(WeFiWiFiState.INTERNET, cellState, WeFiWakeUpWiFi.ON, tmpAvailability));
			}
        }
	}

	@Override
	public int getNotifTypeValue() {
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
	public void processBeforeShow(WeFiExtendedState state) {
		// Both subclasses override this, so the throw is reached only on a plain
		// WiFiConnectedInternetVerified instance.
		throw new UnsupportedOperationException("processBeforeShow method should never be called in WiFiConnectedInternetVerified");	
		//This because this notification picks its content in real time from another notification
	}

	@Override
	public void setParams(boolean isSkipped, boolean ToOpenSaveCredDialog)
	{
		// Both flags keep their value until the next setParams call, so a skipped UGM stays
		// skipped.
		m_isUgmSkipped = isSkipped;
		m_ToShowSaveCredNotif = ToOpenSaveCredDialog;
	}
	
	/**
	 * Falls back to the unknownSsid resource when there is no active AP or its SSID is null. An
	 * empty SSID is returned as is.
	 */
	protected String extractSsid(WeFiExtendedState state)
	{
		String ssid = SingleWeFiApp.getInstance().App().getString(R.string.unknownSsid);	
		
		final WeFiAPInfo ap = state.getActiveAP();
		
		//If we have AP info this means we should have an SSID as well
		if (ap != null)
		{
			//Extract SSID
			String ssidTemp = ap.getSSID();
			
			if (ssidTemp != null)
			{ 
				ssid = ssidTemp;
			}
		}
		
		return ssid;
	}
	
	//Extract the real time notification granted it is UGM or nonUGM
	@Override
	 public NotificationExecuter getRealTimeNotif(WeFiExtendedState state)
	 {
		 final boolean isUGM;
		 NotificationExecuter retVal = null;
		 
		 if(m_ToShowSaveCredNotif)
		 {
			 retVal = getSaveCredentialsNotif();
		 }
		 else
		 {
			 //In order to show UGM several predicates should be satisfied:
			 // 1. We should not be here after user explicitly rejected UGM
			 // 2. There should be AP info (connected to AP)
			 // 3. There should be CNR id for the currently connected AP
			 // 4. We should be after WiFi connect was sent
			 // 5. The currently connected  AP should be non OPN
			 // 6. The currently connected  AP should have SSID name
			 // 7. The currently connected  AP should not have AP server affinity
			 // 8. The currently connected  AP should not have category as well
			 final boolean cnrNotNull;
			 final boolean ssidExists;
			 boolean noAffinity = false; 
			 boolean noCategory = false; 
			 boolean wASC;
			 
			 final WeFiAPInfo ap = state.getActiveAP();
			 if ( ap != null )
			 {
				 final long cnr = ap.getWeFiApId();
				 // A zero AP ID counts as having no ID.
				 cnrNotNull = (cnr != 0);
				 // TextUtils.isEmpty rejects both null and "", unlike extractSsid, which replaces
				 // only null.
				 ssidExists = !TextUtils.isEmpty(ap.getSSID());
				 final WeFiApAffinity aff = ap.getAffinity();
				 final WeANDSFApCategories cat = ap.getCategory(); 
				 noAffinity = aff == WeFiApAffinity.APA_NONE;
				 noCategory = cat == WeANDSFApCategories.NONE; 
				 
				 // True only for server states SEND_TOPOLOGY, SEND_BEHAVIOR or
				 // CONVERSATION_SUCCEEDED.
				 wASC = areWeAfterSendConnect(state);
				 
				 // A single failing check yields the non-UGM notification. For example, an OPN AP
				 // with every other check true still gets non-UGM.
				 if (  noAffinity && noCategory && !m_isUgmSkipped && cnrNotNull && wASC && !ap.getIsOpn() && 
					   ssidExists )
				 {
					 isUGM = true;
				 }
				 else
				 {
					 isUGM = false;
				 }
				 LOG.d("WiFiConnectedInternetVerified.show: isUGM:", Boolean.toString(isUGM), 
						 ",cnrNotZero:", Boolean.toString(cnrNotNull), 
						 ",ssidExist:", Boolean.toString(ssidExists),
						 ",Affinity:", aff,
						 ",Category:", cat);
			 }
			 else // ap == null
			 {
				 isUGM = false;
			 }

			 if ( isUGM )
			 {
				 retVal = getUgm();
			 }
			 else //nonUGM
			 {
				 retVal = getNonUgm();
			 }
		 }
		 return retVal;
	 }
	 
	 /**
	  * Any other server state, null included, gives false.
	  */
	 private boolean areWeAfterSendConnect(WeFiExtendedState state)
	 {
		WeFiServerState serverState = state.getServerState();
	 	boolean retVal = false; 
	 	
 		if (serverState == WeFiServerState.SEND_TOPOLOGY || serverState == WeFiServerState.SEND_BEHAVIOR
 				|| serverState == WeFiServerState.CONVERSATION_SUCCEEDED)
		{
			retVal = true;
		}
 		return retVal;
	 }

	 @Override
	public boolean getIsUserActionRequired()
	{
		return false;
	}
	 
	 @Override
		public boolean getIsWiFiConnectedInternetVerified()
		{
			return true;
		}

	/**
	 * Each instance, subclasses included, creates its own child on first use and keeps it.
	 */
	protected WiFiConnectedInternetVerifiedUgm getUgm() {
		if (m_ugm == null)
			m_ugm = new WiFiConnectedInternetVerifiedUgm();
		return m_ugm;
	}
	
	protected WiFiConnectedInternetVerifiedNonUgm getNonUgm() {
		if (m_nonUgm == null)
			m_nonUgm = new WiFiConnectedInternetVerifiedNonUgm();
		return m_nonUgm;
	}

	protected SaveCredentialsToWisprOpn getSaveCredentialsNotif()
	{
		if ( m_saveCred == null )
		{
			m_saveCred = new SaveCredentialsToWisprOpn();
		}
		return m_saveCred;
	}

	@Override
	public void setPopUpHasBeenShown(boolean toSet)
	{
		m_PopUpHasBeenShown = toSet;
	}
	
	
}
