/*
 * Reads an encrypted cache file of per-BSSID records. At construction it reads a length-prefixed
 * AES header holding sizes, a server timestamp, a pid and one BSSID per block, which forms a block
 * index. A lookup binary-searches that index to pick a block, seeks to the block, decrypts it with
 * the block's own IV into a shared plain buffer, and then binary-searches the fixed-size records
 * inside it. Every decryption reuses one cipher, one key, one IV array and two buffers sized from
 * the header, so each decrypt overwrites the previous block's data. Load failures are logged and
 * set the error flag; CreateAndOpen does not throw them.
 */
package com.bratenor.cache.pub;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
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
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

public class WfPublicCacheFileReader implements WfCacheFileItf
{
    /**
     * Upper bounds that VerifyValue applies to header fields before those fields size buffers or
     * drive parsing.
     */
    private static final int MAX_HEADER_SIZE = 32 * 1024;
    private static final int MAX_RECORD_SIZE = 256;
    private static final int MAX_INDEX_ITEM_SIZE = 256;
    private static final int MAX_BLOCK_SIZE = 32 * 1024;
    /**
     * Every IV is this long: one comes before the encrypted header and one before each block. The
     * literal 16 used in reads and Init calls matches it.
     */
    private static final int IV_LENGTH = 16;
    private static final String mModule = "Public Cache";

    /**
     * A plain cast, so the language throws ClassCastException if the cache is some other
     * implementation of the interface.
     */
    public static WfPublicCacheFileReader UpCast(WfCacheFileItf cache)
    {
        WfPublicCacheFileReader ret = (WfPublicCacheFileReader)cache;
        return ret;
    }

    /**
     * Construct catches every load failure, so the returned reader may be unusable; callers must
     * check HasError before calling lookups.
     */
    public static WfPublicCacheFileReader CreateAndOpen(FileMgrItf fileMgr, String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key)
    {
        WfPublicCacheFileReader ret = new WfPublicCacheFileReader(fullFileName, cipher, key);
        ret.Construct(fileMgr);
        return ret;
    }

