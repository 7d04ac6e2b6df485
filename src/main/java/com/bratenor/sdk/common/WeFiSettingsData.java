/*
 * Holds a flat set of client settings on top of what WeANDSFSetting already stores, and lets the
 * whole object be passed between Android components as a Parcelable. Values go in and out only
 * through plain getter and setter pairs. Each pair stores or returns the field as given, with no
 * range check, parsing or copy. The public no-argument constructor leaves every field at its Java
 * default. CREATOR rebuilds an instance from a Parcel through the private constructor, which
 * leaves all reading to the inherited readFromParcel. toString puts the parent's description
 * first, then most of this class's fields as name=value pairs for logging.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No writeToParcel or describeContents is declared in this class, so the versions Android calls
 * come from WeANDSFSetting or its ancestors, and only what they write survives a trip through a
 * Parcel.
 */
public class WeFiSettingsData extends WeANDSFSetting implements Parcelable
{
    /**
     * Any text, including null, is kept as given; toString prints it first after the parent's
     * text, under the label wefiVer.
     */
    private String m_wefiVersion; // the WeFi version
    /**
     * toString labels this value CPVer, so search logs for that name rather than crossVersion.
     */
    private String m_crossVersion; // the cross version
    private boolean m_watchdogEnable;
    /**
     * Both log levels are plain ints with no range check; toString labels them logLevelStr and
     * crossLogLevelStr yet prints the numbers, e.g. logLevelStr=3.
     */
    private int m_logLevel;
    private int m_crossLogLevel;
    private boolean m_cpUseExternalStorage;
    private int m_maxProfiles;
    private boolean m_useZipedFileLogger;
    /**
     * Null until setTurnWifiOn is called; toString then prints the word null, otherwise whatever
     * TurnWiFiOnPref's toString returns.
     */
    private TurnWiFiOnPref m_turnWifiOn;
    /**
     * The three server URLs are raw strings; nothing in this class checks their form or trims
     * them, and each may be null.
     */
    private String m_connectivityServerUrl;
    private String m_socialServerUrl;
	private String m_crashServerUrl;
    private boolean m_enableToast;

    private boolean m_diagnosticModeEnable;
    /**
     * Held as text although it names a minute count, so readers must parse it and handle null or
     * non-numeric values themselves.
     */
    private String m_diagnosticDurationInMinutes;
    private String m_curInetNotif;
    /**
     * Unlike the flags around it, this one is not written by toString.
     */
    private boolean m_weFiOnStartup;
    private boolean m_playSound;
    /**
     * A plain flag like the others; nothing in this class sets it by itself, only
     * setQuitButtonWasPressed changes it.
     */
    private boolean m_quitButtonWasPressed;
    private boolean m_WfAutomaticWiFiOnEnabled;
    private boolean m_WfSwitchWiFiFavoriteLocation;

    private boolean m_WfSwitchWiFiPluggedIn;
    private int m_WfSwitchWiFiSuspendMinutes;
    private int m_WfSwitchWiFiOnSuspendMinutesAuto;
    private boolean m_WfSPOCSettingEnabled;
    /**
     * Max items and almost-full percent are stored as given; nothing here keeps the percent
     * between 0 and 100 or relates it to the item count.
     */
    private int m_WfBehaviorFileMaxItems;
    private int m_WfBehaviorFileAlmostFullPercent;

    private int m_WfSwitchWiFiOffSuspendMinutesAuto;
    private int m_WfWifiNotMovingSeconds;
    private int m_WfWifiNotMovingMeters;
    private int m_WfWifiSecondsAfterExhausted;
    /**
     * The charging and not-charging battery minimums are separate ints with no range check, and
     * nothing ties one to the other.
     */
    private int m_WfWifiMinBatteryWhileCharging;
    private int m_WfWifiMinBatteryWhileNotCharging;
    private int m_WfWifiMetersFromAutoOff;

