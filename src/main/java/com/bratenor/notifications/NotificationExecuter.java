/*
 * Abstract base for one notification state. Subclasses supply the icon, the texts, the flags, the
 * type code and the state keys they serve. show runs processBeforeShow and then showNotification,
 * which gets a notification object from NotifMan, attaches the click and delete pending intents
 * and posts it under getNotifyID. The constructor calls setArrayKey and getNotifTypeValue before
 * any subclass constructor body runs, so those overrides cannot rely on subclass fields. putInMap
 * registers the instance under each of its keys in a map that all executers share.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WeFiNotificationItf;
import com.bratenor.notifications.dialog.SaveCredentialsDialog;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.GuiTalker;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NotificationExecuter {

	protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	/**
	 * All executers that keep the default getNotifyID post under this id, so showing a new state
	 * replaces the notification already on screen.
	 */
	protected static final int	NOTIF_ID = 1;
	
	protected static final int ACTION_RECOMMENDED	= R.drawable.ic_stat_action_recommended;
	protected static final int ACTION_REQUIRED		= R.drawable.ic_stat_action_required;
	protected static final int CONNECTED			= R.drawable.ic_stat_notify_connected;
	protected static final int NO_CONNECTION		= R.drawable.ic_stat_no_connection;
	protected static final int NUM_OF_SSID_TO_SHOW = 2;

	/**
	 * Type codes that getSsidStr accepts. CAPTIVE and ACCEPT_TERMS_OPN repeat the values 4 and 5
	 * that NotificationIntentExecuter uses in connectToAP.
	 */
	protected static final int  OPEN_NETWORK		= 3;
	protected static final int  CAPTIVE 			= 4;
	protected static final int  ACCEPT_TERMS_OPN	= 5;
	protected static final int  OPN					= 6;
	protected static final int  WISPR_OPN_NOTIF		= 7;
	
	/**
	 * The click intent carries getNotifTypeValue under this key, and NotificationIntentExecuter
	 * reads it back with -1 as the default.
	 */
	public static final String NOTIFICATION_TYPE_EXTRA_KEY = "notifTypeKey";

	
	protected static final int	UPDATE_NOTIF_ID = 2;
	protected Intent m_intent;
	protected Intent m_deleteIntent;
	protected PendingIntent m_pendingDeleteIntent;
	protected int	m_NotificationFlags;
	/**
	 * setArrayKey must fill this list before putInMap iterates it, otherwise the loop fails on
	 * null.
	 */
	protected ArrayList<NotifManStatesKey>	m_statesKey;
	
	public NotificationExecuter()
	{
		m_intent = new Intent(SingleWeFiApp.getInstance().App(), NotificationIntentExecuter.class);	
		
		// This is a virtual call from the constructor, so the override runs before the subclass's
		// own field initializers.
		setArrayKey();
		
		m_deleteIntent = new Intent(SingleWeFiApp.getInstance().App(), NotificationDeleteIntent.class);
		
		// Request code 0 and an intent that always targets the same component mean every executer
		// ends up with the same pending delete intent.
		m_pendingDeleteIntent = PendingIntent.getActivity(SingleWeFiApp.getInstance().App(), 0, m_deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		// The type code is fixed at construction, and the click handler switches on it.
		m_intent.putExtra(NOTIFICATION_TYPE_EXTRA_KEY, getNotifTypeValue());
		// By default the notification is ongoing and the user cannot clear it. A subclass that
		// removes FLAG_NO_CLEAR makes showNotification treat it as clearable.
		m_NotificationFlags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		
	}
	/**
	 * processBeforeShow runs first, so anything it changes, such as flags or intent extras, is
	 * already set when showNotification reads it.
	 */
	public void show(WeFiExtendedState newState) {
		processBeforeShow(newState);
		showNotification(newState);
	}
	public abstract int  getIconId();
	public abstract String getTickerText(WeFiExtendedState newState);
	public abstract String getTitleText(WeFiExtendedState newState);
	public abstract String getContent(WeFiExtendedState newState);
	public abstract boolean getIsUserActionRequired();
	public abstract void processBeforeShow(WeFiExtendedState newState);
	public abstract int getNotifTypeValue();
	protected abstract void setArrayKey();
	

	
	
	/**
	 * The base version only logs when the state is null and always returns this executer
	 * unchanged.
	 */
	public NotificationExecuter getRealTimeNotif(WeFiExtendedState newState) {
		if (newState == null){
			LOG.w("state is null inside NotificationExcuter.getRealTimeNotif");
		}
		return this;
	}
	
	public Intent getIntent() {
		return m_intent;
	}
	
	public int getFlags()
	{
		return m_NotificationFlags;
	}
	
	/**
	 * The base version only logs an error and ignores its argument; the same holds for setParams
	 * below.
	 */
	public void setPopUpHasBeenShown(boolean toSet)
	{
		LOG.e("NotificationExecuter.setPopUpHasBeenShown has been called not in WiFiConnectedInternetVerified,param: ",Boolean.toString(toSet));
		
	}
	
	public void setParams(boolean isSkipped,boolean ToOpenSaveCredDialog){
		
		LOG.e("NotificationExecuter.setParams has been called not in WiFiConnectedInternetVerified,params: ",Boolean.toString(isSkipped),",",Boolean.toString(ToOpenSaveCredDialog));
		
	}
	
	public int getNotifyID(){
		
		return NOTIF_ID ;
		
	}
	
	/**
	 * The base class answers false to each of these state queries. Only an overriding subclass can
	 * answer true.
	 */
	public boolean getIsWifiConnectedNoInternet() {
		return false;
	}
	
	public boolean getIsCheckingInternet() {
		return false;
	}
	
	public boolean getIsWiFiConnectedInternetVerified() {
		return false;
	}

	public boolean getIsWakeUpOff() {
		return false;
	}

	public boolean getIsConnectingToWifi() {
		return false;
	}

	protected ArrayList<NotifManStatesKey>	getKeysArray()
	{
		return m_statesKey;
	}
	/**
	 * Later registrations overwrite earlier ones, so the last executer put for a key wins. A clash
	 * is logged only when Logger allows level 3 for the NotifMan section; otherwise the map is not
	 * even checked before the put.
	 */
	public void putInMap(HashMap<NotifManStatesKey,NotificationExecuter> statesMap){
		
		ArrayList<NotifManStatesKey>  keysForPut=getKeysArray();
		
		for (NotifManStatesKey key : keysForPut)
		{
			if(Logger.isLevelAllowed(LogSection.NotifMan, 3)){
				
				NotificationExecuter  exec=statesMap.get(key);
				
				if (null!=exec){
					
					LOG.e("key=",key," exist class=",exec.getClass().getName(), " new class= " , this.getClass().getName());
				}
							
			}
			statesMap.put(key,this);
		}
		
	}
	
	/**
	 * Any exception from the subclass getters, NotifMan or the notification manager is caught and
	 * reported, so show's caller never sees it.
	 */
	protected void showNotification(WeFiExtendedState newState) {
		
		try{
			// All four values are read before the notification is built, so the getters see the
			// state that processBeforeShow left behind.
			int     iconId		= getIconId();
			String  txtTicker	= getTickerText(newState);
			String  txtTitle	= getTitleText(newState);
			String  txtContent	= getContent(newState);
			
			LOG.d("NotificationExcuter.showNotification: " + "titleText - ", txtTitle, ", getContent - ", txtContent , ", getTickerText - ",txtTicker);
			
			// instantiate a notification
			WeFiNotificationItf	notification = NotifMan.getInstance().getNotification(SingleWeFiApp.getInstance().App());

			// set its details
			notification.setDetails(iconId, txtTicker, System.currentTimeMillis());
			
			notification.setFlags(m_NotificationFlags);
	
			// set its intent for expanded notification view
			PendingIntent	contentIntent = PendingIntent.getActivity(SingleWeFiApp.getInstance().App(), 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The content intent just above uses request code 0 and FLAG_UPDATE_CURRENT on an
			// intent for NotificationIntentExecuter. Each post therefore refreshes the type extra
			// of one shared pending intent, and a tap reports the type shown most recently.
			notification.setLatestEventInfo(SingleWeFiApp.getInstance().App(), txtTitle, txtContent, contentIntent);
			
			notification.setDeleteIntent(m_pendingDeleteIntent);
			
			// A missing FLAG_NO_CLEAR marks a clearable notification. The GUI is told about it and
			// the service leaves the foreground. Otherwise the built notification itself is handed
			// to startForegroundService.
			if ((m_NotificationFlags & Notification.FLAG_NO_CLEAR) == 0){
				GuiTalker.getInstance().setClearableNotificationIsShown(true);
				SingleWeFiApp.getInstance().cmds().stopForegroundService();
			}
			else{
				GuiTalker.getInstance().setClearableNotificationIsShown(false);
				SingleWeFiApp.getInstance().cmds().startForegroundService(notification.getNotification()); // non-clearable notification keeps the service in foreground
			}
					
			NotificationManagerItf	mNM = OsObjects.factory().notificationMgr();	
			
			// A subclass that overrides getNotifyID gets its own slot instead of replacing the
			// shared one.
			mNM.notify(getNotifyID(), notification);
		}
		catch (Exception e){
			ErrorReportsMngr.errorReport(e);
		}
		

	}
		
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context, not from an activity.
	 */
	protected void openSaveCredentialsDialog(WeFiAPInfo ap) {
		final Intent intent = new Intent(SingleWeFiApp.getInstance().App(), SaveCredentialsDialog.class);
		intent.putExtra("activeAP", ap);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LOG.d("GuiEventsHandler.openSaveCredentialsPopUpIfNeeded: Opening SaveCredentials popup and flag=false");
		SingleWeFiApp.getInstance().App().startActivity(intent);
	}

	
	/**
	 * Method maps notification type (CAPTIVE, ACCEPT_TERMS_OPN, OPN, WISPR_OPN_NOTIF)
	 * to suitable SsidStr that should be shown in title
	 * @param notifType         Notification Type
	 * @param newState state updated from SDK to given callback
	 * @return SSID string that should be shown in Notification Title 
	 */
	protected String getSsidStr(int notifType, WeFiExtendedState newState){
		WeFiAPInfo AP = null;
		
		// CAPTIVE, ACCEPT_TERMS_OPN and OPN check the recommended access point, while
		// WISPR_OPN_NOTIF checks the active one. Each returns an empty string when the AP is null
		// or lacks the matching property. Any other code falls to default; for example,
		// OPEN_NETWORK (3) only logs and returns an empty string.
		switch (notifType){
		case CAPTIVE:
			
			AP = newState.getWiFiAvailability().RecommendedAccessPoint();
			
			if (AP ==null ||(!AP.getIsCaptivePortal())){
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not Captive, WeFiAPInfo=",AP);
				return "";
			}
			break;
		case ACCEPT_TERMS_OPN:
			
			AP =  newState.getWiFiAvailability().RecommendedAccessPoint();
			
			if (AP ==null ||(!AP.getIsAcceptTermsOpn())){
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not AcceptTerms OPN, WeFiAPInfo=",AP);
				return "";
			}
			break;
		case OPN:
			
			AP = newState.getWiFiAvailability().RecommendedAccessPoint();
			
			if (AP==null||(!AP.getIsOpn())){
				LOG.d("NotificationExcuter.getSsidStr: getMostAvailableAP returns AP that is null or not OPN, WeFiAPInfo=",AP);
				return "";
			}
					
			break;
		case WISPR_OPN_NOTIF:
            
            AP = newState.getActiveAP();
            
            // Both flags must hold. An open AP without WISPR, or a WISPR AP that is not open, also
            // yields an empty string.
            if (AP == null||(!(AP.getIsOpn()&&AP.getIsWispr()))){
            	LOG.d("NotificationExcuter.getSsidStr: getActiveAP returns AP that is null or not WiSPR OPN, WeFiAPInfo=",AP);
                return "";
            }
                            
            break;
		default:
			LOG.e("NotificationExcuter.getTitleSsidStr: Unsuported WiFi type");
			return "";
		}
			
		// This point is reached only after a case accepted a non-null AP. A null SSID becomes an
		// empty string, so callers can concatenate it without checks.
		String ssid  = AP.getSSID();
		
		if(ssid == null){
			ssid = "";
		}
		return ssid;
	}//getSsidStr
	
	/**
	 * Puts the SSID and a space in front of the localized availability title. For example, OPN
	 * with SSID Cafe gives "Cafe " followed by the title.
	 */
	protected String getOpnCaptiveAcceptTermsTitleSsidStr (int type,WeFiExtendedState newState) {
		
		String ssidStr = SingleWeFiApp.getInstance().App().getString(R.string.wifiAvailableNotifTitle);
		String ssid = getSsidStr(type,newState);
		if (ssid != null) {
			ssidStr = BaseUtil.buildStr(ssid, " ", ssidStr);
		}
		return ssidStr;
	}//getOpnCaptiveAcceptTermsTitleSsidStr
	
	protected Intent PlayStoreIntent(String packageName) {
		Intent playIntent = new Intent(Intent.ACTION_VIEW);
		playIntent.setData(Uri.parse("market://details?id=com.bratenor.wefi&referrer=utm_source%3DSamplePartner%26utm_medium%3D0%26utm_term%3D0%26utm_content%3D670%26utm_campaign%3DMMS"));
		return playIntent;
	}
}
