package com.bratenor.enc;

import com.bratenor.xcpt.WfException;

/**
 * Same as javax.crypto.Cipher, for one transformation given to WfEncFactoryItf.CreateCipher.
 */
public interface WfCipherItf
{
	void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException;

	/**
	 * Processes inputLength bytes and finishes; writes at most outputLimit bytes at outputOffset
	 * and returns how many were written.
	 */
	int DoFinal(byte[] input, int inputOffset, int inputLength,
				byte[] output, int outputOffset, int outputLimit) throws WfException;
}
