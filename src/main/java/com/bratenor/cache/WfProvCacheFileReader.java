/*
 * Loads a provisioning file once, when it is created: CreateLoadAndClose builds the reader and
 * calls Open, which reads the local modification time, then the server time stamp, file id and
 * group id, and closes the file before returning. A failure while loading is logged and turned
 * into the error flag instead of an exception, so callers check HasError before trusting the
 * getters. Fields not yet read when the failure happened keep their zero defaults. Close does
 * nothing, since no handle stays open.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * Reads a provisioning file: the server time stamp (8 bytes), the file id (4 bytes) and the group
 * id (4 bytes), all big-endian. The file is read whole and closed; a failed load is reported through HasError.
 */
public class WfProvCacheFileReader implements WfCacheFileItf
{
	private static final String mModule = "CommCache";

	public static WfProvCacheFileReader UpCast(WfCacheFileItf file)
	{
		// Throws ClassCastException when the file was made by another reader type.
		return (WfProvCacheFileReader) file;
	}

	public static WfProvCacheFileReader CreateLoadAndClose(FileMgrItf fileMgr, String fullPath)
	{
		WfProvCacheFileReader self = new WfProvCacheFileReader(fullPath);
		self.Construct(fileMgr);
		return self;
	}

	private WfProvCacheFileReader(String fullPath)
	{
		mFullPath = fullPath;
	}

	private void Construct(FileMgrItf fileMgr)
	{
		try
		{
			Open(fileMgr);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err(mModule, "Error loading " + GetRelativeName() + ": " + e.toString());
			// The reader is still returned to the caller, with only this flag marking the failed
			// load.
			SetError(true);
		}
	}

	/**
	 * Reads the whole file; nothing stays open.
	 */
	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		WfBinFileReader file = null;
		try
		{
			// This is taken before the file is opened, so it is set even when a later read fails.
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			file = WfBinFileReader.Create(fileMgr);
			file.Open(mFullPath);
			// The reads must follow the file layout of 8, then 4, then 4 bytes, because each read
			// moves the position by its size.
			mServerTimestamp = file.ReadInt64();
			mFileId = file.ReadInt32();
			mGroupId = file.ReadInt32();
		}
		catch (IOException e)
		{
			// The IOException is wrapped with the path, so the WfException handler in Construct
			// catches it like any other load failure.
			throw new WfException(mFullPath + ": " + e.toString());
		}
		finally
		{
			if (file != null)
			{
				try
				{
					// A failure to close is ignored, and the values already read are kept.
					file.Close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	@Override
	public void Close()
	{
	}

	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullPath);
	}

	@Override
	public String GetFullPath()
	{
		return mFullPath;
	}

	@Override
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}

	@Override
	public int GetFileId()
	{
		return mFileId;
	}

	@Override
	public boolean HasError()
	{
		return mErrorFlag;
	}

	@Override
	public void SetError(boolean isError)
	{
		mErrorFlag = isError;
	}

	public int GetGroupId()
	{
		return mGroupId;
	}

	private final String mFullPath;
	private long mServerTimestamp;
	private long mModificationTimeOnLocalFileSystem;
	private int mFileId;
	private int mGroupId;
	private boolean mErrorFlag;
}
