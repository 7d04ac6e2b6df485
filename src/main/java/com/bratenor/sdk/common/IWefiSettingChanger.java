/*
 * Contract for reading and changing the SDK's settings, mostly as getter and setter pairs grouped
 * by area, such as logging, server URLs, diagnostics, automatic Wi-Fi switching, behaviour logs
 * and notification preferences. Some setters return boolean and others return void; the interface
 * does not say what the boolean reports. setProperty offers a second route that takes a
 * SettingsProperties key with a WeFiSettingsData value. Listener objects are added and removed
 * through the last two methods.
 */
package com.bratenor.sdk.common;

public interface IWefiSettingChanger
{
    public int getMinLogLevel();
    public void setMinLogLevel(int logLevel);
    /**
     * The names differ across this pair, getRealTimeCrossLogLevel against setCrossLogLevel, so
     * search for both when tracing this setting.
     */
    public int getRealTimeCrossLogLevel();
    public void setCrossLogLevel(int logLevel);
    public boolean getShowCredentialsDialog();
    public void setShowCredentialsDialog(boolean show);
    public void setMaxProfiles(int maxAccepted);
    public int getMaxProfiles();
	public boolean setWeFiOnStartup(boolean _weFiOnStartup);
	public boolean getWeFiOnStartup();
	public boolean setPlaySound(boolean _playSound);
	/**
	 * Getter for the value set by setPlaySound, without the get prefix that the other boolean
	 * getters use.
	 */
	public boolean playSound();
    /**
     * Although these lack the public modifier, they are still public, as all interface methods
     * are.
     */
    boolean getCpUseExternalStorage();
    void setCpUseExternalStorage(boolean useExternalStorage);
    public boolean getEnableQuitMenu();
    public void setEnableQuitMenu(boolean enableQuitMenu);
    public boolean isQuitButtonWasPressed();
    public void setQuitButtonWasPressed(boolean quitButtonWasPressed);
    /**
    * returns watchdog setting
    * @return boolean
    */
	boolean getWatchDogEnabled();
    /**
    * enables or disables the watchdog
    */
	void setWatchDogEnable(boolean watchDogEnable);

    /**
	 * whether this is behaviour (monitor) mode
	 */
    ProvisionClientMode monitorMode();
	/**
	 * Takes the three-valued ProvisionClientMode rather than a flag;
	 * ProvisionClientMode.fromBoolean maps true to MONITOR_MODE and false to ACTIVE_MODE, and
	 * never yields DONT_CARE.
	 */
	void setMonitorMode(ProvisionClientMode monitorMode);
	
	boolean getUseZipedFileLogger();
	void setUseZipedFileLogger(boolean useZipedFileLogger);

	///////////////////////////////////////////////////////////////
	// Wifi cross-platform settings
	///////////////////////////////////////////////////////////////
	String getWefiVersion();
	
	/**
	 * The two version strings have getters only, so nothing in this interface can change them.
	 */
	String getCrossVersion();
	
	int getWfClearNotificationInterval();
	boolean setWfClearNotificationInterval(int wfClearNotificationInterval);

