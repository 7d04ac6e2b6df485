/*
 * Keeps a writable SQLite database of Wi-Fi place records taken from server files, plus a local
 * copy of a TWC file, and answers searches from both. OpenForUpdate opens the database and creates
 * the place table only for a new file. IntegrateFiles must run next: it deletes rows of PIDs not
 * among the handled files, then inserts each unhandled file in one transaction and marks it
 * handled. The file FW_TWC.bin is copied instead and reopened as a reader. SearchRecords caps the
 * limit, queries the central file through the base reader and falls back to the TWC reader when
 * that yields nothing.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WfFindWifiDb extends WfFindWifiFileReader {

    private static final String module = "FindWifi";

    /**
     * Upper bound for every search; SearchLimit replaces zero, negative or larger requests with
     * it, and a null search gets it too.
     */
    private static final int HARD_RESULT_LIMIT = 300;

    /**
     * Names are appended to the prefix with no separator, so the prefix must end with one; e.g.
     * "/sdcard/" gives "/sdcard/fwcentral.bin". Nothing is opened here.
     */
    public static WfFindWifiDb Create(String mappedAsSdCard) {
        StringBuilder central = new StringBuilder(mappedAsSdCard);
        central.append("fwcentral.bin");
        StringBuilder twc = new StringBuilder(mappedAsSdCard);
        twc.append("twc.bin");
        WfFindWifiDb self = new WfFindWifiDb(central.toString(), twc.toString());

        return self;
    }

    private WfSqliteDbItf mDb;
    private boolean mDataExists; // Set once the DB has been opened or created
    /**
     * Reader on the local TWC copy; reset to null at the start of each integration and set again
     * only by HandleTwcGlobalFile.
     */
    private WfFindWifiFileReader mTwcGlobalFile;
    private String mTwcFilename;

    private WfFindWifiDb(String centralDbFileName, String twcFileName) {
        // The base reader is bound to the central database file; the TWC path is kept only for
        // copying and reopening.
        super(centralDbFileName, false);
        mTwcFilename = twcFileName;
    }

    public boolean DataExists() {
        return mDataExists;
    }

    public void OpenForUpdate(FileMgrItf fileMgr) throws IOException, Exception {
        // Refuses a second open so the handle already held in mDb is not replaced while still
        // open.
        if (IsOpen()) {
            throw new IllegalStateException("File already open");
        }
        // If file does not exists, it will be created, and we will create the table
        boolean fileExist = fileMgr.FileExists(mFullPath);
        // createMainTable is true only for a new file, so an existing file's table is reused as
        // is.
        DoOpenForUpdate(fileMgr, !fileExist);
    }


    public boolean IsOpen() {
        boolean ret = false;
        // Any exception from the handle's IsOpen is swallowed and reported as closed.
        try {
            if (null != mDb && mDb.IsOpen()) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    // Integrates the server files into the central DB
    // Files already handled are not added again
    public void IntegrateFiles(ArrayList<WfFindWifiFileReader> serverFiles) throws Exception {
        if (WfLog.mLevel >= 4) {
            WfLog.Debug(module, new StringBuilder("Integrating ").append(serverFiles.size()).append(" files"));
        }
        // Cleared first, so after this call a TWC reader exists only if the list contains
        // FW_TWC.bin and its copy did not fail.
        mTwcGlobalFile = null;
        // Runs before the inserts; it throws IllegalStateException on a closed database, which
        // aborts the whole integration.
        DeleteEntriesOfRemovedPids(serverFiles);
        int num = serverFiles.size();
        for (int i = 0; i < num; ++i) {
            WfFindWifiFileReader file = serverFiles.get(i);
            if (IsTwcGlobalFile(file)) {
                HandleTwcGlobalFile(file);
            } else {
                // A failing file is reported and skipped; it is not marked handled, so it is tried
                // again when passed in later.
                try {
                    AddServerFile(file);
                } catch (Exception e) {
                    // Continue with remaining files
                    WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, e, ": Failed to add Find Wi-Fi file " + file.GetRelativeName());
                }
            }
        }
    }

    private static boolean IsTwcGlobalFile(WfFindWifiFileReader file) {
        // Matched by exact, case-sensitive relative name.
        return file.GetRelativeName().equals("FW_TWC.bin");
    }


    /**
     * Removes rows whose pid differs from every handled file's id; this also drops leftover rows
     * of unhandled files, which AddServerFile then inserts afresh.
     */
    private void DeleteEntriesOfRemovedPids(ArrayList<WfFindWifiFileReader> serverFiles) throws Exception {
        if (null == mDb || !mDb.IsOpen()) {
            throw new IllegalStateException("WfFindWifiDb: Cannot add server file because database is closed");
        }

        String whereClause = BuildRemoveIrrelevant(serverFiles);
        if (WfLog.mLevel >= 4) {
            WfLog.Debug(module, new StringBuilder("Removing entries of non-existing PIDS: whereClause=").append(whereClause));
        }
        // A failed delete is only reported; integration continues with the inserts.
        try {
            mDb.Delete(WfFindWifiCommon.TBL_PLACE, whereClause);
        } catch (Exception e) {
            // Continue with remaining procedure
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, e, ": Failed to remove old entries from Find Wi-Fi DB");
        }
    }


    private void AddServerFile(WfFindWifiFileReader serverFile) throws Exception {
        if (null == mDb || !mDb.IsOpen()) {
            throw new IllegalStateException("WfFindWifiDb: Cannot add server file because database is closed");
        }
        // Handled files are skipped because their rows were kept by the delete step.
        if (serverFile.IsHandled()) {
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, new StringBuilder("File ").append(serverFile.GetRelativeName()).append(" already handled before"));
            }
        } else {
            // Search all records, without filter
            ArrayList<WfWifiPlaceRecord> allRecords = serverFile.SearchRecords(/*search*/ null);
            // The file id becomes each row's pid, which is what the delete step matches on.
            int pid = serverFile.GetFileId();
            int num = allRecords.size();
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, new StringBuilder("Adding records from ").append(serverFile.GetRelativeName()).append(": num=").append(num));
            }
            boolean success = false;
            // All rows of one file share a transaction; if any Insert throws,
            // SetTransactionSuccessful is skipped, EndTransaction still runs in finally and the
            // exception goes up to IntegrateFiles.
            mDb.BeginTransaction();
            try {
                for (int i = 0; i < num; ++i) {
                    WfWifiPlaceRecord record = allRecords.get(i);
                    HashMap<WfStringAdapter, WfSqliteValue> values = RecordToValues(record, pid);
                    mDb.Insert(WfFindWifiCommon.TBL_PLACE, values);
                }
                mDb.SetTransactionSuccessful();
                success = true;
            } finally {
                mDb.EndTransaction();
            }
            // success is true only after the whole loop and SetTransactionSuccessful, so a partly
            // inserted file is never marked.
            if (success) {
                MarkServerFileAsHandled(serverFile);
            }
        }
    }

    /**
     * A handled file is not copied again and its existing local copy is reopened; a copy failure
     * is reported and the early return leaves mTwcGlobalFile null.
     */
    private void HandleTwcGlobalFile(WfFindWifiFileReader serverFile) {
         if (serverFile.IsHandled()) {
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, new StringBuilder("File ").append(serverFile.GetRelativeName()).append(" already handled before"));
            }
        } else {
             mTwcGlobalFile = null;
             try {
                 CopyTwcFile(serverFile);
             } catch (Throwable t) {
                 WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to replace TWC global file", t, "");
                 return;
             }
             // A failed mark is only reported, so the file is copied again on the next
             // integration.
             MarkServerFileAsHandled(serverFile);
        }
         // Reached for a handled file or after a successful copy; SearchRecords checks HasError
         // before using this reader.
         mTwcGlobalFile = WfFindWifiFileReader.CreateSimpleReader(mTwcFilename);

    }

    private void CopyTwcFile(WfFindWifiFileReader serverFile) throws IOException {
        FileFactoryItf fileFactory = FileGlobals.GetFactory();
        FileMgrItf fileMgr = fileFactory.CreateFileMgr();
        // A file manager is created for each copy and closed in finally, even when CopyFile
        // throws.
        try {
            String serverFileFullPath = serverFile.GetFullPath();
            fileMgr.CopyFile(serverFileFullPath, mTwcFilename);
        } finally {
            Close(fileMgr);
        }
    }

    /**
     * Failures are reported, not thrown, so a failed mark does not stop integration.
     */
    private static void MarkServerFileAsHandled(WfFindWifiFileReader serverFile) {
        try {
            serverFile.MarkHandled();
        } catch (Exception e) {
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, e, ": Mark file as handled failed: " + serverFile.GetFullPath());
        }
    }

    /**
     * Builds the delete clause from handled files only; e.g. handled ids 12 and 34 give "pid<>12
     * AND pid<>34".
     */
    private static String BuildRemoveIrrelevant(ArrayList<WfFindWifiFileReader> serverFiles) {
        StringBuilder sb = new StringBuilder("");
        int num = serverFiles.size();
        for (int i = 0; i < num; ++i) {
            WfFindWifiFileReader file = serverFiles.get(i);
            if (file.IsHandled()) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(WfFindWifiCommon.COL_PID).append("<>").append(file.GetFileId());
            }
        }
        // With no handled file the result is WfStringUtils.NullString() rather than an empty
        // clause.
        return (sb.length() == 0 ? WfStringUtils.NullString() : sb.toString());
    }

    /**
     * Builds one insert row keyed by column name; enums are stored as their integer ids and
     * place_id is left out, so SQLite assigns it.
     */
    private static HashMap<WfStringAdapter, WfSqliteValue> RecordToValues(WfWifiPlaceRecord record, int pid) {
        HashMap<WfStringAdapter, WfSqliteValue> values = new HashMap<WfStringAdapter, WfSqliteValue>(0);
        // The venue supplies name, coordinates, location type and address; of these, name, lat,
        // lon and loctype are NOT NULL in the table.
        WfVenueRecord venue = record.GetVenue();

        SetValue(values, WfFindWifiCommon.COL_SSID, record.GetSsid());
        SetValue(values, WfFindWifiCommon.COL_ENC, record.GetEncMode().FromEnumToInt());
        SetValue(values, WfFindWifiCommon.COL_CATEGORY, record.GetCategory().FromEnumToInt());
        SetValue(values, WfFindWifiCommon.COL_CAPTIVE, record.GetIsCaptive());

        SetValue(values, WfFindWifiCommon.COL_NAME, venue.GetName());
        SetValue(values, WfFindWifiCommon.COL_LAT, venue.GetLatitude());
        SetValue(values, WfFindWifiCommon.COL_LON, venue.GetLongitude());
        SetValue(values, WfFindWifiCommon.COL_LOCTYPE, venue.GetLocationType().FromEnumToInt());
        SetValue(values, WfFindWifiCommon.COL_COUNTRY, venue.GetCountry());
        SetValue(values, WfFindWifiCommon.COL_STATE, venue.GetState());
        SetValue(values, WfFindWifiCommon.COL_CITY, venue.GetCity());
        SetValue(values, WfFindWifiCommon.COL_STREET, venue.GetStreet());
        SetValue(values, WfFindWifiCommon.COL_ZIPCODE, venue.GetZipCode());

        SetValue(values, WfFindWifiCommon.COL_PID, pid);

        return values;
    }

    /**
     * Each overload wraps the column name as a WfStringAdapter key and the value as the matching
     * WfSqliteValue; a later put for the same column replaces the earlier one.
     */
    private static void SetValue(HashMap<WfStringAdapter, WfSqliteValue> values, String col, int intVal) {
        WfStringAdapter keyStr = WfStringAdapter.Create(col);
        WfSqliteValue val = WfSqliteValue.CreateInteger(intVal);
        values.put(keyStr, val);
    }

    private static void SetValue(HashMap<WfStringAdapter, WfSqliteValue> values, String col, double realVal) {
        WfStringAdapter keyStr = WfStringAdapter.Create(col);
        WfSqliteValue val = WfSqliteValue.CreateReal(realVal);
        values.put(keyStr, val);
    }

    private static void SetValue(HashMap<WfStringAdapter, WfSqliteValue> values, String col, boolean boolVal) {
        // Booleans go through the integer overload, so true is stored as 1 and false as 0.
        SetValue(values, col, boolVal ? 1 : 0);
    }

    private static void SetValue(HashMap<WfStringAdapter, WfSqliteValue> values, String col, String text) {
        WfStringAdapter keyStr = WfStringAdapter.Create(col);
        WfSqliteValue val = WfSqliteValue.CreateText(text);
        values.put(keyStr, val);
    }

    /**
     * mDb and mDataExists are set only after the open and, for a new file, table creation succeed;
     * if creation fails, the new file is closed and deleted and a WfException is thrown.
     */
    private void DoOpenForUpdate(FileMgrItf fileMgr, boolean createMainTable) throws Exception {
        WfSqliteFactoryItf factory = WfSqliteGlobals.GetFactory();
        if (WfLog.mLevel >= 4) {
            WfLog.Debug(module, new StringBuilder("opening central DB. createMainTable=").append(createMainTable));
        }
        // Checked before any open, so a missing factory leaves this object closed.
        if (null == factory) {
            throw new IllegalStateException("WfFindWifiDb: SQLite factory was not set");
        }
        WfSqliteDbItf db = factory.OpenOrCreateWriteable(mFullPath);
        if (createMainTable) {

            try {
                // Create table
                CreateTable(db);
            } catch (Throwable t) {
                Close(db);
                fileMgr.DeleteFile(mFullPath); // Remove the file so the table is created again on the next open
                WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, t, ": DoOpenForUpdate");
                throw new WfException("WfFindWifiDb: Failed to create table: " + t.toString());
            }
        }
        mDb = db;
        mDataExists = true;
    }

    private static void CreateTable(WfSqliteDbItf db) throws Exception {
        String sql = CreateTableSql();
        db.ExecSql(sql);
    }


    /**
     * The columns match the keys from RecordToValues plus place_id; the address columns may be
     * null, and all others are NOT NULL.
     */
    private static String CreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        sql.append(WfFindWifiCommon.TBL_PLACE).append(" ( ");
        sql.append("").append(WfFindWifiCommon.IdColumn(WfFindWifiCommon.TBL_PLACE)).append(" INTEGER PRIMARY KEY");
        sql.append(",").append(WfFindWifiCommon.COL_SSID).append(" TEXT NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_ENC).append(" INTEGER NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_CATEGORY).append(" INTEGER NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_CAPTIVE).append(" INTEGER NOT NULL");

        sql.append(",").append(WfFindWifiCommon.COL_NAME).append(" TEXT NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_LAT).append(" REAL NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_LON).append(" REAL NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_LOCTYPE).append(" INTEGER NOT NULL");
        sql.append(",").append(WfFindWifiCommon.COL_COUNTRY).append(" TEXT");
        sql.append(",").append(WfFindWifiCommon.COL_STATE).append(" TEXT");
        sql.append(",").append(WfFindWifiCommon.COL_CITY).append(" TEXT");
        sql.append(",").append(WfFindWifiCommon.COL_STREET).append(" TEXT");
        sql.append(",").append(WfFindWifiCommon.COL_ZIPCODE).append(" TEXT");
        sql.append(",").append(WfFindWifiCommon.COL_PID).append(" INTEGER NOT NULL");
        sql.append(");");

        return sql.toString();
    }


    /**
     * Always throws; the database is opened only through OpenForUpdate.
     */
    @Override
    public void Open(FileMgrItf fileMgr) throws WfException {
        throw new WfException("WfFindWifiDb: Open not supported. Use either OpenForUpdate or Search");
    }

    /**
     * Closes only the database; mTwcGlobalFile is left as it is.
     */
    @Override
    public void Close() {
        Close(mDb);
        mDb = null;
    }

    /**
     * Errors while closing are ignored, so closing never throws.
     */
    private static void Close(WfSqliteDbItf db) {
        try {
            if (null != db && db.IsOpen()) {
                db.Close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cases: PID not downloaded, or a long range search with a usable TWC reader, skips the
     * central query. An empty or null central result is replaced by the TWC result when that
     * reader is usable. With no usable TWC reader and the central query skipped, null is returned.
     */
    public ArrayList<WfWifiPlaceRecord> SearchRecords(WfPlaceSearch search, boolean currPidAllreadyinFiles) throws WfFindWifiException, Exception {
        ArrayList<WfWifiPlaceRecord> result= null;

        // A TWC reader that reports an error is treated as absent.
        boolean hasTwcFile = mTwcGlobalFile != null && !mTwcGlobalFile.HasError();

        boolean isGlobalSearch = IsLongRangeSearch(search);
        // Both sources receive the rebuilt search, so both get the capped limit.
        WfPlaceSearch modifiedSearch = ModifiedSearch(search);

        // The central DB is queried only if the current PID was downloaded,
        // unless a long range search can be served by the TWC file
        if ((!hasTwcFile || !isGlobalSearch) && currPidAllreadyinFiles) {
            result = super.SearchRecords(modifiedSearch);
        }
        if (hasTwcFile && (null == result || result.size() == 0) ) {
            result = mTwcGlobalFile.SearchRecords(modifiedSearch);
        }

        return result;
    }

    // A null search means all locations; it is replaced by a search limited to HARD_RESULT_LIMIT results
    private WfPlaceSearch ModifiedSearch(WfPlaceSearch search) {
        WfPlaceSearch modifiedSearch;
        // The null case uses empty address fields, false relevance flags for category and location
        // type, no vicinity and no SSID list, and includes secure and captive places.
        if (null == search) {
            boolean includeSecure = true;
            boolean includeCaptive = true;
            String emptyStr = WfStringUtils.NullString();
            ArrayList<WfStringAdapter> ssidMatch = null;
            WfVicinity vicinity = null;
            modifiedSearch = WfPlaceSearch.Create(
                    emptyStr, emptyStr, emptyStr, emptyStr, emptyStr,
                    TCategory.CTG_NONE, false, TLocationType.LCT_INDOOR, false, vicinity,
                    HARD_RESULT_LIMIT, includeSecure, includeCaptive, ssidMatch);
        } else {
            // Copies every field of the caller's search except the result limit, which goes
            // through SearchLimit.
            modifiedSearch = WfPlaceSearch.Create(
                    search.GetCountry(), search.GetState(), search.GetCity(), search.GetStreet(), search.GetZipCode(),
                    search.GetCategory(), search.IsCategoryRelevant(), search.GetLocationType(), search.IsLocationTypeRelevant(), search.GetVicinity(),
                    SearchLimit(search), search.IsIncludeSecure(),search.IsIncludeCaptive(), search.GetSsidMatch());
        }
        return modifiedSearch;
    }


    // Caps the requested number of results at HARD_RESULT_LIMIT
    private static int SearchLimit(WfPlaceSearch search) {
        int searchLimit;
        if (null == search) {
            searchLimit = HARD_RESULT_LIMIT;
        } else {
            searchLimit = search.GetMaxResults();
            // e.g. 0 or 500 become 300, while 50 stays 50.
            if (searchLimit <= 0 || searchLimit > HARD_RESULT_LIMIT) {
                searchLimit = HARD_RESULT_LIMIT;
            }
        }
        return searchLimit;
    }

    private static void Close(FileMgrItf fileMgr) {
        if (null!=fileMgr) fileMgr.Close();
    }

    /**
     * True whenever a TWC reader was created in the last integration, even if it reports an error;
     * SearchRecords also checks HasError.
     */
    public boolean IsTwcFileFound() {
        return mTwcGlobalFile != null;
    }

}
