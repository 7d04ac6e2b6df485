package com.bratenor.java.file;

import com.bratenor.file.FileMgrItf;
import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TCreateResult;
import com.bratenor.file.TRemoveResult;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileMgr implements FileMgrItf
{
	// Allocate an object that implements RandomAccessFileItf for reading and writing file sections
	public RandomAccessFileItf AllocateRandomAccessFile() throws OutOfMemoryError
	{
		return new WeFiRandomAccessFile() ;
	}
	
	
	// Allocate an object that implements ReadFileItf for reading files
	public ReadFileItf AllocateReadFile() throws OutOfMemoryError
	{
		return new ReadFile() ;
	}
	
	
	// Allocate an object that implements WriteFileItf for writing files
	public WriteFileItf AllocateWriteFile() throws OutOfMemoryError
	{
		return new WriteFile() ;
	}
	
	
	// Close the File Manager
	public void Close() 
	{
	}
	
	
	// Copy a file
	// @param src: name of source file
	// @param dst: name of destination file
	public void CopyFile(String src, String dst) throws IOException, IllegalArgumentException
	{
		// FileExists is false for directories as well as missing paths, so a folder given as
		// source is rejected before any stream is opened.
		if(!FileExists(src))
		{
			throw new IOException("src file "+src+" not a file or does not exist on disk") ;
		}
		File dstFile = new File(dst) ;
		// An existing destination file is deleted first; a directory at dst throws rather than
		// being overwritten.
		if(dstFile.exists())
		{
			if(dstFile.isFile())
			{
				dstFile.delete();
			}
			else
			{
				throw new IOException("destination file "+dst+" is not a file") ;
			}
		}
		File srcFile = new File(src) ;
	    InputStream  in = new FileInputStream(srcFile);
	    OutputStream out = null;
	    try
	    {
		    out = new FileOutputStream(dstFile);
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    // read returns -1 only at end of stream, and a short read writes just len bytes, so
		    // the copy matches the source byte for byte.
		    while ((len = in.read(buf)) != -1)
		    {
		        out.write(buf, 0, len);
		    }
	    }
		catch (IOException io)		        
		{
			throw io ;
		}
	    finally
	    {
	    	if(in!=null)
	    	{
	    		in.close() ;
	    	}
	    	if(out!=null)
	    	{
	    		out.close() ;
	    	}
	    }
	}
	
	// Delete the named file, if it exists
	// @param fullName: full name of file including path information
	public void DeleteFile(String fullName) throws IOException, IllegalArgumentException
	{
		File f = new File(fullName) ;
		// A missing path is not an error here; only a directory at this name throws.
		if(f.exists())
		{
			if(f.isFile())
			{
				f.delete() ;
			}
			else
			{
				throw new IOException("Cannot delete \""+fullName+"\", because it is not a file") ;
			}
		}
	}

	// Check if the named file exists
	//@param fileName - with full path information
	//@return true if it exists as a file, false if it does not exist or is not a file
	public boolean FileExists(String fileName) throws IOException
	{
		File f = new File(fileName) ;
	    // A directory with this name counts as absent, so callers cannot confuse folders with
	    // files.
	    return (f.exists() && f.isFile());
	}
	
	
	//Check whether a given folder exists
	//@param folderName - with full path information
	//@return true if the directory exists
	public boolean FolderExists(String folderName) throws IOException
	{
		File f = new File(folderName) ;
	    return (f.exists() && f.isDirectory());
	}
	
	
	// Open or Create the File Manager
	public void Open() throws IOException
	{
	}

	
	// Create directory with given name (full path) 
	// Create all necessary parent directories in case needed
	public TCreateResult MkDir(String folderName) throws IOException, SecurityException
	{
		TCreateResult result ;
		File f = new File(folderName) ;
		if(f.exists())
		{
			if(f.isDirectory())
			{
				result = TCreateResult.ALREADY_EXISTED ;
			}
			else
			{
				throw new IOException("Cannot create directory \""+folderName+"\", because a file by this name exists") ;
			}
		}
		else
		{
			// mkdirs also creates any missing parents; its false result on failure is turned into
			// an exception, so callers only ever see CREATED_NOW or ALREADY_EXISTED.
			if(f.mkdirs())
			{
				result = TCreateResult.CREATED_NOW ;
			}
			else
			{	
				throw new IOException("Failed to create directory \""+folderName+"\"") ;
			
			}
		}
		return result ;
	}


	// Create parent directory of given file name (full path) 
	// Create all necessary parent directories 
	public TCreateResult MkParentDir(String fileName) throws IOException, SecurityException
	{
		// The parent comes from the last platform separator, e.g. "/data/logs/a.txt" gives
		// "/data/logs" where the separator is '/'.
		return MkDir(parentName(fileName)) ;
	}
	
	
	// Remove a directory (removes all contained files and directories) 
	// @param folderName : with full path, removes directory and all it's contents
	// @return  REMOVED if the directory was removed, DID_NOT_EXIST if the directory did not exist
	public TRemoveResult RmDir(String folderName) throws IllegalArgumentException, SecurityException, IOException
	{
		TRemoveResult result ;
		File f = new File(folderName) ;
	    if(!f.exists())
	    {
	    	result = TRemoveResult.DID_NOT_EXIST ;
	    }
	    else
	    if(f.isDirectory())
	    {		    
	    	// Only directories reach the recursive delete; a file at this path throws instead of
	    	// being removed.
	    	RecursiveRmDir(f) ;
	    	result = TRemoveResult.REMOVED ;
	    }
	    else
	    {
	        throw new IOException("Cannot RmDir \""+folderName+"\", because it is a file, not a directory") ;
	    }
	    return result ;
	}	
	
	
	// Remove parent directory of a given file name  (full path)
	//@param fileName: full name of a file contained in the directory to be deleted
	//@return  REMOVED if the directory was removed, DID_NOT_EXIST if the directory did not exist
	public TRemoveResult RmParentDir(String fileName) throws IOException, SecurityException
	{
		return RmDir(parentName(fileName)) ;
	}
	

	// Recursively remove directory: 
	// sort it's contents as folders-before files, recursive (depth first) delete subfolders, delete files, and at the end delete the base folder
	protected void RecursiveRmDir(File f) throws SecurityException, IOException
	{
        File[] childArray = f.listFiles();
		if(childArray == null)
		{
			throw new IOException("Cannot list contents of \""+f.getPath()+"\"") ;
		}
		// Directories sort ahead of files, so subfolders are emptied and removed before the files
		// beside them.
		java.util.Arrays.sort(childArray,new DirectoryBeforeFile()) ;
		List<File> childList = java.util.Arrays.asList(childArray);
		for(File child : childList)
		{
			if(child.isDirectory())
			{
				// Depth first: a subfolder is emptied before it is deleted, because a non-empty
				// directory cannot be deleted.
				RecursiveRmDir(child) ;
			}
			else
			{
				if(!child.delete())
				{
					throw new IOException("Failed to delete \""+child.getPath()+"\"") ;
				}
			}
		}
		// The base folder is deleted last, once all of its children are gone.
		if(!f.delete())
		{
			throw new IOException("Failed to delete directory \""+f.getPath()+"\"") ;
		}
	}
	
	
	// helper class for sorting directories as folders-before files
	class DirectoryBeforeFile implements java.util.Comparator<File>
	{
		/**
		 * Returns -1 when only f0 is a directory and 1 when only f1 is; two directories or two
		 * files compare equal, so the sort keeps their listed order.
		 */
		public int compare(File f0, File f1) 
		{
			if(f0.isDirectory())
			{
				if(!f1.isDirectory())
				{
					return -1 ;
				}
			}
			else
			{
				if(f1.isDirectory())
				{
					return 1 ;
				}
			}
			return 0 ;
		}
	}
	
	
	//return the parent of a given file (with full path information) 
	protected static String parentName(String name)
	{
		StringBuilder sb = new StringBuilder() ;
		// Only File.separatorChar is searched, so on Windows a '/' in the name is not treated as a
		// separator. A name with no separator maps to "." plus the separator, i.e. the current
		// directory.
		int pos = name.lastIndexOf(File.separatorChar) ;
		if(pos>=0)
		{
			sb.append(name.substring(0,pos)) ;
		}
		else
		{
			sb.append('.').append(File.separatorChar) ;
		}
		return sb.toString() ;
	}
	
	
}
