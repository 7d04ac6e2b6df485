/*
 * Collects public cache records and writes them to a stream as an encrypted file with a block
 * index, followed by a CRC. GetInstance fills in the record size and the number of records per
 * block once, then Construct sets the timestamp, the record list and comparator, the AES/CBC
 * cipher, the key and the CRC. Dump belongs after the Add calls. It sorts the records, computes
 * block counts and encrypted sizes, and writes a 4-byte header length, the encrypted header with a
 * per-block BSSID index, each encrypted record block and an 8-byte CRC. Every byte before the CRC
 * passes through AddOutput, which feeds the CRC. Each encrypted part is preceded by its own IV.
 */
package com.bratenor.cache.pub;

import com.bratenor.lang.WfUnknownItf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

////////////////////////////////////////////////////////////
//	Public API
//
public class WfPublicCacheFileCreator implements WfUnknownItf
{
    /**
     * The AES block size in bytes, which is also the unit PKCS5 padding rounds up to.
     */
    private static int ENCRYPTION_UNIT = 16;
    private static int INDEX_ITEM_SIZE = 6;
    private static int ENCRYPTED_BLOCK_SIZE = 4 * 1024;
    private static int BLOCK_HEADER_SIZE = 0;
    
    /**
     * 4096 - 0 - 1 = 4095 bytes. Keeping the plain data below 4096 lets padding fill the block to
     * exactly 4096 without adding a seventeenth unit.
     */
    private static int PLACE_FOR_RECORDS = ENCRYPTED_BLOCK_SIZE - BLOCK_HEADER_SIZE - 1;
    /**
     * Zero until the first GetInstance sets both values from the record size.
     */
    private static int RECORD_SIZE = 0;
    private static int NUM_RECORDS_PER_BLOCK = 0;
   
