/*
 * Keeps five community cache file managers (public, quality, provisioning, OPN and find-wifi)
 * loaded from a pids directory, answers Wi-Fi, cell and place lookups from them, and brings their
 * files in line with the server. Construct opens a file manager, creates the directory and loads
 * every manager; some managers may finish loading asynchronously and report back later. Each
 * server round has three steps: BuildServerRequest collects partition requests from every manager,
 * HandleServerResponse sorts the returned partitions into download, keep and remove lists and
 * starts downloads under a watchdog timer, and ProcessFiles deletes, renames and reloads files.
 * One state value, the async counter and the pending lists are shared through the object's
 * monitor, and lookups back off while files are being read or loaded. Observers are notified from
 * a snapshot of the list, outside the lock.
 */
package com.bratenor.cache;

import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorCacheFileDataItf;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.cache.findwifi.WfFindWifiFileMgr;
import com.bratenor.cache.findwifi.WfPlaceSearch;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cache.opn.WfOpnCell;
import com.bratenor.cache.opn.WfOpnFileMgr;
import com.bratenor.cache.opn.WfOpnRealmRecord;
import com.bratenor.cache.opn.WfOpnRecord;
import com.bratenor.cache.opn.WfOpnWifi;
import com.bratenor.cache.pub.WfPublicCacheBssidRecord;
import com.bratenor.cache.pub.WfPublicCacheMgr;
import com.bratenor.cache.qual.WfQualityCacheMgr;
import com.bratenor.cache.qual.WfQualityCacheRecord;
import com.bratenor.cache.type.TCacheLoadMode;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.cache.type.TPidFileType;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.find.WfMutableWifiPlaceItf;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TPartitionAction;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ReqPartition;
import wefi.cl.ResPartition;
import wefi.cl.WeFiHesConv;

/**
 * Serves lookups and also observes the download manager, configuration, its own file managers and
 * a timer, so all of these callbacks meet in one object whose monitor guards the shared state.
 */
