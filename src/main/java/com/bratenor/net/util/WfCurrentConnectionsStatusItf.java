package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;

/**
 * Service giving information about current connections.
 */

public interface WfCurrentConnectionsStatusItf extends WfUnknownItf {

	/**
	 * Return true if networking is possible and traffic takes place via some other network than Wi-Fi or cellular,
	 * for example via Ethernet cable.
	 * 
	 * @return true or false
	 */
	public boolean IsForeignConnection();

	/**
	 * Return true if end-to-end Wi-Fi connection is currently up, false otherwise.
	 * 
	 * @return true or false
	 */
	public boolean GetHasWiFiIpConnection();

	/**
	 * Return true if cellular connection is currently up, false otherwise.
	 * 
	 * @return true or false
	 */
	public boolean GetIsCellConnected();

}
