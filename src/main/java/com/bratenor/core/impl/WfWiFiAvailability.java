/*
 * Tracks, over one evaluation round, the most important WiFi availability seen and the access
 * point that gave it. Candidates are filtered by notification preferences and by location
 * suspension. Construction reads the show flags and the clear values from the notification prefs
 * key, writing defaults for absent ones, creates the notification controller, and subscribes to
 * that key so later edits update the flags or the controller. Reset starts a round by clearing the
 * top, taking the location if it is recent, and asking the controller whether notifications are
 * suspended there. Set is then called per candidate and keeps the highest rank, with ties broken
 * by WiFi quality.
 */
package com.bratenor.core.impl;

import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.type.TServerClientSetting;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.xcpt.WfException;

public class WfWiFiAvailability implements WfWiFiAvailabilityItf, WfConfigObserverItf {    
    static final String module = "WfWiFiAvailability";
    /**
     * Used when config lacks the clear values or cannot be read; 7*24*60 is 10080 minutes.
     */
    private final static int DEFAULT_CLEAR_METERS = 500;
    private final static int DEFAULT_CLEAR_MINUTES = 7*24*60;
    private final static String NOTIF_PREFS_KEY = "/wefi/preferences/notif";
    /**
     * A location is fresh when its last report is less than 540 seconds old, which the check
     * compares as 540000 ms.
     */
    private final static int LOCATION_FRESHNESS_SECONDS         = 9*60;    // 9 minutes
    

    /**
     * SetTop keeps this enum and its int rank together, and the rank is what the comparisons use.
     */
    private TWiFiAvailability mTopAvailability;
    private int mTopAvailabilityInt;
    /**
     * Reset sets it to null, and a null top makes the next accepted candidate win whatever its
     * rank.
     */
    private AccessPoint mTopAccessPoint; // may be null!
    /**
     * The show flags start true and are then loaded from config and refreshed by the observer
     * callbacks.
     */
    private boolean mShowCaptive;
    private boolean mShowOpen;
    private boolean mShowOpn;
    
    /**
     * True only when the last Reset found a recent location; it gates both the suspension check
     * and OnNotificationCleared.
     */
    private boolean mFreshLocation;
    /**
     * One object is reused and updated in place by Reset; it keeps the last fresh coordinates, or
     * 0,0 before any.
     */
    private WfCoordinates mLocation;
    /**
     * Computed once per Reset; while true, captive, open and OPN candidates are dropped in Set.
     */
    private boolean mSuspendedLocation;
    
    /**
     * Comma-separated "ssid:availability" entries, filled only at debug level and emptied by
     * Reset.
     */
    private StringBuilder mContributorsForDebug;
    
    public static WfWiFiAvailability Create() {
        WfWiFiAvailability self = new WfWiFiAvailability();
        self.Construct();
        return self;
    }

