/*
 * Pulls bytes one at a time from a WfReadFileBuffer, splits them at '\n', and decodes each line as
 * UTF-8. Create uses a plain buffer; CreateEncrypted uses one built with the key and
 * transformation from WeFiFileUtils. Open must precede ReadLine, and Close releases the file.
 */
package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a UTF-8 text file line by line, plain or encrypted (see WfEncryptedReadFileBuffer).
 */
public class WfTextFileReader
{
    private WfReadFileBuffer mBuffer;

    public static WfTextFileReader Create(FileMgrItf fileMgr)
    {
        return new WfTextFileReader(WfReadFileBuffer.Create(fileMgr));
    }

    public static WfTextFileReader CreateEncrypted(FileMgrItf fileMgr) throws WfException
    {
        WfReadFileBuffer buffer = WfEncryptedReadFileBuffer.Create(fileMgr, WeFiFileUtils.FileTransformation(),
                WeFiFileUtils.SecretKey(), WeFiFileUtils.SECRET_KEY_LENGTH);
        return new WfTextFileReader(buffer);
    }

    private WfTextFileReader(WfReadFileBuffer buffer)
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
     * Returns the next line without its "\n" or "\r\n", or null at the end of the file.
     */
    public String ReadLine() throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = mBuffer.ReadByte();
        // Only an end of file before the first byte yields null, so a file ending in "\n" gives no
        // extra empty line, while "a\n\nb" gives "a", "" and "b".
        if (c < 0)
        {
            return null;
        }
        while (c >= 0 && c != '\n')
        {
            line.write(c);
            c = mBuffer.ReadByte();
        }
        byte[] bytes = line.toByteArray();
        int len = bytes.length;
        // UTF-8 multibyte sequences never contain the bytes 10 or 13, so splitting before decoding
        // never cuts a character in two; only one trailing '\r' is removed.
        if (len > 0 && bytes[len - 1] == '\r')
        {
            --len;
        }
        return WfFileFormat.DeserializeUTF8(bytes, 0, len);
    }
}
