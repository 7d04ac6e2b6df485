package com.bratenor.enc;

import com.bratenor.xcpt.WfException;

/**
 * Creates keys, ciphers and digests; WfEncGlobals holds the one in use.
 */
public interface WfEncFactoryItf
{
	WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int length, String algorithm) throws WfException;

	WfCipherItf CreateCipher(String transformation) throws WfException;

	WfMessageDigestItf CreateMessageDigest(String algorithm) throws WfException;
}
