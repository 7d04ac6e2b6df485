/*
 * The file contract that WfWriteFileBuffer drives: start a file with OpenEx or Replace, pass bytes
 * to Write, then Close.
 */
package com.bratenor.file;

import java.io.IOException;

/**
 * Sequential writing of one file.
 */
public interface WriteFileItf
{
    void Open(String fullFileName) throws IOException;

    void OpenEx(String fullFileName, TOpenPos openPos) throws IOException;

    void Replace(String fullFileName) throws IOException;

    void Close() throws IOException;

    void Write(byte[] buf, int offset, int numBytes) throws IOException;
}
