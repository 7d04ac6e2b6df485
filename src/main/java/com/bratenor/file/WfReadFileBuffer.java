package com.bratenor.file;

import java.io.IOException;

/**
 * Buffered reading of a file through a FileMgrItf. Bytes mBuf[mCurr..mBytesInBuffer) are read
 * from the file and not yet handed out; mEof is set once the file has no more bytes.
 */
public class WfReadFileBuffer
{
    protected static final int DEFAULT_BUF_SIZE = 4096;

    protected FileMgrItf    mFileMgr;
    protected ReadFileItf   mFile;
    protected byte[]        mBuf;
    protected int           mBufSize;
    protected int           mBytesInBuffer;
    protected int           mCurr;
    protected boolean       mEof;

    public static WfReadFileBuffer Create(FileMgrItf fileMgr)
    {
        WfReadFileBuffer self = new WfReadFileBuffer();
        self.Construct(fileMgr);
        return self;
    }

    protected WfReadFileBuffer()
    {
    }

    protected void Construct(FileMgrItf fileMgr)
    {
        mFileMgr = fileMgr;
    }

    public void Open(String fullFileName) throws IOException
    {
        if (mFile != null)
        {
            throw new IOException("Cannot open \"" + fullFileName + "\", because the reader is already open");
        }
        ReadFileItf file = mFileMgr.AllocateReadFile();
        file.Open(fullFileName);
        mFile = file;
        mBytesInBuffer = 0;
        mCurr = 0;
        mEof = false;
        mBuf = AllocateBuffer();
        if (mBuf == null)
        {
            Close();
            throw new IOException("Failed to allocate a read buffer for \"" + fullFileName + "\"");
        }
    }

    public void Close() throws IOException
    {
        ReadFileItf file = mFile;
        mFile = null;
        mBuf = null;
        mBytesInBuffer = 0;
        mCurr = 0;
        if (file != null)
        {
            file.Close();
        }
    }

    /**
     * Reads up to numBytes; fewer only at the end of the file. Returns -1 when the file had no
     * bytes left.
     */
    public int Read(byte[] buf, int offset, int numBytes) throws IOException
    {
        int done = 0;
        while (done < numBytes)
        {
            int avail = ReadAtLeast(1);
            if (avail <= 0)
            {
                break;
            }
            int n = Math.min(avail, numBytes - done);
            System.arraycopy(mBuf, mCurr, buf, offset + done, n);
            mCurr += n;
            done += n;
        }
        return (done == 0 && numBytes > 0) ? -1 : done;
    }

    /**
     * Returns the next byte (0..255), or -1 at the end of the file.
     */
    public int ReadByte() throws IOException
    {
        if (ReadAtLeast(1) < 1)
        {
            return -1;
        }
        return mBuf[mCurr++] & 0xff;
    }

    protected byte[] AllocateBuffer()
    {
        mBufSize = DEFAULT_BUF_SIZE;
        return new byte[mBufSize];
    }

    /**
     * Makes at least minBytesNum unread bytes available at mCurr, unless the file ends first, and
     * returns how many are available. minBytesNum must not exceed the buffer size.
     */
    protected int ReadAtLeast(int minBytesNum) throws IOException
    {
        int left = mBytesInBuffer - mCurr;
        if (left >= minBytesNum || mEof)
        {
            return left;
        }
        // move the unread bytes to the start of the buffer
        if (mCurr > 0)
        {
            System.arraycopy(mBuf, mCurr, mBuf, 0, left);
            mBytesInBuffer = left;
            mCurr = 0;
        }
        while (mBytesInBuffer < mBufSize)
        {
            int n = mFile.Read(mBuf, mBytesInBuffer, mBufSize - mBytesInBuffer);
            if (n < 0)
            {
                mEof = true;
                break;
            }
            mBytesInBuffer += n;
        }
        return mBytesInBuffer - mCurr;
    }
}
