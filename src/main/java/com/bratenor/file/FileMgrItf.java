/*
 * Declares the file-system operations the file package works through: copying, deleting and
 * testing files, making and removing directories, modification times and folder listing. It also
 * hands out new random-access, read and write file objects, and has Open and Close for the manager
 * itself; every file method may throw IOException.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;
import java.util.ArrayList;

public interface FileMgrItf extends WfUnknownItf
{
    void CopyFile(String existingFullFileName, String destFullFileName) throws IOException;
    TCreateResult MkDir(String dir) throws IOException;
    /**
     * Takes a full file name rather than a directory and makes the directory that would hold that
     * file.
     */
    TCreateResult MkParentDir(String fullFileName) throws IOException;
	TRemoveResult RmDir(String fullDirName) throws IOException;
	TRemoveResult RmParentDir(String fullFileName) throws IOException;
	long GetLastModificationTimeInMillisSince1970UTC(String fileName) throws IOException;
	void DeleteFile(String fullFileName) throws IOException;
	boolean FileExists(String fullFileName) throws IOException;
	boolean FolderExists(String fullFileName) throws IOException;
	/**
	 * The filter decides which kinds of entries the returned list holds.
	 */
	ArrayList <DirEntryElementItf> EnumFolderContents(String folderName, TDirEntryFilter filter) throws IOException;

	void Open() throws IOException;
	void Close();

    RandomAccessFileItf AllocateRandomAccessFile();
    ReadFileItf AllocateReadFile();
    WriteFileItf AllocateWriteFile();
}
