package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Handle to one cache file, opened through a file manager and closed, exposing its names, server
 * and local timestamps, a numeric id and a settable error flag.
 */
public interface WfCacheFileItf extends WfUnknownItf
{
    void                        Open(FileMgrItf fileMgr) throws WfException;
    void                        Close();

    String                      GetRelativeName();
    String                      GetFullPath();
    long                        GetServerTimeStamp();
    long                        GetModificationTimeOnLocalFileSystem();
    int                         GetFileId();

    boolean                     HasError();
    void                        SetError(boolean bError);
}
