/*
 * Finds the public record of a BSSID in the encrypted public files. Each file is opened with the
 * cipher at its own index and the shared key from the encrypted base class. GetFromCache walks the
 * loaded files in list order, skips any file with the error flag or whose lookup throws, and
 * returns the first record found. Create puts in a default of one file when maxFiles is zero or
 * negative, and runs Construct before returning the manager.
 */
package com.bratenor.cache.pub;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfCacheFileMgrObserverItf;
import com.bratenor.cache.WfEncryptedCacheFilesMgr;
import com.bratenor.cache.type.TPidFileType;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Looks up public records by BSSID across the loaded encrypted public files.
 */
public class WfPublicCacheMgr extends WfEncryptedCacheFilesMgr
{
	private static final String mModule = "CommCache";
	private static final int MAX_FILES_DEFAULT = 1;

	public static WfPublicCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		int numFiles = maxFiles <= 0 ? MAX_FILES_DEFAULT : maxFiles;
		WfPublicCacheMgr self = new WfPublicCacheMgr(numFiles, observer);
		self.Construct();
		return self;
	}

	/**
	 * Returns null while a reload is in progress or when no file holds the BSSID. The first file
	 * that holds it wins; a file that fails is skipped.
	 */
	public WfPublicCacheBssidRecord GetFromCache(Bssid bssid)
	{
		// While a reload is in progress no file is searched, so even a BSSID that the cache holds
		// gives null.
		if (IsReloading())
			return null;

		ArrayList<WfCacheFileItf> lst = GetFiles();
		int count = lst.size();
		for (int i = 0; i < count; i++)
		{
			// The cast needs every file in the list to be a WfPublicCacheFileReader, which is the
			// type that CreateAndOpenFile here makes.
			WfPublicCacheFileReader file = WfPublicCacheFileReader.UpCast(lst.get(i));
			if (file.HasError())
				continue;
			try
			{
				WfPublicCacheBssidRecord rec = file.GetRecord(bssid);
				if (rec != null)
					return rec;
			}
			catch (WfException e)
			{
				// The failing file is logged as a warning and the loop goes on to the next file,
				// so one bad file does not hide a record held in a later one.
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule, "Failed to get public cache data for " + bssid.toString() + ": " + e.toString());
			}
		}
		return null;
	}

	@Override
	public boolean CaresAboutFile(String fullPath)
	{
		return WeFiComCacheUtils.GetPidType(fullPath) == TPidFileType.PFT_PUBLIC_ENCRYPTED;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int encIndex, String fullPath) throws WfException
	{
		// GetCipher grows the cipher list up to encIndex, so each index gets its own cipher
		// object, while all files use the same key object.
		WfCipherItf cipher = GetCipher(encIndex);
		WfSecretKeySpecItf key = GetKey();
		return WfPublicCacheFileReader.CreateAndOpen(fileMgr, fullPath, cipher, key);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf cacheFile, int index)
	{
		// Every opened file is accepted.
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PUBLIC_ENCRYPTED);
	}

	private WfPublicCacheMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles, observer);
	}
}
