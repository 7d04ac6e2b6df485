/*
 * Declares the read side of cellular information: radio, SIM, device, operator and cell location
 * data, plus one setter for signal quality. Because it extends Parcelable, every implementation
 * must also be able to write itself to a Parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcelable;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public interface WeFiCellInfoGetter extends Parcelable {

    /**
     * This is the only mutator the interface declares.
     */
    public void setQuality(int aQuality);
    
    public int getQuality();

    public WeFiCellDataActivity getCellDataActivity();

    public WeFiCellDataState getCellDataState();

    public String getDeviceId();

    public String getDeviceSoftwareVersion();

    public String getLine1Number();

    public String getNetworkCountryIso();

    public String getSimCountryIso();

    public String getSimSerialNumber();

    public WeFiCellSimState getSimState();

    public String getVoiceMailAlphaTag();

    public String getVoiceMailNumber();

    public String getApn();

    public WeFiCellServiceState getCellServiceState();

    public boolean isDataAvailable();

    public String getSubscriberId();

    public WeFiCellPhoneType getCellPhoneType();
    
    public WeFiCellRoamingType getCellRoamingType();
    
    public WeANDSFCellType getCellType();
    
    public String getCurrentNetworkOperatorName();
    
    public int getCurrentNetworkOperatorId();
    
    public String getHomeNetworkOperatorName();

    public int getHomeNetworkOperatorId();

    public int getRssi();

    public GsmCellLocation getGsmCellIdentity();
    
    public CdmaCellLocation getCdmaCellIdentity();

    /**
     * Copies this object's values into an existing WeFiCellInfo instead of creating a new one;
     * implementations may throw any checked exception, so callers must handle Exception.
     */
    public void shallowCloneInto(WeFiCellInfo aInto) throws Exception;

}