	////////////////////////////////////////////////////////////
	//	Instantiation
	//
    public static WfPublicCacheFileCreator GetInstance(int pid) throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    	if(RECORD_SIZE == 0)
    	{
	    	RECORD_SIZE = WfPublicCacheBssidRecord.GetSerializationSize();
	    	// With 8-byte records, 4095 / 8 = 511. A full block then holds 4088 plain bytes, which
	    	// EncryptedSize pads to 4096.
	    	NUM_RECORDS_PER_BLOCK = PLACE_FOR_RECORDS / RECORD_SIZE;
    	}
        WfPublicCacheFileCreator self = new WfPublicCacheFileCreator(pid);
        self.Construct();
        return self;
    }
    
    public long GetTimestamp() { return mTimestamp; }
    
    public void Add(WfPublicCacheBssidRecord record)
    {
        mRecords.add(record);
    }

    /**
     * The steps run in this order because the index and the block splits depend on the sorted
     * order, and the size fields written first depend on Calculate. The CRC is reset first so it
     * covers only this dump's output.
     */
    public void Dump(OutputStream out) throws IOException
    {
        mOutputStream = out;
        Sort();
        Calculate();
        ResetCrc();
        WritePreHeaderFields();
        WriteHeader();
        WriteBody();
        WriteCrc();
    }
    
    ////////////////////////////////////////////////////////////
	//	Construction
	//
    private WfPublicCacheFileCreator(int pid)
    {
        mPid = pid;
    }

    private void Construct() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        mTimestamp = System.currentTimeMillis();
        CreateRecords();
        CreateCipher();
        CreateSecretKey();
        CreateCrc();
    }
    
    private void CreateRecords()
    {
        mRecords = new ArrayList<WfPublicCacheBssidRecord>(100);
        mComparator = WfPublicCacheBssidRecordComparator.Create();
    }
    
    private void CreateCipher() throws NoSuchAlgorithmException, NoSuchPaddingException 
    {
    	// init is called without an IV, so in encrypt mode the cipher generates one, and Encrypt
    	// writes it ahead of each ciphertext.
    	mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }
    
    private void CreateSecretKey()
    {
    	byte [] keyMaterial = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
    			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
    	
    	mKey = new SecretKeySpec(keyMaterial, "AES");
    }
    
    private void CreateCrc()
    {
    	mCrc = new CRC32();
    }
    
    ////////////////////////////////////////////////////////////
	//	Implementation
	//
    private void WritePreHeaderFields() throws IOException
    {    	
    	// DataOutputStream writes the int big-endian. The value counts only the header ciphertext,
    	// not the 16-byte IV written before it.
    	ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
    	DataOutputStream dataStream = new DataOutputStream(byteArrayStream);
    	
    	// First four bytes hold the encrypted header size
    	dataStream.writeInt(mEncryptedHeaderSize);
    	
    	byte[] bytes = byteArrayStream.toByteArray();
    	AddOutput(bytes);
    }

    private void WriteHeader() throws IOException
    {
    	ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(mEncryptedHeaderSize);
        DataOutputStream header = new DataOutputStream(byteArrayStream);

        // Write fields
        header.writeLong(mTimestamp);
        header.writeInt(mPid);
        header.writeInt(RECORD_SIZE);
        header.writeInt(INDEX_ITEM_SIZE);
        header.writeInt(mNumberOfBlocks);
        header.writeInt(ENCRYPTED_BLOCK_SIZE);
        header.writeInt(mRemainderBlockSize);
        header.writeInt(BLOCK_HEADER_SIZE);
        AppendIndex(header);
        
        // Encrypt all header bytes
        final byte[] plain = byteArrayStream.toByteArray();
        // The length prefix has already been written from Calculate's prediction, so a different
        // ciphertext length would make that prefix wrong.
        int encryptedLen = Encrypt(plain);

        if (encryptedLen != mEncryptedHeaderSize)
        	throw new IOException("WeFi: Encrypted header size different than expected");
    }

    private void AppendIndex(DataOutputStream header) throws IOException
    {
        // Takes records 0, 511, 1022 and so on, the first record of each block that WriteBody
        // writes. For 1200 records this gives 3 entries of 6 bytes each.
        int numRecords = mRecords.size();

        // Index holds the BSSID of the first record in each block
        for (int i = 0; i < numRecords; i += NUM_RECORDS_PER_BLOCK)
        {
            WfPublicCacheBssidRecord record = mRecords.get(i);
            byte[] bssid = record.GetBssid();
            header.write(bssid);
        }
    }
    
    private void WriteBody() throws IOException
    {
    	ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(ENCRYPTED_BLOCK_SIZE);
    	DataOutputStream block = new DataOutputStream(byteArrayStream);
        final int numRecords = mRecords.size();

        // Trace for 1022 records: i = 0 gives next = 511, which is not the last block. i = 511
        // gives next = 1022 >= 1022, so it is the last block with j = 1022. That makes two full
        // blocks.
        int i = 0;
        // A record count that is an exact multiple of 511 ends on a full block. With no records,
        // no block is written, matching the zero blocks recorded in the header.
        if (numRecords == 0)
            return;
        while (true)
        {
        	// The reset leaves only the current block's bytes in the buffer. The DataOutputStream
        	// writes straight through to that buffer.
        	byteArrayStream.reset();
            final int next = i + NUM_RECORDS_PER_BLOCK;
            final boolean isLast = next >= numRecords;
            final int j = isLast ? numRecords : next;
            FillBlock(block, i, j);
            WriteBlock(byteArrayStream, i, isLast);
            
            if (isLast)
                break;
            i += NUM_RECORDS_PER_BLOCK;
        }
    }

    private void FillBlock(DataOutputStream block, int startIndex, int endIndex) throws IOException
    {
        AddBlockHeader(block, startIndex, endIndex);
        
        // One 8-byte buffer is reused, because Serialize overwrites all eight bytes for each
        // record.
        final int size = WfPublicCacheBssidRecord.GetSerializationSize();
        byte[] buf = new byte[size];

        for (int i = startIndex; i < endIndex; ++i)
        {
            WfPublicCacheBssidRecord record = mRecords.get(i);
            record.Serialize(buf, 0, size);
            block.write(buf);
        }
    }
    
    private void AddBlockHeader(DataOutputStream block, int startIndex, int endIndex) throws IOException
    {
        // Writes nothing. A nonzero BLOCK_HEADER_SIZE is counted in the sizes from Calculate, so
        // without a written header the blocks would not match them.
        if(BLOCK_HEADER_SIZE != 0)
        	throw new IOException("Block Header Size specified as not zero. Have you forgot to add the header?"); 
    }

    private void WriteBlock(ByteArrayOutputStream byteArrayStream, int blockIndex, boolean isLast) throws IOException
    {
        final byte[] plain = byteArrayStream.toByteArray();
        final int encryptedLen = Encrypt(plain);
        int expectedLen = ENCRYPTED_BLOCK_SIZE;
        
        // A remainder of 0 means the last block holds a full 511 records, so the full 4096 is
        // expected.
        if (isLast && (mRemainderBlockSize > 0))
            expectedLen = mRemainderBlockSize;

        if (encryptedLen != expectedLen)
        {
        	StringBuilder sb = new StringBuilder("Actual block size different than expected: expected=");
        	
        	sb.append(" expected=").append(expectedLen);
        	sb.append(",encrypted=").append(encryptedLen);
        	sb.append(",block=").append(blockIndex);
        	sb.append(",numBlocks=").append(mNumberOfBlocks);
        	sb.append(",lsLast=").append(isLast);
        	sb.append(",remainder=").append(mRemainderBlockSize);
        	sb.append(",numRecords=").append(mRecords.size());
        	sb.append(",headerSize=").append(mEncryptedHeaderSize);
        	
        	throw new IOException(sb.toString());
        }
    }

    private void Sort()
    {
        Collections.sort(mRecords, mComparator);
    }

    private void Calculate()
    {
        // Example with 1200 records: 1200 / 511 = 2 with 178 left over, so there are 3 blocks. The
        // remainder block is 178 * 8 = 1424 plain bytes, which becomes 1440. The header is 36 + 18
        // = 54 plain bytes, which becomes 64.
        mNumberOfBlocks = mRecords.size() / NUM_RECORDS_PER_BLOCK;
        int numOfItemsInLastBlock = mRecords.size() % NUM_RECORDS_PER_BLOCK;
        if (numOfItemsInLastBlock == 0)
            mRemainderBlockSize = 0;
        else
        {
            ++mNumberOfBlocks;
            mRemainderBlockSize = EncryptedSize(BLOCK_HEADER_SIZE + RECORD_SIZE * numOfItemsInLastBlock);
        }
        final int indexSize = mNumberOfBlocks * INDEX_ITEM_SIZE;
        // Timestamp (long) + pid (int) + six more int fields, followed by the index
        mEncryptedHeaderSize = EncryptedSize(8 + 4 + 6 * 4 + indexSize);
    }

    // Size after PKCS5 padding to a whole number of encryption units
    private static int EncryptedSize(int plainSize)
    {
        // PKCS5 always adds 1 to 16 bytes, so an exact multiple gains a whole extra unit. For
        // example, 32 becomes 48, and 33 also becomes 48.
        final int remainder = plainSize % ENCRYPTION_UNIT;
        return remainder == 0 ? ENCRYPTION_UNIT + plainSize : ENCRYPTION_UNIT - remainder + plainSize;
    }
    
    // Writes the IV followed by the cipher text; returns the cipher text length
    private int Encrypt(byte[] plain) throws IOException
    {
        try 
        {
        	// Re-initialising before each part gives each part its own IV.
        	mCipher.init(Cipher.ENCRYPT_MODE, mKey);
        	
        	byte[] iv = mCipher.getIV();
            AddOutput(iv);
            
            byte[] encrypted =  mCipher.doFinal(plain);
            AddOutput(encrypted);
            
            // The returned length leaves out the IV, which matches the sizes that Calculate
            // predicts.
            return encrypted.length;
		} 
        catch (InvalidKeyException ike) 
        {
			throw new IOException(ike.toString());
		} 
        catch (IllegalBlockSizeException ibse) 
        {
			throw new IOException(ibse.toString());
		} 
        catch (BadPaddingException bpe) 
        {
        	throw new IOException(bpe.toString());
		}
    }
    
    private void AddOutput(byte[] buf) throws IOException
    {
        // The CRC covers the length prefix, every IV and every ciphertext, in write order.
        mCrc.update(buf);
        mOutputStream.write(buf);
    }

    private void ResetCrc()
    {
        mCrc.reset();
    }
    
    private void WriteCrc() throws IOException
    {
        DataOutputStream dataStream = new DataOutputStream(mOutputStream);
    	long crcValue = mCrc.getValue();
    	// writeLong emits 8 bytes. The CRC32 value fits in 32 bits, so the upper four bytes are
    	// zero. These bytes bypass AddOutput and are not part of the CRC.
    	dataStream.writeLong(crcValue);
    }
    
    
    ////////////////////////////////////////////////////////////
	//	Data members
	//
    private int mPid;
    private ArrayList<WfPublicCacheBssidRecord> mRecords;
    private WfPublicCacheBssidRecordComparator mComparator;
    private Cipher mCipher;
    private long mTimestamp;
    private SecretKeySpec mKey;
    private int mEncryptedHeaderSize;
    private int mRemainderBlockSize;
    private int mNumberOfBlocks;
    private CRC32 mCrc;
    private OutputStream mOutputStream;
}
