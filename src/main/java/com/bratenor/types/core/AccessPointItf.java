package com.bratenor.types.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.TAffinity;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * Represents an Access Point (AP) that we saw around us.
 * This is the top level interface to contain all parameters that we know about an AP.
 * It extends the beacon interface, so an AP is also a beacon.
 */
public interface AccessPointItf extends BeaconItf
{

    /**
     * Shared opaque payload. The naive implementation returns null, so callers must handle a
     * missing value.
     */
    WfUnknownItf GetSharedOpaque();
    
    /** Position of the AP in the natural (unsorted) list. */
    int GetNaturalPositionInList();

    WfLocationItf GetLocation();
    
    /** location parameters that are presented and used by public interfaces */
    WfPublicDataItf GetPublic();
        
    WfAddressItf GetAddress();
        
    WfOpnWifiItf GetOpnDetails();
    
    boolean IsPremium();
    
    boolean IsWispr();
    
    boolean IsSpoc();
    
    boolean IsInWhiteList();
    
    
    AccessPointWisprItf GetWisprDetails();
    
    boolean IsConnectionCandidate();
    
    boolean IsConnected();

    boolean HasTopology();        
    
    TServiceDetectorResult GetLastServiceDetectorResult();
    
    TInternetStatus InternetStatus();
    
    boolean IsCaptive();
    
    /**
     * In the naive implementation this is true only when the AP is captive and its Internet status
     * is WF_INTERNET_VERIFIED.
     */
    boolean IsOpenCaptive();

    TCaptiveLoginType GetLoginType();
    
    TCategory GetCategory();

    boolean IsPaid();
    
    TCaptivePayType GetPayType();
    
    TUserPreference GetUserPreference();
    
    boolean LostAlternativeConnectionStatus();

    long GetCnr();
   
    int GetWiFiQuality();
    
    int GetCellQuality();
    
    /** GUI group in which the AP is presented. */
    TGuiGroup GetGuiGroup();
    
    TAffinity GetAffinity();
    
    TSpotHandling GetPremiumDisclaimerStatus();
    
    TSpotHandling GetNonPublicDisclaimerStatus();

    /** Opaque data specific to this BSSID, passed on as is when available. */
    WfUnknownItf GetBssidSpecificOpaque();

    public abstract TUgmStatus GetUgmStatus();

    /**
     * Asks whether this AP came from the given cache type. The naive implementation answers false
     * for every type.
     */
    public abstract boolean IsFromCache(TCacheType cacheType);

    /**
     * Returns a new AP object, not this instance. The naive CloneBeacon is built on this method,
     * so both copies carry the same fields.
     */
    public abstract AccessPointItf CloneAccessPoint();

    @Override
    public abstract String toString();
}
