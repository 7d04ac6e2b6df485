/*
 * Forwards every getter and setter to the engine preferences, fetched anew on each call through
 * prefs(). setProperty is the keyed entry point: it picks the setter for one property, reads that
 * property's value from a settings data object, writes it, and then tells each registered
 * listener. Listeners are held here and are told only by setProperty, not by the direct setters.
 * The class keeps no setting values, so every value lives in the preferences.
 */
package com.bratenor.engine.logic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * The service side setting changer: every setting is read from and written to the engine
 * preferences, which tell the setting listeners of each change.
 */
public class SettingChanger implements IWefiSettingChanger
{
	// the engine preferences keep no setting listeners: they are kept here
	private final List<SettingChangeLstnrItf> m_settingChangeLstnrs = new CopyOnWriteArrayList<SettingChangeLstnrItf>();

	/**
	 * Fetches the preferences on every call instead of caching them, so whatever instance
	 * EnginePrefs.getInstance returns at that moment is used; the cast throws ClassCastException
	 * if that instance does not also implement the setting changer methods.
	 */
	private static ISettingAndPreference prefs()
	{
		return (ISettingAndPreference) EnginePrefs.getInstance();
	}

	/**
	 * Each accessor from here to getShowWakeupWifiDisabledNotif is a one-line pass-through that
	 * adds no checking, clamping or defaults, and any exception from the preferences reaches the
	 * caller unchanged.
	 */
	@Override
	public int getMinLogLevel()
	{
		return prefs().getMinLogLevel();
	}

	/**
	 * A direct setter call like this updates the preferences without telling the listeners; only
	 * setProperty does that.
	 */
	@Override
	public void setMinLogLevel(int logLevel)
	{
		prefs().setMinLogLevel(logLevel);
	}

	/**
	 * The cross log level is read through getRealTimeCrossLogLevel and written through
	 * setCrossLogLevel; this class only forwards both.
	 */
	@Override
	public int getRealTimeCrossLogLevel()
	{
		return prefs().getRealTimeCrossLogLevel();
	}

	@Override
	public void setCrossLogLevel(int logLevel)
	{
		prefs().setCrossLogLevel(logLevel);
	}

	@Override
	public boolean getShowCredentialsDialog()
	{
		return prefs().getShowCredentialsDialog();
	}

	@Override
	public void setShowCredentialsDialog(boolean show)
	{
		prefs().setShowCredentialsDialog(show);
	}

	@Override
	public void setMaxProfiles(int maxAccepted)
	{
		prefs().setMaxProfiles(maxAccepted);
	}

	@Override
	public int getMaxProfiles()
	{
		return prefs().getMaxProfiles();
	}

	/**
	 * Several setters return a boolean, passed back as the preferences give it; setProperty calls
	 * them but does not look at the result.
	 */
	@Override
	public boolean setWeFiOnStartup(boolean _weFiOnStartup)
	{
		return prefs().setWeFiOnStartup(_weFiOnStartup);
	}

	@Override
	public boolean getWeFiOnStartup()
	{
		return prefs().getWeFiOnStartup();
	}

	@Override
	public boolean setPlaySound(boolean _playSound)
	{
		return prefs().setPlaySound(_playSound);
	}

	@Override
	public boolean playSound()
	{
		return prefs().playSound();
	}

	@Override
	public boolean getCpUseExternalStorage()
	{
		return prefs().getCpUseExternalStorage();
	}

	@Override
	public void setCpUseExternalStorage(boolean useExternalStorage)
	{
		prefs().setCpUseExternalStorage(useExternalStorage);
	}

	@Override
	public boolean getEnableQuitMenu()
	{
		return prefs().getEnableQuitMenu();
	}

	@Override
	public void setEnableQuitMenu(boolean enableQuitMenu)
	{
		prefs().setEnableQuitMenu(enableQuitMenu);
	}

	@Override
	public boolean isQuitButtonWasPressed()
	{
		return prefs().isQuitButtonWasPressed();
	}

	@Override
	public void setQuitButtonWasPressed(boolean quitButtonWasPressed)
	{
		prefs().setQuitButtonWasPressed(quitButtonWasPressed);
	}

