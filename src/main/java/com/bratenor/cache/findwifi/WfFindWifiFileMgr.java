/*
 * Manages the cached Find Wi-Fi tile files and a central database built from them. The base class
 * keeps the list of candidate files; this class accepts only matching files (CaresAboutFile) and
 * loads each through WfFindWifiFileReader. It then merges all loaded readers into a WfFindWifiDb
 * created on the first ReloadAndOpen. When candidates exist, loading runs on another thread
 * through StartLoading and StartLongOperation. The database update and SearchRecords both lock
 * this object, so a search and an update never overlap. A search is refused until the database has
 * data and either the search centre's tile is loaded or the database reports IsTwcFileFound.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfCacheFileMgrObserverItf;
import com.bratenor.cache.WfSimpleCacheFilesMgr;
import com.bratenor.cache.type.TCacheLoadMode;
import com.bratenor.cache.type.TPidFileType;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WfFindWifiFileMgr extends WfSimpleCacheFilesMgr implements WfAsyncItf 
{
	private static final String module = "FindWifi";
	private static final int ZOOM_LEVEL = 10;
	private static final int MAX_FILES_DEFAULT = 19;
	private WfFindWifiDb mCentralDb;
	
	//
	// Public Methods 
	//
	public static WfFindWifiFileMgr Create(int maxFiles,WfCacheFileMgrObserverItf observer) throws WfException
	{
		// Zero or a negative value selects the default limit of 19 files.
		int fileLimit = (maxFiles <= 0) ? MAX_FILES_DEFAULT : maxFiles;
		WfFindWifiFileMgr self = new WfFindWifiFileMgr(fileLimit,observer);
		self.Construct();
		return self;
	}

	@Override
	public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr,String toDirPath,HashMap<WfStringAdapter,WfStringAdapter> keepFiles) throws WfException 
	{
		// The central DB is created once, in the directory of the first call; later calls reuse it
		// whatever path they pass.
		if (mCentralDb == null)
		{
			mCentralDb = WfFindWifiDb.Create(toDirPath);
		}
		return super.ReloadAndOpen(fileMgr, toDirPath, keepFiles);
	}
	
	public ArrayList<WfWifiPlaceRecord> SearchRecords(WfPlaceSearch search) 
		throws WfFindWifiException, Exception
	{
		if (WfLog.mLevel >= 4) 
		{
			WfLog.Debug(module,"Find Wi-Fi file mgr: Search requested, obtaining lock...");
		}
		// Same lock as the update in StartLongOperation, so results are never read while files are
		// being merged.
		synchronized (this) // central DB is shared
		{
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module,"Find Wi-Fi file mgr: Lock obtained");
			}
			if (mCentralDb == null || !mCentralDb.DataExists())
			{
				throw new WfFindWifiException(TFindWifiExceptionReason.FWR_NO_FILES,"Search engine not ready: No data available");
			}
			// True also when the search has no centre or its tile cannot be computed, so such
			// searches only need data to exist.
			boolean currentPidInFiles = IsCurrentPidInFiles(search);
			if (!currentPidInFiles && !mCentralDb.IsTwcFileFound())
			{
				throw new WfFindWifiException(TFindWifiExceptionReason.FWR_NO_FILES,"Search engine not ready: Files exist but not relevant to search");
			}
			ArrayList<WfWifiPlaceRecord> results = mCentralDb.SearchRecords(search,currentPidInFiles);
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module,"Find Wi-Fi file mgr: Returning results and releasing lock");
			}
			return results;
		}
	}	
	
	private WfCoordinates GetCoordinatesFromSearch(WfPlaceSearch search)
	{
		WfCoordinates coordinates;
		WfVicinity vicinity = search.GetVicinity();
		if (vicinity == null)
		{
			coordinates = null;
		}
		else
		{
			coordinates = vicinity.GetCenter();
		}
		return coordinates;
	}
	
	@Override
	public TCacheLoadMode StartLoading() throws WfException 
	{
		ThreadsFactoryItf factory = ThreadsGlobals.GetFactory();
		TCacheLoadMode combinedMode;
		// With no candidates nothing is loaded and the central DB is not updated; the caller is
		// told loading finished synchronously.
		if (NumCandidates() == 0)
		{	
			combinedMode = TCacheLoadMode.CLM_SYNCHRONIC;
		}
		else
		{
			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug(module,"Launching Find Wi-Fi file reloading in another thread");
			}
			// The factory runs StartLongOperation of this object on another thread.
			factory.LaunchAsyncOperation(this);
			combinedMode = TCacheLoadMode.CLM_ASYNCHRONIC;
		}
		return combinedMode;
	}
	
	// WfAsyncItf
	@Override
	public int StartLongOperation() 
	{
		if (WfLog.mLevel >= 4) 
		{
			WfLog.Debug(module,"Start reloading Find Wi-Fi files");
		}
		// Any Throwable from loading or merging is caught and reported, so the thread always
		// returns 0 and the observer learns the result through the flag.
		boolean success = true;
		try 
		{
			super.LoadSynchronously();
			// into central DB
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module,"Find Wi-Fi file mgr: Updating central database, obtaining lock...");
			}
			synchronized (this) // central DB is shared
			{
				if (WfLog.mLevel >= 4) 
				{
					WfLog.Debug(module,"Find Wi-Fi file mgr: Lock obtained");
				}
				UpdateCentralDb();
				if (WfLog.mLevel >= 4) 
				{
					WfLog.Debug(module,"Find Wi-Fi file mgr: Updating database done, releasing lock.");
				}
			}
		} 
		catch (Throwable e) 
		{
			success = false;
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load Find Wi-Fi file mgr",e,"");
		}
		// The observer is notified after both success and failure.
		WfCacheFileMgrObserverItf observer = GetObserver();
		if (observer != null)
		{
			observer.CacheFileMgr_OnAsyncLoadComplete(this,success);
		}
		return 0;
	}

	@Override
	public boolean CaresAboutFile(final String fullFileName) 
	{
		boolean result = false;
		TPidFileType pidType = WeFiComCacheUtils.GetPidType(fullFileName);
		if (pidType == TPidFileType.PFT_FIND_WIFI)
		{
			// Accepts only Find Wi-Fi pid files whose name ends exactly in ".bin"
			// (case-sensitive); the length check keeps substring in range for short names.
			int suffixLen = ".bin".length();
			int len = fullFileName.length();
			if (len >= suffixLen)
			{
				String suffix = fullFileName.substring(len - suffixLen, len);
				if (suffix.compareTo(".bin") == 0)
				{
					result = true;
				}
			}
		}
		return result;
	}


	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index,String openPath) throws WfException 
	{
		// The reader loads its content and closes the file at creation; index is not used.
		WfFindWifiFileReader file = WfFindWifiFileReader.CreateLoadAndClose(fileMgr, openPath);
		WfCacheFileItf itf = file;
		return itf;
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index) 
	{
		// Every loaded file is kept.
		return true;
	}

	@Override
	public String PrefixForDebug() 
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_FIND_WIFI);
	}

	//
	// Helper functions
	//
	private WfFindWifiFileMgr(int maxFiles,WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles,observer); 
	}
	
	@Override
	protected void Construct() throws WfException 
	{
		super.Construct();
	}
	
	private void UpdateCentralDb()
	{
		// With no central DB, loaded files are never merged.
		if (mCentralDb != null)
		{
			ArrayList<WfFindWifiFileReader> files = GetAllFiles();
			FileFactoryItf fileFactory = FileGlobals.GetFactory();
			FileMgrItf fileMgr = fileFactory.CreateFileMgr();
			try
			{
				fileMgr.Open();
			}
			catch (IOException openError)
			{
				if (WfLog.mLevel >= 1) 
				{
					WfLog.Err(module,new StringBuilder("Cannot update Find Wi-Fi DB: cannot open file manager: ").append(openError.toString()));
				}
				// Open failure is only logged and returns normally, so StartLongOperation still
				// reports success.
				return;
			}
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module,"Updating central database");
			}
			try 
			{
				mCentralDb.OpenForUpdate(fileMgr);
				mCentralDb.IntegrateFiles(files);
			}
			catch (Exception e) 
			{
				if (WfLog.mLevel >= 1) 
				{
					WfLog.Err(module,new StringBuilder("Failed to update Find Wi-Fi DB: ").append(e.toString()));
				}
				// Wrapped so StartLongOperation's catch reports the failure; the finally block
				// still closes the DB and file manager.
				throw new RuntimeException("Failed to update Find Wi-Fi DB", e);
			}
			finally 
			{
				mCentralDb.Close();
				fileMgr.Close();
			}
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module,"Updating central database done");
			}
		}
	}
	
	private ArrayList<WfFindWifiFileReader> GetAllFiles()
	{
		ArrayList<WfCacheFileItf> baseFiles = GetFiles();
		int size = baseFiles.size();
		ArrayList<WfFindWifiFileReader> files = new ArrayList<WfFindWifiFileReader>(size);
		for (int i = 0;i < size;i++)
		{
			WfCacheFileItf baseFile = baseFiles.get(i);
			// Assumes every managed file came from CreateAndOpenFile and so is a
			// WfFindWifiFileReader.
			WfFindWifiFileReader file = WfFindWifiFileReader.UpCast(baseFile);
			files.add(file);
		}
		return files;
	}
	
	private boolean IsCurrentPidInFiles(WfPlaceSearch search)
	{
		boolean inFiles;
		WfCoordinates coordinates = GetCoordinatesFromSearch(search);
		if (coordinates == null)
		{
			inFiles = true;
		}
		else
		{
			double lat = coordinates.GetLatitude();
			double lon = coordinates.GetLongitude();
			// The tile id is computed at zoom level 10 and compared with each loaded file's id; -1
			// means no tile could be computed.
			int pid = WfCurrentPid.CalculatePid(lat, lon, ZOOM_LEVEL);
			if (pid == -1)
			{
				inFiles = true;
			}
			else
			{
				ArrayList<WfFindWifiFileReader> files = GetAllFiles();
				inFiles = IsPidInFiles(files,pid);
			}
		}
		return inFiles;
	}
	
	private boolean IsPidInFiles(ArrayList<WfFindWifiFileReader> files,int pid)
	{
		boolean found;
		int size = files.size();
		// Linear scan that stops at the first file whose id equals pid.
		for (int i = 0;i < size;i++)
		{
			WfFindWifiFileReader currentFile = files.get(i);
			if (currentFile.GetFileId() == pid)
			{
				found = true;
				return found;
			}
		}
		found = false;
		return found;
	}
}