    public static WfPublicCacheFileReader CreateAndOpenForTesting(FileMgrItf fileMgr, String fullFileName)
        throws WfException
    {
        // Placeholder test key material
        byte [] keyMaterial = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };
        WfEncFactoryItf encFactory = WfEncGlobals.GetFactory();
        // Takes 16 bytes from offset 0 as an AES key and pairs it with a CBC cipher using PKCS5
        // padding, which matches the 16-byte IVs read from the file.
        WfSecretKeySpecItf key = encFactory.CreateSecretKeySpec(keyMaterial, 0, 16, "AES");
        WfCipherItf cipher = encFactory.CreateCipher("AES/CBC/PKCS5Padding");
        WfPublicCacheFileReader ret = CreateAndOpen(fileMgr, fullFileName, cipher, key);
        return ret;
    }

    /**
     * Does nothing if a file is already open. If opening fails, the field is reset to null so a
     * later call can try again.
     */
    public void Open(FileMgrItf fileMgr)
        throws WfException
    {
        if (mFile == null)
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
     * Close errors are swallowed, but mFile is always cleared so Open can reopen later. GetRecord
     * and GetAllRecords need the file open.
     */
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
            }
            mFile = null;
        }
    }

    public String GetFullPath()
    {
        return mFullPath;
    }

    public long GetModificationTimeOnLocalFileSystem()
    {
        return mModificationTimeOnLocalFileSystem;
    }

    /**
     * Always returns 0 for this reader.
     */
    public int GetFileId()
    {
        return 0;
    }

    public String GetRelativeName()
    {
        String ret = WeFiComCacheUtils.GetRelativeName(mFullPath);
        return ret;
    }

    public long GetServerTimeStamp()
    {
        return mServerTimestamp;
    }

    public boolean HasError()
    {
        return mErrorFlag;
    }

    public void SetError(boolean isError)
    {
        mErrorFlag = isError;
    }

    public int GetPid()
    {
        return mPid;
    }

    /**
     * Returns null when the BSSID sorts before the first index entry or is absent from the chosen
     * block. Read and decrypt failures set the error flag, are logged, and are rethrown with the
     * path.
     */
    public WfPublicCacheBssidRecord GetRecord(Bssid bssid)
        throws WfException
    {
        WfPublicCacheBssidRecord ret = null;
        int blockIndex = FindBlockIndex(bssid);
        if (blockIndex < 0)
        {
            return null;
        }
        try
        {
            ret = FindInBlock(bssid, blockIndex);
        }
        catch (Throwable t)
        {
            SetError(true);
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err(mModule, "Error in " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + t.toString());
            }
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err(mModule, WfLog.GetStackTraceString(t));
            }
            Throw(t);
        }
        return ret;
    }

    /**
     * Decrypts blocks in index order and appends their records in file order. Any failure aborts
     * the call and drops the records gathered so far.
     */
    public ArrayList<WfPublicCacheBssidRecord> GetAllRecords()
        throws WfException
    {
        ArrayList<WfPublicCacheBssidRecord> ret = new ArrayList<WfPublicCacheBssidRecord>();

        int numBlocks = mBlockIndex.size();

        for (int iBlock = 0; iBlock < numBlocks; iBlock++)
        {
            try
            {
                int decryptedBytes = DecryptBlock(iBlock);
                AddAllBlockRecords(ret, decryptedBytes);
            }
            catch (Throwable t)
            {
                Throw(t);
            }
        }

        return ret;
    }

    private void AddAllBlockRecords(ArrayList<WfPublicCacheBssidRecord> addTo, int numBytes)
        throws IOException
    {
        // Starts after the block header and stops at the last whole record, ignoring trailing
        // bytes. Example: 1000 plain bytes, a header of 8 and records of 64 give 15 records at
        // offsets 8 to 904; the next one would end at 1032.
        for (int offs = mBlockHeaderSize; offs + mRecordSize <= numBytes; offs += mRecordSize)
        {
            WfPublicCacheBssidRecord record = WfPublicCacheBssidRecord.Deserialize(mPlainBuffer, offs, mRecordSize);
            addTo.add(record);
        }
    }

    private WfPublicCacheFileReader(String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key)
    {
        mFullPath = fullFileName;
        mCipher = cipher;
        mKey = key;
    }

    /**
     * The index list must exist before LoadFile runs, because header parsing appends to it. A load
     * that fails partway can leave the list empty or only partly filled.
     */
    private void Construct(FileMgrItf fileMgr)
    {
        mBlockIndex = new ArrayList<Bssid>();
        try
        {
            LoadFile(fileMgr);
        }
        catch (Throwable t)
        {
            SetError(true);
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err(mModule, "Error loading " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + t.toString());
            }
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err(mModule, WfLog.GetStackTraceString(t));
            }
        }
    }

    private void LoadFile(FileMgrItf fileMgr)
        throws WfException
    {
        try
        {
            // Read before opening, so the time is kept even if opening or parsing fails later.
            mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
            Open(fileMgr);
            Load();
        }
        catch (Throwable t)
        {
            // Closes the file on any failure so a failed reader keeps no open handle, then
            // rethrows with the path.
            Close();
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(mModule, mFullPath + " failure:\n" + WfLog.GetStackTraceString(t));
            }
            Throw(t);
        }
    }

    private void Load()
        throws IOException, WfException
    {
        // Layout: a 4-byte header length, a 16-byte header IV, the encrypted header, then the
        // blocks, each preceded by its own 16-byte IV.
        int encryptedHeaderFileLen = mFile.ReadInt32();
        if (encryptedHeaderFileLen > MAX_HEADER_SIZE)
        {
            throw new WfException("Header file length too long: " + encryptedHeaderFileLen);
        }
        // The body follows the header length field, the header IV and the encrypted header
        mBodyOffset = encryptedHeaderFileLen + 4 + IV_LENGTH;
        ReadOrThrow(mFile, mIv, 0, 16, "HeaderIV");
        byte[] encryptedHeader = AllocateByteArray(encryptedHeaderFileLen);
        ReadOrThrow(mFile, encryptedHeader, 0, encryptedHeaderFileLen, "Header");
        byte[] plainHeader = AllocateByteArray(encryptedHeaderFileLen); // Decrypted header must be smaller than its
                                                                        // encrypted version
        mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, 16);
        // DoFinal returns the plaintext length once padding is removed. Header parsing is bounded
        // by this length, not by the array size.
        mHeaderLength = mCipher.DoFinal(encryptedHeader, 0, encryptedHeaderFileLen, plainHeader, 0, encryptedHeaderFileLen);

        ParseHeader(plainHeader);
    }

    private void ParseHeader(byte [] plain)
        throws WfException
    {
        // Each ParseX call reads at mParseOffset and advances it, so it must start at 0 for the
        // header.
        mParseOffset = 0;
        ParseGenericHeaderFields(plain);
        ParsePublicCacheSpecificHeaderFields(plain);
        AllocateDecryptionBuffer();
    }

    private void ParseGenericHeaderFields(byte [] plain)
        throws WfException
    {
        // The fixed order is one 8-byte timestamp and then seven 4-byte integers, all big-endian.
        // That is 36 bytes in total, followed by the index items.
        mServerTimestamp = ParseInt64(plain);
        mPid = ParseInt32(plain);
        mRecordSize = ParseInt32(plain);
        mIndexItemSize = ParseInt32(plain);
        mNumBlocks = ParseInt32(plain);
        mEncryptedBlockSize = ParseInt32(plain);
        mEncryptedRemainderBlockSize = ParseInt32(plain);
        mBlockHeaderSize = ParseInt32(plain);

        int recordSizeInThisVersion = WfPublicCacheBssidRecord.GetSerializationSize();
        // A record must be at least as large as the deserializer expects, and a block must hold at
        // least one record. Index items need at least 6 bytes for the BSSID. The remainder must
        // lie between 0 and the block size. All bounds are inclusive and compared as signed ints.
        VerifyValue("Record size", mRecordSize, recordSizeInThisVersion, MAX_RECORD_SIZE);
        VerifyValue("Block size", mEncryptedBlockSize, recordSizeInThisVersion, MAX_BLOCK_SIZE);
        VerifyValue("Index item size", mIndexItemSize, 6, MAX_INDEX_ITEM_SIZE);
        VerifyValue("Remainder size", mEncryptedRemainderBlockSize, 0, mEncryptedBlockSize);
        VerifyValue("Block header size", mBlockHeaderSize, 0, MAX_RECORD_SIZE); // Actual block header is smaller than
                                                                                // 256

        int spare = mIndexItemSize - 6;
        
        // Each index item is a 6-byte BSSID followed by spare bytes. Example: an item size of 8
        // skips 2 bytes per item. FindBlockIndex binary-searches these entries, so it relies on
        // them being in ascending order.
        for (int i = 0; i < mNumBlocks; i++)
        {
            Bssid b = ParseBssid(plain);
            mBlockIndex.add(b);
            for (int j = 0; j < spare; j++)
            {
                ParseInt8(plain); // Skip spare bytes in index items
            }
        }
    }

    /**
     * Both bounds are inclusive; a value equal to minValue or maxValue passes.
     */
    private static void VerifyValue(String name, int val, int minValue, int maxValue)
        throws WfException
    {
        if (val < minValue)
        {
            throw new WfException(name + " is too small: " + val + ". Should be at least " + minValue + ". Probably an old file.");
        }
        if (val > maxValue)
        {
            throw new WfException(name + " is too big: " + val + ". Maximum is " + maxValue);
        }
    }

    private void ParsePublicCacheSpecificHeaderFields(byte[] plain)
        throws WfException
    {
        // Nothing to do here for the time being
    }

    private long ParseInt64(byte[] plainText)
        throws WfException
    {
        VerifyHeaderBytes(8);

        // Big-endian: the first byte is the most significant. Masking with 0xFF stops sign
        // extension. Example: seven zero bytes followed by 0x2C give 44.
        long b7 = ((long) plainText[mParseOffset++] & 0xFF) << 56;
        long b6 = ((long) plainText[mParseOffset++] & 0xFF) << 48;
        long b5 = ((long) plainText[mParseOffset++] & 0xFF) << 40;
        long b4 = ((long) plainText[mParseOffset++] & 0xFF) << 32;
        long b3 = ((long) plainText[mParseOffset++] & 0xFF) << 24;
        long b2 = ((long) plainText[mParseOffset++] & 0xFF) << 16;
        long b1 = ((long) plainText[mParseOffset++] & 0xFF) << 8;
        long b0 = (long) plainText[mParseOffset++] & 0xFF;
        long ret = b7 | b6 | b5 | b4 | b3 | b2 | b1 | b0;
        return ret;
    }

    private int ParseInt32(byte[] plainText)
        throws WfException
    {
        VerifyHeaderBytes(4);

        // Same big-endian scheme as ParseInt64. Example: bytes 00 00 01 00 give 256. A top byte of
        // 0x80 or more gives a negative int.
        int b3 = (plainText[mParseOffset++] & 0xFF) << 24;
        int b2 = (plainText[mParseOffset++] & 0xFF) << 16;
        int b1 = (plainText[mParseOffset++] & 0xFF) << 8;
        int b0 = plainText[mParseOffset++] & 0xFF;
        int ret = b3 | b2 | b1 | b0;
        return ret;
    }

    private int ParseInt8(byte[] plainText)
        throws WfException
    {
        VerifyHeaderBytes(1);

        int ret = plainText[mParseOffset++] & 0xFF;
        return ret;
    }

    private Bssid ParseBssid(byte[] plainText)
        throws WfException
    {
        VerifyHeaderBytes(6);
        // Builds the BSSID from the 6 bytes at the current offset; the offset is advanced
        // separately afterwards.
        Bssid ret = new Bssid(plainText, mParseOffset, 6);
        mParseOffset += 6;
        return ret;
    }

    private void VerifyHeaderBytes(int numBytes)
        throws WfException
    {
        // Checked against the decrypted length rather than the array length, so parsing never
        // reads past the real plaintext into unused buffer bytes.
        if (mHeaderLength - mParseOffset < numBytes)
        {
            throw new WfException("Corrupted public file: Header size is smaller than expected");
        }
    }

    private void ReadOrThrow(WfRandomAccessFile f, byte[] buf, int offset, int numBytes, String what)
        throws IndexOutOfBoundsException, IOException, WfException
    {
        // A single read that returns fewer bytes than requested is treated as a failure; there is
        // no retry.
        int got = f.Read(buf, offset, numBytes);
        if (got != numBytes)
        {
            throw new WfException("Could not read " + what + ": "
                    + "Expected " + numBytes + " bytes, but got " + got);
        }
    }

    private void Throw(Throwable t)
        throws WfException
    {
        // Prefixes the file path and keeps the original as the cause. A WfException is wrapped
        // again as well, so the message may show the path more than once.
        StringBuilder sb = new StringBuilder(mFullPath);
        sb.append(": ").append(t.toString());
        WfException ex = new WfException(sb.toString());
        ex.initCause(t);
        throw ex;
        
    }

    private byte[] AllocateByteArray(int size)
    {
        byte[] ret = new byte[size];
        return ret;
    }

    // * Returns the _first_ block that may contain the supplied BSSID
    //
    private int FindBlockIndex(Bssid id)
    {
        // Returns the highest index whose first BSSID is not greater than id, or -1 if id sorts
        // below every entry or the index is empty. Example: with index [A,C,E], D stops at C with
        // E above it and returns 1; F climbs to the last entry and returns 2; B descends to A and
        // returns 0.
        int ret = -1;
        int numBlocks = mBlockIndex.size();
        int lastIndex = numBlocks - 1;
        int from = 0;
        int to = lastIndex;
        while (from <= to)
        {
            int index = (from + to) / 2;
            Bssid candidate = mBlockIndex.get(index);
            // A result of zero or more means id is at or above this block's first BSSID, so the
            // matching block is this one or a later one.
            int c = id.Compare(candidate);
            if (c < 0)
            {
                to = index - 1; // Continue search in lower part of list
            }
            else
            {
                // Try to return the first node with this BSSID:
                if (index >= lastIndex)
                {
                    return index; // There is no higher list item; Return the current one
                }
                else
                {
                    Bssid higherItem = mBlockIndex.get(index + 1);
                    // If the next entry is equal to id, the search keeps climbing, so repeated
                    // keys resolve to the last block that starts with that key.
                    if (id.Compare(higherItem) < 0)
                    {
                        return index;
                    }
                    // Continue search in higher part of list:
                    from = index + 1;
                }
            }
        }
        return ret;
    }

    private WfPublicCacheBssidRecord FindInBlock(Bssid bssid, int blockIndex)
        throws WfException, IndexOutOfBoundsException, IOException
    {
        WfPublicCacheBssidRecord ret = null;
        int decryptedBytes = DecryptBlock(blockIndex);
        ret = SearchInBlock(bssid, decryptedBytes);
        return ret;
    }

    private int EncryptedBlockLength(int blockIndex)
    {
        // All blocks have the full encrypted size except the last, and only when the remainder is
        // nonzero. Example: a block size of 4096, a remainder of 1024 and 5 blocks mean block 4
        // reads 1024 bytes.
        int ret = mEncryptedBlockSize;
        if (blockIndex == mNumBlocks - 1 && mEncryptedRemainderBlockSize > 0)
        {
            ret = mEncryptedRemainderBlockSize;
        }
        return ret;
    }

    private int DecryptBlock(int blockIndex)
        throws IndexOutOfBoundsException, IOException, WfException
    {
        int blockOffset = BlockOffset(blockIndex);
        // The cipher is re-initialised with each block's own IV, so blocks can be decrypted in any
        // order. This also overwrites mIv.
        mFile.Seek(blockOffset);
        ReadOrThrow(mFile, mIv, 0, 16, "Block IV");
        int encryptedLength = EncryptedBlockLength(blockIndex);
        ReadOrThrow(mFile, mDecryptBuffer, 0, encryptedLength, "Block");
        mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, 16);
        // Writes into the shared mPlainBuffer, replacing the previous block. The returned
        // plaintext length then bounds the record scans.
        int plainLength = mCipher.DoFinal(mDecryptBuffer, 0, encryptedLength, mPlainBuffer, 0, encryptedLength);
        return plainLength;
    }

    private int BlockOffset(int blockIndex)
    {
        // Each block takes 16 IV bytes plus the full block size; only the last block can be
        // shorter, so the formula holds for every index. Example: a body offset of 100 and a block
        // size of 4096 put block 2 at 8324.
        return mBodyOffset + (16 + mEncryptedBlockSize) * blockIndex;
    }

    private WfPublicCacheBssidRecord SearchInBlock(Bssid bssid, int decryptedBytes)
        throws IOException
    {
        WfPublicCacheBssidRecord ret = null;
        // Records in a block are ordered by their leading 6-byte BSSID. The search compares those
        // bytes in place and deserializes only the record that matches.
        int blockLength = decryptedBytes - mBlockHeaderSize;
        int numRecords = blockLength / mRecordSize;
        int from = 0;
        int to = numRecords - 1;
        while (from <= to)
        {
            int index = (from + to) / 2;
            int offs = mBlockHeaderSize + index * mRecordSize;
            // A negative result means the wanted BSSID sorts below the record at offs, so the
            // search continues in the lower half.
            int c = bssid.Compare(mPlainBuffer, offs, 6);
            if (c == 0)
            {
                ret = WfPublicCacheBssidRecord.Deserialize(mPlainBuffer, offs, mRecordSize);
                return ret;
            }
            else if (c < 0)
            {
                to = index - 1;
            }
            else
            {
                from = index + 1;
            }
        }
        return ret;
    }

    private void AllocateDecryptionBuffer()
    {
        // Both buffers hold one full encrypted block, and each decrypt passes the encrypted length
        // as the output capacity.
        mDecryptBuffer = AllocateByteArray(mEncryptedBlockSize);
        mPlainBuffer = AllocateByteArray(mEncryptedBlockSize);
    }

    // ******************************************** DATA ***********************************
    //
    // ************************* Encryption stuff:

    private byte[] mIv = new byte[IV_LENGTH];
    /**
     * Ciphertext of the current block; it is reused by every DecryptBlock call.
     */
    private byte[] mDecryptBuffer;
    /**
     * Plaintext of the most recently decrypted block; record reads always use the latest decrypt.
     */
    private byte[] mPlainBuffer;
    private WfCipherItf mCipher;
    private WfSecretKeySpecItf mKey;

    // ************************* Generic Cache File data:

    private String mFullPath;

    /**
     * Set by load and lookup failures. Because SetError is public, callers can also clear it.
     */
    private boolean mErrorFlag;
    private long mModificationTimeOnLocalFileSystem;
    /**
     * Null before Open, after Close and after a failed open.
     */
    private WfRandomAccessFile mFile;

    // ************************ Public Cache Specific data:

    private int mBodyOffset;
    /**
     * First BSSID of each block, in file order; it is filled only while the header is parsed.
     */
    private ArrayList<Bssid> mBlockIndex;

    private int mPid;
    private long mServerTimestamp;
    private int mRecordSize;
    private int mIndexItemSize;
    private int mNumBlocks;
    private int mEncryptedBlockSize;
    private int mEncryptedRemainderBlockSize;
    private int mBlockHeaderSize;

    /**
     * Used only while the header is parsed, as the read cursor into the plaintext.
     */
    private int mParseOffset;
    /**
     * Decrypted header length, which is the limit VerifyHeaderBytes enforces.
     */
    private int mHeaderLength;
}
