package com.bratenor.types.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCategory;

/** Opaque set of parameters that may be presented to the user by an HMI application,
 * including Name, Description etc
 * */
public interface WfPublicDataItf extends WfUnknownItf
{
    
    /**
     * The naive AP returns null from GetPublic, so callers must check for null before reading any
     * of these values.
     */
    TUgmStatus GetUgmStatus();
    
    TCategory GetCategory();

    /** the main application that will display the AP might
     * want to put its display name into this field, according to next policy decisions:
     *   public APs : according to the SSID.
     *   homespot (open spot) : by CFM.
     *   blocked spots (open spot) : TODO ...
     *   */
    String GetName();
    
    String GetDescription();
    
     
}
