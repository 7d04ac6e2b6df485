/*
 * Reads a file in sequence through a DataInputStream held between Open and Close; GetSize asks the
 * file system for the length of the path that was opened.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.ReadFileItf;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ReadFile implements ReadFileItf{

    /**
     * Kept only so that GetSize can look up the file length by path.
     */
    String m_fileName; 
    private DataInputStream m_inputStream = null;
    
    
    @Override
    public void Open(String filename) throws FileNotFoundException, IOException {
        if (m_inputStream != null)
        {
            throw new IOException("Cannot open Write File object, because it is already open");
        }
        m_fileName=filename;
        m_inputStream = new DataInputStream( new FileInputStream(filename ) );
    }

    @Override
    public void Close() throws IOException {
        if( m_inputStream!=null )
        {
            m_inputStream.close();
            m_inputStream=null;
        }
            
    }

    @Override
    public int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException
    {
        // Returns the count actually read, up to maxBytes, or -1 at end of file; Open must have
        // succeeded first.
        return m_inputStream.read(buf, offset, maxBytes);
    }

    @Override
    public int GetSize() throws IOException {
        if (m_inputStream == null)
        {
            throw new IOException("File was not opened");
        }
        File file = new File(m_fileName);
        return (int) file.length();
    }

}
