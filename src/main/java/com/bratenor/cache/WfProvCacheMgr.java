/*
 * Manages the provisioning files: it claims only paths of the provisioning pid type and loads each
 * one with a reader that reads the whole file at creation. Create puts in a default of one file
 * when maxFiles is zero or negative, and runs Construct before returning the manager.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TPidFileType;
import com.bratenor.file.FileMgrItf;
import com.bratenor.xcpt.WfException;

/**
 * Manager of the provisioning files, which give the group id of the device.
 */
public class WfProvCacheMgr extends WfSimpleCacheFilesMgr
{
	private static final int MAX_FILES_DEFAULT = 1;

	public static WfProvCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		// For example, maxFiles 0 or -3 gives 1, and 4 stays 4.
		int numFiles = maxFiles <= 0 ? MAX_FILES_DEFAULT : maxFiles;
		WfProvCacheMgr self = new WfProvCacheMgr(numFiles, observer);
		self.Construct();
		return self;
	}

	@Override
	public boolean CaresAboutFile(String fullPath)
	{
		return WeFiComCacheUtils.GetPidType(fullPath) == TPidFileType.PFT_PROVISIONING;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, String fullPath) throws WfException
	{
		return WfProvCacheFileReader.CreateLoadAndClose(fileMgr, fullPath);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		// Every loaded file is accepted; a failed load shows only through the file's HasError
		// flag.
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PROVISIONING);
	}

	private WfProvCacheMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles, observer);
	}
}
