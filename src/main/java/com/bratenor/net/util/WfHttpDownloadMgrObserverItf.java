package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

public interface WfHttpDownloadMgrObserverItf extends WfUnknownItf
{
	/**
	 * Called before each download starts; a positive result is the timeout in ms for it.
	 */
	int WfHttpDownloadMgr_BeforeFileDownload();
	void WfHttpDownloadMgr_OnDownloadComplete(String url, String fullPath, TWfHttpResult result);
	void WfHttpDownloadMgr_OnAllDownloadsComplete();
}
