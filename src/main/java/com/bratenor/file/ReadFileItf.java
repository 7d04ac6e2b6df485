package com.bratenor.file;

import java.io.IOException;

/**
 * Sequential reading of one file.
 */
public interface ReadFileItf
{
    void Open(String fullFileName) throws IOException;

    void Close() throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end of the file.
     */
    int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException;

    int GetSize() throws IOException;
}
