/*
 * Wraps a WiFiCoreMethods handle with the commands of WiFiCommands: creating, enabling, disabling
 * and removing Wi-Fi network profiles, starting scans, and reading the connection, supplicant and
 * overall Wi-Fi state. Profiles created here are marked by a priority at or below BASE_PRIORITY,
 * and removal, status checks and pruning use that mark to tell them apart from other profiles. The
 * configured-network list is cached in m_lastApProfiles and re-read only when m_profilesChanged or
 * the listener reports a change; the private wrappers around the manager's mutating calls mark the
 * cache stale. Profile changes go to a ProfilesTracker on the ENGINE_CORE thread and are reported
 * to the registered OsRequestLstnr, while scanning and the add-and-enable step of connect share
 * one static lock.
 */
package com.bratenor.engine.wifi;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.ProfilesTracker;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.TMobileHotspotState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WiFiCmdsImpl implements WiFiCommands{
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
	
	/**
	 * Profiles whose raw SSID string, quotes included, is longer than this are dropped from the
	 * cached list in getConfiguredNets.
	 */
	private static final int MAX_SSID_LENGTH = 42;
	
	/**
	 * Sentinel meaning m_nextPriority has not been computed yet; setNextHighPriority only does
	 * work while the field still holds it.
	 */
	private static final int INVALID_PRIORITY = -1;
	/**
	 * Ceiling that marks a profile as created here: a priority at or below it counts as such in
	 * getProfileStatus, removeProfile, removeOldProfiles, decideProfileStatus and
	 * isManuallyCreatedProfile.
	 */
	private static final int BASE_PRIORITY = -100000;
	
	/**
	 * A call to the private disableAllNetworks that comes less than this many milliseconds after
	 * the last call that actually ran counts against the tolerance below.
	 */
	private static final int DISABLE_PROFILES_CALLS_GUARD_MILLISECONDS = 2000; 
	/**
	 * Rapid calls allowed in a row: after a call that follows a gap, the next five rapid calls
	 * still run (counter 1 to 5) and the sixth (counter 6 > 5) and later ones are dropped until a
	 * call arrives outside the window.
	 */
	private static final int DISABLE_PROFILES_TOLERANCE = 5;
	
	/**
	 * Static, so scan() and the addNetwork-and-enable block of connect never overlap, even across
	 * instances of this class.
	 */
	private static final Object SCAN_CONNECT_LOCK = new Object();
	
	/**
	 * Written by getSupplicantState and getWiFiState; resolveWiFiState starts from it when the
	 * supplicant state gives no new answer.
	 */
	private WiFiState m_lastKnownWiFiState = WiFiState.UNKNOWN;
	private WiFiCoreMethods m_wifiMngr;
	/**
	 * Cached result of the last successful profile read, already stripped of null and over-long
	 * SSIDs; returned as-is while profilesChanged() reports no change.
	 */
	private List<WifiConfiguration> m_lastApProfiles = new ArrayList<WifiConfiguration>();
	/**
	 * Priority for the next automatically created profile; once computed it only moves downward,
	 * so each such profile gets a lower, distinct value at or below BASE_PRIORITY.
	 */
	private int m_nextPriority = INVALID_PRIORITY;
    private OsRequestLstnr m_osReqLstnr;
    /**
     * Start time of the last private disableAllNetworks call that got past the guard; dropped
     * calls do not update it.
     */
    private long m_lastDisableNetworksStartTime = 0;
    /**
     * Count of consecutive calls that came inside the guard window; reset to 0 by the first call
     * after a gap.
     */
    private long m_disableNetworksTolerance = 0;
    
    /**
     * Last supplicant state read by getSupplicantState; readyToConnect re-reads only while this is
     * still UNINITIALIZED.
     */
    private SupplicantState m_lastSupState = SupplicantState.UNINITIALIZED;
    private ProfilesTracker m_profsTrckr;

    /**
     * Profile most recently enabled through connectNetworkConfiguration; it is the one considered
     * for removal on the next connect or on disconnect.
     */
    private WifiConfiguration m_lastCreatedProfile;
    
    // Flag that tells us if new profiles have been added/removed/changed.
    // Initialize as true so the framework will update its cache the first time.
    private boolean m_profilesChanged = true;
    
    /**
     * Turns the profile status into a one-letter code for log lines, e.g. CURRENT gives C and
     * DISABLED gives D; any other value is printed as its number.
     */
    public static final String statusToString(WifiConfiguration wConf){
    	String status;
    	switch (wConf.status) {
			case WifiConfiguration.Status.CURRENT: {
				status = "C";
				break;
			}
			case WifiConfiguration.Status.DISABLED: {
				status = "D";
				break;
			}
			case WifiConfiguration.Status.ENABLED: {
				status = "E";
				break;
			}
			default:{
				status = String.valueOf(wConf.status);
				break;								
			}
		}
    	return status;
    }
    
	/**
	 * Computes the starting m_nextPriority at once; if Wi-Fi is off it stays INVALID_PRIORITY and
	 * connect() retries. Errors during setup are reported rather than thrown.
	 */
	public WiFiCmdsImpl(WiFiCoreMethods wifiMethods){
		try {
			m_wifiMngr = wifiMethods;
			m_profsTrckr = new ProfilesTracker(this);
			setNextHighPriority();
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}		
	}
	
	/** Creates empty profile list in profile tracker and creates tracking profiles for current profiles */
	public void initProfileTracking(){
		// The tracker is seeded from the current list and returns the profiles it sees as changed,
		// or null; only a non-null result reaches the listener.
		WeFiApProfile[] changedProfiles = m_profsTrckr.init(getConfiguredNets());
		if (m_osReqLstnr != null && changedProfiles != null) {
			m_osReqLstnr.onWiFiProfilesChanged(changedProfiles);
		}
	}
	
    public void registerOsRequestLstnr(OsRequestLstnr osReqLstnr){
    	m_osReqLstnr = osReqLstnr;
    }
    
	public void enableAllNetworks(){		
		long startTime = System.currentTimeMillis();
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		for (WifiConfiguration ap : apProfiles) {
			// Each profile is enabled without disabling the others and without saving, so a single
			// save after the loop writes all of the changes.
			enableNetwork(ap.networkId, false, false);
		}
		saveConfiguration();
		long endTime = System.currentTimeMillis();
		LOG.d("enableAllNetworks: finished. Action took " + (endTime - startTime), " to execute");
	}
	
	/**
	 * With includingEncryptedProfiles false only open profiles are removed; any profile qualifies,
	 * not just those created here, and each removal saves the configuration. The result is true
	 * only if every attempted removal succeeded, and a failure does not stop the loop.
	 */
	public boolean removeAllNetworks(boolean includingEncryptedProfiles){
		boolean retVal = true;
		long startTime = System.currentTimeMillis();
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		for (WifiConfiguration ap : apProfiles) {
			TEncMode encMode = getWifiConfigurationEncMode(ap);
			if(includingEncryptedProfiles || (encMode == TEncMode.ENC_NONE)){
				// SSID and BSSID are passed without quotes because removeProfile compares the
				// stored SSID after stripping its quotes.
				boolean delSuccess = removeProfile(TextUtil.removeDoubleQuotes(ap.BSSID), TextUtil.removeDoubleQuotes(ap.SSID), encMode, true);
				// Once any removal fails, retVal stays false for the rest of the loop.
				retVal = delSuccess && retVal ? true: false;				
				if(!delSuccess){
					LOG.d("Could not delete profile: ", ap.SSID, ", netId=" + ap.networkId, " WConf=", ap);
				}
			}
		}
		long endTime = System.currentTimeMillis();
		LOG.i("<D><S> removeAllNetworks: retVal=" + retVal, ", time=" + (endTime - startTime), " ", WeFiUtil.getStackTraceStr());
		return retVal;
	}
	
	public void disableNetBySsid(String ssid){
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		if(apProfiles == null || apProfiles.isEmpty()){
			return;
		}
		// Stored SSIDs carry double quotes, so the plain name is quoted first, e.g. MyNet becomes
		// "MyNet", before the exact comparison.
		String qtdSsid = TextUtil.convertToQuotedString(ssid);
		for (WifiConfiguration ap : apProfiles) {
			// Profiles already disabled are skipped, so the listener is only told about profiles
			// this call disables.
			if ( (ap.status != WifiConfiguration.Status.DISABLED) && TextUtils.equals(ap.SSID, qtdSsid)) {
				disableNetwork(ap.networkId, ap.SSID);
			}
		}
		
		// Saved once after the loop, even when no profile matched.
		saveConfiguration();		
	}
	
	public void disableAllNetworksExceptCurrent(){
		List<WifiConfiguration> apProfiles = getConfiguredNets();				
		// When no single active profile can be identified nothing is disabled, but the listener is
		// still told to stop ignoring foreign connects.
		WifiConfiguration activeProfile = getActiveProfile(apProfiles);
		if(activeProfile != null){
			innerDisableAllNetworks(apProfiles, activeProfile, false);
		}		
		if(m_osReqLstnr != null){
			m_osReqLstnr.doNotIgnoreForeign();
		}
	}
	
	// verifies that disableAllNetworks isn't called too many times		
	private void disableAllNetworks(List<WifiConfiguration> apProfiles) {		
		// The guard below measures time from the last call that ran, not from the last call made.
		long startTime = System.currentTimeMillis();
		long timeDiffMilli = startTime - m_lastDisableNetworksStartTime;		
		if(timeDiffMilli < DISABLE_PROFILES_CALLS_GUARD_MILLISECONDS){
			m_disableNetworksTolerance++;
			if(m_disableNetworksTolerance > DISABLE_PROFILES_TOLERANCE){
				LOG.w("disableAllNetworks called within time diff of ", timeDiffMilli, " ms - (Kineto?)");
				return;
			}			
		}
		else{			
			m_disableNetworksTolerance = 0;
		}
		
		// Only calls that get past the guard move the window start.
		m_lastDisableNetworksStartTime = startTime;		
		
		// Disable all profiles except for net id 1
		boolean success = enableNetwork(0, true, false);
		if(success){
			// since we took the first network id and there will never be a 0 netId we can pass ""
			disableNetwork(0, "");
			saveConfiguration();
		}
		else{
			LOG.e("Could not disable all profiles except net id 1! trying the longer method");			
			// Fallback disables each non-disabled profile one by one, sparing none because the
			// active profile is null, and saves after every disable.
			innerDisableAllNetworks(apProfiles, null, true);			
		}
		long endTime = System.currentTimeMillis();
		LOG.ds("<D><S> disableAllNetworks: time=" + (endTime - startTime));
		// The listener is notified whichever path was taken.
		if(m_osReqLstnr != null){
			m_osReqLstnr.onDisableAllNetworksRequested();
		}
	}
	
	/**
	 * A lone non-disabled profile is returned at once; otherwise the first non-disabled profile
	 * whose network id equals the connected id, or whose status is CURRENT, wins. With no such
	 * match, exactly one remaining non-disabled candidate is returned. Example: A disabled, B
	 * enabled with id 3, C enabled with id 5 and connected id -1 give two candidates and a null
	 * result.
	 */
	public WifiConfiguration getActiveProfile(List<WifiConfiguration> apProfiles){
		WifiConfiguration activeProfile = null;
		WifiConfiguration enabledConf = null;
		int enabledCount = 0;
		// A -1 result (not ready or Wi-Fi off) leaves only the CURRENT status and the
		// single-candidate rule to pick the profile.
		int netId = getConnectedNetID();
		if(apProfiles != null && !apProfiles.isEmpty()){
			if(apProfiles.size() == 1 && apProfiles.get(0).status != WifiConfiguration.Status.DISABLED){
				activeProfile = apProfiles.get(0);
			}
			else{
				for (WifiConfiguration ap : apProfiles) {
					if(ap.status == WifiConfiguration.Status.DISABLED){
						continue;
					}
					
					// on many devices the network id may be correct
					if(ap.networkId == netId || ap.status == WifiConfiguration.Status.CURRENT){
						activeProfile = ap;
						break;
					}
					else{
						// otherwise count it as an enabled candidate
						enabledConf = ap;
						++enabledCount;
					}
				}
			}
		}
		
		if (activeProfile == null && enabledCount == 1) {
			activeProfile = enabledConf;
		}
		
		LOG.i("getActiveProfile returns ", wifiConfigToStr(activeProfile), ", netId=" + netId, ", enabledCount=" + enabledCount);
		return activeProfile;
	}
	
	// disables all profiles except the requested activeProfile
	private void innerDisableAllNetworks(List<WifiConfiguration> apProfiles, WifiConfiguration activeProfile, boolean saveForEachOne){
		// A null activeProfile spares no profile; saveForEachOne picks between a save after every
		// disable and one save at the end, and a null or empty list saves nothing.
		if (apProfiles != null && !apProfiles.isEmpty()) {
			for (WifiConfiguration ap : apProfiles) {
				// don't disable current active network
				if (ap.status == WifiConfiguration.Status.DISABLED || (activeProfile != null && ap.equals(activeProfile))){
					continue;
				}
				
				disableNetwork(ap.networkId, ap.SSID);
				if(saveForEachOne){
					saveConfiguration();
				}
			}
			
			if(!saveForEachOne){
				saveConfiguration();	
			}			
		}
	}
	
	public void disableAllNetworks(){
		try {
			// When Wi-Fi is off this returns before the listener call at the end, so
			// doNotIgnoreForeign is not sent in that case.
			if(!isOn()){				
				return;
			}
			
			// determine if the user has network profiles that don't need to be disabled
			WifiConfiguration nonDisabledProfile = null;
			List<WifiConfiguration> apProfiles = getConfiguredNets();
			// Only the first non-disabled profile is needed to decide that disabling is required;
			// it is logged for context.
			for (WifiConfiguration profile : apProfiles) {
				if(profile.status != WifiConfiguration.Status.DISABLED){
					nonDisabledProfile = profile;
					break;
				}
			}
			
			// only disable the networks if there are profiles that need disabling
			if(nonDisabledProfile != null){
				LOG.i("disableAllNetworks called, found a non disabled profile: ", nonDisabledProfile.SSID, " netId=" + nonDisabledProfile.networkId);
				// The full list goes to the rate-limited overload, which may drop the request if
				// it comes too soon.
				disableAllNetworks(apProfiles);
			}
			else{
				LOG.i("ignoring disableAllNetworks - no non disabled profiles found");
			}
		} catch (Throwable e) {			
			ErrorReportsMngr.errorReport(e);
		}		
		
    	// Once we finished disabling the networks, then it's ok to
    	// start ignoring foreign connect requests.
			if(m_osReqLstnr != null){
				m_osReqLstnr.doNotIgnoreForeign();
			}
	}
	
	/**
	 * Starts a scan if WiFi is on.
	 */
	public boolean scan() {
		boolean scanStarted = false;
		// The checks and startScan run under the lock, so a scan never starts while connect is
		// adding and enabling a profile.
		synchronized (SCAN_CONNECT_LOCK) {
			// if wifi is off don't start scanning
	    	if(!isOn()){	    		
				LOG.i("WiFiCmdsImpl.scan activated but WiFi is off - aborting!");
				return false;
			}			
			// Reading the state also refreshes m_lastSupState and may update m_lastKnownWiFiState.
			SupplicantState supStt = getSupplicantState();
			  
			if(supStt == SupplicantState.SCANNING){
				// seems we are messed up.
				LOG.d("WiFiCmdsImpl.scan: calling startScan when supplicant is already in SCANNING mode");
			}
			  
			// SCANNING, INVALID and UNINITIALIZED states are only logged; the scan is still
			// requested.
			if(supStt == SupplicantState.INVALID || supStt == SupplicantState.UNINITIALIZED){
				// this is a really bad sign for WiFi health
				LOG.w("Wi-Fi is in a problematic state!!! SupplicantState=", supStt);				
			}
			scanStarted = m_wifiMngr.startScan();
		}
		return scanStarted;		
	}
    
    public String getDeviceMacAddress(){
    	WiFiData wData = m_wifiMngr.getConnectionInfo();
    	// Null when the manager has no connection info.
    	return wData == null ? null : wData.getMacAddress();        
    }
	
	/**
	 * Steps in order: notify the listener, refresh the priority, return early if already connected
	 * with matching encryption, reuse a matching stored profile, refuse encrypted spots with no
	 * password, prune old profiles, then build, add and enable a new profile. True means a connect
	 * was started or already in place, not that the link is up; any exception yields false.
	 */
	public boolean connect(String apSsid, String mac, TEncMode encMode, String password, boolean isUserRequest, WeFiAPInfo.EapConfig eapConfig){

		boolean connectReqSucceed = false;
		try {
			// Listener errors are reported but do not stop the connect.
			if (m_osReqLstnr != null) {
				m_osReqLstnr.onStartingConnect(apSsid, mac, encMode,
						password, isUserRequest, eapConfig);
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}

		// Does work only while m_nextPriority is still INVALID_PRIORITY, e.g. when Wi-Fi was off
		// at construction.
		setNextHighPriority();
		try {
			if (TextUtils.isEmpty(apSsid)) {
				return false;
			}

			LOG.i("Connecting to: ", apSsid, " encMode=", encMode,
					", isUserRequest=" + isUserRequest);

			// A null password is treated as empty so the emptiness checks below apply the same
			// way.
			String apPass = "";
			if (password != null) {
				apPass = password;
			}

			// Matches when the connected SSID equals apSsid and isSameEncMode agrees, so WPA and
			// WPA2 count as the same.
			if (alreadyConnected(apSsid, encMode)) {
				LOG.d("connect: Already connected to requested ap (", apSsid,
						"). returning.");
				return true;
			}
			
			TEncMode encType = encMode;
			// ENC_UNKNOWN is folded into ENC_NONE, so an unknown spot is handled as open from here
			// on.
			if (encType == TEncMode.ENC_NONE
					|| encType == TEncMode.ENC_UNKNOWN) {
				encType = TEncMode.ENC_NONE;
			}

			// no point in creating an open network. always use the existing one.
			if (connectToExistingProfile(apSsid, encType)) {
				LOG.d("connect: found an exisiting profile for this ap and connected to it. returning.");
				return true;
			}

			// If the ap is WPA/WEP and we don't have pass then we can't do
			// anything. return.
			if (encType != TEncMode.ENC_NONE
					&& TextUtils.isEmpty(apPass)) {
				LOG.d("connect: spot is encrypted, but we don't have it's password. returning.");
				return false;
			}

			// check if there are too much profiles. if yes, remove unused
			// (non-fe) profiles
			removeOldProfiles();

			LOG.d("connect: creating a new profile for this ap");

			// create a new profile and connect to it.
			WifiConfiguration wiFiConf = new WifiConfiguration();
			// Every bitset is cleared first so only the bits set in the switch below take effect.
			wiFiConf.allowedAuthAlgorithms.clear();
			wiFiConf.allowedGroupCiphers.clear();
			wiFiConf.allowedKeyManagement.clear();
			wiFiConf.allowedPairwiseCiphers.clear();
			wiFiConf.allowedProtocols.clear();
			
			// User requests and WEP, WPA or WPA2 spots get priority 0, above BASE_PRIORITY, so
			// pruning and last-profile removal leave them alone; automatic open or enterprise
			// profiles get m_nextPriority and so count as created here.
			if (isUserRequest
					|| encType == TEncMode.ENC_WEP
					|| encType == TEncMode.ENC_WPA
					|| encType == TEncMode.ENC_WPA2) {
				wiFiConf.priority = 0;
			} else {
				// will be removed automatically
				wiFiConf.priority = m_nextPriority;
			}

			// The SSID must be within double-quotes, or else AP won't be found.
			wiFiConf.SSID = TextUtil.convertToQuotedString(apSsid.toString());

			// we don't know if it's a MultiChannel Group
			wiFiConf.BSSID = null;
			switch (encType) {
			case ENC_WEP: {
				if (!TextUtils.isEmpty(apPass)) {
					// A hex key goes unquoted, an ASCII key must be
					// surrounded by double-quotes.
					if (WeFiUtil.isHexWepKey(apPass)) {
						wiFiConf.wepKeys[0] = apPass;
					} else {
						wiFiConf.wepKeys[0] = TextUtil
								.convertToQuotedString(apPass);
					}
				}
				// Slot 0 holds the key and is used for transmit; open and shared-key
				// authentication and both WEP key lengths are all allowed.
				wiFiConf.wepTxKeyIndex = 0;
				wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wiFiConf.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				wiFiConf.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
								
				break;
			}
			case ENC_WPA:
			case ENC_WPA2:{
				// WPA and WPA2 share one layout that allows both protocols and both ciphers, so
				// one profile serves either kind of access point.
				wiFiConf.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				wiFiConf.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				wiFiConf.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wiFiConf.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wiFiConf.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				wiFiConf.allowedProtocols
						.set(WifiConfiguration.Protocol.RSN);
				wiFiConf.allowedProtocols
						.set(WifiConfiguration.Protocol.WPA);
				
				if (!TextUtils.isEmpty(apPass)) {
					// A 64-character hex string is stored unquoted as a raw key; anything else,
					// e.g. an 8-to-63 character passphrase, is stored quoted.
					if (apPass.length() == 64
							&& WeFiUtil.isHex(apPass)) {
						// Goes unquoted as hex
						wiFiConf.preSharedKey = apPass;
					} else {
						// Goes quoted as ASCII
						wiFiConf.preSharedKey = TextUtil
								.convertToQuotedString(apPass);
					}

				}
				break;
			}
			case ENC_WPA2_ENTERPRISE: {
				// Throws IllegalArgumentException when eapConfig is null; the outer catch reports
				// it and connect returns false.
				configEapParams(wiFiConf, eapConfig, password);				
				break;
			}
			case ENC_NONE:
			// ENC_UNKNOWN also lands here, though it was already mapped to ENC_NONE above.
			default: {	
				wiFiConf.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			}
			}
			
			boolean successConnect = false;
			
			// Adding, moving the priority and enabling happen under the lock shared with scan().
			synchronized (SCAN_CONNECT_LOCK) {
				// -1 means the add failed; then no enable is attempted and the listener receives a
				// failed result.
				int netID = addNetwork(wiFiConf);
				wiFiConf.networkId = netID;
				if (netID != -1) {
					// if it was a new profile, then fix the next negative
					// priority
					if (wiFiConf.priority == m_nextPriority) {
						// we want the next priority to be increased.
						m_nextPriority--;
					}

					successConnect = connectNetworkConfiguration(wiFiConf, true);
				}
			
				connectReqSucceed = successConnect;
				
				try {
				if (m_osReqLstnr != null) {
					// The listener receives the built configuration, including the network id
					// assigned above.
					m_osReqLstnr.onProfileCreatedResult(successConnect, apSsid,
						mac, wiFiConf, isUserRequest);
				}
				} catch (Exception e) {
					ErrorReportsMngr.errorReport(e);
				}	
			}
									
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
			connectReqSucceed = false;
		}
		return connectReqSucceed;
	}
	
	/**
	 * Sets WPA-EAP and 802.1X key management with all ciphers and both protocols, then fills the
	 * enterprise values through reflection on the public fields anonymous_identity, eap, identity,
	 * password, phase2 and private_key and the setValue method of the nested EnterpriseField
	 * class. When that nested class is absent only the key and cipher settings apply; reflection
	 * errors are printed and swallowed, so the profile is still added.
	 */
	private void configEapParams(WifiConfiguration wifiConfig, WeFiAPInfo.EapConfig eapConfig, String password){
		if(eapConfig == null){
			// can not be configured by the user yet
			throw new IllegalArgumentException("There is no EAP config data for this spot");
		}				
		
        String eapMethod = eapConfig.getEapMethod();
        String phase2 = eapConfig.getPhase2();
        String privateKey = eapConfig.getPrivateKey();        
        String identity = eapConfig.getIdentity();
        String anonymousIdentity = eapConfig
        		.getAnonymousIdentity();
        
		// set general encryption parameters
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedKeyManagement.set(
        		WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConfig.allowedKeyManagement.set(
        		WifiConfiguration.KeyMgmt.IEEE8021X);
            
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedGroupCiphers.set(
        		WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(
        		WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(
        		WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers
        		.set(WifiConfiguration.GroupCipher.WEP40);

        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedPairwiseCiphers.set(
        		WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(
        		WifiConfiguration.PairwiseCipher.TKIP);
        
        wifiConfig.allowedProtocols.clear();
        wifiConfig.allowedProtocols.set(
        		WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(
        		WifiConfiguration.Protocol.WPA);    			
        
        // set enterprise parameters
        
        try {
        	// Get the inner classes of the WifiConfiguration class.
        	Class<?>[] wcClasses = WifiConfiguration.class
        			.getClasses();

        	// Get the EnterpriseField class of the inner classes.
        	Class<?> wcEnterpriseField = null;
        	// getClasses lists public member classes, so the nested class is matched by its binary
        	// name with the dollar sign.
        	for (Class<?> wcClass : wcClasses) {
        		if (wcClass.getName().equals(
        				"android.net.wifi.WifiConfiguration$EnterpriseField")) {
        			wcEnterpriseField = wcClass;
        			break;
        		}
        	}
        	boolean noEnterpriseFieldType = false;

			if (wcEnterpriseField == null)
				noEnterpriseFieldType = true;

			// Get the fields of the WifiConfiguration class.
			Field wcefAnonymousId = null, wcefEap = null, wcefIdentity = null, wcefPassword = null, wcefPhase2 = null, wcefPrivateKey = null;
			// getFields returns the public fields, inherited ones included; names are matched
			// exactly.
			Field[] wcefFields = WifiConfiguration.class
					.getFields();

			// Get the different fields from the WifiConfiguration class.
			for (Field wcefField : wcefFields) {
				if (wcefField.getName().equals(
						"anonymous_identity"))
					wcefAnonymousId = wcefField;
				else if (wcefField.getName().equals("eap"))
					wcefEap = wcefField;
				else if (wcefField.getName().equals("identity"))
					wcefIdentity = wcefField;
				else if (wcefField.getName().equals("password"))
					wcefPassword = wcefField;
				else if (wcefField.getName().equals("phase2"))
					wcefPhase2 = wcefField;
				else if (wcefField.getName().equals(
						"private_key"))
					wcefPrivateKey = wcefField;
			}

			// Get the "setValue" method of its inner EnterpriseField class.
			Method wcefSetValue = null;
			// Each value below is written by reading that field's EnterpriseField object from this
			// configuration and calling setValue on it, starting with the EAP method.
			if (!noEnterpriseFieldType) {
				Method[] wcefMethods = wcEnterpriseField
						.getMethods();
				// If several public methods are named setValue, the last one found is used.
				for (Method m : wcefMethods)
					if (m.getName().trim().equals("setValue"))
						wcefSetValue = m;
			}

			// Set the encryption method to the EnterpriseField with the
			// given values.
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefEap.get(wifiConfig), eapMethod);
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefPhase2.get(wifiConfig),
						phase2);
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefAnonymousId.get(wifiConfig),
						anonymousIdentity);
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefPrivateKey.get(wifiConfig),
						privateKey);
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefIdentity.get(wifiConfig),
						identity);
			if (!noEnterpriseFieldType)
				wcefSetValue.invoke(wcefPassword.get(wifiConfig),
						password);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
	}
	
	/**
	 * Removes the previous last-created profile without saving, then enables this one with all
	 * others disabled, saving when a profile was removed or this one is new. On success this
	 * configuration becomes m_lastCreatedProfile even when it was an existing profile, so a later
	 * connect or disconnect removes it if its priority and encryption qualify.
	 */
	private boolean connectNetworkConfiguration(WifiConfiguration wiFiConf, boolean newProfile){
		LOG.d("Start connectNetworkConfiguration");
		boolean successConnect = false;
		
		// Passing false defers the save to the enableNetwork call below, which saves when saveConf
		// is true.
		boolean profileremoved = removeLastCreatedProfile(false);
		boolean saveConf = profileremoved || newProfile;
		successConnect = enableNetwork(wiFiConf.networkId, true, saveConf);
		
		if(successConnect){
			m_lastCreatedProfile = wiFiConf;
			
    		// If the supplicant is stuck in DISCONNECTED state after enableNetwork
    		// returned true, it may never leave it, so we check this state and
    		// deal with it separately.
			fixSupplicant();
    		
			LOG.d("connect: enableNetwork to ", wiFiConf.SSID, " succeed (now waiting for connection)");			
		}
		else{			
			LOG.w("connect: enableNetwork to ", wiFiConf.SSID, " failed!");			
		}
		
		return successConnect;
	}	
	
	/**
	 * Null when the supplicant state is still UNINITIALIZED, Wi-Fi is off, there is no connection
	 * info or no BSSID; a Throwable is reported and also gives null.
	 */
	public Bssid getConnectedBSSID(){
		Bssid retVal = null;
		try {
			if(!readyToConnect()){
				return null;
			}
			
			if (m_wifiMngr.isWifiEnabled()){
				WiFiData info = m_wifiMngr.getConnectionInfo();
				if(info != null){
					
					String bssidStr = info.getBSSID();
					if(bssidStr != null && !TextUtils.isEmpty(bssidStr)){
						retVal = Bssid.FromString(info.getBSSID());
					}
				}				
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}		
		LOG.d("bssid=", retVal);
		return retVal;
	}

	/**
	 * Null when the supplicant state is UNINITIALIZED, but an empty string when there is no info
	 * or an exception occurs.
	 */
	public String getConnectedSSID(){
		String retSSID = "";
		try {
			if(!readyToConnect()){
				return null;
			}
					// we are getting the only possible SSID even if it's not connected
			WiFiData info = m_wifiMngr.getConnectionInfo();			
			if(info != null && info.getSSID() != null){
				retSSID = info.getSSID();
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);			
		}			
		return retSSID;
	}	
	
	/**
	 * @return -1 for: error getting network id or can't get wifi information or WiFi is off 
	 */
	public int getConnectedNetID(){
		int retVal = -1;
		try {
			if(!readyToConnect()){
				return -1;
			}
			
			if(m_wifiMngr.isWifiEnabled()){
				WiFiData info = m_wifiMngr.getConnectionInfo();
				
				// A null info is printed as null rather than dereferenced.
				LOG.d("getConnectedNetID: info.networkId=", info == null ? info : info.getNetworkId());
				
				if (info != null) {
					retVal = info.getNetworkId();
				}
			}
			
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		
		LOG.d("NetID=" + retVal);
		
		return retVal;
	}
		
	/**
	 * Any exception from the manager counts as off.
	 */
	public boolean isOn(){
		boolean enabled = false;		
		try {
			enabled = m_wifiMngr.isWifiEnabled();
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}		
		return enabled;
	}
	
	public boolean turnOn(){
		return changeWiFiState(true);
	}
	
	public boolean turnOff(){
		return changeWiFiState(false);
	}

	/**
	 * Disconnects, disables the profile the connection info still names, then removes the
	 * last-created profile with a save; the stack trace is built only when level 3 logging is
	 * allowed.
	 */
	public void disableNetworkAndDisconnect(){
		String stack = "";
		if(Logger.isLevelAllowed(LogSection.WiFi, 3)){
			stack = WeFiUtil.getStackTraceStr();
		}
		
		m_wifiMngr.disconnect();
		// The network id is read after the disconnect; -1 is taken as already disconnected, so
		// nothing is disabled.
		int currNetId = m_wifiMngr.getConnectionInfo().getNetworkId(); 
		if(currNetId != -1){
			 LOG.i("WiFiCmd Disconnecting ", stack);
			 disableNetwork(currNetId, m_wifiMngr.getConnectionInfo().getSSID());
		} else{
			LOG.i("WiFiCmd.disconnect: already disconnected - doing nothing", stack);
		}
		removeLastCreatedProfile(true);
	}
	
	/**
	 * Removes m_lastCreatedProfile only when its priority marks it as created here and its
	 * encryption is open or enterprise; WEP and WPA/WPA2 profiles are kept. A non-null field is
	 * cleared in every case, so a second call does nothing, and true is returned only when a
	 * removal happened.
	 */
	public boolean removeLastCreatedProfile(boolean saveConfigurationOnChange){
		boolean profileRemoved = false;
		if(m_lastCreatedProfile != null){			
			TProfileStatus profStt = getProfileStatus(m_lastCreatedProfile);
			if(profStt != TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI){
				LOG.w("m_lastCreatedProfile (", m_lastCreatedProfile.SSID, ") was not created by WeFi and should not be removed! aborting removeLastCreatedProfile");	
			} else{
				TEncMode encMode = getWifiConfigurationEncMode(m_lastCreatedProfile);
				if(encMode == TEncMode.ENC_WEP ||
					encMode == TEncMode.ENC_WPA ||
					encMode == TEncMode.ENC_WPA2){
					
					// we refuse to remove protected networks
					LOG.w("m_lastCreatedProfile (", m_lastCreatedProfile.SSID, ") encryption type is ", encMode, " ! aborting removeLastCreatedProfile");
				} else{
					String stack = "";
					if(Logger.isLevelAllowed(LogSection.WiFi, 3)){
						stack = WeFiUtil.getStackTraceStr();
					}				
					LOG.i("Removing last created profile: ", m_lastCreatedProfile.SSID, " ", stack);
					// Goes through removeWeFiProfile, which again skips profiles above
					// BASE_PRIORITY; when the stored BSSID is null the match is by SSID and
					// encryption.
					profileRemoved = removeWeFiProfile(TextUtil.removeDoubleQuotes(m_lastCreatedProfile.BSSID), TextUtil.removeDoubleQuotes(m_lastCreatedProfile.SSID), encMode, saveConfigurationOnChange);
				}
			}
			m_lastCreatedProfile = null;
		}
		
		else{
			LOG.d("removeLastCreatedProfile called but m_lastCreatedProfile is null");
		}
		
		return profileRemoved;		
	}
	
	public void resetLastCreatedProfile(){
		m_lastCreatedProfile = null;
	}
	
	public boolean readyToConnect(){
		// Once any state other than UNINITIALIZED has been read, this returns true without asking
		// again; other calls to getSupplicantState also refresh the cached value.
		if(m_lastSupState == SupplicantState.UNINITIALIZED){
			m_lastSupState = getSupplicantState();
		}
		return (m_lastSupState != SupplicantState.UNINITIALIZED);
	}
	
	public boolean isConnected(){
		boolean hasIp = false;
		if(m_wifiMngr.isWifiEnabled()){
		 // An IP of 0 counts as no connection.
		 hasIp = (getIp() != 0);
		}
		LOG.d("isConnected=" + hasIp);
		return hasIp;
	}
	
	public boolean isAssociated(){
		boolean retVal = false;
		try {
			if (m_wifiMngr.isWifiEnabled()){
				Bssid conBSSID = getConnectedBSSID();
				LOG.d("conBSSID = " + conBSSID);
				int ip = getIp();
				boolean hasIp = (ip != 0);
				// Either a reported BSSID or an assigned IP is enough.
				retVal = conBSSID != null || hasIp;				
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		return retVal;
	}
	
	public int getIp(){
		WiFiData info = m_wifiMngr.getConnectionInfo();
		// 0 when there is no connection info.
		return info != null ? info.getIpAddress() : 0;
	}

	public boolean removeWeFiProfile(String macAddr, String ssid, TEncMode encMode, boolean saveAPConf){
		// Restricted to profiles created here, i.e. priority at or below BASE_PRIORITY.
		return removeProfile(macAddr, ssid, encMode, saveAPConf, true);
	}
	
	public boolean removeProfile(String macAddr, String ssid, TEncMode encMode, boolean saveAPConf){
		// Unrestricted: any stored profile may be removed.
		return removeProfile(macAddr, ssid, encMode, saveAPConf, false);
	}
	
	// If mustBeWeFiProfile is true - then only WeFi profiles can be deleted;
	// otherwise every profile can be deleted
	private boolean removeProfile(String macAddr, String ssid, TEncMode encMode, boolean saveAPConf, boolean mustBeWeFiProfile){
		// Removes the first stored profile that matches: by exact BSSID string when both the
		// profile and macAddr have one, otherwise by unquoted SSID plus compatible encryption.
		// Only that first match is tried; if the manager refuses, false is returned without trying
		// others. Saves only when a profile was removed and saveAPConf is set.
		LOG.d("removeProfile called with mac=", macAddr, ", ssid=", ssid, ", enc=", encMode, ", save=" + saveAPConf, ", mustBeWefi=" + mustBeWeFiProfile);
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		boolean apRemoved = false; 
		for (int i = 0; i < apProfiles.size(); i++) {
			WifiConfiguration ap = apProfiles.get(i);
			
			if(mustBeWeFiProfile && ap.priority > BASE_PRIORITY){
				// the priority is not weefi like and this should not be deleted
				continue;
			}
			
			boolean deleteCurrProfile = false;

			// if both are saved check bssid equality
			if ((ap.BSSID != null) && (macAddr != null)) {
				// save compare macs if both available
				if (ap.BSSID.equals(macAddr)) {
					deleteCurrProfile = true;					
				}
			} else {				
				// compare SSIDs if available
				if (TextUtils.equals(TextUtil.removeDoubleQuotes(ap.SSID), ssid)) {					
					TEncMode profEnc = getWifiConfigurationEncMode(ap);
					if (compScanToProfile(encMode, profEnc)){	
						deleteCurrProfile = true;
					}					
				}
			}
			
			if(deleteCurrProfile){
				apRemoved = removeNetwork(ap.networkId);
				if(apRemoved){
					// The tracker is told using the caller's ssid and encMode, not the profile's;
					// if it cannot find them, a developer error is reported but the removal
					// stands.
					boolean profRemoved = m_profsTrckr.onProfileRemovedByWeFi(ssid, CrossConversion.fromTEncMode(encMode));
					if(!profRemoved ){
						ErrorReportsMngr.developerForcedError(new Exception("The profile with ssid=" + ssid + " and EncType=" + 
							CrossConversion.fromTEncMode(encMode) + " couldn't be removed from ProfileTracker"));						
					}					
					LOG.i("REMOVED PROFILE BSSID=", ap.BSSID, ", SSID=", ap.SSID, " netId=" + ap.networkId);
				}
				
				break;
			}			
		}
	
		boolean saveConfSuccess = false;				
		if(apRemoved && saveAPConf){
			saveConfSuccess = saveConfiguration();
		}
		
		String stack = "";
		if(Logger.isLevelAllowed(LogSection.WiFi, 3)){
			stack = WeFiUtil.getStackTraceStr();
		}
		LOG.i("removeProfile returning: " + apRemoved, ", mac=", macAddr, ", ssid=", ssid, ", enc=", encMode, ", saveCnf=" + saveAPConf, ", saveConfSuccess=" + saveConfSuccess, " ", stack);
		
		return apRemoved;
	}
        
    /**
	 * Remember that there is a bug when SupplicantState is INACTIVE
     */
    public SupplicantState getSupplicantState() {
        // Besides returning the state this refreshes m_lastSupState and maps states onto
        // m_lastKnownWiFiState: associating ones to ASSOCIATING, DISCONNECTED and DORMANT to
        // DISCONNECTED, handshakes and COMPLETED to OBTAINING_IPADDR, while UNINITIALIZED,
        // INACTIVE, INVALID and SCANNING leave it unchanged. No connection info gives
        // UNINITIALIZED and a SecurityException gives INVALID.
        SupplicantState supState = SupplicantState.UNINITIALIZED;
    	try {
    		WiFiData wInf = m_wifiMngr.getConnectionInfo();
	         if (wInf != null) {
	        	supState = wInf.getSupplicantState();
	            switch (supState) {
		            case UNINITIALIZED:
	                case INACTIVE:
	                case INVALID:                	
                    // Do nothing
                case SCANNING: 
                	break;

                    // a very temporary state of the WiFi. This is all handled by the framework and it's safe to ignore it. 
	                case ASSOCIATING: 
	                case ASSOCIATED:
	                	m_lastKnownWiFiState = WiFiState.ASSOCIATING;	                	
	                	break; 

	            	case DISCONNECTED:
	            	case DORMANT:	            		
	            		m_lastKnownWiFiState = WiFiState.DISCONNECTED;            		
	            		break; 
                    
            		case FOUR_WAY_HANDSHAKE:
                    case COMPLETED:
                    case GROUP_HANDSHAKE:
	                	m_lastKnownWiFiState = WiFiState.OBTAINING_IPADDR;	                	
	                	break;	                

	                default:	                                    	                
	                    LOG.e("resolveWiFiState: Unknown supp state: ", supState);
	                    break;
	            }    
	         }
    	} catch (SecurityException e) {
    		LOG.w("Error in getSupplicantState: " + Log.getStackTraceString(e));
    		supState = SupplicantState.INVALID;
    	}
        
        m_lastSupState = supState;        
        return supState;
	}
    
    /**
     * Plain equality except that WPA and WPA2 match each other, e.g. (ENC_WPA, ENC_WPA2) is true;
     * enterprise matches only enterprise.
     */
    public static boolean isSameEncMode(TEncMode enc1, TEncMode enc2){
    	boolean isEqual = false;
    	switch(enc1){    	
    		case ENC_WEP: isEqual = (enc2 == TEncMode.ENC_WEP); break;    					
    		case ENC_WPA:
    		case ENC_WPA2: isEqual = (
    				enc2 == TEncMode.ENC_WPA2 ||
    				enc2 == TEncMode.ENC_WPA); break;
    		case ENC_WPA2_ENTERPRISE: isEqual = (enc2 == TEncMode.ENC_WPA2_ENTERPRISE); break;    		
    		case ENC_NONE: isEqual = (enc2 == TEncMode.ENC_NONE); break;
    		case ENC_UNKNOWN: isEqual = (enc2 == TEncMode.ENC_UNKNOWN); break;
    		default: LOG.e("Unknown EncMode: ", enc1);    		
    	}    	
    	return isEqual;
    }
    
    private boolean alreadyConnected(String ssid, TEncMode encMode){
    	boolean retVal = false;    	 
    	    	
    	String conSSID = getConnectedSSID();
    	// ssid is non-empty here, so a null or empty connected SSID simply does not match.
    	if(ssid.equals(conSSID)){    		
			TEncMode connectedNetEnc = getConnectedEncMode();
			retVal = isSameEncMode(connectedNetEnc, encMode);			
    	}
    	
    	return retVal;
    }	
    
    public List<ScanResult> getScanResults(){
    	return m_wifiMngr.getScanResults();
    }
    
    /**
     * retrieves the configuration of the currently connected ap. and returns
     * it's encryption type
     * 
     * @return current connected AP type (WPA, WEP, or nothing)
     */
    public TEncMode getConnectedEncMode() {
    	// Same selection idea as getActiveProfile: a profile with the connected network id or
    	// CURRENT status wins, otherwise exactly one ENABLED profile is used. No match or several
    	// ENABLED profiles give ENC_UNKNOWN and a developer error report.
    	TEncMode retVal = TEncMode.ENC_UNKNOWN;
    	
    	int networkId = getConnectedNetID();    	
    	String ssid = getConnectedSSID();    	
    	WifiConfiguration conf = null;
    	WifiConfiguration enabledConf = null;
    	int enabledCount = 0;
    	// getConnectedSSID() may give the ssid of the last ap even when we are
    	// not connected, so we use the networkId to figure out the profile
    	// which is connected.
    	for (WifiConfiguration wCnfg : getConfiguredNets()) {
    		// we found it, yay!
    		if (wCnfg.networkId == networkId || wCnfg.status == WifiConfiguration.Status.CURRENT) {
    			conf = wCnfg;
    			break;
    		} else if(wCnfg.status == WifiConfiguration.Status.ENABLED){
    			// on some devices this is correct when the network id is messed up
    			++enabledCount;
    			enabledConf = wCnfg;
    		}
    	}

    	if (conf != null) {
    		retVal = getWifiConfigurationEncMode(conf);
    	} else if (enabledConf != null && enabledCount == 1){
    		retVal = getWifiConfigurationEncMode(enabledConf);
    	} else{
    		ErrorReportsMngr.developerForcedError(new Exception("Could not determine the encryption mode for current ssid"), "SSID=", ssid, ", networkId=", networkId);    		
    	}    	
    	
    	LOG.d("getConnectedEncMode: retVal=", retVal, ", SSID=", ssid, ", networkId=", networkId, ", conf", conf == null ? "==null" : "!=null", ", enabledCount=", enabledCount);    	
    	return retVal;    	
    }
    
    public TProfileStatus getConnectedProfileStatus(){
    	// Only an exact network id match counts here; no match, including -1 when not ready, gives
    	// PFS_NO_PROFILE.
    	int networkId = getConnectedNetID();
    	WifiConfiguration conf = null;
    	for (WifiConfiguration wCnfg : getConfiguredNets()) {
    		if (wCnfg.networkId == networkId) {
    			conf = wCnfg;
    			break;
    		}
    	}
    	return conf != null ? getProfileStatus(conf) : TProfileStatus.PFS_NO_PROFILE;
    }
    
    public TProfileStatus getProfileStatus(WifiConfiguration conf){
    	TProfileStatus status = TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
    	
    	TProfileStatus retVal; 
    	// Decided by priority alone: at or below BASE_PRIORITY, e.g. -100001, means created here;
    	// above it, e.g. 0, means not.
    	if(conf.priority <= BASE_PRIORITY){
    		retVal = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;    		
    	} else{
    		retVal = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;    		
    	}
    	
    	return retVal;
    }
    
    /**
     * @param scanResult a scanned spot
     * @return the encryption mode according to the {@link ScanResult#capabilities}
     */
    public TEncMode getScanResultEncMode(ScanResult scanResult) {
        // Checks run in order EAP, WPA, WEP, so [WPA2-EAP-CCMP] gives enterprise, [WPA-PSK-TKIP]
        // gives ENC_WPA2 and anything without these markers is open; ENC_WPA is never returned.
        TEncMode encMode = TEncMode.ENC_NONE;
        if (scanResult.capabilities.contains("EAP")) {
			encMode = TEncMode.ENC_WPA2_ENTERPRISE;        	
        } else if (scanResult.capabilities.contains("WPA")) {
            encMode = TEncMode.ENC_WPA2;        
        } else if (scanResult.capabilities.contains("WEP")) {
            encMode = TEncMode.ENC_WEP;
        }        
        return encMode;
    }
    
    public TEncMode getWifiConfigurationEncMode(WifiConfiguration wifiConfig){
		try {
			// Enterprise key management is checked first, then a non-empty pre-shared key, then a
			// non-empty first WEP key; everything else, errors included, is open, so ENC_WPA and
			// ENC_UNKNOWN never come out of this method.
			if(wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
					wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)){
				return TEncMode.ENC_WPA2_ENTERPRISE;
			}
			else if (!TextUtils.isEmpty(wifiConfig.preSharedKey)) {
				return TEncMode.ENC_WPA2;
			} else if (!TextUtils.isEmpty(wifiConfig.wepKeys[0])) {
				return TEncMode.ENC_WEP;
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e, wifiConfig);
		}
		return TEncMode.ENC_NONE;    	
    }
    
	private static boolean compScanToProfile(TEncMode scanEnc, TEncMode profEnc){
		boolean retVal = false;
		// Identical modes match, both null included; a null on only one side never matches.
		if(scanEnc == profEnc){
			retVal = true;
		} 
		else if(scanEnc == null || profEnc == null){
			retVal = false;
		}
		else{
			switch (scanEnc) {
				case ENC_WEP: {				
					if(profEnc == TEncMode.ENC_WEP){
						retVal = true;
					}
					break;
				}				
				case ENC_NONE: {
					if(profEnc == TEncMode.ENC_NONE){
						retVal = true;
					}
					break;
				}				
				case ENC_UNKNOWN: {
					if(profEnc == TEncMode.ENC_UNKNOWN){
						retVal = true;
					}
					break;
				}				
				case ENC_WPA:
				case ENC_WPA2:
				// The three WPA-family modes match each other both ways, e.g. a WPA2 scan matches
				// an enterprise profile, which isSameEncMode would reject.
				case ENC_WPA2_ENTERPRISE:{
					if(TEncMode.ENC_WPA.equals(profEnc) || 
							TEncMode.ENC_WPA2.equals(profEnc) ||
							TEncMode.ENC_WPA2_ENTERPRISE.equals(profEnc)){
						retVal = true;
					}
					break;
				}					
			}
		}
		return retVal;		
	}
	
	private boolean connectToExistingProfile(String ssid, TEncMode encType){
		boolean networkProfileExists = false;
		List<WifiConfiguration> apProfiles = getConfiguredNets();
		 
		// Uses the first profile with the same unquoted SSID and compatible encryption; same-SSID
		// profiles with other encryption are skipped and the search continues.
		for (int i = 0; i < apProfiles.size(); i++) {
			WifiConfiguration ap = apProfiles.get(i);
			
			boolean foundProfile = TextUtils.equals(TextUtil.removeDoubleQuotes(ap.SSID), ssid);
			if (foundProfile) {
				TEncMode profEnc = getWifiConfigurationEncMode(ap);
					if (compScanToProfile(encType, profEnc)) {
						// A matching profile that is already connected is not re-enabled; the
						// supplicant is nudged instead and false is returned.
						if (ap.networkId != getConnectedNetID() && ap.status != WifiConfiguration.Status.CURRENT) {
							LOG.d("Connecting to existing (non active) profile.");
							
							// returns success of connectNetworkConfiguration
							networkProfileExists = connectNetworkConfiguration(
									ap, false);
						} else {
							LOG.d("The profile is already the active one, will not initiate another connect attempt: ", ap);
							fixSupplicant();
						}
						break;
					}
				
			}
		}
		
		return networkProfileExists;
	}
		
	private void fixSupplicant(){
		SupplicantState state = getSupplicantState();
		// Only these three states trigger a reconnect; reconnect also marks the profile cache
		// stale.
		if (state == SupplicantState.SCANNING
				|| state == SupplicantState.DISCONNECTED
				|| state == SupplicantState.DORMANT) {
			
			boolean reconnectDone = reconnect();						
				
			LOG.d("Sup Fixed!!! reconnectDone=" + reconnectDone);			
		}
	}
	
	private boolean profilesChanged() {
        boolean changed = true;
        boolean wifiEnabled = m_wifiMngr.isWifiEnabled();
        // Reports no change when Wi-Fi is off, or when the local flag is clear and a registered
        // listener also reports none; with no listener and Wi-Fi on, every call reports a change
        // and the list is re-read.
        if (!wifiEnabled || (!m_profilesChanged &&
        		(m_osReqLstnr != null && !m_osReqLstnr.didProfilesChanged()))) {
            LOG.d("Profiles didn't change - skipped reading: wifiEnabled=", wifiEnabled,
            	", m_profilesChanged=", m_profilesChanged,
            	", profilesChanged(osReqLstnr)=", (m_osReqLstnr == null ? m_osReqLstnr : m_osReqLstnr.didProfilesChanged()));
            changed = false;
        }

        return changed;
    }
	
	private void profilesReadDone() {
        // Clears the local flag and tells the listener that a read finished.
        m_profilesChanged = false;
		if (m_osReqLstnr != null) {
			 m_osReqLstnr.profilesReadDone();
		}
        
	}
    
	/**
	 * Returns the cached profile list, re-reading it only when the profiles may have changed.
	 * 
	 * @return a list of all configured networks
	 */
	public List<WifiConfiguration> getConfiguredNets() {
	 	// A null list from the manager or an IllegalArgumentException keeps the old cache and
	 	// leaves the flags set, so the next call tries again. When Wi-Fi is off the cache is
	 	// returned without a read. Every read attempt then hands the cache to checkProfileChanges.
	 	List<WifiConfiguration> retVal = this.m_lastApProfiles;
        if (!profilesChanged()) {
				retVal = this.m_lastApProfiles;
        } else {
	        try {	           	
	               List<WifiConfiguration> apProfiles = m_wifiMngr.getConfiguredNetworks();
	               if(apProfiles != null){	            
	            	   // Flags are cleared only after a non-null read.
	            	   profilesReadDone();
	            	   
	            	   LOG.i("Profiles read=" + apProfiles.size());
	            	   StringBuilder profsLog = new StringBuilder();
	            	   profsLog.append("\n");
	            	   
	            	   StringBuilder illegalSsidLog = new StringBuilder();
	            	   List<WifiConfiguration> tmpApProfiles = new ArrayList<WifiConfiguration>(); 
	            	   for(WifiConfiguration wCnf : apProfiles){	            		   
	            		   // skip profiles with illegal SSIDs
	            		   if(wCnf.SSID == null){
	            			   LOG.w("found profile with ssid = null: ", wifiConfigToStr(wCnf, illegalSsidLog));
	            			   continue;            			   
	            		   }            		   
	            		   else if(wCnf.SSID.length() > MAX_SSID_LENGTH){
	            			   LOG.w("found profile with ssid > 42: ", wifiConfigToStr(wCnf, illegalSsidLog));
	            			   continue;
	            		   }            		            		   
	            		   
	            		   tmpApProfiles.add(wCnf);
	            		   // Per-profile detail is built only when level 3 logging is allowed.
	            		   if(Logger.isLevelAllowed(LogSection.WiFi, 3)){
	            			   profsLog.append("-");
	            			   wifiConfigToStr(wCnf, profsLog);
	            			   profsLog.append("\n");
	            		   }	            		   	            		   
	            	   }
	            	   
	            	   if(Logger.isLevelAllowed(LogSection.WiFi, 3)){
	            		   LOG.d(profsLog);
	            	   }	            	   
	            	   
				LOG.d("getConfiguredNets - origProfListSize=", apProfiles.size(),
						",tmpApProfListSize=", tmpApProfiles.size());
	            	   this.m_lastApProfiles = tmpApProfiles;
	               }
	           } catch (IllegalArgumentException e) {
	        	   LOG.e("getConfiguredNetworks: Error=", e.toString());
		           }
	        	               
	        checkProfileChanges(this.m_lastApProfiles);
	        retVal = this.m_lastApProfiles;	        
        } 
        return retVal;
	}
    
	/**
	 * Appends a brace-wrapped summary to the given builder and returns it; keys appear only as ***
	 * or null. A null profile appends nothing, and an exception part-way is logged and the brace
	 * is still closed.
	 */
	private StringBuilder wifiConfigToStr(WifiConfiguration wCnf, StringBuilder profsLog){
		if(wCnf != null){
   		   profsLog.append("{");
   		   try{
	   		   profsLog
	   		   		.append(wCnf.SSID).append(" ")
	   		   		.append(wCnf.BSSID)
	   		   		.append(",hiddenSSID=").append(wCnf.hiddenSSID)
	   		   		.append(",netId=").append(wCnf.networkId)
	   		   		.append(",preShrdK=").append(wCnf.preSharedKey == null ? null : "***")
	   		   		.append(",priority=").append(wCnf.priority)
	   		   		.append(",status=").append(statusToString(wCnf))
	   		   		.append(",EncTp=").append(getWifiConfigurationEncMode(wCnf))
	   		   		.append(",wepKeys=|");	   		   	
	   		   	
	   		   // keys are masked so they don't end up in the log
	   		   for(String k : wCnf.wepKeys){
	   			   profsLog.append(k == null ? null : "***").append("|");
	   		   }
	   		   
	   		   profsLog
	   		   		.append(",wepTxKIdx=")
	   		   		.append(wCnf.wepTxKeyIndex)
	   		   		.append(",AuthAlg=")
	   		   		.append(wCnf.allowedAuthAlgorithms)
   		   		   .append(",GrpCphrs=")
	   		   		.append(wCnf.allowedGroupCiphers)
   		   			.append(",KMngmnt=")
	   		   		.append(wCnf.allowedKeyManagement)
	   		   		.append(",PrwiseCphrs=")
	   		   		.append(wCnf.allowedPairwiseCiphers)
	   		   		.append(",Protocols=")
	   		   		.append(wCnf.allowedProtocols);
   		   }catch(Exception e){
   			   LOG.e(Log.getStackTraceString(e));
   		   }
   		   profsLog.append("}");
		}   		
		return profsLog;
	}
	
	private StringBuilder wifiConfigToStr(WifiConfiguration wCnf){
   		   StringBuilder sb = new StringBuilder();
   		   return wifiConfigToStr(wCnf, sb);		
	}
    
    private void checkProfileChanges(final List<WifiConfiguration> currentProfiles){
    	// The ENGINE_CORE thread is recognised by its name matching the pool's name.
    	boolean inEngineCoreThread = Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name());
    	if(!inEngineCoreThread){
    		// From any other thread the check is resubmitted to ENGINE_CORE with the same list and
    		// this call returns at once, so the tracker and the listener are reached later,
    		// asynchronously.
    		WeFiRunnable reportProfilesRunnable = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "reportProfiles") {			
    			@Override
    			public void onRun() throws Exception {
    				checkProfileChanges(currentProfiles);
    			}
    		};
    		reportProfilesRunnable.submitOnThreadPool();
    	}
    	else{
	    	// The tracker compares the given list to its own record; a null result means nothing
	    	// to report.
	    	WeFiApProfile[] changedProfiles = m_profsTrckr.getChangedProfiles(currentProfiles);
			if(m_osReqLstnr != null && changedProfiles != null)
				m_osReqLstnr.onWiFiProfilesChanged(changedProfiles);
    	}
    }
        
    /**
     * @param ap
     * @param encMode
     * @return TProfileStatus depending on the ap profile status, according to encMode type
     */
    private TProfileStatus decideProfileStatus(WifiConfiguration ap, TEncMode encMode) {
    	// A profile whose encryption is incompatible with the scan counts as no profile; a
    	// compatible one is classified by priority as in getProfileStatus.
    	TProfileStatus retVal = TProfileStatus.PFS_NO_PROFILE;    			    		

    	TEncMode profEnc = getWifiConfigurationEncMode(ap);	    
    	if (compScanToProfile(encMode, profEnc)) {    			    			
			if(ap.priority <= BASE_PRIORITY){
				retVal = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;
			} else{
				retVal = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;
			}
    	}
    	return retVal;
    }
    
    /**
     * @param apProfiles 
     * @param scanedSpot
     * @return TProfileStatus depending what profile status was found for given scanned spot 
     */
    public TProfileStatus profileStatus(List<WifiConfiguration> apProfiles, ScanResult scanedSpot) {
        // Profiles are checked in order and the loop stops at the first status other than
        // PFS_NO_PROFILE or PFS_UNKNOWN. BSSIDs are compared without regard to case when both
        // sides have one; otherwise unquoted SSIDs must match exactly, and a BSSID mismatch does
        // not fall back to SSID.
        TProfileStatus profStatus = TProfileStatus.PFS_NO_PROFILE;
    	TEncMode encMode = getScanResultEncMode(scanedSpot);
    	for (int i = 0; i < apProfiles.size(); i++) {
    		WifiConfiguration profile = apProfiles.get(i);            
    		boolean notEmptyApBssid = !TextUtils.isEmpty(profile.BSSID);
    		boolean notEmptyBssid = !TextUtils.isEmpty(scanedSpot.BSSID);	    		
    		if (notEmptyApBssid	&& notEmptyBssid) {
    			// if both are saved check bssid equality
    			if (TextUtil.removeDoubleQuotes(profile.BSSID).equalsIgnoreCase(scanedSpot.BSSID)) {
    				profStatus = decideProfileStatus(profile, encMode);
    			}
    		} else {
    			// if both have ssid then compare them
    			boolean notEmptyApssid = !TextUtils.isEmpty(profile.SSID);
    			boolean hasSsid = !TextUtils.isEmpty(scanedSpot.SSID);
    			if (notEmptyApssid && hasSsid) {   				
    				if (TextUtils.equals(TextUtil.removeDoubleQuotes(profile.SSID),scanedSpot.SSID)) {    					
    					profStatus = decideProfileStatus(profile, encMode);
    				}   			
    			}
			}
			if(profStatus != TProfileStatus.PFS_NO_PROFILE && profStatus != TProfileStatus.PFS_UNKNOWN){
				break;
			}
    	}
        return profStatus;
    }

    /**
     * Sets m_nextPriority one below the lowest configured priority, but never
     * above BASE_PRIORITY.
     */
    private void setNextHighPriority() {
        // Runs once, while the field is INVALID_PRIORITY and Wi-Fi is on. The loop starts from -1,
        // so only lower priorities count: profiles at 0 and -100005 give -100006, while profiles
        // all at 0 give -2, which is then capped to -100000.
        if (m_nextPriority == INVALID_PRIORITY && isOn()) {
            LOG.i("setNextHighPriority started - WiFi On & m_nextPriority == INVALID_PRIORITY");
            List<WifiConfiguration> apProfiles = getConfiguredNets();
            for (int i = 0; i < apProfiles.size(); i++) {
                WifiConfiguration ap = apProfiles.get(i);                
                if (ap.priority < m_nextPriority) { 
                    m_nextPriority = ap.priority;
                }
            }
            
            m_nextPriority -= 1;
            if (m_nextPriority > BASE_PRIORITY) {
                m_nextPriority = BASE_PRIORITY;
            }
            
            LOG.i("setNextHighPriority finished - m_nextPriority = " + m_nextPriority);
        }
    }

    // removes the lowest priority WeFi profiles while there are more than the allowed maximum
    public void removeOldProfiles() {
    	// Each pass re-reads the list, collects profiles at or below BASE_PRIORITY and, when they
    	// exceed the maximum from settings, sorts them by priority then network id and removes the
    	// first without saving. Example: 7 profiles and a maximum of 5 remove one per pass over
    	// two passes, since each removal marks the cache stale and the next read sees the new
    	// count.
    	List<PriorityWifiConfiguration> weFiProfiles = new ArrayList<PriorityWifiConfiguration>();
    	try {
    		
    		int numProfsToRemove;
    		do {
    			LOG.d("Starting removeOldProfiles");
    			weFiProfiles.clear();
    			List<WifiConfiguration> apProfiles = getConfiguredNets();

    			for (WifiConfiguration conf : apProfiles) {
    				if (conf.priority <= BASE_PRIORITY) {
    					PriorityWifiConfiguration profile = new PriorityWifiConfiguration(conf);
    					weFiProfiles.add(profile);
    				}
    			}

    			int maxProfiles = SingleWeFiApp.settingChanger().getMaxProfiles();
    			numProfsToRemove = weFiProfiles.size() - maxProfiles;
    			if (numProfsToRemove > 0) {
    				Collections.sort(weFiProfiles);
    				LOG.d("Max Profiles allowed: "+ maxProfiles + " Removing one network out of " + numProfsToRemove);
    				WifiConfiguration ap = weFiProfiles.get(0).m_wifiConfig;
    				TEncMode encMode = getWifiConfigurationEncMode(ap);
    				boolean profileRemoved = removeWeFiProfile(TextUtil.removeDoubleQuotes(ap.BSSID), TextUtil.removeDoubleQuotes(ap.SSID),encMode, false);

    				// A failed removal ends the pruning so the loop cannot repeat on the same
    				// profile.
    				if(!profileRemoved)
    				{
    					LOG.w("Failed to remove network, stop removing old profiles!");
    					return;
    				}

    				// The fresh count on the next pass decides whether another removal is needed.
    				numProfsToRemove--;
    			}
    		} while (numProfsToRemove > 0);

    	} catch (Exception e) {
    		ErrorReportsMngr.errorReport(e);
    	}

    	return;

    }

	/**
	 * Returns the manager's answer; an exception gives false.
	 */
	private boolean changeWiFiState(boolean enabled){
		LOG.ds("<W> changeWiFiState " + enabled);
		boolean performed = false;
		try {			
			performed = setWifiEnabled(enabled);			
			if(performed){
				LOG.i("WiFi state changed to " + enabled);				
			} else{				
				LOG.w("Could not execute changeWiFiState to " + enabled);
			}			
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		return performed;
	}
	
    /**
     * Determines the WiFi state from the WiFi manager state and the supplicant state.
     * 
     * @return the current state represented by the WiFiState enum.
     */
	public WiFiState getWiFiState(){		
		SupplicantState supStt = getSupplicantState();
		// Reading the supplicant state first also refreshes the cached states before they are
		// resolved.
		return getWiFiState(supStt);
	}
    
	public WiFiState getWiFiState(SupplicantState supStt){
        WiFiState result = WiFiState.UNKNOWN;
        // -1 marks values that were not read, which shows in the log line.
        int wState = -1, ip = -1;
        
    	try {
            wState = m_wifiMngr.getWifiState();
            if (wState == WifiManager.WIFI_STATE_DISABLED) {
                result = WiFiState.DISABLED;
            } else if (wState == WifiManager.WIFI_STATE_DISABLING) {
                result = WiFiState.DISABLING;
            } else if (wState == WifiManager.WIFI_STATE_ENABLING) {
                result = WiFiState.ENABLING;
            } else if (wState == WifiManager.WIFI_STATE_UNKNOWN) {
                result = WiFiState.UNKNOWN;
            } else {
                // wifiManager.WIFI_STATE_ENABLED    
                ip = getIp();
                if (ip != 0) {
                  result = WiFiState.CONNECTED;
                } else {           
                    result = resolveWiFiState(supStt);
                }
             }
        } catch (Throwable e) {
        	ErrorReportsMngr.errorReport(e);
        }
    	
    	LOG.ds("getWiFiState returning WiFiState=", result, 
    			" intent supStt=", supStt, ", wState=" + wState, ", ip=" + ip, " ");    	
    	
    	// Stored even when an error left the result UNKNOWN.
    	m_lastKnownWiFiState = result;
        
        return result;
    }
			
    private WiFiState resolveWiFiState(SupplicantState supStt) {
        // Starts from the last known state, so UNINITIALIZED, INVALID and a null state return it
        // unchanged; INACTIVE maps to DISCONNECTED here, unlike in getSupplicantState.
        WiFiState result = m_lastKnownWiFiState;
        if (supStt != null) {
            switch (supStt) {
                case ASSOCIATING:
                case ASSOCIATED:
                    result = WiFiState.ASSOCIATING;
                    break;
                    
                case DISCONNECTED:
                case DORMANT:
                case INACTIVE:
                    result = WiFiState.DISCONNECTED;
                    break;

                case UNINITIALIZED:
                case INVALID:                	
                    // do nothing                    	                    
                    break;
                    
                case SCANNING:  
                	// Scanning counts as disconnected only right after ENABLING; otherwise the
                	// previous state stands.
                	if(WiFiState.ENABLING.equals(m_lastKnownWiFiState)){
                		result = WiFiState.DISCONNECTED;
                	}
                	break;
                    
                case FOUR_WAY_HANDSHAKE:
                case COMPLETED:
                case GROUP_HANDSHAKE:
                	result = WiFiState.OBTAINING_IPADDR;
                	break;
    
                default: {                	
                	// Unrecognised states are matched by lower-case name: any containing disabled
                	// become DISCONNECTED, authenticating keeps the last state quietly, and any
                	// other keeps it and is reported.
                	String suppSttLCStr = supStt.toString().toLowerCase();
                    LOG.e("Unknown supplicate state: ", suppSttLCStr);                   
                    
                    if(suppSttLCStr.contains("disabled")){                    	
                		result = WiFiState.DISCONNECTED;
                		break;
                    }
                    else if(!"authenticating".equals(suppSttLCStr)){
                		// dump wifi state
                		ErrorReportsMngr.developerForcedError(new Exception("WiFiCmdsImpl.resolveWiFiState Unknown supplicate state"), suppSttLCStr, " wifiState ", m_wifiMngr.getWifiState());	                    	
                	}
                    break;
                }
            }
        }

        LOG.d("resolveWiFiState: returning WiFiState=", result);
        return result;
    }
    
	public int getConnectedRssi(){
		// 0 when not ready, Wi-Fi is off, there is no info or an error occurs.
		int rssi = 0;
		int retVal = 0;
		try {
			
			if(!readyToConnect()){
				return rssi;
			}
			
			if(m_wifiMngr.isWifiEnabled()){				
				WiFiData info = m_wifiMngr.getConnectionInfo();
				if(info != null){					
					retVal = info.getRssi();
				}
			}			
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);			
		}
		LOG.d("rssi=" + retVal);
		
		rssi = retVal;
		return rssi;
	}
	
    public boolean isManuallyCreatedProfile(WifiConfiguration profile)
    {
    	// Inverse of the BASE_PRIORITY rule: a priority above -100000 means the profile was not
    	// created here.
    	return (profile.priority > BASE_PRIORITY);
    }

	/** @return ScanResult of the current spot to which we are connected. (must be found by active profile and scan results). null if not available */
	public ScanResult resolveCurrentSpotByList(List<WifiConfiguration> profs){
		// Finds the active profile, then the first scan result whose SSID equals the profile's
		// unquoted SSID and whose encryption agrees by isSameEncMode; WPA-family spots and
		// pre-shared-key profiles both come out as ENC_WPA2, so they pair up.
		WifiConfiguration currConf = getActiveProfile(profs);
		ScanResult retVal = null;
		
		if(currConf != null){
			TEncMode profEnc = getWifiConfigurationEncMode(currConf);
		
			// scan results may be null
			List<ScanResult> apLst = getScanResults();
			if(apLst != null){
				for(ScanResult spot : apLst){
					// both are clean of double quotes
					TEncMode spotEnc = getScanResultEncMode(spot);
					if(spot.SSID.equals(TextUtil.removeDoubleQuotes(currConf.SSID)) &&
						isSameEncMode(spotEnc, profEnc)){
						retVal = spot;
						break;
					}
				}
			}
			else{
				LOG.i("resolveCurrentSpotByList - getScanResults returns null - scan is empty");
			}
			
			if(retVal != null){
				LOG.i("Figured out current spot: ", retVal.SSID, ", capabilities: ", retVal.capabilities);
			}
			else{
				LOG.i("Found profile but no matching spot: ", currConf.SSID, ", enc: ", profEnc);
			}
		}
		else{
			LOG.i("Did not find active profile");
		}
		
		return retVal;
	}
	
	private boolean removeNetwork(int netId){
		// This and the other private manager wrappers below mark the profile cache stale, so the
		// next getConfiguredNets re-reads.
		boolean retVal = m_wifiMngr.removeNetwork(netId);
		m_profilesChanged = true;
		return retVal;
	}
	
	/**
     * @return true if configuration successfully saved
     */
	private boolean saveConfiguration(){		
		// Does nothing and returns false while Wi-Fi is off; otherwise the cache is marked stale
		// whether or not the save succeeded, and a failure is also sent as a developer error when
		// the minimum log level is 4 or lower.
		boolean succeeded = false;
		if(isOn()){
			succeeded = m_wifiMngr.saveConfiguration();
			if(!succeeded){			
				LOG.e("Could not save configuration! ", WeFiUtil.getStackTraceStr());
				if(LoggerWrapper.getMinLogLevel() <= 4){
					ErrorReportsMngr.developerForcedError(new Exception("WiFiCmdsImpl.saveConfiguration Error"), m_wifiMngr.getConnectionInfo());
				}
			}
			m_profilesChanged = true;
		}
		return succeeded;
	}
	
	/**
	 * Reads the DHCP information.
	 * 
	 * @return DhcpInfo for the current connection
	 */
	public DhcpInfo getDhcpInfo() {			
		return m_wifiMngr.getDhcpInfo();
	}
	
	private boolean enableNetwork(int netId, boolean disableOthers, boolean saveConfiguration){
		// The return value is the enable result, not the save result.
		boolean retVal = m_wifiMngr.enableNetwork(netId, disableOthers);
		if(saveConfiguration){
			saveConfiguration();
		}
		m_profilesChanged = true;		
		return retVal;		
	}
	
	private void disableNetwork(int netId, String ssid){
		// The listener receives the SSID, which is empty on the id-0 path of the private
		// disableAllNetworks.
		m_wifiMngr.disableNetwork(netId);
		m_profilesChanged = true;
		if (m_osReqLstnr != null) {
			m_osReqLstnr.disabledNetwork(ssid);
		}
	}
	
	private int addNetwork(WifiConfiguration wiFiConf){
		// -1 on failure; a thrown error is reported with the connection info and the
		// configuration, and the cache is then not marked stale.
		int retVal = -1;
		try {
			retVal = m_wifiMngr.addNetwork(wiFiConf);
			m_profilesChanged = true;
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e, BaseUtil.buildStr("wifi state: ", m_wifiMngr.getConnectionInfo(), " conf: ", wiFiConf));
		}        
		return retVal;
	}
	
	private boolean reconnect(){
		boolean retVal = m_wifiMngr.reconnect();
		m_profilesChanged = true;
		return retVal;
	}
	
	private boolean setWifiEnabled(boolean enabled){
		boolean retVal = m_wifiMngr.setWifiEnabled(enabled);
		m_profilesChanged = true;
		return retVal;
	}
	
	public TMobileHotspotState getWiFiHotspotStatus(){
		return m_wifiMngr.getWiFiHotspotStatus();
	}

    /**
     * used to save profiles with their priorities and network ids
     * 
     */
    private static final class PriorityWifiConfiguration implements Comparable<PriorityWifiConfiguration> {
        public PriorityWifiConfiguration(WifiConfiguration wifiConfig) {
            this.m_wifiConfig = wifiConfig;            
        }
        
        private WifiConfiguration m_wifiConfig; 
        
        @Override
        public int compareTo(PriorityWifiConfiguration another) {
            // Orders by priority ascending, then by network id, e.g. -100003 sorts before -100001,
            // so the first element after sorting has the lowest priority.
            int result = m_wifiConfig.priority - another.m_wifiConfig.priority;
            if (result == 0) {
                result = m_wifiConfig.networkId - another.m_wifiConfig.networkId;
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Uses the same two keys as compareTo, so equality agrees with sort order.
            boolean equal = true;
            if (this != o) {
                if (!(o instanceof PriorityWifiConfiguration)) {
                	equal = false;
                } else {
                    PriorityWifiConfiguration another = (PriorityWifiConfiguration)o;
                    if (m_wifiConfig.priority != another.m_wifiConfig.priority ||
                    		m_wifiConfig.networkId != another.m_wifiConfig.networkId) {
                    	equal = false;
                    }
                }
            }
            
            return equal;
        }

        @Override
        public int hashCode() {
            // Built from the same two keys as equals, so equal objects hash alike.
            return ((m_wifiConfig.networkId + 0x20f) * 31) + m_wifiConfig.priority;
        }
    }	
}
