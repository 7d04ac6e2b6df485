package com.bratenor.cache.opn;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.util.WfFileStringMap;
import com.bratenor.cache.util.WfStringMapItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.net.canon.TCanonicalType;
import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.xcpt.WfException;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** Reads an OPN file, can be close-opened. */

public class WfOpnFileReader implements WfCacheFileItf
{
	/**
	 * Upcast: convert from a generic file interface to a specific OPN
	 * file object
	 * 
	 * @param itf
	 *            Generic file interface
	 * @return Specific file object
	 */
	public static WfOpnFileReader UpCast(WfCacheFileItf itf)
	{
		// A null argument passes through as null. Any other object that is not an OPN reader
		// throws ClassCastException.
		WfOpnFileReader file = (WfOpnFileReader) itf;
		return file;
	}
	
	/**
	 * Create a reader, load the file and close it
	 * 
	 * @param fullFileName
	 *            The name of the file from which OPN data is loaded
	 */
	public static WfOpnFileReader CreateLoadAndClose(FileMgrItf fileMgr,
			String fullFileName)
	{
		// Create the file object
		WfOpnFileReader self = new WfOpnFileReader(fullFileName);
		// Load the file and then close it
		self.Construct(fileMgr);
		// This never throws for a bad file. A failed load sets the error flag and keeps whatever
		// was read before the failure, so callers must check HasError.
		return self;
	}
	
	/** Create an OPN reader for testing */
	public static WfOpnFileReader CreateLoadAndCloseForTesting(
			FileMgrItf fileMgr,
			String fullFileName)
	{
		WfOpnFileReader self = CreateLoadAndClose(fileMgr, fullFileName);
		return self;
	}
	
