/*
 * Collects plaintext in memory and writes it to disk only on Close, as a random 16-byte IV
 * followed by AES/CBC/PKCS5Padding ciphertext. A file is started with Replace, which picks the IV,
 * sets the cipher to encrypt and places the IV at the front of the buffer; OpenEx always throws.
 * Flush doubles a full buffer instead of writing it, so the whole file stays in memory until Close
 * encrypts everything after the IV in place with one DoFinal and writes IV and ciphertext
 * together.
 */
package com.bratenor.file;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.security.SecureRandom;

public class WfEncryptedWriteFileBuffer  extends WfWriteFileBuffer 
{
    private int                     mBlockLen;
    private WfSecretKeySpecItf      mSecretKeySpec;
    private WfCipherItf             mCipher;

    /**
     * IV length in bytes, equal to the block length; the buffer's first mIvLen bytes hold the IV
     * and are never encrypted.
     */
    private int						mIvLen;
    /**
     * Allocated once in ConstructMe and filled with new random bytes by each Replace.
     */
    private byte[]					mIv;

    public static	WfEncryptedWriteFileBuffer Create(		FileMgrItf 	fileMgr, 
    														String 		fileTransformation, 
    														byte[] 		secretKey,
    														int 		secretKeyLength) throws WfException
    {
    	WfEncryptedWriteFileBuffer  self = new WfEncryptedWriteFileBuffer();
    	self.ConstructMe(fileMgr, fileTransformation, secretKey, secretKeyLength);
    	return self;
    }

	@Override
	public void Flush() throws IOException 
	{
		// Nothing reaches disk before Close. A full buffer only doubles.
		if (mBytesInBuffer == mBufSize)	
		{
			// data is encrypted and written only on Close, so grow the buffer instead
			ReallocateBuffer();		
		} 
	}

	
	@Override
	public void OpenEx(String fullFileName, TOpenPos flags) throws IOException {
		IOException  ex = new IOException("Encrypted file cannot be opened without deletion. Use Replace instead");
		throw ex;
	}

	@Override
	public void Replace(String fullFileName) throws IOException {
		// The IV must be chosen and the cipher set up before anything is buffered, because the IV
		// is both the cipher's start value and the file's first bytes.
		InitIv();

		try 
		{
			mCipher.Init(TCipherMode.CRM_ENCRYPT, mSecretKeySpec, mIv, mIvLen);
		} 
		catch (WfException e) 
		{
			throw new IOException(e.toString());
		}        
	
		super.Replace(fullFileName);
		
		// first save the iv
		super.Add(mIv, 0, mIvLen);
	}

	@Override
	public void Close() throws IOException 
	{
		String	exceptionMsg = null;

		int	encLen = 0;
		try 
		{
			// Output may run mBlockLen past mBufSize for padding: 100 plaintext bytes after the IV
			// become 112, and 96 become 112 as well, since a full block of padding is added.
			encLen = mCipher.DoFinal(	mBuf, 
										mIvLen,	// first bytes reserved for IV
										mBytesInBuffer - mIvLen, 
										mBuf, 
										mIvLen,	// first bytes reserved for IV
										mBufSize - mIvLen + mBlockLen);
		} 
		catch (WfException e) 
		{
			// The error is kept as a message rather than thrown at once, so the file is still
			// closed below.
			exceptionMsg = e.toString();
		}        

		if(exceptionMsg == null){
			try 
			{
				// The IV lies untouched at the start of the buffer, so one write stores the IV and
				// then the ciphertext.
				mFile.Write(mBuf, 0, mIvLen + encLen);	// write IV as well
			} 
			catch (IOException e) 
			{
				exceptionMsg = e.toString();
			}
		}

		// Always close file.
		mFile.Close(); 

		// The first error, from encryption or from the write, is rethrown only after the file is
		// closed.
		if(exceptionMsg != null) throw new IOException(exceptionMsg);
	}

	protected WfEncryptedWriteFileBuffer()
    {
    }

	protected void ConstructMe( FileMgrItf fileMgr, 
								String fileTransformation, 
								byte[] secretKey, 
								int secretKeyLength) throws WfException
    {
    	super.Construct(fileMgr);

    	WfEncFactoryItf encFac = WfEncGlobals.GetFactory();

    	// extract just the algorithm
    	String algorithm = fileTransformation;
    	int pos = fileTransformation.indexOf('/');
    	if(pos >= 0){
    		algorithm = fileTransformation.substring(0, pos);
    	}

    	// Only this transformation is accepted; anything else throws before the IV, key or cipher
    	// exist.
    	if(!fileTransformation.equals("AES/CBC/PKCS5Padding")){
			throw new WfException("File transformation \"" + fileTransformation + "\" is not yet supported");

    	}else{
    		mBlockLen = 16;	// AES block length, whatever the key length

    		// reserve space for IV
    		mIvLen = mBlockLen;
    		AllocateIv();

    		mSecretKeySpec	= encFac.CreateSecretKeySpec(secretKey, 0, secretKeyLength, algorithm);
    		mCipher			= encFac.CreateCipher(fileTransformation);
    	}
    }

	@Override
	protected void AllocateBuffer(int buffSize) 
	{
		// The array gets an extra block beyond the size given to SetBuffer; Close lets DoFinal
		// write its padding into it.
		byte[] buf = AllocateNewBuffer(buffSize);
		SetBuffer(buf, buffSize);
	}

	private void ReallocateBuffer() 
	{
		// Doubling, e.g. 4096 to 8192, copies only the bytes in use, the IV included, into the new
		// array.
		int newBufSize = mBufSize * 2;

		byte[] newBuf = AllocateNewBuffer(newBufSize);

		// Copy old buffer content to new buffer
		for (int ii = 0; ii < mBytesInBuffer; ++ii) 
		{
			newBuf[ii] = mBuf[ii];
		}

		SetBuffer(newBuf, newBufSize);
	}
	
	private byte[] AllocateNewBuffer(int buffSize)
	{
	    byte[] buf = new byte[mBlockLen + buffSize]; 
	    return buf;
	}

	private void AllocateIv()
	{
		mIv = new byte[mIvLen]; 
	}

	private void InitIv()
	{
		// A new random IV for each file
		new SecureRandom().nextBytes(mIv);
	}

}
