/*
 * Lists the phases of a Wi-Fi connection, from disconnected to connected with an IP.
 */
package com.bratenor.core.type;

public enum TWifiConnectPhase {
	
	WCP_DISCONNECTED,
	WCP_ASSOCIATING,
	WCP_OBTAINING_IP,
	WCP_CONNECTED_AND_HAS_IP
};
