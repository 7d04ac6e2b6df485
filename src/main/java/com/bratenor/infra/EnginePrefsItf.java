/*
 * Declares the engine's stored preferences on top of the analytics ones. They come mostly as
 * getter and setter pairs for notification flags, install and upgrade times, carrier and campaign
 * data, EULA version, user and policy IDs, crash tracking, quit state and network interface names.
 * Several pairs overload one name, reading with no argument and writing with one, and the
 * notification setters return a boolean.
 */
package com.bratenor.infra;

import android.content.Context;

import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.sql.Timestamp;

public interface EnginePrefsItf extends IAnalyticsPrefs {

	public boolean getShowEulaAcceptRequiredNotif();
	
    public void setShowEulaAcceptRequiredNotif(boolean aShow);

	public long installTime();
	
    public void installTime(long aInstallTime);

	public boolean getPreExistingProfilesCheckDone();
	
    /**
     * Takes no argument, so this interface can only mark the check done, never clear it.
     */
    public void setPreExistingProfilesCheckDone();

    public String getTargetCarrierAliases();

    public void setTargetCarrierAliases(String aTargetCarrierAliases);

    public long upgradeTime();
    
    public void upgradeTime(long aUpgradeTime);

    public void savedWeFiVer(String aVer);
    
    public String savedWeFiVer();

    public int getCampaignID();

    public void setCampaginID(int aCampaginID);

    public int getChannelID();

    public void setChannelID(int aChannelID);

    public String getMarketReferenceUrl();

	/**
	 * Interface names are kept separately for each data connection type and looked up by that
	 * type.
	 */
	public String getNetworkInterfaceName(WeFiDataConnectionType aWeFiConType);

	public void setNetworkInterfaceName(WeFiDataConnectionType aWeFiConType, String aNetIfName);

    public void EulaVersion(int aEulaVer);

    public int EulaVersion();

    public String getCurInetNotif();

    public String getDefaultHomeCarrierName();

    public String getInstallationCarrier();

    public void setInstallationCarrier(String aInstallationCarrier);

    public String getInstallationTag();

    public void setInstallationTag(String aInstallationTag);

    public int getUserId();

    public void setUserId(int aUserId);

    public int getWfPolicyId();

    public long getWfAutomaticWiFiOnSuspendTime();

    public int getWfShowCaptiveNetworkNotif();

    public boolean setWfShowCaptiveNetworkNotif(int aWfShowCaptiveNetworkNotif);
    
    public int getWfShowOpenNetworkNotif();

    public boolean setWfShowOpenNetworkNotif(int aWfShowOpenNetworkNotif);

    public int getWfShowOpnNetworkNotif();

    public boolean setWfShowOpnNetworkNotif(int aWfShowOpnNetworkNotif);

    public boolean setWfUtxEnabledLocally(boolean aValue);

    public String getWfConnectivitySettings();

	public long getLastUnSeccessfullCrashTry();

	/**
	 * Stores the time of the last unsuccessful crash attempt, using the same long form as the
	 * install and upgrade times.
	 */
	public void setLastUnSeccessfullCrashTry(long aLastCrashService);

	public boolean getCrashIndicator();

	public void setCrashIndicator(boolean aCrashOccured);	

	public String getCrashServerUrl();

    public void setIsTechApplicationActive(boolean aIsRunning);

	public boolean getIsTechApplicationActive();

	/**
	 * Resets the application settings as a whole rather than one value at a time.
	 */
	public void resetApplicationSettings();

	public boolean isQuitButtonWasPressed();
    
	public boolean getQuitInProgress();
	
	public void setQuitInProgress(boolean aIsQuitInProgress);

    public Timestamp getDiagnosticActivateTime();
    
	public boolean getWiMaxWasConnected();
	
    public void setWiMaxWasConnected(boolean aWiMaxWasConnected);

    /**
     * Takes an Android context to load the stored values.
     */
    public void loadPrefs(Context aCon);

	public int getMinLogLevel();

	public boolean isForegroundServiceEnabled();
	
}
