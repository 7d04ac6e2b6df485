/*
 * Gives read-only access to a block of length-prefixed UTF-8 strings stored at mStartPos in a
 * random access file, spanning mSize bytes and holding mNumStrings entries. Create checks that the
 * block fits inside the file. GetStringByIndex seeks to a byte offset in the block and reads one
 * string. ToMemory seeks to the block start and reads mNumStrings entries in sequence into a
 * WfMemoryStringMap. Both reading methods move the file position that they share.
 */
package com.bratenor.cache.util;

import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.file.WfRandomAccessFileReadBuffer;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * Strings map - file based implementation - reading only. 
 */
public class WfFileStringMap implements WfStringMapItf {

	private WfRandomAccessFile mFile;
	private int mStartPos;
	private int mSize;
	private int mNumStrings;
	
	public static WfFileStringMap Create(WfRandomAccessFile file,
										int startPos, int size, int numStrings) throws Exception{
		WfFileStringMap self = new WfFileStringMap(file, startPos, size, numStrings);
		self.Construct();
		return self;	
	}

	public WfStringMapItf ToMemory() throws Exception{
		WfMemoryStringMap memoryMap = WfMemoryStringMap.Create();
		
		WfRandomAccessFileReadBuffer fileReader = WfRandomAccessFileReadBuffer.Create(mFile);
		mFile.Seek(mStartPos);
		for(int i = 0; i < mNumStrings; ++i){
			String s = fileReader.ReadUTF8();
			memoryMap.AddString(s);
		}
			
		WfStringMapItf result = memoryMap; 
		return result;
	}
	
	private WfFileStringMap(WfRandomAccessFile file, int startPos, int size, int numStrings){
		mFile = file;
		mStartPos = startPos;
		mSize = size;
		mNumStrings = numStrings;
	}

	private void Construct() throws IOException, WfException{
		int fileSize = mFile.GetSize();
		// Example: start 100 with size 50 needs a file of at least 150 bytes, so a 140-byte file
		// is rejected.
		if (mStartPos + mSize > fileSize)
			throw new WfException("String map is out of file boundary");
	}
	
	@Override
	public int AddString(String s) throws Exception {
		throw new Exception("AddString not implemented");
	}
	
	@Override
	public String GetStringByIndex(int index) throws Exception {
		// The index is a byte offset from the block start, not an ordinal: index 10 with start 100
		// seeks to byte 110.
		int filePos = mStartPos + index;
		// at least the 2 length bytes must fit inside the map
		if (filePos + 2 > mStartPos + mSize || filePos < 0)
			throw new Exception("File string map: string index is out of map");
		
		mFile.Seek(filePos);
		String result = mFile.ReadUTF8();
		return result;
	}

	@Override
	public int GetSize(){
		return mNumStrings;
	}
}
