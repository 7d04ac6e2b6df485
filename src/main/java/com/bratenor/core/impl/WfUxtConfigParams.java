/*
 * Keeps the UXT parameter object held by the behavior manager in step with the uxt key under the
 * runtime config path. Creation first makes sure that key exists and registers this instance as
 * its observer. It then reads each known value into the params object. Most fields default to the
 * object's current value, while host, port and path default to the library null string or zero.
 * Later, created and changed values arrive through the observer callbacks, which pick a setter
 * from the last path segment; removals are only logged. Only an "enabled_locally" or "entropy"
 * notification makes the behavior manager re-apply the params.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.uxt.WfUxtParamsItf;
import com.bratenor.xcpt.WfException;

public class WfUxtConfigParams implements WfConfigObserverItf {    
    private static final String module = "UXT";
    /**
     * Set once in the constructor; the params object is fetched from it on every read, and it
     * receives the batch-completed notification.
     */
    private BehaviorMgrItf mBehaviorMgr;
    
    /**
     * Construct runs only after the constructor has stored the behavior manager, because it reads
     * the params object from it and hands this instance to the config service as an observer.
     */
    public static WfUxtConfigParams Create( BehaviorMgrItf behaviorMgr ) {
        WfUxtConfigParams self = new WfUxtConfigParams( behaviorMgr );
        self.Construct();
        return self;
    }
    
    private WfUxtConfigParams( BehaviorMgrItf behaviorMgr ) {
        mBehaviorMgr = behaviorMgr;
    }
        
    private void Construct() {
        WfConfigItf conf = CoreFactory.GetConfig();
        String keyPath = UxtConfigPath();
        
        // The key is created before the observer is added; if creation fails, only a warning is
        // logged and the initial values below are still read with their defaults.
        VerifyUxtRootKey( conf );
        
        // starts monitoring runtime/uxt for changes. 
        try {
            // A failed registration is only logged: the initial values are still applied, but
            // later edits would never reach this instance.
            conf.AddObserver( keyPath, this );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 ) {
                WfLog.Warn( module, "Failed to register a WfConfig observer for UXT params: " + e.toString() );
            }
        }
        
        WfUxtParamsItf uxtParams = mBehaviorMgr.GetUxtParamsObject();
        
        // Booleans are stored as ints: the current flag becomes 1 or 0 as the default, and only
        // exactly 1 reads back as true, so a stored 2 turns the flag off.
        int defaultPrevEnabledByServer = uxtParams.EnabledByServer() ? 1 : 0;
        int enabledByServer = conf.GetInt32( keyPath, "enabled", defaultPrevEnabledByServer );
        uxtParams.SetEnabledByServer( enabledByServer == 1 ? true : false );
        
        
        int defaultPrevEnabledLocally = uxtParams.EnabledLocally() ? 1 : 0;
        int enabledLocally = conf.GetInt32( keyPath, "enabled_locally", defaultPrevEnabledLocally );
        uxtParams.SetEnabledLocally( enabledLocally == 1 ? true : false );
        
        // Size, age and interval default to the params' current values, so a missing config value
        // leaves them as they were.
        int defaultMaxSize = uxtParams.GetMaxSize();
        int maxSize = conf.GetInt32( keyPath, "max_size_bytes", defaultMaxSize );
        uxtParams.SetMaxSize( maxSize );
        
        int defaultMaxAgeHours = uxtParams.GetMaxAgeHours();
        int maxAgeHours = conf.GetInt32( keyPath, "max_age_hours", defaultMaxAgeHours );
        uxtParams.SetMaxAgeHours( maxAgeHours );
        
        int defaultUseCell = uxtParams.UseCell() ? 1 : 0;
        int useCell = conf.GetInt32( keyPath, "use_cell", defaultUseCell );
        uxtParams.SetUseCell( useCell == 1 ? true : false );

        int defaultInterval = uxtParams.GetInterval();
        int interval = conf.GetInt32( keyPath, "interval", defaultInterval );
        uxtParams.SetInterval( interval  );
        
        // Host and path do not default to the params' current values, so an absent config value
        // overwrites whatever the params held.
        String defaultHost = WfStringUtils.NullString();
        String host = conf.GetString( keyPath, "host", defaultHost )  ;
        uxtParams.SetHost( host );

        // port defaults to zero
        int defaultPort = 0;
        int port = conf.GetInt32(keyPath, "port", defaultPort);
        uxtParams.SetPort( port );
        
        String defaultPath = WfStringUtils.NullString();
        String path = conf.GetString( keyPath, "path", defaultPath );
        uxtParams.SetPath( path );
        
        if ( WfLog.mLevel >= 4 ) {
            WfLog.Debug( "UXT", "UXT started with:" +
                   " host=" + host +
                   ",port=" + port +
                   ",path=" + path +
                   ",enabledByServer=" + enabledByServer +
                   ",enabledLocally=" + enabledLocally +
                   ",maxSize="+maxSize +
                   ",maxAgeHours="+maxAgeHours +
                   ",interval="+interval );
        }
    }
    
    /**
     * Catches Throwable, so even an unchecked failure while creating the key does not abort
     * Construct.
     */
    private static void VerifyUxtRootKey( WfConfigItf conf )  {
        String keyPath = UxtConfigPath();
        
        try {
            conf.CreateByAbsolutePath( keyPath );
        }
        catch (Throwable e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "UXT", "Failed to create key at " + keyPath + ". Updates for UXT params would be ignored. error=" + e.toString() );
        }
    }
    
    
    /**
     * Both the key creation and the observer registration use this absolute path.
     */
    private static String UxtConfigPath() {
        StringBuilder sb = new StringBuilder( "/wefi/runtime" );
        sb.append('/').append( "uxt" );
        return sb.toString();
    }
    
    /**
     * Creation and change share one handler, so a value added for the first time is applied just
     * like a later edit.
     */
    @Override
    public void WfConfig_OnValueCreated( String fullPath, WfConfigValueItf value ) {
        UpdateParam_CALLSBACK( fullPath, value );
    }

    /**
     * A removed value leaves the params object with its last setting.
     */
    @Override
    public void WfConfig_OnValueRemoved( String fullPath, WfConfigValueItf oldValue ) {
        if ( WfLog.mLevel >= 4 )
            WfLog.Debug( "UXT", "WfConfig_OnValueRemoved ignored" );
    }

    @Override
    public void WfConfig_OnValueChanged( String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue ) {
        UpdateParam_CALLSBACK( fullPath, newValue );
    }
    
    /**
     * Returns the text after the last slash, or the whole string when there is none; a path ending
     * in "/uxt/max_size_bytes" gives "max_size_bytes", and a trailing slash gives an empty name
     * that falls to the unknown-key warning.
     */
    private static String RelativeName( String fullPath ) {
        int valueIndex = fullPath.lastIndexOf( '/' );
        String relativeName = (valueIndex >= 0) ? fullPath.substring( valueIndex+1 ) : fullPath;
        return relativeName;
    }
            
    /**
     * Applies one value to the params object by name. A null or unreadable value throws from the
     * helpers and is caught below, so that setter is skipped and the parameter keeps its old
     * value.
     */
    private void UpdateParam_CALLSBACK( String fullPath, WfConfigValueItf value ) {
        String name = RelativeName( fullPath );
        WfUxtParamsItf params = mBehaviorMgr.GetUxtParamsObject();
        boolean bulkOfChangesCompleted = false;
        
        try {
            if ( name.equals( "enabled" ) ) {
                boolean on = GetInt32( fullPath, value )==1;
                params.SetEnabledByServer( on );
                
            } else if ( name.equals( "enabled_locally" ) ) {
                boolean on = GetInt32( fullPath, value )==1;
                params.SetEnabledLocally( on );
                // The flag is set only after the setter returns, so a failed read of
                // enabled_locally sends no notice; the other keys wait for an entropy value.
                bulkOfChangesCompleted = true;
                
            } else if ( name.equals( "max_size_bytes" )   ) {
                int val = GetInt32( fullPath, value );
                params.SetMaxSize( val );
                
            } else if ( name.equals( "max_age_hours" ) ) {
                int val = GetInt32( fullPath, value );
                params.SetMaxAgeHours( val );
                
            } else if ( name.equals( "use_cell" ) ) {
                boolean val = GetInt32( fullPath, value )==1;
                params.SetUseCell( val );
                
            } else if ( name.equals( "interval" ) ) {
                int val = GetInt32( fullPath, value );
                params.SetInterval( val );
                
            } else if ( name.equals( "host" ) ) {
                String val = GetString( fullPath, value );
                params.SetHost( val );
                
            } else if ( name.equals( "port" ) ) {
                int val = GetInt32( fullPath, value );
                params.SetPort( val );
                
            } else if ( name.equals( "path" ) ) {
                String val = GetString( fullPath, value );
                params.SetPath( val );
                
            } else if ( name.equals( "entropy" ) ) {
                // entropy signals that a bulk of changes in entire key are completed
                // whether effective or not 
                bulkOfChangesCompleted = true;
                
            } else {
                if ( WfLog.mLevel >= 2 )
                    WfLog.Warn( "UXT", "UpdateParam: invalid config key "+name );
            }
            
        } catch (Throwable t) {
            // Any failure while reading or applying the value is logged here, and control still
            // reaches the batch check below.
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "UXT", "UpdateParam: Could not get value of "+name+". Error was: " + t.toString() );
        }
        
        // Entropy sets the flag without reading a value, so it always triggers the notice even
        // when the value itself is unusable.
        if ( bulkOfChangesCompleted ) {
            try {
                mBehaviorMgr.OnUxtConfigParamsChange_CALLSBACK();
            } catch (Throwable t) {
                // An exception from the behavior manager is turned into a crash report, so it does
                // not propagate back into the config service's callback.
                WfLog.CreateCrashReport( TCrashReportType.CRT_EXCEPTION, "Failed to update UXT params changes", t, "" );
            }
        }
    }

    /**
     * A null result is turned into an exception so the caller's catch skips the setter; otherwise
     * the value is unboxed and logged at debug level.
     */
    private static int GetInt32( String fullPath, WfConfigValueItf value ) throws WfException {
        Integer int32Obj = value.GetInt32();
        if ( int32Obj == null ) {
           throw new WfException( "UpdateParam: WfConfigValueItf.GetInt32() returns null for "+fullPath );
        }

        int int32Value = int32Obj.intValue();
        if ( WfLog.mLevel >= 4 ) {
            WfLog.Debug( "UXT", "Param change: "+RelativeName(fullPath)+"="+int32Value );
        } 
        
        return int32Value;
    }
    
    /**
     * Same contract as GetInt32: a null string throws instead of being applied.
     */
    private static String GetString( String fullPath, WfConfigValueItf value ) throws WfException {
        String strValue = value.GetString();
        if ( strValue == null ) {
           throw new WfException( "UpdateParam: WfConfigValueItf.GetString() returns null for "+fullPath );
        }

        if ( WfLog.mLevel >= 4 ) {
            WfLog.Debug( "UXT", "Param change: "+RelativeName(fullPath)+"="+strValue );
        } 
        
        return strValue;
    }
}