    /**
     * m_wfShowOpenNetworkNotif and m_wfShowOpnNetworkNotif are two separate ints with their own
     * accessors, so setting one leaves the other unchanged; neither they nor the captive-network
     * value appear in toString.
     */
    private int m_wfShowOpenNetworkNotif;
    private int m_wfShowOpnNetworkNotif;
    private int m_wfShowCaptiveNetworkNotif;
    /**
     * These two intervals are stored without unit conversion and are left out of toString, whereas
     * the two fields after them are printed.
     */
    private int m_wfUxtCreationInterval;
    private int m_wfClearNotificationInterval;
    private int m_wfServerTalkAlwaysTalk;
    private int m_wfBehaviorMaxSeesionMinutes;
    private boolean m_showCredentialsDialog;
    private boolean m_enableQuitMenu;
    private boolean m_showWakeupWifiDisabledNotif;
    /**
     * Screen-on and screen-off timeouts are independent values; setting one does not change the
     * other, and toString prints neither.
     */
    private int m_trafficMeasureTimeoutScreenOn;
    private int m_trafficMeasureTimeoutScreenOff;
    /**
     * Separate from m_WfAutomaticWiFiOnEnabled, with its own accessors, and not printed by
     * toString.
     */
    private boolean m_WfCarrierAutomaticWiFiOnEnabled;
    
    /**
     * Leaves every field at its default: false for flags, 0 for ints and null for strings and
     * m_turnWifiOn, so a caller sees those values until it sets each one.
     */
    public WeFiSettingsData()
	{
	}
    
    public boolean isWatchdogEnable()
    {
        return m_watchdogEnable;
    }
    public void setWatchdogEnable(boolean watchdogEnable)
    {
        m_watchdogEnable = watchdogEnable;
    }
    public int getLogLevel()
    {
        return m_logLevel;
    }
    public void setLogLevel(int logLevel)
    {
        m_logLevel = logLevel;
    }
    public int getCrossLogLevel()
    {
        return m_crossLogLevel;
    }
    public void setCrossLogLevel(int crossLogLevel)
    {
        m_crossLogLevel = crossLogLevel;
    }

    public boolean isCpUseExternalStorage()
    {
        return m_cpUseExternalStorage;
    }
    public void setCpUseExternalStorage(boolean cpUseExternalStorage)
    {
        m_cpUseExternalStorage = cpUseExternalStorage;
    }
    public int getMaxProfiles()
    {
        return m_maxProfiles;
    }
    public void setMaxProfiles(int maxProfiles)
    {
        m_maxProfiles = maxProfiles;
    }
    public boolean isUseZipedFileLogger()
    {
        return m_useZipedFileLogger;
    }
    public void setUseZipedFileLogger(boolean useZipedFileLogger)
    {
        m_useZipedFileLogger = useZipedFileLogger;
    }
    public TurnWiFiOnPref getTurnWifiOn()
    {
        return m_turnWifiOn;
    }
    public void setTurnWifiOn(TurnWiFiOnPref turnWifiOn)
    {
        m_turnWifiOn = turnWifiOn;
    }
    public String getConnectivityServerUrl()
	{
		return m_connectivityServerUrl;
	}
	public void setConnectivityServerUrl(String connectivyServerUrl)
	{
		this.m_connectivityServerUrl = connectivyServerUrl;
	}
	public String getSocialServerUrl()
	{
		return m_socialServerUrl;
	}
	public void setSocialServerUrl(String socialServerUrl)
	{
		this.m_socialServerUrl = socialServerUrl;
	}
	
	public String getCrashServerUrl()
	{
		return m_crashServerUrl;
	}
	public void setCrashServerUrl(String crashServerUrl)
	{
		this.m_crashServerUrl = crashServerUrl;
	}	
	
