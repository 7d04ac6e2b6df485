package com.bratenor.cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * AP cache implementation
 */
public class ApCache implements ApCacheItf
{
	/**
	 * Module name used in log lines.
	 */
	private static final String mModule = "ApCache";
	
	// Default size of AP Cache (number of items it may hold at most)
	private static int MAX_ITEMS_DEFAULT = 1000;
	
	// Value representing time difference above which a 
	// save operation takes place 
	private static final long mSyncThreashold = 60*1000; // One minute

	// The cache file name
	private static final String mCacheFile = "ap_cache.bin";
	
	/**
	 * A file that does not start with this value is ignored and the cache stays empty.
	 */
	private static final int mExpectedFileVersion = -178323454;
	
	// The actual map containing all cached items
	private HashMap<Bssid, ApCacheItem> mMap;
	
	private boolean mDirty;
	private long mLastSync;
	private String mCacheFileName; 
	private ApCacheItemComparator mCompareTimestamp;
	
	private int mMaxItems;
	
	private ApCache()
	{
	}

	/**
	 * Creator 
	 * This method is responsible to return an already created Cache and its initial size is provided by its 
	 * parameters. 
	 * In case the configured size is less or equal to zero, a default value of MAX_ITEMS_DEFAULT will 
	 * be used as the AP Cache max size.
	 * In case the cache file is not found, this Cache will be created empty, and will be created upon 
	 * save operation.
	 * @param wefiRootDir - the system wefi subdir in which the cache file will be located.
	 * @param cacheConfig - cache configuration providing the max size of the cache 
	 * @throws WfException 
	 */
	public static ApCacheItf Create(final String wefiRootDir, 
			 					   WfCacheConfigItf cacheConfig) 
										throws WfException
	{
		ApCache pRv;
		pRv = new ApCache();
		pRv.Construct(wefiRootDir, cacheConfig);
		return pRv;
	}
	
	/**
	 * Initializes the cache and loads the cache file.
	 * In case the configured size is less or equal to zero, a default value of MAX_ITEMS_DEFAULT will 
	 * be used as the AP Cache max size.
	 * In case the cache file is not found, this Cache will be created empty, and will be created upon 
	 * save operation.
	 * @param wefiRootDir - the system wefi subdir in which the cache file will be located.
	 * @param cacheConfig - cache configuration providing the max size of the cache.
	 * @throws WfException 
	 */
	private void Construct(final String wefiRootDir, 
						   WfCacheConfigItf cacheConfig) 
								throws WfException
	{
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info(mModule, "Constructing AP Cache");
		}
		int cacheSize= cacheConfig.GetMaxApCacheSize();

		// Get the actual possible value for cache size
		mMaxItems = ValidateCacheSize(cacheSize);
		mCompareTimestamp = new ApCacheItemComparator();
		// Example: the default of 1000 items gives an initial capacity of 500.
		mMap = new HashMap<Bssid,ApCacheItem>(mMaxItems/2);
		
		// Sync logic related member vars
		mCacheFileName = wefiRootDir + mCacheFile;
		
