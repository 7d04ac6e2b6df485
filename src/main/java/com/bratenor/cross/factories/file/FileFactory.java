package com.bratenor.cross.factories.file;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileMgrItf;

/**
 * Creates java.io based file managers.
 */
public class FileFactory implements FileFactoryItf
{
    @Override
    public FileMgrItf CreateFileMgr() throws OutOfMemoryError
    {
        return new FileMgr();
    }

    /**
     * A FileMgr holds nothing that needs releasing.
     */
    @Override
    public void ReleaseFileMgr(FileMgrItf fileMgr)
    {
    }
}
