/*
 * Holds a Wi-Fi access point as one flat object. The Bssid, Ssid, encryption mode, RSSI, CNR,
 * profile status, category and captive flag live in fields, while every other AccessPointItf query
 * returns a fixed default, null, false or zero. Instances are built only through Create, because
 * the constructor is private. After that, RSSI, CNR, category and captive flag can be changed
 * through setters. CloneBeacon and CloneAccessPoint both go through Create and then copy the two
 * fields the factory does not take, and toString reads the same getters to build a one-line
 * summary.
 */
package com.bratenor.types.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;

/** A naive implementation - the AP is not split into the Beacon (inner) and the AP (outer). */
public class NaiveAccessPoint implements AccessPointItf
{
    /**
     * The constructor replaces these initial values for every field except mCategory and
     * mIsCaptive, which keep CTG_NONE and false until their setters are called.
     */
    private Bssid       mBssid = null;
    private long        mCnr = 0;
    private Ssid        mSsid = null;
    private TEncMode    mEncMode = TEncMode.ENC_NONE;
    private int         mRssi_dBm = 0;
    private TProfileStatus mProfileStatus = TProfileStatus.PFS_UNKNOWN;
    private TCategory     mCategory = TCategory.CTG_NONE;
    private boolean mIsCaptive = false;
    
    /**
     * Only path to an instance, and CloneAccessPoint uses it too; the arguments go straight to the
     * private constructor without checks, so a null Bssid or Ssid is stored as is.
     */
    public static NaiveAccessPoint Create(Bssid bssid, long cnr, Ssid ssid, TEncMode encMode, int rssi_dbm, TProfileStatus profileStatus)
    {
        NaiveAccessPoint self = new NaiveAccessPoint(bssid, cnr, ssid, encMode, rssi_dbm, profileStatus);
        return self;
    }

    private NaiveAccessPoint(Bssid bssid, long cnr, Ssid ssid, TEncMode encMode, int rssi_dbm, TProfileStatus profileStatus)
    {
        mBssid = bssid;
        mCnr = cnr;
        mSsid = ssid;
        mEncMode = encMode;
        mRssi_dBm = rssi_dbm;
        mProfileStatus = profileStatus;
    }

    @Override
    public TBeaconType GetType()
    {
        return TBeaconType.WF_BEACON_INFRASTRUCTRE;
    }

    @Override
    public Bssid GetBssid()
    {
        return this.mBssid;
    }


    @Override
    public Ssid GetSsid()
    {
        return this.mSsid;
    }

    @Override
    public TEncMode GetEncMode()
    {
        return this.mEncMode;
    }

    @Override
    public int GetRssi_dBm()
    {
        return this.mRssi_dBm;
    }

    /**
     * Only mutator for signal strength, so a kept instance can be refreshed with a new reading;
     * GetRssi_dBm and toString report the latest value.
     */
    public void SetRssi_dBm(int rssi_dbm)
    {
        mRssi_dBm = rssi_dbm;
    }

    @Override
    public boolean HasProfile()
    {
        return false;
    }

    @Override
    public TProfileStatus GetProfileStatus()
    {
        return this.mProfileStatus;
    }

    @Override
    public WfUnknownItf GetPlatformSpecificData()
    {
        return null;
    }

    @Override
    public BeaconItf CloneBeacon()
    {
        // Delegates to CloneAccessPoint so both clone paths copy the same fields; the cast cannot
        // fail because AccessPointItf extends BeaconItf.
        AccessPointItf clonedAp = this.CloneAccessPoint();
        BeaconItf clonedBeacon = (BeaconItf) clonedAp;
        return clonedBeacon;
    }

    @Override
    public TConnType GetConnType()
    {
        return TConnType.CNT_WIFI;
    }

    @Override
    public Wf3rdPartyInfoItf Get3rdPartyInfo()
    {
        return null;
    }

    @Override
    public int GetPriorityIndex()
    {
        return 0;
    }

    @Override
    public int GetPriorityGrade()
    {
        return 0;
    }

    @Override
    public int GetNumReselectRecommendations()
    {
        return 0;
    }

    @Override
    public TServiceDetectorResult GetLastServiceDetectorResult()
    {
        return TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
    }

    @Override
    public TInternetStatus InternetStatus()
    {
        return TInternetStatus.WF_INTERNET_UNKNOWN;
    }

    @Override
    public boolean IsCaptive()
    {
        return this.mIsCaptive;
    }
    /**
     * Stored apart from the constructor arguments, so CloneAccessPoint has to copy it explicitly.
     */
    public void SetIsCaptive(boolean isCaptive)
    {
        this.mIsCaptive = isCaptive;
    }

    @Override
    public boolean IsOpenCaptive()
    {
        // InternetStatus in this class returns WF_INTERNET_UNKNOWN, so this stays false unless a
        // subclass overrides InternetStatus; for example, captive set to true still gives false.
        return this.IsCaptive() && (this.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED);
    }

