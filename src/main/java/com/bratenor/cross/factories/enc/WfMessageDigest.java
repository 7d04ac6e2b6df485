/*
 * Adapts a java.security.MessageDigest to the cross code's digest interface: update feeds bytes
 * straight through, and digest returns the finished hash as a WfByteArray.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfMessageDigestItf;
import com.bratenor.lang.WfByteArray;

import java.security.MessageDigest;

/**
 * WfMessageDigestItf over java.security.MessageDigest.
 */
class WfMessageDigest implements WfMessageDigestItf
{
	private final MessageDigest mDigest;

	WfMessageDigest(MessageDigest digest)
	{
		mDigest = digest;
	}

	@Override
	public void update(byte[] input, int offset, int length)
	{
		mDigest.update(input, offset, length);
	}

	@Override
	public WfByteArray digest()
	{
		// MessageDigest.digest() also resets the digest, so any update after this starts a new
		// hash.
		byte[] hash = mDigest.digest();
		return WfByteArray.CreateFromExternal(hash, hash.length);
	}
}
