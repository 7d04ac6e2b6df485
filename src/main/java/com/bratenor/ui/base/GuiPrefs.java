/*
 * Keeps the GUI's settings in a preference file named "gui_prefs_file" through the Prefs base
 * class. Each getter reads its key from WeFiOverridePrefsDefaults and falls back to that class's
 * default, and the matching setter writes the same key. A static initializer runs once when the
 * class loads: it copies an older preference file, then reads each listed setting and writes it
 * back. Callers use getInstance, which builds one shared object on first use. The crash server URL
 * lives only in memory, and the tutorial check updates the stored version every time it runs.
 */
package com.bratenor.ui.base;

import android.content.Context;
import android.util.Log;

import com.bratenor.infra.Prefs;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

/**
 * Pairs each key name with its default, both from WeFiOverridePrefsDefaults, so a stored value
 * always wins over the default when one exists.
 */
public class GuiPrefs extends Prefs implements IGuiPrefs {
    private GuiPrefs(Context ctx) {
    	super(ctx);
    }
    /**
     * Takes its Context from the SingleWeFiApp singleton, so that singleton must be usable before
     * this class is first touched, including during its static initializer.
     */
    private GuiPrefs() {
    	super(SingleWeFiApp.getInstance().App());
    }
    
    /**
     * Held as the interface type and created lazily. The static block builds a separate instance
     * and never assigns this field.
     */
    private static IGuiPrefs m_unique = null;    
    private static LoggerWrapper LOG = LoggerWrapper
	.getLogger( LogSection.Gui);
    
    /**
     * The first call creates and logs the instance, and every later call returns that same object.
     * Class loading, and so the static block, finishes before this method first runs.
     */
    public static IGuiPrefs getInstance() {
		if (m_unique == null) {
			m_unique = new GuiPrefs();
			LOG.i("GuiPrefs instance created");
		}

		return m_unique;
	}
    // Re-store every preference so the stored values follow the current defaults
    static
    {
    	try{
    		// A throwaway instance used only for the migration below. Building it here runs the
    		// private constructor during class initialization.
    		GuiPrefs prfs=new GuiPrefs();
    		// Runs before any of the read-then-write pairs, so it comes first in the migration
    		// order.
    		SingleWeFiApp.getInstance().copyOldPreferenceToNewFile("gui_prefs_file.xml");
    		// Each pair reads the stored value, or the default if the key is absent, and writes it
    		// back. A missing key therefore gets the default stored permanently. For example, with
    		// no stored key and a default of true, true is written, and later launches read true
    		// even if the default becomes false. Keys that already hold a value are rewritten
    		// unchanged.
    		prfs.setEnableFeedbackMenu(prfs.getEnableFeedbackMenu());
    		prfs.setShowDiagnosticSettings(prfs.getShowDiagnosticSettings());
    		prfs.setShowDiagnosticForeverDuration(prfs.getShowDiagnosticForeverDuration());
    		prfs.setShowSoundCheckbox(prfs.getShowSoundCheckbox());
    		prfs.setShowWiFiOnStartupSettings(prfs.getShowWiFiOnStartupSettings());
    		prfs.setShowWiFiSleepPolicySettings(prfs.getShowWiFiSleepPolicySettings());
    		prfs.setEULAExtendedAgreement(prfs.getEULAExtendedAgreement());
    		prfs.setShowNotificationPref(prfs.getShowNotificationPref());
    		prfs.setShowScoreboard(prfs.getShowScoreboard());
    		prfs.setShowOpenNetworksPref(prfs.getShowOpenNetworksPref());
    		prfs.setShowWefiOnStartup(prfs.getShowWefiOnStartup());
    		prfs.setShowAutomaticWiFi(prfs.getShowAutomaticWiFi());
    		prfs.setPrimaryActivity(prfs.getPrimaryActivity());
    		prfs.setHomeNextActivity(prfs.getHomeNextActivity());
    		prfs.setFindWifiNextActivity(prfs.getFindWifiNextActivity());
    		prfs.setSpotsNextActivity(prfs.getSpotsNextActivity());
    		prfs.setEnableSpotsList(prfs.getEnableSpotsList());
    		prfs.setTutorialVersion(prfs.getTutorialVersion());
    		prfs.setShowSpotsList(prfs.getShowSpotsList());
    		prfs.setTutorialHasBeenShown(prfs.getTutorialHasBeenShown());
    		prfs.setDistanceUnits(prfs.getDistanceUnits());
    	}catch(Exception ex){
    		LOG.e(Log.getStackTraceString(ex));
    	}
    }
    public void setEnableFeedbackMenu(boolean newVal) {
		this.setBoolean(WeFiOverridePrefsDefaults.ui_getEnableFeedbackMenuKey(), newVal);
	}

