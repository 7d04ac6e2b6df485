/*
 * Read-only view of a beacon: BSSID and SSID, encryption mode, signal strength in dBm, profile
 * status, opaque platform data and a cloning hook.
 */
package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;

public interface BeaconItf extends WfNetworkItf
{
    TBeaconType  GetType();
    Bssid  GetBssid();
    Ssid  GetSsid();
    TEncMode  GetEncMode();
    int  GetRssi_dBm();
    boolean  HasProfile();
    TProfileStatus  GetProfileStatus();
    WfUnknownItf  GetPlatformSpecificData();
    BeaconItf  CloneBeacon(); 
}