    @Override
    public TCaptiveLoginType GetLoginType()
    {
        return TCaptiveLoginType.CLT_UNKNOWN;
    }

    @Override
    public TCategory GetCategory()
    {
        return this.mCategory;
    }
    
    public void SetCategory(TCategory category)
    {
        this.mCategory = category;
    }

    @Override
    public boolean IsPaid()
    {
        return false;
    }

    @Override
    public TCaptivePayType GetPayType()
    {
        return  TCaptivePayType.PYT_UNKNOWN;
    }

    @Override
    public boolean IsPremium()
    {
        return false;
    }

    @Override
    public boolean IsConnectionCandidate()
    {
        return false;
    }

    @Override
    public boolean IsWispr()
    {
        return false;
    }

    @Override
    public AccessPointWisprItf GetWisprDetails()
    {
        return null;
    }

    @Override
    public TUserPreference GetUserPreference()
    {
        return TUserPreference.UPRF_NONE;
    }

    @Override
    public long GetCnr()
    {
        return this.mCnr;
    }
    
    /**
     * CNR is held as a long and passed through unchanged, with no range enforced.
     */
    public void SetCnr(long cnr)
    {
        this.mCnr  = cnr;
    }

    @Override
    public TUgmStatus GetUgmStatus()
    {
        return TUgmStatus.UGMS_UNKNOWN_YET;
    }

    @Override
    public boolean HasTopology()
    {
        return false;
    }

    @Override
    public WfLocationItf GetLocation()
    {
        return null;
    }

    @Override
    public WfPublicDataItf GetPublic()
    {
        return null;
    }

    @Override
    public WfAddressItf GetAddress()
    {
        return null;
    }

    @Override
    public boolean IsInWhiteList()
    {
        return false;
    }

    @Override
    public WfUnknownItf GetSharedOpaque()
    {
        return null;
    }

    @Override
    public int GetNaturalPositionInList()
    {
        return 0;
    }

    @Override
    public WfUnknownItf GetBssidSpecificOpaque()
    {
        return null;
    }

    @Override
    public boolean IsFromCache(TCacheType cacheType)
    {
        return false;
    }

    @Override
    public TSpotHandling GetPremiumDisclaimerStatus()
    {
        // Both disclaimer queries answer CHN_ASK rather than a stored decision.
        return TSpotHandling.CHN_ASK ;
    }

    @Override
    public TSpotHandling GetNonPublicDisclaimerStatus()
    {
        return TSpotHandling.CHN_ASK;
    }

    @Override
    public int GetWiFiQuality()
    {
        return 0;
    }

    @Override
    public int GetCellQuality()
    {
        return 0;
    }

    @Override
    public boolean IsConnected()
    {
        return false;
    }

    @Override
    public TGuiGroup GetGuiGroup()
    {
        // Every instance falls into the GGP_OTHERS GUI group, whatever its category or captive
        // state.
        return TGuiGroup.GGP_OTHERS;
    }

    @Override
    public TAffinity GetAffinity()
    {
        return TAffinity.APA_NONE;
    }

    @Override
    public boolean LostAlternativeConnectionStatus()
    {
        return false;
    }

    @Override
    public WfOpnWifiItf GetOpnDetails()
    {
        return null;
    }

    @Override
    public boolean IsSpoc()
    {
        return false;
    }

    @Override
    public AccessPointItf CloneAccessPoint()    
    {
        // The new instance holds the same Bssid and Ssid references as this one, since Create only
        // assigns them, so no deep copy of those objects is made.
        NaiveAccessPoint clone = Create(this.mBssid, this.mCnr, this.mSsid, this.mEncMode, this.mRssi_dBm, this.mProfileStatus);
        // Category and captive flag are not Create parameters; without these two calls the clone
        // would fall back to CTG_NONE and false.
        clone.SetCategory(this.mCategory);
        clone.SetIsCaptive(this.mIsCaptive);
        
        AccessPointItf iClone = (AccessPointItf)clone;
        return iClone;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(Naive)");
        final Ssid ssid = this.GetSsid();
        final Bssid bssid = this.GetBssid();
        final TEncMode encMode = this.GetEncMode();
        // Calls toString on the SSID and BSSID directly, so both must be non-null before printing.
        sb.append(ssid.toString());
        sb.append(",").append(bssid.toString());
        sb.append(",").append(encMode);
        sb.append(",pfl=").append(this.GetProfileStatus());
        // Quality values print as 0 unless a subclass overrides their getters; for example, rssi
        // -70 and cnr 5 end the string with ",qw=0,qc=0,rssi=-70,cnr=5".
        sb.append(",qw=").append(this.GetWiFiQuality());
        sb.append(",qc=").append(this.GetCellQuality());
        sb.append(",rssi=").append(this.GetRssi_dBm());
        sb.append(",cnr=").append(this.GetCnr());

        String s = sb.toString();
        return s;
    }
   
}
