/*
 * Declares one server exchange: its method name and progress code, request setup through
 * InitRequest, then either HandleResponse with the reply or OnResponseFailure.
 */
package com.bratenor.srvr.hand;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.xcpt.WfException;

public interface HessianHandlerItf extends WfUnknownItf 
{
	public String GetMethodName();
	
	public Object GetGenericRequest();
	public Object GetGenericResponse();

	public TServerTalkerProgress ProgressReportCode();
	
	public void InitRequest(ServerTalkerDataSupplierItf dataSetter, String sessionId) throws WfException;
	/**
	 * Receives the reply as a plain Object, so each implementation casts it to its own response
	 * type.
	 */
	public void HandleResponse(Object response) throws WfException;	
	public void OnResponseFailure();

}
