package com.bratenor.file;

import java.io.IOException;

/**
 * Reading and writing at chosen positions of one file. Positions and sizes are ints.
 */
public interface RandomAccessFileItf
{
    void Open(String fullFileName, TOpenMode openMode) throws IOException;

    void Replace(String fullFileName) throws IOException;

    void Close() throws IOException;

    int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException;

    void Write(byte[] buf, int offset, int numBytes) throws IOException;

    int GetFilePointer() throws IOException;

    int GetSize() throws IOException;

    void Seek(int offsetFromStart) throws IOException;

    void SetSize(int numBytes) throws IOException;
}
