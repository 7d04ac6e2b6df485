/*
 * Keeps measurement and event records in an append-only binary data file, with a meta file that
 * holds a version tag and the record count, and uses backup copies plus a marker file so a batch
 * of additions can be rolled back. Create derives the four companion file names and loads the
 * count, first restoring the backups if a marker file was left behind by an unfinished
 * transaction. Callers must call StartTransaction before any Add, then CommitTransaction or
 * Rollback. The file manager opened by StartTransaction stays in mFileMgr until the transaction
 * ends. GetData replays every counted record into a request object, and PurgeData empties the
 * store.
 */
package com.bratenor.behave;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellSession;
import wefi.cl.EventReq;
import wefi.cl.NoConnSession;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WifiSession;
import wefi.cl.WimaxSession;

public class Storage implements WfUnknownItf
{
    private final static String module =            "Storage";
    private final static String backupSuffix =      ".back";
    private final static String updateInProgressSuffix =      ".update";
    private final static String metaSuffix =        ".meta";

    /**
     * Obtained once in Construct. Only used to create file managers; releasing goes through
     * FileGlobals again.
     */
    private FileFactoryItf          mFileFactory = null;
    /**
     * Non-null only while a manager is held. It stays open for the whole transaction so each Add
     * can reuse it. It is set back to null by CloseAndReleaseFileMgr.
     */
    private FileMgrItf              mFileMgr = null;
    private String                  mFileName = null;
    private String                  mBackupFileName = null;
    private String                  mUpdateInProgressFileName = null;
    private String                  mMetaFileName = null;
    private String                  mMetaBackupFileName = null;

    /**
     * In-memory copy of the meta file's count. It bounds how many records DoGetData reads, so any
     * bytes past that many records are never parsed.
     */
    private int                     mNumItems = 0;
    /**
     * True from a successful StartTransaction until CommitTransaction or Rollback. Add refuses to
     * write while it is false.
     */
    private boolean                 mInTransaction = false;

    /**
     * Returns null when building the file names or loading the meta file fails, so callers must
     * check for null.
     */
    public static Storage Create(String fileName)
    {
        Storage aStorage = new Storage();
        if (null != aStorage)
        {
            int err = aStorage.Construct(fileName);
            if (0 != err)
                aStorage = null;
        }
        return aStorage;
    }

    /**
     * Returns -1018 if a transaction is already open, -1024 on an I/O failure and -1027 on any
     * other throwable. The step codes assigned along the way only appear in the log message, where
     * they show which step failed.
     */
    public int StartTransaction()
    {
        int err = -1018;
        if (!mInTransaction)
        {
            WfBinFileWriter updateInProgressFileWriter = null;
            try
            {
                // Back up the existing files so that a rollback can restore them.
                // We don't delete existing files - they will be overwritten.
                CreateAndOpenFileMgr();
                err = -1019;
                mFileMgr.CopyFile( mMetaFileName, mMetaBackupFileName );
                err = -1020;
                // When there is no data file, an old backup is deleted so that a later rollback
                // deletes the data file instead of restoring stale records.
                if ( mFileMgr.FileExists( mFileName ) )
                    mFileMgr.CopyFile( mFileName, mBackupFileName );
                else if ( mFileMgr.FileExists( mBackupFileName ) )
                    mFileMgr.DeleteFile( mBackupFileName );
                err = -1021;
                // The empty marker file is created only after the backups exist. Its presence is
                // what makes Load and RollbackWithoutClose restore the backups.
                updateInProgressFileWriter = WfBinFileWriter.Create( mFileMgr );
                err = -1022;
                updateInProgressFileWriter.Replace( mUpdateInProgressFileName );
                err = 0;
            }
            catch (IOException ioe)
            {
                // On failure the manager is released, so none is held while mInTransaction stays
                // false.
                CloseAndReleaseFileMgr();
                if (WfLog.mLevel>=1)
                    WfLog.Err( module, "StartTransaction failed with err "+err+": "+ioe.toString() );
                err = -1024;
            }
            catch (Throwable th)
            {
                CloseAndReleaseFileMgr();
                if (WfLog.mLevel>=1)
                    WfLog.Err( module, "StartTransaction got unexpected throwable: "+th.toString() );
                err = -1027;
            }
            finally
            {
                CloseWriteFile(updateInProgressFileWriter);
            }
            
            // The flag is set only after every step succeeded; on any failure no transaction is
            // open.
            if (0==err)
                mInTransaction = true;
        }
        return err;
    }

