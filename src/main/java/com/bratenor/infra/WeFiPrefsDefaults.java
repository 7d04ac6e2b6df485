/*
 * Supplies fixed default settings and the key strings they are stored under, split into engine and
 * UI groups. Most static methods return key names, and most instance methods return default
 * values. Because the defaults are instance methods, a caller needs an instance to read them, and
 * a subclass can override them. Every method returns a constant, with three exceptions:
 * engine_getCrossLogLevel forwards to engine_getMinimumLogLevel, engine_getAndroidAnalyticsUa
 * picks a string using engine_getUseGoogleAnalyticsProduction, and engine_getPrefsKeysToRemove
 * builds a new list. No method reads or changes shared state.
 */
package com.bratenor.infra;

import java.util.ArrayList;

class WeFiPrefsDefaults
{
    /**
     * The class is package-private and this constructor is protected, so instances come only from
     * this package or from a subclass, which may override any non-static default.
     */
    protected WeFiPrefsDefaults() {}

    /**
     * Static, so the version can be read without an instance, unlike most defaults below.
     */
    public static String engine_getEngineVersion() { return "1.9.7.26"; }

    /**
     * Each key getter returns a fixed name, and a value is found only under that exact name.
     * Renaming a key therefore stops code that uses the getter from finding values written under
     * the old name.
     */
    public static String engine_getDiagnosticDurationKey() { return "diagnostic_duration"; }
    public static String engine_getHomeCarrierSettingKey() { return "default_home_carrier_setting"; }
    public static String engine_getForegroundServiceKey() { return "foreground_service"; }
    public static String engine_getSoundKey() { return "sound_checkbox"; }
    public static String engine_getWefiOnStartupKey() { return "wefi_on_startup"; }
    public static String engine_getDiagnosticModeKey() { return "diagnostic_mode"; }
    public static String engine_getEnableWatchDogKey() { return "enable_watch_dog"; }
    public static String engine_getEnableQuitMenuKey() { return "enable_quit_menu1"; }
    public static String engine_getUseGoogleAnalyticsKey() { return "use_google_analytics"; }
    public static String engine_getShowToastsKey() { return "show_toasts"; }
    /**
     * Despite lacking a Key suffix, this returns a key name; the default value itself comes from
     * engine_getAndroidAnalyticsUa.
     */
    public static String engine_getGoogleAnalyticsUA() { return "google_analytics_ua"; }
    public static String engine_getSocialServerUrlKey() { return "social_server_url"; }

    public static String engine_getInetNotifKey() { return "inet_notif"; }
    public static String engine_getTopologyOverCellKey() { return "send_topology_over_cell"; }

    public static String engine_getCPUseExternalStorageKey() { return "cp_use_external_storage"; }

    public static String engine_getAutomaticWifiOnKey() { return "automatic_wifi_on"; }
    public static String engine_getWimaxWasConnectedKey() { return "wimax_was_connected"; }

    public static String engine_getShowSaveCredsDialogKey() { return "dont_show_save_credentials"; }
    
    public static String engine_getMarketReferenceUrlKey() { return "market_reference_url"; }
    public static String engine_getTargetCarrierAliasesKey() { return "target_carrier_aliases"; }
    
    public static String engine_getUseZipedFileLoggerKey() { return "use_ziped_file_logger"; }
    public static String engine_getShowWakeupWifiDisabledNotifKey() { return "show_wakeup_wifi_disabled_notif"; }
    public static String engine_getShowEulaAcceptRequiredNotifKey() { return "show_eula_accept_required_notif"; }

    /**
     * The mixed case is part of the key string and has to be kept exactly as it is.
     */
    public static String engine_getCrossLogLevelKey() { return "cross_Log_Level_Key"; }

    public static String engine_getTrafficMeasureTimeoutScreenOnKey() { return "traffic_measure_timeout_screen_on"; }
    public static String engine_getTrafficMeasureTimeoutScreenOffKey() { return "traffic_measure_timeout_screen_off"; }

    public static String engine_getPreExistingProfilesCheckKey() { return "pre_existing_profile_check_done"; }

