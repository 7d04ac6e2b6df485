/*
 * Reads a file stored as a 16-byte IV followed by AES/CBC/PKCS5Padding ciphertext, and serves the
 * plaintext through the base read buffer. Create builds the key spec and the cipher. Open opens
 * the file, reads the IV straight from it and sets the cipher to decrypt. AllocateBuffer sizes the
 * buffer to the whole file, and the first ReadAtLeast decrypts it in place with one DoFinal; later
 * calls only hand out what is left.
 */
package com.bratenor.file;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

public class WfEncryptedReadFileBuffer extends WfReadFileBuffer 
{
    /**
     * Cipher block length in bytes, fixed at 16 by ConstructMe; it is both the IV length and the
     * unit that ReadAtLeast rounds requests to.
     */
    private int                     mBlockLen;
    private WfSecretKeySpecItf      mSecretKeySpec;
    private WfCipherItf             mCipher;

    public static WfEncryptedReadFileBuffer Create(			FileMgrItf fileMgr, 
    														String fileTransformation, 
    														byte[] secretKey,
    														int secretKeyLength) throws WfException
    {
    	WfEncryptedReadFileBuffer  self = new WfEncryptedReadFileBuffer();
    	self.ConstructMe(fileMgr, fileTransformation, secretKey, secretKeyLength);
    	return self;
    }

	@Override
	public void Open(String fullFileName) throws IOException {
		super.Open(fullFileName);

		// The IV is one AES block, as the writer stores it.
		int ivLength = mBlockLen;
		byte[] iv = new byte[ivLength];
		// A file shorter than one block fails here, before the cipher is initialised.
		int numRead = mFile.Read(iv, 0, ivLength);
		if(numRead != ivLength) throw new IOException("Failed to read IV from file");

		try {
			mCipher.Init(TCipherMode.CRM_DECRYPT, mSecretKeySpec, iv, ivLength);

		} catch (WfException e) {
			// Cipher errors are rethrown as IOException, so callers handle one exception type.
			throw new IOException(e.toString());
		}		
	}

	protected WfEncryptedReadFileBuffer()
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
    	// For "AES/CBC/PKCS5Padding" the key spec gets "AES"; a transformation without '/' is used
    	// whole.
    	int pos = fileTransformation.indexOf('/');
    	if(pos >= 0){
    		algorithm = fileTransformation.substring(0, pos);
    	}

    	// Only this transformation is accepted, so the fixed 16-byte block length below holds;
    	// anything else throws before a key or cipher exists.
    	if(!fileTransformation.equals("AES/CBC/PKCS5Padding")){
    		throw new WfException("File transformation \"" + fileTransformation + "\" is not yet supported");

    	}else{
    		mBlockLen = 16;	// AES block length, whatever the key length

    		mSecretKeySpec	= encFac.CreateSecretKeySpec(secretKey, 0, secretKeyLength, algorithm);
    		mCipher 		= encFac.CreateCipher(fileTransformation);
    	}
    }

	@Override
	protected byte[] AllocateBuffer() {
	    byte[]  buff = null;
	    try
	    {
	        // The buffer is as long as the whole file, IV included, so all ciphertext fits at once
	        // for in-place decryption; if the size cannot be read, null is returned.
	        mBufSize = mFile.GetSize();

	    }
	    catch (IOException e)
	    {       
	        return buff;
	    }

	    buff = new byte[mBufSize];
	    return buff;
	}

	@Override
	protected int ReadAtLeast(int minBytesNum) throws IOException {
	    int bytesLeasInBuffer = mBytesInBuffer - mCurr;
	    if(bytesLeasInBuffer < minBytesNum){
	        // A nonzero count means the buffer was already filled and decrypted, so there is no
	        // refill and the caller gets what is left, which may be fewer bytes than asked.
	        if(mBytesInBuffer > 0){
	            if(minBytesNum > 0 && bytesLeasInBuffer == 0){
	                // we need to read more but no data was left in buffer- EOF
	                mEof = true;
	            }
	            return bytesLeasInBuffer;
	        }

    		// read more
    		int newMinBytesNum = (minBytesNum + mBlockLen) - (minBytesNum % mBlockLen);

    		// The request is rounded up to the next whole block above it: 20 becomes 20 + 16 - 4 =
    		// 32, and 16 becomes 32 as well.
    		super.ReadAtLeast(newMinBytesNum);

    		// decrypt in place
    		int decLen = 0;
    		try {
    			// All buffered ciphertext is decrypted in one DoFinal and written over itself; the
    			// returned length leaves out the padding, so it becomes the new byte count.
    			decLen = mCipher.DoFinal(mBuf, 0, mBytesInBuffer, mBuf, 0, mBufSize);

    		} catch (WfException e) {
    			throw new IOException(e.toString());
			}

    		mBytesInBuffer = decLen;
    		bytesLeasInBuffer = decLen;
	    }
	    return bytesLeasInBuffer;
	}

}
