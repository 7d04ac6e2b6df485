/*
 * Downloads the community cache files named in a server list and reports progress to one observer.
 * DownloadFiles checks the list, asks the traffic-reduction service for permission and refuses a
 * new list while one is in progress, then enqueues one HTTP download per valid partition. The
 * download manager calls back per file and once at the end, and each callback is relayed to the
 * observer. Any failure downgrades a shared overall result to general failure. The busy flag and
 * that result are touched under the object lock, and the busy flag is cleared on completion or
 * cancel.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.core.net.trfc.WfTrafficReductionItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfHttpDownloadMgr;
import com.bratenor.net.util.WfHttpDownloadMgrObserverItf;

import java.util.ArrayList;

import wefi.cl.ResPartition;

public class CommunityCacheDownloadMgr implements WfHttpDownloadMgrObserverItf
{
    private static final String             mModule = "CommCache";

    private WfHttpDownloadMgr               mDownloadMgr;
    /**
     * True from the moment a list is accepted until completion is reported or CancelAllDownloads
     * runs; while set, further lists are ignored.
     */
    private boolean                         mHandlingServerResponse = false;
    /**
     * Overall outcome for the current list, reset to success at the start of every DownloadFiles
     * call and only ever downgraded to failure afterward.
     */
    TCommCacheDownloadResult                mDownloadResult = TCommCacheDownloadResult.CCDR_SUCCESS;
    /**
     * Joined to the pid name with no separator added, so it must already end with one.
     */
    private String                          mRootDir;
    private CommunityCacheDownloadMgrObserverItf
                                            mObserver;

    /**
     * Construct registers this object as the observer of a new download manager, so the
     * WfHttpDownloadMgr_ callbacks land here.
     */
    public static CommunityCacheDownloadMgr Create(String pidsRootDir, CommunityCacheDownloadMgrObserverItf observer)
    {
        CommunityCacheDownloadMgr self = new CommunityCacheDownloadMgr(pidsRootDir, observer);
        self.Construct();
        return self;
    }

    private CommunityCacheDownloadMgr(String pidsRootDir, CommunityCacheDownloadMgrObserverItf observer)
    {
        mRootDir = pidsRootDir;
        mObserver = observer;
    }

    private void Construct()
    {
        mDownloadMgr = WfHttpDownloadMgr.Create(this);
    }

    // WfHttpDownloadMgrObserver implementation
    //

    @Override
    public int WfHttpDownloadMgr_BeforeFileDownload()
    {
        return TellObserverFileDownloadStarts();
    }

    @Override
    public void WfHttpDownloadMgr_OnDownloadComplete(String url, String fullPath, TWfHttpResult result)
    {
        if(result != TWfHttpResult.WF_HTTP_OK)
        {
            if(WfLog.mLevel >= 2)
                WfLog.Warn(mModule, "Failed to download " + UrlRelativeName(url) + ": " + result);
        }
        if(WfLog.mLevel >= 3)
            WfLog.Info(mModule, "Download completed: " + UrlRelativeName(url));

        TellObserverFileDownloadComplete(url, fullPath, result);
    }

    @Override
    public void WfHttpDownloadMgr_OnAllDownloadsComplete()
    {
        if(WfLog.mLevel >= 3)
            WfLog.Info(mModule, "Completed downloading community cache files");

        // Report to flow control, to update statistics

        WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
        trafficReduction.CommunityCacheFilesDownloadCompleted();

        TellObserverAllDownloadsCompleted();
    }

    /**
     * Example: with three partitions where the second has an empty URL, two downloads are
     * enqueued, the result becomes general failure, and completion arrives later through the
     * manager's callback. A null list yields CCDR_NO_UPDATE_REQUIRED, and a refused traffic check
     * yields blocked; both report start and completion at once.
     */
    public void DownloadFiles(ArrayList<ResPartition> elements)
    {
        int nDownloadRequests = 0;

        // The reset, the traffic check and the busy flag's test-and-set share one lock, so two
        // concurrent callers cannot both accept a list.
        synchronized (this)
        {
            mDownloadResult = TCommCacheDownloadResult.CCDR_SUCCESS;

            if(elements==null)
            {
                mDownloadResult = TCommCacheDownloadResult.CCDR_NO_UPDATE_REQUIRED;
            }
            else
            {
                // Query flow control, to check we haven't exceeded allowed bytes traffic
                //

                WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();

                if (!trafficReduction.CanDownloadCommunityCacheFiles())
                {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug(mModule, "Cache file traffic limit reached - download skipped");
                    mDownloadResult = TCommCacheDownloadResult.CCDR_BLOCKED_BY_TRAFFIC_REDUCTION;
                }
                else
                {
                    // Don't interfere with another in progress
                    //

                    if (mHandlingServerResponse)
                    {
                        if (WfLog.mLevel >= 2)
                            WfLog.Warn(mModule, "Cannot handle response, because already handling a previous list");
                        // A rejected list returns before any observer notification, so the
                        // observer sees neither start nor completion for it.
                        return;
                    }
                    mHandlingServerResponse = true;
                }
            }
        }

        TellObserverAllDownloadsStart();

        // Read outside the lock; only an accepted, non-null, unblocked list reaches the loop.
        if (mDownloadResult == TCommCacheDownloadResult.CCDR_SUCCESS)
        {
            int size = elements.size();

            if (WfLog.mLevel >= 4)
                WfLog.Debug(mModule, "Server list specifies " + size + " files");

            for (int i = 0; i < size; i++)
            {
                ResPartition item = elements.get(i);

                if(HandleResPartition(item))
                    nDownloadRequests++;
                else
                {
                    if(WfLog.mLevel >= 2)
                        WfLog.Warn(mModule, "Bad partition item: index=" + i +
                                ", name=" + (item != null ? item.getPidName() : null) +
                                ", url=" + (item != null ? item.getUrl() : null));
                    // A bad item does not stop the loop; the remaining items are still enqueued.
                    mDownloadResult = TCommCacheDownloadResult.CCDR_GENERAL_FAILURE;
                }
            }

            if (WfLog.mLevel >= 4)
                WfLog.Debug(mModule, "Downloading " + nDownloadRequests + " files");
        }

        // Must call the 'all downloads completed' method, because that resets the 'handling server response' state
        // That cannot be done in the 'WfHttpDownloadMgr_OnAllDownloadsComplete() method, because in case of no download, that method isn't called at all!
        //
        if(nDownloadRequests==0)
            TellObserverAllDownloadsCompleted();
    }

    /**
     * Clears the busy flag so the next list is accepted; the observer is not notified here.
     */
    public void CancelAllDownloads()
    {
        mDownloadMgr.CancelAllDownloads();

        synchronized (this)
        {
            mHandlingServerResponse = false;
        }
    }

    // Auxiliary Methods
    //

    private static String UrlRelativeName(String url)
    {
        String str;
        if(url==null)
            str = "null";
        else
        {
            int pos = url.lastIndexOf('/');
            str = url.substring(pos + 1, url.length());
        }
        return str;
    }

    private boolean HandleResPartition(ResPartition item)
    {
        // An item counts only if both its pid name and URL are non-empty and the enqueue did not
        // throw.
        boolean bOk = false;

        if(item!=null)
        {
            String pidName = item.getPidName();
            if(pidName!=null && pidName.length()!=0)
            {
                String url = item.getUrl();
                if(url!=null && url.length()!=0)
                {
                    if(EnqueueFileDownload(url, pidName))
                        bOk = true;
                }
            }
        }

        return bOk;
    }

    private void TellObserverAllDownloadsStart()
    {
        // Notify observer

        mObserver.CommCacheDownload_OnAllDownloadsStart();
    }

    private int TellObserverFileDownloadStarts()
    {
        // Notify observer

        return mObserver.CommCacheDownload_OnFileDownloadStarts();
    }

    // TellObserverFileDownloadComplete
    //
    // Called from the download manager's completion callback

    private void TellObserverFileDownloadComplete(String urlRelativeName, String fullPathName, TWfHttpResult result)
    {
        // Update completion result

        synchronized(this)  // need to sync because called in context of several threads
        {
            // Update the overall result
            if(result != TWfHttpResult.WF_HTTP_OK)
                mDownloadResult = TCommCacheDownloadResult.CCDR_GENERAL_FAILURE;    // overall failure
        }

        // Notify observer

        mObserver.CommCacheDownload_OnFileDowloadComplete(urlRelativeName, fullPathName, result);
    }

    // TellObserverAllDownloadsCompleted

    private void TellObserverAllDownloadsCompleted()
    {
        // Completed processing of the current server response list

        synchronized(this)
        {
            // Cleared before notifying, so an observer that starts a new DownloadFiles from inside
            // this callback is accepted.
            mHandlingServerResponse = false;
        }

        // Notify observer

        mObserver.CommCacheDownload_OnAllDownloadsComplete(mDownloadResult);
    }

    private boolean EnqueueFileDownload(String urlDir, String pidName)
    {
        StringBuilder sb = new StringBuilder("");
        sb.append(mRootDir).append(pidName);

        String tmpFullPath = WeFiComCacheUtils.PickTemporaryName(sb.toString());

        sb.setLength(0);
        sb.append(urlDir).append(pidName);
        String url = sb.toString();

        boolean isOk = true;

        try
        {
            if(WfLog.mLevel >= 3)
                WfLog.Info(mModule, "Enqueuing download of community cache file " + pidName);

            mDownloadMgr.Enqueue(url, tmpFullPath);
        }
        catch(Exception e)
        {
            if(WfLog.mLevel >= 1)
                WfLog.Err(mModule, "Failed to enqueue item: " + e.getMessage());
            isOk = false;
        }

        return isOk;
    }
}
