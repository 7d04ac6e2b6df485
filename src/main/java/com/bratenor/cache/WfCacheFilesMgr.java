package com.bratenor.cache;

import com.bratenor.cache.type.TCacheLoadMode;
import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.ReqPartition;

/**
 * Base of the community cache managers. It lists the files of its type in the pids folder, loads
 * at most maxFiles of them through CreateAndOpenFile, keeps those that load without error and pass
 * PostLoadValidity, and reports them in server requests. The index handed to CreateAndOpenFile and
 * PostLoadValidity is the file's place among the files kept so far, so index 0 is the first good
 * file.
 */
public abstract class WfCacheFilesMgr implements WfCacheFilesMgrItf
{
	private static final String mModule = "CommCache";

	protected WfCacheFilesMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		mMaxFiles = maxFiles;
		mObserver = observer;
	}

	protected void Construct() throws WfException
	{
		mFiles = new ArrayList<WfCacheFileItf>();
		mFailedFiles = new ArrayList<WfCacheFileItf>();
		mCandidates = new ArrayList<String>();
	}

	public abstract boolean CaresAboutFile(String fullPath);

	public abstract WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, String fullPath) throws WfException;

	public abstract boolean PostLoadValidity(WfCacheFileItf file, int index);

	/**
	 * Picks the files of this manager in dirPath and loads them. The files kept at the server's
	 * request are on disk already, so keepFiles asks for nothing more here.
	 */
	public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr, String dirPath, HashMap<WfStringAdapter, WfStringAdapter> keepFiles) throws WfException
	{
		mFileMgr = fileMgr;
		mCandidates = ListCandidates(fileMgr, dirPath);
		return StartLoading();
	}

	/**
	 * Loads in the calling thread. A manager that loads in another thread overrides this and calls
	 * LoadSynchronously from there.
	 */
	public TCacheLoadMode StartLoading() throws WfException
	{
		LoadSynchronously();
		return TCacheLoadMode.CLM_SYNCHRONIC;
	}

	protected void LoadSynchronously() throws WfException
	{
		ArrayList<String> candidates;
		synchronized (this)
		{
			mReloading = true;
			candidates = mCandidates;
		}
		ArrayList<WfCacheFileItf> loaded = new ArrayList<WfCacheFileItf>();
		ArrayList<WfCacheFileItf> failed = new ArrayList<WfCacheFileItf>();
		try
		{
			int size = candidates.size();
			for (int i = 0; i < size; i++)
			{
				String fullPath = candidates.get(i);
				if (mMaxFiles > 0 && loaded.size() >= mMaxFiles)
				{
					if (WfLog.mLevel >= 2)
						WfLog.Warn(mModule, PrefixForDebug() + ": too many files, ignoring " + fullPath);
					continue;
				}
				LoadOneFile(fullPath, loaded, failed);
			}
		}
		finally
		{
			synchronized (this)
			{
				mFiles = loaded;
				mFailedFiles = failed;
				mReloading = false;
			}
		}
	}

	public int NumCandidates()
	{
		return mCandidates == null ? 0 : mCandidates.size();
	}

	public boolean IsReloading()
	{
		return mReloading;
	}

	public WfCacheFileMgrObserverItf GetObserver()
	{
		return mObserver;
	}

	/**
	 * The files loaded and accepted; never null.
	 */
	public ArrayList<WfCacheFileItf> GetFiles()
	{
		return mFiles;
	}

	public void GetCacheItemsDebug(ArrayList<WfCacheFileItf> lst)
	{
		lst.addAll(mFiles);
	}

	/**
	 * The newest server time stamp of the loaded files, 0 when there are none.
	 */
	public long NewestFileTimestamp()
	{
		long newest = 0;
		ArrayList<WfCacheFileItf> files = mFiles;
		int size = files.size();
		for (int i = 0; i < size; i++)
		{
			long timestamp = files.get(i).GetServerTimeStamp();
			if (timestamp > newest)
				newest = timestamp;
		}
		return newest;
	}

	/**
	 * Adds one partition per file: the loaded ones with their server time stamp, and the ones in
	 * error with the error indication, so that the server sends them again.
	 */
	public void BuildServerRequest(ArrayList<ReqPartition> data)
	{
		AddPartitions(data, mFiles);
		AddPartitions(data, mFailedFiles);
	}

	/**
	 * Closes the files and forgets them until the next reload.
	 */
	public void Close()
	{
		ArrayList<WfCacheFileItf> files;
		synchronized (this)
		{
			files = mFiles;
			mFiles = new ArrayList<WfCacheFileItf>();
			mFailedFiles = new ArrayList<WfCacheFileItf>();
		}
		int size = files.size();
		for (int i = 0; i < size; i++)
		{
			files.get(i).Close();
		}
	}

	private void LoadOneFile(String fullPath, ArrayList<WfCacheFileItf> loaded, ArrayList<WfCacheFileItf> failed)
	{
		int index = loaded.size();
		WfCacheFileItf file;
		try
		{
			file = CreateAndOpenFile(mFileMgr, index, fullPath);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, "Cannot load " + fullPath + ": " + e.toString());
			return;
		}
		if (file.HasError())
		{
			file.Close();
			failed.add(file);
		}
		else if (PostLoadValidity(file, index))
		{
			loaded.add(file);
		}
		else
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, "Rejected " + fullPath);
			file.Close();
		}
	}

	private static void AddPartitions(ArrayList<ReqPartition> data, ArrayList<WfCacheFileItf> files)
	{
		int size = files.size();
		for (int i = 0; i < size; i++)
		{
			WfCacheFileItf file = files.get(i);
			ReqPartition part = new ReqPartition();
			part.setPidName(file.GetRelativeName());
			part.setTimeStamp(file.GetServerTimeStamp());
			part.setErrIndication((byte) (file.HasError() ? 1 : 0));
			data.add(part);
		}
	}

	private ArrayList<String> ListCandidates(FileMgrItf fileMgr, String dirPath) throws WfException
	{
		ArrayList<String> candidates = new ArrayList<String>();
		ArrayList<DirEntryElementItf> entries;
		try
		{
			entries = fileMgr.EnumFolderContents(dirPath, TDirEntryFilter.FILES_ONLY);
		}
		catch (IOException e)
		{
			throw new WfException(e.toString());
		}
		if (entries != null)
		{
			int size = entries.size();
			for (int i = 0; i < size; i++)
			{
				String fullPath = dirPath + entries.get(i).GetName();
				if (CaresAboutFile(fullPath))
					candidates.add(fullPath);
			}
		}
		return candidates;
	}

	private final int mMaxFiles;
	private final WfCacheFileMgrObserverItf mObserver;
	private FileMgrItf mFileMgr;
	private ArrayList<String> mCandidates;
	private volatile ArrayList<WfCacheFileItf> mFiles;
	private ArrayList<WfCacheFileItf> mFailedFiles;
	private volatile boolean mReloading;
}
