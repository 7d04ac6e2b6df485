/*
 * Holds what is known about one access point beyond the search-response fields it inherits: BSSID
 * bytes, signal, profile and internet status, affinity, captive-portal and payment details, OPN
 * info and an optional EAP configuration. Most members are plain getters and setters. The derived
 * answers come from small rules: getHasProfile and getVerified each read one status field,
 * getIsOpn checks whether OPN info is present, and isPublic combines affinity, the captive-portal
 * flag and category. The no-arg constructor seeds string and enum fields with empty or unknown
 * values, and the Parcel CREATOR rebuilds instances through readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiAPInfo extends WeANDSFSearchResponse implements Parcelable
{
	
	/**
	 * Value of m_cnr while no identifier has been assigned. getWeFiApId returns it until
	 * setWeFiApId is called.
	 */
	public static final long NO_CNR_SET = 0;
	private byte[] m_bssid;
	private WeFiSignalStrength m_signalStrength;
	private WeFiUserPreference m_userPreference;
	private WeFiProfileStatus m_profileStatus;
	private boolean m_isInWhiteList;
	private short m_rssi;
	private WeFiInternetStatus m_internetStatus;
	private boolean m_canBeAccessed;
	private boolean m_shadowed;
	private int m_wifiQuality;
	private boolean m_isConnected;
	private WeFiGuiGroup m_guiGroup;
	private boolean m_isOpenCaptive;
	private long      m_cnr = NO_CNR_SET;
	private WeFiApAffinity m_affinity;
	private boolean m_lostAlternativeConnectionStatus;
	/**
	 * Null means no EAP settings are attached to this access point.
	 */
	private EapConfig m_eapConfig=null;
	
	public byte[] getBSSID() {
		return m_bssid;
	}
	
	public void setBSSID(byte[] bssid) {
		// A null argument is ignored and the previous BSSID is kept. Any other array is cloned, so
		// the caller's later edits do not reach this object.
		if (bssid != null)
			m_bssid = bssid.clone();
	}
	
	/**
	 * Uses colon separators with zero padding, giving two hex digits per byte.
	 */
	public String getBSSIDAsString() {
		return getBSSIDAsString(':',true);
	}
	
	/**
	 * Returns an empty string for a null or empty BSSID. Example: bytes 0x0A,0xFF with ':' and
	 * padding give "0a:ff", and without padding they give "a:ff", so unpadded strings vary in
	 * width.
	 */
	public String getBSSIDAsString(char sep, boolean padByZero) {
		String s="";
		if (this.m_bssid!=null && this.m_bssid.length!=0) {
	          byte[] bssid = this.getBSSID();
	          int lngth = bssid.length;
	          StringBuilder sb = new StringBuilder(lngth*3);
	          for (int i=0; i<lngth; i++) {
	          	int b = ((int)bssid[i]) & 0xff;
	          	if(padByZero && b < 16) {
	          		sb.append('0');
	          	}
	          	sb.append(Integer.toHexString(b));
	          	sb.append(sep);
	          }
	          // Removes the separator that follows the last byte. The length check above
	          // guarantees at least one byte, so the builder is never empty at this point.
	          sb.deleteCharAt(sb.length()-1);
	          s = sb.toString();
	    }
		
		return s;
	}
	
	public boolean isBssidEmpty() {
		return getBSSID() == null || getBSSID().length == 0;
	}
	
	public boolean isUnencrypted()
	{
		return getEncType() == WeANDSFEncryptionType.GENERAL_ENCRYPTED || getEncType() == WeANDSFEncryptionType.NOT_ENCRYPTED || 
				getEncType() == WeANDSFEncryptionType.UNKNOWN_ENC;
	}
	
	public WeFiSignalStrength getSignalStrength() {
		return m_signalStrength;
	}

	public void setSignalStrength(WeFiSignalStrength signalStrength) {
		m_signalStrength = signalStrength;
	}
	
	public WeFiUserPreference getUserPreference() {
		return m_userPreference;
	}

	public void setUserPreference(WeFiUserPreference userPreference) {
		m_userPreference = userPreference;
	}
	
	/**
	 * True for any status other than UNKNOWN and NO_PROFILE, and that includes a null status.
	 */
	public boolean getHasProfile() {
		return m_profileStatus != WeFiProfileStatus.UNKNOWN && m_profileStatus != WeFiProfileStatus.NO_PROFILE;
	}
	
	public WeFiProfileStatus getProfileStatus() {
		return m_profileStatus;
	}

	public void setProfileStatus(WeFiProfileStatus profileStatus) {
		m_profileStatus = profileStatus;
	}

	public boolean getIsInWhiteList() {
		return m_isInWhiteList;
	}

	public void setIsInWhiteList(boolean isInWhiteList) {
		m_isInWhiteList = isInWhiteList;
	}

	public short getRssi() {
		return m_rssi;
	}

	public void setRssi(short rssi) {
		m_rssi = rssi;
	}

	/**
	 * Only WF_INTERNET_VERIFIED counts. Any other status, including null, reads as not verified.
	 */
	public boolean getVerified() {
		return (m_internetStatus == WeFiInternetStatus.WF_INTERNET_VERIFIED);
	}
	
	/**
	 * Passing false sets WF_INTERNET_UNKNOWN and overwrites whatever status was there before, so a
	 * more specific status stored through setInternetStatus is replaced.
	 */
	public void setVerified(boolean verified) {
		if (verified)
			this.m_internetStatus = WeFiInternetStatus.WF_INTERNET_VERIFIED;
		else
			this.m_internetStatus = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
	}

	public WeFiInternetStatus getInternetStatus() {
		return m_internetStatus;
	}

	public void setInternetStatus(WeFiInternetStatus internetStatus) {
		this.m_internetStatus = internetStatus;
	}

	public boolean getCanBeAccessed() {
		return m_canBeAccessed;
	}

	public void setCanBeAccessed(boolean canBeAccessed) {
		this.m_canBeAccessed = canBeAccessed;
	}

	public boolean getShadowed() {
		return m_shadowed;
	}

	public void setShadowed(boolean shadowed) {
		this.m_shadowed = shadowed;
	}

	
	public int getWiFiQuality() {
		return m_wifiQuality;
	}
	
	public void setWiFiQuality(int quality) {
		m_wifiQuality = quality;
	}
	
		
	public boolean getIsConnected() {
		return m_isConnected;
	}
	
	public void setIsConnected(boolean isConnected) {
		m_isConnected = isConnected;
	}
	
	public WeFiGuiGroup getGuiGroup() {
		return m_guiGroup;
	}
	
	public void setGuiGroup(WeFiGuiGroup guiGroup) {
		m_guiGroup = guiGroup;
	}
	
	public boolean getIsOpenCaptive() {
		return m_isOpenCaptive;
	}
	
	public void setIsOpenCaptive(boolean isOpenCaptive) {
		this.m_isOpenCaptive = isOpenCaptive;
	}

	private WeFiUgmStatus m_ugmStatus;
	
	/**
	 * Seeds place name and description with "" and the login, pay and UGM fields with their
	 * unknown values, so these getters return a value rather than null after this constructor.
	 */
	public WeFiAPInfo() {
		super();
		m_placeName = "";
		m_captivePortalLoginType = WeFiLoginType.UNKNOWN;
		m_payType = WeFiCaptivePayType.PYT_UNKNOWN;
		m_description = "";
		m_ugmStatus = WeFiUgmStatus.UGMS_UNKNOWN_YET;
	}

	public static final Parcelable.Creator<WeFiAPInfo> CREATOR = new Parcelable.Creator<WeFiAPInfo>() {
		public WeFiAPInfo createFromParcel(Parcel in) {
            return new WeFiAPInfo(in);
        }

        public WeFiAPInfo[] newArray(int size) {
            return new WeFiAPInfo[size];
        }
    };
	
	private WeFiAPInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Returns NO_CNR_SET until setWeFiApId stores another value.
	 */
	public long getWeFiApId() {
		return m_cnr;
	}

	public void setWeFiApId(long cnr) {
		this.m_cnr= cnr;
	}
	
	public WeFiUgmStatus getUgmStatus() {
		return m_ugmStatus;
	}
	
	public void setUgmStatus(WeFiUgmStatus weIsUgm) {
		m_ugmStatus = weIsUgm;
	}
	
	/**
	 * Example: affinity APA_NONE, not a captive portal and category NONE gives false. The same AP
	 * with any other category, or with a null category, gives true. A null affinity passes both
	 * affinity checks, because equals on a constant returns false for null.
	 */
	public boolean isPublic() {
		WeFiApAffinity affinity = getAffinity();
		// captive portals count as public regardless of their category
		boolean isPublic = !WeFiApAffinity.APA_HOME_OR_FRIEND.equals(affinity) && !WeFiApAffinity.APA_WORKPLACE.equals(affinity) &&
			(getIsCaptivePortal() || !WeANDSFApCategories.NONE.equals(getCategory()));
		
		return isPublic;
	}
	
	@Override
	public String toString() {
	  StringBuilder res = new StringBuilder(m_ssid).
			  append(" {").
			  append(m_ssid).
			  append(this.getBSSIDAsString()).
			  append(",I=").
			  append(m_internetStatus).
			  append(",Enc=").
			  append(this.m_encType).
			  append(",acc=").
			  append(this.m_canBeAccessed).
			  append(",Sh=").
			  append(this.m_shadowed).
			  append(",Aff=").
			  append(this.m_affinity).
			  append(",Category=").
			  append(this.m_category).
			  append(",CP=").
			  append(this.m_isCaptivePortal).
			  append(",Con=").
			  append(this.m_isConnected).
			  append(",rssi=").
			  append(this.m_rssi).
			  append(",Q=").
			  append(this.m_wifiQuality).
			  append(",IsOPN=").
			  append(getIsOpn()).
			  append(",IsAcceptTermsOPN=").
			  append(getIsAcceptTermsOpn()).
			  append(",Bad=").
			  append(this.m_lostAlternativeConnectionStatus).
			  append(",ugm=").
			  append(this.m_ugmStatus).
			  append(",LType=").
			  append(m_captivePortalLoginType).
			  append(",Plc=").
			  append(this.m_placeName).
			  append(",Pd=").
			  append(this.m_paid).
			  append(",Dis=").
			  append(this.m_distance).
			  append(",Sig=").
			  append(this.m_signalStrength).
			  append(",Loc=").
			  append(this.m_venue).
			  append("}");
	    
	  return res.toString();
	}


	public void setAffinity(WeFiApAffinity affinity) {
		this.m_affinity = affinity;
	}

	public WeFiApAffinity getAffinity() {
		return m_affinity;
	}

	public void setLostAlternativeConnectionStatus(boolean newStatus) {
		this.m_lostAlternativeConnectionStatus = newStatus;
	}
	
	public boolean getLostAlternativeConnectionStatus() {
		return this.m_lostAlternativeConnectionStatus;
	}
	
	private String m_placeName;
	
	public String getPlaceName() {
		return m_placeName;
	}
	
	public void setPlaceName(String placeName) {
		m_placeName = placeName;
	}
	
	private WeFiLoginType m_captivePortalLoginType;
	public WeFiLoginType getLoginType() {
		return m_captivePortalLoginType;
	}
	
	public void setLoginType(WeFiLoginType captivePortalLoginType) {
		m_captivePortalLoginType = captivePortalLoginType;
	}
	
	
	private boolean m_paid = false;
	public boolean getPaid() {
		return m_paid;
	}
	
	public void setPaid(boolean paid) {
		m_paid  = paid;
	}
	
	private boolean m_isPremium = false;
	public boolean getIsPremium() {
		return m_isPremium;
	}
	
	public void setIsPremium(boolean isPremium) {
		m_isPremium  = isPremium;
	}
	
	private boolean m_isWispr = false;
	public boolean getIsWispr() {
		return m_isWispr;
	}
	
	public void setIsWispr(boolean isWispr) {
		m_isWispr = isWispr;
	}
	
	/**
	 * Starts as WF_INTERNET_UNKNOWN under every constructor, since the field initializer runs for
	 * each one. It is kept separately from m_internetStatus.
	 */
	private WeFiInternetStatus m_lastInternetResult = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
	public WeFiInternetStatus getLastInternetResult()
	{
		return m_lastInternetResult;
	}
	
	public void setLastInternetResult(WeFiInternetStatus lastWeFiInetSrv)
	{
		m_lastInternetResult = lastWeFiInetSrv;
	}
	

	private WeFiOpnInfo m_opnInfo = null;
	public WeFiOpnInfo getOpnInfo() {
		return m_opnInfo;
	}

	public void setOpnInfo(WeFiOpnInfo opnInfo) {
		this.m_opnInfo = opnInfo;
	}
	
	private WeFiCaptivePayType m_payType;
	public WeFiCaptivePayType getPayType()
	{
		return  m_payType;
	}
	
	public void setPayType(WeFiCaptivePayType payType)
	{
		m_payType = payType;
	}
	
	private String m_description;
	public String getDescription()
	{
		return  m_description;
	}
	
	public void setDescription(String description)
	{
		m_description = description;
	}
	
	/**
	 * OPN status is derived only from whether setOpnInfo has stored a non-null object.
	 */
	public boolean getIsOpn() {
		return m_opnInfo != null;
	}

	/**
	 * False when there is no OPN info. Otherwise the answer comes from that info's accept-terms
	 * flag.
	 */
	public boolean getIsAcceptTermsOpn() {
		return m_opnInfo != null && m_opnInfo.getIsAcceptTerms();
	}
	/**
	 * Plain holder for EAP settings as strings, with no checks on the values. It is attached to an
	 * access point through setEapConfig.
	 */
	public static class EapConfig {
		private String eapMethod;
		private String phase2;
		private String caCert;
		private String clientCert;
		private String privateKey;
		private String identity;
		private String anonymousIdentity;
		
		public void setEapMethod(String eapMethod) {
			this.eapMethod = eapMethod;
		}
		public void setPhase2(String phase2) {
			this.phase2 = phase2;
		}
		public void setCaCert(String caCert) {
			this.caCert = caCert;
		}
		public void setClientCert(String clientCert) {
			this.clientCert = clientCert;
		}
		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}
		public void setIdentity(String identity) {
			this.identity = identity;
		}
		public void setAnonymousIdentity(String anonymousIdentity) {
			this.anonymousIdentity = anonymousIdentity;
		}
		public String getEapMethod() {
			return eapMethod;
		}
		public String getPhase2() {
			return phase2;
		}
		public String getCaCert() {
			return caCert;
		}
		public String getClientCert() {
			return clientCert;
		}
		public String getPrivateKey() {
			return privateKey;
		}
		public String getIdentity() {
			return identity;
		}
		public String getAnonymousIdentity() {
			return anonymousIdentity;
		}
	}
	public EapConfig getEapConfig() {
		return m_eapConfig;
	}

	public void setEapConfig(EapConfig eapConfig) {
		this.m_eapConfig = eapConfig;
	}
}