	@Override
	public boolean getWatchDogEnabled()
	{
		return prefs().getWatchDogEnabled();
	}

	@Override
	public void setWatchDogEnable(boolean watchDogEnable)
	{
		prefs().setWatchDogEnable(watchDogEnable);
	}

	/**
	 * The client mode is a ProvisionClientMode value; setProperty's CLIENT_MODE case writes it.
	 */
	@Override
	public ProvisionClientMode monitorMode()
	{
		return prefs().monitorMode();
	}

	@Override
	public void setMonitorMode(ProvisionClientMode monitorMode)
	{
		prefs().setMonitorMode(monitorMode);
	}

	@Override
	public boolean getUseZipedFileLogger()
	{
		return prefs().getUseZipedFileLogger();
	}

	@Override
	public void setUseZipedFileLogger(boolean useZipedFileLogger)
	{
		prefs().setUseZipedFileLogger(useZipedFileLogger);
	}

	/**
	 * The version strings are read-only here: there is no setter and no setProperty case for them.
	 */
	@Override
	public String getWefiVersion()
	{
		return prefs().getWefiVersion();
	}

	@Override
	public String getCrossVersion()
	{
		return prefs().getCrossVersion();
	}

	@Override
	public int getWfClearNotificationInterval()
	{
		return prefs().getWfClearNotificationInterval();
	}

	@Override
	public boolean setWfClearNotificationInterval(int wfClearNotificationInterval)
	{
		return prefs().setWfClearNotificationInterval(wfClearNotificationInterval);
	}

	@Override
	public TurnWiFiOnPref getTurnWiFiOnStartup()
	{
		return prefs().getTurnWiFiOnStartup();
	}

