/*
 * Holds one custom counter identified by the hashes of an API key and a name, with a long value
 * that Set, Add and Subtruct change. Serialize writes the two hashes and the value in that order
 * through a cursor field advanced by the private write helpers. The record length is measured once
 * by serializing a dummy counter and cached in a static field shared by all instances. Equality
 * and hashing use both hashes but not the value, so a counter can be looked up by key and name
 * whatever it currently holds.
 */
package com.bratenor.uxt;

import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

public class WfUxtCustomCounter implements WfUnknownItf
{
	/**
	 * Only hashes from WfUxtUtils.Hash are kept; the key and name strings themselves are dropped.
	 */
	private int mApiKeyHash;
	private int mNameHash;
	private long mValue;
	/**
	 * Write cursor, reset to the start offset at the beginning of each serialization.
	 */
	private int mOffset;

	/**
	 * Cached record length in bytes; 0 means not yet measured.
	 */
	private static int mSerializationSize;

	public static WfUxtCustomCounter Create(String apiKey, String name, long value)
	{
		WfUxtCustomCounter self = new WfUxtCustomCounter(apiKey, name, value);
		return self;
	}

	static
	{
		mSerializationSize = 0;
	}

	private WfUxtCustomCounter(String apiKey, String name, long value)
	{
		SetId(apiKey, name);
		mValue = value;
	}

	public void SetId(String apiKey, String name)
	{
		mApiKeyHash = WfUxtUtils.Hash(apiKey);
		mNameHash = WfUxtUtils.Hash(name);
	}

	public void Set(long value)
	{
		mValue = value;
	}

	/**
	 * Returns the updated value: 10 plus Add(5) gives 15; long arithmetic wraps on overflow.
	 */
	public long Add(long value)
	{
		mValue += value;
		return mValue;
	}

	/**
	 * No floor at zero: 15 minus Subtruct(20) gives -5.
	 */
	public long Subtruct(long value)
	{
		mValue -= value;
		return mValue;
	}

	public long GetValue()
	{
		return mValue;
	}

	public int Serialize(byte[] buff, int offset, int buffLen) throws IOException
	{
		// Computes the cached size before the check, otherwise the first call would compare
		// against 0.
		SerializationSize();
		if (buffLen - offset < mSerializationSize)
		{
			throw new IOException("WfUxtCustomCounter: Serialization buffer is too small");
		}

		return SerialializeWithoutCheckingSize(buff, offset, buffLen);
	}

	private int SerialializeWithoutCheckingSize(byte[] buff, int offset, int buffLen)
	{
		mOffset = offset;

		SerializeInt32(buff, mApiKeyHash);
		SerializeInt32(buff, mNameHash);
		SerializeInt64(buff, mValue);

		// Bytes written are the distance the cursor moved from the start offset.
		return mOffset - offset;
	}

	public static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			// The dummy's key, name and value do not change the length, because every field has a
			// fixed width.
			WfUxtCustomCounter dummy = WfUxtCustomCounter.Create("", "", 0);

			WfByteArray arr = WfByteArray.Create(512);
			byte[] buff = arr.GetArray();
			int buffLen = arr.GetLength();
			mSerializationSize = dummy.SerialializeWithoutCheckingSize(buff, 0, buffLen);
		}

		return mSerializationSize;
	}

	// Hash and Equals
	// ---------------
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mApiKeyHash;
		// Both hashes are combined: 31 * (31 + apiKeyHash) + nameHash.
		result = prime * result + mNameHash;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WfUxtCustomCounter other = (WfUxtCustomCounter) obj;
		// The value is not compared, so two counters with the same key and name are equal even
		// when they hold different values.
		if (mApiKeyHash != other.mApiKeyHash)
			return false;
		if (mNameHash != other.mNameHash)
			return false;
		return true;
	}

	// PRIVATE
	// -------
	private void SerializeInt32(byte[] buff, int val)
	{
		mOffset = WfFileFormat.SerializeInt32(val, buff, mOffset);
	}

	private void SerializeInt64(byte[] buff, long val)
	{
		mOffset = WfFileFormat.SerializeInt64(val, buff, mOffset);
	}
}
