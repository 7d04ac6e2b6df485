/*
 * Callback that receives the results of a successful registration.
 */
package com.bratenor.srvr.hand;

public interface RegisterHandlerClientItf extends HandlerBaseClientItf 
{
	void RegisterHandler_OnResults(int CNC, String uniqueId, String mobileEquipmentId);
}
