package com.bratenor.hessian;

import com.bratenor.lang.WfUnknownItf;

public interface WfHesResponseHandlerItf
{
	/**
	 * Called once per Send, on a worker thread, unless the client was cancelled. response is null
	 * unless result is WF_HES_OK.
	 */
	void OnHessianResponse(WfHesClientItf client, THesResult result, Object response, WfUnknownItf context);
}
