/*
 * Stores the engine's settings in one named preference file through the Prefs base class, and
 * passes the network-switching and notification settings on to CrossConfig, which keeps them
 * itself. When the class loads, the static block installs the cross-layer factories and reads the
 * stored version code. If that code differs from the running version, it removes the keys listed
 * for removal and writes every setting back with its current or default value, storing the new
 * version code last. getInstance hands out the instance kept in GlobalFactoriesPool and builds one
 * from the application context when the pool has none. The diagnostic activation time is one
 * static timestamp that every instance shares.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.sqllite.WeFiSqlLiteFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.engine.factory.GlobalFactoriesPool;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.Prefs;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

public class EnginePrefs extends Prefs implements ISettingAndPreference
{
	/**
	 * Name of the backing preference file; getPrefFileName returns it, and the static block adds
	 * ".xml" to it when copying older preferences into the new file.
	 */
	private static final String ENGINE_PREFS_FILE_NAME = "engine_prefs_file";
	/**
	 * Literal key, unlike the others, which come from WeFiOverridePrefsDefaults; the
	 * quit-in-progress flag is stored under it in this same file.
	 */
	private static final String QUIT_IN_PROGRESS_KEY = "QUIT_IN_PROGRESS_KEY";
	/**
	 * Caches the minimum log level for this instance; -1 means nothing has been read yet, so the
	 * first getMinLogLevel call loads the stored value.
	 */
	private int m_currMinLogLvl = -1;
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	/**
	 * Refreshed from GlobalFactoriesPool on every getInstance call, so it holds whatever the pool
	 * last held.
	 */
	private static EnginePrefsItf s_unique;
	/**
	 * Version code stored before this process started, 0 when none was stored; the Context
	 * constructor checks it for the first-install case.
	 */
	private static int s_oldVersionCode;
	private static int s_newVersionCode;
	/**
	 * Static, so every instance reports the same time; it stays null until diagnostic mode is
	 * found on at construction or turned on through a setter.
	 */
	private static Timestamp s_diagnosticActivateTime;
	/**
	 * Kept only in memory and never written to the file, so each new instance starts with false.
	 */
	private boolean m_techAppActive = false;

	/**
	 * Installs a factory into each *Globals holder; these must be in place before any EnginePrefs
	 * instance is built, which is why the static block calls this first.
	 */
	private static void setAllFactories()
	{
		// Logging is set up before any factory is installed, so the steps that follow can log.
		CrossLogger.init();

		ThreadsGlobals.SetFactory(new WfThreadFactory());
		WfEncGlobals.SetFactory(new EncFactory());
		FileGlobals.SetFactory(new FileFactory());
		WfHesGlobals.SetFactory(new WeFiHesFactory());
		WfNetGlobals.SetFactory(new NetFactory());
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());

		WfSqliteGlobals.SetFactory(new WeFiSqlLiteFactory());
		// Called last so that CrossConfig is created after every factory it may depend on has been
		// installed.
		CrossConfig.unique();

	}

	/**
	 * Runs once per class load. It migrates the stored settings when the app version has changed,
	 * then applies the stored log levels.
	 */
	static
	{
		try
		{
			EnginePrefs prfs = null;
			setAllFactories();
			// Uses the no-argument constructor, so the env-change and diagnostic-timer checks in
			// the Context constructor do not run for this throwaway instance.
			prfs = new EnginePrefs();
			// Copies any older preference data into the "engine_prefs_file.xml" file before
			// anything is read from it.
			SingleWeFiApp.getInstance().copyOldPreferenceToNewFile(EnginePrefs.ENGINE_PREFS_FILE_NAME + ".xml");

			// Defaults to 0 when no version code has been stored, so a first run always counts as
			// a version change.
			s_oldVersionCode = prfs.getVersionCode();
			s_newVersionCode = WeFiVersionManager.versionCode();

			// Any difference triggers the pass below, including a downgrade or the deliberately
			// lowered code that resetApplicationSettings writes.
			if (s_newVersionCode != s_oldVersionCode)
			{
				LOG.i("new version code: ", s_newVersionCode, " old version code: ", s_oldVersionCode, " - set all preferences");

				// Removal runs before the rewrites, so a removed key is written back with its
				// default value and not its old one.
				prfs.overrideAppPreferences();

				// no version code was stored before
				if (s_oldVersionCode == 0)
				{
					// Runs only when no version code was stored at all; a later upgrade keeps the
					// connectivity server and the approve-any-open-network setting as they are.
					CrossConfig.unique().resetConnectivityServer();
					CrossConfig.unique().resetApproveAnyOpenNetwork();
				}

				// always update all settings
				prfs.setCurInetNotif(String.valueOf(prfs.getNotifPref().getPrefsValue()));
				// Each line below writes back what its getter returns, the stored value or else
				// its default, so defaults are saved to the file.
				prfs.EulaVersion(prfs.EulaVersion());
				prfs.setCampaginID(prfs.getCampaignID());
				prfs.setInstallationTag(prfs.getInstallationTag());
				prfs.setChannelID(prfs.getChannelID());
				prfs.setInstallationCarrier(prfs.getInstallationCarrier());
				prfs.setUserId(prfs.getUserId());
				prfs.setMaxProfiles(prfs.getMaxProfiles());
				prfs.setSocialServerUrl(prfs.getSocialServerUrl());
				prfs.setCrashServerUrl(prfs.getCrashServerUrl());

				prfs.setAnalyticsUa(prfs.getAnalyticsUa());
				prfs.setInstallEventSent(prfs.getInstallEventSent());
				prfs.setCrashIndicator(prfs.getCrashIndicator());
				prfs.setUpgradeEventSent(prfs.getUpgradeEventSent());
				prfs.setWeFiOnStartup(prfs.getWeFiOnStartup());
				prfs.setPlaySound(prfs.playSound());
				prfs.setForegroundServiceEnabled(prfs.isForegroundServiceEnabled());
				prfs.enableToasts(prfs.getToastsEnabled());
				prfs.setUseGoogleAnalytics(prfs.useGoogleAnalytics());
				prfs.setEnableQuitMenu(prfs.getEnableQuitMenu());
				prfs.setWatchDogEnable(prfs.getWatchDogEnabled());
				prfs.setWiMaxWasConnected(prfs.getWiMaxWasConnected());
				prfs.setMonitorMode(prfs.monitorMode());
				prfs.setDiagnosticModeStatus(prfs.getDiagnosticMode());// takes care of activation time as well
				prfs.setDiagnosticDurationInMinutes(prfs.getDiagnosticDurationInMinutes());
				prfs.setSendTopologyOverCell(prfs.getSendTopologyOverCell());
				prfs.setCpUseExternalStorage(prfs.getCpUseExternalStorage());
				prfs.setAutomaticWifiOnEnabled(prfs.getAutomaticWifiOnEnabled());
				prfs.setCurInetNotif(prfs.getCurInetNotif());
				prfs.setHomeCarrierName(prfs.getDefaultHomeCarrierName());
				prfs.setShowCredentialsDialog(prfs.getShowCredentialsDialog());
				prfs.setUseZipedFileLogger(prfs.getUseZipedFileLogger());
				prfs.setQuitButtonWasPressed(prfs.isQuitButtonWasPressed());
				prfs.setshowWakeupWifiDisabledNotif(prfs.getShowWakeupWifiDisabledNotif());
				prfs.setWfShowOpenNetworkNotif(prfs.getWfShowOpenNetworkNotif());
				prfs.setWfShowOpnNetworkNotif(prfs.getWfShowOpnNetworkNotif());
				prfs.setWfShowCaptiveNetworkNotif(prfs.getWfShowCaptiveNetworkNotif());
				prfs.setWfUxtCreationInterval(prfs.getWfUxtCreationInterval());
				prfs.setWfClearNotificationInterval(prfs.getWfClearNotificationInterval());
				prfs.setWfServerTalkAlwaysTalk(prfs.getWfServerTalkAlwaysTalk());
				prfs.setShowEulaAcceptRequiredNotif(prfs.getShowEulaAcceptRequiredNotif());
				prfs.setTrafficMeasureTimeoutScreenOn(prfs.getTrafficMeasureTimeoutScreenOn());
				prfs.setTrafficMeasureTimeoutScreenOff(prfs.getTrafficMeasureTimeoutScreenOff());

				// Goes to CrossConfig and not to this file; setConnectivityServerUrl reports
				// failures and does not throw, so the pass continues.
				prfs.setConnectivityServerUrl(prfs.getConnectivityServerUrl());

				prfs.setWfSwitchWiFiSuspendMinutes(prfs.getWfSwitchWiFiSuspendMinutes());
				prfs.setWfApproveOpenNetworksEnabled(prfs.getWfApproveOpenNetworksEnabled());
				prfs.setWfSPOCSettingEnabled(prfs.getWfSPOCSettingEnabled());

				// If any earlier step throws, the catch below skips the version-code write, so the
				// whole pass runs again on the next class load.
				prfs.setWfTurnWiFiOnStartup(prfs.getTurnWiFiOnStartup());
				// always set this one as the last
				prfs.setVersionCode();

			}

			// Runs on every load, version change or not; setMinLogLevel pushes the level to
			// LoggerWrapper and also stores it as the cross log level.
			prfs.setMinLogLevel(prfs.getMinLogLevel());
			CrossLogger.setLoggingLevel(prfs.getPersistentCrossLogLevel());
		}
		catch (Exception e)
		{
			// The exception is only logged, so class loading still succeeds and getInstance stays
			// usable after a failed migration.
			LOG.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Binds the base class to the application context held by SingleWeFiApp.
	 */
	private EnginePrefs()
	{
		super(SingleWeFiApp.getInstance().App());
	}

	/**
	 * Used by getInstance. Because the static block has already run, s_oldVersionCode is set
	 * before this body reads it.
	 */
	private EnginePrefs(Context ctx)
	{
		super(ctx);
		// check for the changed-environment file
		if (s_oldVersionCode == 0)
		{
			// On a first install with the override flag on, finding the env-changed file in the
			// home directory records the current EULA version as approved.
			if (WeFiOverridePrefsDefaults.getInstance().engine_getChangeEnvInUpdate())
			{

				File envChangedFile = new File(WeFiUtil.getHomeDir(ctx), WeFiUtil.getCurrentEnvChangedFileName());
				LOG.d("engine_getChangeEnvInUpdate=true, envChangedFile=", envChangedFile);
				if (envChangedFile.exists())
				{
					EulaVersion(WeFiVersionManager.getEULAVersion());
					LOG.d("envChangedFile.exists()=true, EulaVersion=", EulaVersion());
				}
			}
		}

		// restart the diagnostic activation timer
		if (getDiagnosticMode())
		{
			// Diagnostic mode that was left on restarts its timer from the moment this instance is
			// built.
			s_diagnosticActivateTime = new Timestamp(System.currentTimeMillis());
		}
	}

	// removes the preferences listed for removal; "group/name" entries are removed from the cross config
	private void overrideAppPreferences()
	{
		// Each entry is either a key in this file, such as "foo", or a CrossConfig group and name
		// joined by '/'.
		ArrayList<String> keys = WeFiOverridePrefsDefaults.getInstance().engine_getPrefsKeysToRemove();
		for (String settingName : keys)
		{
			// Splits at the last '/': "a/b/c" becomes group "a/b" and name "c", so only the group
			// part may contain slashes.
			int seperator = settingName.lastIndexOf('/');
			if (seperator != -1)
			{
				CrossConfig.unique().removeWfConfig(settingName.substring(0, seperator), settingName.substring(seperator + 1));
				continue;
			}

			// remove returns false when the key cannot be removed; that is logged as a warning and
			// the loop goes on to the next entry.
			boolean removedKey = remove(settingName);
			if (removedKey)
			{
				LOG.i("EnginePrefs removed preference ", settingName);
				continue;
			}
			LOG.w("EnginePrefs cannot remove preference ", settingName);
		}
	}

	//this method returns the EnginePrefsItf object (read\write), creating it and saving it into GlobalFactoriesPool if missing.
	public static EnginePrefsItf getInstance()
	{
		// The pool is checked on every call, so an instance another component placed there is
		// returned in place of one built here.
		s_unique = GlobalFactoriesPool.getEnginePrefFactory();
		if (s_unique == null)
		{
			// Built from the application context and stored in the pool, so later calls find it
			// there.
			s_unique = new EnginePrefs(SingleWeFiApp.getInstance().App());
			GlobalFactoriesPool.setEnginePrefFactory(s_unique);
			LOG.i("EnginePrefs instance created");
		}

		return s_unique;
	}

	private int getVersionCode()
	{
		// A missing key reads as 0, which the static block treats as "no version stored".
		return getInt(WeFiOverridePrefsDefaults.engine_getVersionCodeKey(), 0);
	}

	private void setVersionCode()
	{
		setInt(WeFiOverridePrefsDefaults.engine_getVersionCodeKey(), WeFiVersionManager.versionCode());
	}

	@Override
	public void resetApplicationSettings()
	{
		// Stores one less than the current code (50 becomes 49), so the next class load sees a
		// mismatch and repeats the full rewrite; the connectivity reset does not run because the
		// stored code is not 0.
		setInt(WeFiOverridePrefsDefaults.engine_getVersionCodeKey(), (WeFiVersionManager.versionCode() - 1));
	}

	@Override
	public long installTime()
	{
		// When the key is missing, falls back to the default from WeFiOverridePrefsDefaults.
		return getLong(WeFiOverridePrefsDefaults.engine_getInstallTimeKey(), WeFiOverridePrefsDefaults.engine_getInstallTime());
	}

	@Override
	public void installTime(long installTime)
	{
		// Writes only while the stored or default install time is 0, so the first non-zero time
		// wins and later calls change nothing.
		if (installTime() == 0)
		{
			setLong(WeFiOverridePrefsDefaults.engine_getInstallTimeKey(), installTime);
		}
	}

	@Override
	public long upgradeTime()
	{
		return getLong(WeFiOverridePrefsDefaults.engine_getUpgradeTimeKey(), WeFiOverridePrefsDefaults.engine_getUpgradeTime());
	}

	@Override
	public void upgradeTime(long installTime)
	{
		// Unlike installTime, this overwrites the stored value on every call.
		setLong(WeFiOverridePrefsDefaults.engine_getUpgradeTimeKey(), installTime);
	}

	@Override
	protected String getPrefFileName()
	{
		// Name of the backing file; the base class receives it through this override.
		return ENGINE_PREFS_FILE_NAME;
	}

	@Override
	public void loadPrefs(Context ctx)
	{
		// Adds nothing to the base loading.
		super.loadPrefs(ctx);
	}

	/*****************************************************************************************************************************
	 *
	 * PUBLIC API IMPLEMENTATION (ISettingAndPreference)
	 *
	 *****************************************************************************************************************************/

	@Override
	public NotificationPref getNotifPref()
	{
		// The stored value is a numeric string; anything non-numeric throws NumberFormatException
		// to the caller.
		int pref = Integer.parseInt(getCurInetNotif());
		NotificationPref notifPref;
		switch (pref)
		{
		case 0:
			notifPref = NotificationPref.ALWAYS_SHOW;
			break;
		case 1:
			notifPref = NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED;
			break;
		case 2:
			notifPref = NotificationPref.NEVER_SHOW;
			break;
		// Any other number, such as 7, maps to DEFAULT_VALUE; 0, 1 and 2 map to the three explicit
		// choices.
		default:
			notifPref = NotificationPref.DEFAULT_VALUE;
			break;

		}

		return notifPref;
	}

	@Override
	public String getDiagnosticDurationInMinutes()
	{
		// Stored as a string; the default comes from WeFiOverridePrefsDefaults.
		return (getString(WeFiOverridePrefsDefaults.engine_getDiagnosticDurationKey(), WeFiOverridePrefsDefaults.getInstance().engine_getDiagnosticModeDuration()));
	}

	@Override
	public void setDiagnosticDurationInMinutes(String duration)
	{
		setString(WeFiOverridePrefsDefaults.engine_getDiagnosticDurationKey(), duration);

		// reset the duration timer
		if (getDiagnosticMode())
		{
			// Setting a new duration while diagnostic mode is on restarts the activation time, so
			// the new duration counts from now.
			s_diagnosticActivateTime = new Timestamp(System.currentTimeMillis());
		}

	}

	@Override
	public String getTargetCarrierAliases()
	{
		return (getString(WeFiOverridePrefsDefaults.engine_getTargetCarrierAliasesKey(), WeFiOverridePrefsDefaults.getInstance().engine_getTargetCarrierAliases()));
	}

	@Override
	public void setTargetCarrierAliases(String carrierAliases)
	{
		setString(WeFiOverridePrefsDefaults.engine_getTargetCarrierAliasesKey(), carrierAliases);
	}

	@Override
	public String savedWeFiVer()
	{
		// Returns an empty string when no version has been saved.
		return (getString(WeFiOverridePrefsDefaults.engine_getSavedVersionKey(), ""));
	}

	@Override
	public void savedWeFiVer(String version)
	{
		setString(WeFiOverridePrefsDefaults.engine_getSavedVersionKey(), version);
	}

	@Override
	public String getNetworkInterfaceName(WeFiDataConnectionType dataType)
	{
		// The key is the connection type's toString() text, one key per type; a type with no
		// stored name returns null.
		return getString(dataType.toString(), null);
	}

	@Override
	public void setNetworkInterfaceName(WeFiDataConnectionType dataType, String ifaceName)
	{
		setString(dataType.toString(), ifaceName);
	}

	@Override
	public int EulaVersion()
	{
		int version = getInt(WeFiOverridePrefsDefaults.engine_getApprovedEulaVersionKey(), 0, WeFiVersionManager.getEULAVersion());
		return version;
	}

	@Override
	public void EulaVersion(int version)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getApprovedEulaVersionKey(), version);
	}

	@Override
	public void setCurInetNotif(String curInetNotif)
	{
		setString(WeFiOverridePrefsDefaults.engine_getInetNotifKey(), curInetNotif);
	}

	@Override
	public String getCurInetNotif()
	{
		String curInetNotif = getString(WeFiOverridePrefsDefaults.engine_getInetNotifKey(), WeFiOverridePrefsDefaults.getInstance().engine_getNotificationSetting());
		// Returned as text; getNotifPref parses it as a number.
		return curInetNotif;
	}

	@Override
	public void setCampaginID(int campaignID)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getCampaignIdKey(), campaignID);
	}

	@Override
	public int getCampaignID()
	{
		return getInt(WeFiOverridePrefsDefaults.engine_getCampaignIdKey(), WeFiOverridePrefsDefaults.getInstance().engine_getNoCampaign());
	}

	@Override
	public void setInstallationTag(String installTag)
	{
		// Null, empty or whitespace-only tags, such as "  ", store the default tag, so the key
		// never holds a blank value.
		if (installTag == null || installTag.trim().length() <= 0)
		{
			setString(WeFiOverridePrefsDefaults.engine_getInstallationTagKey(), WeFiOverridePrefsDefaults.getInstance().engine_getInstallationTag());
		}
		else
		{
			setString(WeFiOverridePrefsDefaults.engine_getInstallationTagKey(), installTag);
		}
	}

	@Override
	public String getInstallationTag()
	{
		return getString(WeFiOverridePrefsDefaults.engine_getInstallationTagKey(), WeFiOverridePrefsDefaults.getInstance().engine_getInstallationTag());
	}

	@Override
	public void setChannelID(int channelID)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getChannelIdKey(), channelID);
	}

	@Override
	public int getChannelID()
	{
		return getInt(WeFiOverridePrefsDefaults.engine_getChannelIdKey(), WeFiOverridePrefsDefaults.getInstance().engine_getNoChannel());
	}

	@Override
	public void setInstallationCarrier(String carrier)
	{
		setString(WeFiOverridePrefsDefaults.engine_getInstallationCarrierKey(), carrier);
	}

	@Override
	public String getInstallationCarrier()
	{
		// Returns null when no carrier has been stored.
		return getString(WeFiOverridePrefsDefaults.engine_getInstallationCarrierKey(), null);
	}

	@Override
	public void setUserId(int userId)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getWefiUserIdKey(), userId);
	}

	@Override
	public int getUserId()
	{
		return getInt(WeFiOverridePrefsDefaults.engine_getWefiUserIdKey(), WeFiOverridePrefsDefaults.getInstance().engine_getGuestUserId());
	}

	@Override
	public int getMaxProfiles()
	{
		return getInt(WeFiOverridePrefsDefaults.engine_getMaxProfilesKey(), WeFiOverridePrefsDefaults.getInstance().engine_getMaxProfiles());
	}

	@Override
	public void setMaxProfiles(int maxProfiles)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getMaxProfilesKey(), maxProfiles);
	}

	@Override
	public String getConnectivityServerUrl()
	{
		// Read from CrossConfig, not from this file.
		String retVal = CrossConfig.unique().getConnectivityServerUrl();
		return retVal;
	}

	@Override
	public void setConnectivityServerUrl(String connectivyServerUrl)
	{
		try
		{
			// CrossConfig takes the URL; any Throwable goes to the error report manager and is not
			// rethrown.
			CrossConfig.unique().initConnectivityServer(connectivyServerUrl);
			LOG.d("EnginePrefs.setConnectivityServerUrl: ", connectivyServerUrl);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public String getSocialServerUrl()
	{
		// Falls back to the default web server URL from WeFiOverridePrefsDefaults.
		return getString(WeFiOverridePrefsDefaults.engine_getSocialServerUrlKey(), WeFiOverridePrefsDefaults.getInstance().engine_getWebServerUrl());
	}

	@Override
	public void setSocialServerUrl(String socialServerUrl)
	{
		LOG.d("EnginePrefs.setSocialServerUrl: ", socialServerUrl);
		setString(WeFiOverridePrefsDefaults.engine_getSocialServerUrlKey(), socialServerUrl);
	}

	@Override
	public String getCrashServerUrl()
	{
		return getString(WeFiOverridePrefsDefaults.engine_getCrashServerUrlKey(), WeFiOverridePrefsDefaults.getInstance().engine_getCrashServerUrl());
	}

	@Override
	public void setCrashServerUrl(String url)
	{
		LOG.d("EnginePrefs.setCrashServerUrl: ", url);
		setString(WeFiOverridePrefsDefaults.engine_getCrashServerUrlKey(), url);
	}

	@Override
	public String getAnalyticsUa()
	{
		return getString(WeFiOverridePrefsDefaults.engine_getGoogleAnalyticsUA(), WeFiOverridePrefsDefaults.getInstance().engine_getAndroidAnalyticsUa());
	}

	private void setAnalyticsUa(String analyticsUa)
	{
		setString(WeFiOverridePrefsDefaults.engine_getGoogleAnalyticsUA(), analyticsUa);
	}

	@Override
	public boolean getInstallEventSent()
	{
		// Defaults to false, so an install event counts as unsent until setInstallEventSent(true)
		// is called.
		return getBoolean(WeFiOverridePrefsDefaults.engine_getInstallEventSentKey(), false);
	}

	@Override
	public void setInstallEventSent(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getInstallEventSentKey(), newVal);
	}

	@Override
	public boolean getCrashIndicator()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getCrashIndicatorKey(), WeFiOverridePrefsDefaults.getInstance().engine_getCrashIndicator());
	}

	@Override
	public void setCrashIndicator(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getCrashIndicatorKey(), newVal);
	}

	@Override
	public boolean getUpgradeEventSent()
	{
		// Defaults to false in the same way as the install event flag.
		return getBoolean(WeFiOverridePrefsDefaults.engine_getUpgradeEventSentKey(), false);
	}

	@Override
	public void setUpgradeEventSent(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getUpgradeEventSentKey(), newVal);
	}

	@Override
	public boolean getToastsEnabled()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getShowToastsKey(), WeFiOverridePrefsDefaults.getInstance().engine_getShowToasts());
	}

	@Override
	public void enableToasts(boolean enabled)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getShowToastsKey(), enabled);
	}

	@Override
	public boolean useGoogleAnalytics()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getUseGoogleAnalyticsKey(), WeFiOverridePrefsDefaults.getInstance().engine_getUseGoogleAnalytics());
	}

	protected void setUseGoogleAnalytics(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getUseGoogleAnalyticsKey(), newVal);
	}

	@Override
	public boolean getEnableQuitMenu()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getEnableQuitMenuKey(), WeFiOverridePrefsDefaults.getInstance().engine_getEnableQuitMenu());
	}

	@Override
	public void setEnableQuitMenu(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getEnableQuitMenuKey(), newVal);
	}

	@Override
	public boolean getWatchDogEnabled()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getEnableWatchDogKey(), WeFiOverridePrefsDefaults.getInstance().engine_getWatchDogEnable());
	}

	@Override
	public void setWatchDogEnable(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getEnableWatchDogKey(), newVal);
	}

	@Override
	public boolean getWiMaxWasConnected()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getWimaxWasConnectedKey(), WeFiOverridePrefsDefaults.getInstance().engine_getWimaxWasConnected());
	}

	@Override
	public void setWiMaxWasConnected(boolean newVal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getWimaxWasConnectedKey(), newVal);
	}

	@Override
	public ProvisionClientMode monitorMode()
	{
		boolean monState = getBoolean(WeFiOverridePrefsDefaults.engine_getMonitorModeKey(), WeFiOverridePrefsDefaults.getInstance().engine_getMonitorMode());
		// Stored as a boolean; ProvisionClientMode.fromBoolean turns it back into a mode.
		return ProvisionClientMode.fromBoolean(monState);
	}

	@Override
	public void setMonitorMode(ProvisionClientMode monMode)
	{
		// Only MONITOR_MODE and ACTIVE_MODE write to the store; any other value, null included,
		// leaves the stored flag unchanged.
		if (monMode == ProvisionClientMode.MONITOR_MODE)
			setBoolean(WeFiOverridePrefsDefaults.engine_getMonitorModeKey(), true);
		else if (monMode == ProvisionClientMode.ACTIVE_MODE)
			setBoolean(WeFiOverridePrefsDefaults.engine_getMonitorModeKey(), false);
	}

	@Override
	public boolean getDiagnosticMode()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getDiagnosticModeKey(), WeFiOverridePrefsDefaults.getInstance().engine_getDiagnosticMode());
	}

	@Override
	public void setDiagnosticMode(boolean set)
	{
		// update preference and time
		setDiagnosticModeStatus(set);
		// After the stored state is updated, the minimum log level is set through the setting
		// changer: 3 when turning on, 5 when turning off.
		if (set)
		{
			SingleServiceContext.settingChanger().setMinLogLevel(3);
		}
		else
		{
			SingleServiceContext.settingChanger().setMinLogLevel(5);
		}
	}

	private void setDiagnosticModeStatus(boolean set)
	{
		// Writes the flag, restarts the timer only when turning on, and makes zipped file logging
		// match the new state.
		setBoolean(WeFiOverridePrefsDefaults.engine_getDiagnosticModeKey(), set);

		// Turning the mode off leaves s_diagnosticActivateTime at its last value.
		if (set)
		{
			s_diagnosticActivateTime = new Timestamp(System.currentTimeMillis());
		}

		// zipped file logging follows the diagnostic mode
		setUseZipedFileLogger(set);
	}

	@Override
	public int getMinLogLevel()
	{
		if (m_currMinLogLvl == -1)
		{
			// Read once per instance; setMinLogLevel keeps the cache in step afterwards.
			m_currMinLogLvl = getInt(WeFiOverridePrefsDefaults.engine_getMinimumLogLevelKey(), WeFiOverridePrefsDefaults.getInstance().engine_getMinimumLogLevel());
		}

		return m_currMinLogLvl;
	}

	@Override
	public void setMinLogLevel(int newMinLevel)
	{
		// Caches, persists and applies the level in that order, so getMinLogLevel returns the new
		// value at once.
		m_currMinLogLvl = newMinLevel;

		setInt(WeFiOverridePrefsDefaults.engine_getMinimumLogLevelKey(), newMinLevel);
		LoggerWrapper.setMinLogLevel(m_currMinLogLvl);

		// The cross log level is stored with the same value, so setting the minimum level also
		// moves the cross level.
		setCrossLogLevel(newMinLevel);

		FlowLogger.i("MinLogLevel is ", newMinLevel);
	}

	private int getPersistentCrossLogLevel()
	{
		// Returns the stored cross level; getRealTimeCrossLogLevel returns the level CrossLogger
		// holds now.
		return (getInt(WeFiOverridePrefsDefaults.engine_getCrossLogLevelKey(), WeFiOverridePrefsDefaults.getInstance().engine_getCrossLogLevel()));
	}

	@Override
	public int getRealTimeCrossLogLevel()
	{
		return CrossLogger.getLogLevel();
	}

	@Override
	public void setCrossLogLevel(int newCrossLevel)
	{
		setInt(WeFiOverridePrefsDefaults.engine_getCrossLogLevelKey(), newCrossLevel);
		// Applies the level to CrossLogger straight away, as well as storing it for the next load.
		CrossLogger.setLoggingLevel(newCrossLevel);

		FlowLogger.i("CrossLogLevel is ", newCrossLevel);
	}

	@Override
	public Timestamp getDiagnosticActivateTime()
	{
		// Returns the shared static time, which is null when diagnostic mode has never been on in
		// this process.
		return s_diagnosticActivateTime;
	}

	protected boolean getSendTopologyOverCell()
	{
		// Defaults to true, a literal, not a value from WeFiOverridePrefsDefaults.
		return getBoolean(WeFiOverridePrefsDefaults.engine_getTopologyOverCellKey(), true);
	}

	private void setSendTopologyOverCell(boolean set)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getTopologyOverCellKey(), set);
	}

	@Override
	public boolean getCpUseExternalStorage()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getCPUseExternalStorageKey(), WeFiOverridePrefsDefaults.getInstance().engine_getCPUseExternalStorage());
	}

	@Override
	public void setCpUseExternalStorage(boolean useExternal)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getCPUseExternalStorageKey(), useExternal);
	}

	protected boolean getAutomaticWifiOnEnabled()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getAutomaticWifiOnKey(), WeFiOverridePrefsDefaults.getInstance().engine_getAutomaticWifiOn());
	}

	private void setAutomaticWifiOnEnabled(boolean enable)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getAutomaticWifiOnKey(), enable);
	}

	@Override
	public boolean getWeFiOnStartup()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getWefiOnStartupKey(), WeFiOverridePrefsDefaults.getInstance().engine_getWefiOnStartup());
	}

	@Override
	public boolean setWeFiOnStartup(boolean on)
	{
		// Returns the result of the base class's setBoolean for the write.
		return setBoolean(WeFiOverridePrefsDefaults.engine_getWefiOnStartupKey(), on);
	}

	@Override
	public boolean playSound()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getSoundKey(), WeFiOverridePrefsDefaults.getInstance().engine_getSound());
	}

	@Override
	public boolean setPlaySound(boolean newState)
	{
		return setBoolean(WeFiOverridePrefsDefaults.engine_getSoundKey(), newState);
	}

	@Override
	public boolean isForegroundServiceEnabled()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getForegroundServiceKey(), WeFiOverridePrefsDefaults.getInstance().engine_getForegroundService());
	}

	private void setForegroundServiceEnabled(boolean enabled)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getForegroundServiceKey(), enabled);
	}

	@Override
	public String getDefaultHomeCarrierName()
	{
		return getString(WeFiOverridePrefsDefaults.engine_getHomeCarrierSettingKey(), WeFiOverridePrefsDefaults.getInstance().engine_getHomeCarrierName());
	}

	private void setHomeCarrierName(String homeCarrierName)
	{
		setString(WeFiOverridePrefsDefaults.engine_getHomeCarrierSettingKey(), homeCarrierName);
	}

	@Override
	public void setShowCredentialsDialog(boolean toShow)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getShowSaveCredsDialogKey(), toShow);
	}

	@Override
	public boolean getShowCredentialsDialog()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getShowSaveCredsDialogKey(), WeFiOverridePrefsDefaults.getInstance().engine_getShowSaveCredsDialog());
	}

	@Override
	public void setLastUnSeccessfullCrashTry(long lastTry)
	{
		setLong(WeFiOverridePrefsDefaults.engine_getLastUnseccessfullCrashSentKey(), lastTry);
	}

	@Override
	public long getLastUnSeccessfullCrashTry()
	{
		return getLong(WeFiOverridePrefsDefaults.engine_getLastUnseccessfullCrashSentKey(), WeFiOverridePrefsDefaults.engine_getLastUnseccessfullCrashSent());
	}

	@Override
	public String getMarketReferenceUrl()
	{
		String url = getString(WeFiOverridePrefsDefaults.engine_getMarketReferenceUrlKey(), WeFiOverridePrefsDefaults.getInstance().engine_getMarketReferenceUrl());

		// String.replace swaps every "CAMPAIGN_SOURCE" in the URL for the app's package name; a
		// URL without the token comes back unchanged.
		url = url.replace("CAMPAIGN_SOURCE", SingleWeFiApp.getInstance().App().getPackageName());

		return url;
	}

	@Override
	public boolean getUseZipedFileLogger()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getUseZipedFileLoggerKey(), WeFiOverridePrefsDefaults.getInstance().engine_getUseZipedFileLogger());
	}

	@Override
	public void setUseZipedFileLogger(boolean useZip)
	{
		// Persists the flag, then switches the logger's file output at once, so the change does
		// not wait for a restart.
		setBoolean(WeFiOverridePrefsDefaults.engine_getUseZipedFileLoggerKey(), useZip);

		// apply the new state to the file logger
		LOG.setFileLogger(useZip);
	}

	@Override
	public boolean isQuitButtonWasPressed()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getQuitButtonPressedKey(), WeFiOverridePrefsDefaults.getInstance().engine_getQuitButtonPressed());
	}

	@Override
	public void setQuitButtonWasPressed(boolean isPressed)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getQuitButtonPressedKey(), isPressed);
	}

	@Override
	public boolean getShowWakeupWifiDisabledNotif()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getShowWakeupWifiDisabledNotifKey(), WeFiOverridePrefsDefaults.getInstance().engine_getShowWakeupWifiDisabledNotif());
	}

	@Override
	public void setshowWakeupWifiDisabledNotif(boolean toShow)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getShowWakeupWifiDisabledNotifKey(), toShow);
	}

	@Override
	public boolean getShowEulaAcceptRequiredNotif()
	{
		return getBoolean(WeFiOverridePrefsDefaults.engine_getShowEulaAcceptRequiredNotifKey(), WeFiOverridePrefsDefaults.getInstance().engine_getShowEulaAcceptRequiredNotif());
	}

	@Override
	public void setShowEulaAcceptRequiredNotif(boolean toShow)
	{
		setBoolean(WeFiOverridePrefsDefaults.engine_getShowEulaAcceptRequiredNotifKey(), toShow);
	}

	@Override
	public int getWfShowOpenNetworkNotif()
	{
		// From here on most settings go to CrossConfig and are not stored in this file; the
		// setters return CrossConfig's result.
		return CrossConfig.unique().getShowOpenNetworkNotif();
	}

	@Override
	public boolean setWfShowOpenNetworkNotif(int toShow)
	{
		return CrossConfig.unique().setShowOpenNetworkNotif(toShow);
	}

	@Override
	public int getWfShowOpnNetworkNotif()
	{
		return CrossConfig.unique().getShowOpnNetworkNotif();
	}

	@Override
	public boolean setWfShowOpnNetworkNotif(int toShow)
	{
		return CrossConfig.unique().setShowOpnNetworkNotif(toShow);
	}

	@Override
	public int getWfShowCaptiveNetworkNotif()
	{
		return CrossConfig.unique().getShowCaptiveNetworkNotif();
	}

	@Override
	public boolean setWfShowCaptiveNetworkNotif(int toShow)
	{
		return CrossConfig.unique().setShowCaptiveNetworkNotif(toShow);
	}

	@Override
	public int getWfUxtCreationInterval()
	{
		return CrossConfig.unique().getWfUtxCreationInterval();
	}

	@Override
	public boolean setWfUxtCreationInterval(int minutes)
	{
		return CrossConfig.unique().setWfUtxCreationInterval(minutes);

	}

	@Override
	public int getWfClearNotificationInterval()
	{
		return CrossConfig.unique().getWfClearNotificationInterval();
	}

	@Override
	public boolean setWfClearNotificationInterval(int minutes)
	{
		return CrossConfig.unique().setWfClearNotificationInterval(minutes);

	}

	@Override
	public long getWfAutomaticWiFiOnSuspendTime()
	{
		return CrossConfig.unique().getAutomaticWiFiOnSuspendTime();
	}

	@Override
	public void setWfSPOCSettingEnabled(boolean showNotification)
	{
		// Passes the value to CrossConfig and returns nothing.
		CrossConfig.unique().setSPOCSettingEnabled(showNotification);
	}
	
	@Override
	public boolean getWfSPOCSettingEnabled()
	{
		return CrossConfig.unique().getSPOCSettingEnabled();
	}

	@Override
	public boolean setWfAutomaticWiFiOnEnabled(boolean enabled)
	{
		return CrossConfig.unique().setAutomaticWiFiOnEnabled(enabled);
	}

	@Override
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return CrossConfig.unique().getAutomaticWiFiOnEnabled();
	}
	
	@Override
	public boolean getWfCarrierAutomaticWiFiOnEnabled()
	{
		return CrossConfig.unique().getCarrierAutomaticWiFiOnEnabled();
	}

	@Override
	public boolean getWfApproveOpenNetworksEnabled()
	{
		return CrossConfig.unique().getApproveOpenNetworksEnabled();
	}

	@Override
	public boolean setWfApproveOpenNetworksEnabled(boolean newValue)
	{
		return CrossConfig.unique().setApproveOpenNetworksEnabled(newValue);
	}

	@Override
	public int getWfPolicyId()
	{
		return CrossConfig.unique().getPolicyId();
	}

	@Override
	public TurnWiFiOnPref getTurnWiFiOnStartup()
	{
		// ALWAYS_TURN_ON is returned when CrossConfig throws; the error is reported and not
		// rethrown.
		TurnWiFiOnPref val = TurnWiFiOnPref.ALWAYS_TURN_ON;

		try
		{
			val = CrossConfig.unique().getTurnWiFiOnStartup();
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}

		return val;

	}

	@Override
	public boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref newSetting)
	{
		// Stays false when CrossConfig throws, so callers see a failed write and not an exception.
		boolean result = false;
		try
		{
			result = CrossConfig.unique().setTurnWiFiOnStartup(newSetting);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}

		return result;
	}

	@Override
	public String getWfConnectivitySettings()
	{
		return CrossConfig.unique().getConnectivitySettings();
	}

	@Override
	public boolean getWfSwitchWiFiFavoriteLocation()
	{
		return CrossConfig.unique().getSwitchWiFiFavoriteLocation();
	}

	@Override
	public boolean setWfSwitchWiFiFavoriteLocation(boolean val)
	{
		return CrossConfig.unique().setSwitchWiFiFavoriteLocation(val);
	}

	@Override
	public boolean getWfSwitchWiFiPluggedIn()
	{
		return CrossConfig.unique().getSwitchWiFiPluggedIn();
	}

	@Override
	public boolean setWfSwitchWiFiPluggedIn(boolean val)
	{
		return CrossConfig.unique().setSwitchWiFiPluggedIn(val);
	}

	@Override
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return CrossConfig.unique().getSwitchWiFiSuspendMinutes();
	}

	@Override
	public boolean setWfSwitchWiFiSuspendMinutes(int val)
	{
		return CrossConfig.unique().setSwitchWiFiSuspendMinutes(val);
	}

	@Override
	public int getWfSwitchWiFiOnSuspendMinutesAuto()
	{
		return CrossConfig.unique().getSwitchWiFiOnSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOnSuspendMinutesAuto(int val)
	{
		return CrossConfig.unique().setSwitchWiFiOnSuspendMinutesAuto(val);
	}

	@Override
	public int getWfBehaviorFileMaxItems()
	{
		return CrossConfig.unique().getBehaviorFileMaxItems();
	}

	@Override
	public boolean setWfBehaviorFileMaxItems(int val)
	{
		return CrossConfig.unique().setBehaviorFileMaxItems(val);
	}

	@Override
	public int getWfBehaviorFileAlmostFullPercent()
	{
		return CrossConfig.unique().getBehaviorFileAlmostFullPercent();
	}

	@Override
	public boolean setWfBehaviorFileAlmostFullPercent(int val)
	{
		return CrossConfig.unique().setBehaviorFileAlmostFullPercent(val);
	}

	@Override
	public int getWfSwitchWiFiOffSuspendMinutesAuto()
	{
		return CrossConfig.unique().getSwitchWiFiOffSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOffSuspendMinutesAuto(int val)
	{
		return CrossConfig.unique().setSwitchWiFiOffSuspendMinutesAuto(val);
	}

	@Override
	public int getWfWifiNotMovingSeconds()
	{
		return CrossConfig.unique().getNotMovingSeconds();
	}

	@Override
	public boolean setWfWifiNotMovingSeconds(int val)
	{
		return CrossConfig.unique().setNotMovingSeconds(val);
	}

	@Override
	public int getWfWifiNotMovingMeters()
	{
		return CrossConfig.unique().getNotMovingMeters();
	}

	@Override
	public boolean setWfWifiNotMovingMeters(int val)
	{
		return CrossConfig.unique().setNotMovingMeters(val);
	}

	@Override
	public int getWfWifiSecondsAfterExhausted()
	{
		return CrossConfig.unique().getWifiOffSecondsAfterExhausted();
	}

	@Override
	public boolean setWfWifiSecondsAfterExhausted(int val)
	{
		return CrossConfig.unique().setWifiOffSecondsAfterExhausted(val);
	}

	@Override
	public int getWfWifiMinBatteryWhileCharging()
	{
		return CrossConfig.unique().getSwitchWiFiMinBatteryWhileCharging();
	}

	@Override
	public boolean setWfWifiMinBatteryWhileCharging(int val)
	{
		return CrossConfig.unique().setSwitchWiFiMinBatteryWhileCharging(val);
	}

	@Override
	public int getWfWifiMinBatteryWhileNotCharging()
	{
		return CrossConfig.unique().getSwitchWiFiMinBatteryWhileNotCharging();
	}

	@Override
	public boolean setWfWifiMinBatteryWhileNotCharging(int val)
	{
		return CrossConfig.unique().setSwitchWiFiMinBatteryWhileNotCharging(val);
	}

	@Override
	public int getWfWifiMetersFromAutoOff()
	{
		return CrossConfig.unique().getMetersFromAutoWifiOff();
	}

	@Override
	public boolean setWfWifiMetersFromAutoOff(int val)
	{
		return CrossConfig.unique().setMetersFromAutoWifiOff(val);
	}

	@Override
	public int getWfServerTalkAlwaysTalk()
	{
		return CrossConfig.unique().getWfServerTalkAlwaysTalk();
	}

	@Override
	public boolean setWfServerTalkAlwaysTalk(int serverTalkAlwaysTalk)
	{
		return CrossConfig.unique().setWfServerTalkAlwaysTalk(serverTalkAlwaysTalk);
	}

	@Override
	public int getWfBehaviorMaxSeesionMinutes()
	{
		return CrossConfig.unique().getWfBehaviorMaxSeesionMinutes();
	}

	@Override
	public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes)
	{
		return CrossConfig.unique().setWfBehaviorMaxSeesionMinutes(wfBehaviorMaxSeesionMinutes);
	}

	@Override
	public boolean setWfUtxEnabledLocally(boolean enable)
	{
		// Each change is logged at warning level before it reaches CrossConfig.
		LOG.w("uxt enable changed to:", enable);
		return CrossConfig.unique().setWfUtxEnabledLocally(enable);
	}

	/**
	 * Listeners are neither stored nor notified.
	 */
	@Override
	public void addSettingChangeLstnrItf(SettingChangeLstnrItf lstnr)
	{
		//not in use
	}

	@Override
	public boolean setProperty(SettingsProperties property, WeFiSettingsData newValue)
	{
		//not in use
		return false;
	}

	@Override
	public void removeSettingChangeLstnrItf(SettingChangeLstnrItf lstnr)
	{
		//not in use

	}

	@Override
	public int getTrafficMeasureTimeoutScreenOn()
	{
		return getInt(WeFiOverridePrefsDefaults.engine_getTrafficMeasureTimeoutScreenOnKey(), WeFiOverridePrefsDefaults.getInstance().engine_getTrafficMeasureTimeoutScreenOn());
	}

	@Override
	public boolean setTrafficMeasureTimeoutScreenOn(int timeout)
	{
		// Returns the base class's setInt result for the write.
		return setInt(WeFiOverridePrefsDefaults.engine_getTrafficMeasureTimeoutScreenOnKey(), timeout);
	}

	@Override
	public int getTrafficMeasureTimeoutScreenOff()
	{

		// Falls back to the screen-off default from WeFiOverridePrefsDefaults.
		return getInt(WeFiOverridePrefsDefaults.engine_getTrafficMeasureTimeoutScreenOffKey(), WeFiOverridePrefsDefaults.getInstance().engine_getTrafficMeasureTimeoutScreenOff());
	}

	@Override
	public boolean setTrafficMeasureTimeoutScreenOff(int timeout)
	{
		return setInt(WeFiOverridePrefsDefaults.engine_getTrafficMeasureTimeoutScreenOffKey(), timeout);
	}

	@Override
	public void setPreExistingProfilesCheckDone()
	{
		// Only ever writes true; nothing shown here sets the flag back to false.
		setBoolean(WeFiOverridePrefsDefaults.engine_getPreExistingProfilesCheckKey(), true);
	}

	@Override
	public boolean getPreExistingProfilesCheckDone()
	{
		// Defaults to false until setPreExistingProfilesCheckDone has run.
		return getBoolean(WeFiOverridePrefsDefaults.engine_getPreExistingProfilesCheckKey(), false);
	}

	@Override
	public String getWefiVersion()
	{
		// Comes from WeFiVersionManager, not from the stored savedWeFiVer value.
		return WeFiVersionManager.weFiVer();
	}

	@Override
	public String getCrossVersion()
	{
		// Version reported by CoreFactory.
		return CoreFactory.GetVersion();
	}

	@Override
	public boolean getIsTechApplicationActive()
	{
		// Per-instance memory only, so the value is lost with the instance or the process.
		return m_techAppActive;
	}

	@Override
	public void setIsTechApplicationActive(boolean isActive)
	{
		m_techAppActive = isActive;

	}

	@Override
	public boolean getQuitInProgress()
	{
		// Defaults to false when the key has never been written.
		return getBoolean(QUIT_IN_PROGRESS_KEY, false);
	}

	@Override
	public void setQuitInProgress(boolean newVal)
	{
		setBoolean(QUIT_IN_PROGRESS_KEY, newVal);
	}
}
