/*
 * Callbacks for community cache downloads: one when all downloads start, one as each file starts
 * and one as it completes, and one with the overall result at the end.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

public interface CommunityCacheDownloadMgrObserverItf extends WfUnknownItf
{
	void CommCacheDownload_OnAllDownloadsStart();

	/**
	 * Returns the milliseconds the next file may take.
	 */
	int CommCacheDownload_OnFileDownloadStarts();

	void CommCacheDownload_OnFileDowloadComplete(String url, String fullPath, TWfHttpResult result);

	void CommCacheDownload_OnAllDownloadsComplete(TCommCacheDownloadResult result);
}