    public static String engine_getVersionCodeKey() { return "VersionCode"; }
    public static String engine_getMaxProfilesKey() { return "MaxProfiles"; }
    public static String engine_getApprovedEulaVersionKey() { return "approvedEulaVersion"; };
    public static String engine_getSavedVersionKey() { return "savedVersionString"; };
    public static String engine_getCampaignIdKey() { return "campaignID"; };
    public static String engine_getInstallationTagKey() { return "installationTag"; };
    public static String engine_getChannelIdKey() { return "channelID"; };
    public static String engine_getInstallationCarrierKey() { return "installationCarrier"; }
    public static String engine_getWefiUserIdKey() { return "WeFiUserId"; };
    public static String engine_getCrashIndicatorKey() { return "CrashIndicator"; };
    public static String engine_getInstallEventSentKey() { return "InstallEventSent"; };
    public static String engine_getUpgradeEventSentKey() { return "UpgradeEventSent"; };
    public static String engine_getMinimumLogLevelKey() { return "log_level_key"; };
    public static String engine_getMonitorModeKey() { return "monitor_mode"; };
    public static String engine_getQuitButtonPressedKey() { return "quit_button_pressed"; };
    /**
     * Static long defaults of 0, paired with the installTime and upgradeTime keys below.
     */
    public static long engine_getInstallTime() { return 0; }
    public static String engine_getInstallTimeKey() { return "installTime"; }
    public static long engine_getUpgradeTime() { return 0; }
    public static String engine_getUpgradeTimeKey() { return "upgradeTime"; }
    
    /**
     * An instance method, unlike its static key getter, so a subclass can replace the crash server
     * address.
     */
    public String engine_getCrashServerUrl() { return "http://crash-alpha.qa.example"; }
    public static String engine_getCrashServerUrlKey() { return "crash_server_url"; }

    public static String engine_getLastUnseccessfullCrashSentKey() {
        return "engine_last_unseccessfull_crash_send";
    }

    public static String ui_getEnableFeedbackMenuKey() { return "enable_feedback_menu"; }
    public static String ui_getShowDiagnosticSettingsKey() { return "show_diagnostic_settings"; }
	public static String ui_getShowDiagnosticForeverDurationKey() {
		return "show_diagnostic_forever_duration";
	}
    public static String ui_getShowSoundKey() { return "show_sound_checkbox"; }
    public static String ui_getShowWifiOnStartupSettingKey() { return "show_wifi_on_startup_setting"; }
    public static String ui_getShowWifiSleepPolicySettingKey() { return "show_wifi_sleep_policy_setting"; }
    public static String ui_getExtendedAgreementSettingKey() { return "extended_agreement_setting"; }
    public static String ui_getShowNotificationSettingKey() { return "show_notification_setting"; }
    public static String ui_getShowHomescreenScoreboardKey() { return "show_scoreboard"; }
    public static String ui_getShowApproveOpenNetworksKey() { return "show_approve_open_networks"; }
    public static String ui_getShowWefiOnStartupKey() { return "show_wefi_on_startup"; }
    public static String ui_getShowAutomaticWifiKey() { return "show_automatic_wifi"; }
    
    public static String ui_getPrimaryActivityKey() { return "home_activity"; }
    public static String ui_getHomeNextActivityKey() { return "home_next_activity"; }
    public static String ui_getFindWifiNextActivityKey() { return "find_wifi_next_activity"; }
    public static String ui_getSpotsNextActivityKey() { return "spots_next_activity"; }
    public static String ui_getEnableSpotsListKey() { return "enable_spots_list"; }
    public static String ui_getTutorialVersionKey() { return "tutorial_version"; }
    public static String ui_getShowSpotsListKey() { return "show_spots_list"; }
    public static String ui_getTutorialHasBeenShownKey() {
        return "tutorial_has_been_shown";
    }
    public static String ui_getLastUnseccessfullCrashSentKey() { return "ui_last_unseccessfull_crash_send"; }

    public static String ui_getDistanceUnitsKey() { return "distance_units"; }

    public static String ui_getFindWiFiServerUrlKey() { return "findwifi_server_url"; }

    public boolean engine_getChangeEnvInUpdate() {
        return false;
    }

