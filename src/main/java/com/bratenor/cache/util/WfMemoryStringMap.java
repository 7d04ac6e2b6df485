/*
 * Keeps strings in one growable byte array, each stored as a two-byte big-endian length followed
 * by its UTF-8 bytes; AddString appends an entry and returns its byte offset, which is the index
 * GetStringByIndex expects.
 */
package com.bratenor.cache.util;

import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;

/**
 * Memory based strings map
 */
public class WfMemoryStringMap implements WfStringMapItf {

	private byte mData[] = null;
	private int mDataLen = 0;
	private int mDataAllocated = 0;
	private int mNumStrings = 0;

	public static WfMemoryStringMap Create(){
		return Create(512);
	}
	/**
	 * The buffer starts empty, so Construct allocates initialCapacity plus 512 bytes; Create()
	 * therefore starts with 1024 bytes.
	 */
	public static WfMemoryStringMap Create(int initialCapacity){
		WfMemoryStringMap self = new WfMemoryStringMap();
		self.Construct(initialCapacity);
		return self;	
	}

	private WfMemoryStringMap(){		
	}

	private void Construct(int initialCapacity){
		VerifyEnoughSpace(initialCapacity);
	}

	@Override
	public int AddString(String s) throws Exception {
		int pos = mDataLen;
		// 2-byte string length + string itself (it is added to the end of the map)
		WfByteArray encoded = WfStringUtils.GetBytes(s, "UTF-8");
		int len = encoded.GetLength();
		VerifyEnoughSpace(len + 2);
		if (len > 32767)
			throw new Exception("String too long");
		// Example: "abc" is written as 00 03 61 62 63, and the next entry starts five bytes later,
		// at the returned offset plus 5.
		mData[mDataLen++] = (byte)((len & 0xFF00) >>> 8);
		mData[mDataLen++] = (byte)(len & 0xFF);
		byte[] bytes = encoded.GetArray();
		for(int i = 0; i < len; ++i)
			mData[mDataLen++] = bytes[i];
		++mNumStrings;
		return pos;
	}
	
	/**
	 * Returns the internal array itself, which has spare capacity; only the first GetDataLen bytes
	 * are filled.
	 */
	public byte[] GetData(){
		return mData;
	}

	public int GetDataLen(){
		return mDataLen;
	}
	
	@Override
	public String GetStringByIndex(int index) throws Exception{
		if (index < 0 || index > mDataLen)
			return WfStringUtils.NullString();

		int pos = index;
		int len = (((int)mData[pos++] & 255) << 8) | ((int)mData[pos++] & 255);
		String result = WfStringUtils.BytesToString(mData, pos, len, "UTF-8");
		return result;
	}

	@Override
	public int GetSize(){
		return mNumStrings;
	}
	
	private void VerifyEnoughSpace(int size){
		if ((mDataAllocated - mDataLen) < size){
			// Growth adds the requested size plus 512 spare bytes and copies only the used part
			// into the new array.
			int newAllocated = mDataAllocated + size + 512;
			byte[] newBuf = new byte[newAllocated];
			for(int i = 0; i < mDataLen; ++i)
				newBuf[i] = mData[i];
			mData = newBuf;
			mDataAllocated = newAllocated;
		}
	}
}
