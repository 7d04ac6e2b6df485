package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told by the connection change broadcaster when a connection comes or goes, and when the
 * credentials of the networks change.
 */
public interface WfConnectionChangeNotifierItf extends WfUnknownItf
{
	public void ConnectionChange_OnConnectionChange();

	public void ConnectionChange_OnCredentialsChanged();
}
