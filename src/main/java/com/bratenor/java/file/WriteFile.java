package com.bratenor.java.file;

import com.bratenor.file.TEncType;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WriteFileItf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**This is used for writing files.
  * Java specific implementation */
public class WriteFile implements WriteFileItf
{
    protected DataOutputStream mOutput = null ;

    /**
     * No reference counting: AddRef and Release always return 0 and keep no state.
     */
    public int AddRef() 
    {
    	return 0 ; 
    }
    

    public int Release() 
    {
    	return 0 ; 
    }
    

    //Open a plain file for writing at start
    public void Open(String filename) throws FileNotFoundException, IOException
    {
    	OpenEx2(filename,TEncType.PLAIN,TOpenPos.START) ;
    }

    
    public void OpenEx(String filename, TEncType encType) throws FileNotFoundException, IOException
    {
    	OpenEx2(filename,encType,TOpenPos.START) ;
    }
    
    
    public void OpenEx2(String filename, TEncType encType, TOpenPos openPos) throws FileNotFoundException, IOException
    {
    	// Only PLAIN is accepted; other types throw before any file is touched.
    	if(encType!=TEncType.PLAIN)
    	{
    		throw new IOException("Writing to encrypted files is not yet supported") ;
    	}
    	if(mOutput!=null)
    	{
    		throw new IOException("Cannot open Write File object, because it is already open") ;
    	}
    	// END appends to existing content, while START or any other value truncates the file on
    	// open. A missing file is created either way.
    	boolean append = (openPos==TOpenPos.END);
    	mOutput = new DataOutputStream(new FileOutputStream(filename,append)) ;
    }

	
	//Replace existing file or create a new file for writing
	public void  Replace(String filename)  throws FileNotFoundException, IOException
	{
		ReplaceEx(filename, TEncType.PLAIN) ;
	}

	
	public void  ReplaceEx(String filename, TEncType encType)  throws FileNotFoundException, IOException
	{
    	if(encType!=TEncType.PLAIN)
    	{
    		throw new IOException("Writing to encrypted files is not yet supported") ;
    	}
        // This check runs before the delete, so calling Replace on an already open object never
        // removes the file.
        if(mOutput!=null)
        {
        	throw new IOException("Cannot open Write File object, because it is already open") ;
        }
        File f = new File(filename) ;
        if(f.exists())
        {
        	if(f.isFile())
        	{
        		// The existing file is deleted even though a START open would truncate it anyway;
        		// a directory at this name throws instead.
        		f.delete();
        	}
        	else
        	{
        		throw new IOException("Cannot replace \""+filename+"\", because it is not a file") ;
        	}
        }
        OpenEx2(filename,encType,TOpenPos.START) ;
	}
	

	//Close an opened file
	public void  Close()  throws IOException
	{
    	if(mOutput!=null)
    	{
    		mOutput.close() ;
    		// Clearing the field allows a later Open and makes a repeated Close do nothing.
    		mOutput = null ;
    	}	    	
	}

 
	// Write binary data to file
	public void   Write(byte[] buf,int numBytes) throws IOException
	{
		mOutput.write(buf,0,numBytes) ;
	}
	
	
	// Write a serialized 8-bit 1 byte boolean to file
	public void   WriteBoolean(boolean v)  throws IOException
	{
		mOutput.writeBoolean(v) ;
	}


	//Write a serialized 8-bit (1 in C++) byte-record to file
	public void   WriteInt8(byte v)  throws IOException
	{
		mOutput.writeByte(v) ;
	}


	//Write a serialized 16-bit (2 in C++) byte-record to file
	public void   WriteInt16(short v)  throws IOException
	{
		// DataOutputStream writes the high byte first, the order ReadInt16 and the other Read
		// methods expect.
		mOutput.writeShort(v) ;
	}


	//Write a serialized 32-bit (4 in C++) byte-record to file
	public void   WriteInt32(int v)  throws IOException
	{
		mOutput.writeInt(v) ;
	}


	//Write a serialized 64-bit (8 in C++) byte-record to file
	public void   WriteInt64(long v)   throws IOException
	{
		mOutput.writeLong(v) ;
	}	
	
	
	// Write an UTF8 encoded 16-bit-length-prefixed String to file
	public void WriteUTF8(String str) throws IOException
	{
		// Writes a 2-byte length and then modified UTF-8. If the encoded form exceeds 65535 bytes,
		// it throws UTFDataFormatException.
		mOutput.writeUTF(str) ;
	}
	
}
