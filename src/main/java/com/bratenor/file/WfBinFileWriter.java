/*
 * Serializes booleans, integers, doubles and length-prefixed UTF-8 strings into a reused 8-byte
 * scratch array with WfFileFormat, then appends the bytes to a WfWriteFileBuffer that batches them
 * into file writes. Open, OpenEx or Replace must come before any write. Close flushes the buffered
 * tail, so bytes added after the last full buffer reach the file only through Close.
 */
package com.bratenor.file;

import java.io.IOException;

/**
 * Writes binary values in the layout that WfBinFileReader reads.
 */
public class WfBinFileWriter
{
    /**
     * Large enough for the widest value, an int64; each Serialize call returns how many of these
     * bytes it filled, and that count is what Add writes.
     */
    private static final int MAX_VALUE_LEN = 8;

    private WfWriteFileBuffer mBuffer;
    private byte[] mValue = new byte[MAX_VALUE_LEN];

    public static WfBinFileWriter Create(FileMgrItf fileMgr)
    {
        return new WfBinFileWriter(WfWriteFileBuffer.Create(fileMgr));
    }

    private WfBinFileWriter(WfWriteFileBuffer buffer)
    {
        mBuffer = buffer;
    }

    public void Open(String fullFileName) throws IOException
    {
        mBuffer.Open(fullFileName);
    }

    public void OpenEx(String fullFileName, TOpenPos openPos) throws IOException
    {
        mBuffer.OpenEx(fullFileName, openPos);
    }

    public void Replace(String fullFileName) throws IOException
    {
        mBuffer.Replace(fullFileName);
    }

    public void Close() throws IOException
    {
        mBuffer.Close();
    }

    public void Write(byte[] buf, int offset, int numBytes) throws IOException
    {
        mBuffer.Add(buf, offset, numBytes);
    }

    public void WriteBoolean(boolean val) throws IOException
    {
        mBuffer.Add(mValue, 0, WfFileFormat.SerializeBoolean(val, mValue, 0));
    }

    public void WriteInt8(byte val) throws IOException
    {
        mBuffer.Add(mValue, 0, WfFileFormat.SerializeInt8(val, mValue, 0));
    }

    public void WriteInt16(short val) throws IOException
    {
        mBuffer.Add(mValue, 0, WfFileFormat.SerializeInt16(val, mValue, 0));
    }

    public void WriteInt32(int val) throws IOException
    {
        mBuffer.Add(mValue, 0, WfFileFormat.SerializeInt32(val, mValue, 0));
    }

    public void WriteInt64(long val) throws IOException
    {
        mBuffer.Add(mValue, 0, WfFileFormat.SerializeInt64(val, mValue, 0));
    }

    public void WriteDouble(double val) throws IOException
    {
        // The 64-bit IEEE pattern keeps the double's value exactly, and ReadDouble reverses it
        // with longBitsToDouble.
        WriteInt64(Double.doubleToLongBits(val));
    }

    /**
     * A 2-byte length, then the UTF-8 bytes; a null string is written as an empty one.
     */
    public void WriteUTF8(String val) throws IOException
    {
        byte[] utf8 = (val == null ? "" : val).getBytes("UTF-8");
        // The prefix has 16 bits, so at most 65535 encoded bytes fit; the limit counts bytes, not
        // characters, so 40000 three-byte characters (120000 bytes) are rejected.
        if (utf8.length > 0xffff)
        {
            throw new IOException("WriteUTF8: string too long");
        }
        // The cast keeps the low 16 bits: a length of 40000 is written as the short -25536, and
        // the reader gets 40000 back by masking with 0xffff.
        WriteInt16((short) utf8.length);
        mBuffer.Add(utf8, 0, utf8.length);
    }
}
