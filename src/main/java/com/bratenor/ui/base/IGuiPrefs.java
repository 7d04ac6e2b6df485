/*
 * Declares the UI preference contract: a distance-unit setting stored as an int code, read/write
 * tutorial, crash and find-WiFi settings, and read-only visibility flags and activity ids.
 */
package com.bratenor.ui.base;

public interface IGuiPrefs
{
	public static enum DistanceUnits
	{
		US(0),
		METRIC(1);

		private int m_value;

		DistanceUnits(int value)
		{
			m_value = value;
		}

		public int getValue()
		{
			return m_value;
		}

		/**
		 * Inverse of getValue: 0 gives US and 1 gives METRIC, while any other code, such as a
		 * corrupt stored value, throws IllegalArgumentException with no message.
		 */
		public static DistanceUnits getDistanceUnits(int value)
		{
			switch(value)
			{
				case 0:
					return US;
				case 1:
					return METRIC;
				default:
					throw new IllegalArgumentException();
			}
		}
	}

	public DistanceUnits getDistanceUnits();
	public void setDistanceUnits(DistanceUnits units);

	public boolean getTutorialHasBeenShown();
	public void setTutorialHasBeenShown(boolean isShow);

	public boolean getEnableSpotsList();

	public long getLastUnSeccessfullCrashTry();
	public void   setLastUnSeccessfullCrashTry(long lastUnSeccessfullCrashTry);

	public String getCrashServerUrl();
	public void setCrashServerUrl(String crashServerUrl);

	public boolean getEULAExtendedAgreement();

	public String getFindWiFiServerUrl();
	public void setFindWiFiServerUrl(String findWiFiServerUrl);

	/**
	 * These return plain ints, so what each value selects is left to the implementation.
	 */
	public int getFindWifiNextActivity();
	public int getSpotsNextActivity();
	public int getHomeNextActivity();
	public int getPrimaryActivity();

	/// Query if WeFi Tutorial should be shown
	boolean needShowTutorialVersion();
	
	/**
	 * These flags have no setters here, so they can't be changed through this interface.
	 */
	public boolean getShowSoundCheckbox();
	public boolean getShowNotificationPref();
	public boolean getShowOpenNetworksPref();
	public boolean getShowDiagnosticSettings();
	public boolean getShowDiagnosticForeverDuration();
	public boolean getShowAutomaticWiFi();
	public boolean getShowWiFiOnStartupSettings();
	public boolean getShowWiFiSleepPolicySettings();
	public boolean getShowWefiOnStartup();
	public boolean getEnableFeedbackMenu();
	public boolean getShowScoreboard();
	public boolean getShowSpotsList();
}
