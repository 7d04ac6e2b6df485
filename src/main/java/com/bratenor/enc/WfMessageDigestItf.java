/*
 * Feed data in chunks through update, then collect the hash with digest.
 */
package com.bratenor.enc;

import com.bratenor.lang.WfByteArray;

/**
 * Same as java.security.MessageDigest.
 */
public interface WfMessageDigestItf
{
	void update(byte[] input, int offset, int length);

	WfByteArray digest();
}
