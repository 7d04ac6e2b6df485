package com.bratenor.core.impl;

import com.bratenor.conf.TConnFilterUser;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class handling association behavior of an Access Point. The class is the engine determining which Access Point to connect next.
 * Currently the algorithm attempt:<br>
 *  - Ignoring invisible.<br>
 *  - Ignoring black-listed.<br>
 *  - Ignoring 802.11 security networks that have no profile.<br>
 *  - Ignoring captive portals that the user's preferences do not allow.<br>
 *  - Ignoring WISPr captive portals that the user has submitted wrong credentials to.<br>
 *  - Ignoring WISPr captive portals that does not support auto-login.<br>
 *  - Ignoring RSSI values less than predefined threshold.<br>
 *  - Ignoring RSSI values greater than predefined threshold.<br>
 */
class AccessPointSorter implements WfConfigObserverItf
{
    /**
     * Logging module name for this class.
     */
    private final static String mModule = "AP Sorter";
	
    /**
     * Our access to whatever knowledge about access points that we require but don't have here internally.
     */
	private  AccessPointSorterSupplierItf mSupplier;
	/**
	 * Set during BuildList when any spot is a home spot, and reset at the start of each Order.
	 */
	private  boolean mHomeSpotSeen = false;
	
	private  boolean         mConnectToWiFi;  
	private  boolean         mConnectToCellular;
	
	private  boolean         mSignInDetect;  
	private  boolean         mSignInConnect;  
	private  boolean         mAcceptTermsDetect; 
	private  boolean         mAcceptTermsConnect; 
	
	/**
	 * Derived by RecalculateConnFilter from the user and server filters.
	 */
	private  TConnFilter     mConnFilter = TConnFilter.CFR_WESPOT;

	/**
	 * These three flags are derived from mConnFilter by RecalculateConnFilter.
	 */
	private  boolean         mAllAllowed;
    private  boolean         mWeSpotAllowed;
	private  boolean         mOpnAllowed;
	
	private  TConnFilterUser mConnFilterUser = TConnFilterUser.CFU_SERVER;
	private  TConnFilter     mConnFilterServer = TConnFilter.CFR_WESPOT;
	
	/**
	 * Dirty flag set by configuration changes; it forces every group to be recomputed on the next
	 * Order.
	 */
	private  boolean         mConfigChange = false;
	
	private  boolean         mConsiderCaptive = true;
    /**
     * Overwritten by LoadWiFiPolicy during Construct. The bounds are inclusive.
     */
    private  int             mMinWifiRssi = -120;
    private  int             mMaxWifiRssi = 100;
    
    /**
     * Reference to then configuration module.
     */
	private WfConfigItf mConfig;
	
    /**
     * Callback to be called upon important changes.
     */
	private AccessPointSorterObserverItf mObserver;
	
    /**
     * Comparator object that allows us to compare two access-points.
     */
    private AccessPointComparator        mComparator = null;

    /**
     * Create a new AccessPointSorter object.
     * @param config The current configuration manager.
     * @param supplier Our access to whatever knowledge about access points that we require but don't have here internally.
     * @param observer Callback to be called upon important changes.
     * @return reference to a new AccessPointSorter object.
     * @throws WfException.
     */
	public static AccessPointSorter Create(WfConfigItf config, AccessPointSorterSupplierItf supplier, AccessPointSorterObserverItf observer) throws WfException
	{
		AccessPointSorter self = new AccessPointSorter(config, supplier, observer);
		// Two-phase creation: reading configuration and registering this object as an observer
		// stay out of the constructor, so this is not handed out before construction completes.
		self.Construct();
		return self;
	}
	
    /**
     * Construct a new AccessPointSorter object.
     * @param supplier Our access to whatever knowledge about access points that we require but don't have here internally.
     */
	private AccessPointSorter(WfConfigItf config, AccessPointSorterSupplierItf supplier, AccessPointSorterObserverItf observer) {
		mConfig = config;
		mSupplier = supplier;
		mObserver = observer;
		mComparator = new AccessPointComparatorLargerRssiFirst();
	}
	
    /**
     * Initialize the object. Register for configuration changes.
	 * @throws WfException
     */
	private void Construct()  throws WfException
	{
		// Read initial values from configuration manager to be aware of the current preferences:
		WfPreferencesItf prefs = null;
		try {
			WfConfigWrapperItf configWrapper = mConfig.GetWrapper();
			prefs = configWrapper.GetPreferencesConfig();
			prefs.Open();
		
			mConnectToWiFi = prefs.GetConnectWiFi();
			mConnectToCellular = prefs.GetConnectCell();
			
			mSignInDetect = prefs.GetSignInDetect();
			mSignInConnect = prefs.GetSignInConnect();
			mAcceptTermsDetect = prefs.GetAcceptTermsDetect();
			mAcceptTermsConnect = prefs.GetAcceptTermsConnect();
			
			mConnFilterUser = prefs.GetUserConnFilter();
		} finally {
			if(prefs != null) prefs.Close();
		}

		// Must run before RecalculateConnFilter, which copies mConnFilterServer when the user
		// filter is CFU_SERVER.
		RefreshServerConnFilter(); // May update mConnFilterServer from configuration manager.
		RecalculateConnFilter();
		LoadWiFiPolicy(); // Load rssi_min and rssi_max from configuration manager. 
		
	    // Observers are added last, so no callback arrives before every field has been loaded.
	    mConfig.AddObserver("/wefi/preferences", this);
	    mConfig.AddObserver(ServerConnFilterPath(), this);
	    mConfig.AddObserver(WiFiPolicyPath(), this);
	}
	
