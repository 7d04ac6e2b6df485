package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilterUser;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.xcpt.WfException;

/**
 * A class that represents the preferences set by the phone user. It wraps a
 * configuration sub-tree and simplifies access to its attributes.
 */
public interface WfPreferencesItf extends WfUnknownItf
{
	/**
	 * Open any resources needed
	 */
	void Open() throws WfException;

	/**
	 * Close preferences releasing any needed resources
	 */
	void Close();

	/**
	 * Set whether to manage WiFi interface or not.
	 * 
	 * @param value
	 */
	void SetConnectWifi(boolean value) throws WfException;

	/**
	 * Get whether to manage WiFi interface or not.
	 * 
	 * @return the boolean value
	 * @throws WfException 
	 */
	boolean GetConnectWiFi() throws WfException;

	/**
	 * Set whether to manage Cellular interface or not.
	 * 
	 * @param value
	 */
	void SetConnectCell(boolean value) throws WfException;

	/**
	 * Get whether to manage Cellular interface or not.
	 * 
	 * @return
	 * @throws WfException 
	 */
	boolean GetConnectCell() throws WfException;

	/**
	 * Set whether the user has accepted the Disclaimer in the detection phase.
	 * 
	 * @param value
	 */
	void SetAcceptTermsDetect(boolean value) throws WfException;

	/**
	 * Get whether the user has accepted the Disclaimer in the detection phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	boolean GetAcceptTermsDetect() throws WfException;

	/**
	 * Set whether the user has accepted the Disclaimer in the connection phase.
	 * 
	 * @param value
	 */
	void SetAcceptTermsConnect(boolean value) throws WfException;

	/**
	 * Get whether the user has accepted the Disclaimer in the connection phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	boolean GetAcceptTermsConnect() throws WfException;

	/**
	 * Set whether the user has logged in to the server in the detection
	 * phase.
	 * 
	 * @param value
	 */
	void SetSignInDetect(boolean value) throws WfException;

	/**
	 * Get whether the user has logged in to the server in the detection
	 * phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	boolean GetSignInDetect() throws WfException;

	/**
	 * Set whether the user has logged in to the server in the connection
	 * phase.
	 * 
	 * @param value
	 */
	void SetSignInConnect(boolean value) throws WfException;

	/**
	 * Get whether the user has logged in to the server in the connection
	 * phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	boolean GetSignInConnect() throws WfException;

	/** 
	 * Get spot preference array or create one if it does not exist yet
	 */
	WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException;
	
	/**
	 * Get User to server connection filter value
	 * 
	 * @return current value
	 * @throws WfException 
	 */
	TConnFilterUser GetUserConnFilter() throws WfException;
	
	/**
	 * Set User to server connection filter value
	 * 
	 * @param filter to set
	 * @throws WfException 
	 */
	void SetUserConnFilter(TConnFilterUser filter) throws WfException;
	
	/**
	 * Set premium handling
	 */
	void SetPremiumHandling(TSpotHandling handling) throws WfException;

	/**
	 * Get and - if required - reset premium handling after timeout
	 */
	TSpotHandling GetPremiumHandling() throws WfException;
	
	/**
	 * get non-public handling
	 */
	TSpotHandling GetNonPublicHandling() throws WfException;
	
	/**
	 * Set Non-Public handling
	 */
	void SetNonPublicHandling(TSpotHandling handling) throws WfException;
}
