/*
 * Wraps java.io.RandomAccessFile for positioned reads and writes, with one file open at a time per
 * object. Open maps the mode to a RandomAccessFile mode string, and Replace deletes any existing
 * file and then opens it for writing. The position and size calls narrow long values to int and
 * throw when they would not fit.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.TOpenMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WeFiRandomAccessFile implements RandomAccessFileItf {

    private static final String READ_MODE_STR = "r";
    private static final String READ_WRITE_MODE_STR = "rw";

    private RandomAccessFile m_file = null;    
    
    @Override
    public void Open(String filename, TOpenMode openMode) throws FileNotFoundException, IOException {
        if (m_file != null)
        {
          throw new IOException("Cannot open File Object, because it is already open");
        }
        String modeStr;
        switch (openMode)
        {
          case READ:
            modeStr = READ_MODE_STR;
            break;
          case WRITE:
            // RandomAccessFile has no write-only mode; "rw" also creates the file when it is
            // missing and keeps any existing content.
            modeStr = READ_WRITE_MODE_STR;
            break;
          default:
            throw new IOException("Cannot open File Object, illegal open mode");
        }
        m_file = new RandomAccessFile(filename, modeStr);    
        
    }
    @Override
    public void Replace(String filename) throws FileNotFoundException, IOException {
        if (m_file != null)
        {
          throw new IOException("Cannot open File Object, because it is already open");
        }
        File f = new File(filename);
        if (f.exists())
        {
            if (!f.isFile())
            {            	
                throw new IOException("Cannot replace \"" + filename + "\", because it is not a file");
            }
            // Deleting first makes the file start empty, since "rw" alone would keep the old bytes
            // past whatever is written.
            if (!f.delete())
            {
                throw new IOException("Cannot replace \"" + filename + "\", because it cannot be deleted");
            }
        }
        Open(filename, TOpenMode.WRITE);
    }
    @Override
    public void Close() throws IOException {
        if( m_file!=null)
        {
            m_file.close();
            m_file=null;
        }
    }
    @Override
    public int Read(byte[] buf, int offset, int maxBytes)throws IOException,IndexOutOfBoundsException {
        return m_file.read(buf, offset, maxBytes);
    }
    @Override
    public void Write(byte[] buf, int offset, int numBytes) throws IOException {
        m_file.write(buf, offset, numBytes);                	
    }
    @Override
    public int GetFilePointer() throws IOException {
        long filePointer = m_file.getFilePointer();
        // Above Integer.MAX_VALUE the cast would wrap to a negative number, so the value is
        // refused instead.
        if (filePointer> Integer.MAX_VALUE)
        {
          throw new IOException("File pointer bigger than MaxInt. This is not supported by RandomAccessFileItf");
        }
        return (int)filePointer;
    }
    @Override
    public int GetSize() throws IOException {
        long fileSize = m_file.length();
        if( fileSize>Integer.MAX_VALUE )
          throw new IOException("File size bigger than MaxInt. This is not supported by RandomAccessFileItf");
        return (int)fileSize;
    }
    @Override
    public void Seek(int offsetFromStart) throws IOException {
        // Seeking past the end is allowed; the file grows only when a later Write lands there.
        m_file.seek(offsetFromStart);        
    }
    @Override
    public void SetSize(int numBytes) throws IOException {
        // Shrinks or extends the file; if the pointer was past the new end, it is moved to the
        // end.
        m_file.setLength(numBytes);
    }

}