    /**
     * Set the flag determining if we consider or ignore captive portals (including OPN).
     * @param considerCaptive True if captive portals and OPN should be taken into concideration.
     */
	public void SetConsiderCaptive(boolean considerCaptive)
	{
		// This is not treated as a configuration change, so spots with a cached group keep it
		// until they are recomputed.
		mConsiderCaptive = considerCaptive;
	}

    /**
     * Check if we are currently considering captive portals (and OPN).
     * @return True if we are currently considering captive portals and OPN.
     */
	public boolean IsConsiderCaptive()
	{
		return mConsiderCaptive;
	}
	
    /**
     * Sort all the spot the we know about into a list.
     * This is the main activity of this class. E.g. determine the order of
     * connecting to available Wi-Fi profiles.
     * @return List of Access-Points ordered by priority.
     */
	public ArrayList<AccessPoint>  Order()
	{
		// The flag only accumulates during BuildList, so it must be reset before each pass.
		// Otherwise a home spot that is gone would keep demoting all other spots.
		mHomeSpotSeen = false;
		ArrayList<AccessPoint> spotsLst = new ArrayList<AccessPoint>();
	
		BuildList(spotsLst);
		SortForAutomaticAlgorithm(spotsLst);
		LogList(spotsLst);
		
		// Cleared only after the whole pass, so that after a configuration change every spot in
		// this pass is recomputed. Clearing it earlier would leave the later spots with stale
		// groups.
		mConfigChange = false; // Clear dirty.
		return spotsLst;
	}
	
    /**
     * Sort Access-Points by their signal strength. Used as a comparator for sorting a list of Access-Points.
     * @param ap1 To be compared.
     * @param ap2 To be compared.
     * @return Less than zero if ap1 has a larger RSSI than ap2, greater than zero if ap1 has less RSSI than ap2, zero is both have equal RSSI.
     */
	public int RssiOrdering(AccessPoint ap1, AccessPoint ap2)
	{
		int rssi1 = ap1.GetRssi_dBm();
		int rssi2 = ap2.GetRssi_dBm();

		// Negative when ap1 is stronger: ap1 at -50 and ap2 at -70 give -70 - (-50) = -20, so ap1
		// sorts first.
		return rssi2 - rssi1; // larger RSSI first
	}
	
    /**
     * Check if connectivity to WiFi networks is allowed. This is set by the user.
     * @return True if the user allows connecting to WiFi networks.
     */
	public boolean GetConnectToWiFi()
	{
		return mConnectToWiFi;
	}
	
    /**
     * Check if connectivity to Cellular networks is allowed. This is set by the user.
     * @return True if the user allows connecting to Cellular networks.
     */
	public boolean GetConnectToCellular()
	{
		return mConnectToCellular; 
	}

    /**
     * Write into the log a print of the full list of available Access-Points sorted by their priority.
     * @param lst The sorted list of Access-Points.
     */
	public void LogList(ArrayList<AccessPoint> lst)
	{
		if(WfLog.mLevel >= 4)
		{
			StringBuilder sb = new StringBuilder("");
			AccessPoint.AppendLogHeader(sb);
			if(WfLog.mLevel >= 4) WfLog.Debug(mModule, new StringBuilder("(== Spot list start ==) ConnFilter: ").append(WfConfEnumStr.TConnFilter2String(mConnFilter)));
			if(WfLog.mLevel >= 4) WfLog.Debug(mModule, sb.toString());
			int count = lst.size();
			for(int i = 0; i < count; ++i)
			{
				AccessPoint ap = lst.get(i);
				sb.setLength(0);
				// AppendLogLine is first called with 0 and returns the index of the next line, or
				// a negative value when the spot is done.
				int next = ap.AppendLogLine(i, 0, sb);
				
				if(WfLog.mLevel >= 4) WfLog.Debug(mModule, sb.toString());
			
				// Write remaining lines (if any).
				sb.setLength(0);
				while(next >= 0)
				{
					next = ap.AppendLogLine(i, next, sb);
					// Empty output lines are skipped.
					if(sb.length() > 0)
					{
						if(WfLog.mLevel >= 4) WfLog.Debug(mModule, sb.toString());
					}
					sb.setLength(0);
				}
			}
			if(WfLog.mLevel >= 4) WfLog.Debug(mModule, "(== Spot list end ==)");
		}
	}

    /**
     * Get the current connection filter as determined by the user and/or remote server.
     * @return The current connection filter.
     */
	public TConnFilter GetConnFilter() 
	{
		return mConnFilter;
	}

    /**
     * Set the user connection filter.
     * @param connFilter The new user connection filter.
     * @return The previous user connection filter.
     */
	public TConnFilterUser SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks (TConnFilterUser connFilter)
	{
    	TConnFilterUser oldValue = mConnFilterUser;
    	mConnFilterUser = connFilter;
    	// Recomputes mConnFilter and the allowed flags immediately. An unsupported value leaves
    	// them unchanged.
    	RecalculateConnFilter();
    	mConfigChange = true;
    	
		return oldValue;
	}
	
    /**
     * Order the Access-Points by their priority using the agreed on Wi-Fi connecting 
     * algorithm. Currently we order by RSSI and then apply the post-sort rules.
     */
	private void SortForAutomaticAlgorithm(ArrayList<AccessPoint> spotsLst)
	{
		if(WfLog.mLevel >= 4) WfLog.Debug(mModule, "Sorting spots");
		
		// Sorting must precede PerformPostSort, because connection order is taken from list
		// position.
		Collections.sort(spotsLst, mComparator); // From strongest to weakest RSSI.
		PerformPostSort(spotsLst);
	}

