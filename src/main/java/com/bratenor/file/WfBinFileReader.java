package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the values that WfBinFileWriter writes: big-endian integers (WfFileFormat), doubles as
 * their 64-bit pattern and strings as a 2-byte length followed by UTF-8 bytes. A value cut short
 * by the end of the file throws EOFException.
 */
public class WfBinFileReader
{
    private static final int MAX_VALUE_LEN = 8;

    private WfReadFileBuffer mBuffer;
    private byte[] mValue = new byte[MAX_VALUE_LEN];

    public static WfBinFileReader Create(FileMgrItf fileMgr)
    {
        return new WfBinFileReader(WfReadFileBuffer.Create(fileMgr));
    }

    private WfBinFileReader(WfReadFileBuffer buffer)
    {
        mBuffer = buffer;
    }

    public void Open(String fullFileName) throws IOException
    {
        mBuffer.Open(fullFileName);
    }

    public void Close() throws IOException
    {
        mBuffer.Close();
    }

    /**
     * Reads up to numBytes; returns fewer only at the end of the file, and -1 when none was left.
     */
    public int Read(byte[] buf, int offset, int numBytes) throws IOException
    {
        return mBuffer.Read(buf, offset, numBytes);
    }

    public boolean ReadBoolean() throws EOFException, IOException
    {
        ReadValue(1);
        return WfFileFormat.DeserializeBoolean(mValue, 0);
    }

    public byte ReadInt8() throws EOFException, IOException
    {
        ReadValue(1);
        return WfFileFormat.DeserializeInt8(mValue, 0);
    }

    public short ReadInt16() throws EOFException, IOException
    {
        ReadValue(2);
        return WfFileFormat.DeserializeInt16(mValue, 0);
    }

    public int ReadInt32() throws EOFException, IOException
    {
        ReadValue(4);
        return WfFileFormat.DeserializeInt32(mValue, 0);
    }

    public long ReadInt64() throws EOFException, IOException
    {
        ReadValue(8);
        return WfFileFormat.DeserializeInt64(mValue, 0);
    }

    public double ReadDouble() throws EOFException, IOException
    {
        return Double.longBitsToDouble(ReadInt64());
    }

    public String ReadUTF8() throws EOFException, IOException
    {
        int len = ReadInt16() & 0xffff;
        byte[] utf8 = new byte[len];
        if (len > 0 && mBuffer.Read(utf8, 0, len) != len)
        {
            throw new EOFException("End of file inside a string");
        }
        return WfFileFormat.DeserializeUTF8(utf8, 0, len);
    }

    private void ReadValue(int len) throws IOException
    {
        if (mBuffer.Read(mValue, 0, len) != len)
        {
            throw new EOFException();
        }
    }
}
