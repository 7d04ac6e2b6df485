package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

/**
 * Progress and result of one WfHttpDownloader download. Each call carries the caller context
 * given to Start.
 */
public interface WfHttpDownloaderObserverItf extends WfUnknownItf
{
	void HttpDownloader_OnSizeDetected(int sizeInBytes, WfUnknownItf callerContext);
	void HttpDownloader_OnRedirect(String url, WfUnknownItf callerContext);
	void HttpDownloader_OnDownloadProgress(int byteCount, WfUnknownItf callerContext);
	void HttpDownloader_OnDownloadComplete(String url, TWfHttpResult result, WfUnknownItf callerContext);
}
