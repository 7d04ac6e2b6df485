/*
 * Control interface: start with a data getter and a URL, force a talk, cancel with a reason, and
 * pass in an internet test result.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;

public interface ServerTalkerItf extends WfUnknownItf
{
	TForceTalkResult ForceTalking( WfUnknownItf dataGetter );
	void StartTalking( WfUnknownItf dataGetter, String serverUrl );
	void Cancel( String why );

	void OnInternetTestResult( boolean result );
}
