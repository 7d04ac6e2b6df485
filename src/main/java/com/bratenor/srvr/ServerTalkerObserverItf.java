/*
 * Callback interface whose methods all return void and each carry one kind of report as plain
 * values. The reports cover a final result, progress, URLs and hosts, version availability and
 * download stages, scan intervals, connect results, log settings and a session id. Implementations
 * receive these, and nothing is returned to the caller.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TUpdateImportance;

public interface ServerTalkerObserverItf extends WfUnknownItf
{
	void ServerTalker_OnFinalResult( TServerTalkerResult finalResult );
	void ServerTalker_OnProgress( TServerTalkerProgress progress );
	void ServerTalker_OnCommercialRequest( String url, boolean forceOpenUrl );
	void ServerTalker_OnLatencyHost( String host );
	void ServerTalker_OnBandwidthUrl( String url );
	/**
	 * The size arrives as an int byte count, while the version is a long.
	 */
	void ServerTalker_OnNewVersionAvailable( String fullPath, long version, TUpdateImportance importance, String title, String description, int sizeInBytes );
	void ServerTalker_OnVersionDownloadStart();
	void ServerTalker_OnVersionDownloadSizeFound( int size );
	/**
	 * Percent complete; the size found earlier and the size OnNewVersionAvailable reports are both
	 * ints.
	 */
	void ServerTalker_OnVersionDownloadProgress( int percents );
	void ServerTalker_OnVersionDownloadCompleted( boolean success );
	void ServerTalker_OnDownloadedVersionNoLongerAvailable();
	void ServerTalker_OnScanInterval( int intervalSeconds );
	void ServerTalker_OnBackgroundScanInterval( int intervalSeconds );
	/**
	 * cnr and cnu are passed as longs alongside the success flag.
	 */
	void ServerTalker_OnConnectResult( boolean success, long cnr, long cnu );
	void ServerTalker_OnLogConfig( int maxLogFileBytes, long serverTime );
	void ServerTalker_OnNewSessionId( String sessionId );
}
