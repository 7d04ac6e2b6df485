/*
 * Stores the analytics switch, the tracking account and the once-only install and upgrade sent
 * flags.
 */
package com.bratenor.infra;

public interface IAnalyticsPrefs {

	public boolean getInstallEventSent();
	
	public void setInstallEventSent(boolean b);

	public boolean getUpgradeEventSent();
	
	public void setUpgradeEventSent(boolean b);

	public boolean useGoogleAnalytics();

	public String getAnalyticsUa();

}