	/** Open (creating the random access file) */
	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		// Calling this while a file is already open does nothing.
		if (mFile == null)
		{
			mFile = WfRandomAccessFile.Create(fileMgr);
			// Open the random access file
			try
			{
				mFile.Open(mFullPath, TOpenMode.READ);
			}
			catch (IOException e)
			{
				// Reset so that a later Open tries again from scratch instead of keeping a
				// half-opened file.
				mFile = null;
				throw new WfException(e.toString());
			}
		}
	}
	
	/** Close (destroying the random access file) */
	@Override
	public void Close()
	{
		if (mFile != null)
		{
			try
			{
				mFile.Close();
			}
			catch (IOException e)
			{
				// Silently forget
			}
			// Cleared even when closing failed, so the next Open starts afresh.
			mFile = null;
		}
	}
	
	@Override
	public String GetFullPath()
	{
		return mFullPath;
	}
	
	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}
	
	@Override
	public int GetFileId()
	{
		return 0; // Does not know nor care
	}
	
	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullPath);
	}
	
	@Override
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}
	
	public ArrayList<WfOpnRealmRecord> GetAllRealms()
	{
		return mRealms;
	}
	
	@Override
	public boolean HasError()
	{
		return mErrorFlag;
	}
	
	@Override
	public void SetError(boolean isError)
	{
		// Once set, the flag is never cleared by this class.
		mErrorFlag = true;	// Unconditional
	}
	
	private WfOpnFileReader(String fullFileName)
	{
		mFullPath = fullFileName;
	}
	
	private void Construct(FileMgrItf fileMgr)
	{
		boolean result;
		try
		{
			LoadFile(fileMgr);
			result = true;
		}
		catch (Throwable t)
		{
			// Any Throwable, including runtime errors from malformed data, ends up as the error
			// flag. Nothing propagates to the caller.
			if (WfLog.mLevel >= 1)
			{
				WfLog.Err(module, new StringBuilder("Error loading ").append(WeFiComCacheUtils.GetRelativeName(mFullPath))
						.append(": ").append(t.toString()));
			}
			if (WfLog.mLevel >= 1)
			{
				String trace = WfLog.GetStackTraceString(t);
				WfLog.Err(module, trace);
			}
			result = false;
		}
		if (false == result)
		{
			SetError(true);
		}
	}
	
	private void LoadFile(FileMgrItf fileMgr) throws Exception
	{
		try
		{
			// Taken before opening, so the time is recorded even when the file turns out to be
			// unreadable.
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			// Open the file for reading
			Open(fileMgr);
			// Load components
			Load();
		}
		finally // Close random access file
		{
			// This runs whether or not loading succeeded, so the reader holds no open file after
			// construction. All later lookups use only in-memory data.
			Close();
		}
	}
	
	private void Load() throws Exception
	{
		// Load the OPN file indices and data
		mServerTimestamp = mFile.ReadInt64();
		LoadRealmsHeader();
		LoadRecordsHeader();
		LoadStringMap();
		LoadRealms();
		LoadRecords();
		CheckCrc();
	}
	
	private void LoadRealmsHeader() throws Exception
	{
		mRealmRecordSize = mFile.ReadInt32();
		mRealmNumRecords = mFile.ReadInt32();
		mRealmStartPos = mFile.GetFilePointer();
		// For example, start 20, record size 40 and 3 records give an end of 140, so the file must
		// hold at least 140 bytes.
		int endOfRealms = mRealmStartPos + mRealmRecordSize * mRealmNumRecords;
		if (endOfRealms > mFile.GetSize())
		{
			throw new Exception("Realm sequence out of file boundary");
		}
		mFile.Seek(endOfRealms);
	}
	
	private void LoadRealms() throws Exception
	{
		mRealms = new ArrayList<WfOpnRealmRecord>();
		// A record size below the serialization size fails the whole load rather than reading
		// short records.
		VerifyValue("Realm record size", mRealmRecordSize, WfOpnRealmRecord.GetSerializationSize(), 4096);
		VerifyValue("Num of realm records", mRealmNumRecords, 0, 100000);
		
		WfStringMapItf stringMap = mStringMap;
		byte[] buf = new byte[mRealmRecordSize];
		for (int i = 0; i < mRealmNumRecords; i++)
		{
			// Records sit at a fixed stride, so record i starts at start + size * i. For example,
			// start 20, size 40 and i 2 give 100. A size above the serialization size leaves extra
			// bytes in buf.
			mFile.Seek(mRealmStartPos + mRealmRecordSize * i);
			mFile.Read(buf, 0, mRealmRecordSize);
			WfOpnRealmRecord record = WfOpnRealmRecord.Deserialize(i, buf, 0, mRealmRecordSize, stringMap);
			mRealms.add(record);
		}
	}
	
	private void LoadRecords() throws Exception
	{
		// For a duplicate canonical name, the later record replaces the earlier one in this map.
		mRecords = new HashMap<WfStringAdapter, WfOpnRecord>(mNumOpnRecords);
		VerifyValue("OPN record size", mOpnRecordSize, WfOpnRecord.GetSerializationSize(), 4096);
		VerifyValue("Num of OPN records", mNumOpnRecords, 0, 100000);
		
		byte[] buf = new byte[mOpnRecordSize];
		for (int i = 0; i < mNumOpnRecords; i++)
		{
			mFile.Seek(mOpnRecordsStartPos + mOpnRecordSize * i);
			mFile.Read(buf, 0, mOpnRecordSize);
			WfOpnRecord record = WfOpnRecord.Deserialize(i, buf, 0, mOpnRecordSize, mStringMap);
			// Bad records are skipped; the rest are loaded
			AddRecord(record);
		}
	}
	
	private boolean AddRecord(WfOpnRecord record)
	{
		boolean result;
		
		String canonicalName = record.GetCanonicalName();
		// A record whose canonical name does not parse is logged and indexed nowhere.
		WfCanonicalNameItf canon = WfCanonicalName.CreateInterface(canonicalName);
		String err = canon.GetError();
		if (err != null)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(module, new StringBuilder("Cannot add OPN record for \"").append(canonicalName).append("\": ")
						.append(err));
			}
			result = false;
		}
		else // Got a canonical name
		{
			TCanonicalType type = canon.GetType();
			switch (type)
			{
				// Register the WiFi canonical name in the SSID trail below
				case CANON_WIFI:
					AddWifiRecord(canon, record);
					break;
				
				// Register the GSM canonical name in the PLMN trail below
				case CANON_3GPP_GSM:
					AddGsmRecord(canon, record);
					break;
				
				// Register the CDMA canonical name in the SID trail below
				case CANON_3GPP2_CDMA:
					AddCdmaRecord(canon, record);
					break;
				
				// This would be a logical error
				default:
					if (WfLog.mLevel >= 2)
					{
						WfLog.Warn(module, new StringBuilder("Unknown OPN type for \"").append(canonicalName).append("\": ")
								.append(type));
					}
					// The early return keeps an unknown type out of the name map as well.
					result = false;
					return result;
			}
			
			// Also index the record by its canonical name
			WfStringAdapter adapter = WfStringAdapter.Create(canonicalName);
			mRecords.put(adapter, record);
			result = true;
		}
		
		return result;
	}
	
	private void AddWifiRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// Create the WiFi trail if needed
		if (mWifiRecords == null)
		{
			WfOpnPickSsid wifiRecords = WfOpnPickSsid.Create();
			mWifiRecords = wifiRecords;
		}
		// Add the given record into the WiFi trail
		mWifiRecords.AddRecord(canon, record);
	}
	
	private void AddGsmRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// Create the GSM trail if needed
		if (mGsmRecords == null)
		{
			WfOpnPickPlmn gsmRecords = WfOpnPickPlmn.Create();
			mGsmRecords = gsmRecords;
		}
		// Add the given record into the GSM trail
		mGsmRecords.AddRecord(canon, record);
	}
	
	private void AddCdmaRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// Create the CDMA trail if needed
		if (mCdmaRecords == null)
		{
			WfOpnPickSid gsmRecords = WfOpnPickSid.Create();
			mCdmaRecords = gsmRecords;
		}
		// Add the given record into the CDMA trail
		mCdmaRecords.AddRecord(canon, record);
	}
	
	private void LoadRecordsHeader() throws Exception
	{
		mOpnRecordSize = mFile.ReadInt32();
		mNumOpnRecords = mFile.ReadInt32();
		mOpnRecordsStartPos = mFile.GetFilePointer();
		// These are checked before the end position is computed. The bounds keep the product at
		// most 4096 * 100000, which is within int range.
		VerifyValue("OPN record size", mOpnRecordSize, WfOpnRecord.GetSerializationSize(), 4096);
		VerifyValue("Num of OPN records", mNumOpnRecords, 0, 100000);
		// For example, start 300, size 64 and 10 records give an end of 940.
		int endOfRecords = mOpnRecordsStartPos + mOpnRecordSize * mNumOpnRecords;
		if (endOfRecords > mFile.GetSize())
		{
			throw new Exception("OPN record sequence out of file boundary");
		}
		mFile.Seek(endOfRecords);
	}
	
	private void LoadStringMap() throws Exception
	{
		int size = mFile.ReadInt32();
		int numStrings = mFile.ReadInt32();
		// The file pointer is now pointing to the first string of the map
		int start = mFile.GetFilePointer();
		// The size is the byte length of the whole map, and numStrings is the count of strings in
		// it.
		int endOfMap = start + size;
		if (endOfMap > mFile.GetSize())
		{
			throw new Exception("String map is out of file boundaries");
		}
		// Create a file-based string map
		WfFileStringMap fileStringMap = WfFileStringMap.Create(mFile, start, size, numStrings);
		// Make the life easier by converting to a memory-based string map
		mStringMap = fileStringMap.ToMemory();
		// Skip to the next record in the file (which is the CRC)
		mFile.Seek(start + size);
	}
	
	private void CheckCrc() throws EOFException, IOException
	{
		// Read past the CRC; it is not verified
		mFile.ReadInt64();
	}
	
	public WfOpnRealmRecord GetOpnRealmRecord(int index)
	{
		WfOpnRealmRecord record;
		
		// An out-of-range index marks the whole file as in error and returns null rather than
		// throwing.
		if ((index < 0) || (index >= mRealms.size()))
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(module, new StringBuilder("Got request for realm record, which does not exist: index=")
						.append(index).append(". Assuming file is corrupted"));
			}
			SetError(true);
			record = null;
		}
		else
		{
			record = mRealms.get(index);
		}
		
		return record;
	}
	
	/**
	 * Get OPN for the given canonical name.
	 * 
	 * @param canonicalName
	 *            A canonical name as a string
	 * @return OPN record if found matching OPN, null otherwise.
	 */
	public WfOpnRecord GetOpnByCanonicalName(String canonicalName) throws Exception
	{
		// A null name throws NullPointerException.
		String key = canonicalName.toLowerCase();
		
		// Wrap the key so it can be used for the map lookup
		WfStringAdapter adapter = WfStringAdapter.Create(key);
		WfOpnRecord record = mRecords.get(adapter);
		return record;
	}
	
	/**
	 * Get OPN record for the given access point.
	 * 
	 * @param ap
	 *            The WiFi access point
	 * @return OPN record if found matching OPN, null otherwise.
	 */
	public WfOpnRecord GetWifiRecord(AccessPointItf ap)
	{
		// Returns null when no WiFi record was loaded.
		return (mWifiRecords == null ? null : mWifiRecords.PickRecord(ap));
	}
	
	/**
	 * Find an OPN record for a WiFi place
	 * */
	public WfOpnRecord GetWifiRecord(WfWifiPlaceItf place)
	{
		return (mWifiRecords == null ? null : mWifiRecords.PickRecord(place));
	}
	
	/**
	 * Get OPN record for the given PLMN MCC-MNC or SID SysID/SysNID.
	 * 
	 * @param cellData
	 *            Cellular data, as GSM or CDMA
	 * @return OPN record if found matching OPN, null otherwise.
	 */
	public WfOpnRecord GetCellRecord(WfCellItf cellData)
	{
		WfOpnPickCellItf records;
		WfOpnRecord record;
		
		TCellTech tech = cellData.GetTech();
		// Only GSM and CDMA cells are looked up. Any other technology returns null.
		switch (tech)
		{
			case CTC_GSM:
				records = mGsmRecords;
				if (records == null)
				{
					record = null;		// Failed
				}
				else
				{
					record = records.PickRecord(cellData);
				}
				break;
			case CTC_CDMA:
				records = mCdmaRecords;
				if (records == null)
				{
					record = null;		// Failed
				}
				else
				{
					record = records.PickRecord(cellData);
				}
				break;
			default:
				record = null;
		}
		
		return record;
	}
	
	/**
	 * Both bounds are inclusive.
	 */
	private static void VerifyValue(String what, int value, int min, int max) throws WfException
	{
		if (value < min)
		{
			throw new WfException(what + " is too small: " + value + ". Should be at least " + min + ". Probably an old file.");
		}
		if (value > max)
		{
			throw new WfException(what + " is too big: " + value + ". Maximum is " + max);
		}
	}

	private static final String module = "OpnFile";
	private String mFullPath;
	private long mModificationTimeOnLocalFileSystem;
	private WfStringMapItf mStringMap;
	private WfOpnPickWifiItf mWifiRecords;
	private WfOpnPickCellItf mGsmRecords;
	private WfOpnPickCellItf mCdmaRecords;
	private int mNumOpnRecords;
	private int mOpnRecordsStartPos;
	private int mOpnRecordSize;
	private int mRealmRecordSize;
	private int mRealmNumRecords;
	private int mRealmStartPos;
	private long mServerTimestamp;
	private WfRandomAccessFile mFile;
	private boolean mErrorFlag;	// Error encountered when processing this file
	private ArrayList<WfOpnRealmRecord> mRealms;
	private HashMap<WfStringAdapter, WfOpnRecord> mRecords;
}
