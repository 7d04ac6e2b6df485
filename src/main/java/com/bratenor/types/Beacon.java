/*
 * Mutable beacon record behind BeaconItf. Instances come only from the static Create methods,
 * which set the scalar fields in a private constructor and then call Construct so the beacon holds
 * its own Bssid and Ssid objects. Setters change the record in place, writing BSSID and SSID into
 * those owned objects rather than replacing them. Static helpers turn a beacon into text for
 * messages.
 */
package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;

public class Beacon
implements  BeaconItf
{
    /**
     * These defaults last only for the no-argument Create; the other Create overwrites all four
     * scalar fields.
     */
    private TBeaconType mBeaconType = TBeaconType.WF_BEACON_UNKNOWN ;
    private Bssid mBssid ;
    private Ssid mSsid ;
    private TEncMode mEncMode = TEncMode.ENC_NONE ;
    private int mRssi_dBm ;
    private TProfileStatus mProfileStatus = TProfileStatus.PFS_UNKNOWN ;
    /**
     * Null until Set3rdPartyInfo runs.
     */
    private Wf3rdPartyInfoItf   m3rdPartyInfo ;
    /**
     * Opaque per-platform payload kept by reference; CloneBeacon does not carry it over.
     */
    private WfUnknownItf mPlatformSpecificData = null;

    /**
     * Default beacon: a BSSID of six zero bytes and a new Ssid.
     */
    static public Beacon Create()
    {
        Beacon thiz = new Beacon() ;
        thiz.Construct() ;
        return thiz ;
    }
    private Beacon()
    {
    }
    
    /**
     * The beacon gets its own Bssid with the bytes copied and a new Ssid built from the argument,
     * so it keeps no reference to the caller's bssid object.
     */
    static public Beacon Create(
        TBeaconType beaconType,
        Bssid bssid,
        Ssid ssid,
        TEncMode encMode,
        int rssi_dBm,
        TProfileStatus profileStatus)
    {
        Beacon thiz = new Beacon(
            beaconType,
            encMode,
            rssi_dBm,
            profileStatus) ;
        thiz.Construct(bssid, ssid) ;
        return thiz ;            
    }
    
    private Beacon(
        TBeaconType beaconType,
        TEncMode encMode,
        int rssi_dBm,
        TProfileStatus profileStatus)
    {
        mBeaconType = beaconType ;
        mEncMode = encMode ;
        mRssi_dBm = rssi_dBm ;
        mProfileStatus = profileStatus ;
    }
    
    private void Construct()
    {
        mBssid = new Bssid();
        mSsid = new Ssid();
    }
    
    private void Construct(
        Bssid bssid,
        Ssid ssid)
    {
        mBssid = new Bssid(bssid);
        mSsid = new Ssid(ssid);
    }
    
    @Override
    public TBeaconType  GetType()
    {
        return mBeaconType ;
    }
    
    public void  SetType(TBeaconType beaconType)
    {
        mBeaconType = beaconType ;
    }
    
    @Override
    public final Bssid  GetBssid()
    {
        return mBssid ;
    }
    
    public void  SetBssid(Bssid bssid)
    {
        // Copies the bytes into the owned Bssid instead of keeping the caller's object.
        mBssid.Copy(bssid) ;
    }
    
    @Override
    public final Ssid  GetSsid() 
    {
        return mSsid ;
    }
    
    public void  SetSsid(Ssid ssid)
    {
        // Writes the value and length into the owned Ssid object.
        mSsid.Set(ssid.Value(), ssid.Length());
    }
   
    @Override
    public TEncMode  GetEncMode() 
    {
        return mEncMode ;
    }
    
    public void  SetEncMode(TEncMode encMode)
    {
        mEncMode = encMode ;
    }
    
    @Override
    public int  GetRssi_dBm()
    {
        return mRssi_dBm ;
    }
    
    public void  SetRssi_dBm(int rssi)
    {
        mRssi_dBm = rssi ;
    }
    
    @Override
    public boolean  HasProfile()
    {
        // Any status other than unknown or no-profile counts as having a profile.
        return (
            mProfileStatus != TProfileStatus.PFS_UNKNOWN &&
            mProfileStatus != TProfileStatus.PFS_NO_PROFILE) ;
    }
    
    @Override
    public TProfileStatus  GetProfileStatus()
    {
        return mProfileStatus ;
    }
    
    public void  SetProfileStatus(TProfileStatus profileStatus)
    {
        mProfileStatus = profileStatus ;
    }

    @Override
    public Wf3rdPartyInfoItf Get3rdPartyInfo()
    {
        return m3rdPartyInfo ;
    }

    public void Set3rdPartyInfo(Wf3rdPartyInfoItf info)
    {
        // Stores what Wf3rdPartyInfo.CloneInterface returns rather than the argument itself.
        m3rdPartyInfo = Wf3rdPartyInfo.CloneInterface(info) ;
    }

    @Override
    public WfUnknownItf  GetPlatformSpecificData() 
    {
        return mPlatformSpecificData ;
    }
    
    public void  SetPlatformSpecificData(WfUnknownItf data)
    {
        mPlatformSpecificData = data ;
    }
    @Override
    public BeaconItf CloneBeacon()
    {
        // Create copies the BSSID, SSID and scalar fields; the 3rd-party info goes through
        // Set3rdPartyInfo, and platform-specific data stays null in the clone.
        Beacon that = Create(
            mBeaconType,
            mBssid,
            mSsid,
            mEncMode,
            mRssi_dBm,
            mProfileStatus);
        // clone also the 3rd party data
        that.Set3rdPartyInfo(m3rdPartyInfo);
        BeaconItf clone = that;
        return clone;
    }

    /**
     * This and the next three methods return fixed values: no reselect recommendations, priority
     * index -1, connection type CNT_WIFI, grade 0.
     */
    @Override
    public int GetNumReselectRecommendations()
    {
        return 0;
    }

    @Override
    public int GetPriorityIndex()
    {
        return -1;
    }

    @Override
    public TConnType GetConnType()
    {
        return TConnType.CNT_WIFI;
    }

    @Override
    public int GetPriorityGrade()
    {
        return 0;
    }

    static public String  BeaconMsg(
        String  msg,
        BeaconItf   beacon
        )
    {
        // A null beacon gives just "Null", without msg.
        if (null == beacon)
        {
            return "Null" ;
        }
        StringBuilder   sb = new StringBuilder(msg) ;
        sb.append(": ") ;
        sb.append(BeaconString(beacon));
        return sb.toString();
    }
    
    /**
     * Result is the BSSID from Bssid.toString (colon-separated, zero-padded hex), a space, then
     * the SSID in double quotes; a null beacon, BSSID or SSID prints as Null.
     */
    static public String  BeaconString(BeaconItf beacon)
    {
        if(null == beacon)
        {
            return "Null" ;
        }
        Bssid bssid = beacon.GetBssid();
        Ssid  ssid = beacon.GetSsid();
        StringBuilder   sb = new StringBuilder(BssidString(bssid)) ;
        sb.append(" ");
        AppendSsid(sb, ssid) ;
        return sb.toString();
    }
    
    static private String  BssidString(Bssid bssid)
    {
        if(null == bssid)
        {
            return "Null" ;
        }
        return bssid.toString();
    }
    
    static private void  AppendSsid(
        StringBuilder sb, 
        Ssid  ssid)
    {
        if(null == ssid)
        {
            sb.append("Null") ;
        }
        else
        {
            sb.append("\"").append(ssid.toString()).append("\"");
        }
    }
}
