/*
 * Collects added bytes in a 4096-byte array and passes them to a WriteFileItf from the FileMgrItf
 * only when the array is full, on Flush, or on Close. Open, OpenEx or Replace starts a file and
 * allocates a fresh buffer; Add and Flush need a started file. Close ends the file so the object
 * can be started again. Subclasses can supply their own buffer through the protected Construct,
 * AllocateBuffer and SetBuffer methods.
 */
package com.bratenor.file;

import java.io.IOException;

/**
 * Buffered writing of a file through a FileMgrItf. mBuf[0..mBytesInBuffer) holds the bytes added
 * and not yet written; Flush writes them.
 */
public class WfWriteFileBuffer
{
    protected static final int DEFAULT_BUF_SIZE = 4096;

    protected FileMgrItf    mFileMgr;
    protected WriteFileItf  mFile;
    protected byte[]        mBuf;
    protected int           mBufSize;
    protected int           mBytesInBuffer;

    public static WfWriteFileBuffer Create(FileMgrItf fileMgr)
    {
        WfWriteFileBuffer self = new WfWriteFileBuffer();
        self.Construct(fileMgr);
        return self;
    }

    protected WfWriteFileBuffer()
    {
    }

    protected void Construct(FileMgrItf fileMgr)
    {
        mFileMgr = fileMgr;
    }

    public void Open(String fullFileName) throws IOException
    {
        OpenEx(fullFileName, TOpenPos.START);
    }

    public void OpenEx(String fullFileName, TOpenPos flags) throws IOException
    {
        WriteFileItf file = AllocateFile(fullFileName);
        file.OpenEx(fullFileName, flags);
        // Recorded only after the open succeeds, so a failed open leaves the object closed.
        Started(file);
    }

    public void Replace(String fullFileName) throws IOException
    {
        WriteFileItf file = AllocateFile(fullFileName);
        file.Replace(fullFileName);
        Started(file);
    }

    public void Add(byte[] buf, int offset, int numBytes) throws IOException
    {
        // Adding 5000 bytes to an empty buffer copies 4096, flushes them on the next pass, then
        // keeps the remaining 904 until the next flush.
        while (numBytes > 0)
        {
            if (mBytesInBuffer == mBufSize)
            {
                Flush();
            }
            int n = Math.min(mBufSize - mBytesInBuffer, numBytes);
            System.arraycopy(buf, offset, mBuf, mBytesInBuffer, n);
            mBytesInBuffer += n;
            offset += n;
            numBytes -= n;
        }
    }

    public void Flush() throws IOException
    {
        if (mBytesInBuffer > 0)
        {
            mFile.Write(mBuf, 0, mBytesInBuffer);
            // Reset only after Write returns, so a failed write keeps the bytes in the buffer.
            mBytesInBuffer = 0;
        }
    }

    /**
     * Writes what is left and closes the file; the file is closed even when the write fails.
     */
    public void Close() throws IOException
    {
        if (mFile == null)
        {
            return;
        }
        try
        {
            Flush();
        }
        finally
        {
            // mFile is cleared before closing, so a second Close returns at once even if this one
            // threw.
            WriteFileItf file = mFile;
            mFile = null;
            file.Close();
        }
    }

    protected void AllocateBuffer(int buffSize)
    {
        SetBuffer(new byte[buffSize], buffSize);
    }

    protected void SetBuffer(byte[] buf, int buffSize)
    {
        mBuf = buf;
        mBufSize = buffSize;
    }

    private WriteFileItf AllocateFile(String fullFileName) throws IOException
    {
        if (mFile != null)
        {
            throw new IOException("Cannot open \"" + fullFileName + "\", because the writer is already open");
        }
        return mFileMgr.AllocateWriteFile();
    }

    private void Started(WriteFileItf file)
    {
        mFile = file;
        mBytesInBuffer = 0;
        // The count is reset along with a new array, so nothing from a previous file carries over.
        AllocateBuffer(DEFAULT_BUF_SIZE);
    }
}