    // Pref keys that are to be removed
    public ArrayList<String> engine_getPrefsKeysToRemove() {
        // Builds a new list on each call, so a caller may change it without affecting later calls.
        // It holds two keys in a fixed order: the notification-setting key and then the quit-menu
        // key. Both keys still have defaults further down (ui_getShowNotificationSettings and
        // engine_getEnableQuitMenu).
        ArrayList<String> keysList = new ArrayList<String>();

        keysList.add(ui_getShowNotificationSettingKey());
        keysList.add(engine_getEnableQuitMenuKey());

        return keysList;
    }

    public boolean engine_getCPUseExternalStorage() { return false; }
    /**
     * The screen-off timeout is five times the screen-on timeout set further down (10000 against
     * 2000).
     */
    public int engine_getTrafficMeasureTimeoutScreenOff() { return 10000; }

    /**
     * An int default of 0, separate from the boolean engine_getWefiOnStartup, which returns true.
     */
    public int engine_getWiFiOnStartup() { return 0; }

    public boolean engine_getShowSuggestedSpots() { return false; }

    public boolean engine_getApproveOpenNetworks() { return false; }

    public String engine_getAppServerURL() {
        return  "dev10.dev.example";
    }

    public int engine_getSwitchWifiSuspendMinutes() { return 360; }
    public int engine_getSwitchWifiOnSuspendMinutesAuto() { return 1; }

    /**
     * The minimum battery level is higher while charging (75) than while not charging (15).
     */
    public int engine_getSwitchWifiMinBatteryWhileCharging() { return 75; }
    public int engine_getSwitchWifiMinBatteryWhileNotCharging() { return 15; }
    /**
     * The value 200 is also returned by engine_getNotMovingMeters.
     */
    public int engine_getSwitchWifiMetersFromAutoOff() { return 200; }

    public int engine_getWifiOffSecondsAfterExhausted() {
        return 30;
    }

    /**
     * Paired with engine_getNotMovingMeters: 120 and 200.
     */
    public int engine_getNotMovingSeconds() { return 120; }
    public int engine_getNotMovingMeters() { return 200; }

    public int engine_getSwitchWifiOffSuspendMinutesAuto() { return 5; }

    /**
     * Returns the same 1 as engine_getShowOpenNetworksAvlNotification, which differs only in the
     * spelling of its name.
     */
    public int engine_getShowOpnNetworksAvlNotification() { return 1; };
    
    public int engine_getShowOpenNetworksAvlNotification() { return 1; }
    public int engine_getShowCaptiveNetworksAvlNotification() { return 1; }

    /**
     * The clear-notification interval (1440) is 24 times the UTX creation interval (60).
     */
    public int engine_getUtxCreationInterval() { return 60; };
    public int engine_getClearNotificationInterval() { return 1440; };
    /**
     * The default campaign 0 equals engine_getNoCampaign.
     */
    public int engine_getCampaignID() { return 0; };

    public String engine_getProductName() { return "Local Build"; }
    public String engine_getEnvironmentName() { return "Local Env"; }

    public String engine_getFeedbackMailAddress() { return "feedback@mailer.example"; }

    /**
     * An empty string default, the same as engine_getHomeCarrierName.
     */
    public String engine_getTargetCarrierAliases() { return ""; }
     
    public boolean engine_getUseGoogleAnalytics() { return false; }

    public boolean engine_getDiagnosticMode() { return true; }
    public boolean engine_getForegroundService() { return false; }
	/**
	 * Returned as a String rather than an int, even though it holds the number 1440.
	 */
	public String engine_getDiagnosticModeDuration() { return "1440"; };
     
    public String engine_getInstallationTag() { return "Default"; }

	public boolean engine_getEnableQuitMenu() { return true; }

	public boolean engine_getWatchDogEnable() { return true; }

	public boolean engine_getShowToasts() { return true; }

	public boolean engine_getWefiOnStartup() { return true; }

	public boolean engine_getSound() { return false; }

	public String engine_getMarketReferenceUrl() {
		// The referrer parameter is percent-encoded, so its inner separators stay inside the one
		// referrer value rather than splitting the outer query.
		return "http://market.android.com/details?id=com.bratenor.wefi&referrer=utm_source%3DCAMPAIGN_SOURCE%26utm_medium%3Dapp%26utm_campaign%3DCarrierValidation";
	}