public class CommunityCacheMgr implements CommunityCacheItf, CommunityCacheDownloadMgrObserverItf,
    WfConfigObserverItf, BehaviorCacheDataProviderItf, WfCacheFileMgrObserverItf,
    WfTimerObserverItf {
  /**
   * READY accepts a server response; DOWNLOADING means a round is in flight; READING_FILES covers
   * changing and reloading files; ASYNC_LOADING waits for managers still loading in the
   * background.
   */
  private enum TCommCacheState {
    CCS_READY, CCS_DOWNLOADING, CCS_READING_FILES, CCS_ASYNC_LOADING
  }

  /**
   * Budget for a whole download round, 600000 ms. It arms the watchdog in StartTimer and is the
   * value CommCacheDownload_OnFileDownloadStarts counts down from.
   */
  private static final long ALLOWED_DOWNLOAD_TIME = 10 * 60 * 1000; // 10 minutes

  private static final String mModule = "CommCache";

  /**
   * Appended to the normalized root in SetFullPath; remove-list paths are built from the resulting
   * directory.
   */
  private static final String PIDS_DIR = "pids";

  /**
   * Creation has two steps: the constructor only stores the cache config, and Construct does the
   * I/O and loading. If any step fails, everything is closed and WfException is thrown, so the
   * caller gets either a loaded manager or an exception.
   */
  public static CommunityCacheMgr CreateAndOpen(String wefiRootDir, WfCacheConfigItf cacheConfig,
      WfConfigItf config) throws WfException {
    CommunityCacheMgr self = new CommunityCacheMgr(cacheConfig);
    self.Construct(wefiRootDir, config);

    return self;
  }

  /**
   * Closes every cache manager and then the file manager, after which IsOpen reports false.
   */
  public void Close() {
    synchronized (this) {
      DoClose();
    }
  }

  public boolean IsOpen() {
    synchronized (this) {
      return mFileMgr != null;
    }
  }

  /**
   * Null observers are dropped, so the notification loops need no null check.
   */
  public void RegisterObserver(CommunityCacheObserverItf observer) {
    synchronized (this) {
      if (observer != null) {
        mObservers.add(observer);
      }
    }
  }

  /**
   * Asks the quality manager to recompute its current time slice. Observers are told only when the
   * slice moved, because quality restores read scores at that slice index.
   */
  public void UpdateQualityTime() {
    boolean timeSliceChanged = mQualityCache.UpdateTimeIndex();
    if (timeSliceChanged) {
      TellObserversOnChange("Quality time slice changed");
    }
  }

  /**
   * Delegates straight to the find-wifi manager without taking the lock or checking the state; its
   * exceptions pass to the caller.
   */
  public ArrayList<WfWifiPlaceRecord> SearchWifi(WfPlaceSearch search)
      throws WfFindWifiException, Exception {
    return mFindWifiCache.SearchRecords(search);
  }

  /**
   * Converts the place's OPN record with no third-party info, so the operator type comes only from
   * the record. Without a record the place receives a null OPN.
   */
  public void RestoreOpn(WfMutableWifiPlaceItf place) {
    WfWifiPlaceItf itf = place;
    WfOpnRecord record = mOpnCache.GetWifiRecord(itf);
    Wf3rdPartyInfoItf extInfo = null;
    WfOpnWifiItf opn = OpnRecordToWifiObject(record, extInfo);
    place.SetOpnDetails(opn);
  }

  /**
   * Returns the largest timestamp any manager reports, or 0 when none reports more than 0.
   */
  public long NewestFileTimestamp() {
    long timestamp = 0;
    int size = mAllCaches.size();
    for (int i = 0; i < size; i++) {
      WfCacheFilesMgr mgr = mAllCaches.get(i);
      long mgrTimestamp = mgr.NewestFileTimestamp();
      if (mgrTimestamp > timestamp) {
        timestamp = mgrTimestamp;
      }
    }

    return timestamp;
  }

  /**
   * Callers hold the lock. Managers are closed before the file manager they read through.
   */
  private void DoClose() {
    CloseManagers();

    if (mFileMgr != null) {
      mFileMgr.Close();
      mFileMgr = null;
    }
  }

  /**
   * Asks each cache manager to close itself.
   */
  private void CloseManagers() {
    // Null before CreateManagers has run, for example when Construct fails early and calls Close
    // from its catch.
    if (mAllCaches == null) {
      return;
    }
    int size = mAllCaches.size();
    for (int i = 0; i < size; i++) {
      WfCacheFilesMgr mgr = mAllCaches.get(i);
      mgr.Close();
    }
  }

  /**
   * Private, so creation goes through CreateAndOpen.
   */
  private CommunityCacheMgr(WfCacheConfigItf cacheConfig) {
    mCacheConfig = cacheConfig;
  }

  /**
   * called on prog start. opens the files and loads them.
   */
  private void Construct(String wefiRootDir, WfConfigItf config) throws WfException {
    // The observer list must exist before RegisterObserver runs. The steps are ordered: the path
    // comes first, the file manager must be open before MkDir and the loads, and the configured
    // observer is registered before loading so it receives the first change notice.
    mObservers = new ArrayList<CommunityCacheObserverItf>();
    boolean allFilesLoaded = false;
    try {
      SetFullPath(wefiRootDir);
      LoadConfig(config);
      CreateAndOpenFileMgr();
      CreatePidsFolder();
      CommunityCacheObserverItf commCacheObserver = mCacheConfig.GetComCacheObserver();
      RegisterObserver(commCacheObserver);

      CreateManagers();
      synchronized (this) {
        // IsReady is read under the same lock as the load, so an async completion callback cannot
        // change the state between the two.
        LoadAllOrThrow();
        allFilesLoaded = IsReady();
      }
    } catch (Exception e) {
      // Any failure, including a manager load, releases whatever was opened and is rethrown as
      // WfException carrying the original message text.
      Close();
      throw new WfException(e.toString());
    }

    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, "Community Cache plain files loaded. Num async loading managers: "
          + mNumAsync);
    }

    // Happens only when every manager loaded synchronously. Otherwise the notice comes from
    // CacheFileMgr_OnAsyncLoadComplete when the last async load ends.
    if (allFilesLoaded) {
      this.TellObserversOnChange("Loaded all comm-cache files. All of them are synchronic.");
    }
  }

  /**
   * Loads all managers; throws if one of them fails to load.
   */
  private void LoadAllOrThrow() throws WfException {
    // Unlike ReloadAll, a failing manager aborts the loop and the error propagates. The async
    // counter is rebuilt from zero; for example, if two of the five managers load asynchronously,
    // mNumAsync ends at 2 and the state stays ASYNC_LOADING until two completion callbacks arrive.
    synchronized (this) {
      SetState(TCommCacheState.CCS_READING_FILES);
      boolean allLoaded = false;

      mNumAsync = 0;
      int size = mAllCaches.size();
      for (int i = 0; i < size; i++) {
        WfCacheFilesMgr mgr = mAllCaches.get(i);
        ReloadCacheMgr(mgr);
      }

      allLoaded = mNumAsync == 0;
      TCommCacheState newState;

      if (allLoaded) {
        newState = TCommCacheState.CCS_READY;
      } else {
        newState = TCommCacheState.CCS_ASYNC_LOADING;
      }

      SetState(newState);
    }
  }

  /**
   * Used after files change. Each manager reloads independently, so a failure is logged and
   * crash-reported while the rest still load. Callers hold the lock and derive the state from
   * mNumAsync afterwards.
   */
  private void ReloadAll() {
    mNumAsync = 0;
    int size = mAllCaches.size();
    for (int i = 0; i < size; i++) {
      WfCacheFilesMgr mgr = mAllCaches.get(i);
      try {
        ReloadCacheMgr(mgr);
      } catch (Throwable t) {
        if (WfLog.mLevel >= 2) {
          WfLog.Warn(mModule, "Failed to reload " + mgr.PrefixForDebug() + " Cache: "
              + t.toString());
        }

        WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to reload cache manager",
            t, mgr.PrefixForDebug());
      }
    }
  }

  private void LoadConfig(WfConfigItf config) throws WfException {
  }

  /*
   * counts the managers that load asynchronously
   */
  private void ReloadCacheMgr(WfCacheFilesMgr mgr) throws WfException {
    // The keep list from the last server response goes to every manager. It is null before any
    // response, or when no partition was marked keep.
    TCacheLoadMode mode = mgr.ReloadAndOpen(mFileMgr, mPidsDirFullPath, mKeepFiles);
    if (mode == TCacheLoadMode.CLM_ASYNCHRONIC) {
      ++mNumAsync;
      if (WfLog.mLevel >= 4) {
        WfLog.Debug(mModule,
            "Asynchornous cache loading: " + mgr.PrefixForDebug() + ". " + "num=" + mNumAsync);
      }
    }
  }

  /**
   * Does nothing if a file manager already exists. A failure is captured as text, and any
   * half-created manager is closed and cleared before throwing, so mFileMgr ends up either open or
   * null.
   */
  private void CreateAndOpenFileMgr() throws WfException {
    String err = "";
    try {
      if (mFileMgr == null) {
        FileFactoryItf factory = FileGlobals.GetFactory();
        mFileMgr = factory.CreateFileMgr();
        mFileMgr.Open();
      }
    } catch (Exception e) {
      err = e.toString();
    }

    if (err.length() > 0) {
      if (mFileMgr != null) {
        mFileMgr.Close();
        mFileMgr = null;
      }

      throw new WfException(err);
    }
  }

  /**
   * The path is normalized twice, once as the root and once after the folder name is appended. The
   * result prefixes every remove-list path.
   */
  private void SetFullPath(String wefiRootDir) throws WfException {
    String rootDir = WeFiFileUtils.NormalizeDir(wefiRootDir);
    String pidsFullPath = rootDir + PIDS_DIR;
    mPidsDirFullPath = WeFiFileUtils.NormalizeDir(pidsFullPath);
  }

  /**
   * The download manager is created first. The order of mAllCaches sets the order of loading,
   * request building, debug listing and file-claim checks.
   */
  private void CreateManagers() throws WfException {
    CreateDownloadMgr();
    mAllCaches = new ArrayList<WfCacheFilesMgr>(0);
    mAllCaches.add(CreatePublicMgr());
    mAllCaches.add(CreateQualityMgr());
    mAllCaches.add(CreateProvMgr());
    mAllCaches.add(CreateOpnMgr());
    mAllCaches.add(CreateFindWifiMgr());
  }

  private void CreateDownloadMgr() {
    mDownloadMgr = CommunityCacheDownloadMgr.Create(mPidsDirFullPath, this);
  }

  private WfCacheFilesMgr CreatePublicMgr() throws WfException {
    // The public manager's file limit comes from the cache config. The quality, provisioning and
    // OPN managers below are each limited to 1.
    final int maxFiles = mCacheConfig.GetMaximumCategoryFiles();
    mPublicCache = WfPublicCacheMgr.Create(maxFiles, this);
    return mPublicCache;
  }

  private WfCacheFilesMgr CreateQualityMgr() throws WfException {
    final int maxFiles = 1;
    mQualityCache = WfQualityCacheMgr.Create(maxFiles, this);
    return mQualityCache;
  }

  private WfCacheFilesMgr CreateProvMgr() throws WfException {
    final int maxFiles = 1;
    mProvCache = WfProvCacheMgr.Create(maxFiles, this);
    return mProvCache;
  }

  private WfCacheFilesMgr CreateOpnMgr() throws WfException {
    final int maxFiles = 1;
    mOpnCache = WfOpnFileMgr.Create(maxFiles, this);
    return mOpnCache;
  }

  private WfCacheFilesMgr CreateFindWifiMgr() throws WfException {
    mFindWifiCache = WfFindWifiFileMgr.Create(-1, this);
    return mFindWifiCache;
  }

  private void CreatePidsFolder() throws IOException {
    mFileMgr.MkDir(mPidsDirFullPath);
  }

  @Override
  public CommCacheReq BuildServerRequest(boolean force) {
    CommCacheReq comCacheReq = null;
    synchronized (this) {
      if (IsProcessingFiles()) {
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "Not sending comm-cache request to server: state=" + mState
              + ",numAsync=" + mNumAsync);
        }
      } else {
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "Building server request");
        }

        ArrayList<ReqPartition> data = new ArrayList<ReqPartition>();
        int size = mAllCaches.size();
        for (int i = 0; i < size; i++) {
          WfCacheFilesMgr mgr = mAllCaches.get(i);
          mgr.BuildServerRequest(data);
        }

        comCacheReq = new CommCacheReq();
        comCacheReq.setPartitionElemReq(WeFiHesConv.FromList(data, AllocArray(data)));
        comCacheReq.setForce(force ? 1 : 0);
      }
    }

    return comCacheReq;
  }

  @Override
  public void HandleServerResponse(CommCacheRes res) {
    if (res == null) {
      if (WfLog.mLevel >= 2) {
        WfLog.Warn(mModule, "Got NULL Community Cache response");
      }
      return;
    }

    if (WfLog.mLevel >= 4) {
      WfLog.Debug(mModule, "Handling community cache server response");
    }

    int numDownloads;
    boolean filesRemoved;
    synchronized (this) {
      if (!IsReady()) {
        if (WfLog.mLevel >= 2) {
          WfLog.Warn(mModule, "Got request to update, while already updating. Ignoring.");
        }
        return;
      }
      HandlePartitions(res);
      numDownloads = mDownloadRequests == null ? 0 : mDownloadRequests.size();
      if (numDownloads > 0) {
        mDownloadedFiles = new ArrayList<WfStringAdapter>(numDownloads);
      }
      filesRemoved = mRemoveFiles != null && mRemoveFiles.size() > 0;
      SetState(TCommCacheState.CCS_DOWNLOADING);
      // Also the marker that TellObserversAllDownloadCompleted checks: a non-zero start time means
      // a round is open. That is why even the paths below with no downloads end with observers
      // told of completion.
      mDownloadingStartTime = Now();
    }

    // There are three outcomes. Files to fetch start real downloads. Removals alone go through
    // ProcessFiles to delete and reload. Otherwise the round closes at once as no update required,
    // with observers still getting a start notice and a completion notice.
    if (numDownloads > 0) {
      StartDownloading();
    } else {
      TCommCacheDownloadResult NO_UPDATE_REQUIRED =
          TCommCacheDownloadResult.CCDR_NO_UPDATE_REQUIRED;
      TellObserversDownloadStarted("Pseudo comm cache download start");
      if (filesRemoved) {
        ProcessFiles(NO_UPDATE_REQUIRED, "comm-cache files removed");
      } else {
        synchronized (this) {
          SetState(TCommCacheState.CCS_READY);
        }
        TellObserversAllDownloadCompleted(NO_UPDATE_REQUIRED);
      }
    }
  }

  /**
   * On any failure the timer is cancelled and the start time zeroed, so no completion notification
   * follows. The state returns to READY.
   */
  private void StartDownloading() {
    // The timer is armed before DownloadFiles, so a download manager that never reports completion
    // is still bounded. The start time is refreshed here, so the per-file budget counts from the
    // real start.
    try {
      StartTimer();
      synchronized (this) {
        mDownloadingStartTime = Now();
      }
      mDownloadMgr.DownloadFiles(mDownloadRequests);
    } catch (Throwable t) {
      CancelTimer();
      synchronized (this) {
        mDownloadingStartTime = 0;
        SetState(TCommCacheState.CCS_READY);
      }
      mDownloadMgr.CancelAllDownloads();
      WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to start comm cache download",
          t, "");
    }
  }

  /**
   * we need it in order to recover from failure to notify us about end of downloading.
   */
  private void StartTimer() throws WfException {
    // Cancels any previous timer first, so at most one timeout is pending. Timer_OnTime receives
    // the null context.
    synchronized (this) {
      CancelTimer();
      TimeFactoryItf factory = TimeGlobals.GetFactory();
      mTimer = factory.CreateTimer();
      WfUnknownItf nullContext = null;
      mTimer.Start(ALLOWED_DOWNLOAD_TIME, this, nullContext);
    }
  }

  /**
   * Does nothing when no timer is held. Clearing the field makes repeated calls no-ops.
   */
  private void CancelTimer() {
    synchronized (this) {
      if (mTimer != null) {
        mTimer.Cancel();
        mTimer = null;
      }
    }
  }

  /**
   * Resets and fills the download, keep and remove lists from the server response.
   */
  private void HandlePartitions(CommCacheRes res) {
    // All three lists are cleared first, so nothing from an earlier response carries over; a
    // response with no partitions leaves them null. The loop runs from last to first, so each list
    // holds its partitions in reverse response order.
    mDownloadRequests = null;
    mKeepFiles = null;
    mRemoveFiles = null;
    ArrayList<ResPartition> elements = WeFiHesConv.ToList(res.getPartitionElemRes());
    if (elements != null) {
      for (int i = elements.size(); i-- > 0;) {
        ResPartition part = elements.get(i);
        HandleOnePartition(part);
      }
    } else {
      if (WfLog.mLevel >= 4) {
        WfLog.Debug(mModule, "Community Cache response contains no partition update");
      }
    }
  }

  /**
   * Partitions whose name no manager claims are skipped before the action is read. An action value
   * the enum cannot map, or one without a branch, is logged and skipped; the WfException never
   * leaves this method.
   */
  private void HandleOnePartition(ResPartition part) {
    String name = part.getPidName();
    boolean mgrCares = AnyMgrCaresAboutFile(name);
    if (!mgrCares) {
      if (WfLog.mLevel >= 4) {
        WfLog.Debug(mModule, "Server specifies a file to download, which is not supported: " + name
            + ". Ignoring.");
      }
      return;
    }

    TPartitionAction action = TPartitionAction.PTA_REMOVE;
    try {
      action = TPartitionAction.FromIntToEnum(part.getAction());

      switch (action) {
        case PTA_DOWNLOAD:
          AddToDownloadRequests(part);
          break;

        case PTA_KEEP:
          AddToKeepList(part);
          break;

        case PTA_REMOVE:
          AddToRemoveList(part);
          break;

        default:
          if (WfLog.mLevel >= 2) {
            WfLog.Warn(mModule, BadPartitionActionLog(action));
          }
          throw new WfException(BadPartitionActionLog(action));
      }
    } catch (WfException e) {
      if (WfLog.mLevel >= 2) {
        WfLog.Warn(mModule, "Server specified an unknown partition command for "
            + part.getPidName() + ": " + part.getAction());
      }
    }
  }

  /**
   * does not call any mgr
   */
  private void AddToDownloadRequests(ResPartition part) {
    // The list is created lazily, so null rather than empty means the response had no download
    // partition. HandleServerResponse relies on that null check.
    if (mDownloadRequests == null) {
      mDownloadRequests = new ArrayList<ResPartition>(0);
    }
    mDownloadRequests.add(part);
  }

  /**
   * does not call any mgr
   */
  private void AddToKeepList(ResPartition part) {
    if (mKeepFiles == null) {
      mKeepFiles = new HashMap<WfStringAdapter, WfStringAdapter>(0);
    }
    // The same adapter serves as key and value, so the map works as a set of bare partition names.
    WfStringAdapter adapter = WfStringAdapter.Create(part.getPidName());
    mKeepFiles.put(adapter, adapter);
  }

  /**
   * does not call any mgr
   */
  private void AddToRemoveList(ResPartition part) {
    if (mRemoveFiles == null) {
      mRemoveFiles = new ArrayList<WfStringAdapter>(0);
    }

    // Unlike the keep list, removals store a full path (pids directory plus partition name), ready
    // for DeleteFile.
    StringBuilder sb = new StringBuilder(mPidsDirFullPath);
    sb.append(part.getPidName());
    String fullPath = sb.toString();
    WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
    mRemoveFiles.add(adapter);
  }

  /**
   * Shared by the warning log and the exception message, so both read the same.
   */
  private static String BadPartitionActionLog(TPartitionAction action) {
    StringBuilder sb = new StringBuilder("Partition action ");
    sb.append(action).append(" not yet supported");
    return sb.toString();
  }

  /**
   * return false while processing files or when nothing was restored
   */
  @Override
  public boolean RestoreDetails(MutableAccessPointItf ap) {
    // The |= operator does not short-circuit, so all three restores run even after one succeeds.
    // For example, a public-only hit gives true, false, false and returns true.
    synchronized (this) {
      if (IsProcessingFiles()) {
        return false;
      }

      boolean result = false;
      result |= RestorePublic(ap);
      result |= RestoreQuality(ap);
      result |= RestoreOpn(ap);
      return result;
    }
  }

  /**
   * return whether changed
   */
  public boolean RestoreCellOpn(WfCellItf cellData) {
    // A cached OPN record wins. Next comes a placeholder built from third-party relationship info,
    // and failing both, any existing OPN is cleared. False means nothing was set or cleared, which
    // includes a null cellData and the processing states.
    boolean changed = false;
    if (cellData != null) {
      synchronized (this) {
        if (IsProcessingFiles()) {
          return false;
        }

        WfOpnRecord record = mOpnCache.GetCellRecord(cellData);
        if (record != null) {
          RestoreOpnDetails(cellData, record);
          changed = true;
        } else {
          WfOpnCellItf extOpn = ExtOpn(cellData);
          if (extOpn != null) {
            cellData.SetOpn(extOpn);
            changed = true;
          } else if (cellData.GetOpn() != null) {
            cellData.SetOpn((WfOpnCellItf) null);
            changed = true;
          }
        }
      }
    }

    return changed;
  }

  /**
   * Collects items from every manager under the lock, so the listing is not taken mid-reload.
   */
  public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly() {
    synchronized (this) {
      ArrayList<WfCacheFileItf> lst = new ArrayList<WfCacheFileItf>();
      int size = mAllCaches.size();
      for (int i = 0; i < size; i++) {
        WfCacheFilesMgr mgr = mAllCaches.get(i);
        mgr.GetCacheItemsDebug(lst);
      }

      return lst;
    }
  }

  @Override
  public int CommCacheDownload_OnFileDownloadStarts() {
    synchronized (this) {
      long downloadingStarted = Now() - mDownloadingStartTime;
      long remain = ALLOWED_DOWNLOAD_TIME - downloadingStarted;

      return remain > 1 ? (int) remain : 1;
    }
  }

  @Override
  public void CommCacheDownload_OnAllDownloadsStart() {
    TellObserversDownloadStarted("Start community cache downloads");
  }

  /**
   * this is the single (synchronizing) location for collecting downloaded files
   */
  @Override
  public void CommCacheDownload_OnFileDowloadComplete(String url, String fullPath,
      TWfHttpResult result) {
    // Only WF_HTTP_OK results are collected for ProcessFiles; failures are just logged. The buffer
    // is null outside a round that requested downloads, in which case the file is logged and
    // dropped.
    synchronized (this) {
      boolean success = result == TWfHttpResult.WF_HTTP_OK;
      if (success) {
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "Got new file: " + fullPath);
        }

        WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
        if (mDownloadedFiles == null) {
          if (WfLog.mLevel >= 1) {
            WfLog.Err(mModule,
                "Got file while file list not initialized. This should not happen.");
          }
        } else {
          mDownloadedFiles.add(adapter);
        }
      } else {
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "Failed to download file: " + fullPath + ": " + result);
        }
      }
    }

    // Observers hear about every file, successful or not, outside the lock.
    TellObserversOneDownloadCompleted(url, fullPath, result);
  }

  @Override
  public void CommCacheDownload_OnAllDownloadsComplete(TCommCacheDownloadResult result) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule,
          "Community cache files download complete. result="
              + WfTypeStr.TCommCacheDownloadResult_(result));
    }

    ProcessFiles(result, "all files downloaded");
  }

  /**
   * Runs in three phases. Under the lock it claims the pending lists and enters READING_FILES;
   * without the lock it deletes and renames files; under the lock again it reloads every manager
   * and sets the final state. Holding READING_FILES through the middle phase makes lookups and
   * requests back off, and makes a second call return early.
   */
  private void ProcessFiles(TCommCacheDownloadResult result, String debugMsg) {
    ArrayList<WfStringAdapter> downloadList;
    ArrayList<WfStringAdapter> removeList;
    boolean wasOpen;
    boolean allLoaded = false;
    boolean initSuccess = true;

    {
      synchronized (this) {
        if (IsProcessingFiles()) {
          if (WfLog.mLevel >= 2) {
            WfLog.Warn(mModule,
                "ProcessFiles called when processing is already in progress. Ignoring.");
          }
          return;
        }

        SetState(TCommCacheState.CCS_READING_FILES);
        // The lists are moved out and their fields cleared, so each file is handled once; an empty
        // list is treated as null.
        downloadList = NonEmptyList(mDownloadedFiles);
        mDownloadedFiles = null;

        removeList = NonEmptyList(mRemoveFiles);
        mRemoveFiles = null;

        // After Close there is no file manager, so one is opened just for this round and closed
        // again after the reload.
        wasOpen = IsOpen();
        if (!wasOpen) {
          try {
            CreateAndOpenFileMgr();
          } catch (WfException e) {
            if (WfLog.mLevel >= 1) {
              WfLog.Err(mModule, "Cannot create file mgr for updating files: " + e.toString());
            }
            initSuccess = false;
          }
        }

        if (initSuccess) {
          // prevent access while the files change
          CloseManagers();
        } else {
          // Without a file manager nothing can change. The round ends READY and observers still
          // get the download result, but no change notice, because allLoaded stays false.
          SetState(TCommCacheState.CCS_READY);
        }
      }
    }

    if (initSuccess) {
      DeleteRemovedFiles(removeList);
      RenameDownloadedFiles(downloadList);
      synchronized (this) {
        ReloadAll();
        if (!wasOpen) {
          DoClose();
        }
        // If any manager reloads asynchronously, the state stays ASYNC_LOADING and the change
        // notice is left to CacheFileMgr_OnAsyncLoadComplete.
        allLoaded = mNumAsync == 0;
        TCommCacheState newState;

        if (allLoaded) {
          newState = TCommCacheState.CCS_READY;
        } else {
          newState = TCommCacheState.CCS_ASYNC_LOADING;
        }

        SetState(newState);
      }
    }

    ConcludeFilesProccessing(result, debugMsg, allLoaded);
  }

  /**
   * The completion notice goes out first; the change notice follows only when every manager is
   * already loaded.
   */
  private void ConcludeFilesProccessing(TCommCacheDownloadResult result, String debugMsg,
      boolean allLoaded) {
    TellObserversAllDownloadCompleted(result);
    if (allLoaded) {
      TellObserversOnChange(debugMsg + ", and all files reloaded");
    }
  }

  /**
   * file mgr done an asyncronous operation
   */
  @Override
  public void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf fileMgr, boolean success) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, "Async load completed for cache files of type: "
          + fileMgr.PrefixForDebug() + "," + "success=" + success + "," + "numAsync=" + mNumAsync);
    }

    boolean allLoaded = false;
    synchronized (this) {
      if (mNumAsync > 0) {
        --mNumAsync;
        allLoaded = mNumAsync == 0;
        if (allLoaded) {
          SetState(TCommCacheState.CCS_READY);
        }
      }
    }

    if (allLoaded) {
      this.TellObserversOnChange("Finished loading all async managers");
    }
  }

  /**
   * Reads the realm list from the OPN manager under the lock, so the read cannot overlap a reload.
   */
  public ArrayList<WfOpnRealmRecord> CloneRealmList() {
    synchronized (this) {
      ArrayList<WfOpnRealmRecord> lst = mOpnCache.CloneRealmList();
      return lst;
    }
  }

  /**
   * Notifies a snapshot of the observers, taken by DuplicateObserverList, without holding the
   * lock.
   */
  private void TellObserversDownloadStarted(String debugMsg) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, debugMsg);
    }

    ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
    if (listCopy != null) {
      int size = listCopy.size();
      for (int i = 0; i < size; i++) {
        CommunityCacheObserverItf curr = listCopy.get(i);
        curr.CommCache_OnDownloadStart();
      }
    }
  }

  private void TellObserversOneDownloadCompleted(String url, String fullPath, TWfHttpResult result) {
    ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
    if (listCopy != null) {
      int size = listCopy.size();
      for (int i = 0; i < size; i++) {
        CommunityCacheObserverItf curr = listCopy.get(i);
        curr.CommCache_OnDowloadComplete(url, fullPath, result);
      }
    }
  }

  /**
   * Always clears the start time and cancels the timer, but tells observers only when a round was
   * open (start time above 0). A late completion after a timeout, or after a failed start, is
   * therefore not reported a second time.
   */
  private void TellObserversAllDownloadCompleted(TCommCacheDownloadResult result) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, "CommCache all download completed. Message: "
          + WfTypeStr.TCommCacheDownloadResult_(result));
    }

    boolean wasDownloading;
    synchronized (this) {
      wasDownloading = mDownloadingStartTime > 0;
      mDownloadingStartTime = 0;
    }

    CancelTimer();
    if (wasDownloading) {
      ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
      if (listCopy != null) {
        int size = listCopy.size();
        for (int i = 0; i < size; i++) {
          CommunityCacheObserverItf curr = listCopy.get(i);
          curr.CommCache_OnAllDownloadsComplete(result);
        }
      }
    }
  }

  /**
   * Signals that cache contents changed, so lookups may now give different answers.
   */
  private void TellObserversOnChange(String debugMsg) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, "Notifying comm-cache change: " + debugMsg);
    }

    ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
    if (listCopy != null) {
      int size = listCopy.size();
      for (int i = 0; i < size; i++) {
        CommunityCacheObserverItf curr = listCopy.get(i);
        curr.CommCache_OnChange();
      }
    }
  }

  /**
   * Copies the list under the lock, so callbacks run outside it and an observer that registers
   * during a callback does not disturb the loop. Returns null only if the list was never created.
   */
  private ArrayList<CommunityCacheObserverItf> DuplicateObserverList() {
    ArrayList<CommunityCacheObserverItf> listCopy = null;

    synchronized (this) {
      if (mObservers != null) {
        int size = mObservers.size();
        if (listCopy == null) {
          listCopy = new ArrayList<CommunityCacheObserverItf>(size);
        }

        for (int i = 0; i < size; i++) {
          CommunityCacheObserverItf observer = mObservers.get(i);
          listCopy.add(observer);
        }
      }
    }

    return listCopy;
  }

  /**
   * Each downloaded file has a temporary name, which RestoreOriginalFileName maps back to its
   * final name. The file is copied there only if some manager claims that name, and a failed copy
   * deletes the partly written destination. The temporary file is deleted in every case, so
   * unclaimed downloads are discarded.
   */
  private void RenameDownloadedFiles(ArrayList<WfStringAdapter> files) {
    if (files != null) {
      int size = files.size();
      for (int i = 0; i < size; i++) {
        WfStringAdapter adapter = files.get(i);
        String tmpFileName = adapter.GetValue();
        String newFileName = WeFiComCacheUtils.RestoreOriginalFileName(tmpFileName);
        boolean mgrCares = AnyMgrCaresAboutFile(newFileName);
        if (mgrCares) {
          try {
            mFileMgr.CopyFile(tmpFileName, newFileName);
          } catch (IOException e) {
            DeleteFile(newFileName);
          }
        }

        DeleteFile(tmpFileName);
      }
    }
  }

  /**
   * Entries are the full paths built by AddToRemoveList.
   */
  private void DeleteRemovedFiles(ArrayList<WfStringAdapter> files) {
    if (files != null) {
      int size = files.size();
      for (int i = 0; i < size; i++) {
        WfStringAdapter adapter = files.get(i);
        String fullName = adapter.GetValue();
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "Deleting file at server request: " + fullName);
        }
        DeleteFile(fullName);
      }
    }
  }

  /**
   * Delete failures are only logged, so one stuck file does not stop the rest of a round.
   */
  private void DeleteFile(String fullName) {
    try {
      mFileMgr.DeleteFile(fullName);
    } catch (IOException e) {
      if (WfLog.mLevel >= 2) {
        WfLog.Warn(mModule, "Failed to delete file " + fullName + ": " + e.toString());
      }
    }
  }

  /**
   * Only adds information: the captive flag is set but never cleared, login and pay types are
   * applied only to captive records and only when known, and CTG_NONE is skipped. The cache type
   * is tagged whenever a record exists, even when nothing else changed.
   */
  private boolean RestorePublic(MutableAccessPointItf ap) {
    Bssid bssid = ap.GetBssid();
    WfPublicCacheBssidRecord publicRecord = mPublicCache.GetFromCache(bssid);
    boolean found = publicRecord != null;
    if (found) {
      boolean isCaptive = publicRecord.GetIsCaptive();
      TCaptiveLoginType loginType = publicRecord.GetCaptiveInfo();
      TCaptivePayType payType = publicRecord.GetPayType();
      TCategory category = CodeToCategory(publicRecord.GetCategoryCode());

      if (isCaptive) {
        if (!ap.IsCaptive()) {
          ap.SetIsCaptive(true, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
        }

        if (loginType != TCaptiveLoginType.CLT_UNKNOWN) {
          ap.SetLoginType(loginType, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
        }

        if (payType != TCaptivePayType.PYT_UNKNOWN) {
          ap.SetPayType(payType, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
        }
      }

      if (category != TCategory.CTG_NONE) {
        ap.SetCategory(category, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
      }

      ap.AddCacheType(TCacheType.CTP_COMMUNITY_PUBLIC);
    }

    return found;
  }

  /**
   * True whenever a quality record exists for the BSSID.
   */
  private boolean RestoreQuality(MutableAccessPointItf ap) {
    Bssid bssid = ap.GetBssid();
    WfQualityCacheRecord qualityRecord = mQualityCache.GetFromCache(bssid);
    boolean found = qualityRecord != null;
    if (found) {
      RestoreQualityFromRecord(ap, qualityRecord);
    }

    return found;
  }

  /**
   * The mutable version. Sets the OPN details. Returns whether or not anything was set
   */
  private boolean RestoreOpn(MutableAccessPointItf ap) {
    // Uses the same precedence as RestoreCellOpn: cached record, then third-party placeholder,
    // then clearing a stale OPN. A record whose realm is missing converts to null, which clears
    // the AP's OPN. Returns false only when there was nothing to set or clear.
    AccessPointItf itf = ap;
    WfOpnRecord record = mOpnCache.GetWifiRecord(itf);
    if (record != null) {
      RestoreOpnDetails(ap, record);
    } else {
      WfOpnWifiItf extOpn = ExtOpn(ap);
      if (extOpn != null) {
        ap.SetOpn(extOpn, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
      } else if (ap.GetOpnDetails() != null) {
        WfOpnWifiItf nullOpn = null;
        ap.SetOpn(nullOpn, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
      } else {
        return false;
      }
    }

    return true;
  }

  private void RestoreOpnDetails(MutableAccessPointItf ap, WfOpnRecord record) {
    // The AP's third-party info can override the record's operator type in DecideOpnType.
    Wf3rdPartyInfoItf extInfo = ap.Get3rdPartyInfo();
    WfOpnWifiItf itf = OpnRecordToWifiObject(record, extInfo);
    ap.SetOpn(itf, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
  }

  private void RestoreOpnDetails(WfCellItf cellData, WfOpnRecord record) {
    Wf3rdPartyInfoItf extInfo = cellData.Get3rdPartyInfo();
    WfOpnCellItf itf = OpnRecordToCellObject(record, extInfo);
    cellData.SetOpn(itf);
  }

  /**
   * When accept-terms is required, no realm is looked up and the name stays "No account".
   * Otherwise the realm at the record's index supplies the name, and a missing realm makes the
   * whole result null.
   */
  private WfOpnWifiItf OpnRecordToWifiObject(WfOpnRecord record, Wf3rdPartyInfoItf extInfo) {
    WfOpnWifiItf opn;

    if (record == null) {
      opn = null;
    } else {
      String realmName = "No account";

      boolean acceptTerms = record.GetAcceptTermsRequired();
      if (acceptTerms == false) {
        WfOpnRealmRecord realmRecord = mOpnCache.GetRealmRecord(record.GetRealmIndex());

        if (realmRecord == null) {
          if (WfLog.mLevel >= 1) {
            WfLog.Err(mModule, "Possible problem in OPN file: Could not get realm at index "
                + record.GetRealmIndex());
          }

          return null;
        }

        realmName = realmRecord.GetName();
      }

      TOpnOperatorType type = DecideOpnType(record, extInfo);
      opn =
          WfOpnWifi.Create(record.GetOpnDisplayName(), type, realmName, record.GetNetworkId(),
              record.AutoSignInAllowed(), record.GetIsAutoConnect(), record.GetWpaAuthType(),
              record.GetAcceptTermsRequired(), record.GetOpex(), record.GetCapex());
    }

    return opn;

  }

  /**
   * Cells carry no realm, so only the type, network id and the two cost values are copied.
   */
  private WfOpnCellItf OpnRecordToCellObject(WfOpnRecord record, Wf3rdPartyInfoItf extInfo) {
    WfOpnCell opn;

    if (record == null) {
      opn = null;
    } else {
      TOpnOperatorType type = DecideOpnType(record, extInfo);
      opn = WfOpnCell.Create(type, record.GetNetworkId(), record.GetOpex(), record.GetCapex());
    }

    return opn;
  }

  /**
   * Builds a placeholder from third-party info alone when it names a relationship other than
   * OPN_NONE. It uses the SSID as display name, -1 as network id, zero costs and fixed flags;
   * otherwise it returns null.
   */
  private static WfOpnWifiItf ExtOpn(MutableAccessPointItf ap) {
    WfOpnWifiItf opn = null;

    Wf3rdPartyInfoItf extInfo = ap.Get3rdPartyInfo();
    if (extInfo != null) {
      TOpnOperatorType type = extInfo.GetRelationship();
      if (type != TOpnOperatorType.OPN_NONE) {
        Ssid ssid = ap.GetSsid();
        opn =
            WfOpnWifi.Create(ssid.toString(), type, "No account", -1, true, true,
                TWpaAuthType.WAT_DONT_CONNECT, false, 0.0F, 0.0F);
      }
    }

    return opn;
  }

  /**
   * The cell form of the placeholder: -1 as network id and zero costs, or null when no
   * relationship is named.
   */
  private static WfOpnCellItf ExtOpn(WfCellItf cellData) {
    WfOpnCell opn = null;

    Wf3rdPartyInfoItf extInfo = cellData.Get3rdPartyInfo();
    if (extInfo != null) {
      TOpnOperatorType type = extInfo.GetRelationship();
      if (type != TOpnOperatorType.OPN_NONE) {
        opn = WfOpnCell.Create(type, -1, 0.0F, 0.0F);
      }
    }

    return opn;
  }

  /**
   * Third-party info wins whenever it names a relationship other than OPN_NONE. For example,
   * record type X with external type Y yields Y, and with external OPN_NONE yields X.
   */
  private static TOpnOperatorType DecideOpnType(WfOpnRecord record, Wf3rdPartyInfoItf extInfo) {
    TOpnOperatorType type = record.GetOperatorType();

    if (extInfo != null) {
      TOpnOperatorType extType = extInfo.GetRelationship();

      if ((extType != TOpnOperatorType.OPN_NONE) && (extType != type)) {
        if (WfLog.mLevel >= 4) {
          WfLog.Debug(mModule, "OPN type overwritten by 3rd party info for "
              + record.GetCanonicalName() + ": " + type + "->" + extType);
        }
        type = extType;
      }
    }
    return type;
  }

  /**
   * With N time slices, the scores array holds Wi-Fi slice scores first, the Wi-Fi daily score at
   * N, and cell scores offset by N + 1. For example, with N = 4 and current slice 2, Wi-Fi reads
   * index 2 and cell reads index 7; a -1 at either falls back to index 4 or 9. The AP is then
   * raised to at least these scores.
   */
  private void RestoreQualityFromRecord(MutableAccessPointItf ap, WfQualityCacheRecord qualityRecord) {
    byte[] historicScores = qualityRecord.GetHistoricScores();
    int dailyIndex = mQualityCache.GetNumTimeSlices();
    int wifiScoreIndex = mQualityCache.GetTimeSliceIndex();
    int cellScoreIndex = CellScoreIndex(wifiScoreIndex);
    int wifiScore = historicScores[wifiScoreIndex];
    int cellScore = historicScores[cellScoreIndex];

    // -1: no score for the current time slice, fall back to the daily score
    if (wifiScore == -1) {
      wifiScore = historicScores[dailyIndex];
    }

    if (cellScore == -1) {
      cellScore = historicScores[CellScoreIndex(dailyIndex)];
    }

    ap.SetHistoricQualityToAtLeast(wifiScore, cellScore);
    ap.AddCacheType(TCacheType.CTP_COMMUNITY_QUALITY);
  }

  private int CellScoreIndex(int wifiScoreIndex) {
    int numTimeSlices = mQualityCache.GetNumTimeSlices();
    return wifiScoreIndex + numTimeSlices + 1;
  }

  /**
   * Codes the enum cannot map become CTG_OTHER, so the restore does not fail.
   */
  private static TCategory CodeToCategory(int code) {
    TCategory cat;
    try {
      cat = TCategory.FromIntToEnum(code);
    } catch (WfException e) {
      cat = TCategory.CTG_OTHER;
    }

    return cat;
  }

  @Override
  public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue,
      WfConfigValueItf newValue) {
    HandlePreferenceValue(fullPath, newValue);
  }

  @Override
  public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
    HandlePreferenceValue(fullPath, value);
  }

  @Override
  public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
  }

  /**
   * Returns null when the prefix maps to no manager. Otherwise it returns one entry per manager
   * file, with relative name, id and server timestamp; the capacity is at least 1 even for no
   * files.
   */
  @Override
  public ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(String prefix) {
    ArrayList<BehaviorCacheFileDataItf> result = null;
    final WfCacheFilesMgr mgr = GetMgrByPrefix(prefix);
    if (mgr != null) {
      final ArrayList<WfCacheFileItf> lst = mgr.GetFiles();
      final int size = lst.size();
      final int initialCapacity = size > 0 ? size : 1;
      result = new ArrayList<BehaviorCacheFileDataItf>(initialCapacity);
      for (int i = 0; i < size; i++) {
        final WfCacheFileItf f = lst.get(i);
        final CommCacheBehaveFileData file =
            CommCacheBehaveFileData.Create(f.GetRelativeName(), f.GetFileId(),
                f.GetServerTimeStamp());
        final BehaviorCacheFileDataItf itf = file;
        result.add(itf);
      }
    }

    return result;
  }

  @Override
  public int BehaviorCacheDataProvider_GetGroupId() {
    long timestamp = -1;
    int groupId = -1;
    final ArrayList<WfCacheFileItf> lst = mProvCache.GetFiles();
    final int size = lst.size();
    for (int i = 0; i < size; i++) {
      final WfCacheFileItf file = lst.get(i);
      final WfProvCacheFileReader prov = WfProvCacheFileReader.UpCast(file);
      final long itemTimestamp = prov.GetServerTimeStamp();
      if (itemTimestamp > timestamp) {
        timestamp = itemTimestamp;
        groupId = prov.GetGroupId();
      }
    }

    return groupId;
  }

  /**
   * Maps the prefix to a file type and the type to a manager; a type without a branch gives null.
   */
  private WfCacheFilesMgr GetMgrByPrefix(String prefix) {
    TPidFileType type = WeFiComCacheUtils.GetPrefixType(prefix);
    WfCacheFilesMgr mgr = GetMgrByType(type);
    return mgr;
  }

  private WfCacheFilesMgr GetMgrByType(TPidFileType type) {
    WfCacheFilesMgr mgr = null;

    switch (type) {
      case PFT_PROVISIONING:
        mgr = mProvCache;
        break;

      case PFT_PUBLIC_ENCRYPTED:
        mgr = mPublicCache;
        break;

      case PFT_QUALITY_ENCRYPTED:
        mgr = mQualityCache;
        break;

      case PFT_OPN:
        mgr = mOpnCache;
        break;

      case PFT_FIND_WIFI:
        mgr = mFindWifiCache;
        break;

      default:
        break;
    }
    return mgr;
  }

  /**
   * return whether used.
   */
  private boolean HandlePreferenceValue(String relPath, WfConfigValueItf value) {
    boolean used = false;
    return used;
  }

  /**
   * The first manager that claims the name ends the search. It is called with bare partition names
   * from the response and with restored names when renaming.
   */
  private boolean AnyMgrCaresAboutFile(String fullName) {
    int size = mAllCaches.size();
    for (int i = 0; i < size; i++) {
      WfCacheFilesMgr mgr = mAllCaches.get(i);
      boolean cares = mgr.CaresAboutFile(fullName);
      if (cares) {
        return true;
      }
    }

    return false;
  }

  /**
   * Whether files are being read or loaded asynchronously.
   */
  private boolean IsProcessingFiles() {
    synchronized (this) {
      if (IsReady()) {
        return false;
      }

      return mState == TCommCacheState.CCS_READING_FILES
          || mState == TCommCacheState.CCS_ASYNC_LOADING;
    }
  }

  /**
   * Returns true as long as the cache is not ready.
   */
  @Override
  public boolean IsUpdating() {
    synchronized (this) {
      return !IsReady();
    }
  }

  @Override
  public void Timer_OnTime(WfUnknownItf context) {
    if (WfLog.mLevel >= 2) {
      WfLog.Warn(mModule, "Timeout loading community cache files");
    }

    mDownloadMgr.CancelAllDownloads();
    synchronized (this) {
      mTimer = null;
      SetState(TCommCacheState.CCS_READY);
    }
    TellObserversAllDownloadCompleted(TCommCacheDownloadResult.CCDR_GENERAL_FAILURE);
  }

  /**
   * Reads mState without locking; every caller already holds the lock.
   */
  private boolean IsReady() {
    return mState == TCommCacheState.CCS_READY;
  }

  /**
   * Callers hold the lock; the log line records each transition.
   */
  private void SetState(TCommCacheState state) {
    if (WfLog.mLevel >= 3) {
      WfLog.Info(mModule, "Set comm-cache state: " + state);
    }
    mState = state;
  }

  /**
   * Maps both null and empty to null, so later steps only need a null check.
   */
  private static ArrayList<WfStringAdapter> NonEmptyList(ArrayList<WfStringAdapter> lst) {
    if (lst == null) {
      lst = null;
    } else if (lst.size() == 0) {
      lst = null;
    }

    return lst;
  }

  /**
   * Gives FromList a target array of the list's exact size.
   */
  private static ReqPartition[] AllocArray(ArrayList<ReqPartition> lst) {
    return lst == null ? null : new ReqPartition[lst.size()];
  }

  /**
   * Local time from the time factory; the clock used for the download budget.
   */
  private static long Now() {
    TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
    return timeFactory.LocalTime();
  }

  private WfOpnFileMgr mOpnCache;
  private WfProvCacheMgr mProvCache;
  private WfPublicCacheMgr mPublicCache;
  private WfQualityCacheMgr mQualityCache;
  /**
   * Null while closed; IsOpen and ProcessFiles test for this.
   */
  private FileMgrItf mFileMgr;
  private WfCacheConfigItf mCacheConfig;
  private ArrayList<CommunityCacheObserverItf> mObservers;
  private String mPidsDirFullPath;

  private CommunityCacheDownloadMgr mDownloadMgr;

  /**
   * Starts READY and changes only under the lock, through SetState.
   */
  private TCommCacheState mState = TCommCacheState.CCS_READY;
  /**
   * Partitions the last response asked to download; null when there were none.
   */
  private ArrayList<ResPartition> mDownloadRequests;

  /**
   * Paths of files downloaded successfully in the current round; created only when the round has
   * downloads, and taken over by ProcessFiles.
   */
  private ArrayList<WfStringAdapter> mDownloadedFiles;

  /**
   * Names the server asked to keep, handed to every manager on reload.
   */
  private HashMap<WfStringAdapter, WfStringAdapter> mKeepFiles;
  /**
   * Full paths to delete in the next ProcessFiles.
   */
  private ArrayList<WfStringAdapter> mRemoveFiles;

  /**
   * Every file manager in a fixed order, also reachable through the typed fields.
   */
  private ArrayList<WfCacheFilesMgr> mAllCaches;
  private WfFindWifiFileMgr mFindWifiCache;
  /**
   * Start of the current download round; 0 means no round is open.
   */
  private long mDownloadingStartTime;
  /**
   * Watchdog for the current round; null when none is armed.
   */
  private WfTimerItf mTimer;
  /**
   * Managers still loading asynchronously after the last load or reload.
   */
  private int mNumAsync;
}
