package com.bratenor.file;

/**
 * Global factory of file managers; FileGlobals holds the one in use.
 */
public interface FileFactoryItf
{
    FileMgrItf CreateFileMgr() throws OutOfMemoryError;

    void ReleaseFileMgr(FileMgrItf fileMgr);
}
