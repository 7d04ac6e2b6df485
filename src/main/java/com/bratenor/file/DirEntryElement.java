/*
 * Immutable folder-listing entry made only through Create, which keeps the name and file flag
 * exactly as passed; neither is checked, so a null name is returned as null.
 */
package com.bratenor.file;

public class DirEntryElement implements DirEntryElementItf
{
    private final String mName;
    private final boolean mIsFile;

    public static DirEntryElement Create(String name, boolean isFile)
    {
        return new DirEntryElement(name, isFile);
    }

    private DirEntryElement(String name, boolean isFile)
    {
        mName = name;
        mIsFile = isFile;
    }

    @Override
    public String GetName()
    {
        return mName;
    }

    @Override
    public boolean IsFile()
    {
        return mIsFile;
    }
}
