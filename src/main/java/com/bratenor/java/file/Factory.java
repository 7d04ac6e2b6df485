package com.bratenor.java.file;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileMgrItf;

public class Factory implements FileFactoryItf
{
    /**.
     * Create a new File Manager
     * @return r - new File Manager
     */
    public FileMgrItf CreateFileMgr() throws OutOfMemoryError
    {
    	// Each call returns a new FileMgr, and ReleaseFileMgr does nothing, so instances are
    	// neither tracked nor reused.
    	return new FileMgr() ;
    }

    /**.
     * Release the File Manager
     * @param fileMgr - File Manager to release
     */
    public void ReleaseFileMgr(FileMgrItf fileMgr) 
    {
    	
    }
}
