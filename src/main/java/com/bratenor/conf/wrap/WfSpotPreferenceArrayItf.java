package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.xcpt.WfException;

/**
 * Persisted array of spot preferences. Add, get and remove require the array to be open and throw
 * otherwise. Size, IsOpen and Close do no such check.
 */
public interface WfSpotPreferenceArrayItf extends WfUnknownItf 
{
	/**
	 * add a SSID to the spot-preference-array 
	 * 
	 * @param  ssid       the SSID
	 * @param  pref       user preference
	 * @param  affinity   the user Affinity 
	 * @param  encMode    the spot encryption type 
	 * @throws WfException  if array is not opened 		
	 */
	public void AddSpotPreference(
					    Ssid            					ssid,
					    TUserPreference 					pref, 
					    TAffinity 	 						affinity, 
					    TEncMode 		 					encMode) 
					    									throws WfException;
	/**
	 * add a BSSID to the spot-preference-array 
	 * 
	 * @param  bssid      the BSSID
	 * @param  pref       user preference
	 * @throws WfException  if array is not opened 		
	 */
	public void AddSpotPreferenceBc(
					    Bssid              					bssid,
					    TUserPreference 					pref) 
					    					throws WfException;
	/**
	 * close the spot-preference-array 
	 * 
	 */
	public	void Close();
	/**
	 * get a spot-preference at a given index 
	 * 
	 * @param  index  of the  spot-preference 
	 * @return  the spot-preference  at a given index 
	 * @throws WfException  if array is not opened 
	 */
	public	WfSpotPreferenceItf GetSpotPreference(
						  				int       							index)
																		throws WfException;

	/**
	 * True once Open has succeeded. Adding, getting and removing items depend on it.
	 */
	public boolean IsOpen(); 
	/**
	 * open the spot-preference-array 
	 * 
	 * @throws WfException  on failure 		
	 */
	public void Open() 
										throws WfException;
	/**
	 * remove all items from the spot-preference-array  
	 * 
	 * @throws WfException  if array is not opened 		
	 */
	public	void RemoveAll() 						throws WfException;
	/**
	 * remove a  spot-preference at a given index 
	 * 
	 * @param index  of spot-preference to remove 
	 * @throws WfException  if array is not opened 
	 */
	public	void RemoveSpotPreference(
						  				final int 							index) 
																			throws WfException;
	/**
	 * get number of spot preferences 
	 * 
	 * @return number of spot preferences  
	 */
	public	int Size();

}
