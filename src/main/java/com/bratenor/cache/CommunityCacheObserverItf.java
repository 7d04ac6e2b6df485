/*
 * Callbacks for the community cache's load, change and download lifecycle, including the HTTP
 * result of each file and the overall download result.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

public interface CommunityCacheObserverItf extends WfUnknownItf
{
    void CommCache_OnLoadStart();
    void CommCache_OnLoadComplete();
    void CommCache_OnChange();
    void CommCache_OnDownloadStart();
    void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result);
    void CommCache_OnDowloadComplete(String urlRelativeName, String fullPathName, TWfHttpResult result);
}
