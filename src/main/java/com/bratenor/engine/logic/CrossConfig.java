/*
 * A single shared object that reads and writes settings in a cross-platform configuration store,
 * where each setting is a key under a slash-separated branch path. The constructor runs
 * createWfConfig, which creates the store at the current storage location, keeps a handle to it in
 * m_coreConf and registers this object as an observer of one path. Typed getters pass a default,
 * often taken from WeFiOverridePrefsDefaults, which the store returns when the value is absent.
 * Typed setters return false and log a warning when the store throws. When the observed
 * wifi_control enabled value changes, WfConfig_OnValueChanged copies it into the app's setting
 * changer.
 */
package com.bratenor.engine.logic;

import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.xcpt.WfException;

/**
 * wrapper class to manage calls to Cross config module
 */
class CrossConfig implements WfConfigObserverItf {
	/**
	 * Branch paths in the store; the on, off and on/trigger branches all sit under the
	 * wifi_control branch, and a setting's branch decides which of several same-named keys is
	 * meant.
	 */
	private static final String CONFIG_BRANCH_APP_SERVER = "/wefi/general/default_server";
	private static final String CONFIG_BRANCH_SERVER_TALK = "/wefi/runtime/server_talk";
	private static final String CONFIG_BRANCH_WIFI_CONTROL = "/wefi/preferences/wifi_control";
	private static final String CONFIG_BRANCH_WIFI_CONTROL_ON = "/wefi/preferences/wifi_control/on";
	private static final String CONFIG_BRANCH_WIFI_CONTROL_OFF = "/wefi/preferences/wifi_control/off";
	private static final String CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER = "/wefi/preferences/wifi_control/not_moving";
	private static final String CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER = "/wefi/preferences/wifi_control/on/trigger";
	private static final String RUNTIME_BRANCH_CARRIER_WIFI_CONTROL = "/wefi/runtime/carrier/wifi_control";
	
	private static final String CONFIG_BRANCH_SPOC_SETTINGS = "/wefi/preferences/spoc";
	
	private static final String CONFIG_BRANCH_SHOW_NOTIF_SETTINGS = "/wefi/preferences/notif";

	private static final String CONFIG_BRANCH_BEHAVIOR = "/wefi/preferences/behavior";
	private static final String CONFIG_BRANCH_UXT_CREATION_INTERVAL_SETTINGS = "/wefi/runtime/uxt";

	
	private static final String CONFIG_KEY_HOST = "host";
	private static final String CONFIG_KEY_PORT = "port";
	private static final String CONFIG_KEY_ENABLED = "enabled";

	/**
	 * Same key text as CONFIG_KEY_ENABLED; used with the wifi_control and carrier branches, while
	 * CONFIG_KEY_ENABLED is used with the spoc branch.
	 */
	private static final String CONFIG_KEY_WIFI_CONTROL_ENABLED = "enabled";
	private static final String CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION = "favoriteLocation";
	private static final String CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN = "pluggedIn";
	/**
	 * The key name has two S's as written, but the stored key text is what counts, so the stored
	 * string must not be changed without moving existing data.
	 */
	private static final String CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO = "suspendMinutesAuto";
	private static final String CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES = "suspendMinutes";
	private static final String CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING = "min_battery_while_charging";
	private static final String CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING = "min_battery_while_not_charging";
	private static final String CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF = "meters_from_auto_off";
	private static final String CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED = "seconds_after_exhausted";
	private static final String CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS = "seconds";
	private static final String CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS = "meters";
	
	private static final String CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF = "open";
	private static final String CONFIG_KEY_SHOW_OPN_WIFI_NOTIF = "opn";
	private static final String CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF = "captive";
	private static final String CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL = "clear_minutes";
	private static final String CONFIG_KEY_UXT_ENABLED_LOCALLY = "enabled_locally";
	private static final String CONFIG_KEY_UXT_CREATION_INTERVAL = "interval";
	
	
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Written by initConnectivityServer and returned by getConnectivityServerPort when no port is
     * stored.
     */
    private static final int DEFAULT_APP_SERVER_PORT = 80;
    /**
     * Despite the BRANCH prefix, these two are keys inside CONFIG_BRANCH_BEHAVIOR, not branch
     * paths.
     */
    private static final String CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS = "max_items";
    private static final String CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT = "almost_full_percent";

