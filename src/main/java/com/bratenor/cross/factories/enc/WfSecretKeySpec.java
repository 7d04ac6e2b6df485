/*
 * Wraps a javax.crypto SecretKeySpec built from a slice of a key array. It gives the key's
 * properties to the cross code, and GetKey gives the raw spec to this package.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfSecretKeySpecItf;

import javax.crypto.spec.SecretKeySpec;

/**
 * WfSecretKeySpecItf over javax.crypto.spec.SecretKeySpec.
 */
class WfSecretKeySpec implements WfSecretKeySpecItf
{
	private final SecretKeySpec mKey;

	WfSecretKeySpec(byte[] key, int offset, int length, String algorithm)
	{
		// SecretKeySpec throws IllegalArgumentException when offset and length do not fit inside
		// the key array.
		mKey = new SecretKeySpec(key, offset, length, algorithm);
	}

	SecretKeySpec GetKey()
	{
		return mKey;
	}

	@Override
	public int GetEncodedLength()
	{
		return mKey.getEncoded().length;
	}

	@Override
	public String GetAlgorithm()
	{
		return mKey.getAlgorithm();
	}

	@Override
	public String GetFormat()
	{
		return mKey.getFormat();
	}

	@Override
	public byte[] GetEncoded()
	{
		return mKey.getEncoded();
	}
}
