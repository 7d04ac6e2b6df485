/*
 * Keys naming individual settings, each with an integer code returned by getValue; the setting
 * interface takes one as the first argument of setProperty. No lookup from code to constant is
 * declared, and parceling carries only the constant name, so the codes matter only to code that
 * reads getValue.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum SettingsProperties implements Parcelable {
	/**
	 * ALL_SETTINGS alone has a negative code, -1, which keeps it apart from the per-setting codes
	 * that start at 0.
	 */
	ALL_SETTINGS(-1),
	CLIENT_MODE(0),
	CROSS_WfApproveOpenNetworksEnabled(1),
	WATCHDOG_ENABLED(2),
	LOG_LEVEL(3),
	CROSS_LOG_LEVEL(4),
	CP_USE_EXTERNAL_STORAGE(5),
	MAX_PROFILES(6),
	USE_ZIPPED_FILE_LOGGER(7),
	TURN_WIFI_ON_STARTUP(8),
	CONNECTIVITY_SERVER_URL(9),
	SOCIAL_SERVER_URL(10),
	CRASH_SERVER_URL(11),
	ENABLE_TOAST(12),
	DIAGNOSTIC_MODE_ENABLE(13),
	DIAGNOSTIC_DURATION_IN_MINUTES(14),
	CUR_INET_NOTIF(15),
	CROSS_WfAutomaticWiFiOnEnabled(16),
	CROSS_WfSwitchWiFiFavoriteLocation(17),
	CROSS_WfSwitchWiFiPluggedIn(18),
	CROSS_WfSwitchWiFiSuspendMinutes(19),
	CROSS_WfSwitchWiFiOnSuspendMinutesAuto(20),
	/**
	 * Codes jump from 20 to 22 here, so no constant has code 21. Codes are not the same as
	 * ordinal(), which runs from 0 starting at ALL_SETTINGS.
	 */
	CROSS_WfSwitchWiFiOffSuspendMinutesAuto(22),
	CROSS_WfSPOCSettingEnabled(23),
	CROSS_WfBehaviorFileMaxItems(24),
	CROSS_WfBehaviorFileAlmostFullPercent(25),
	SHOW_CREDENTIAL_DIALOG(26),
	ENABLE_QUIT_MENU(27),
	SHOW_WAKEUP_WIFI_DISABLED_NOTIF(28),
	WEFI_ON_STARTUP(29),
	PLAY_SOUND(30),
	CROSS_WfWifiNotMovingSeconds(31),
	CROSS_WfWifiNotMovingMeters(32),
	CROSS_WfWifiSecondsAfterExhausted(33),
	CROSS_WfWifiMinBatteryWhileCharging(34),
	CROSS_WfWifiMinBatteryWhileNotCharging(35),
	CROSS_WfWifiMetersFromAutoOff(36),
	TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON(37),
	TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF(38),
	SHOW_OPEN_NETWORK_NOTIF(39),
	SHOW_OPN_NETWORK_NOTIF(40),
	SHOW_CAPTIVE_NETWORK_NOTIF(41),
	UXT_CREATION_INTERVAL(42),
	QUIT_BUTTON_WAS_PRESSED(43),
	CLEAR_NOTIFICATION_INTERVAL(44),
	CROSS_WfServerTalkAlwaysTalk(45),
	CROSS_WfBehaviorMaxSeesionMinutes(46);

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Parcelable.Creator<SettingsProperties> CREATOR = new Parcelable.Creator<SettingsProperties>() {
		public SettingsProperties createFromParcel(Parcel in) {
			return SettingsProperties.valueOf(in.readString());
		}

		public SettingsProperties[] newArray(int size) {
			return new SettingsProperties[size];
		}
	};

	private final int m_Value;

	/**
	 * Enum constructors are implicitly private, so these codes are fixed at the declarations
	 * above.
	 */
	SettingsProperties(int val) {
		m_Value = val;
	}

	public int getValue(){
		return m_Value;
	}
}
