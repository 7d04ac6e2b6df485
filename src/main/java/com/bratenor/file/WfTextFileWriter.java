/*
 * Encodes each line as UTF-8 and adds it, followed by a single '\n', to a WfWriteFileBuffer that
 * is plain, or encrypted with the key and transformation from WeFiFileUtils. A file can be started
 * here only through Replace, and Close flushes the buffered bytes, in the line layout that
 * WfTextFileReader splits.
 */
package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * Writes a UTF-8 text file line by line, plain or encrypted (see WfEncryptedWriteFileBuffer).
 */
public class WfTextFileWriter
{
    private static final byte[] NEW_LINE = { '\n' };

    private WfWriteFileBuffer mBuffer;

    public static WfTextFileWriter Create(FileMgrItf fileMgr)
    {
        return new WfTextFileWriter(WfWriteFileBuffer.Create(fileMgr));
    }

    public static WfTextFileWriter CreateEncrypted(FileMgrItf fileMgr) throws WfException
    {
        WfWriteFileBuffer buffer = WfEncryptedWriteFileBuffer.Create(fileMgr, WeFiFileUtils.FileTransformation(),
                WeFiFileUtils.SecretKey(), WeFiFileUtils.SECRET_KEY_LENGTH);
        return new WfTextFileWriter(buffer);
    }

    private WfTextFileWriter(WfWriteFileBuffer buffer)
    {
        mBuffer = buffer;
    }

    public void Replace(String fullFileName) throws IOException
    {
        mBuffer.Replace(fullFileName);
    }

    public void Close() throws IOException
    {
        mBuffer.Close();
    }

    public void WriteLine(String line) throws IOException
    {
        // A null line throws NullPointerException here, and a line that holds '\n' reads back as
        // two lines.
        byte[] utf8 = line.getBytes("UTF-8");
        mBuffer.Add(utf8, 0, utf8.length);
        mBuffer.Add(NEW_LINE, 0, NEW_LINE.length);
    }
}
