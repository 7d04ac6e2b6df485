package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;

/**
 * View of one spot preference. A BSSID-keyed item is stored with only its preference, so its
 * affinity and encryption mode are never read from config.
 */
public interface WfSpotPreferenceItf  extends WfUnknownItf 
{
	/**
	 * get spot affinity
	 * 
	 * @return  spot affinity
	 */
	public TAffinity GetAffinity();
	/**
	 * get spot BSSID
	 * 
	 * @return  spot BSSID
	 */
	public Bssid GetBssid();
	/**
	 * get spot encryption mode
	 * 
	 * @return  spot encryption mode
	 */
	public TEncMode  GetEncMode();
	/**
	 * get spot SSID
	 * 
	 * @return  spot SSID
	 */
	public Ssid GetSsid();
	/**
	 * get  spot preference
	 * 
	 * @return  spot preference
	 */
	public TUserPreference GetUserPreference();
	/**
	 * set spot affinity
	 * 
	 * @param  affinity  spot affinity
	 */
	public void SetAffinity(TAffinity affinity);
	/**
	 * set spot encryption mode
	 * 
	 * @param  encMode  spot encryption mode  
	 */
	public void SetEncMode(TEncMode encMode); 
	/**
	 * set a  spot preference
	 * 
	 * @param  prf  spot preference
	 */
	public void SetUserPreference(TUserPreference prf); 
}
