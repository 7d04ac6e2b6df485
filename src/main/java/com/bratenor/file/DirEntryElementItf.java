package com.bratenor.file;

/**
 * One entry of a folder listing: its bare name and whether it is a file or a folder.
 */
public interface DirEntryElementItf
{
    String GetName();

    boolean IsFile();
}