    /**
     * Update the "Access-Points connection order".
     * Filter out access-points, that are not part of the "Home Preference Group"
     *, if a home group have been found.
     * @param spotsLst List of all the available Access-Points in the vicinity, sorted by priority.
     */

	private void PerformPostSort(ArrayList<AccessPoint> spotsLst)
	{
		int size = spotsLst.size();
		for(int i = 0; i < size; ++i)
		{
			AccessPoint ap = spotsLst.get(i);
			
			TPreferenceGroup grp = ap.GetPreferenceGroup();
			// mHomeSpotSeen is final here because BuildList has already scanned every spot. Once
			// any home spot exists, every non-home spot loses candidacy wherever it sorts, even a
			// stronger spot ahead of the home spot.
			if(mHomeSpotSeen && grp != TPreferenceGroup.PRG_HOME)
			{
				ap.SetIsConnectionCandidate(false);
			}
			
			// Spots ordering index for connection:
			if(ap.IsVisible()) // Invisible spots don't get an order.
			{
				// The order counts every list position, invisible ones included, so visible orders
				// can skip numbers: [visible, invisible, visible] gives 1 and 3. Invisible spots
				// keep whatever order they had before.
				ap.SetConnectionOrder(i + 1); // Start with "1".
			}
		}
	}

    /**
     * Process each access point. Calculate the priority group out of the other existing groups for every visible Access Point.
     * @param spotsLst A list of all known (previously scanned) Access Point. Group members will be added to this list.
     */
	private void BuildList(ArrayList<AccessPoint> spotsLst)
	{
	    WfHashMapIterator<Bssid, AccessPoint> iter = CreateIterator();
	    
	    while(iter.hasNext())
	    {
	    	Map.Entry<Bssid, AccessPoint> entry  = iter.next();
	    	// Home detection runs for every spot, including those whose cached group is reused and
	    	// which therefore never reach ComputePreferneceGroup. That is why the flag is also set
	    	// here.
	    	AccessPoint ap = entry.getValue();
	    	
	    	// Home spot has a specific privileged behavior.
	    	if(ap.IsHomeSpot()) 
	    		mHomeSpotSeen = true;

	    	// Don't calculate all over again if not needed. mConfigChange ensures re-calculation
	    	// on parameters changes:
	    	if(!ap.GroupCalculated() || mConfigChange) 
	    		SetSpotPreferenceGroup(ap);

	    	spotsLst.add(ap);
	    }
	}

    /**
     * Create an iterator for a collection of Access points to be sorted. 
     * @return The iterator ready to iterate the collection of Access Points.
     */
	private WfHashMapIterator<Bssid, AccessPoint> CreateIterator()
	{
	    HashMap<Bssid, AccessPoint> apHash = mSupplier.AccessPointSorter_GetAccessPointMap();
	    WfHashMapIterator<Bssid, AccessPoint> iter = new WfHashMapIterator<Bssid, AccessPoint>(apHash);
	    return iter;
	}
	
