package com.bratenor.hessian;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Sends one Hessian request and reports the answer to its handler.
 */
public interface WfHesClientItf extends WfUnknownItf
{
	void Send(String url, String method, Object request, WfHesResponseHandlerItf responseHandler,
			long timeoutMilliSeconds, WfUnknownItf platformData, WfUnknownItf context) throws WfException;

	void Cancel();
}
