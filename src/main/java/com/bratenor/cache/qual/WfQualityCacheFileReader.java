/*
 * Reads an encrypted quality cache file and looks up records by BSSID. Load reads a 4-byte header
 * length, a 16-byte IV and the encrypted header, decrypts the header, then walks it with a running
 * offset to fill the configuration fields and an index of each block's first BSSID. After the
 * header come fixed-size encrypted blocks, each preceded by its own IV. GetRecord binary-searches
 * the index for a block, decrypts only that block into shared buffers, and binary-searches its
 * sorted records. Lookups reuse the same file position, IV array, cipher and buffers, so
 * concurrent calls on one instance would overwrite each other's state.
 */
package com.bratenor.cache.qual;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfTimeSlice;
import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.qual.TNetTech;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

public class WfQualityCacheFileReader implements WfCacheFileItf
{
	private static final String mModule = "QualCache";

	/**
	 * Every IV in the file, the header's and each block's, is read as exactly this many bytes.
	 */
	private final static int IV_LENGTH = 16;
	// Should be enough to hold all the header fields (see below).
	private final static int MAX_HEADER_SIZE = 32 * 1024;
	// This is used for maximum block.
	private final static int MAX_BLOCK_SIZE = 32 * 1024;
	// Upper bound for the size of a block index item.
	private final static int MAX_INDEX_ITEM_SIZE = 256;
	// Should be enough to hold all the fields (see below).
	private final static int MAX_RECORD_SIZE = 256;
	
	private WfRandomAccessFile mFile;
	private String mFullPath;
	private long mServerTimestamp;
	/**
	 * Holds the header IV during Load; DecryptBlock then overwrites it with each block's IV.
	 */
	private byte mIv[] = new byte[IV_LENGTH];
	private int mPid;
	private int mRecordSize;
	private int mEncryptedBlockSize;
	/**
	 * Length of the last block when positive; zero means the last block is full size.
	 */
	private int mEncryptedRemainderBlockSize;
	private int mNumBlocks;
	// Offset of the first block
	private int mBodyOffset;
	/**
	 * First BSSID of each block in file order; FindBlockIndex assumes they ascend.
	 */
	private ArrayList<Bssid> mBlockIndex;
	private int mOrigMaxQ;
	private int mMaxQw;
	private int mMaxQc;
	private ArrayList<Integer> mTechDefaults;
	private int mWiFiRssiScore;
	private int mCellRssiScore;
	private ArrayList<WfTimeSlice> mTimeSlices;
	private WfCipherItf mCipher;
	private WfSecretKeySpecItf mKey;
	/**
	 * Both buffers are sized to a full encrypted block once the header is parsed; mPlainBuffer
	 * holds the most recently decrypted block, and record deserialization reads from it.
	 */
	private byte[] mDecryptBuffer;
	private byte[] mPlainBuffer;
	/**
	 * Plaintext header length returned by DoFinal; it bounds every header parse step.
	 */
	private int mHeaderLength;
	private int mParseOffset;
	/**
	 * Once set, GetRecord returns null without touching the file.
	 */
	private boolean mErrorFlag;
	private int mBlockHeaderSize;
	private int mIndexItemSize;
	private long mModificationTimeOnLocalFileSystem;
	
	/**
	 * These factors keep 100 only when header parsing stops before reaching them.
	 */
	private int mPublicF = 100;
	private int mPrivateF = 100;
	private int mNationalRoamingF = 100;
	private int mInternationalRoamingF = 100;
	private int mOpnOwnF = 100;
	private int mOpnPartnerF = 100;
	private int mOpnCompetitorF = 100;
	private int mOpnCorporateF = 100;
	private int mCellCongestionF = 100;
	private int mOpexF = 100;
	private int mCapexF = 100;
	private int mWifiF = 100;
	private int mCellF = 100;
	private float mMaxOpex;
	private float mMaxCapex;
	private int mWifiRssiMin;
	private int mWifiRssiMax;
	private int mCellRssiMin;
	private int mCellRssiMax;
	
	/**
	 * Stores only the path and crypto objects; the file is opened and loaded by CreateAndOpen.
	 */
	private WfQualityCacheFileReader(String fullPath, WfCipherItf cipher, WfSecretKeySpecItf key)
	{
		mFullPath = fullPath;
		mCipher = cipher;
		mKey = key;
	}

	/**
	 * Plain cast; an argument of any other implementation raises ClassCastException.
	 */
	public static WfQualityCacheFileReader UpCast(WfCacheFileItf csf)
	{
		WfQualityCacheFileReader qcr = (WfQualityCacheFileReader)csf;
		return qcr;
	}
	
