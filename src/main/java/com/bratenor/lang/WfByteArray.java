package com.bratenor.lang;

/**
 * A byte buffer with its length, either allocated here (Create) or wrapping an array made elsewhere
 * (CreateFromExternal). Two arrays are equal when their first GetLength() bytes are, so one can key a map.
 */
public class WfByteArray {

	public static WfByteArray Create(int length)
	{
		return new WfByteArray(new byte[length], length);
	}

	/**
	 * Wraps arr without copying it; length must not exceed arr.length.
	 */
	public static WfByteArray CreateFromExternal(byte[] arr, int length)
	{
		return new WfByteArray(arr, length);
	}

	private WfByteArray(byte[] arr, int length)
	{
		mArray = arr;
		mLength = length;
	}

	public byte[] GetArray()
	{
		return mArray;
	}

	public int GetLength()
	{
		return mLength;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof WfByteArray))
			return false;
		WfByteArray other = (WfByteArray) o;
		if (mLength != other.mLength)
			return false;
		for (int i = 0; i < mLength; i++)
			if (mArray[i] != other.mArray[i])
				return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		int h = 1;
		for (int i = 0; i < mLength; i++)
			h = 31 * h + mArray[i];
		return h;
	}

	private final byte[] mArray;
	private final int mLength;
}
