package com.bratenor.java.file;

import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TEncType;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**This is used for reading files.
  * Java specific implementation */
public class ReadFile implements ReadFileItf
{

    /**
     * No reference counting is done: AddRef and Release always return 0 and change no state.
     */
    public int AddRef() 
    {
    	return 0 ; 
    }
    
    
    public int Release() 
    {
    	return 0 ; 
    }
    
    //DataInputStream with helper functions
    protected DataInputStream mInput = null ;

    //Open a plain existing file at start
    //@param filename - name including full path information
    public void Open(String filename) throws FileNotFoundException, IOException
    {
    	OpenEx(filename,TEncType.PLAIN) ;
    }
    
    
    public void OpenEx(String filename, TEncType encType) throws FileNotFoundException, IOException
    {
    	// Only PLAIN is accepted; any other type throws before a file is opened.
    	if(encType!=TEncType.PLAIN)
    	{
    		throw new IOException("Reading encrypted files not yet supported") ;
    	}
    	// One stream per object; Close must run before the object can be opened again.
    	if(mInput!=null)
    	{
    		throw new IOException("Cannot open Write File object, because it is already open") ;
    	}
    	mInput = new DataInputStream(new FileInputStream(filename)) ;
    }
    

	//Close an opened file
	public void  Close()  throws IOException
	{
    	if(mInput!=null)
    	{
    		mInput.close() ;
    		// Clearing the field allows a later Open and makes a repeated Close do nothing.
    		mInput = null ;
    	}	    	
	}

 
	// Read binary data from file, return how much was actually read
	public int   Read(byte[] buf,int maxBytes) throws IOException,IndexOutOfBoundsException
	{
		// Fills buf from index 0 with at most maxBytes; it may return fewer bytes than asked and
		// returns -1 at end of file.
		return mInput.read(buf, 0, maxBytes) ;
	}
	
	
	// Read a serialized 8-bit (1 byte) boolean from file, return it's value
	public boolean ReadBoolean() throws EOFException, IOException
	{
		return mInput.readBoolean() ;
	}


	// Read a serialized 8-bit (1 in C++) byte-record from file, return it's value
	public byte  ReadInt8() throws EOFException, IOException
	{
		return mInput.readByte() ;
	}


	// Read a serialized 16-bit (2 in C++) byte-record from file, return it's value
	public short ReadInt16() throws EOFException, IOException
	{
		return mInput.readShort() ;
	}


	// Read a serialized 32-bit (4 in C++) byte-record from file, return it's value
	public int ReadInt32() throws EOFException, IOException
	{
		return mInput.readInt() ;
	}


	// Read a serialized 64-bit (8 in C++) byte-record from file, return it's value
	public long ReadInt64() throws EOFException, IOException
	{
		return mInput.readLong() ;
	}


	//Read a 16 bit length + 1 or more bytes String encoded using UTF-8, return it's value (16 bit length expected since Java DataInputStream and OutputStream use this as standard for UTF (i.e. readUTF and writeUTF)
	public String ReadUTF8() throws EOFException, IOException 
	{
		// Expects a 2-byte length followed by modified UTF-8, the format WriteUTF8 produces.
		return mInput.readUTF() ;
	}

}
