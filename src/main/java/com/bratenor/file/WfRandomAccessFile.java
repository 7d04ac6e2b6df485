/*
 * Wraps one RandomAccessFileItf, allocated from the FileMgrItf at Open and dropped at Close, so
 * one object holds at most one open file and can be opened again after Close. Every call other
 * than Open and Close needs an open file; without one, mFile is null and the call throws
 * NullPointerException. Read loops until the count is met or the file ends, and the fixed-size
 * value readers turn a short read into EOFException. Seek and GetFilePointer pass straight to the
 * underlying file.
 */
package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes at chosen positions of a file through a FileMgrItf. Values have the layout of
 * WfBinFileWriter: big-endian integers and strings as a 2-byte length followed by UTF-8 bytes.
 */
public class WfRandomAccessFile
{
    private static final int MAX_VALUE_LEN = 8;

    private FileMgrItf mFileMgr;
    private RandomAccessFileItf mFile;
    private byte[] mValue = new byte[MAX_VALUE_LEN];

    public static WfRandomAccessFile Create(FileMgrItf fileMgr)
    {
        return new WfRandomAccessFile(fileMgr);
    }

    private WfRandomAccessFile(FileMgrItf fileMgr)
    {
        mFileMgr = fileMgr;
    }

    public void Open(String fullFileName, TOpenMode openMode) throws IOException
    {
        if (mFile != null)
        {
            throw new IOException("Cannot open \"" + fullFileName + "\", because the file object is already open");
        }
        RandomAccessFileItf file = mFileMgr.AllocateRandomAccessFile();
        file.Open(fullFileName, openMode);
        // Assigned only after Open succeeds, so a failed open leaves this object closed and ready
        // for another try.
        mFile = file;
    }

    public void Close() throws IOException
    {
        RandomAccessFileItf file = mFile;
        // Cleared before closing, so a Close that throws still leaves the object closed and ready
        // for another Open.
        mFile = null;
        if (file != null)
        {
            file.Close();
        }
    }

    /**
     * Reads up to numBytes; returns fewer only at the end of the file, and -1 when none was left.
     */
    public int Read(byte[] buf, int offset, int numBytes) throws IOException
    {
        int done = 0;
        while (done < numBytes)
        {
            // The underlying Read may return fewer bytes than asked; for example, asking for 8 and
            // getting 5, then 3, ends the loop with 8 after two passes.
            int n = mFile.Read(buf, offset + done, numBytes - done);
            if (n < 0)
            {
                break;
            }
            done += n;
        }
        // Asking for zero bytes returns 0, not -1; -1 comes only when the file was already at its
        // end.
        return (done == 0 && numBytes > 0) ? -1 : done;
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

    public String ReadUTF8() throws EOFException, IOException
    {
        // The length prefix is unsigned: the bytes ff ff give 65535, not -1.
        int len = ReadInt16() & 0xffff;
        byte[] utf8 = new byte[len];
        if (len > 0 && Read(utf8, 0, len) != len)
        {
            throw new EOFException("End of file inside a string");
        }
        return WfFileFormat.DeserializeUTF8(utf8, 0, len);
    }

    public int GetFilePointer() throws IOException
    {
        return mFile.GetFilePointer();
    }

    public int GetSize() throws IOException
    {
        return mFile.GetSize();
    }

    public void Seek(int offsetFromStart) throws IOException
    {
        mFile.Seek(offsetFromStart);
    }

    private void ReadValue(int len) throws IOException
    {
        // A value cut short, for example 3 of the 4 bytes of an int32, throws EOFException, and
        // the file position has still moved past those 3 bytes.
        if (Read(mValue, 0, len) != len)
        {
            throw new EOFException();
        }
    }
}