	public boolean isEnableToast()
	{
		return m_enableToast;
	}
	public void setEnableToast(boolean enableToast)
	{
		this.m_enableToast = enableToast;
	}
	public boolean isDiagnosticModeEnable()
	{
		return m_diagnosticModeEnable;
	}
	public void setDiagnosticModeEnable(boolean diagnosticModeEnable)
	{
		this.m_diagnosticModeEnable = diagnosticModeEnable;
	}
	public String getDiagnosticDurationInMinutes()
	{
		return m_diagnosticDurationInMinutes;
	}
	/**
	 * Accepts any string, including null or text that is not a number, and stores it unchanged.
	 */
	public void setDiagnosticDurationInMinutes(String diagnosticDurationInMinutes)
	{
		this.m_diagnosticDurationInMinutes = diagnosticDurationInMinutes;
	}
    
    public String getCurInetNotif()
	{
		return m_curInetNotif;
	}
	public void setCurInetNotif(String curInetNotif)
	{
		this.m_curInetNotif = curInetNotif;
	}
    
	public boolean getWeFiOnStartup()
	{
		return m_weFiOnStartup;
	}
	public void setWeFiOnStartup(boolean weFiOnStartup)
	{
		m_weFiOnStartup = weFiOnStartup;
	}
	public boolean getPlaySound()
	{
		return m_playSound;
	}
	public void setPlaySound(boolean playSound)
	{
		m_playSound = playSound;
	}
	public boolean isQuitButtonWasPressed()
	{
		return m_quitButtonWasPressed;
	}
	public void setQuitButtonWasPressed(boolean quitButtonWasPressed)
	{
		m_quitButtonWasPressed = quitButtonWasPressed;
	}
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return m_WfAutomaticWiFiOnEnabled;
	}
	public void setWfAutomaticWiFiOnEnabled(boolean wfAutomaticWiFiOnEnabled)
	{
		m_WfAutomaticWiFiOnEnabled = wfAutomaticWiFiOnEnabled;
	}
	public boolean getWfSwitchWiFiFavoriteLocation()
	{
		return m_WfSwitchWiFiFavoriteLocation;
	}
	public void setWfSwitchWiFiFavoriteLocation(boolean wfSwitchWiFiFavoriteLocation)
	{
		m_WfSwitchWiFiFavoriteLocation = wfSwitchWiFiFavoriteLocation;
	}
	public boolean getWfSwitchWiFiPluggedIn()
	{
		return m_WfSwitchWiFiPluggedIn;
	}
	public void setWfSwitchWiFiPluggedIn(boolean wfSwitchWiFiPluggedIn)
	{
		m_WfSwitchWiFiPluggedIn = wfSwitchWiFiPluggedIn;
	}
			
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return m_WfSwitchWiFiSuspendMinutes;
	}
	public void setWfSwitchWiFiSuspendMinutes(int wfSwitchWiFiSuspendMinutes)
	{
		m_WfSwitchWiFiSuspendMinutes = wfSwitchWiFiSuspendMinutes;
	}
	public int getWfSwitchWiFiOnSuspendMinutesAuto()
	{
		return m_WfSwitchWiFiOnSuspendMinutesAuto;
	}
	public void setWfSwitchWiFiOnSuspendMinutesAuto(int wfSwitchWiFiOnSuspendMinutesAuto)
	{
		m_WfSwitchWiFiOnSuspendMinutesAuto = wfSwitchWiFiOnSuspendMinutesAuto;
	}
	public boolean getWfSPOCSettingEnabled()
	{
		return m_WfSPOCSettingEnabled;
	}
	public void setWfSPOCSettingEnabled(boolean wfSPOCSettingEnabled)
	{
		m_WfSPOCSettingEnabled = wfSPOCSettingEnabled;
	}
	public int getWfBehaviorFileMaxItems()
	{
		return m_WfBehaviorFileMaxItems;
	}
	public void setWfBehaviorFileMaxItems(int wfBehaviorFileMaxItems)
	{
		m_WfBehaviorFileMaxItems = wfBehaviorFileMaxItems;
	}
	public int getWfBehaviorFileAlmostFullPercent()
	{
		return m_WfBehaviorFileAlmostFullPercent;
	}
	public void setWfBehaviorFileAlmostFullPercent(int wfBehaviorFileAlmostFullPercent)
	{
		m_WfBehaviorFileAlmostFullPercent = wfBehaviorFileAlmostFullPercent;
	}
	public int getWfSwitchWiFiOffSuspendMinutesAuto()
	{
		return m_WfSwitchWiFiOffSuspendMinutesAuto;
	}
	public void setWfSwitchWiFiOffSuspendMinutesAuto(int wfSwitchWiFiOffSuspendMinutesAuto)
	{
		m_WfSwitchWiFiOffSuspendMinutesAuto = wfSwitchWiFiOffSuspendMinutesAuto;
	}
	public int getWfWifiNotMovingSeconds()
	{
		return m_WfWifiNotMovingSeconds;
	}
	public void setWfWifiNotMovingSeconds(int wfWifiNotMovingSeconds)
	{
		m_WfWifiNotMovingSeconds = wfWifiNotMovingSeconds;
	}
	public int getWfWifiNotMovingMeters()
	{
		return m_WfWifiNotMovingMeters;
	}
	public void setWfWifiNotMovingMeters(int wfWifiNotMovingMeters)
	{
		m_WfWifiNotMovingMeters = wfWifiNotMovingMeters;
	}
	public int getWfWifiSecondsAfterExhausted()
	{
		return m_WfWifiSecondsAfterExhausted;
	}
	public void setWfWifiSecondsAfterExhausted(int wfWifiSecondsAfterExhausted) 
	{
		m_WfWifiSecondsAfterExhausted = wfWifiSecondsAfterExhausted;
	}
	public int getWfWifiMinBatteryWhileCharging()
	{
		return m_WfWifiMinBatteryWhileCharging;
	}
	public void setWfWifiMinBatteryWhileCharging(int wfWifiMinBatteryWhileCharging)
	{
		m_WfWifiMinBatteryWhileCharging = wfWifiMinBatteryWhileCharging;
	}
	public int getWfWifiMinBatteryWhileNotCharging()
	{
		return m_WfWifiMinBatteryWhileNotCharging;
	}
	public void setWfWifiMinBatteryWhileNotCharging(int wfWifiMinBatteryWhileNotCharging)
	{
		m_WfWifiMinBatteryWhileNotCharging = wfWifiMinBatteryWhileNotCharging;
	}
	public int getWfWifiMetersFromAutoOff()
	{
		return m_WfWifiMetersFromAutoOff;
	}
	public void setWfWifiMetersFromAutoOff(int wfWifiMetersFromAutoOff)
	{
		m_WfWifiMetersFromAutoOff = wfWifiMetersFromAutoOff;
	}
	public int getWfShowOpenNetworkNotif()
	{
		return m_wfShowOpenNetworkNotif;
	}
	public void setWfShowOpenNetworkNotif(int wfShowOpenNetworkNotif)
	{
		m_wfShowOpenNetworkNotif = wfShowOpenNetworkNotif;
	}
	public int getWfShowOpnNetworkNotif()
	{
		return m_wfShowOpnNetworkNotif;
	}
	public void setWfShowOpnNetworkNotif(int wfShowOpnNetworkNotif)
	{
		m_wfShowOpnNetworkNotif = wfShowOpnNetworkNotif;
	}
	public int getWfShowCaptiveNetworkNotif()
	{
		return m_wfShowCaptiveNetworkNotif;
	}
	public void setWfShowCaptiveNetworkNotif(int wfShowCaptiveNetworkNotif)
	{
		m_wfShowCaptiveNetworkNotif = wfShowCaptiveNetworkNotif;
	}
	public int getWfUxtCreationInterval()
	{
		return m_wfUxtCreationInterval;
	}
	public void setWfUxtCreationInterval(int wfUxtCreationInterval)
	{
		this.m_wfUxtCreationInterval = wfUxtCreationInterval;
	}
	public int getWfClearNotificationInterval()
	{
		return m_wfClearNotificationInterval;
	}
	public void setWfClearNotificationInterval(int wfClearNotificationInterval)
	{
		this.m_wfClearNotificationInterval = wfClearNotificationInterval;
	}
	public int getWfServerTalkAlwaysTalk()
	{
		return m_wfServerTalkAlwaysTalk;
	}
	public void setWfServerTalkAlwaysTalk(int wfServerTalkAlwaysTalk)
	{
		this.m_wfServerTalkAlwaysTalk = wfServerTalkAlwaysTalk;
	}
	public int getWfBehaviorMaxSeesionMinutes()
	{
		return m_wfBehaviorMaxSeesionMinutes;
	}
	public void setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes)
	{
		this.m_wfBehaviorMaxSeesionMinutes = wfBehaviorMaxSeesionMinutes;
	}

	
	public boolean getShowCredentialsDialog()
	{
		return m_showCredentialsDialog;
	}
	/**
	 * The name has a lowercase s after set, so under JavaBeans naming it does not pair with
	 * getShowCredentialsDialog; call it exactly as spelled.
	 */
	public void setshowCredentialsDialog(boolean showCredentialsDialog)
	{
		m_showCredentialsDialog = showCredentialsDialog;
	}
	
	public boolean getEnableQuitMenu()
	{
		return m_enableQuitMenu;
	}
	
	public void setEnableQuitMenu(boolean enableQuitMenu)
	{
		m_enableQuitMenu = enableQuitMenu;
	}
	
	
	public boolean getShowWakeupWifiDisabledNotif()
	{
		return m_showWakeupWifiDisabledNotif;
	}
	public void setShowWakeupWifiDisabledNotif(boolean showWakeupWifiDisabledNotif)
	{
		m_showWakeupWifiDisabledNotif = showWakeupWifiDisabledNotif;
	}
	
	public int getTrafficMeasureTimeoutScreenOn()
	{
		return m_trafficMeasureTimeoutScreenOn;
	}
	public void setTrafficMeasureTimeoutScreenOn(int timeout)
	{
		m_trafficMeasureTimeoutScreenOn = timeout;
	}
	public int getTrafficMeasureTimeoutScreenOff()
	{
		return m_trafficMeasureTimeoutScreenOff;
	}
	public void setTrafficMeasureTimeoutScreenOff(int timeout)
	{
		m_trafficMeasureTimeoutScreenOff = timeout;
	}

	public boolean isWfCarrierAutomaticWiFiOnEnabled() 
	{
		return m_WfCarrierAutomaticWiFiOnEnabled;
	}
	
	public void setWfCarrierAutomaticWiFiOnEnabled(boolean WfCarrierAutomaticWiFiOnEnabled)
	{
		m_WfCarrierAutomaticWiFiOnEnabled = WfCarrierAutomaticWiFiOnEnabled;
	}

	public String getWefiVersion() 
	{
		return m_wefiVersion;
	}

	public void setWefiVersion(String wefiVersion) 
	{
		this.m_wefiVersion = wefiVersion;
	}

	public String getCrossVersion() 
	{
		return m_crossVersion;
	}

	public void setCrossVersion(String crossVersion)
	{
		this.m_crossVersion = crossVersion;
	}

	@Override
	public String toString()
	{
        StringBuilder sb = new StringBuilder();

        // The parent's text comes first and is followed directly by wefiVer= with no separator, so
        // any comma between the two parts must come from the parent's own string.
        sb.append(super.toString());

		// A fresh object prints wefiVer=null,CPVer=null,watchdogEnable=false,logLevelStr=0 and so
		// on. weFiOnStartup, the three show-notification ints, the UXT and clear-notification
		// intervals, both traffic timeouts and the carrier auto-on flag are not written, so
		// changes to them never show in this output.
		sb.append("wefiVer=").append(m_wefiVersion).
        append(",CPVer=").append(m_crossVersion).
        append(",watchdogEnable=").append(m_watchdogEnable).
        append(",logLevelStr=").append(m_logLevel).
        append(",crossLogLevelStr=").append(m_crossLogLevel).
        append(",cpUseExternalStorage=").append(m_cpUseExternalStorage).
        append(",maxProfiles=").append(m_maxProfiles).
        append(",useZipedFileLogger=").append(m_useZipedFileLogger).
        append(",turnWifiOn=").append(m_turnWifiOn).
        append(",connectivityServerUrl=").append(m_connectivityServerUrl).
        append(",socialServerUrl=").append(m_socialServerUrl).
        append(",crashServerUrl=").append(m_crashServerUrl).
        append(",enableToast=").append(m_enableToast).
        append(",diagnosticModeEnable=").append(m_diagnosticModeEnable).
        append(",diagnosticDurationInMinutes=").append(m_diagnosticDurationInMinutes).
        append(",curInetNotif=").append(m_curInetNotif).
        append(",playSound=").append(m_playSound).
		append(",quitButtonWasPressed=").append(m_quitButtonWasPressed).
		append(",WfAutomaticWiFiOnEnabled=").append(m_WfAutomaticWiFiOnEnabled).
		append(",WfSwitchWiFiFavoriteLocation=").append(m_WfSwitchWiFiFavoriteLocation).
		append(",WfSwitchWiFiPluggedIn=").append(m_WfSwitchWiFiPluggedIn).
		append(",WfSwitchWiFiSuspendMinutes=").append(m_WfSwitchWiFiSuspendMinutes).
		append(",WfSwitchWiFiOnSuspendMinutesAuto=").append(m_WfSwitchWiFiOnSuspendMinutesAuto).
		append(",WfSPOCSettingEnabled=").append(m_WfSPOCSettingEnabled).
		append(",WfBehaviorFileMaxItems=").append(m_WfBehaviorFileMaxItems);
		// A second statement on the same builder, so the text continues straight after
		// WfBehaviorFileMaxItems; the last two Wf labels start with an uppercase W although their
		// fields start with m_wf.
		sb.append(",WfBehaviorFileAlmostFullPercent=").append(m_WfBehaviorFileAlmostFullPercent).
	    append(",WfSwitchWiFiOffSuspendMinutesAuto=").append(m_WfSwitchWiFiOffSuspendMinutesAuto).
	    append(",WfWifiNotMovingSeconds=").append(m_WfWifiNotMovingSeconds).
	    append(",WfWifiNotMovingMeters=").append(m_WfWifiNotMovingMeters).
	    append(",WfWifiSecondsAfterExhausted=").append(m_WfWifiSecondsAfterExhausted).
	    append(",WfWifiMinBatteryWhileCharging=").append(m_WfWifiMinBatteryWhileCharging).
	    append(",WfWifiMinBatteryWhileNotCharging=").append(m_WfWifiMinBatteryWhileNotCharging).
	    append(",WfWifiMetersFromAutoOff=").append(m_WfWifiMetersFromAutoOff).
	    append(",WfServerTalkAlwaysTalk=").append(m_wfServerTalkAlwaysTalk).
	    append(",WfBehaviorMaxSeesionMinutes=").append(m_wfBehaviorMaxSeesionMinutes).
	    append(",showCredentialsDialog=").append(m_showCredentialsDialog).
	    append(",enableQuitMenu=").append(m_enableQuitMenu).
	    append(",showWakeupWifiDisabledNotif=").append(m_showWakeupWifiDisabledNotif);
	    
		return sb.toString();
	}	

	// Parcelable implementation
       public static final Parcelable.Creator<WeFiSettingsData> CREATOR = new Parcelable.Creator<WeFiSettingsData>()
       {
              // Android locates this factory through the public static field named CREATOR; each
              // call returns a new object filled by the private Parcel constructor.
              public WeFiSettingsData createFromParcel(Parcel in)
              {
                     return new WeFiSettingsData(in);
              }
              
              // Returns an array of the given length whose elements start as null.
              public WeFiSettingsData[] newArray(int size)
              {
                     return  new WeFiSettingsData[size];
              }
       };
       
       /** Constructor that takes a Parcel and gives you an object populated with its values */
       private WeFiSettingsData(Parcel parcels)
       {
              // Reading order must match the order the inherited writeToParcel used; since neither
              // method is overridden here, any field that has to survive parceling depends on
              // those inherited methods handling it.
              readFromParcel(parcels);
       }
}