	public boolean engine_getUseZipedFileLogger() { return false; }

    /**
     * Forwards to engine_getMinimumLogLevel, so overriding that method also changes this value
     * unless this one is overridden too.
     */
    public int engine_getCrossLogLevel() { return engine_getMinimumLogLevel(); }

	public boolean engine_getShowWakeupWifiDisabledNotif() {
		return false;
	}

	public boolean engine_getShowEulaAcceptRequiredNotif() {
		return false;
	}

    public String engine_getWebServerUrl() {
        return "http://www-dev10.dev.example";
    }

    public boolean engine_getUseGoogleAnalyticsProduction() {
        return true;
    }

    public String engine_getHomeCarrierName() { return ""; }

    /**
     * Returned as the String "1", not an int.
     */
    public String engine_getNotificationSetting() {
        return "1";
    }

    public int engine_getTrafficMeasureTimeoutScreenOn() { return 2000; }

    public boolean engine_getShowSaveCredsDialog() { return true; }

    public boolean engine_getAutomaticWifiOn() { return true; }

    public boolean engine_getWimaxWasConnected() { return false; }

    public boolean engine_getCrashIndicator() { return false; }

    /**
     * The guest user id is -1, while the no-campaign and no-channel values are both 0.
     */
    public int engine_getGuestUserId() { return -1; }
    public int engine_getNoCampaign() { return 0; }
    public int engine_getNoChannel() { return 0; }

    public int engine_getMaxProfiles() { return 20; }

    public String engine_getAndroidAnalyticsUa() {
        // engine_getUseGoogleAnalyticsProduction returns true here, so the production string is
        // returned unless a subclass overrides that method.
        return engine_getUseGoogleAnalyticsProduction()
                ? "YOUR_GA_PRODUCTION_UA"
                : "YOUR_GA_DEVELOPMENT_UA";
    }

    /**
     * Returns 3, which engine_getCrossLogLevel also returns.
     */
    public int engine_getMinimumLogLevel() { return 3; }
    public boolean engine_getMonitorMode() { return false; }
    public boolean engine_getQuitButtonPressed() { return false; }

    /**
     * Static, like its key getter, and returns 0.
     */
    public static long engine_getLastUnseccessfullCrashSent() {
        return 0;
    }

    public int engine_getWfServerTalkAlwaysTalk() {
        return 0;
    }

    /**
     * UI visibility flags: only the feedback menu, the diagnostic settings, the forever duration
     * and the approve-open-networks option are on.
     */
    public boolean ui_getEnableFeedbackMenu() { return true; }
    public boolean ui_getShowDiagnosticSettings() { return true; }
	public boolean ui_getShowDiagnosticForeverDuration() { return true; }
    public boolean ui_getShowSoundCheckbox() { return false; }
    public boolean ui_getShowWifiOnStartupSetting() { return false; }
    public boolean ui_getShowWifiSleepPolicySetting() { return false; }
    public boolean ui_getEnableExtendedAgreement() { return false; }
    public boolean ui_getShowNotificationSettings() { return false; }
    public boolean ui_getShowScoreboard() { return false; }
    public boolean ui_getShowApproveOpenNetworks() { return true; }
    public boolean ui_getShowWefiOnStartup() { return false; }
    public boolean ui_getShowAutomaticWifiConfig() { return false; }

    /**
     * Integer activity selectors: the home and find-wifi next values are 2, and the others are 0.
     */
    public int ui_getPrimaryActivity() { return 0; }
    public int ui_getHomeNextActivity() { return 2; }
    public int ui_getFindWifNextActivity() { return 2; }
    public int ui_getSpotsNextActivity() { return 0; }
    public boolean ui_getEnableSpotsList() { return false; }
    public boolean ui_getShowWefiNetworks() { return false; }
    public int ui_getTutorialVersion() { return 1; }
    public boolean ui_getTutorialHasBeenShown() { return false; }

    /**
     * Static, returning 0, like the engine version of this value.
     */
    public static long ui_getLastUnseccessfullCrashSent() { return 0; }

    public static int ui_getDistanceUnits() { return 0; }
    public String ui_getFindWiFiServerUrl() { return "http://dev10-finder.example/ctlClient/"; }
}