	/**
	 * Never throws for a bad or unreadable file: Construct logs the failure and sets the error
	 * flag, so callers must check HasError.
	 */
	public static WfQualityCacheFileReader CreateAndOpen(FileMgrItf fileMgr, String fullPath, WfCipherItf cipher,
			WfSecretKeySpecItf key)
	{
		WfQualityCacheFileReader qcr = new WfQualityCacheFileReader(fullPath, cipher, key);
		qcr.Construct(fileMgr);
		return qcr;
	}

	/**
	 * Builds an AES/CBC/PKCS5Padding cipher and a key from a fixed built-in byte array through the
	 * global factory, then opens normally.
	 */
	public static WfQualityCacheFileReader CreateAndOpenForTesting(FileMgrItf fileMgr, String fullPath) throws WfException
	{
		byte[] rawAesKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		WfEncFactoryItf crypt = WfEncGlobals.GetFactory();
		WfSecretKeySpecItf key = crypt.CreateSecretKeySpec(rawAesKey, 0, rawAesKey.length, "AES");
		WfCipherItf cipher = crypt.CreateCipher("AES/CBC/PKCS5Padding");
		WfQualityCacheFileReader crf = CreateAndOpen(fileMgr, fullPath, cipher, key);
		return crf;
	}
	
	
	/**
	 * Does nothing if already open; on IOException mFile is reset to null so a later call can
	 * retry.
	 */
	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		if (null == mFile)
		{
			mFile = WfRandomAccessFile.Create(fileMgr);
			try
			{
				mFile.Open(mFullPath, TOpenMode.READ);
			}
			catch (IOException e)
			{
				mFile = null;
				throw new WfException(e.toString());
			}
		}
	}

	/**
	 * Close failures are ignored; clearing mFile lets Open reopen the file later.
	 */
	@Override
	public void Close()
	{
		if (null != mFile)
		{
			try {
				mFile.Close();
			} catch (IOException e) {
				// Ignore
			}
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
		return 0;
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
	
	public int GetPid()
	{
		return mPid;
	}
	
	/**
	 * Returns null when the error flag is set, when the BSSID sorts before the first block, or
	 * when its block lacks it. Any failure while reading the block sets the error flag, so later
	 * calls return null, then is logged and rethrown with the path prepended.
	 */
	public WfQualityCacheRecord GetRecord(Bssid bssid) throws WfException
	{
		WfQualityCacheRecord ret = null;
		
		if (!HasError())
		{
			int blockIndex = FindBlockIndex(bssid);
			if (blockIndex < 0)
			{
				ret = null;
			}
			else
			{
				try
				{
					ret = FindInBlock(bssid, blockIndex);
				}
				catch (Throwable t)
				{
					// Mark the file as faulty, log and rethrow.
					SetError(true);
					if (WfLog.mLevel >= 1)
						WfLog.Err(mModule, "Error in " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + t.toString());
					if (WfLog.mLevel >= 1)
						WfLog.Err(mModule, WfLog.GetStackTraceString(t));
					Throw(t);
				}
			}
		}		
		
		return ret;
	}
	
	public int GetOrigMaxQ()
	{
		return mOrigMaxQ;
	}
	
	public int GetMaxQw()
	{
		return mMaxQw;
	}

	
	public int GetMaxQc()
	{
		return mMaxQc;
	}
	
	public int GetDefaultHw()
	{
		return GetDefaultH(TNetTech.TNT_WiFi);
	}
	
	public int GetDefaultHc()
	{
		return GetDefaultH(TNetTech.TNT_UnknownCell);
	}
	
	/**
	 * Indexes by ordinal into the list from ReadTechDefaults, which has one entry per TNetTech
	 * value before TNT_NUMBER_OF_ITEMS.
	 */
	public int GetDefaultH(TNetTech tnt)
	{
		// It's a programming error if this fails with out-of-bounds.
		Integer h = mTechDefaults.get(tnt.ordinal());
		return h;
	}
	
	public int GetWiFiRssiScore()
	{
		return mWiFiRssiScore;
	}
	
	public int GetCellRssiScore()
	{
		return mCellRssiScore;
	}
	
	public ArrayList<WfTimeSlice> GetTimeSlices()
	{
		return mTimeSlices;
	}
	
	public int GetPublicF() {
		return mPublicF;
	}

	public int GetPrivateF() {
		return mPrivateF;
	}

	public int GetNationalRoamingF() {
		return mNationalRoamingF;
	}

	public int GetInternationalRoamingF() {
		return mInternationalRoamingF;
	}

	public int GetOpnOwnF() {
		return mOpnOwnF;
	}

	public int GetOpnPartnerF() {
		return mOpnPartnerF;
	}

	public int GetOpnCompetitorF() {
		return mOpnCompetitorF;
	}

	public int GetOpnCorporateF() {
		return mOpnCorporateF;
	}

	public int GetCongestionF() {
		return mCellCongestionF;
	}

	public int GetOpexF() {
		return mOpexF;
	}

	public int GetCapexF() {
		return mCapexF;
	}

	public int GetWifiF() {
		return mWifiF;
	}

	public int GetCellF() {
		return mCellF;
	}
	
	public float GetMaxOpex() {
		return mMaxOpex;
	}

	public float GetMaxCapex() {
		return mMaxCapex;
	}

	public int GetWifiRssiMin() {
		return mWifiRssiMin;
	}

	public int GetWifiRssiMax() {
		return mWifiRssiMax;
	}

	public int GetCellRssiMin() {
		return mCellRssiMin;
	}

	public int GetCellRssiMax() {
		return mCellRssiMax;
	}

	/**
	 * Decrypts blocks in index order, so records come out in file order; a failure in any block
	 * discards the list and throws the wrapped exception.
	 */
	public ArrayList<WfQualityCacheRecord> GetAllRecords() throws WfException
	{
		ArrayList<WfQualityCacheRecord> lst = new ArrayList<WfQualityCacheRecord>();
		
		int numBlocks = mBlockIndex.size();
		for (int blockIndex = 0; blockIndex < numBlocks; ++blockIndex)
		{
			try
			{
				int blockLength = DecryptBlock(blockIndex);
				AddAllBlockRecords(lst, blockLength);
			}
			catch (Throwable t)
			{
				Throw(t);
			}
		}
		
		return lst;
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
	
    private void AddAllBlockRecords(ArrayList<WfQualityCacheRecord> lst, int blockLength) throws IOException
    {
		// Starts after the block header and stops when a whole record no longer fits. With
		// blockLength 1000, header 8 and record size 32, offsets run 8, 40, ..., 968, giving 31
		// records.
		for (int offset = mBlockHeaderSize; offset + mRecordSize <= blockLength; offset += mRecordSize)
		{
			WfQualityCacheRecord rec = WfQualityCacheRecord.Deserialize(mPlainBuffer, offset, mRecordSize);
			lst.add(rec);
		}    	
    }

	/**
	 * The lists exist before loading, so after a failed load FindBlockIndex sees an empty index
	 * and returns -1, and GetTimeSlices returns an empty list.
	 */
	private void Construct(FileMgrItf fileMgr)
	{
		mBlockIndex = new ArrayList<Bssid>();
		mTimeSlices = new ArrayList<WfTimeSlice>();
		
		try
		{
			LoadFile(fileMgr);
		}
		catch (Throwable t)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err(mModule, "Error loading " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + t.toString());
			if (WfLog.mLevel >= 1)
				WfLog.Err(mModule, WfLog.GetStackTraceString(t));
			SetError(true);
		}
	}

	/**
	 * Any failure closes the file before rethrowing, so no handle stays open on a bad file.
	 */
	private void LoadFile(FileMgrItf fileMgr) throws WfException
	{
		try
		{
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			Open(fileMgr);
			Load();
		}
		catch (Throwable t)
		{
			Close();
			Throw(t);
		}
	}

	private void Load() throws IOException, WfException
	{
		int headerLength = mFile.ReadInt32();
	
		if (headerLength > MAX_HEADER_SIZE)
		{
			throw new WfException("Header file length too long: " + headerLength);
		}
		
		// 4 bytes of length plus the 16-byte IV plus the header: a 512-byte header puts the first
		// block at 532.
		mBodyOffset = 20 + headerLength; 
		
		// Read header IV
		ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "HeaderIV");
		
		// Read encrypted header
		byte encryptedHeader[] = AllocateByteArray(headerLength);
		ReadOrThrow(mFile, encryptedHeader, 0, headerLength, "Header");
		
		byte header[] = AllocateByteArray(headerLength);
		
		// The header uses its own IV; DoFinal's result is the plaintext length after padding is
		// removed, which becomes the parse limit.
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
		mHeaderLength = mCipher.DoFinal(encryptedHeader, 0, encryptedHeader.length, header, 0, header.length);
		
		ParseHeader(header);
	}
	
	/**
	 * Field order must match the file exactly. The buffers are allocated last because their size
	 * comes from the parsed block size.
	 */
	private void ParseHeader(byte[] header) throws WfException
	{
		mParseOffset = 0;
		ParseGenericHeaderFields(header);
		ParseQualityCacheSpecificHeaderFields(header);
		
		AllocateDecryptionBuffer();
	}

	private void ParseGenericHeaderFields(byte[] header) throws WfException
	{
		// Eight bytes of timestamp followed by seven 32-bit fields, 36 bytes in all, before the
		// index items.
		mServerTimestamp = ParseInt64(header);
		mPid = ParseInt32(header);
		mRecordSize = ParseInt32(header);
		mIndexItemSize = ParseInt32(header);
		mNumBlocks = ParseInt32(header);
		mEncryptedBlockSize = ParseInt32(header);
		mEncryptedRemainderBlockSize = ParseInt32(header);
		mBlockHeaderSize = ParseInt32(header);
		
		int knownRecordSize = WfQualityCacheRecord.GetSerializationSize();
		VerifyValue("Record size", mRecordSize, knownRecordSize, MAX_RECORD_SIZE);
		// A block must hold at least one record.
		VerifyValue("Block size", mEncryptedBlockSize, knownRecordSize, MAX_BLOCK_SIZE);
		// Index item starts with the 6-byte BSSID; any extra bytes are skipped.
		VerifyValue("Index item size", mIndexItemSize, 6, MAX_INDEX_ITEM_SIZE);
		// Keeps the last block within the buffers sized by mEncryptedBlockSize.
		VerifyValue("Remainder size", mEncryptedRemainderBlockSize, 0, mEncryptedBlockSize);
		VerifyValue("Block header size", mBlockHeaderSize, 0, MAX_INDEX_ITEM_SIZE);
		
		// Bytes after the BSSID in each index item; with an item size of 8, two bytes are skipped
		// per block.
		int bigIndexSize = mIndexItemSize - 6;
		for (int i = 0; i < mNumBlocks; ++i)
		{
			Bssid bssid = ParseBssid(header);
			mBlockIndex.add(bssid);
			for (int ia = 0; ia < bigIndexSize; ++ia)
				ParseInt8(header);
		}
	}
	
	/**
	 * Both bounds are inclusive.
	 */
	private static void VerifyValue(String valueName, int value, int lowerBound, int upperBound) throws WfException
	{
		if (lowerBound > value)
			throw new WfException(valueName + " is too small: " + value + ". Should be at least " + lowerBound
					+ ". Probably an old file.");
		if (upperBound < value)
			throw new WfException(valueName + " is too big: " + value + ". Maximum is " + upperBound);
	}
	
	private void ParseQualityCacheSpecificHeaderFields(byte[] header) throws WfException
	{
		mOrigMaxQ = ParseInt32(header);
		mMaxQw = ParseInt32(header);
		mMaxQc = ParseInt32(header);
		ReadTechDefaults(header);
		
		mWiFiRssiScore = ParseInt8(header);
		mCellRssiScore = ParseInt8(header);
		
		// A single unsigned byte, so at most 255 slices, each encoded as a start-hour byte then an
		// end-hour byte.
		int numTimeSlices = ParseInt8(header);
		mTimeSlices.clear();
		
		for (int i = 0; i < numTimeSlices; ++i)
		{
			int startHour = ParseInt8(header);
			int endHour = ParseInt8(header);
			mTimeSlices.add(WfTimeSlice.GetInstance(startHour, endHour));
		}
		
		mPublicF = ParseInt32(header);
		mPrivateF = ParseInt32(header);
		mNationalRoamingF = ParseInt32(header);
		mInternationalRoamingF = ParseInt32(header);
		mOpnOwnF = ParseInt32(header);
		mOpnPartnerF = ParseInt32(header);
		mOpnCompetitorF = ParseInt32(header);
		mOpnCorporateF = ParseInt32(header);
		mCellCongestionF = ParseInt32(header);
		mOpexF = ParseInt32(header);
		mCapexF = ParseInt32(header);
		mWifiF = ParseInt32(header);
		mCellF = ParseInt32(header);
		mMaxOpex = ParseFloat32(header);
		mMaxCapex = ParseFloat32(header);
		mWifiRssiMin = ParseInt32(header);
		mWifiRssiMax = ParseInt32(header);
		mCellRssiMin = ParseInt32(header);
		mCellRssiMax = ParseInt32(header);
	}
	
	/**
	 * Reads one unsigned byte per technology, in ordinal order.
	 */
	private void ReadTechDefaults(byte[] header) throws WfException
	{
		int numTechs = TNetTech.TNT_NUMBER_OF_ITEMS.ordinal();
		mTechDefaults = new ArrayList<Integer>(numTechs);
		for (int i = 0; i < numTechs; ++i)
		{
			int h = ParseInt8(header);
			Integer defaultH = new Integer(h);
			mTechDefaults.add(defaultH);
		}
	}

	/**
	 * Big-endian: the first byte goes to the highest 8 bits.
	 */
	private long ParseInt64(byte[] b) throws WfException
	{
		VerifyHeaderBytes(8);
				
		long val;
		val =	((long)b[mParseOffset++] & 0xffL) << 56;
		val |=	((long)b[mParseOffset++] & 0xffL) << 48;
		val |=	((long)b[mParseOffset++] & 0xffL) << 40;
		val |=	((long)b[mParseOffset++] & 0xffL) << 32;
		val |=	((long)b[mParseOffset++] & 0xffL) << 24;
		val |=	((long)b[mParseOffset++] & 0xffL) << 16;
		val |=	((long)b[mParseOffset++] & 0xffL) << 8;
		val |=	((long)b[mParseOffset++] & 0xffL);
		
		return val;
	}

	private int ParseInt32(byte[] b) throws WfException
	{
		VerifyHeaderBytes(4);
		int val;
		
		// Masking with 0xff stops sign extension: without it, byte 0xFF would become -1 and fill
		// the upper bits. Bytes 00 00 01 02 give 258.
		val =	(b[mParseOffset++] & 0xff) << 24;
		val |=	(b[mParseOffset++] & 0xff) << 16;
		val |=	(b[mParseOffset++] & 0xff) << 8;
		val |=	(b[mParseOffset++] & 0xff);
		
		return val;
	}	
	
	private float ParseFloat32(byte[] b) throws WfException
	{
		int intBits = ParseInt32(b);
		// The four bytes are taken as raw IEEE 754 single-precision bits.
		float floatVal = Float.intBitsToFloat(intBits);
		return floatVal;
	}
	
	private int ParseInt8(byte[] b) throws WfException
	{
		VerifyHeaderBytes(1);
		// Unsigned, so the result is always 0 to 255.
		int val = b[mParseOffset++] & 0xff;
		return val;
	}	

	private Bssid ParseBssid(byte[] b) throws WfException
	{
		VerifyHeaderBytes(6);
		Bssid bssid = new Bssid(b, mParseOffset, 6);
		mParseOffset += 6;
		return bssid;
	}	

	/**
	 * Checks against the decrypted length, so a short or corrupted header raises WfException and
	 * parsing stops before running past the data.
	 */
	private void VerifyHeaderBytes(int len) throws WfException
	{
		if (UnreadHeaderBytes() < len)
			throw new WfException("Corrupted quality file: Header size is smaller than expected");
	}

	private int UnreadHeaderBytes()
	{
		return mHeaderLength - mParseOffset;
	}
	
	/**
	 * A short read counts as failure; there is no retry for partial reads.
	 */
	private void ReadOrThrow(WfRandomAccessFile raf, byte[] b, int off, int len, String eleName) throws IndexOutOfBoundsException, IOException, WfException
	{
		int numRead = raf.Read(b, off, len);
		if (numRead != len)
			throw new WfException("Could not read " + eleName + ": Expected " + len + " bytes, but got " + numRead);			
	}
	
	/**
	 * Always throws, and never returns normally: the message gets the file path as a prefix and
	 * the original throwable is kept as the cause.
	 */
	private void Throw(Throwable t) throws WfException
	{
		StringBuilder sb = new StringBuilder(mFullPath);
		sb.append(": ");
		sb.append(t.toString());
		WfException exc = new WfException(sb.toString());
		exc.initCause(t);
		throw exc;
	}
	
	private byte[] AllocateByteArray(int size)
	{
		byte[] arr = new byte[size];
		return arr;
	}
	
	/**
	 * Returns the last block whose first BSSID is not above the target, or -1 if the target sorts
	 * before every block. With first BSSIDs 10, 20, 30 and target 25: i=1, 25 is not below 20 and
	 * is below 30, so 1. For target 5: i=1 sets end to 0, i=0 sets end to -1, giving -1.
	 */
	private int FindBlockIndex(Bssid bssid)
	{
		int ret = -1;
		
		int lastBlockIndex = mBlockIndex.size() - 1;
		
		int startIndex = 0;
		int endIndex = lastBlockIndex;
		
		while (startIndex <= endIndex)
		{
			int i = (startIndex + endIndex) / 2;
			Bssid firstBssid = mBlockIndex.get(i);
			int cmp = bssid.Compare(firstBssid); 
			if (cmp < 0)
				endIndex = i - 1;
			else
			// Return the last block whose first BSSID is not above the target BSSID
			if (i >= lastBlockIndex)
			{
				ret = i;
				break;
			}
			else
			{
				Bssid firstBssid2 = mBlockIndex.get(i + 1);
				int cmp2 = bssid.Compare(firstBssid2);
				if (cmp2 < 0)
				{
					ret = i;
					break;
				}
				else
					startIndex = i + 1;
			}
		}
		
		return ret;
	}
	
	private WfQualityCacheRecord FindInBlock(Bssid bssid, int blockIndex) throws WfException, IndexOutOfBoundsException, IOException
	{
		WfQualityCacheRecord rec = null;
		
		int blockLength = DecryptBlock(blockIndex);
		rec = SearchInBlock(bssid, blockLength);
		
		return rec;
	}

	/**
	 * Only the last block may be shorter, and only when a remainder size was given.
	 */
	private int EncryptedBlockLength(int blockIndex)
	{
		int length = mEncryptedBlockSize;
		if ((blockIndex == (mNumBlocks - 1)) && (0 < mEncryptedRemainderBlockSize))
			length = mEncryptedRemainderBlockSize;
		
		return length;
	}
	
	/**
	 * Seeks to the block, reads its IV and ciphertext, then reinitializes the cipher because each
	 * block is decrypted independently from its own IV. Returns the plaintext length, which is
	 * shorter than the ciphertext once padding is removed.
	 */
	private int DecryptBlock(int blockIndex) throws IndexOutOfBoundsException, IOException, WfException
	{
		int blockOffset = BlockOffset(blockIndex);
		mFile.Seek(blockOffset);
		
		ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "Block IV");
		int encryptedBlockLength = EncryptedBlockLength(blockIndex);
		ReadOrThrow(mFile, mDecryptBuffer, 0, encryptedBlockLength, "Block");

		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
		int plainLength = mCipher.DoFinal(mDecryptBuffer, 0, encryptedBlockLength, mPlainBuffer, 0, encryptedBlockLength);
		
		return plainLength;
	}
	
	/**
	 * Each block slot is IV plus a full block; with body offset 532 and block size 4096, block 2
	 * starts at 532 + 4112 * 2 = 8756. Only the last block can be shorter, so earlier offsets are
	 * unaffected.
	 */
	private int BlockOffset(int blockIndex)
	{
		return mBodyOffset + (mEncryptedBlockSize + IV_LENGTH) * blockIndex;
	}
	
	/**
	 * Records must be sorted by BSSID, and only the first 6 bytes of each record are compared.
	 * Trailing bytes too few for a whole record are ignored: a 1000-byte block with an 8-byte
	 * header and 32-byte records searches 31 records.
	 */
	private WfQualityCacheRecord SearchInBlock(Bssid bssid, int length) throws IOException
	{
		WfQualityCacheRecord rec = null;
		
		int payloadSize = length - mBlockHeaderSize; 
		int numRecords = payloadSize / mRecordSize;
		int startIndex = 0;
		int endIndex = numRecords - 1;
		while (startIndex <= endIndex)
		{
			int i = ((startIndex + endIndex) / 2);
			
			int recordPos = mBlockHeaderSize + (i * mRecordSize);
			
			int cmpBssids = bssid.Compare(mPlainBuffer, recordPos, 6);
			
			if (0 == cmpBssids)
			{
				rec = WfQualityCacheRecord.Deserialize(mPlainBuffer, recordPos, mRecordSize);
				break;
			}
			else
			if (cmpBssids < 0)
				endIndex = i - 1;
			else
				startIndex = i + 1;
		}
		
		return rec;
	}
	
	/**
	 * A full block size is enough for the plaintext, because decryption never yields more bytes
	 * than the ciphertext.
	 */
	private void AllocateDecryptionBuffer()
	{
		mDecryptBuffer = AllocateByteArray(mEncryptedBlockSize);
		mPlainBuffer = AllocateByteArray(mEncryptedBlockSize);
	}
}
