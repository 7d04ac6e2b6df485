package com.bratenor.net;

/**
 * Globals getters and setters for net classes
 */
public class WfNetGlobals {
    /**
     * One factory shared by all callers. It stays null until SetFactory is called.
     */
    protected static WfNetFactoryItf mFactory = null;
    
    /**
     * Set the net factory
     * @param factory the real, configured, platform specific factory
     */
    public static void SetFactory(WfNetFactoryItf factory){
        mFactory = factory;        
    }
    /**
     * 
     * @return the net factory
     */
    public static WfNetFactoryItf GetFactory(){
        // Fails fast with an exception instead of handing out null.
        if (null == mFactory)
            throw new NullPointerException("Net factory is null");
        return mFactory;
    }
}
