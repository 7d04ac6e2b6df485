/*
 * Carries a Wi-Fi network's operator settings as plain values behind WfOpnWifiItf. Instances come
 * only from Create, which hands its ten arguments straight to the private constructor without
 * checking or converting them, so null strings or enums are stored as given. The shown code has no
 * setters, so values change only by building a new instance, which is what Clone does with the
 * current field values.
 */
package com.bratenor.cache.opn;

import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * This class represents the operator data of a Wi-Fi network.
 */
public class WfOpnWifi  implements WfOpnWifiItf
{
	
	
	///////////////////////////////// Members: ////////////////////////////////////
	
	/**
	 *  Display name of the operator.
	 */
	private final String mDisplayName;
	
	/** The network operator type */
	private TOpnOperatorType mOperatorType; 
	
	/**
	 * Realm ID.
	 */
	private final String mRealmId;
	
	private int  mNetworkId;
	
	private boolean mIsWisprAutoLogin;
	
	private boolean mIsAutoConnect;
	
	private TWpaAuthType mWpaAuthType;
	private boolean mAcceptTermsRequired;
	
	private float mOpex;
	private float mCapex;
	
	////////////////////////////////// Ctor Method ////////////////////////////
	
	private WfOpnWifi(String displayName, 
					  TOpnOperatorType operatorType, 
					  String realm,
					  int networkId,
					  boolean isWisprAutoLogin,
					  boolean isAutoConnect,
					  TWpaAuthType wpaAuthType,
					  boolean acceptTermsRequired,
					  float opex,
					  float capex)
	{
		this.mDisplayName = displayName;
		this.mOperatorType = operatorType;
		this.mRealmId = realm;
		this.mNetworkId = networkId;
		this.mIsWisprAutoLogin = isWisprAutoLogin;
		this.mIsAutoConnect = isAutoConnect;
		this.mWpaAuthType = wpaAuthType;
		this.mAcceptTermsRequired = acceptTermsRequired;
		this.mOpex = opex;
		this.mCapex = capex;
	}
		
	/**
	 * Argument order matches the constructor one to one; a new field has to be added to the
	 * constructor, Create and Clone together, or Clone will not carry it over.
	 */
	public static WfOpnWifi Create(String displayName,
								   TOpnOperatorType operatorType,
								   String realm,
								   int networkId,
								   boolean isWisprAutoLogin,
								   boolean isAutoConnect,
								   TWpaAuthType wpaAuthType,
								   boolean acceptTermsRequired,
								   float opex,
								   float capex)
	{
		WfOpnWifi self = new WfOpnWifi(displayName,
									   operatorType,
									   realm,
									   networkId,
									   isWisprAutoLogin,
									   isAutoConnect,
									   wpaAuthType,
									   acceptTermsRequired,
									   opex,
									   capex);
		return self;
	}
	
	//////////////////////////////////// Public Methods ///////////////////////////
	   
    /**
     * Get the operator display name.
     * @return The operator display name
     */
    @Override
    public String GetDisplayName() { return mDisplayName; }
    @Override
    public TOpnOperatorType GetOperatorType() { return mOperatorType; }
    @Override
    public String GetRealmId() { return mRealmId; }
    @Override
    public int    GetNetworkId() { return mNetworkId; }
    
    @Override
    public float GetOpex() {return mOpex; }
    @Override
    public float GetCapex() {return mCapex; }
    
    /**
     * Check if the network uses WISPr automatic login.
     */
    @Override
    public boolean IsWisprAutoLogin() { return mIsWisprAutoLogin; }
    
    /**
     * Check if the network should be auto-connected to.
     * @return True if automatically connected, false otherwise.
     */
    @Override
    public boolean IsAutoConnect() { return mIsAutoConnect; }
    
    @Override
    public TWpaAuthType GetWpaAuthType() {return mWpaAuthType; }
    
    @Override
    public boolean IsAcceptTermsRequired() {return mAcceptTermsRequired; }

    @Override
    public WfOpnWifiItf Clone()
    {
        // Passes every field through Create, so the clone is a separate object whose field
        // references are shared with this one.
        WfOpnWifi clone = Create(mDisplayName, 
    						     mOperatorType, 
    						     mRealmId, 
    						     mNetworkId,
    						     mIsWisprAutoLogin,
    						     mIsAutoConnect,
    						     mWpaAuthType,
    						     mAcceptTermsRequired,
    						     mOpex,
    						     mCapex);
        // Returned as the interface type so callers depend only on WfOpnWifiItf.
        WfOpnWifiItf itf = clone;
        return itf;
    }

}
