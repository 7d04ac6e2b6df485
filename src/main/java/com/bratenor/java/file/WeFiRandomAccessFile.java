/*
 * Gives read and write access at any position of one file through a single RandomAccessFile that
 * stays open from Open or Replace until Close. Every read, write, seek and size method needs that
 * open handle. Multi-byte numbers and strings use the DataInput/DataOutput encodings, so values
 * written here read back with the same methods. Positions and sizes pass through int, so the file
 * pointer and size must stay at or below Integer.MAX_VALUE.
 */
package com.bratenor.java.file;

import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.TOpenMode;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**This is used for reading and writing at chosen file positions
  * Java specific implementation */
  /* Very important: the positions are limited to Java-Int maximum 2^31 */

public class WeFiRandomAccessFile implements RandomAccessFileItf
{
    /**
     * Null while closed; Open and Replace refuse to run unless it is null, and Close sets it back
     * to null so the object can be opened again.
     */
    RandomAccessFile mFile = null ;

    /**
     * Returns 0 and keeps no reference count.
     */
    public int AddRef() 
    {
    	return 0 ; 
    }
    

    public int Release() 
    {
    	return 0 ; 
    }

    //Open a plain existing for reading/writing at chosen locations
    public void Open(String filename, TOpenMode openMode) throws FileNotFoundException,IOException
    {
    	if(mFile!=null)
    	{
    		throw new IOException("Cannot open File Object, because it is already open") ;
    	}
    	String s = null ;
    	// Any mode other than READ opens as "rw", which creates a missing file and keeps the bytes
    	// of an existing one.
    	if(openMode==TOpenMode.READ)
    	{
    		s = "r" ;
    	}
    	else
    	{
    		s = "rw" ;
    	}
		mFile = new RandomAccessFile(filename, s) ;    	
    }


	// Open a new file for reading/writing at chosen locations. 
	// If file already exists, remove the file first, and open the file in write-mode. 
    @Override
	public void Replace(String filename) throws FileNotFoundException,IOException{
        if(mFile!=null)
        {
            throw new IOException("Cannot open File Object, because it is already open") ;
        }
        File f = new File(filename) ;
        if(f.exists())
        {
            if(f.isFile())
            {
                // Deleting first makes the following "rw" open start from an empty file instead of
                // writing over old content.
                if(!f.delete())
                {
                    throw new IOException("Cannot replace \""+filename+"\", because it cannot be deleted") ;
                }
            }
            else
            {
                throw new IOException("Cannot replace \""+filename+"\", because it is not a file") ;
            }
        }
        Open(filename, TOpenMode.WRITE);
	}


	public void Close() throws IOException
	{
	    if(mFile!=null)
	    {
	    	mFile.close() ;
	    	mFile = null ;
	    }	    	
	}

	
	public int Read(byte[] buf, int maxBytes) throws IOException,IndexOutOfBoundsException
	{
		// Returns the number of bytes read, or -1 at end of file.
		return mFile.read(buf,0,maxBytes) ;
	}
	
	
	public boolean ReadBoolean() throws IOException, EOFException
	{
		return mFile.readBoolean() ;
	}


	public byte ReadInt8() throws IOException, EOFException
	{
		return mFile.readByte() ;
	}


	public short ReadInt16() throws IOException, EOFException
	{
		// Reads two bytes high byte first, and throws EOFException if fewer remain.
		return mFile.readShort() ;
	}


	public int ReadInt32() throws IOException, EOFException
	{
		return mFile.readInt() ;
	}


	public long ReadInt64() throws IOException, EOFException
	{
		return mFile.readLong() ;
	}


	public String ReadUTF8() throws IOException, EOFException
	{
		// Expects a 2-byte length prefix followed by modified UTF-8 bytes, the format WriteUTF8
		// writes.
		return mFile.readUTF() ;
	}
	
	
	public void Write(byte[] buf, int numBytes) throws IOException 
	{
		mFile.write(buf, 0, numBytes) ;
	}

	
	public void WriteBoolean(boolean v) throws IOException
	{
		mFile.writeBoolean(v) ;
	}	
	
	
	public void WriteInt8(byte v) throws IOException
	{
		mFile.writeByte(v) ;
	}	

	
	public void WriteInt16(short v) throws IOException
	{
		mFile.writeShort(v) ;
	}	

	
	public void WriteInt32(int v) throws IOException
	{
		mFile.writeInt(v) ;
	}	
	
	
	public void WriteInt64(long v) throws IOException
	{
		mFile.writeLong(v) ;
	}
	
	
	public void WriteUTF8(String v) throws IOException 
	{
		mFile.writeUTF(v) ;
	}	

	
	// Seek to the file-location. The seek location is relative to the file-start.
	public void Seek(int offsetFromStart)  throws IOException
	{
		// Seeking past the end does not grow the file; it grows only when data is written there.
		mFile.seek(offsetFromStart) ;
	}
	
	
	public int GetFilePointer() throws IOException
	{
		long filePointer = mFile.getFilePointer();	
		// Without this check a pointer of 2147483648 would cast to -2147483648.
		if( filePointer > Integer.MAX_VALUE)
		{
			throw new IOException("File pointer bigger than MaxInt. This is not supported by RandomAccessFileItf");
		}
		return (int) filePointer; 
	}
	
	
	public int GetSize() throws IOException
	{
		long fileSize = mFile.getChannel().size();
		if( fileSize > Integer.MAX_VALUE)
		{
			throw new IOException("File size bigger than MaxInt. This is not supported by RandomAccessFileItf");
		}
		return (int) fileSize; 
	}
	
	
	// Set the file length, truncating or extending the file
	public void SetSize(int numBytes) throws IOException
	{
		// If the file pointer lies beyond the new length, it moves to the new end.
		mFile.setLength(numBytes) ;
	}
	
	
   

	
}
