/*
 * Contract for records kept in Storage: ToFile writes the record after its type tag, and FromFile
 * reads it back with a time offset in milliseconds.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

public interface StorageItemItf extends WfUnknownItf
{
    void ToFile( WfBinFileWriter aFileWriter) throws IOException;
      
    void FromFile( WfBinFileReader aFileReader, long aTimeDiffMsec) throws IOException;
}
