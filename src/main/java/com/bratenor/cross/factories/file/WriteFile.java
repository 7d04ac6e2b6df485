/*
 * Writes a file through a DataOutputStream held between Open and Close. Open and Replace both end
 * in OpenEx, which either truncates the file or appends to it, depending on the open position.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.TOpenPos;
import com.bratenor.file.WriteFileItf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteFile implements WriteFileItf{

    private DataOutputStream m_outputStream;

    @Override
    public void Open(String filename) throws FileNotFoundException, IOException
    {
        OpenEx(filename, TOpenPos.START);
    }

    @Override
    public void OpenEx(String filename, TOpenPos openPos) throws FileNotFoundException, IOException {
        if (m_outputStream != null)
        {
          throw new IOException("Cannot open Write File object, because it is already open");
        }
        // Only END appends. START and any other position truncate the file on open, so a 100-byte
        // file becomes empty.
        boolean append = (openPos==TOpenPos.END);
        m_outputStream=new DataOutputStream( new FileOutputStream(filename, append) );
    }

    @Override
    public void Replace(String filename) throws FileNotFoundException, IOException {
        if (m_outputStream != null)
        {
          throw new IOException("Cannot open Write File object, because it is already open");
        }
        File file = new File(filename);
        if (file.exists())
        {
            if (!file.isFile())
            {            	
                throw new IOException("Cannot replace \"" + filename + "\", because it is not a file");
            }
            // The old file is deleted before opening, so a new file is created; a folder of that
            // name is refused above.
            file.delete();
        }
        OpenEx(filename, TOpenPos.START);
    }

    @Override
    public void Close() throws IOException {
        if( m_outputStream!=null )
        {
            m_outputStream.close();
            m_outputStream=null;
        }
    }

    @Override
    public void Write(byte[] buf, int offset, int numBytes) throws IOException {
        // Open must have succeeded first; bytes go straight to the file stream with no buffer in
        // between.
        m_outputStream.write(buf, offset, numBytes);        
    }

}
