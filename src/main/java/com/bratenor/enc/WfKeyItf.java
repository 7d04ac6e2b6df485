/*
 * Read-only view of a key: its algorithm name, encoding format, encoded bytes and their count.
 */
package com.bratenor.enc;

/**
 * Same as java.security.Key.
 */
public interface WfKeyItf
{
	int GetEncodedLength();

	String GetAlgorithm();

	String GetFormat();

	byte[] GetEncoded();
}