	@Override
	public boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref turnWiFiOnStartup)
	{
		return prefs().setWfTurnWiFiOnStartup(turnWiFiOnStartup);
	}

	/**
	 * URLs are stored as given, with no format check here; setProperty's three server URL cases
	 * use these setters.
	 */
	@Override
	public String getConnectivityServerUrl()
	{
		return prefs().getConnectivityServerUrl();
	}

	@Override
	public void setConnectivityServerUrl(String connectivityServerUrl)
	{
		prefs().setConnectivityServerUrl(connectivityServerUrl);
	}

	@Override
	public String getSocialServerUrl()
	{
		return prefs().getSocialServerUrl();
	}

	@Override
	public void setSocialServerUrl(String socialServerUrl)
	{
		prefs().setSocialServerUrl(socialServerUrl);
	}

	@Override
	public String getCrashServerUrl()
	{
		return prefs().getCrashServerUrl();
	}

	@Override
	public void setCrashServerUrl(String crashServerUrl)
	{
		prefs().setCrashServerUrl(crashServerUrl);
	}

	/**
	 * The toast setter is named enableToasts, not setToastsEnabled; setProperty's ENABLE_TOAST
	 * case calls it.
	 */
	@Override
	public boolean getToastsEnabled()
	{
		return prefs().getToastsEnabled();
	}

	@Override
	public void enableToasts(boolean enableToasts)
	{
		prefs().enableToasts(enableToasts);
	}

	@Override
	public boolean getDiagnosticMode()
	{
		return prefs().getDiagnosticMode();
	}

	@Override
	public void setDiagnosticMode(boolean diagnosticMode)
	{
		prefs().setDiagnosticMode(diagnosticMode);
	}

	/**
	 * The diagnostic duration travels as a String, not a number, both here and in the settings
	 * data.
	 */
	@Override
	public String getDiagnosticDurationInMinutes()
	{
		return prefs().getDiagnosticDurationInMinutes();
	}

	@Override
	public void setDiagnosticDurationInMinutes(String diagnosticDuration)
	{
		prefs().setDiagnosticDurationInMinutes(diagnosticDuration);
	}

	@Override
	public String getCurInetNotif()
	{
		return prefs().getCurInetNotif();
	}

	@Override
	public void setCurInetNotif(String curInetNotif)
	{
		prefs().setCurInetNotif(curInetNotif);
	}

	@Override
	public boolean getWfApproveOpenNetworksEnabled()
	{
		return prefs().getWfApproveOpenNetworksEnabled();
	}

	@Override
	public boolean setWfApproveOpenNetworksEnabled(boolean wfApproveOpenNetworksEnabled)
	{
		return prefs().setWfApproveOpenNetworksEnabled(wfApproveOpenNetworksEnabled);
	}

	@Override
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return prefs().getWfAutomaticWiFiOnEnabled();
	}

	@Override
	public boolean setWfAutomaticWiFiOnEnabled(boolean wfAutomaticWiFiOnEnabled)
	{
		return prefs().setWfAutomaticWiFiOnEnabled(wfAutomaticWiFiOnEnabled);
	}

	/**
	 * Read-only here: this value has no setter and no case in setProperty.
	 */
	@Override
	public boolean getWfCarrierAutomaticWiFiOnEnabled()
	{
		return prefs().getWfCarrierAutomaticWiFiOnEnabled();
	}

	@Override
	public int getWfUxtCreationInterval()
	{
		return prefs().getWfUxtCreationInterval();
	}

	@Override
	public boolean setWfUxtCreationInterval(int wfUxtCreationInterval)
	{
		return prefs().setWfUxtCreationInterval(wfUxtCreationInterval);
	}

	/**
	 * The auto-on and auto-off suspend minutes are two separate settings, each with its own
	 * setProperty case, apart from getWfSwitchWiFiSuspendMinutes further down.
	 */
	@Override
	public int getWfSwitchWiFiOnSuspendMinutesAuto()
	{
		return prefs().getWfSwitchWiFiOnSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOnSuspendMinutesAuto(int wfSwitchWiFiOnSuspendMinutesAuto)
	{
		return prefs().setWfSwitchWiFiOnSuspendMinutesAuto(wfSwitchWiFiOnSuspendMinutesAuto);
	}

	@Override
	public int getWfSwitchWiFiOffSuspendMinutesAuto()
	{
		return prefs().getWfSwitchWiFiOffSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOffSuspendMinutesAuto(int wfSwitchWiFiOffSuspendMinutesAuto)
	{
		return prefs().setWfSwitchWiFiOffSuspendMinutesAuto(wfSwitchWiFiOffSuspendMinutesAuto);
	}

	@Override
	public boolean getWfSwitchWiFiFavoriteLocation()
	{
		return prefs().getWfSwitchWiFiFavoriteLocation();
	}

	@Override
	public boolean setWfSwitchWiFiFavoriteLocation(boolean wfSwitchWiFiFavoriteLocation)
	{
		return prefs().setWfSwitchWiFiFavoriteLocation(wfSwitchWiFiFavoriteLocation);
	}

	@Override
	public boolean getWfSwitchWiFiPluggedIn()
	{
		return prefs().getWfSwitchWiFiPluggedIn();
	}

	@Override
	public boolean setWfSwitchWiFiPluggedIn(boolean wfSwitchWiFiPluggedIn)
	{
		return prefs().setWfSwitchWiFiPluggedIn(wfSwitchWiFiPluggedIn);
	}

	@Override
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return prefs().getWfSwitchWiFiSuspendMinutes();
	}

	@Override
	public boolean setWfSwitchWiFiSuspendMinutes(int wfSwitchWiFiSuspendMinutes)
	{
		return prefs().setWfSwitchWiFiSuspendMinutes(wfSwitchWiFiSuspendMinutes);
	}

	/**
	 * Unlike most of its neighbours, the SPOC setter returns void, so there is no result to pass
	 * back.
	 */
	@Override
	public boolean getWfSPOCSettingEnabled()
	{
		return prefs().getWfSPOCSettingEnabled();
	}

	@Override
	public void setWfSPOCSettingEnabled(boolean wfSPOCSettingEnabled)
	{
		prefs().setWfSPOCSettingEnabled(wfSPOCSettingEnabled);
	}

	/**
	 * The behaviour file limits below (max items, almost-full percent, max session minutes) are
	 * ints passed through unchanged; no range check is made here, so a percent above 100 reaches
	 * the preferences as given.
	 */
	@Override
	public int getWfBehaviorFileMaxItems()
	{
		return prefs().getWfBehaviorFileMaxItems();
	}

	@Override
	public boolean setWfBehaviorFileMaxItems(int wfBehaviorFileMaxItems)
	{
		return prefs().setWfBehaviorFileMaxItems(wfBehaviorFileMaxItems);
	}

	@Override
	public int getWfBehaviorFileAlmostFullPercent()
	{
		return prefs().getWfBehaviorFileAlmostFullPercent();
	}

	@Override
	public boolean setWfBehaviorFileAlmostFullPercent(int wfBehaviorFileAlmostFullPercent)
	{
		return prefs().setWfBehaviorFileAlmostFullPercent(wfBehaviorFileAlmostFullPercent);
	}

	@Override
	public int getWfBehaviorMaxSeesionMinutes()
	{
		return prefs().getWfBehaviorMaxSeesionMinutes();
	}

	@Override
	public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes)
	{
		return prefs().setWfBehaviorMaxSeesionMinutes(wfBehaviorMaxSeesionMinutes);
	}

	@Override
	public int getWfServerTalkAlwaysTalk()
	{
		return prefs().getWfServerTalkAlwaysTalk();
	}

	@Override
	public boolean setWfServerTalkAlwaysTalk(int wfServerTalkAlwaysTalk)
	{
		return prefs().setWfServerTalkAlwaysTalk(wfServerTalkAlwaysTalk);
	}

	/**
	 * Read-only here, like the version strings; setProperty has no case for it.
	 */
	@Override
	public NotificationPref getNotifPref()
	{
		return prefs().getNotifPref();
	}

	/**
	 * getWfShowOpenNetworkNotif and getWfShowOpnNetworkNotif are separate settings with separate
	 * setProperty cases, SHOW_OPEN_NETWORK_NOTIF and SHOW_OPN_NETWORK_NOTIF; keep them apart.
	 */
	@Override
	public int getWfShowOpenNetworkNotif()
	{
		return prefs().getWfShowOpenNetworkNotif();
	}

	@Override
	public boolean setWfShowOpenNetworkNotif(int notPref)
	{
		return prefs().setWfShowOpenNetworkNotif(notPref);
	}

	@Override
	public int getWfShowOpnNetworkNotif()
	{
		return prefs().getWfShowOpnNetworkNotif();
	}

	@Override
	public boolean setWfShowOpnNetworkNotif(int notPref)
	{
		return prefs().setWfShowOpnNetworkNotif(notPref);
	}

	@Override
	public int getWfShowCaptiveNetworkNotif()
	{
		return prefs().getWfShowCaptiveNetworkNotif();
	}

	@Override
	public boolean setWfShowCaptiveNetworkNotif(int notPref)
	{
		return prefs().setWfShowCaptiveNetworkNotif(notPref);
	}

	/**
	 * The not-moving, exhausted, battery and meters values are plain ints forwarded as they are;
	 * each has its own CROSS_ case in setProperty.
	 */
	@Override
	public int getWfWifiNotMovingSeconds()
	{
		return prefs().getWfWifiNotMovingSeconds();
	}

	@Override
	public boolean setWfWifiNotMovingSeconds(int wfWifiNotMovingSeconds)
	{
		return prefs().setWfWifiNotMovingSeconds(wfWifiNotMovingSeconds);
	}

	@Override
	public int getWfWifiNotMovingMeters()
	{
		return prefs().getWfWifiNotMovingMeters();
	}

	@Override
	public boolean setWfWifiNotMovingMeters(int wfWifiNotMovingMeters)
	{
		return prefs().setWfWifiNotMovingMeters(wfWifiNotMovingMeters);
	}

	@Override
	public int getWfWifiSecondsAfterExhausted()
	{
		return prefs().getWfWifiSecondsAfterExhausted();
	}

	@Override
	public boolean setWfWifiSecondsAfterExhausted(int wfWifiSecondsAfterExhausted)
	{
		return prefs().setWfWifiSecondsAfterExhausted(wfWifiSecondsAfterExhausted);
	}

	@Override
	public int getWfWifiMinBatteryWhileCharging()
	{
		return prefs().getWfWifiMinBatteryWhileCharging();
	}

	@Override
	public boolean setWfWifiMinBatteryWhileCharging(int wfWifiMinBatteryWhileCharging)
	{
		return prefs().setWfWifiMinBatteryWhileCharging(wfWifiMinBatteryWhileCharging);
	}

	@Override
	public int getWfWifiMinBatteryWhileNotCharging()
	{
		return prefs().getWfWifiMinBatteryWhileNotCharging();
	}

	@Override
	public boolean setWfWifiMinBatteryWhileNotCharging(int wfWifiMinBatteryWhileNotCharging)
	{
		return prefs().setWfWifiMinBatteryWhileNotCharging(wfWifiMinBatteryWhileNotCharging);
	}

	@Override
	public int getWfWifiMetersFromAutoOff()
	{
		return prefs().getWfWifiMetersFromAutoOff();
	}

	@Override
	public boolean setWfWifiMetersFromAutoOff(int wfWifiMetersFromAutoOff)
	{
		return prefs().setWfWifiMetersFromAutoOff(wfWifiMetersFromAutoOff);
	}

	/**
	 * The screen-on and screen-off traffic timeouts are separate values with separate setProperty
	 * cases.
	 */
	@Override
	public int getTrafficMeasureTimeoutScreenOn()
	{
		return prefs().getTrafficMeasureTimeoutScreenOn();
	}

	@Override
	public boolean setTrafficMeasureTimeoutScreenOn(int trafficMeasureTimeoutScreenOn)
	{
		return prefs().setTrafficMeasureTimeoutScreenOn(trafficMeasureTimeoutScreenOn);
	}

	@Override
	public int getTrafficMeasureTimeoutScreenOff()
	{
		return prefs().getTrafficMeasureTimeoutScreenOff();
	}

	@Override
	public boolean setTrafficMeasureTimeoutScreenOff(int trafficMeasureTimeoutScreenOff)
	{
		return prefs().setTrafficMeasureTimeoutScreenOff(trafficMeasureTimeoutScreenOff);
	}

	/**
	 * The setter is spelled setshowWakeupWifiDisabledNotif, lower-case after set; setProperty's
	 * SHOW_WAKEUP_WIFI_DISABLED_NOTIF case calls it.
	 */
	@Override
	public void setshowWakeupWifiDisabledNotif(boolean showWifiNotification)
	{
		prefs().setshowWakeupWifiDisabledNotif(showWifiNotification);
	}

	@Override
	public boolean getShowWakeupWifiDisabledNotif()
	{
		return prefs().getShowWakeupWifiDisabledNotif();
	}

	/**
	 * Sets the one property that the client names, with its value from the client's settings data,
	 * through the setter of that property (the engine preferences keep no setter by key), and tells
	 * the setting listeners.
	 */
	@Override
	public boolean setProperty(SettingsProperties propertyEnum, WeFiSettingsData d)
	{
		// Each case reads one getter of d and calls this class's own setter, so the write takes
		// the same path as a direct call. Example: setProperty(MAX_PROFILES, d) with
		// d.getMaxProfiles() returning 5 calls setMaxProfiles(5), which stores 5 in the
		// preferences; each listener then gets (MAX_PROFILES, d) and the method returns true. A
		// null propertyEnum throws NullPointerException at the switch, and a null d throws at its
		// getter before anything is written.
		switch (propertyEnum)
		{
		case CLIENT_MODE:
			// Only the value matching propertyEnum is written and the other fields of d are
			// ignored, so a settings object carrying several changes needs one setProperty call
			// per property.
			setMonitorMode(d.getClientMode());
			break;
		case CROSS_WfApproveOpenNetworksEnabled:
			// setWfApproveOpenNetworksEnabled returns a boolean that is not looked at; here and in
			// the other cases whose setter returns one, setProperty's result depends only on
			// whether the case is listed.
			setWfApproveOpenNetworksEnabled(d.isApproveOpenNetwrorks());
			break;
		case WATCHDOG_ENABLED:
			setWatchDogEnable(d.isWatchdogEnable());
			break;
		case LOG_LEVEL:
			// LOG_LEVEL goes to setMinLogLevel and CROSS_LOG_LEVEL below goes to setCrossLogLevel;
			// the two levels are written by different setters.
			setMinLogLevel(d.getLogLevel());
			break;
		case CROSS_LOG_LEVEL:
			setCrossLogLevel(d.getCrossLogLevel());
			break;
		case CP_USE_EXTERNAL_STORAGE:
			setCpUseExternalStorage(d.isCpUseExternalStorage());
			break;
		case MAX_PROFILES:
			setMaxProfiles(d.getMaxProfiles());
			break;
		case USE_ZIPPED_FILE_LOGGER:
			setUseZipedFileLogger(d.isUseZipedFileLogger());
			break;
		case TURN_WIFI_ON_STARTUP:
			// The Wi-Fi-on-startup choice is a TurnWiFiOnPref value, not a boolean, and goes to
			// setWfTurnWiFiOnStartup.
			setWfTurnWiFiOnStartup(d.getTurnWifiOn());
			break;
		case CONNECTIVITY_SERVER_URL:
			setConnectivityServerUrl(d.getConnectivityServerUrl());
			break;
		case SOCIAL_SERVER_URL:
			setSocialServerUrl(d.getSocialServerUrl());
			break;
		case CRASH_SERVER_URL:
			setCrashServerUrl(d.getCrashServerUrl());
			break;
		case ENABLE_TOAST:
			enableToasts(d.isEnableToast());
			break;
		case DIAGNOSTIC_MODE_ENABLE:
			setDiagnosticMode(d.isDiagnosticModeEnable());
			break;
		case DIAGNOSTIC_DURATION_IN_MINUTES:
			// The duration is handed over as the String the settings data holds.
			setDiagnosticDurationInMinutes(d.getDiagnosticDurationInMinutes());
			break;
		case CUR_INET_NOTIF:
			setCurInetNotif(d.getCurInetNotif());
			break;
		case CROSS_WfAutomaticWiFiOnEnabled:
			setWfAutomaticWiFiOnEnabled(d.getWfAutomaticWiFiOnEnabled());
			break;
		case CROSS_WfSwitchWiFiFavoriteLocation:
			setWfSwitchWiFiFavoriteLocation(d.getWfSwitchWiFiFavoriteLocation());
			break;
		case CROSS_WfSwitchWiFiPluggedIn:
			setWfSwitchWiFiPluggedIn(d.getWfSwitchWiFiPluggedIn());
			break;
		case CROSS_WfSwitchWiFiSuspendMinutes:
			// CROSS_WfSwitchWiFiSuspendMinutes writes the general suspend minutes; the two cases
			// after it write the auto-on and auto-off ones.
			setWfSwitchWiFiSuspendMinutes(d.getWfSwitchWiFiSuspendMinutes());
			break;
		case CROSS_WfSwitchWiFiOnSuspendMinutesAuto:
			setWfSwitchWiFiOnSuspendMinutesAuto(d.getWfSwitchWiFiOnSuspendMinutesAuto());
			break;
		case CROSS_WfSwitchWiFiOffSuspendMinutesAuto:
			setWfSwitchWiFiOffSuspendMinutesAuto(d.getWfSwitchWiFiOffSuspendMinutesAuto());
			break;
		case CROSS_WfSPOCSettingEnabled:
			setWfSPOCSettingEnabled(d.getWfSPOCSettingEnabled());
			break;
		case CROSS_WfBehaviorFileMaxItems:
			setWfBehaviorFileMaxItems(d.getWfBehaviorFileMaxItems());
			break;
		case CROSS_WfBehaviorFileAlmostFullPercent:
			setWfBehaviorFileAlmostFullPercent(d.getWfBehaviorFileAlmostFullPercent());
			break;
		case SHOW_CREDENTIAL_DIALOG:
			setShowCredentialsDialog(d.getShowCredentialsDialog());
			break;
		case ENABLE_QUIT_MENU:
			setEnableQuitMenu(d.getEnableQuitMenu());
			break;
		case SHOW_WAKEUP_WIFI_DISABLED_NOTIF:
			setshowWakeupWifiDisabledNotif(d.getShowWakeupWifiDisabledNotif());
			break;
		case WEFI_ON_STARTUP:
			setWeFiOnStartup(d.getWeFiOnStartup());
			break;
		case PLAY_SOUND:
			setPlaySound(d.getPlaySound());
			break;
		case CROSS_WfWifiNotMovingSeconds:
			setWfWifiNotMovingSeconds(d.getWfWifiNotMovingSeconds());
			break;
		case CROSS_WfWifiNotMovingMeters:
			setWfWifiNotMovingMeters(d.getWfWifiNotMovingMeters());
			break;
		case CROSS_WfWifiSecondsAfterExhausted:
			setWfWifiSecondsAfterExhausted(d.getWfWifiSecondsAfterExhausted());
			break;
		case CROSS_WfWifiMinBatteryWhileCharging:
			setWfWifiMinBatteryWhileCharging(d.getWfWifiMinBatteryWhileCharging());
			break;
		case CROSS_WfWifiMinBatteryWhileNotCharging:
			setWfWifiMinBatteryWhileNotCharging(d.getWfWifiMinBatteryWhileNotCharging());
			break;
		case CROSS_WfWifiMetersFromAutoOff:
			setWfWifiMetersFromAutoOff(d.getWfWifiMetersFromAutoOff());
			break;
		case TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON:
			setTrafficMeasureTimeoutScreenOn(d.getTrafficMeasureTimeoutScreenOn());
			break;
		case TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF:
			setTrafficMeasureTimeoutScreenOff(d.getTrafficMeasureTimeoutScreenOff());
			break;
		case SHOW_OPEN_NETWORK_NOTIF:
			// The open, opn and captive notification cases each write their own preference from
			// their own field of d.
			setWfShowOpenNetworkNotif(d.getWfShowOpenNetworkNotif());
			break;
		case SHOW_OPN_NETWORK_NOTIF:
			setWfShowOpnNetworkNotif(d.getWfShowOpnNetworkNotif());
			break;
		case SHOW_CAPTIVE_NETWORK_NOTIF:
			setWfShowCaptiveNetworkNotif(d.getWfShowCaptiveNetworkNotif());
			break;
		case UXT_CREATION_INTERVAL:
			setWfUxtCreationInterval(d.getWfUxtCreationInterval());
			break;
		case QUIT_BUTTON_WAS_PRESSED:
			// QUIT_BUTTON_WAS_PRESSED can be set like any other property, so a client can set or
			// clear it through this path.
			setQuitButtonWasPressed(d.isQuitButtonWasPressed());
			break;
		case CLEAR_NOTIFICATION_INTERVAL:
			setWfClearNotificationInterval(d.getWfClearNotificationInterval());
			break;
		case CROSS_WfServerTalkAlwaysTalk:
			setWfServerTalkAlwaysTalk(d.getWfServerTalkAlwaysTalk());
			break;
		case CROSS_WfBehaviorMaxSeesionMinutes:
			setWfBehaviorMaxSeesionMinutes(d.getWfBehaviorMaxSeesionMinutes());
			break;
		// Any constant not listed above returns false; nothing is written and no listener is told.
		default:
			return false;
		}
		// The loop walks a snapshot of the copy-on-write list, so a listener may add or remove
		// listeners during the call without error; those changes apply from the next setProperty.
		// Listeners run on the caller's thread in the order they were added. If one throws, the
		// value is already stored, later listeners are skipped, and the exception leaves
		// setProperty.
		for (SettingChangeLstnrItf lstnr : m_settingChangeLstnrs)
			lstnr.onSettingsChanged(propertyEnum, d);
		return true;
	}

	@Override
	public void addSettingChangeLstnrItf(SettingChangeLstnrItf settingsChangeCallback)
	{
		// Duplicates are kept, so a listener added twice is told twice per change. A null listener
		// is accepted here, but setProperty would throw NullPointerException when its loop reached
		// it.
		m_settingChangeLstnrs.add(settingsChangeCallback);
	}

	@Override
	public void removeSettingChangeLstnrItf(SettingChangeLstnrItf settingsChangeCallback)
	{
		// Removes one occurrence, matched by equals; removing a listener that was never added does
		// nothing.
		m_settingChangeLstnrs.remove(settingsChangeCallback);
	}
}