    /**
     * The order matters: RegisterWiFiConfig creates the notification controller, and Reset then
     * queries it through LocationSuspended.
     */
    private void Construct() {
        mTopAvailability = TWiFiAvailability.WFA_NONE;
        mTopAvailabilityInt = TWiFiAvailability.WFA_NONE.FromEnumToInt();
        mShowCaptive = true;
        mShowOpen = true;
        mShowOpn = true;
        mFreshLocation = false;
        mLocation = null;

        mContributorsForDebug = new StringBuilder( "" );
        
        mLocation = WfCoordinates.Create( 0.0, 0.0 );
        mFreshLocation = false;
        
        RegisterWiFiConfig();
        
        Reset();
    }

    
    /**
     * Must run before each round of Set calls, because the top, freshness and suspension all carry
     * over otherwise.
     */
    public void Reset() {
        mContributorsForDebug.setLength( 0 );
        SetTop( TWiFiAvailability.WFA_NONE, null );
        
        WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
        mFreshLocation = false; // will be set when a fresh location is found
        if ( locationMgr.HasLocation() ) {
            // We want to know if location is fresh.
            TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
            long now = timeFactory.LocalTime();
            long locationTime = locationMgr.GetLastReportLocalTimeInMsSince1970();
            // A report 8 minutes old gives 480000 < 540000 and is used; one 10 minutes old is not,
            // so mLocation keeps older coordinates that are then ignored.
            if ( now - locationTime < LOCATION_FRESHNESS_SECONDS*1000 ) {
                // OK, use the location:
                mFreshLocation = true;
                mLocation.SetLatitude( locationMgr.GetLatitude() );
                mLocation.SetLongitude( locationMgr.GetLongitude() );
            }
        }
        
        // if there's a fresh location then also check with notification control
        // if this specific location has been cleared from notifications (recently)  
        mSuspendedLocation = LocationSuspended();
        if ( WfLog.mLevel >= 4 ) {
            WfLog.Debug( module, "Notifications (captive,open,OPN) are " + (mSuspendedLocation ? "" : "not ") + "suspended in this location" );
        }
    }
    
    
    /**
     * Captive, open and OPN candidates pass only when their show flag is on and the location is
     * not suspended; any other availability skips these filters. A filtered candidate returns
     * early and is not recorded in the debug list.
     */
    public void Set( TWiFiAvailability availability, AccessPoint ap ) {
        switch ( availability ) {
            case WFA_CAPTIVE :  
                if ( ! mShowCaptive || mSuspendedLocation )
                    return;
                
                break;
            case WFA_OPEN             :  
                if ( ! mShowOpen || mSuspendedLocation )
                    return;
                
                break;
            case WFA_OPN_ACCEPT_TERMS_REQUIRED:
            case WFA_OPN_AVAILABLE    :
            case WFA_OPN_WRONG_CREDENTIALS    :
                if ( ! mShowOpn || mSuspendedLocation )
                    return;
    
                break;
            default:
                break;
        }
    
        boolean replace = ShouldReplaceRecommendedAccessPoint( availability, ap );
        if ( replace ) {
            if ( WfLog.mLevel >= 4 )
                WfLog.Debug( module, "Set recommended ap: " + ap.ApString() + ", " + "availability=" + availability );  
            SetTop( availability, ap );
        }
        
        // keep for debug porpuses
        if ( WfLog.mLevel >= 4 ) {
            // The comma goes only between entries, so the list never starts with one.
            if ( mContributorsForDebug.length()>0 ) 
                mContributorsForDebug.append( "," );
            
            Ssid ssid = ap.GetSsid();
            mContributorsForDebug.append( ssid.toString() ).append( ':' ).append( availability );  
        }
    }

    public String GetContributorsForDebug()  {
        return mContributorsForDebug.toString();
    }
    
    /**
     * The clear is forwarded with the coordinates only when Reset found a fresh location;
     * otherwise it is dropped.
     */
    public void OnNotificationCleared() {
        if ( mFreshLocation ) {
            WfNotifControl controller = WfNotifControl.GetInstance(); 
            controller.OnNotificationCleared( mLocation );
        }
    }
    
    
    //===================== WfWiFiAvailabilityItf implementation ===============================
    public TWiFiAvailability MostImportant() {
        return mTopAvailability;
    }

    public AccessPointItf RecommendedAccessPoint() {
        return mTopAccessPoint == null ? null : mTopAccessPoint;
    }

    /**
     * Creation and change share one handler, so a newly added pref takes effect like an edited
     * one.
     */
    @Override
    public void WfConfig_OnValueCreated( String fullPath, WfConfigValueItf value ) {
        HandleWfConfigValueChange( fullPath, value );
    }

    @Override
    public void WfConfig_OnValueRemoved( String fullPath, WfConfigValueItf oldValue ) {
        if ( WfLog.mLevel >= 2 )
            WfLog.Warn( module, fullPath+" removed. Highly unexpected. Ignoring." );
    }

    @Override
    public void WfConfig_OnValueChanged( String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue ) {
        HandleWfConfigValueChange( fullPath, newValue );
    }