	TurnWiFiOnPref getTurnWiFiOnStartup();
	/**
	 * The setter name adds a Wf prefix that the getter lacks; the value is one of the two
	 * TurnWiFiOnPref choices.
	 */
	boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref turnWiFiOnStartup);

    String getConnectivityServerUrl();
    void setConnectivityServerUrl(String connectivityServerUrl);
    String getSocialServerUrl();
    void setSocialServerUrl(String socialServerUrl);
    String getCrashServerUrl();
    void setCrashServerUrl(String crashServerUrl);

	boolean getToastsEnabled();
	void enableToasts(boolean enableToasts);

	boolean getDiagnosticMode();
	void setDiagnosticMode(boolean diagnosticMode);

	/**
	 * The duration travels as a String, not a number, in both the getter and the setter.
	 */
	String getDiagnosticDurationInMinutes();
	void setDiagnosticDurationInMinutes(String diagnosticDuration);

	String getCurInetNotif();
	void setCurInetNotif(String curInetNotif);

	/*
	 * Approve open networks settings
	 */
	boolean getWfApproveOpenNetworksEnabled();
	boolean setWfApproveOpenNetworksEnabled(boolean wfApproveOpenNetworksEnabled);
	/*
	 * Automatic Wi-Fi management settings
	 */
	boolean getWfAutomaticWiFiOnEnabled();
	boolean setWfAutomaticWiFiOnEnabled(boolean wfAutomaticWiFiOnEnabled);
	/**
	 * Read-only: no setter for this flag is declared.
	 */
	boolean getWfCarrierAutomaticWiFiOnEnabled();
	int getWfUxtCreationInterval();
	boolean setWfUxtCreationInterval(int wfUxtCreationInterval);
	int getWfSwitchWiFiOnSuspendMinutesAuto();
	boolean setWfSwitchWiFiOnSuspendMinutesAuto(int wfSwitchWiFiOnSuspendMinutesAuto);
	int getWfSwitchWiFiOffSuspendMinutesAuto();
	boolean setWfSwitchWiFiOffSuspendMinutesAuto(int wfSwitchWiFiOffSuspendMinutesAuto);
	boolean getWfSwitchWiFiFavoriteLocation();
	boolean setWfSwitchWiFiFavoriteLocation(boolean wfSwitchWiFiFavoriteLocation);
	boolean getWfSwitchWiFiPluggedIn();
	boolean setWfSwitchWiFiPluggedIn(boolean wfSwitchWiFiPluggedIn);
	int getWfSwitchWiFiSuspendMinutes();
	boolean setWfSwitchWiFiSuspendMinutes(int wfSwitchWiFiSuspendMinutes);
	/*
	 * SPOC settings
	 */
	boolean getWfSPOCSettingEnabled();
	void setWfSPOCSettingEnabled(boolean wfSPOCSettingEnabled);
	/*
	 * Behaviour log settings
	 */
	int getWfBehaviorFileMaxItems();
	boolean setWfBehaviorFileMaxItems(int wfBehaviorFileMaxItems);
	int getWfBehaviorFileAlmostFullPercent();
	boolean setWfBehaviorFileAlmostFullPercent(int wfBehaviorFileAlmostFullPercent);
	int getWfBehaviorMaxSeesionMinutes();
	boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes);
	/*
	 * Notification preferences settings
	 */
	int getWfServerTalkAlwaysTalk();
	boolean setWfServerTalkAlwaysTalk(int wfServerTalkAlwaysTalk);
	/**
	 * NotificationPref has a getter only; the three notification settings below take and return
	 * plain ints.
	 */
	NotificationPref getNotifPref();
	int getWfShowOpenNetworkNotif();
	boolean setWfShowOpenNetworkNotif(int notPref);
	/**
	 * Distinct from the Open pair above; the names differ only in Opn versus Open.
	 */
	int getWfShowOpnNetworkNotif();
	boolean setWfShowOpnNetworkNotif(int notPref);
	int getWfShowCaptiveNetworkNotif();
	boolean setWfShowCaptiveNetworkNotif(int notPref);
	/*
	 * WiFi automatic management settings settings.
	 */
    int getWfWifiNotMovingSeconds();
    boolean setWfWifiNotMovingSeconds(int wfWifiNotMovingSeconds);
    int getWfWifiNotMovingMeters();
    boolean setWfWifiNotMovingMeters(int wfWifiNotMovingMeters);
    int getWfWifiSecondsAfterExhausted();
    boolean setWfWifiSecondsAfterExhausted(int wfWifiSecondsAfterExhausted);
    int getWfWifiMinBatteryWhileCharging();
    boolean setWfWifiMinBatteryWhileCharging(int wfWifiMinBatteryWhileCharging);
    int getWfWifiMinBatteryWhileNotCharging();
    boolean setWfWifiMinBatteryWhileNotCharging(int wfWifiMinBatteryWhileNotCharging);
    int getWfWifiMetersFromAutoOff();
    boolean setWfWifiMetersFromAutoOff(int wfWifiMetersFromAutoOff);
    int getTrafficMeasureTimeoutScreenOn();
    boolean setTrafficMeasureTimeoutScreenOn(int trafficMeasureTimeoutScreenOn);
    int getTrafficMeasureTimeoutScreenOff();
    boolean setTrafficMeasureTimeoutScreenOff(int trafficMeasureTimeoutScreenOff);
    /*
     * flags to show/hide notifications
     */
    void setshowWakeupWifiDisabledNotif(boolean showWifiNotification);
    boolean getShowWakeupWifiDisabledNotif();
    /**
     * Set specific setting property
     */
    boolean setProperty(SettingsProperties propertyEnum, WeFiSettingsData propertyValue);

	/**
	 * Listener pair: remove a listener by passing the same object that was added.
	 */
	void addSettingChangeLstnrItf(SettingChangeLstnrItf settingsChangeCallback);
    void removeSettingChangeLstnrItf(SettingChangeLstnrItf settingsChangeCallback);
}
