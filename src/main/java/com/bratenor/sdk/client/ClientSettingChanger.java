package com.bratenor.sdk.client;

import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * Implementation of methods to pass config data to WeFi service
 * 
 */
public class ClientSettingChanger implements IWefiSettingChanger
{
	/** Logger channel */
	protected final static LogChannel LOG = BaseLogger.getLogger();

	/** Reference to WeFi's client object */
	private WeFiBaseClient m_client;

	/**
	 * Single settings buffer shared by every setter. Each setter writes one field into it and then
	 * sends the whole object, tagged with the property that changed. Fields written by earlier
	 * setters travel along too.
	 */
	private WeFiSettingsData m_newData = new WeFiSettingsData();

	/**
	 * Default c-tor of client setting changer with client handle parameter
	 * 
	 * @param client
	 *            Handle to WeFi's client object
	 */
	public ClientSettingChanger(WeFiBaseClient client)
	{
		// The getters read m_client.m_settings without a null check, except getToastsEnabled and
		// getDiagnosticMode. A null client therefore fails on the first read.
		m_client = client;
	}

	/**
	 * Change single value in WeFi's properties
	 * 
	 * @param pro
	 *            Property need to change
	 * @throws WeFiNotInitializedException 
	 * @throws WeFiInvalidClientException 
	 */
	private void setProperty(final SettingsProperties pro) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		// Runs before the callable is built. If the client is not initialized or invalid, the
		// exception leaves before any remote request goes out.
		m_client.validateInit();