    //===================== Internal functions ===============================
    private boolean LocationSuspended() {
        if ( !mFreshLocation ) {
            return false;
        }

        WfNotifControl ctrl = WfNotifControl.GetInstance();
        return ctrl.IsSuspendedLocation( mLocation );
    }
    
    /**
     * Each path is compared in full against the prefs key plus a value name; any other path is
     * ignored without a log entry.
     */
    private void HandleWfConfigValueChange( String fullPath, WfConfigValueItf value ) {
        if ( IsNotifPrefValue( fullPath, "captive" ) ) {
            mShowCaptive = UpdateServerClientSetting( value, "Show captive" );
        } else if ( IsNotifPrefValue( fullPath, "open" ) ) {
            mShowOpen = UpdateServerClientSetting( value, "Show open" );
        } else if ( IsNotifPrefValue( fullPath, "opn" ) ) {
            mShowOpn = UpdateServerClientSetting( value, "Show OPN" );
        } else if ( IsNotifPrefValue( fullPath, "clear_meters" ) ) {
            UpdateClearMeters( value );
        } else if ( IsNotifPrefValue( fullPath, "clear_minutes" ) ) {
            UpdateClearMinutes( value );
        }
    }
    
    /**
     * The controller's current value is the default, so an unset or unreadable value leaves it
     * unchanged; nothing happens while no controller exists.
     */
    private void UpdateClearMeters( WfConfigValueItf value ) {
        WfNotifControl ctrl = WfNotifControl.GetInstance();
        if (ctrl == null)
            return;
        
        int defaultValue = ctrl.GetClearMeters();
        int meters = GetInt32Value( value, defaultValue, "Clear - meters" );
        ctrl.SetClearMeters( meters );
    }
    
    /**
     * Same as UpdateClearMeters, for the time window.
     */
    private void UpdateClearMinutes( WfConfigValueItf value ) {
        WfNotifControl ctrl = WfNotifControl.GetInstance();
        if (ctrl == null)
            return;
        
        int defaultValue = ctrl.GetClearMinutes();
        int minutes = GetInt32Value( value, defaultValue, "Clear - minutes" );
        ctrl.SetClearMinutes( minutes );
    }
    
    /**
     * Exact match only: the prefs key plus "/captive" matches "captive", but "/captive2" or a
     * trailing slash does not.
     */
    private static boolean IsNotifPrefValue( String fullPath, String valueName ) {
        StringBuilder sb = new StringBuilder( NOTIF_PREFS_KEY );
        sb.append( '/' ).append( valueName );
        return fullPath.compareTo( sb.toString() ) == 0;
    }
    
    /**
     * Falls back to the default both when the value is null and when reading throws WfException.
     */
    private static int GetInt32Value( WfConfigValueItf value, int defaultValue, String paramDesc ) {
        int ret = defaultValue;
        try {
            Integer v = value.GetInt32();
            if ( v == null ) {
                if ( WfLog.mLevel >= 4 )
                    WfLog.Debug( module, paramDesc +": Value not set. Using default: " + defaultValue );
            } else {
                ret = v.intValue();
                if ( WfLog.mLevel >= 4 )
                    WfLog.Debug( module, paramDesc +": "+ ret );
            }
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( module, paramDesc +": Could not set value. Using default: " + defaultValue + ". Error was: " + e.toString() );
        }
        
        return ret;
    }
    
