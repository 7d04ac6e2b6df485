package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TUpdateImportance;

/**
 * The ServerTalker_On callbacks report talk results, server-supplied settings, and version
 * download progress.
 */
public interface ServerTalkerObserverItf extends WfUnknownItf
{
	void ServerTalker_OnFinalResult( TServerTalkerResult finalResult );
	void ServerTalker_OnProgress( TServerTalkerProgress progress );
	void ServerTalker_OnCommercialRequest( String program, boolean running );
	void ServerTalker_OnLatencyHost( String host );
	void ServerTalker_OnBandwidthUrl( String url );
	void ServerTalker_OnNewVersionAvailable( String version, long size, TUpdateImportance importance, String downloadUri, String description, int hash );
	void ServerTalker_OnVersionDownloadStart();
	void ServerTalker_OnVersionDownloadSizeFound( int size );
	/**
	 * Percent complete; the size found earlier is an int, while OnNewVersionAvailable reports a
	 * long.
	 */
	void ServerTalker_OnVersionDownloadProgress( int percents );
	void ServerTalker_OnVersionDownloadCompleted( boolean success );
	void ServerTalker_OnDownloadedVersionNoLongerAvailable();
	void ServerTalker_OnScanInterval( int intervalSeconds );
	void ServerTalker_OnBackgroundScanInterval( int intervalSeconds );
	/**
	 * The Ms suffixes mark both times as milliseconds.
	 */
	void ServerTalker_OnConnectResult( boolean success, long connectTimeMs, long totalTestTimeMs );
	void ServerTalker_OnLogConfig( int bitMask, long validUntilTime );
	void ServerTalker_OnNewSessionId( String sessionId );
}