    private static final String CONFIG_KEY_BEHAVIOR_MAX_SESSION_MINUTES = "max_sess_minutes";
    
    private static final String CONFIG_KEY_SERVER_TALK_ALWAYS_TALK = "talk_always";
    
	/**
	 * The one instance handed out by unique(); built on the first call.
	 */
	private static CrossConfig s_unique;
	
	/**
	 * Handle to the store, set in createWfConfig; every getter and setter goes through it.
	 */
	private WfConfigItf m_coreConf;

	private CrossConfig(){
		createWfConfig(); 
	}
	
	/**
	 * The first call builds the instance, which creates the store and registers the observer;
	 * every later call returns that same object.
	 */
	public static CrossConfig unique(){
		if (s_unique == null){
			s_unique = new CrossConfig();
			
			LOG.i("CrossConfig instance created");
		}
		return s_unique;
	}

	/**
	 * CreateWfConfig must run before GetConfig, and the observer can only be added once m_coreConf
	 * holds the store. Throwable is caught so the constructor never throws; a failure goes to
	 * ErrorReportsMngr.
	 */
	private void createWfConfig() {
		try {
			//create WfConfig instance
			CoreFactory.CreateWfConfig(SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), null);
			m_coreConf = CoreFactory.GetConfig();
			
			addWfConfigObservers();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	
	private void addWfConfigObservers(){
		try {
			// This path is the wifi_control branch plus the enabled key, and must match the string
			// compared in WfConfig_OnValueChanged, or changes will not be seen.
			m_coreConf.AddObserver("/wefi/preferences/wifi_control/enabled", this);
		} catch (WfException e) {
			LOG.e("CrossConfig.addWfConfigObservers - failed to add WfConfig Observer");
			e.printStackTrace();
		}
	}
		
	/**
	 * @param host
	 * @throws WfException
	 */
	public void initConnectivityServer(String host) throws WfException {
		LOG.i("initConnectivityServer: host=",host);
		
		// The key item must be opened before values are set on it and closed afterwards, so Close
		// is in the finally block and runs only when an item was obtained.
		WfConfigKeyItf key = null;
		try {
			key = m_coreConf.GetItemByAbsolutePath(CONFIG_BRANCH_APP_SERVER);
			// Unlike the setters, which return false, a missing server branch here reaches the
			// caller as a WfException.
			if (key == null)
				throw new WfException("Could not get default server key ");
			
			key.Open();
			key.SetString(CONFIG_KEY_HOST, host);
			// Setting a host always resets the port to 80, whatever port was stored before.
			key.SetInt32(CONFIG_KEY_PORT, DEFAULT_APP_SERVER_PORT);
		}
		finally  {
			if (key != null)
				key.Close();
		}
	}
	
	public void resetConnectivityServer(){
		// Only the host is removed, so getConnectivityServerUrl falls back to the override
		// default, while the stored port (80 after initConnectivityServer) stays.
		unique().removeWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_HOST);
	}
	
	/**
	 * Resets the user's choice of approving open networks
	 * <p>
	 * Meaning: Deletes the corresponding value 'user_conn_filter'
	 */
	public void resetApproveAnyOpenNetwork(){
		// With the value gone, getApproveOpenNetworksEnabled falls back to its override-derived
		// default.
		unique().removeWfConfig("/wefi/preferences", "user_conn_filter");
	}
	
