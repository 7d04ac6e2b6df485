/*
 * Defines the callbacks ConnectHandler calls on its client while applying a successful connect
 * response, on top of the generic handler callbacks.
 */
package com.bratenor.srvr.hand;

import com.bratenor.types.hes.TConnType;

import wefi.cl.AddressRes;
import wefi.cl.LocationRes;
import wefi.cl.MobileNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.RssiLimit;

/*****************************************************************************************
 * Specialized callback interface from ConnectHandler class.
 * 
 * Connect handler is invoked upon successful connect
 *****************************************************************************************/
public interface ConnectHandlerClientItf extends HandlerBaseClientItf
{
	/**
	 * Called after the generic fields, with the raw CNR, including the value HandleCnr does not
	 * forward.
	 */
	void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr, 
			AddressRes address, PublicInfoRes publicInfo, LocationRes location);
	/**
	 * For PC OS codes transTimeout is -1 and wifiLimit is null.
	 */
	void 	ConnectHandler_OnNetworkConfig( int maxTplgySpots, int pktRetry, int pktTimeout, int transTimeout, RssiLimit wifiLimit );
	/**
	 * Called only with positive intervals.
	 */
	void 	ConnectHandler_OnTopologyInterval( int topologyInterval );
	void 	ConnectHandler_OnTrafficReductionParameters(MobileNetwork res);
}