    /**
     * If one read fails, the values read before it are kept and the rest keep their earlier
     * settings. The key is closed in finally, and the controller and observer are set up either
     * way.
     */
    private void  RegisterWiFiConfig() {
        // Read this location in configuration file to set the prefs 
        // and keep track of changes to any one
        
        WfConfigItf conf = CoreFactory.GetConfig();
        WfConfigKeyItf key = null;
        int clearMeters = DEFAULT_CLEAR_METERS, clearMinutes = DEFAULT_CLEAR_MINUTES; 
        try {
            key = conf.CreateByAbsolutePath( NOTIF_PREFS_KEY );
            key.Open();
            
            mShowCaptive = GetOrSetServerClientSetting( key, "captive" );
            mShowOpen = GetOrSetServerClientSetting( key, "open" );
            mShowOpn = GetOrSetServerClientSetting( key, "opn" );
            
            clearMeters = GetOrSetInt32( key, "clear_meters", DEFAULT_CLEAR_METERS );
            clearMinutes = GetOrSetInt32( key, "clear_minutes", DEFAULT_CLEAR_MINUTES   );
            
        } catch (WfException e) { 
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( module, "Failed to load settings. All or some settings will use defaults. Error: "+ e.toString() );
        } finally {
            Close( key );
        }
        
        // Created before the observer is added, so clear-value updates always find a controller
        // once callbacks can arrive.
        WfNotifControl.Create( CoreFactory.GetWeFiRootDir(), clearMeters, clearMinutes );
        AddAsWfConfigObserver();    
    }
    
    private void AddAsWfConfigObserver() {
        WfConfigItf conf = CoreFactory.GetConfig();
        try {
            conf.AddObserver( NOTIF_PREFS_KEY, this );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( module, "Failed to register for WfConfig changes: "+e.toString() );
        }
    }
    
    /**
     * A lower rank keeps the current top and a higher rank replaces it. At equal rank, only
     * strictly better quality wins, so the first of equal candidates stays: with a top of quality
     * 40, an equal-rank candidate of 40 is rejected and one of 41 replaces it.
     */
    private boolean ShouldReplaceRecommendedAccessPoint( TWiFiAvailability availability, AccessPoint ap ) {
        if ( mTopAccessPoint == null )
            return true;
        
        int availabilityInt = availability.FromEnumToInt();
        
        if ( availabilityInt <  mTopAvailabilityInt )
            return false;
        
        if ( availabilityInt !=  mTopAvailabilityInt )
            return true;   // availability can't be smaller. If equal then the same type
        
        // higher same type
        return ap.GetWiFiQuality() > mTopAccessPoint.GetWiFiQuality();
    }

    private WfWiFiAvailability() {
    }

    /**
     * The only writer of the three top fields, which keeps the enum, its rank and the access point
     * consistent.
     */
    private void SetTop( TWiFiAvailability availability, AccessPoint ap ) {
        mTopAvailability = availability;
        mTopAvailabilityInt = availability.FromEnumToInt();
        mTopAccessPoint = ap;
    }

    /**
     * A missing or unreadable value falls back to enabled-by-server, which counts as shown.
     */
    private boolean UpdateServerClientSetting( WfConfigValueItf value, String debugString ) {
        int defaultValue = TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt();
        
        int intValue = GetInt32Value( value, defaultValue, debugString );
        boolean result =  UserServerSetting( intValue );
        return result;
    }

    private static boolean GetOrSetServerClientSetting( WfConfigKeyItf key, String valueName ) throws WfException {
        int defaultValue = TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt();
        
        int intValue = GetOrSetInt32( key, valueName, defaultValue );
        boolean result =  UserServerSetting( intValue );
        return result;
    }

    /**
     * Only the enabled-by-server and enabled-by-user settings mean show; every other int,
     * including ones outside the enum, turns the flag off.
     */
    private static boolean UserServerSetting( int configValue ) {
        return (configValue == TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt()  ||
                configValue == TServerClientSetting.SCS_ENABLED_BY_USER.FromEnumToInt());
    }
    
    /**
     * An absent value is written back with the default, so config then holds it; a failure of
     * either the read or the write throws to the caller.
     */
    private static int GetOrSetInt32( WfConfigKeyItf key, String name, int defaultValue ) throws WfException {
        int ret = defaultValue;
        
        Integer n = key.GetInt32( name );
        if ( n == null ) {
            key.SetInt32( name, defaultValue );            
        } else {
            ret = n.intValue();
        }
        return ret;
    }

    /**
     * The null check covers a key creation that threw before key was assigned.
     */
    private static void Close( WfConfigKeyItf key ) {
        if ( key != null ) {
            key.Close();
        }
    }
}
