/*
 * Holds one process-wide FileFactoryItf; SetFactory must run before GetFactory, which throws
 * NullPointerException while none is set.
 */
package com.bratenor.file;

/**
 * Global File factory.
 */
public class FileGlobals 
{
    protected static FileFactoryItf mFactory = null;

    public static void SetFactory(FileFactoryItf facotry)
    {
    	mFactory = facotry;
    }

    public static FileFactoryItf GetFactory(){
        if (mFactory == null)
            throw new NullPointerException("File factory is null");

        return mFactory;
    }
}