	public boolean getEnableFeedbackMenu() {
		return this.getBoolean(
				WeFiOverridePrefsDefaults.ui_getEnableFeedbackMenuKey(),
				WeFiOverridePrefsDefaults.getInstance()
						.ui_getEnableFeedbackMenu());
	}
	public boolean getShowDiagnosticSettings() {
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowDiagnosticSettingsKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowDiagnosticSettings());
	}

	/**
	 * Private setters like this one are called only by the static block in the code shown. Outside
	 * callers can read these flags but cannot change them.
	 */
	private void setShowDiagnosticSettings(boolean show) {
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowDiagnosticSettingsKey(),
				show
		);
	}
	
	public boolean getShowDiagnosticForeverDuration() {
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowDiagnosticForeverDurationKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowDiagnosticForeverDuration());
	}

	private void setShowDiagnosticForeverDuration(boolean show) {
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowDiagnosticForeverDurationKey(),
				show
		);
	}
	
	public boolean getShowSoundCheckbox() {
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowSoundKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowSoundCheckbox());
	}

	private void setShowSoundCheckbox(boolean show) {
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowSoundKey(),
				show
		);
	}
	
	public boolean getShowWiFiOnStartupSettings() {
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowWifiOnStartupSettingKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowWifiOnStartupSetting());
	}

	private void setShowWiFiOnStartupSettings(boolean show) {
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowWifiOnStartupSettingKey(),
				show
		);
	}
	
	public boolean getShowWiFiSleepPolicySettings() {
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowWifiSleepPolicySettingKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowWifiSleepPolicySetting());
	}

	private void setShowWiFiSleepPolicySettings(boolean show) {
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowWifiSleepPolicySettingKey(),
				show
		);
	}
	
	
	public boolean getEULAExtendedAgreement(){
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getExtendedAgreementSettingKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getEnableExtendedAgreement());
	}
	private void setEULAExtendedAgreement(boolean extended){
		setBoolean(
			WeFiOverridePrefsDefaults.ui_getExtendedAgreementSettingKey(),
			extended);
	}
	
	public boolean getShowNotificationPref(){
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowNotificationSettingKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowNotificationSettings());
	}
	private void setShowNotificationPref(boolean show){
		setBoolean(
			WeFiOverridePrefsDefaults.ui_getShowNotificationSettingKey(),
			show);
	}
	
	//method for reading show_scoreboard setting
	public boolean getShowScoreboard(){
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowHomescreenScoreboardKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowScoreboard());
	}
	//method for writing show_scoreboard setting
	public void setShowScoreboard(boolean toShow){
		setBoolean(
				WeFiOverridePrefsDefaults.ui_getShowHomescreenScoreboardKey(), 
				toShow);
	}
	
	public boolean getShowOpenNetworksPref(){
		return getBoolean(
				WeFiOverridePrefsDefaults.ui_getShowApproveOpenNetworksKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowApproveOpenNetworks());
	}
	private void setShowOpenNetworksPref(boolean show){
		setBoolean(
			WeFiOverridePrefsDefaults.ui_getShowApproveOpenNetworksKey(),
			show);
	}
	
	public boolean getShowWefiOnStartup(){
		return getBoolean(WeFiOverridePrefsDefaults.ui_getShowWefiOnStartupKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowWefiOnStartup());
	}
	private void setShowWefiOnStartup(boolean show){
		setBoolean(
			WeFiOverridePrefsDefaults.ui_getShowWefiOnStartupKey(),
			show);
	}
	
	public boolean getShowAutomaticWiFi(){
		return getBoolean(WeFiOverridePrefsDefaults.ui_getShowAutomaticWifiKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowAutomaticWifiConfig());
	}
	private void setShowAutomaticWiFi(boolean show){
		setBoolean(
			WeFiOverridePrefsDefaults.ui_getShowAutomaticWifiKey(),
			show);
	}
	
	/**
	 * Integer settings follow the same pattern as the boolean ones, using getInt and setInt with a
	 * default from the defaults instance.
	 */
	public int  getPrimaryActivity(){
		return getInt(WeFiOverridePrefsDefaults.ui_getPrimaryActivityKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getPrimaryActivity());
	}
	private void setPrimaryActivity(int set){
		setInt(WeFiOverridePrefsDefaults.ui_getPrimaryActivityKey(),set);
	}
	
	public int getHomeNextActivity()
	{
		return getInt(WeFiOverridePrefsDefaults.ui_getHomeNextActivityKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getHomeNextActivity());
	}
	private void setHomeNextActivity(int set)
	{
		setInt(WeFiOverridePrefsDefaults.ui_getHomeNextActivityKey(),set);
	}
	
	public int getFindWifiNextActivity()
	{
		return getInt(
				WeFiOverridePrefsDefaults.ui_getFindWifiNextActivityKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getFindWifNextActivity());
	}
	private void setFindWifiNextActivity(int set)
	{
		setInt(WeFiOverridePrefsDefaults.ui_getFindWifiNextActivityKey(), set);
	}
	public int getSpotsNextActivity()
	{
		return getInt(WeFiOverridePrefsDefaults.ui_getSpotsNextActivityKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getSpotsNextActivity());
	}
	private void setSpotsNextActivity(int set)
	{
		setInt(WeFiOverridePrefsDefaults.ui_getSpotsNextActivityKey(),set);
	}
	public boolean getEnableSpotsList(){
		return getBoolean(WeFiOverridePrefsDefaults.ui_getEnableSpotsListKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getEnableSpotsList());
	}
	private void setEnableSpotsList(boolean enable){
		setBoolean(WeFiOverridePrefsDefaults.ui_getEnableSpotsListKey(), enable);
	}
	/**
	 * Private, so the stored tutorial version is reached from outside only through
	 * needShowTutorialVersion.
	 */
	private int getTutorialVersion(){
		return getInt(WeFiOverridePrefsDefaults.ui_getTutorialVersionKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getTutorialVersion());
	}
	private void setTutorialVersion(int ver){
		setInt(WeFiOverridePrefsDefaults.ui_getTutorialVersionKey(),ver);
	}
	/**
	 * Returns true when the stored version is below the current default, then stores the default.
	 * A second call therefore returns false. For example, stored 2 and default 3 gives true and
	 * writes 3, and the next call compares 3 < 3 and gives false. On a fresh install the static
	 * block has already written the default, so the first call also returns false.
	 */
	public boolean needShowTutorialVersion(){
		boolean needShow = getTutorialVersion()<
				WeFiOverridePrefsDefaults.getInstance().ui_getTutorialVersion();
		LOG.d("GuiPrefs.needShowTutorialVersion - old version - ",getTutorialVersion(),
				", version - ",WeFiOverridePrefsDefaults.getInstance().ui_getTutorialVersion(),", need -",needShow);
		setTutorialVersion(WeFiOverridePrefsDefaults.getInstance().ui_getTutorialVersion());
		return needShow;
	}
	/**
	 * The default comes from ui_getShowWefiNetworks, even though the key is the spots-list key.
	 */
	public boolean getShowSpotsList(){
		return getBoolean(WeFiOverridePrefsDefaults.ui_getShowSpotsListKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getShowWefiNetworks());
	}
	private void setShowSpotsList(boolean show){
		setBoolean(WeFiOverridePrefsDefaults.ui_getShowSpotsListKey(), show);
	}
	/**
	 * Public, unlike most setters here, so the UI can record that the tutorial was shown. The
	 * static block also rewrites this value at load.
	 */
	public void setTutorialHasBeenShown(boolean isShown) {
		setBoolean(WeFiOverridePrefsDefaults.ui_getTutorialHasBeenShownKey(),isShown);
	}
	public boolean getTutorialHasBeenShown() {
		return getBoolean(WeFiOverridePrefsDefaults.ui_getTutorialHasBeenShownKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getTutorialHasBeenShown());
	}
	/**
	 * Kept only in memory, never written to the preference file. It is null until
	 * setCrashServerUrl is called in the current process.
	 */
	private String m_crashServerUrl=null;
	@Override
	public String getCrashServerUrl() {
		return m_crashServerUrl;
	}

	@Override
	public void setCrashServerUrl(String crashServer) {
		m_crashServerUrl=crashServer;
	}
	/**
	 * Stored as a long under its own key. This value is not part of the static migration.
	 */
	@Override
	public void setLastUnSeccessfullCrashTry(long lastTry) {
		this.setLong(WeFiOverridePrefsDefaults.ui_getLastUnseccessfullCrashSentKey(),lastTry);
		
	}
	@Override
	public long getLastUnSeccessfullCrashTry() {
		// The default is read from a static method, not from the defaults instance used by most
		// getters.
		return getLong(WeFiOverridePrefsDefaults.ui_getLastUnseccessfullCrashSentKey(),
				WeFiOverridePrefsDefaults.ui_getLastUnseccessfullCrashSent());
	}

	/**
	 * Returned without an extension through getPrefFileName. The static block passes the ".xml"
	 * form of the same name to the copy step.
	 */
	private static final String GUI_PREFS_FILE_NAME = "gui_prefs_file";

	@Override
	protected String getPrefFileName() {
		return GUI_PREFS_FILE_NAME;
	}
	
	/**
	 * Reads the stored integer and converts it with DistanceUnits.getDistanceUnits. If the key is
	 * absent, the static default from ui_getDistanceUnits is converted instead.
	 */
	@Override
	public DistanceUnits getDistanceUnits() {
		return DistanceUnits.getDistanceUnits(
				getInt(WeFiOverridePrefsDefaults.ui_getDistanceUnitsKey(),
					WeFiOverridePrefsDefaults.ui_getDistanceUnits()));
	}
	/**
	 * Stores units.getValue(), so passing null throws a NullPointerException before anything is
	 * written.
	 */
	@Override
	public void setDistanceUnits(DistanceUnits units) {
		setInt(WeFiOverridePrefsDefaults.ui_getDistanceUnitsKey(),
				units.getValue());
	}
	/**
	 * A stored URL overrides the default from the defaults instance. This setting is not rewritten
	 * by the static block, so its default is never copied into the file here.
	 */
	@Override
	public String getFindWiFiServerUrl() {
		return  getString(WeFiOverridePrefsDefaults.ui_getFindWiFiServerUrlKey(),
				WeFiOverridePrefsDefaults.getInstance().ui_getFindWiFiServerUrl());
	}

	@Override
	public void setFindWiFiServerUrl(String url) {
		LOG.d("EnginePrefs.setCrashServerUrl: ",url);
		setString(WeFiOverridePrefsDefaults.ui_getFindWiFiServerUrlKey(),url);
		
	}
}