    /**
     * Add has already written the records, so committing only deletes the marker and releases the
     * manager. The backup files stay on disk, but rollback ignores them while no marker exists.
     * Returns -1023 outside a transaction.
     */
    public int CommitTransaction()
    {
        if (!mInTransaction)
            return -1023;

        CloseTransaction();

        return 0;
    }

    /**
     * Copies the backups over the live files and rereads the item count, then ends the
     * transaction. Does nothing outside a transaction.
     */
    public void Rollback()
    {
        if (mInTransaction)
        {
            // Restores the files while the transaction's manager is still open, then rereads the
            // count from the restored meta file. The reader is closed inside DoLoad.
            RollbackWithoutClose(mFileMgr);
            DoLoad(mFileMgr, WfBinFileReader.Create(mFileMgr));

            CloseTransaction();
        }
    }

    /**
     * Every Add overload tags the item with its record type and goes through DoAdd. It returns
     * -1025 outside a transaction, -1031 when a write fails and 0 on success.
     */
    public int Add(WifiMeasurement aMsr)
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a measurement to storage: in-trans="+mInTransaction );

        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a measurement to storage: in-trans="+mInTransaction );
        return DoAdd( aMsr, TStorageItemType.SIT_WIFI_MEASUREMENT );
    }

    public int Add(NoConnMeasurement aMsr)
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a no-conn measurement to storage: in-trans="+mInTransaction );

        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a no-conn measurement to storage: in-trans="+mInTransaction );
        return DoAdd( aMsr, TStorageItemType.SIT_NO_CONN_MEASUREMENT );
    }

    public int Add(CellMeasurement aMsr)
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a cellular measurement to storage: in-trans="+mInTransaction );

        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a cellular measurement to storage: in-trans="+mInTransaction );
        return DoAdd( aMsr, TStorageItemType.SIT_CELL_MEASUREMENT );
    }

    public int Add(WimaxMeasurement aMsr)
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a WiMAX measurement to storage: in-trans="+mInTransaction );

        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding a WiMAX measurement to storage: in-trans="+mInTransaction );
        return DoAdd( aMsr, TStorageItemType.SIT_WIMAX_MEASUREMENT );
    }

    /**
     * Events follow the same path as measurements, tagged SIT_EVENT.
     */
    public int Add(Event aEvent)
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Adding an event to storage: in-trans="+mInTransaction );
        return DoAdd( aEvent, TStorageItemType.SIT_EVENT );
    }

    /**
     * Opens its own manager and reads all mNumItems records. localMinusServerMillisec is passed to
     * every item's FromFile. Any throwable gives -1033 and a crash report, and the reader and
     * manager are released on every path.
     */
    public int GetData(ReqBehaviorV10 data, long localMinusServerMillisec)
    {
        WfBinFileReader fileReader = null;
        int err;
        try
        {
            CreateAndOpenFileMgr();
            fileReader = WfBinFileReader.Create( mFileMgr );
            fileReader.Open(mFileName);
            err = DoGetData(fileReader, data, localMinusServerMillisec);
            // A nonzero code here is DoGetData's -1037 for an unreadable record. The store is then
            // reset to empty so the same bad data is not read again, and the error is still
            // returned.
            if (0!=err)
                CreateEmptyItemsFile(mFileMgr);
        }
        catch (Throwable t)
        {
            if (WfLog.mLevel>=1)
                WfLog.Err( module, "GetData() failed: "+t.toString() );
            WfLog.CreateCrashReport( TCrashReportType.CRT_EXCEPTION, "Failed to read behavior storage", t, "" );
            err = -1033;
        }
        finally
        {
            CloseReadFile(fileReader);
            CloseAndReleaseFileMgr();
        }

        return err;
    }

    /**
     * Counts items added in the current transaction even before it is committed.
     */
    public int NumItems()
    {
        return mNumItems;
    }

    /**
     * Only the opening of the manager can throw. The deletes inside DoPurgeData ignore errors, and
     * the store ends with a fresh meta file whose count is 0.
     */
    public void PurgeData() throws IOException
    {
        if (WfLog.mLevel>=4)
            WfLog.Debug( module, "Purging data" );
        CreateAndOpenFileMgr();
        DoPurgeData(mFileMgr);
        CloseAndReleaseFileMgr();
    }

    // HELPER FUNCTIONS
    private void RollbackWithoutClose( FileMgrItf aFileMgr )
    {
        try
        {
            if (aFileMgr.FileExists( mUpdateInProgressFileName ))
            {
                if (aFileMgr.FileExists(mBackupFileName))
                    aFileMgr.CopyFile( mBackupFileName, mFileName );
                else
                    DeleteFile( aFileMgr, mFileName );
                if (aFileMgr.FileExists( mMetaBackupFileName ))
                    aFileMgr.CopyFile( mMetaBackupFileName, mMetaFileName );
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * The marker is deleted before the manager is released. Once it is gone, a restart no longer
     * rolls back this transaction's records.
     */
    private void CloseTransaction()
    {
        if (mInTransaction)
        {
            DeleteFile( mFileMgr, mUpdateInProgressFileName );

            CloseAndReleaseFileMgr();
            mInTransaction = false;
        }
    }
    
    /**
     * Reuses a held manager if there is one, but calls Open on every call.
     */
    private void CreateAndOpenFileMgr() throws IOException
    {
        if (null==mFileMgr)
            mFileMgr = mFileFactory.CreateFileMgr();
        mFileMgr.Open();        
    }

    /**
     * Null-safe, so calling it again after a release does nothing.
     */
    private void CloseAndReleaseFileMgr()
    {
        if (null!=mFileMgr)
        {
            mFileMgr.Close();
            
            FileFactoryItf fileFactory = FileGlobals.GetFactory();
            fileFactory.ReleaseFileMgr(mFileMgr);
            mFileMgr = null;
        }
    }

    /**
     * Writes the meta file with the count plus one first, then appends the type tag and the item
     * body to the data file. mNumItems advances only if both writes finish. For example, with 3
     * items the meta file gets the version tag followed by 4, and the in-memory count becomes 4
     * only after the item is written.
     */
    private int DoAdd(StorageItemItf aItem, int aItemType)
    {
        int err = 0;
    
        //- Make sure that we are in-transaction -----------------------
        if (!mInTransaction)
        {
            err = -1025;
            return err;
        }

        //- Store the data in file -----------------------------------------
        WfBinFileWriter storageFileWriter = null;
        WfBinFileWriter metaFileWriter = null;
        try
        {
            metaFileWriter = WfBinFileWriter.Create(mFileMgr);
            metaFileWriter.Open(mMetaFileName);
            int numItemsIfSuccess = mNumItems+1;
            metaFileWriter.WriteInt32(TFileVersion.fileVersion);
            metaFileWriter.WriteInt32(numItemsIfSuccess);
    
            storageFileWriter = WfBinFileWriter.Create(mFileMgr);
            // TOpenPos.END opens the data file for appending, after the existing records.
            storageFileWriter.OpenEx(mFileName, TOpenPos.END);
            // The type tag comes before each record; ReadItem dispatches on it when reading back.
            storageFileWriter.WriteInt32(aItemType);
            aItem.ToFile( storageFileWriter );
    
            mNumItems = numItemsIfSuccess;
        }
        catch (IOException ioe)
        {
            if (WfLog.mLevel>=1)
                WfLog.Err( module, "DoAdd() failed: "+ioe.toString() );
            err = -1031;
        }
        finally
        {
            // Both writers are closed on success and on failure; CloseWriteFile ignores null and
            // close errors.
            CloseWriteFile(storageFileWriter);
            CloseWriteFile(metaFileWriter);
        }
        
        return err;
    }
    
    /**
     * Each delete ignores its own error, so a missing file does not stop the reset that follows.
     */
    private void DoPurgeData(FileMgrItf aFileMgr)
    {
        DeleteFile( aFileMgr, mFileName );
        DeleteFile( aFileMgr, mMetaFileName );
        DeleteFile( aFileMgr, mUpdateInProgressFileName );
        CreateEmptyItemsFile(aFileMgr);
    }

    private void DeleteFile( FileMgrItf aFileMgr, String aFileName ) // ignores errors
    {
        try { aFileMgr.DeleteFile( aFileName ); } catch (IOException e) {}
    }
    
    private Storage()
    {
    }
    
    /**
     * Returns Load's code; a nonzero code makes Create return null.
     */
    private int Construct(String fileName)
    {
        mFileFactory = FileGlobals.GetFactory();
        int err = ConstructFileNames(fileName);
        if (0==err)
            err = Load();
        
        return err;
    }
    
    /**
     * For the data file "items.bin" this yields "items.bin.back", "items.bin.update",
     * "items.bin.meta" and, for the meta backup, "items.bin.meta.back". Always returns 0.
     */
    private int ConstructFileNames(String fileName)
    {
        mFileName = fileName;
            
        mBackupFileName = fileName; // we add a suffix to this name to get the backup file
        mBackupFileName = mBackupFileName + backupSuffix;
        mUpdateInProgressFileName = fileName; // we add a suffix to this name to get the "update in progress" file
        mUpdateInProgressFileName = mUpdateInProgressFileName + updateInProgressSuffix;
        mMetaFileName = fileName; // we add a suffix to this name to get the meta file
        mMetaFileName = mMetaFileName + metaSuffix;
        mMetaBackupFileName = mMetaFileName; // we add a suffix to this name to get the meta backup file
        mMetaBackupFileName = mMetaBackupFileName + backupSuffix;
        return 0;
    }
    
    /**
     * Writes the current version tag and a zero count before deleting anything. If the process
     * stops between the steps, leftover data records are never read, because reading is bounded by
     * the count. mNumItems is reset only when every step succeeds; otherwise this returns -1026.
     */
    private int CreateEmptyItemsFile(FileMgrItf fileMgr)
    {
        int err = 0;
        
        //- Create empty item summary file -----------------------------
        WfBinFileWriter metaFileWriter = null;
        try
        {
            metaFileWriter = WfBinFileWriter.Create(fileMgr);
            metaFileWriter.Replace(mMetaFileName);
            int ver = TFileVersion.fileVersion;
            metaFileWriter.WriteInt32(ver);
            int numItems = 0;
            metaFileWriter.WriteInt32(numItems);
            
            //- Delete file must always come last - it makes whole storage empty
            fileMgr.DeleteFile( mFileName );
            fileMgr.DeleteFile( mUpdateInProgressFileName );
        }
        catch (IOException ioe)
        {
            if (WfLog.mLevel>=1)
                WfLog.Err( module, "CreateEmptyItemsFile() failed: "+ioe.toString() );
            err  = -1026;
        }
        finally
        {
            CloseWriteFile(metaFileWriter);
        }
    
        if (0==err)
            mNumItems = 0;
        
        return err;
    }
    
    /**
     * Runs once during construction. The rollback happens before the meta file is read, so the
     * count matches the restored data. An I/O error while opening or checking files gives -1036
     * and skips loading. The manager is released on every path.
     */
    private int Load()
    {
        int err = 0;
        boolean metaFileExists = false;
        try
        {
            CreateAndOpenFileMgr();
            // First, before loading anything, see if there's a backup that must be restored
            if (mFileMgr.FileExists( mUpdateInProgressFileName ))
                RollbackWithoutClose(mFileMgr); // Don't call Rollback - it closes within
            metaFileExists = mFileMgr.FileExists(mMetaFileName);
        }
        catch (IOException e)
        {
            err = -1036;
        }

        if (0==err)
            err = DoLoad(metaFileExists, mFileMgr);

        CloseAndReleaseFileMgr();
        return err;
    }
    
    /**
     * A missing meta file is first replaced by an empty store. Any failure to read the meta file
     * then purges all data and is reported as success. Only a failed purge returns -1040.
     */
    private int DoLoad(boolean aMetaFileExists, FileMgrItf aFileMgr)
    {
        int err;
        
        if (!aMetaFileExists)
        {
            err = CreateEmptyItemsFile(aFileMgr);
            if (0!=err)
                return err;
        }
        
        WfBinFileReader metaFileReader = WfBinFileReader.Create(aFileMgr);
        err = DoLoad(aFileMgr, metaFileReader);
        CloseReadFile(metaFileReader);
        
        if (0!=err)
        {
            try
            {
                PurgeData();
                err = 0;
            }
            catch (IOException e)
            {
                if (WfLog.mLevel>=2)
                    WfLog.Warn( module, "Failed to purge data: "+e.toString() );
                err = -1040;
            }
        }
        return err;
    }

    /**
     * Reads the version tag and, if it matches the current one, the count. A different tag, such
     * as one written with EFileVersion15, empties the store and returns 0. A read failure, or a
     * failed reset that is rethrown as IOException, gives -1034. The reader is closed in every
     * case.
     */
    private int DoLoad(FileMgrItf aFileMgr, WfBinFileReader metaFileReader)
    {
        int err = 0;
        
        try
        {
            metaFileReader.Open(mMetaFileName);
            int ver = metaFileReader.ReadInt32();
            if (ver==TFileVersion.fileVersion)
            {
                mNumItems = metaFileReader.ReadInt32();
            }
            else
            {
                if (WfLog.mLevel>=1)
                    WfLog.Err( module,"Meta file corrupted or missing. Creating empty file..." );
                err = CreateEmptyItemsFile(aFileMgr);
                if (0!=err)
                {
                    throw new IOException( "Failed to create empty file" );
                }
            }
        }
        catch (IOException e)
        {
            if (WfLog.mLevel>=1)
                WfLog.Err( module, "Failed to read from meta file: "+e.toString() );
            err = -1034;
        }
        finally
        {
            CloseReadFile( metaFileReader );
        }

        return err;
    }

    /**
     * Reads exactly mNumItems records in file order into per-kind lists, then copies each nonempty
     * list into an array on aData. Kinds with no records leave their aData fields untouched. For
     * example, records wifi, event, wifi set a two-entry wifi array and a one-entry event list.
     * Any throwable in the loop makes it return -1037 before anything is set on aData.
     */
    private int DoGetData( WfBinFileReader aFileReader, ReqBehaviorV10 aData, long aTimeDiffMsec ) throws IOException
    {
        ArrayList<WifiSession> wifiMsrList = new ArrayList<WifiSession>();
        ArrayList<CellSession> cellSessList = new ArrayList<CellSession>();
        ArrayList<WimaxSession> wimaxSessList = new ArrayList<WimaxSession>();
        ArrayList<NoConnSession> noConnSessList = new ArrayList<NoConnSession>();
        ArrayList<EventReq> eventList = new ArrayList<EventReq>();
        try
        {
            int i_item = 0;
            while (i_item<mNumItems)
            {
                ReadItem( aFileReader, aData, wifiMsrList, cellSessList, wimaxSessList, noConnSessList, eventList, aTimeDiffMsec );
                i_item++;
            }
        }
        catch (Throwable th)
        {
            if (WfLog.mLevel>=1)
                WfLog.Err( module, "DoGetData() failed: "+th.toString() );
            WfLog.CreateCrashReport( TCrashReportType.CRT_EXCEPTION, "Failed to read behavior data (corrupted file?)", th, "" );
            return -1037;
        }
        
        if (wifiMsrList.size()>0)
        {
            WifiSession[] compactAhref = new WifiSession[wifiMsrList.size()];
            wifiMsrList.toArray(compactAhref);
            aData.setWifiSessions(compactAhref);
        }
            
        if (cellSessList.size()>0)
        {
            CellSession[] compactAhref = new CellSession[cellSessList.size()];
            cellSessList.toArray(compactAhref);
            aData.setCellSessions( compactAhref );
        }
            
        if (wimaxSessList.size()>0)
        {
            WimaxSession[] compactAhref = new WimaxSession[wimaxSessList.size()];
            wimaxSessList.toArray(compactAhref);
            aData.setWimaxSessions( compactAhref );
        }
            
        if (noConnSessList.size()>0)
        {
            NoConnSession[] compactAhref = new NoConnSession[noConnSessList.size()];
            noConnSessList.toArray(compactAhref);
            aData.setNoConnSessions(compactAhref);
        }
            
        if (eventList.size()>0)
        {
            EventReq[] compactAhref = new EventReq[eventList.size()];
            eventList.toArray( compactAhref );
            aData.setEventList( compactAhref );
        }
            
        return 0;
    }
    
    /**
     * Reads the tag DoAdd wrote and hands the rest of the record to the matching reader. An
     * unknown tag throws, which aborts the whole read in DoGetData.
     */
    private void ReadItem(WfBinFileReader aFileReader, ReqBehaviorV10 aData,
            ArrayList<WifiSession> aWifiMsrList, ArrayList<CellSession> aCellSessList,
            ArrayList<WimaxSession> aWimaxSessList, ArrayList<NoConnSession> aNoConnSessList,
            ArrayList<EventReq> aEventList, long aTimeDiffMsec) throws IOException
    {
        int recordType = aFileReader.ReadInt32();
        switch (recordType)
        {
            case TStorageItemType.SIT_WIFI_MEASUREMENT:
                ReadMeasurement( aFileReader, aWifiMsrList, aTimeDiffMsec );
                break;
            case TStorageItemType.SIT_CELL_MEASUREMENT:
                ReadCellMeasurement( aFileReader, aCellSessList, aTimeDiffMsec );
                break;
            case TStorageItemType.SIT_WIMAX_MEASUREMENT:
                ReadWimaxMeasurement( aFileReader, aWimaxSessList, aTimeDiffMsec );
                break;
            case TStorageItemType.SIT_NO_CONN_MEASUREMENT:
                ReadNoConnMeasurement( aFileReader, aNoConnSessList, aTimeDiffMsec );
                break;
            case TStorageItemType.SIT_EVENT:
                ReadEvent( aFileReader, aEventList, aTimeDiffMsec );
                break;
            default:
                throw new IOException( "Unknown record type: " + recordType );
        }
    }

    /**
     * Builds a fresh measurement, fills it from the file with the time offset and converts it with
     * ToHessian for the request. Always returns 0; failures surface only as exceptions.
     */
    private int ReadMeasurement(WfBinFileReader aFileReader, ArrayList<WifiSession> aMeasurementList, long aTimeDiffMsec) throws EOFException, IOException
    {
        // Read a measurement from the file
        WifiMeasurement msr = WifiMeasurement.Create();
        msr.FromFile( aFileReader, aTimeDiffMsec );
        WifiSession msrReq = msr.ToHessian();
        aMeasurementList.add( msrReq );
        return 0;
    }

    /**
     * Same pattern as ReadMeasurement, for cellular records.
     */
    private int ReadCellMeasurement(WfBinFileReader aFileReader, ArrayList<CellSession> aMeasurementList, long aTimeDiffMsec) throws EOFException, IOException
    {
        // Read a measurement from the file
        CellMeasurement msr = CellMeasurement.Create();
        msr.FromFile( aFileReader, aTimeDiffMsec );
        CellSession msrReq = msr.ToHessian();
        aMeasurementList.add( msrReq );
        return 0;
    }

    private int ReadWimaxMeasurement(WfBinFileReader aFileReader, ArrayList<WimaxSession> aMeasurementList, long aTimeDiffMsec) throws EOFException, IOException
    {
        // Read a measurement from the file
        WimaxMeasurement msr = WimaxMeasurement.Create();
        msr.FromFile( aFileReader, aTimeDiffMsec );
        WimaxSession msrReq = msr.ToHessian();
        aMeasurementList.add( msrReq );
        return 0;
    }

    private int ReadNoConnMeasurement(WfBinFileReader aFileReader, ArrayList<NoConnSession> aMeasurementList, long aTimeDiffMsec) throws EOFException, IOException
    {
        // Read a measurement from the file
        NoConnMeasurement msr = NoConnMeasurement.Create();
        msr.FromFile( aFileReader, aTimeDiffMsec );
        NoConnSession msrReq = msr.ToHessian();
        aMeasurementList.add( msrReq );
        return 0;
    }

    /**
     * Same pattern for events; the offset goes to Event.FromFile.
     */
    private int ReadEvent(WfBinFileReader aFileReader, ArrayList<EventReq> aEventList, long aTimeDiffMsec) throws IOException
    {
        // Read the event from storage file
        Event evt = Event.Create();
        evt.FromFile( aFileReader, aTimeDiffMsec );
        EventReq eventData = evt.ToHessian();
        aEventList.add(eventData);
        return 0;
    }

    /**
     * Swallows close errors so it can be used in finally blocks without hiding the main result.
     */
    private static void CloseReadFile(WfBinFileReader aFileReader)
    {
        if (null!=aFileReader)
        {
            try { aFileReader.Close(); } catch (IOException ioe) {}
        }
    }

    private static void CloseWriteFile(WfBinFileWriter aFileWriter)
    {
        if (null!=aFileWriter)
        {
            try { aFileWriter.Close(); } catch (IOException ioe) {}
        }
    }
}