		Load();
		// Loading does not count as a change, and the clock starts now, so the first unforced Sync
		// waits a full minute.
		mDirty = false;
		mLastSync = GmtTime();
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info(mModule, "AP Cache constructed");
		}
	}
	
	/**
	 * Gets cache size, and validates it.
	 * In case the cache size is given a value less or equal to zero, a default value of MAX_ITEMS_DEFAULT will 
	 * be used as the AP Cache max size.
	 * @param cacheSize - The given cache size to check and fix
	 * @return The validated cache size
	 */
	private static int ValidateCacheSize(int cacheSize)
	{
		if(cacheSize<= 0)
			cacheSize= MAX_ITEMS_DEFAULT;
		return cacheSize;
	}
	
	/**
	 * ApCacheItf::UpdateAp() 
	 */
	@Override
	public synchronized void UpdateAp(final AccessPointItf ap,
			             int changeFlags)
	{
		if(ap!=null)
		{
			Bssid pBssid = ap.GetBssid();
	
			// First find if data is already in the cache
			ApCacheItem pItem = mMap.get(pBssid);
	
			// A new entry always marks the cache dirty; an existing one does so only if
			// FromAccessPoint reports a change.
			if(pItem==null)
			{
				pItem = ApCacheItem.Create();
				mDirty = true;
			}
	
			// Update the item from the access point
			mDirty |= pItem.FromAccessPoint(ap,
					                        changeFlags,
					                        GmtTime());
	
			// Add/Update contents in the map
			PutInMap(pBssid,
					 pItem);
		}
	}
	
	/**
	 * ApCacheItf::Remove() 
	 */
	@Override
	public synchronized boolean Remove(final AccessPointItf ap)
	{
		boolean wasRemoved= false;
		if(ap!= null)
		{
			Bssid pBssid = ap.GetBssid();
			wasRemoved= mMap.containsKey(pBssid);
			RemoveFromMap(pBssid);
			mDirty |= wasRemoved;
		}
		return wasRemoved;
	}
	
	/**
	 * ApCacheItf::RestoreDetails() 
	 */
	@Override
	public boolean RestoreDetails(MutableAccessPointItf ap)
	{
		boolean wasFound;
		if(ap== null)
			wasFound= false;
		else
		{
			// Find if data is already in the cache
			Bssid pBssid = ap.GetBssid();
			ApCacheItem pItem;
			synchronized(this)
			{
				pItem = mMap.get(pBssid);
			}
	
			if(pItem!=null)
			{
				// If found - update the Ap with the relevant details
				try
				{
					// If the stored item cannot be applied, the entry is dropped. The method still
					// returns true because an item was found.
					FromCacheItemToAp(pItem,
									  ap);
				}
				catch(WfException ex)
				{
					if (WfLog.mLevel >= 2)
					{
						WfLog.Warn(mModule,
								   new StringBuilder("Data corrupted for AP and will be ignored: ").append(pBssid.toString()));
					}
					if (WfLog.mLevel >= 2)
					{
						WfLog.Warn(mModule,
								   new StringBuilder("       Error is: ").append(ex.toString()));
					}
					AccessPointItf readOnlyItf = ap;
					Remove(readOnlyItf);
				}
				wasFound= true;
			}
			else
			{
				// If not found - caller will need to handle... 
				wasFound= false;
			}
		}
		return wasFound;
	}
	
	/**
	 * ApCacheItf::Sync() 
	 */
	@Override
	public void Sync(boolean force) throws WfException
	{
		synchronized(this)
		{
			if(mDirty)
			{
				boolean shouldSync= true;
				if(!force)
				{
					// Check if time for sync or not...
					long currentTime = GmtTime();
					// An unforced Sync writes at most once per minute. Example: a change 20,000 ms
					// after the last sync waits until 60,000 ms have passed.
					if(currentTime- mLastSync < mSyncThreashold)
						shouldSync= false;
				}

				// Sync if needed...
				if(shouldSync)
				{
					// If Save throws, mDirty and mLastSync stay as they are and the next Sync
					// tries again. Save only logs I/O errors.
					Save();
					mDirty = false;
					mLastSync = GmtTime();
				}
			}
		}
	}
	
	/**
	 * The Load method is responsible to load the file content to cahce map.
	 * @throws WfException 
	 */
	private void Load() throws WfException
	{
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info(mModule, "AP Cache Start loading");
		}
		FileMgrItf pFileMgr = CreateFileMgr();
		WfBinFileReader pFile = null;
		try
		{
			// Open the file for reading
			pFile= WfBinFileReader.Create(pFileMgr);
			pFile.Open(mCacheFileName);
	
			ReadContents(pFile);
			if (WfLog.mLevel >= 3)
			{
				WfLog.Info(mModule, "AP Cache loaded successfully");
			}
		}
		catch(FileNotFoundException dummy)
		{
			// A missing file is not truly an error
			if (WfLog.mLevel >= 5)
			{
				WfLog.Noise(mModule, "AP Cache file does not exist (yet)");
			}
		}
		catch(IOException ex)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule, new StringBuilder("AP Cache loading failed: ").append(ex.toString()));
			}
		}
		finally
		{
			// Runs on every path, so the file and the file manager are released even after a
			// failure.
			CloseReadFile(pFileMgr,pFile);
		}
	}

	private void ReadContents(WfBinFileReader pFile) throws IOException
	{
		int fileVersion = pFile.ReadInt32();
		if(fileVersion!=mExpectedFileVersion)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule,
						   "AP Cache file has an unexpected version. read operation aborted");
			}
			return;
		}

		// Limit the count to the cache capacity (file corruption for example)
		int count = pFile.ReadInt32();
		// Each PutInMap also trims the map, so the loaded map never grows past mMaxItems.
		if(count>= mMaxItems)
			count= mMaxItems;
		
		for(int i=0; i<count; i++)
		{
			ApCacheItem pApCacheItem = ApCacheItem.Create();
			pApCacheItem.FromFile(pFile);

			// Save to map
			Bssid pBssId = pApCacheItem.GetBssid();
			PutInMap(pBssId,
					 pApCacheItem);
		}
	}

	/**
	 * The Save method is responsible to save the cache to file
	 * @throws WfException 
	 */
	private void Save() throws WfException
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(mModule, "Saving ApCache");
		}
		
		// Trimming before writing keeps the written count within the limit checked on load.
		RemoveAgedItems();

		FileMgrItf pFileMgr = CreateFileMgr();
		WfBinFileWriter pFile = null;
		try
		{
			// Open the file for Writing
			pFile= WfBinFileWriter.Create(pFileMgr);
			pFile.Open(mCacheFileName);
			SaveContents(pFile);
		}
		catch(IOException ex)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule, new StringBuilder("Failed to save AP Cache: ").append(ex.toString()));
			}
		}
		finally
		{
			CloseWriteFile(pFileMgr,pFile);
		}
	}
	
	private void SaveContents(WfBinFileWriter pFile) throws IOException
	{
		// Write Version
		pFile.WriteInt32(mExpectedFileVersion);

		// The count is written first and has to match the number of items that follow. Only Sync
		// calls this, and it holds the lock, so the map cannot change in between.
		int count = mMap.size();
		pFile.WriteInt32(count);

		WfHashMapIterator<Bssid,ApCacheItem> iter = CreateIterator();
		while(iter.hasNext())
		{
			Map.Entry<Bssid,ApCacheItem> currentEntry = iter.next();
			ApCacheItem pItem = currentEntry.getValue();
			pItem.ToFile(pFile);
		}
	}
	
	private void RemoveAgedItems()
	{
		synchronized(this)
		{
			// Prior to any insertion, make sure the map is not too big
			int count = mMap.size();
			// The trim starts at the limit, not above it. Example: 1000 items with a limit of 1000
			// gives newSize 750, and the items at indices 999 down to 750 are removed, 250 in all.
			if(count >= mMaxItems)
			{
				// a lot of items in the cache! remove the oldest(s)
				if (WfLog.mLevel >= 4)
				{
					WfLog.Debug(mModule,
								new StringBuilder("AP Cache size is bigger than threashold. removing aged items. cache size: ").append(count));
				}

				// Firstly - put all in list for easier sorting...
				ArrayList<ApCacheItem> lst = PutAllItemsInList();

				// Secondly - sort the list by highest timestamp
				Collections.sort(lst, mCompareTimestamp);

				
				// Thirdly - remove the oldest items (bottom of list)
				// expect 0.75 * count 
				count = lst.size();
				int newSize = (int)(count*0.75);

				// This removes from the end of the sorted list down to newSize.
				for(int i= count-1; i>= newSize; i--)
				{
					ApCacheItem pItem= lst.get(i);
					Bssid pBssid= pItem.GetBssid();
					mMap.remove(pBssid);
				}
			}
		}
	}
	
	private ArrayList<ApCacheItem> PutAllItemsInList()
	{
		synchronized(this)
		{
			int count = mMap.size();
			ArrayList<ApCacheItem> lst = CreateItemList(count);
			WfHashMapIterator<Bssid,ApCacheItem> iter = CreateIterator();
			while(iter.hasNext())
			{
				Map.Entry<Bssid,ApCacheItem> currentEntry = iter.next();
				ApCacheItem pItem = currentEntry.getValue();
				lst.add(pItem);
			}
			return lst;
		}
	}
	
	private void PutInMap(Bssid pBssid,
	 					  ApCacheItem pItem)
	{
		// All prior to put, make sure map is not too big
		RemoveAgedItems();	
		
		// Add/Update contents in the map
		synchronized(this)
		{
			mMap.put(pBssid,
					 pItem);
		}
	}
	
	private void RemoveFromMap(Bssid pBssid)
	{
		synchronized(this)
		{
			mMap.remove(pBssid);		
		}
	}

	
	///////////////////////////////////////////////////////////
	// UTIL Functions for From/To Ap/Cache Item
	///////////////////////////////////////////////////////////
	
	private void FromCacheItemToAp(ApCacheItem pItem,
			 					   MutableAccessPointItf ap) throws WfException
	{
		long currentTime = GmtTime();
		pItem.ToAccessPoint(ap, currentTime);
	}
	
	
	///////////////////////////////////////////////////////////
	// UTIL Functions for HashMap wrapper
	///////////////////////////////////////////////////////////
	
	private WfHashMapIterator<Bssid,ApCacheItem> CreateIterator()
	{
		WfHashMapIterator<Bssid,ApCacheItem> iter = new WfHashMapIterator<Bssid,ApCacheItem>(mMap);
		return iter;
	}
	
	private static ArrayList<ApCacheItem> CreateItemList(int initialCapacity)
	{
		ArrayList<ApCacheItem> lst = new ArrayList<ApCacheItem>(initialCapacity);
		return lst;
	}

	
	
	///////////////////////////////////////////////////////////
	// UTIL Functions for File, Time handling
	///////////////////////////////////////////////////////////
	
	private FileMgrItf CreateFileMgr() throws WfException
	{
		FileFactoryItf pFactory = FileGlobals.GetFactory();
		FileMgrItf pFileMgr = pFactory.CreateFileMgr();
		try
		{
			pFileMgr.Open();
		}
		catch (IOException ex)
		{
			// I/O failures on open reach the caller as WfException.
			throw new WfException(ex.toString());
		}
		return pFileMgr;
	}

	private static void ReleaseFileMgr(FileMgrItf pFileMgr) throws WfException
	{
		if(pFileMgr!=null)
		{
			FileFactoryItf pFactory = FileGlobals.GetFactory();
			pFactory.ReleaseFileMgr(pFileMgr);
		}
	}
	
	private static void CloseReadFile(FileMgrItf pFileMgr, 
									  WfBinFileReader pFile)
	{
		// The file is closed before its manager is closed and released. Errors are ignored, so a
		// finally block calling this never throws.
		if (pFile != null)
		{
			try
			{
				pFile.Close();
			}
			catch (IOException dummy)
			{
				// Ignored
			}
		}
		if (pFileMgr != null)
		{
			pFileMgr.Close();
			try
			{
				ReleaseFileMgr(pFileMgr);
			}
			catch (WfException dummy)
			{
				// Ignored
			}
		}
	}

	private static void CloseWriteFile(FileMgrItf pFileMgr, 
									   WfBinFileWriter pFile)
	{
		if (pFile != null)
		{
			try
			{
				pFile.Close();
			}
			catch (IOException dummy)
			{
				// Ignored
			}
		}
		if (pFileMgr != null)
		{
			pFileMgr.Close();
			try
			{
				ReleaseFileMgr(pFileMgr);
			}
			catch (WfException dummy)
			{
				// Ignored
			}
		}
	}

	private static long GmtTime()
	{
		TimeFactoryItf pTimeFactory = TimeGlobals.GetFactory();
		return pTimeFactory.GmtTime();
	}
}
