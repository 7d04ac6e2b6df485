/*
 * Serves length-prefixed UTF-8 strings from a 4096-byte cache filled by WfRandomAccessFile.Read,
 * and refills only after every cached byte has been handed out. The cache starts empty, so the
 * first read fetches from the file's position at that moment. Seeking the file directly afterwards
 * does not clear the cache, so bytes still cached are served first.
 */
package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;

/**
 * Buffered sequential reading of a WfRandomAccessFile from its position at the first read on.
 * It reads ahead, so the file's own position is past what it has handed out.
 */
public class WfRandomAccessFileReadBuffer
{
    private static final int BUF_SIZE = 4096;

    private WfRandomAccessFile mFile;
    private byte[] mBuf = new byte[BUF_SIZE];
    private int mBytesInBuffer;
    private int mCurr;

    public static WfRandomAccessFileReadBuffer Create(WfRandomAccessFile file)
    {
        return new WfRandomAccessFileReadBuffer(file);
    }

    private WfRandomAccessFileReadBuffer(WfRandomAccessFile file)
    {
        mFile = file;
    }

    public String ReadUTF8() throws EOFException, IOException
    {
        byte[] lenBytes = new byte[2];
        ReadExactly(lenBytes, 2);
        // The length is unsigned: prefix bytes 00 05 read 5 more bytes, and ff ff read 65535.
        int len = WfFileFormat.DeserializeInt16(lenBytes, 0) & 0xffff;
        byte[] utf8 = new byte[len];
        ReadExactly(utf8, len);
        return WfFileFormat.DeserializeUTF8(utf8, 0, len);
    }

    private void ReadExactly(byte[] buf, int numBytes) throws IOException
    {
        int done = 0;
        while (done < numBytes)
        {
            if (mCurr == mBytesInBuffer)
            {
                int n = mFile.Read(mBuf, 0, BUF_SIZE);
                // The file ended before numBytes were served; bytes already copied into buf stay
                // consumed.
                if (n <= 0)
                {
                    throw new EOFException();
                }
                mBytesInBuffer = n;
                mCurr = 0;
            }
            int n = Math.min(mBytesInBuffer - mCurr, numBytes - done);
            System.arraycopy(mBuf, mCurr, buf, done, n);
            mCurr += n;
            done += n;
        }
    }
}