    /**
     * This is the core of the selection process. This method assigns an Access Point with a PreferenceGroup
     * and decides whether it is a connection candidate. The derived PreferenceGroup is used
     * to sort the access points and get the next profile to connect.
     * @param ap The Access Point to be assigned with a PreferenceGroup
     */
	public void  SetSpotPreferenceGroup(AccessPoint ap)
	{
		TPreferenceGroup grp = TPreferenceGroup.PRG_INVISIBLE;
		
		TFilterDecision decision = FilterDecision(ap);
		ap.SetIsConnectionCandidate(decision == TFilterDecision.FDC_CANDIDATE);
		
		// Invisible spots keep PRG_INVISIBLE. A spot that is not a candidate still gets a real
		// group, so group and candidacy are set independently.
		if(decision != TFilterDecision.FDC_INVISIBLE)
		{
			grp = ComputePreferneceGroup(ap);
		}
		
		ap.SetPreferenceGroup(grp);
	
		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, GroupLog(ap));
	}
	
    /**
     * Build a log line with the PreferenceGroup of an Access-Point. Used for debugging.
     * @param ap The Access-Point to be logged.
     */
	static private String GroupLog(AccessPoint ap)
	{
		Bssid bssid = ap.GetBssid();
		String name = bssid.toString();
		String grpStr = WfTypeStr.TPreferenceGroup_(ap.GetPreferenceGroup());
		
		StringBuilder sb = new StringBuilder("Group for \"");
		sb.append(name).append("\": ").append(grpStr);
		return sb.toString();
	}

    /**
     * Is this Access-Point approved through OPN. 
     * @param ap The Access-Point to be checked
     * @return True if the Access-Point is approved through OPN.
     */
	private boolean ApprovedByOpn(AccessPoint ap)
	{
        boolean ret = false;
        
        WfOpnWifiItf opn = ap.GetOpnDetails();
        
        // mOpnAllowed is false only under CFR_FAVORITE, so OPN approval never applies there.
        if(opn != null && mOpnAllowed)
        {
        	// With usable credentials, an OPN spot is approved even if it is encrypted or captive.
        	if(IsOpnWithCreds(ap))
        	{
        		ret = true; // No filters on captive portals for open Passpoint networks.
        	}
        	else
        	{
                    // Without credentials, only unencrypted spots that are not treated as captive
                    // are approved.
                    if(!ap.IsEncrypted() && !(mConsiderCaptive && ap.IsCaptive()))
                    {
                            ret = true;
                    }
            }
         
       }
       return ret;
	}

    /**
     * Determine the PreferenceGroup of an Access-Point. The connecting algorithm is determined here.
     * @param ap The Access-Point to be evaluated for a PreferenceGroup.
     * @return The found PreferenceGroup to the Access-Point.
     */
	private TPreferenceGroup  ComputePreferneceGroup(AccessPoint ap)
	{
		TPreferenceGroup group;
		
		// The order of these tests sets precedence. Home comes before OPN, and OPN comes before
		// encryption, so an encrypted OPN spot with credentials is approved without a profile. The
		// captive test is reached only for unencrypted spots.
		if(ap.IsHomeSpot())
		{
			mHomeSpotSeen = true;
			group = TPreferenceGroup.PRG_HOME;
		}
		else if(ApprovedByOpn(ap))
		{
			group = TPreferenceGroup.PRG_APPROVED;
		}
		else if(ap.IsEncrypted())
		{
			if(ap.HasProfile())
			{
				group = TPreferenceGroup.PRG_APPROVED;
			}
			else
			{
				group = TPreferenceGroup.PRG_OTHERS;
			}
		}
		else if(mConsiderCaptive && ap.IsCaptive())
		{
			if(ap.IsOpenCaptive())
			{
				group = TPreferenceGroup.PRG_APPROVED;
			}
			else
			{
				group = TPreferenceGroup.PRG_UNLIKELY;
			}
		}
		else {
			// Unencrypted and not handled as captive: a profile, a category under a filter that
			// allows it, or an all-allowed filter approves the spot.
			if(ap.HasProfile())
			{
				group = TPreferenceGroup.PRG_APPROVED;
			}
			else if(ap.HasCategory() && mWeSpotAllowed)
			{
				group = TPreferenceGroup.PRG_APPROVED;
			}
			else if(mAllAllowed)
			{
				group = TPreferenceGroup.PRG_APPROVED;
			}
			else
			{
				group = TPreferenceGroup.PRG_OTHERS;
			}
		}

		return group;
	}
	
    /**
     * Do we currently allowed to connect to an Access-Point that is behind a captive portal. The preference could be either "Sign-in / Sign-out" or "Accept Terms".
     * @param ap The Access-Point which we want to connect to.
     * @return True if the preferences allowed us to connect to the Access-Point which is found behind a captive portal.
     */
	private boolean ShouldConnectToCaptive(AccessPoint ap)
	{
		boolean ret = true;
	
		// Open captive portals are always allowed. Any login type other than accept-terms falls
		// under the sign-in preference.
		if(!ap.IsOpenCaptive())
		{
			TCaptiveLoginType loginType = ap.GetLoginType();
			
			if(loginType == TCaptiveLoginType.CLT_ACCEPT_TERMS)
			{
				ret = mAcceptTermsConnect;
			}
			else
			{
				ret = mSignInConnect;
			}
		}
		
		return ret;
	}
	
    /**
     * Determines if an Access Point is visible or not.
     * @param ap The Access-Point to be checked.
     * @return True if the Access-Point is aged, shadowed or ad-hoc.
     */
	private boolean IsInvisible(AccessPoint ap)
	{
		boolean ret = false;

		if(ap.IsAged())
		{
			ret = true;
			if(WfLog.mLevel >= 5) WfLog.Noise(mModule, InvisibleLog(ap, "aged"));
		}
		else if(ap.IsShadowed())
		{
			ret = true;
			if(WfLog.mLevel >= 5) WfLog.Noise(mModule, InvisibleLog(ap, "shadowed"));
		}
		else if(ap.GetType() == TBeaconType.WF_BEACON_AD_HOC)
		{
			// Ignoring ad-hoc networks:
			ret = true;
			if(WfLog.mLevel >= 5) WfLog.Noise(mModule, InvisibleLog(ap, "adhoc"));
		}
		
		return ret;
	}
	
    /**
     * Do we allowed to connect to an Access Point, that is encrypted, but no profile is available.
     * @param ap The Access-Point to be checked.
     * @return True if this Access Point is encrypted but there is no profile that corresponds to its encryption.
     */
	private static boolean  IsEncryptedWithoutProfile(AccessPoint ap)
	{
		boolean ret = false;

		if(ap.IsEncrypted() && !ap.HasProfile())
		{
                        TEncMode encMode = ap.GetEncMode();
                        // A WPA2-Enterprise spot with OPN details is not rejected here despite
                        // lacking a profile; the OPN checks decide it instead.
                        if(encMode != TEncMode.ENC_WPA2_ENTERPRISE || ap.GetOpnDetails() == null)
                        {
                                ret = true;
                                if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Encrypted without profile"));
                        }
		}		
		return ret;
	}

        /**
         * Are we currently disallowed to connect to an Access Point behind a captive portal.
         * @param ap The Access-Point to be checked.
         * @return True if the given Access Point is behind a captive portal and current preferences disallow us to connect.
         */
	private boolean IsCaptiveWhichIsNotAllowed(AccessPoint ap)
	{
		boolean ret = false;
		
		if(mConsiderCaptive && ap.IsCaptive() && !ap.IsOpenCaptive())
		{
			TServiceDetectorResult lastResult = ap.GetLastServiceDetectorResult();
		
			WfOpnWifiItf opn = ap.GetOpnDetails();
			
			if(opn != null)
			{
                                // OPN spots bypass the captive preferences. Their captive handling
                                // lives in IsOpenOpnWhichShouldNotBeAutomaticallyConnected.
                                ret = false; // never ignore captive portals for open Passpoint networks.
			}
			else if(!IsCaptiveTypeAllowed(ap))
			{
				ret = true; 
			}
			else
			{
				// The connect preferences apply only when the local detector reported a captive
				// portal. Otherwise the detect preferences alone decide.
				if(lastResult == TServiceDetectorResult.WF_SERVICE_CAPTIVE) 
				{
					if(!ShouldConnectToCaptive(ap))
					{
						ret = true;
						if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Locally verified as (non-open) captive"));
					}
				}
			}
		}
		
		return ret;
	}

        /**
         * Is the captive portal (if exists), a WISPr captive portal. 
         * @param result A captive-portal result returned by an Access-Point detector.
         * @return True if a captive portal is detected, and it is a WISPr portal.
         */
	private static boolean ResultIsWispr(TServiceDetectorResult result)
	{
		boolean ret;
		
		switch(result)
		{
			// Only these four results are WISPr; all others, including WF_SERVICE_CAPTIVE, are
			// not.
			case WF_SERVICE_WISPR_LOGIN_REJECTED:
			case WF_SERVICE_WISPR_NEED_CREDENTIALS:
			case WF_SERVICE_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
			case WF_SERVICE_WISPR_SERVER_ERROR:
				ret = true;
				break;

			default:
				ret = false;
				break;
		}
		
		return ret;
	}

        /**
         * Is the type of captive portal (1st page) of the give Access-Point is allowed to be connected to.
         * @param ap The Access-Point to be checked.
         * @return True if the type of the captive portal in this Access-Point is a type that the user's preferences allow us to connect to.
         */
	private boolean IsCaptiveTypeAllowed(AccessPoint ap)
	{
		boolean ret = true;
		
		// As in ShouldConnectToCaptive, any login type other than accept-terms is governed by the
		// sign-in flag.
		if(ap.IsLoginTypeAcceptTerms())
		{
			if(!mAcceptTermsDetect)
			{
        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Accept terms is not allowed"));
        		ret = false;
			}
		}
		else if(!mSignInDetect)
		{
    		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Sign-in is not allowed"));
			ret = false;
		}
		
		return ret;
	}

        /**
         * Are there any OPN credentials for this Access-Point is credentials can be used without user approval.
         * @param ap The Access-Point to be evaluated.
         * @return True if an OPN realm for the given Access-Point can be used without user's approval.
         */
        private boolean IsOpnWithCreds(AccessPoint ap)
        {
        	boolean ret = false;
        	
        	WfOpnWifiItf opn = ap.GetOpnDetails();
 
        	if(opn != null)
        	{
                	// An OPN that requires accepting terms never counts as having credentials.
                	if(!opn.IsAcceptTermsRequired())
                	{
                        	String realmId = opn.GetRealmId();
                        	WfOpnRealmMgrItf realmMgr = CoreFactory.GetOpnRealmMgr();
        		
                        	WfOpnRealmItf realm = realmMgr.GetRealm(realmId);
                        	// A missing realm gives false and a warning.
                        	if(realm == null)
                        	{
                                	if(WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder("Access Point with OPN does not have a matching realm. realmId=").append(realmId));
                        	}
                        	else
                        	{
                                	ret = realm.HasCredentials();
                        	}
                	}
        	}

        	return ret;
        }

        /**
         * Is the RSSI value of this Access-Point is within the acceptable range as determined by the remote parameters.
         * @param ap The Access-Point to be checked.
         * @return True if the RSSI of the given Access-Point is out of the acceptable range.
         */
	private boolean RssiOutOfRange(AccessPoint ap)
	{
		int rssi = ap.GetRssi_dBm();
		// Both bounds are inclusive. With a minimum of -85, a spot at -85 dBm passes and one at
		// -86 fails.
		return rssi < mMinWifiRssi || rssi > mMaxWifiRssi;
	}

        /**
         * Is the Access-Point is ruled out from the current connection filter as chosen by the user or the remote server.
         * @param ap The Access-Point to be filtered.
         * @return True if the connection filter forbids us from connecting to the given Access-Point.
         */
	private boolean SortedOutByConnectionFilter(AccessPoint ap)
	{
		boolean ret = false;
		
		// CFR_NONE passes every spot, and favorites pass every filter.
		if(mConnFilter != TConnFilter.CFR_NONE)
		{
			if(mConnFilter == TConnFilter.CFR_FAVORITE)
			{
				if(!ap.IsFavorite())
				{
	        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite"));
					ret = true;
				}
			}
			else
			{
				boolean isOpn = (ap.GetOpnDetails() != null);
						
				if(mConnFilter == TConnFilter.CFR_OPN)
				{
					if(!isOpn && !ap.IsFavorite())
					{
		        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite and not OPN"));
						ret = true;
					}
				}
				else
				{
					// The remaining filters, such as CFR_WESPOT, also admit public spots.
					if(!isOpn && !ap.IsPublic() && !ap.IsFavorite())
					{
		        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite, not OPN and not public"));
						ret = true;
					}
				}
			}
		}
		return ret;
	}

        /**
         * Is the Open-Passpoint-Networks (OPN) type of the Access-Point should not be automatically connected to.
         * E.g:<br>
         *  1. wrong password for OPN.<br>
         *  2. Auto login to WISPr is not allowed for the OPN.<br>
         *  3. The service detector for the Access-Point send us a captive portal instead of the OPN.
         * @param ap The Access-Point to be checked.
         * @return True if the given Open-Passpoint-Networks (OPN) type of the Access-Point should not be automatically connected to.
         */
	private boolean IsOpenOpnWhichShouldNotBeAutomaticallyConnected(AccessPoint ap)
	{
		boolean ret = false;
		
		WfOpnWifiItf opn = ap.GetOpnDetails();
		if(opn != null)
		{
			TServiceDetectorResult serviceResult = ap.GetLastServiceDetectorResult();
			
			if(ResultIsWispr(serviceResult))
			{
				// A rejected login blocks the spot regardless of the auto-login setting.
				if(serviceResult == TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED)
				{
	        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Wrong WISPr credentials"));
					ret = true;
				}
				else if(!opn.IsWisprAutoLogin())
				{
	        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Auto login to WISPr not allowed"));
					ret = true;
				}
			}
			else if(serviceResult == TServiceDetectorResult.WF_SERVICE_CAPTIVE) // Expected OPN, but see captive.
			{
        		// The detector reported a plain captive portal where OPN was expected.
        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Expected OPN, but in reality found (non-open) captive"));
				ret = true;
			}
		}
		
		return ret;
	}

        /**
         * Should open-passpoint-network be connected automatically, determined by the OPN type of the service detection.
	 * @param ap The Access-Point to be checked.
         * @return True if the given Open-Passpoint-Networks (OPN) type of the Access-Point should not be automatically connected to.
         */
	private boolean IsOpnWhichShouldNotBeAutomaticallyConnected(AccessPoint ap)
	{
		boolean ret = false;
		
		WfOpnWifiItf opn = ap.GetOpnDetails();
		if(opn != null)
		{
			TEncMode encMode = ap.GetEncMode();
			
			// WPA2-Enterprise with a profile bypasses the auto-connect flag, but still faces the
			// auth-type check below.
			if(!opn.IsAutoConnect() && !(encMode == TEncMode.ENC_WPA2_ENTERPRISE && ap.HasProfile()))
			{
        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "OPN with auto connect false"));
				ret = true;
			}
			else
			{
				switch(encMode)
				{
					case ENC_WPA2_ENTERPRISE: 
						if(opn.GetWpaAuthType() == TWpaAuthType.WAT_DONT_CONNECT)
						{
			        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "OPN of type WPA2-Enterprise, but WPA2 auth type not specified"));
							ret = true;
						}
						break;
					case ENC_NONE: 
						if(IsOpenOpnWhichShouldNotBeAutomaticallyConnected(ap))
						{
							ret = true;
						}
						break;
					// Other encryption modes get no further OPN checks.
					default: 
						break;

				}
			}
		}
		
		return ret;
	}

        /**
         * Is the given Access Point a valid candidate to connect to. The candidate should conform to usual predefined and user choice rules. 
         * @param ap Access Point that we is being check if it is a valid candidate or not.
         * @return True if this access point is a valid candidate to reconnect to.
         */
	private boolean IsCandidate(AccessPoint ap)
	{
		boolean ret = false;
	
		// The checks run in a fixed order. The first failing one logs its reason and the later
		// ones are not evaluated. The black-list branch leaves ret false, and the RSSI range is
		// tested last without logging.
		if(!IsEncryptedWithoutProfile(ap))
		{		
			if(!IsOpnWhichShouldNotBeAutomaticallyConnected(ap))
			{
				if(!IsCaptiveWhichIsNotAllowed(ap))
				{
					if(!SortedOutByConnectionFilter(ap))
					{
						if(ap.LostAlternativeConnectionStatusAndRssiDidNotImprove())
						{
			        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Lost alternative status"));
							ret = false;
						}
						else if(ap.IsInBlackList())
						{
			        		if(WfLog.mLevel >= 5) WfLog.Noise(mModule, NotCandidateLog(ap, "Black list"));
						}
						else if(!RssiOutOfRange(ap))
						{
							ret = true;
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	private TFilterDecision FilterDecision(AccessPoint ap)
	{
		TFilterDecision ret;
		
		// Visibility is tested first, so an invisible spot never reaches the candidate checks and
		// logs no not-candidate reason.
		if(IsInvisible(ap)) 
		{
			ret = TFilterDecision.FDC_INVISIBLE;
		}
		else if(IsCandidate(ap))
		{
			ret = TFilterDecision.FDC_CANDIDATE;
		}
		else
		{
			ret = TFilterDecision.FDC_NOT_A_CANDIDATE;
		}
		return ret;
	}

	static private String InvisibleLog(AccessPoint ap, String reason)
	{
		Bssid bssid = ap.GetBssid();
		Ssid ssid = ap.GetSsid();
		StringBuilder sb = new StringBuilder("Spot is invisible: ");
		sb.append(reason).append(", ").append(bssid.toString()).append(", ").append(ssid.toString());
		String s = sb.toString();
		return s;
	}
	
	static private String NotCandidateLog(AccessPoint ap, String reason)
	{
		Bssid bssid = ap.GetBssid();
		Ssid ssid = ap.GetSsid();
		StringBuilder sb = new StringBuilder("Spot is not a candidate: ");
		sb.append(reason).append(", ").append(bssid.toString()).append(", ").append(ssid.toString());
		String s = sb.toString();
		return s;
	}

	private enum TFilterDecision
	{
		FDC_INVISIBLE, FDC_NOT_A_CANDIDATE, FDC_CANDIDATE;
	}

    /////////////////
    // Configuration:
    //////////////////

    /**
     * Notify the sorter that a single configuration value has changed. This will notify its observers if needed.
     * @param fullPath The configuration path of the value.
     * @param oldValue The value prior to the update.
     * @param newValue The value after the update. 
     */
    @Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
    	HandleConfigValue(fullPath, newValue);
	}

    /**
     * Notify the sorter that a single configuration value was created. This will notify its observers if needed.
     * @param fullPath The configuration path of the new value.
     * @param value The value that was created. 
     */
    @Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
		HandleConfigValue(fullPath, value);
	}

    /**
     * Notify the sorter that a single configuration value was removed.
     * @param fullPath The configuration path of the removed value.
     * @param oldValue The value that was removed. 
     */
    @Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
		// No concequences.
	}
	
    /**
     * Platform independent behavior when a configuration value changes. Those changes could be due to
     * remote configuration parameters or user preference changes.
     * @param fullPath The configuration path of the changed value.
     * @param value A value that has been either created or updated, so it holds the new data.
     */
	private void HandleConfigValue(String fullPath, WfConfigValueItf value)
	{
		if(DoHandleConfigValue(fullPath, value))
		{
			// Called for every handled path, including unknown keys under a handled root.
			if(mObserver != null) mObserver.AccessPointSorter_OnParamsChanged();
		}
	}
	
    /**
     * This cheks a configuration value and handle it according to its path, determining if this is a user-preferences value or from the remote server.
     * @param fullPath The configuration path of the changed value.
     * @param value A value that has been either created or updated, so it holds the new data.
     * @return True if this is a concerned path that is handled by this AccessPointSorter.
     */
	private boolean  DoHandleConfigValue(String fullPath, WfConfigValueItf value)
	{
		// Short-circuit: runtime paths are tried only when the path is not under preferences.
		return HandlePreferenceValue(fullPath, value) || HandleRuntimeValue(fullPath, value);
	}

    /**
     * Update user preferences configuration. 
     * @param fullPath The configuration path of the changed value.
     * @param value A value that has been either created or updated, so it holds the new data.
     * @return True if this is a preferences-related value that is now updated.
     */
	private boolean HandlePreferenceValue(String fullPath, WfConfigValueItf value)
	{
		boolean ret = false;
		
		String prefPath = "/wefi/preferences";
		int prefPathLen = prefPath.length();
		int fullPathLen = fullPath.length();
		// The path must start with the root, then a '/', then at least one more character.
		// "/wefi/preferences/" alone fails the length test, and "/wefi/preferencesX/a" fails the
		// '/' test.
		if(fullPath.indexOf(prefPath) == 0 && fullPathLen >= prefPathLen + 2 && fullPath.charAt(prefPathLen) == '/')
		{
			String relative = fullPath.substring(prefPathLen + 1, fullPathLen);
			boolean changed = true;
			try
			{
				if(relative.equals("connect_wifi"))
				{
					mConnectToWiFi = ValueToBool(value);
				}
				else if(relative.equals("connect_cell"))
				{
					mConnectToCellular = ValueToBool(value);
				}
				else if(relative.equals("sign_in_detect"))
				{
					mSignInDetect = ValueToBool(value);
				}
				else if(relative.equals("sign_in_connect"))
				{
					mSignInConnect = ValueToBool(value);
				}
				else if(relative.equals("accept_terms_detect"))
				{
					mAcceptTermsDetect = ValueToBool(value);
				}
				else if(relative.equals("accept_terms_connect"))
				{
					mAcceptTermsConnect = ValueToBool(value);
				}
				else if(relative.equals("user_conn_filter"))
				{
					String s = value.GetString();
					mConnFilterUser = WfConfEnumStr.String2TConnFilterUser(s);
					RecalculateConnFilter();
				}
				else
				{
					changed = false;
				}
			}
			catch(WfException e)
			{
                if(WfLog.mLevel >= 1) WfLog.Err(mModule, new StringBuilder("Bad new value for ").append(fullPath).append(": ").append(e.toString()));
			}

			if(changed)
			{
				mConfigChange = true;
			}
	
			// Any path under preferences returns true, even an unknown key. HandleRuntimeValue is
			// then skipped, and HandleConfigValue still notifies the observer.
			ret = true; // Meaning that this is indeed a preference path.
		}

		return ret;
	}


	private boolean HandleRuntimeValue(String fullPath, WfConfigValueItf value)
	{
		boolean ret = false;
		
		String rootPath = "/wefi/runtime";
		int rootPathLen = rootPath.length();
		int fullPathLen = fullPath.length();
		if(fullPath.indexOf(rootPath) == 0 && fullPathLen >= rootPathLen + 2 && fullPath.charAt(rootPathLen) == '/')
		{
			boolean changed = true;
			try {
				// Exact match only: paths below the server key are not treated as the filter.
				if(fullPath.equals(ServerConnFilterPath()))
				{
					String s = value.GetString();
					mConnFilterServer = WfConfEnumStr.String2TConnFilter(s);
					RecalculateConnFilter();
				}
				else if(fullPath.equals(MinWiFiPath()))
				{
					mMinWifiRssi = ValueToInt32(value);	
				}
				else if(fullPath.equals(MaxWiFiPath()))
				{
					mMaxWifiRssi = ValueToInt32(value);	
				}
				else
				{
					changed = false;
				}
			} catch (Exception e) {
				if(WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder("Failed to get carrier conn filter value: ").append(e.toString()));
			}
			
			if(changed)
			{
				mConfigChange = true;
			}
		
			// Any path under runtime counts as handled, even one matching none of the keys above,
			// so the observer is still notified.
			ret = true; // Meaning that this is indeed a runtime path.
		}
		
		return ret;
	}
	
	private boolean ValueToBool(WfConfigValueItf value) throws WfException
	{
		boolean ret = false;
		
		// A missing integer reads as false. Any nonzero value, such as -1 or 2, reads as true.
		Integer intObjVal = value.GetInt32();
		if(intObjVal != null)
		{
			int intVal = intObjVal;
			if(intVal != 0)
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
    private int ValueToInt32(WfConfigValueItf value) throws WfException
    {
    	int ret = 0;
    	
		// A missing integer yields 0.
		Integer intObjVal = value.GetInt32();
		if(intObjVal != null)
		{
			ret = intObjVal;
		}
		
		return ret;
    }

    //////////////////
    // Helper methods:
    //////////////////

    /**
     * Update the connection filter set by the remote server, according to the configuration.
     */
	private void  RefreshServerConnFilter() 
    {
    	String runtimePath = RuntimeConnFilterKey();
        // A missing key yields the empty string, and String2TConnFilter decides which filter that
        // becomes.
        String s = mConfig.GetString(runtimePath, "server", "");
        mConnFilterServer = WfConfEnumStr.String2TConnFilter(s);
    }

    /**
     * Load WiFi policy (minimum and maximum RSSI) from the configuration and store it in local fields.
     */
    private void LoadWiFiPolicy() 
    {
    	String keyPath = WiFiPolicyPath();
        // The fallbacks match the field initializers.
        mMinWifiRssi = mConfig.GetInt32(keyPath, "rssi_min", -120);
        mMaxWifiRssi = mConfig.GetInt32(keyPath, "rssi_max", 100);
    }

    /**
     * Notify concerned fields that the connection-filter has been changed.
     */
	private void  RecalculateConnFilter()
    {
        // Only CFU_NONE and CFU_SERVER are handled. Any other user filter logs and returns,
        // leaving mConnFilter and the three allowed flags as they were.
        if(mConnFilterUser == TConnFilterUser.CFU_NONE)
        {
            mConnFilter = TConnFilter.CFR_NONE;
        }
    	else if(mConnFilterUser == TConnFilterUser.CFU_SERVER)
        {
            mConnFilter = mConnFilterServer;
        }
        else
        {
            if(WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder("Unsupported user connection filter: ").append(mConnFilterUser));
            return;
        }

        // Each filter is narrower than the one before. NONE allows all, WESPOT drops the
        // all-allowed rule, OPN keeps only OPN approval, and FAVORITE clears all three.
        // ComputePreferneceGroup and ApprovedByOpn read these flags.
        switch(mConnFilter)
        {
            case CFR_NONE:
                    mAllAllowed = true;
                    mWeSpotAllowed = true;
                    mOpnAllowed = true;
                    break;
            case CFR_WESPOT:
                    mAllAllowed = false;
                    mWeSpotAllowed = true;
                    mOpnAllowed = true;
                    break;
            case CFR_OPN:
                    mAllAllowed = false;
                    mWeSpotAllowed = false;
                    mOpnAllowed = true;
                    break;
            case CFR_FAVORITE:
                    mAllAllowed = false;
                    mWeSpotAllowed = false;
                    mOpnAllowed = false;
                    break;
            default:
                    // An unknown filter still replaces mConnFilter, but the three flags keep the
                    // values of the previous filter.
                    if(WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder("Unsupported connection filter: ").append(mConnFilter));
                    return;
        }
    }
    
    /**
     * Return the path to the Connection Filter in the configuration runtime.
     * @return The path to the Connection Filter in the configuration runtime.
     */
    static private String RuntimeConnFilterKey() 
    {
    	StringBuilder sb = new StringBuilder("/wefi/runtime");
    	sb.append('/').append("conn_filter");
    	String s = sb.toString();
    	return s;
    }

    /**
     * Return the path to a specific field (server) inside the Connection Filter in the configuration runtime.
     * @return The path to a specific field (server) inside the Connection Filter in the configuration runtime.
     */
    static private String ServerConnFilterPath() 
    {
    	StringBuilder sb = new StringBuilder(RuntimeConnFilterKey());
    	sb.append('/').append("server");
    	String s = sb.toString();
    	return s;
    }

    /**
     * Return the path to the policy (under runtime) in the configuration.
     * @return The path to the policy (under runtime) in the configuration.
     */
    static private String WiFiPolicyPath() 
    {
    	StringBuilder sb = new StringBuilder("/wefi/runtime");
    	sb.append('/').append("policy");
    	sb.append('/').append("wifi");
    	return sb.toString();
    }

    /**
     * Return the path to the minimum-RSSI field (under runtime) in the configuration.
     * @return The path to the minimum-RSSI field (under runtime) in the configuration.
     */
    static private String MinWiFiPath() 
    {
    	StringBuilder sb = new StringBuilder(WiFiPolicyPath());
    	sb.append('/').append("rssi_min");
    	return sb.toString();
    }

    /**
     * Return the path to the maximum-RSSI field (under runtime) in the configuration.
     * @return The path to the maximum-RSSI field (under runtime) in the configuration.
     */
    static private String MaxWiFiPath() 
    {
    	StringBuilder sb = new StringBuilder(WiFiPolicyPath());
    	sb.append('/').append("rssi_max");
    	return sb.toString();
    }
}
