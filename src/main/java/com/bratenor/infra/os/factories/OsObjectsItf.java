/*
 * Central holder of the program's OS service wrappers: setters install an implementation of each
 * wrapper interface, and matching accessors hand them out.
 */
package com.bratenor.infra.os.factories;

/**
 * definition of interface about OS Objects Factory 
 *
 */
public interface OsObjectsItf 
{
	void setWifiCoreMethod(WiFiCoreMethods wCM);
	
	void setConnectivityMngr(ConnectivityMngrItf CMngr);
	
	void setLocationManager(LocationManagerItf locMngr);
	
	void setLayoutInflaterMngr(LayoutInflaterItf mngr);
	
	void setActivityManager(ActivityManagerItf ActMngr);
	
	void setwindowMgr(WindowManagerItf wndMngr);	
	
	void setTelephonyMgr(TelephonyMngrItf tlMngr);
	
	void setNotifMgr(NotificationManagerItf notfMng);

	/**
	 * WiFi and cell commands, the account manager, user id and device id have accessors but no
	 * setter here.
	 */
	TelephonyMngrItf telephonyMgr();
	
	WiFiCommands wifiCmds();
	
	CellCommands cellCmds();
	
	ActivityManagerItf activityManager();
	
	WindowManagerItf windowMgr();
	
	LayoutInflaterItf layoutInflaterMgr();
	
	LocationManagerItf locationManager();
	
	ConnectivityMngrItf connectivityMngr();
	
	NotificationManagerItf notificationMgr();
	
	WeFiDeviceAccountManager accountManager();
	
	String userId();
	
	String deviceId();
	
	WiFiCoreMethods wiFiCoreMethod();

}
