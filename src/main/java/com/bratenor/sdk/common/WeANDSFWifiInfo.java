/*
 * Describes one Wi-Fi access point on top of WeANDSFNetworkInfo, adding an SSID, the raw BSSID
 * bytes, a short RSSI and an access-point category. toString and getCanonicalName both render the
 * BSSID through AppendBssid as colon-separated two-digit lowercase hex, so the two strings show
 * the address in the same form. Instances come from the public constructor, from the
 * package-private empty constructor, or from the Parcel CREATOR, which goes through
 * readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeANDSFWifiInfo extends WeANDSFNetworkInfo {
	private String            m_ssid;                  
	/**
	 * Null until set, and AppendBssid then prints the literal "null" in its place.
	 */
	private byte[]            m_bssid = null;               
	private short             m_rssi;                  
	private WeANDSFApCategories m_category;               
	
    public static final Parcelable.Creator<WeANDSFWifiInfo> CREATOR = new Parcelable.Creator<WeANDSFWifiInfo>() {
		public WeANDSFWifiInfo createFromParcel(Parcel in) {
            return new WeANDSFWifiInfo(in);
        }

        public WeANDSFWifiInfo[] newArray(int size) {
            return new WeANDSFWifiInfo[size];
        }
    };


	WeANDSFWifiInfo() {

	}
	
	private WeANDSFWifiInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public WeANDSFWifiInfo(String ssid, byte[] bssid, short rssi, NetworkOperatorRelationship operRelation, 
			                 NetworkUserRelationship userRelation) {
		super(operRelation, userRelation);
		m_ssid  = ssid;
		if (bssid  != null)
		  m_bssid = bssid.clone();
		m_rssi  = rssi;
	}

	public String getSSID() {
		return m_ssid;
	}

	public byte[] getBSSID() {
		return m_bssid;
	}

	public short getRssi() {
		return m_rssi;
	}
	
	public void setSSID(String ssid) {
	  m_ssid = ssid;
	}

	public void setBSSID(byte[] bssid) {
	  m_bssid = bssid;
	}

	public void setRssi(short rssi) {
	  m_rssi = rssi;
	}

	public WeANDSFApCategories getCategory() {
		return m_category;
	}
	
	public void setCategory(WeANDSFApCategories category) {
	  m_category = category;
	}
	
	@Override
	public String toString() {
	  StringBuilder sb = new StringBuilder(super.toString());
      sb.append(",").append(m_ssid);
      sb.append(",");
	  AppendBssid(sb);
	  sb.append(",rssi:").append(m_rssi).append(",cat:").append(m_category);
	  return sb.toString();
	}
			
	private final String CANONICAL_PREFIX = "/WLAN/";
	
	/**
     * Returns a presentation of this AP such that there is only one representation for the same AP.
     * It contains the ssid and the lower-case bssid.
     */
    public String getCanonicalName() {
    	StringBuilder wifiStr = new StringBuilder();
    	wifiStr.append(CANONICAL_PREFIX);
    	wifiStr.append(m_ssid).append("/");
		// Example: ssid "Cafe" with BSSID bytes 0x0A,0xFF gives "/WLAN/Cafe/0a:ff". A null ssid is
		// appended as "null".
		AppendBssid(wifiStr);
    	return wifiStr.toString();
    }
    
    
	private void AppendBssid(StringBuilder sb) {
	   if (m_bssid == null)
		  sb.append("null");
	   else {
		 StringBuilder bssidStr = new StringBuilder();
         for (int i=0; i<m_bssid.length; ++i) {
          	// Masking with 0xff turns a negative byte such as (byte)0xFF into 255 instead of -1,
          	// so toHexString gives "ff". Values below 16 get a leading zero so that each byte is
          	// two digits.
          	int b = ((int)m_bssid[i]) & 0xff;
          	if(b < 16) {
          		bssidStr.append('0');
          	}
          	bssidStr.append(Integer.toHexString(b));
          	bssidStr.append(":");
          }
         
         // Drops the trailing colon. The check skips this for an empty array, which leaves the
         // address part empty.
         if (bssidStr.length() > 0)
           bssidStr.deleteCharAt(bssidStr.length() - 1);
         String lower = bssidStr.toString().toLowerCase();
         sb.append(lower);
	   }
	}
	
}