		// A new callable is made per call. It holds the m_newData reference as it is at this
		// moment.
		SetClientPropertyCallable m_SetClientPropertyClbl = new SetClientPropertyCallable(
				m_client, pro, m_newData);
		// Exceptions other than the two declared ones pass through to the caller unchanged.
		m_client.executeRemoteRequest(m_SetClientPropertyClbl);
	}

	/**
	 * Left empty on purpose. Listeners passed here are never stored, so they are never notified of
	 * setting changes.
	 */
	public void addSettingChangeLstnrItf(SettingChangeLstnrItf settingChangeLstnrItf)
	{
		//not used on the client side
	}
	
	/**
	 * Left empty on purpose, matching addSettingChangeLstnrItf. There is nothing to remove.
	 */
	public void removeSettingChangeLstnrItf(SettingChangeLstnrItf settingChangeLstnrItf)
	{
		//not used on the client side
	}
	
	/**
	 * Every public setter funnels through here.
	 */
	public boolean setProperty(SettingsProperties pro, WeFiSettingsData newData)
	{
		// Replaces the shared buffer with the caller's object, not a copy. Later setters then
		// write their fields into that same caller-owned object.
		m_newData = newData;
		// Stays false if either declared exception is thrown. The exception is logged, not
		// rethrown.
		boolean res = false;
		try
		{
			setProperty(pro);
			// True only means validateInit passed and executeRemoteRequest returned without
			// throwing.
			res = true;
		}
		catch (WeFiNotInitializedException | WeFiInvalidClientException e)
		{
			LOG.e(Log.getStackTraceString(e));
		}
		
		return res;
	}
	
	/**
	 * Get WiFi Monitor mode
	 * 
	 * @return current Monitor mode
	 */
	public ProvisionClientMode monitorMode()
	{
		return m_client.m_settings.getClientMode();
	}

	/**
	 * Apply monitor mode settings
	 * 
	 * @param monMode
	 *            MONITOR_MODE or Active mode value
	 */
	public void setMonitorMode(ProvisionClientMode monMode)
	{
		// Only MONITOR_MODE is kept as is; any other value is sent as ACTIVE_MODE. A null monMode
		// throws NullPointerException here.
		if (monMode.equals(ProvisionClientMode.MONITOR_MODE))
		{
			m_newData.setClientMode(ProvisionClientMode.MONITOR_MODE);
		} 
		else
		{
			m_newData.setClientMode(ProvisionClientMode.ACTIVE_MODE);
		}

		// The success flag from setProperty is discarded. The caller cannot tell whether the
		// change was sent.
		setProperty(SettingsProperties.CLIENT_MODE, m_newData);
	}

	/**
	 * Get open networks approach mode
	 * 
	 * @return True if open networks approval is enabled, otherwise return false.
	 */
	public boolean getWfApproveOpenNetworksEnabled()
	{
		// Reads the client's local settings copy. A value just passed to a setter may not show
		// here until that copy is updated.
		return m_client.m_settings.isApproveOpenNetwrorks();
	}

	/**
	 * Apply open networks settings
	 * 
	 * @param newValue
	 *            if true, means check with user, otherwise false
	 * @return Always true
	 */
	public boolean setWfApproveOpenNetworksEnabled(boolean newValue)
	{
		m_newData.setApproveOpenNetwrorks(newValue);
		setProperty(
				SettingsProperties.CROSS_WfApproveOpenNetworksEnabled,
				m_newData);
		// Returns true even when setProperty returned false. The same holds for every setter
		// documented as "Always true".
		return true;
	}

	public boolean getWatchDogEnabled()
	{
		return m_client.m_settings.isWatchdogEnable();
	}

	public void setWatchDogEnable(boolean newVal)
	{
		m_newData.setWatchdogEnable(newVal);
		setProperty(SettingsProperties.WATCHDOG_ENABLED, m_newData);
	}

	public int getMinLogLevel()
	{
		// Integer.valueOf accepts a number or its decimal text. Text that is not a whole number
		// throws NumberFormatException.
		return Integer.valueOf(m_client.m_settings.getLogLevel());
	}

	public void setMinLogLevel(int newMinLevel)
	{
		m_newData.setLogLevel(newMinLevel);
		setProperty(SettingsProperties.LOG_LEVEL, m_newData);
	}

	public int getRealTimeCrossLogLevel()
	{
		// Same conversion and the same NumberFormatException case as getMinLogLevel.
		return Integer.valueOf(m_client.m_settings.getCrossLogLevel());
	}

	public void setCrossLogLevel(int newMinLevel)
	{
		m_newData.setCrossLogLevel(newMinLevel);
		setProperty(SettingsProperties.CROSS_LOG_LEVEL, m_newData);
	}

	public boolean getCpUseExternalStorage()
	{
		return m_client.m_settings.isCpUseExternalStorage();
	}

	public void setCpUseExternalStorage(boolean useExternal)
	{
		m_newData.setCpUseExternalStorage(useExternal);
		setProperty(SettingsProperties.CP_USE_EXTERNAL_STORAGE, m_newData);
	}

	/**
	 * Get maximum amount of connectivity profiles
	 * 
	 * @return Number of maximum profiles
	 */
	public int getMaxProfiles()
	{
		return m_client.m_settings.getMaxProfiles();
	}

	/**
	 * Apply max profile settings
	 * 
	 * @param maxProfiles
	 *            maximum profiles number
	 */
	public void setMaxProfiles(int maxProfiles)
	{
		m_newData.setMaxProfiles(maxProfiles);
		setProperty(SettingsProperties.MAX_PROFILES, m_newData);
	}

	/**
	 * Return whether using zipped file logger
	 */
	public boolean getUseZipedFileLogger()
	{
		return m_client.m_settings.isUseZipedFileLogger();
	}

	/**
	 * Set logger as zipped if true
	 * 
	 * @param useZip
	 *            True to use the zipped file logger
	 */
	public void setUseZipedFileLogger(boolean useZip)
	{
		m_newData.setUseZipedFileLogger(useZip);
		setProperty(SettingsProperties.USE_ZIPPED_FILE_LOGGER, m_newData);
	}

	/**
	 * Get Turn WiFi On Startup
	 * 
	 * @return current Turn WiFi value
	 */
	public TurnWiFiOnPref getTurnWiFiOnStartup()
	{
		return m_client.m_settings.getTurnWifiOn();
	}

	/**
	 * Apply turn WiFi On Startup settings
	 * 
	 * @param newSetting
	 *            new Turn WiFi On setting
	 * @return Always true
	 */
	public boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref newSetting)
	{
		m_newData.setTurnWifiOn(newSetting);
		setProperty(SettingsProperties.TURN_WIFI_ON_STARTUP, m_newData);
		return true;
	}

	/**
	 * Client method to get currently connectivity server URL
	 */
	public String getConnectivityServerUrl()
	{
		return m_client.m_settings.getConnectivityServerUrl();
	}

	/**
	 * Set the current connectivity server URL
	 * 
	 * @param connectivyServerUrl
	 *            new connectivity server URL
	 */
	public void setConnectivityServerUrl(String connectivyServerUrl)
	{
		// The string is forwarded unchecked. Null or malformed text reaches the service as given.
		m_newData.setConnectivityServerUrl(connectivyServerUrl);
		setProperty(SettingsProperties.CONNECTIVITY_SERVER_URL, m_newData);
	}

	/**
	 * Client method to get currently social server URL
	 * 
	 * @return Sring represent the current social server URL
	 */
	public String getSocialServerUrl()
	{
		return m_client.m_settings.getSocialServerUrl();
	}

	/**
	 * Set the current social server URL
	 * 
	 * @param socialServerUrl
	 *            New social server URL
	 */
	public void setSocialServerUrl(String socialServerUrl)
	{
		m_newData.setSocialServerUrl(socialServerUrl);
		setProperty(SettingsProperties.SOCIAL_SERVER_URL, m_newData);
	}

	/**
	 * Client method to get currently crash server URL
	 * 
	 * @return String represent the current crash server URL
	 */
	public String getCrashServerUrl()
	{
		return m_client.m_settings.getCrashServerUrl();
	}

	/**
	 * Set the current crash server URL
	 * 
	 * @param url
	 *            New crash server URL
	 */
	public void setCrashServerUrl(String url)
	{
		m_newData.setCrashServerUrl(url);
		setProperty(SettingsProperties.CRASH_SERVER_URL, m_newData);
	}

	/**
	 * Client method to get if toasts messages enabled
	 * 
	 * @return True if toasts enabled, otherwise return false
	 */
	public boolean getToastsEnabled()
	{
		// Guards a null client or settings and reports false instead of throwing.
		if ((m_client != null) && (m_client.m_settings != null))
		{
			return m_client.m_settings.isEnableToast();
		}

		return false;
	}

	/**
	 * Client method to enable toasts messages
	 * 
	 * @param enabled
	 *            if true means enable toasts
	 */
	public void enableToasts(boolean enabled)
	{
		m_newData.setEnableToast(enabled);
		setProperty(SettingsProperties.ENABLE_TOAST, m_newData);
	}

	/**
	 * Client method for get diagnostic mode
	 * 
	 * @return True if enable diagnostic mode, otherwise return false
	 */
	public boolean getDiagnosticMode()
	{
		boolean isDiagnosticMode = false;
		// Same null guard as getToastsEnabled. False is the result when no settings are available.
		if ((m_client != null) && (m_client.m_settings != null))
		{
			isDiagnosticMode = m_client.m_settings.isDiagnosticModeEnable();
		}
		return isDiagnosticMode;
	}

	/**
	 * Client method to set diagnostic mode
	 * 
	 * @param enable
	 *            True if need to enable Diagnostic mode, otherwise set disable
	 */
	public void setDiagnosticMode(boolean enable)
	{
		m_newData.setDiagnosticModeEnable(enable);
		setProperty(SettingsProperties.DIAGNOSTIC_MODE_ENABLE, m_newData);
	}

	/**
	 * Get diagnostic duration in minute value
	 * 
	 * @return Diagnostic duration minutes
	 */
	public String getDiagnosticDurationInMinutes()
	{
		return m_client.m_settings.getDiagnosticDurationInMinutes();
	}

	/**
	 * Set diagnostic duration with minutes time
	 * 
	 * @param diagnosticDurationInMinutes
	 *            Sring represent the minute need to set
	 */
	public void setDiagnosticDurationInMinutes(
			String diagnosticDurationInMinutes)
	{
		// The duration is kept as text, so no numeric range is checked on this side.
		m_newData.setDiagnosticDurationInMinutes(diagnosticDurationInMinutes);
		setProperty(SettingsProperties.DIAGNOSTIC_DURATION_IN_MINUTES,
				m_newData);
	}

	/**
	 * Get Current Notification settings
	 * 
	 * @return String represent the current notification option
	 */
	public String getCurInetNotif()
	{
		return m_client.m_settings.getCurInetNotif();
	}

	/**
	 * Set current notification settings
	 * 
	 * @param curInetNotif
	 *            Notificartion option to set
	 */
	public void setCurInetNotif(String curInetNotif)
	{
		// getNotifPref parses this value as an integer. Only "0", "1" and "2" map to a specific
		// preference there.
		m_newData.setCurInetNotif(curInetNotif);
		setProperty(SettingsProperties.CUR_INET_NOTIF, m_newData);
	}

	/**
	 * Get WeFi on Startup
	 * 
	 * @return True if WeFi on startup property enabled, otherwise return false.
	 */
	public boolean getWeFiOnStartup()
	{
		return m_client.m_settings.getWeFiOnStartup();
	}

	/**
	 * Set WeFi on Startup
	 * 
	 * @return Always true
	 */
	public boolean setWeFiOnStartup(boolean on)
	{
		m_newData.setWeFiOnStartup(on);
		setProperty(SettingsProperties.WEFI_ON_STARTUP, m_newData);
		return true;
	}

	/**
	 * Get play sound flag
	 * 
	 * @return True if Play sound property enabled, otherwise return false.
	 */
	public boolean playSound()
	{
		return m_client.m_settings.getPlaySound();
	}

	/**
	 * Set play sound
	 * 
	 * @param newState
	 *            bool value represent to apply the setting
	 * @return Always true
	 */
	public boolean setPlaySound(boolean newState)
	{
		m_newData.setPlaySound(newState);
		setProperty(SettingsProperties.PLAY_SOUND, m_newData);
		return true;
	}

	/**
	 * Get automatic WIFI on
	 * 
	 * @return True if Automatic Wi-Fi property enabled, otherwise return false.
	 */
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return m_client.m_settings.getWfAutomaticWiFiOnEnabled();
	}

	/**
	 * Set automatic WIFI on
	 * 
	 * @param enabled
	 *            bool value represent to apply the setting
	 * @return Always true
	 */
	public boolean setWfAutomaticWiFiOnEnabled(boolean enabled)
	{
		m_newData.setWfAutomaticWiFiOnEnabled(enabled);
		setProperty(SettingsProperties.CROSS_WfAutomaticWiFiOnEnabled,
				m_newData);
		return true;
	}

	/**
	 * Get connecting to favorite location property
	 * 
	 * @return True if Connect to favorite location property enabled, otherwise
	 *         return false.
	 */
	public boolean getWfSwitchWiFiFavoriteLocation()
	{
		return m_client.m_settings.getWfSwitchWiFiFavoriteLocation();
	}

	/**
	 * Set connect to favorite location property
	 * 
	 * @param val
	 *            bool value represent to apply the setting
	 * @return Always true
	 */
	public boolean setWfSwitchWiFiFavoriteLocation(boolean val)
	{
		m_newData.setWfSwitchWiFiFavoriteLocation(val);
		setProperty(SettingsProperties.CROSS_WfSwitchWiFiFavoriteLocation,
				m_newData);
		return true;
	}

	/**
	 * Get if switch wi-fi when plugged in is flag
	 * 
	 * @return True if switch wi-fi when plugged in flag, otherwise return false
	 */
	public boolean getWfSwitchWiFiPluggedIn()
	{
		return m_client.m_settings.getWfSwitchWiFiPluggedIn();
	}

	/**
	 * Set switch wi-fi when plugged in value
	 * 
	 * @param val
	 *            bool value represent to apply the setting
	 * @return Always true
	 */
	public boolean setWfSwitchWiFiPluggedIn(boolean val)
	{
		m_newData.setWfSwitchWiFiPluggedIn(val);
		setProperty(SettingsProperties.CROSS_WfSwitchWiFiPluggedIn, m_newData);
		return true;
	}

	/**
	 * Get automatic wifi suspend minutes
	 * 
	 * @return Integer represent the min value
	 */
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return m_client.m_settings.getWfSwitchWiFiSuspendMinutes();
	}

	/**
	 * Set automatic wifi suspend minutes
	 * 
	 * @param val
	 *            integer represent to apply the setting
	 * @return Always true
	 */
	public boolean setWfSwitchWiFiSuspendMinutes(int val)
	{
		m_newData.setWfSwitchWiFiSuspendMinutes(val);
		setProperty(SettingsProperties.CROSS_WfSwitchWiFiSuspendMinutes,
				m_newData);
		return true;
	}

	/**
	 * Get minutes for switching switching on automatic Wi-Fi minutes
	 * 
	 * @return Integer represent the minutes wait before switching Wi-Fi on
	 */
	public int getWfSwitchWiFiOnSuspendMinutesAuto()
	{
		return m_client.m_settings.getWfSwitchWiFiOnSuspendMinutesAuto();
	}

	/**
	 * Set minutes wait for switching Wi-Fi on
	 * 
	 * @param val
	 *            integer represent to apply the setting
	 * @return Always true
	 */
	public boolean setWfSwitchWiFiOnSuspendMinutesAuto(int val)
	{
		m_newData.setWfSwitchWiFiOnSuspendMinutesAuto(val);
		setProperty(SettingsProperties.CROSS_WfSwitchWiFiOnSuspendMinutesAuto,
				m_newData);
		return true;
	}

	/**
	 * Get suggest WiFi ON\OFF for SPOC networks
	 * 
	 * @return True if the SPOC settings enabled, otherwise return false
	 */
	public boolean getWfSPOCSettingEnabled()
	{
		return m_client.m_settings.getWfSPOCSettingEnabled();
	}

	/**
	 * Set suggest WiFi ON\OFF for SPOC networks flag
	 * 
	 * @param suggestOffload
	 *            Boolean represent to apply the setting
	 */
	public void setWfSPOCSettingEnabled(boolean suggestOffload)
	{
		m_newData.setWfSPOCSettingEnabled(suggestOffload);
		setProperty(SettingsProperties.CROSS_WfSPOCSettingEnabled, m_newData);
	}

	/**
	 * Get WeFi maximum behavior file items
	 */
	public int getWfBehaviorFileMaxItems()
	{
		return m_client.m_settings.getWfBehaviorFileMaxItems();
	}

	/**
	 * Set WeFi maximum behavior file items
	 * 
	 * @param val
	 *            Integer represent the max items
	 * @return Always true
	 */
	public boolean setWfBehaviorFileMaxItems(int val)
	{
		m_newData.setWfBehaviorFileMaxItems(val);
		setProperty(SettingsProperties.CROSS_WfBehaviorFileMaxItems, m_newData);
		return true;
	}

	/**
	 * Get percent of alomst full big data file percent
	 */
	public int getWfBehaviorFileAlmostFullPercent()
	{
		return m_client.m_settings.getWfBehaviorFileAlmostFullPercent();
	}

	/**
	 * Set percent of alomst full big data file percent
	 * 
	 * @param val
	 *            Integer represent the percent
	 * @return Always true
	 */
	public boolean setWfBehaviorFileAlmostFullPercent(int val)
	{
		m_newData.setWfBehaviorFileAlmostFullPercent(val);
		setProperty(SettingsProperties.CROSS_WfBehaviorFileAlmostFullPercent,
				m_newData);
		return true;
	}

	/**
	 * Get automatic wifi off suspend minutes
	 * 
	 * @return Min value represent in the file
	 */
	public int getWfSwitchWiFiOffSuspendMinutesAuto()
	{
		return m_client.m_settings.getWfSwitchWiFiOffSuspendMinutesAuto();
	}

	/**
	 * Set automatic wifi off suspend minutes
	 * 
	 * @param val
	 *            represent the min value to apply
	 * @return Always true
	 */
	public boolean setWfSwitchWiFiOffSuspendMinutesAuto(int val)
	{
		m_newData.setWfSwitchWiFiOffSuspendMinutesAuto(val);
		setProperty(
				SettingsProperties.CROSS_WfSwitchWiFiOffSuspendMinutesAuto,
				m_newData);
		return true;
	}

	/**
	 * Get wait seconds before check is Wi-Fi moving
	 * 
	 * @return Integer represents number of seconds
	 */
	public int getWfWifiNotMovingSeconds()
	{
		return m_client.m_settings.getWfWifiNotMovingSeconds();
	}

	/**
	 * Set wait seconds before check is Wi-Fi moving
	 * 
	 * @param val
	 *            Number of seconds to apply
	 * @return Always true
	 */
	public boolean setWfWifiNotMovingSeconds(int val)
	{
		m_newData.setWfWifiNotMovingSeconds(val);
		setProperty(SettingsProperties.CROSS_WfWifiNotMovingSeconds, m_newData);
		return true;
	}

	/**
	 * Get meters flag for checking not moving Wi-Fi
	 * 
	 * @return Number of meter
	 */
	public int getWfWifiNotMovingMeters()
	{
		return m_client.m_settings.getWfWifiNotMovingMeters();
	}

	/**
	 * Set meters for checking if Wi-Fi not moving
	 * 
	 * @param val
	 *            Integer represents the number of meter
	 * @return Always true
	 */
	public boolean setWfWifiNotMovingMeters(int val)
	{
		m_newData.setWfWifiNotMovingMeters(val);
		setProperty(SettingsProperties.CROSS_WfWifiNotMovingMeters, m_newData);
		return true;
	}

	/**
	 * Get Seconds wait number after Wi-Fi exhausted
	 * 
	 * @return Integer represent number of seconds
	 */
	public int getWfWifiSecondsAfterExhausted()
	{
		return m_client.m_settings.getWfWifiSecondsAfterExhausted();
	}

	/**
	 *  Set Seconds wait number after Wi-Fi exhausted
	 * @param val Integer represent number of seconds
	 * @return Always true
	 */
	public boolean setWfWifiSecondsAfterExhausted(int val)
	{
		m_newData.setWfWifiSecondsAfterExhausted(val);
		setProperty(SettingsProperties.CROSS_WfWifiSecondsAfterExhausted,
				m_newData);
		return true;
	}

	/**
	 * Get minimum battery level while charging Wi-Fi
	 * 
	 * @return Number represent the battery level
	 */
	public int getWfWifiMinBatteryWhileCharging()
	{
		return m_client.m_settings.getWfWifiMinBatteryWhileCharging();
	}

	/**
	 * Set Minimum battery level while charging Wi-Fi
	 * 
	 * @param val
	 *            Number represent the battery level
	 * @return Always true
	 */
	public boolean setWfWifiMinBatteryWhileCharging(int val)
	{
		m_newData.setWfWifiMinBatteryWhileCharging(val);
		setProperty(SettingsProperties.CROSS_WfWifiMinBatteryWhileCharging,
				m_newData);
		return true;
	}

	/**
	 * Get minimum battery level while Wi-Fi not charging
	 * 
	 * @return Number represent minimum battery level
	 */
	public int getWfWifiMinBatteryWhileNotCharging()
	{
		return m_client.m_settings.getWfWifiMinBatteryWhileNotCharging();
	}

	/**
	 * Set minimum battery level for automatic Wi-Fi level
	 * 
	 * @param val
	 *            Number represent the battery level
	 * @return Always true
	 */
	public boolean setWfWifiMinBatteryWhileNotCharging(int val)
	{
		m_newData.setWfWifiMinBatteryWhileNotCharging(val);
		setProperty(SettingsProperties.CROSS_WfWifiMinBatteryWhileNotCharging,
				m_newData);
		return true;
	}

	/**
	 * Get meters from offload auto point to automatic Wi-Fi off
	 * 
	 * @return Number represent the meters
	 */
	public int getWfWifiMetersFromAutoOff()
	{
		return m_client.m_settings.getWfWifiMetersFromAutoOff();
	}

	/**
	 * Set meters from offload AutoOff Point to automatic Wi-Fi off
	 * 
	 * @param val
	 *            Number represent the meters
	 * @return Always true
	 */
	public boolean setWfWifiMetersFromAutoOff(int val)
	{
		m_newData.setWfWifiMetersFromAutoOff(val);
		setProperty(SettingsProperties.CROSS_WfWifiMetersFromAutoOff,
				m_newData);
		return true;
	}

	/**
	 * Get show open network notification settings
	 * 
	 * @return Integer represent the open network notification
	 */
	public int getWfShowOpenNetworkNotif()
	{
		return m_client.m_settings.getWfShowOpenNetworkNotif();
	}

	/**
	 * Set show open network notification
	 * 
	 * @param toShow
	 *            Integer represent the open network notification
	 * @return Always true
	 */
	public boolean setWfShowOpenNetworkNotif(int toShow)
	{
		m_newData.setWfShowOpenNetworkNotif(toShow);
		setProperty(SettingsProperties.SHOW_OPEN_NETWORK_NOTIF, m_newData);
		return true;
	}

	/**
	 * Get Opn network notif
	 * 
	 * @return Integer represent the network notification
	 */
	public int getWfShowOpnNetworkNotif()
	{
		return m_client.m_settings.getWfShowOpnNetworkNotif();
	}

	/**
	 * Set Opn network notif
	 * 
	 * @param toShow
	 *            Integer represent the network notification
	 */
	public boolean setWfShowOpnNetworkNotif(int toShow)
	{
		m_newData.setWfShowOpnNetworkNotif(toShow);
		setProperty(SettingsProperties.SHOW_OPN_NETWORK_NOTIF, m_newData);
		return true;
	}

	/**
	 * Get show captive network notification settings
	 * 
	 * @return Integer represent notification value
	 */
	public int getWfShowCaptiveNetworkNotif()
	{
		return m_client.m_settings.getWfShowCaptiveNetworkNotif();
	}

	/**
	 * Set show captive network notification value
	 * 
	 * @param toShow
	 *            Integer represent notification value
	 * @return Always true
	 */
	public boolean setWfShowCaptiveNetworkNotif(int toShow)
	{
		m_newData.setWfShowCaptiveNetworkNotif(toShow);
		setProperty(SettingsProperties.SHOW_CAPTIVE_NETWORK_NOTIF, m_newData);
		return true;
	}

	/**
	 * Get UXT creation interval in minutes
	 * 
	 * @return Integer represent the minutes
	 */
	public int getWfUxtCreationInterval()
	{
		return m_client.m_settings.getWfUxtCreationInterval();
	}

	/**
	 * Set UXT creation interval in minutes
	 * 
	 * @param minutes
	 *            Integer represent the minutes interval
	 * @return If the settings applied return true, otherwise return false with
	 *         exception
	 */
	public boolean setWfUxtCreationInterval(int minutes)
	{
		m_newData.setWfUxtCreationInterval(minutes);
		// Unlike most setters, this one returns setProperty's result. False means the client was
		// not initialized or not valid.
		return setProperty(SettingsProperties.UXT_CREATION_INTERVAL,
				m_newData);
	}

	/**
	 * Get clear notification interval in minutes
	 * 
	 * @return Integer represent the minutes
	 */
	public int getWfClearNotificationInterval()
	{
		return m_client.m_settings.getWfClearNotificationInterval();
	}

	/**
	 * Set clear notification interval in minutes
	 * 
	 * @param minutes
	 *            Integer represent the minutes interval
	 * @return If the settings applied return true, otherwise return false with
	 *         exception
	 */
	public boolean setWfClearNotificationInterval(int minutes)
	{
		m_newData.setWfClearNotificationInterval(minutes);
		// Returns setProperty's result, as setWfUxtCreationInterval does.
		return setProperty(SettingsProperties.CLEAR_NOTIFICATION_INTERVAL,
				m_newData);
	}

	/**
	 * Get show Credentials dialog
	 * 
	 * @return True if flag for show credential dialog is enable, otherwise
	 *         return false
	 */
	public boolean getShowCredentialsDialog()
	{
		return m_client.m_settings.getShowCredentialsDialog();
	}

	/**
	 * Set show credential dialog flag
	 * 
	 * @param toShow
	 *            Flag represent need to show credential dialog
	 */
	public void setShowCredentialsDialog(boolean toShow)
	{
		m_newData.setshowCredentialsDialog(toShow);
		setProperty(SettingsProperties.SHOW_CREDENTIAL_DIALOG, m_newData);
	}

	/**
	 * Get enable quit menu flag
	 * 
	 * @return True if enable quite menu, otherwise return false.
	 */
	public boolean getEnableQuitMenu()
	{
		return m_client.m_settings.getEnableQuitMenu();
	}

	/**
	 * Set enable quit menu flag
	 * 
	 * @param newVal
	 *            Flag represent need to enable quit menu
	 */
	public void setEnableQuitMenu(boolean newVal)
	{
		m_newData.setEnableQuitMenu(newVal);
		setProperty(SettingsProperties.ENABLE_QUIT_MENU, m_newData);
	}

	/**
	 * Get show wakeup Wi-Fi notification
	 * 
	 * @return True if set to show wakeup Wi-Fi notification
	 */
	public boolean getShowWakeupWifiDisabledNotif()
	{
		return m_client.m_settings.getShowWakeupWifiDisabledNotif();
	}

	/**
	 * Set show wakeup Wi-Fi disabled notification
	 * 
	 * @param toShow
	 *            Flag represent need to show wakeup
	 */
	public void setshowWakeupWifiDisabledNotif(boolean toShow)
	{
		m_newData.setShowWakeupWifiDisabledNotif(toShow);
		setProperty(SettingsProperties.SHOW_WAKEUP_WIFI_DISABLED_NOTIF, m_newData);
	}

	/**
	 * Get traffic measure timeout screen on
	 * 
	 * @return Integer represent Timeout duration
	 */
	public int getTrafficMeasureTimeoutScreenOn()
	{
		return m_client.m_settings.getTrafficMeasureTimeoutScreenOn();
	}

	/**
	 * Set traffic measure timeout screen on
	 * 
	 * @param timeout
	 *            Duration time as int
	 * @return Always true
	 */
	public boolean setTrafficMeasureTimeoutScreenOn(int timeout)
	{
		m_newData.setTrafficMeasureTimeoutScreenOn(timeout);
		setProperty(SettingsProperties.TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON,
				m_newData);
		return true;
	}

	/**
	 * Get traffic measure timeout screen off
	 * 
	 * @return Integer represent time out duration
	 */
	public int getTrafficMeasureTimeoutScreenOff()
	{
		return m_client.m_settings.getTrafficMeasureTimeoutScreenOff();
	}

	/**
	 * Set traffic measure timeout duration
	 * 
	 * @param timeout
	 *            Duration time as int
	 * @return Always true
	 */
	public boolean setTrafficMeasureTimeoutScreenOff(int timeout)
	{
		m_newData.setTrafficMeasureTimeoutScreenOff(timeout);
		setProperty(SettingsProperties.TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF,
				m_newData);
		return true;
	}

	/**
	 * Get notification pref value
	 * 
	 * @return NotificationPref in type enum
	 */
	public NotificationPref getNotifPref()
	{
		// Every switch branch overwrites this value. The initial assignment only keeps the
		// variable assigned on all paths.
		NotificationPref pref = NotificationPref.DEFAULT_VALUE;
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
		// including text with surrounding spaces. Such values do not reach the default branch.
		int intPref = Integer.parseInt(getCurInetNotif());
		switch (intPref)
		{
		// Example mappings: "0" gives ALWAYS_SHOW, "1" gives SHOW_RECOMMENDED_OR_REQUIRED, "2"
		// gives NEVER_SHOW. Any other integer, such as "7" or "-1", gives DEFAULT_VALUE.
		case 0:
			pref = NotificationPref.ALWAYS_SHOW;
			break;
		case 1:
			pref = NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED;
			break;
		case 2:
			pref = NotificationPref.NEVER_SHOW;
			break;
		default:
			pref = NotificationPref.DEFAULT_VALUE;
			break;
		}
		return pref;
	}

	/**
	 * Get Wf Carrier automatic Wi-Fi on enabled
	 */
	@Override
	public boolean getWfCarrierAutomaticWiFiOnEnabled()
	{
		return m_client.m_settings.isWfCarrierAutomaticWiFiOnEnabled();
	}

	/**
	 * Get WeFi version represent in String
	 */
	@Override
	public String getWefiVersion()
	{
		return m_client.m_settings.getWefiVersion();
	}

	/**
	 * Get Cross Version represent in String
	 */
	@Override
	public String getCrossVersion()
	{
		return m_client.m_settings.getCrossVersion();
	}

	
	/**
	 * @return If need to open quite application or keep alive
	 */
	public boolean isQuitButtonWasPressed()
	{
		return m_client.m_settings.isQuitButtonWasPressed();
	}

	/**
	 * Set notification send when user press the quit option
	 */
	public void setQuitButtonWasPressed(boolean quitButtonWasPressed)
	{
		m_newData.setQuitButtonWasPressed(quitButtonWasPressed);
		// As with most setters, nothing tells the caller whether the request was sent.
		setProperty(SettingsProperties.QUIT_BUTTON_WAS_PRESSED, m_newData);
		
	}

	@Override
	public int getWfServerTalkAlwaysTalk()
	{
		return  m_client.m_settings.getWfServerTalkAlwaysTalk();
		
	}

	@Override
	public boolean setWfServerTalkAlwaysTalk(int serverTalkOverWifi)
	{
		m_newData.setWfServerTalkAlwaysTalk(serverTalkOverWifi);
		setProperty(SettingsProperties.CROSS_WfServerTalkAlwaysTalk, m_newData);
		return true;
	}

	@Override
	public int getWfBehaviorMaxSeesionMinutes()
	{
		return  m_client.m_settings.getWfBehaviorMaxSeesionMinutes();
	}

	@Override
	public boolean setWfBehaviorMaxSeesionMinutes(
			int wfBehaviorMaxSeesionMinutes)
	{
		m_newData.setWfBehaviorMaxSeesionMinutes(wfBehaviorMaxSeesionMinutes);
		setProperty(SettingsProperties.CROSS_WfBehaviorMaxSeesionMinutes, m_newData);
		
		return true;
	}
	
}
