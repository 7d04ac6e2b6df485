/*
 * Holds the CNC and the two server register keys in memory as a process-wide singleton. They are
 * loaded once from the confidential config key on the first GetInstance call. Getters read the
 * fields under the instance lock. The two setters change the fields under that lock and then write
 * the same values to config outside it, catching and logging each failed write separately.
 */
package com.bratenor.core.impl;

import com.bratenor.conf.WfConfig;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

public class WfVolatileParams implements WfVolatileParamsItf {
    private final static String module = "VolParam";

    /**
     * Assigned only after Construct returns, so if the config read throws, no half-built instance
     * is kept and the next GetInstance call tries again.
     */
    private static WfVolatileParams mSingleton = null;

    public static synchronized WfVolatileParams GetInstance() throws WfException {
        if ( mSingleton == null ) {
            WfVolatileParams instance = new WfVolatileParams();
            instance.Construct();
            mSingleton = instance;
        }
        
        return mSingleton;
    }

    private long mCnc; 
    private String mServerRegisterKey;
    private String mServerMobileRegisterKey;
            
    private WfVolatileParams() {
        // to optimize treatment of these 3 related parameters we are keeping them in memory 
        // so the get() functions return them without accessing the configuration file
    }
    
    private void Construct() throws WfException {
        WfConfigItf config = CoreFactory.GetConfig();
        // Absent values load as 0 for the CNC and empty strings for both keys.
        mCnc = config.GetInt64( "/wefi/confidential", "cnc", 0 );
        mServerRegisterKey = config.GetString( "/wefi/confidential", "server_register_key", "" );
        mServerMobileRegisterKey = config.GetString( "/wefi/confidential", "server_mobile_register_key", "" );
    }

    /**
     * The lock makes values written by another thread visible here, and it keeps a long read from
     * being torn.
     */
    public long GetCnc() {
        synchronized ( this ) {
            return mCnc;
        }
    }
    
    public String GetServerRegisterKey() {
        synchronized ( this ) {
            return mServerRegisterKey;
        }
    }
    
    public String GetServerMobileRegisterKey() {
        synchronized ( this ) {
            return mServerMobileRegisterKey;
        }
    }
    
    /**
     * The fields are updated before config, so the getters return the new values even if every
     * write below fails.
     */
    public void SetRegisterResults( int cnc, String serverRegisterKey, String serverMobileRegisterKey ) {
        synchronized ( this ) {
            mCnc = cnc;
            mServerRegisterKey = serverRegisterKey;
            mServerMobileRegisterKey = serverMobileRegisterKey;
        }
        
        // so we avoid calling config during synchronized
        WfConfigItf conf = WfConfig.GetInstance();
        
        try {
            // Each write has its own try, so a failed CNC write still lets both keys be saved.
            conf.SetInt64( "/wefi/confidential", "cnc", cnc );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "VolParam", "Failed to set CNC into config. Will have to register again on next restart" );
        }
        
        try {
            conf.SetString( "/wefi/confidential", "server_register_key", serverRegisterKey );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "VolParam", "Failed to set Server Register Key into config" );
        }
        
        try {
            conf.SetString( "/wefi/confidential", "server_mobile_register_key", serverMobileRegisterKey );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "VolParam", "Failed to set Server Mobile Register Key into config" );
        }
    }
    
    /**
     * Zero is also the value Construct loads when no CNC is stored.
     */
    public void ResetCnc() {
        synchronized ( this ) {
            mCnc = 0;
        }

        // so we avoid calling config during synchronized
        WfConfigItf conf = WfConfig.GetInstance();
        
        try {
            // If this write fails, memory holds 0 while config keeps the old CNC, which a new
            // instance would load on the next start.
            conf.SetInt64( "/wefi/confidential", "cnc", 0 );
        } catch (WfException e) {
            if ( WfLog.mLevel >= 2 )
                WfLog.Warn( "VolParam", "Failed to set reset CNC in config. If CNC register is not successful before WeFi restarts, then there will be no further registeration" );
        }
    }
    

}
