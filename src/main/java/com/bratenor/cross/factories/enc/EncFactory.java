/*
 * Builds the key, cipher and digest wrappers on top of the standard Java security providers. Every
 * construction failure caught here is rethrown as a WfException that carries only the original
 * exception's text, so callers need to catch just one type.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfMessageDigestItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Keys, ciphers and digests over javax.crypto and java.security.
 */
public class EncFactory implements WfEncFactoryItf
{
	@Override
	public WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int length, String algorithm) throws WfException
	{
		try
		{
			return new WfSecretKeySpec(key, offset, length, algorithm);
		}
		catch (IllegalArgumentException e)
		{
			throw new WfException(e.toString());
		}
	}

	@Override
	public WfCipherItf CreateCipher(String transformation) throws WfException
	{
		try
		{
			// For an unknown or misspelled transformation, getInstance throws
			// NoSuchAlgorithmException or NoSuchPaddingException. Both are
			// GeneralSecurityExceptions and so become WfException.
			return new WfCipher(Cipher.getInstance(transformation));
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException(e.toString());
		}
	}

	@Override
	public WfMessageDigestItf CreateMessageDigest(String algorithm) throws WfException
	{
		try
		{
			// An algorithm that no provider offers throws NoSuchAlgorithmException here, which
			// becomes WfException.
			return new WfMessageDigest(MessageDigest.getInstance(algorithm));
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException(e.toString());
		}
	}
}
