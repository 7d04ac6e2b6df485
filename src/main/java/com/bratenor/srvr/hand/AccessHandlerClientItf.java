package com.bratenor.srvr.hand;

import com.bratenor.lang.WfUnknownItf;

public interface AccessHandlerClientItf extends WfUnknownItf
{
	/**
	 * The server to use for the rest of the conversation, as given by the Access response.
	 */
	void AccessHandler_OnResults(String host, int port, int encryptedPort, String path, long timeToLiveSeconds);
}