	public String getConnectivityServerUrl(){
		// When no host is stored, the URL from WeFiOverridePrefsDefaults is returned instead.
		return getWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_HOST, WeFiOverridePrefsDefaults.getInstance().engine_getAppServerURL());
	}

	public int getConnectivityServerPort(){
		return getWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_PORT, DEFAULT_APP_SERVER_PORT);
	}
	
	/**
	 * The getWfConfig overloads are picked by the default's type: boolean reads GetBoolean, int
	 * reads GetInt32, long reads GetInt64 and String reads GetString.
	 */
	private boolean getWfConfig(String branch, String key, boolean defaultVal){
		return m_coreConf.GetBoolean(branch, key, defaultVal); 
	}
	
	/**
	 * @param branch
	 * @param key
	 * @param value
	 * @return true means success
	 */
	private boolean setWfConfig(String branch, String key, boolean value){
		// Only WfException is caught; the failure is logged as a warning and turned into a false
		// result.
		try {
			m_coreConf.SetBoolean(branch, key, value);
			return true;
	
		} catch (WfException e) {
			LOG.w("caught error trying to save wfConfig ", branch, " with key ", key, " with value ",value);
			return false;
		}
	}
	
	private int getWfConfig(String branch, String key, int defaultVal){
		return m_coreConf.GetInt32(branch, key, defaultVal);
	}

	private long getWfConfig(String branch, String key, long defaultVal){
		return m_coreConf.GetInt64(branch, key, defaultVal); 
	}
	
	/**
	 * @param branch
	 * @param key
	 * @param value
	 * @return true means success
	 */
	private boolean setWfConfig(String branch, String key, int value){
		try {
			m_coreConf.SetInt32(branch, key, value);
			return true;
	
		} catch (WfException e) {
			LOG.w("caught error trying to save wfConfig ", branch, " with key ", key, " with value ",value);
			return false;
		}
	}
	
	private String getWfConfig(String branch, String key, String defaultVal){
		return m_coreConf.GetString(branch, key, defaultVal);
	}

	
	/**
	 * @param branch
	 * @param key
	 * @param value
	 * @return true means success
	 */
	private boolean setWfConfig(String branch, String key, String value){
		try {
			m_coreConf.SetString(branch, key, value);
			return true;
	
		} catch (WfException e) {
			LOG.w("caught error trying to save wfConfig ", branch, " with key ", key, " with value ",value);
			return false;
		}
	}

	/**
	 * A branch with no item is skipped silently; a WfException is logged, not thrown. The item is
	 * closed in finally whenever it was obtained.
	 */
	public void removeWfConfig(String branch, String key) {
		WfConfigKeyItf item = null;
		
		try {
			item = m_coreConf.GetItemByAbsolutePath(branch);
			if (item != null){
				item.Open();
				item.RemoveValue(key);
			}
			
		} catch (WfException e) {
			LOG.w("Could not erase ", branch, "/", key, ".error ", e);
			
		} finally {
			if (item != null)
				item.Close();
		}
		
	}
	
	/**
	 * Reads as true when no value is stored.
	 */
	public boolean getAutomaticWiFiOnEnabled(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_ENABLED, true);
	}
	public long getAutomaticWiFiOnSuspendTime(){
		// The 0L literal selects the long overload, so this reads a 64-bit value; a plain 0 would
		// read it as Int32 instead.
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, "enabled_change_time_stamp", 0L);
	}
	/**
	 * A runtime carrier branch, separate from the user preference under wifi_control, with the
	 * same key and a default of true.
	 */
	public boolean getCarrierAutomaticWiFiOnEnabled(){
		return getWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_ENABLED, true);
	}
	public boolean setAutomaticWiFiOnEnabled(boolean newValue){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_ENABLED, newValue);
	}
	
	
	/**
	 * Gets 'should show notification' setting for event when opened wifi spots are available in the vicinity
	 */
	public int getShowOpenNetworkNotif(){
		return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF, WeFiOverridePrefsDefaults.getInstance().engine_getShowOpenNetworksAvlNotification());
	}
	/**
	 * Sets 'should show notification' setting for event when opened wifi spots are available in the vicinity
	 * @param toShow
	 */
	public boolean setShowOpenNetworkNotif(int toShow){
		return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF, toShow);
	}
	/**
	 * Gets 'should show notification' setting for event when opn wifi spots are available in the vicinity
	 */
	public int getShowOpnNetworkNotif(){
		return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPN_WIFI_NOTIF, WeFiOverridePrefsDefaults.getInstance().engine_getShowOpnNetworksAvlNotification());
	}
	
	/**
	 * Sets 'should show notification' setting for event when Opn wifi spots are available in the vicinity
	 * @param toShow
	 */
	public boolean setShowOpnNetworkNotif(int toShow){
		return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPN_WIFI_NOTIF, toShow);
	}	
	/**
	 * Gets 'should show notification' setting for event when captive wifi spots are available in the vicinity
	 */
	public int getShowCaptiveNetworkNotif(){
		return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF, WeFiOverridePrefsDefaults.getInstance().engine_getShowCaptiveNetworksAvlNotification());
	}
	
	/**
	 * Sets 'should show notification' setting for event when Captive wifi spots are available in the vicinity
	 * @param toShow
	 */
	public boolean setShowCaptiveNetworkNotif(int toShow){
		return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF, toShow);
	}
	
	/**
	 * Stored as an int rather than a boolean; reads as 1 when absent.
	 */
	public int getWfUtxEnabledLocally(){
		return getWfConfig(CONFIG_BRANCH_UXT_CREATION_INTERVAL_SETTINGS, CONFIG_KEY_UXT_ENABLED_LOCALLY, 1);
	}
	
	public boolean setWfUtxEnabledLocally(boolean enable){
		// Maps the flag to 1 or 0 so it matches the int read by getWfUtxEnabledLocally.
		int newVal = 0;
		if (enable)
			newVal = 1;
		return setWfConfig(CONFIG_BRANCH_UXT_CREATION_INTERVAL_SETTINGS, CONFIG_KEY_UXT_ENABLED_LOCALLY, newVal);
	}
	
	public int getWfUtxCreationInterval(){
		return getWfConfig(CONFIG_BRANCH_UXT_CREATION_INTERVAL_SETTINGS, CONFIG_KEY_UXT_CREATION_INTERVAL, WeFiOverridePrefsDefaults.getInstance().engine_getUtxCreationInterval());
	}
	
	public boolean setWfUtxCreationInterval(int minutes){
		return setWfConfig(CONFIG_BRANCH_UXT_CREATION_INTERVAL_SETTINGS, CONFIG_KEY_UXT_CREATION_INTERVAL, minutes);
	}
	
	/**
	 * Gets number of minutes after which a shown notification is cleared
	 */
	public int getWfClearNotificationInterval(){
		return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL, WeFiOverridePrefsDefaults.getInstance().engine_getClearNotificationInterval());
	}
	
	/**
	 * Sets clear notifications interval in minutes 
	 * @param minutes
	 * @return <code>true</code> if operation was successful, <code>false</code> otherwise
	 */
	public boolean setWfClearNotificationInterval(int minutes){
		return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL, minutes);
	}
	
	public boolean getSPOCSettingEnabled(){
		return getWfConfig(CONFIG_BRANCH_SPOC_SETTINGS, CONFIG_KEY_ENABLED, WeFiOverridePrefsDefaults.getInstance().engine_getShowSuggestedSpots());
	}
	
	public void setSPOCSettingEnabled(boolean showNotification){
		// The save result is dropped, so a failed write is only logged and the caller cannot see
		// it.
		setWfConfig(CONFIG_BRANCH_SPOC_SETTINGS, CONFIG_KEY_ENABLED, showNotification);
	}
	
	public boolean setSwitchWiFiFavoriteLocation(boolean enable){
		// Trigger flags live under the on/trigger branch and read as true when absent.
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION, enable);
	}
	
	public boolean getSwitchWiFiFavoriteLocation(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION, true);
	}
	
	public boolean setSwitchWiFiPluggedIn(boolean enable){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN, enable);
	}
	
	public boolean getSwitchWiFiPluggedIn(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN, true);
	}
	
	public boolean setSwitchWiFiSuspendMinutes(int minutes) {	
		// The plain suspend minutes live in the wifi_control branch itself; the auto variants
		// below share one key name in the on and off branches and are told apart only by branch.
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES, minutes);
	}
	
	public int getSwitchWiFiSuspendMinutes(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiSuspendMinutes());
	}
	
	public boolean setSwitchWiFiOnSuspendMinutesAuto(int minutes) {	
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, minutes);
	}
	
	public int getSwitchWiFiOnSuspendMinutesAuto(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiOnSuspendMinutesAuto());
	}

	public boolean setSwitchWiFiOffSuspendMinutesAuto(int minutes) {	
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, minutes);
	}
	
	public int getSwitchWiFiOffSuspendMinutesAuto(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiOffSuspendMinutesAuto());
	}
	
	public boolean setSwitchWiFiMinBatteryWhileCharging(int percents){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING, percents);
	}
	
	public int getSwitchWiFiMinBatteryWhileCharging(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiMinBatteryWhileCharging());
	}
	
	public boolean setSwitchWiFiMinBatteryWhileNotCharging(int percents){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING, percents);
	}
	
	public int getSwitchWiFiMinBatteryWhileNotCharging(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiMinBatteryWhileNotCharging());
	}
	
	public boolean setMetersFromAutoWifiOff(int meters){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF, meters);
	}
	
	public int getMetersFromAutoWifiOff(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF, WeFiOverridePrefsDefaults.getInstance().engine_getSwitchWifiMetersFromAutoOff());
	}
	
	public boolean setWifiOffSecondsAfterExhausted(int seconds){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED, seconds);
	}
	
    public boolean setBehaviorFileMaxItems(int maxItems){
    	return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS, maxItems);
    }
    
    public int getBehaviorFileMaxItems(){
    	// Reads as 300 when no value is stored.
    	return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS, 300);
    }
	
    public boolean setBehaviorFileAlmostFullPercent(int percents){
    	return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT, percents);
    }
    
    public int getBehaviorFileAlmostFullPercent(){
    	// Reads as 80 when no value is stored.
    	return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT, 80);
    }
	
	public int getWifiOffSecondsAfterExhausted(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED, WeFiOverridePrefsDefaults.getInstance().engine_getWifiOffSecondsAfterExhausted());
	}
	
	public boolean setNotMovingSeconds(int seconds){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS, seconds);
	}
	
	public int getNotMovingSeconds(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS, WeFiOverridePrefsDefaults.getInstance().engine_getNotMovingSeconds());
	}
	
	public boolean setNotMovingMeters(int meters){
		return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS, meters);
	}
	
	public int getNotMovingMeters(){
		return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS, WeFiOverridePrefsDefaults.getInstance().engine_getNotMovingMeters());
	}
	
	public boolean getApproveOpenNetworksEnabled(){
		boolean bVal = false;
		// The setting is stored as a string. The default is derived: if the override default
		// approves open networks, it is "none", otherwise "server".
		String cv = getWfConfig("/wefi/preferences", "user_conn_filter", WeFiOverridePrefsDefaults.getInstance().engine_getApproveOpenNetworks() ? "none" : "server");
		// Only the exact string "none" means enabled; "server", an empty string or any other
		// stored text gives false.
		bVal = cv.equals("none") ? true : false;
		return bVal;
	}
	
	/**
	 * Set user connection filter preference to either local 'open networks are approved' or 'server decides'
	 * @param newValue
	 * @return save result
	 */
	public boolean setApproveOpenNetworksEnabled(boolean newValue) {
		// Writes the same two strings that getApproveOpenNetworksEnabled tests, true to "none" and
		// false to "server".
		return setWfConfig("/wefi/preferences", "user_conn_filter", newValue ? "none" : "server");
	}

	public boolean setWfServerTalkAlwaysTalk(int serverTalkAlwaysTalk) {
		return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ALWAYS_TALK, serverTalkAlwaysTalk);
		
	}

	public int getWfServerTalkAlwaysTalk() {
		return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ALWAYS_TALK, WeFiOverridePrefsDefaults.getInstance().engine_getWfServerTalkAlwaysTalk());
	}
	
	
	/**
	 *  returns the time that it takes for a WeFi Vicinity (wifiIntel) session to end
	 * @return wefiMaxSessionMinutes
	 */
	public int getWfBehaviorMaxSeesionMinutes() {
		// return 60 if value does not exist in the config
		return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_BEHAVIOR_MAX_SESSION_MINUTES, 60);
	}

	/**
	 * Sets what the time that it takes for a WeFi Vicinity session to end should
	 * @param wfBehaviorMaxSeesionMinutes
	 * @return result
	 */
	public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes) {
		return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_BEHAVIOR_MAX_SESSION_MINUTES, wfBehaviorMaxSeesionMinutes);		
	}
	
	/**
	 * @return the server connectivity filter settings, empty if not set
	 */
	public String getConnectivitySettings(){
		// The empty-string default lets callers tell "not set" apart from a stored value.
		return getWfConfig("/wefi/runtime/conn_filter", "server", "");
	}
	
	public int getPolicyId(){
		// Gives 0 when no policy id is stored.
		return getWfConfig("/wefi/runtime/policy", "id", 0); 
	}
	
	/**
	 * Stores the "Turn on WiFi on Startup" preference
	 * <p>
	 * @param turnWiFiOnPref
	 * <p>
	 * @return true means success
	 */
	public boolean setTurnWiFiOnStartup(TurnWiFiOnPref turnWiFiOnPref) {
		boolean result = false;
		
		// The enum is stored as the boolean key wefiStart in the on/trigger branch, so only two of
		// its values can be kept.
		switch (turnWiFiOnPref) {
			case ALWAYS_TURN_ON:
				result = setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", true);
				break;
			case NEVER_TURN_ON:
				result = setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", false);
				break;
			// Any other value writes nothing, so result stays false.
			default:/* UNKNOWN: nothing is saved */
				LOG.w("initConfigValues: can't setTurnWiFiOnStartup with value TurnWiFiOnPref = " + turnWiFiOnPref.value());
				break;
		}
		
		return result;
	}

	public TurnWiFiOnPref getTurnWiFiOnStartup() {
		// The default is true only if the override value maps to ALWAYS_TURN_ON; any other mapped
		// value gives a default of false.
		TurnWiFiOnPref defaultOption = TurnWiFiOnPref.fromInt(WeFiOverridePrefsDefaults.getInstance().engine_getWiFiOnStartup());
		boolean result = getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", defaultOption.equals(TurnWiFiOnPref.ALWAYS_TURN_ON));
		// The result is always one of the two stored states; a false, whether stored or by
		// default, is reported as NEVER_TURN_ON.
		return result ? TurnWiFiOnPref.ALWAYS_TURN_ON : TurnWiFiOnPref.NEVER_TURN_ON;
	}

	/**
	 * Creation and removal events are not acted on; only changes are handled.
	 */
	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
	}

	@Override
	public void WfConfig_OnValueChanged(String fullPath,
			WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		// Only the single path registered in addWfConfigObservers is handled; other paths are
		// ignored.
		if (fullPath.equals("/wefi/preferences/wifi_control/enabled")) {
			// The current setting is kept as a fallback in case the new value cannot be read as an
			// Int32.
			int val = SingleWeFiApp.settingChanger().getWfAutomaticWiFiOnEnabled() ? 1 : 0;
			try {
				val = newValue.GetInt32();
			} catch (WfException e) {
				LOG.e("CrossConfig.WfConfig_OnValueChanged - failed on \"/wefi/preferences/wifi_control/enabled\" ");
				e.printStackTrace();
			}
			// Any nonzero value counts as enabled; for example, 1 or 2 gives true and 0 gives
			// false.
			SingleWeFiApp.settingChanger().setWfAutomaticWiFiOnEnabled(val == 0 ? false : true);
		}
		
	}

	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
	}

}
