/*
 * Manages cached OPN files on top of WfSimpleCacheFilesMgr. CaresAboutFile claims the files whose
 * name WeFiComCacheUtils maps to PFT_OPN, and CreateAndOpenFile loads each one through
 * WfOpnFileReader. The lookup methods and CloneRealmList use only the first file from GetFiles and
 * log a warning when there are more. They return null, or an empty list for CloneRealmList, when
 * no file is loaded.
 */
package com.bratenor.cache.opn;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfCacheFileMgrObserverItf;
import com.bratenor.cache.WfSimpleCacheFilesMgr;
import com.bratenor.cache.type.TPidFileType;
import com.bratenor.file.FileMgrItf;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfOpnFileMgr extends WfSimpleCacheFilesMgr
{
    private final static String module = "CommCache";
    private final static int MAX_FILES_DEFAULT = 1;

    public static WfOpnFileMgr Create (int maxFiles, WfCacheFileMgrObserverItf observer) throws WfException
    {
        // Zero or a negative count falls back to one file.
        if (maxFiles <= 0)
            maxFiles = MAX_FILES_DEFAULT;
        WfOpnFileMgr self = new WfOpnFileMgr (maxFiles, observer);
        // The constructor only passes arguments to the base class, and the setup done by the base
        // class's Construct happens here after construction.
        self.Construct ();
        return self;
    }

    @Override
    public boolean CaresAboutFile (String fullName)
    {
        boolean cares = false;
        // Only the name is checked; a file whose type is PFT_OPN is accepted whatever its
        // contents.
        TPidFileType type = WeFiComCacheUtils.GetPidType (fullName);
        if (type == TPidFileType.PFT_OPN)
        {
            cares = true;
        }
        return cares;
    }

    @Override
    public WfCacheFileItf CreateAndOpenFile (FileMgrItf fileMgr, int index, String fullFileName) throws WfException
    {
        WfOpnFileReader file;
        // The reader loads the whole file and closes it before returning, so later lookups work
        // from memory.
        file = WfOpnFileReader.CreateLoadAndClose (fileMgr, fullFileName);
        WfCacheFileItf itf = file;
        return itf;
    }

    @Override
    public boolean PostLoadValidity (WfCacheFileItf file, int index)
    {
        // Accepts every loaded file without any further check.
        return true;
    }

    @Override
    public String PrefixForDebug ()
    {
        return WeFiComCacheUtils.GetPrefix (TPidFileType.PFT_OPN);
    }

    /**
     * Finds the OPN record for a cell in the first cached file, or returns null when there is no
     * file or no match.
     */
    public WfOpnRecord GetCellRecord (WfCellItf cellData)
    {
        WfOpnRecord record = null;
        ArrayList<WfCacheFileItf> fileList = GetFiles ();
        if (fileList != null)
        {
            int numFiles = fileList.size ();
            if (numFiles != 0)
            {
                if (numFiles > 1)
                {
                    // Warns only when the log level is 2 or higher; the lookup still goes ahead on
                    // the first file.
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, "Opn File Manager does not yet support more than one file. " + "Results will be partial.");
                }
                // Only the first file is searched
                WfCacheFileItf fileItf = fileList.get (0/* index */);
                WfOpnFileReader file = WfOpnFileReader.UpCast (fileItf);
                record = file.GetCellRecord (cellData);
            }
        }
        return record;
    }

    /**
     * Same as GetCellRecord but keyed by an access point.
     */
    public WfOpnRecord GetWifiRecord (AccessPointItf ap)
    {
        WfOpnRecord record = null;
        ArrayList<WfCacheFileItf> fileList = GetFiles ();
        if (fileList != null)
        {
            int numFiles = fileList.size ();
            if (numFiles != 0)
            {
                if (numFiles > 1)
                {
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, "Opn File Manager does not yet support more than one file. " + "Results will be partial.");
                }
                // Only the first file is searched
                WfCacheFileItf fileItf = fileList.get (0/* index */);
                WfOpnFileReader file = WfOpnFileReader.UpCast (fileItf);
                record = file.GetWifiRecord (ap);
            }
        }
        return record;
    }

    /**
     * Same first-file lookup, keyed by a Wi-Fi place.
     */
    public WfOpnRecord GetWifiRecord (WfWifiPlaceItf place)
    {
        WfOpnRecord record = null;
        ArrayList<WfCacheFileItf> fileList = GetFiles ();
        if (fileList != null)
        {
            int numFiles = fileList.size ();
            if (numFiles != 0)
            {
                if (numFiles > 1)
                {
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, "Opn File Manager does not yet support more than one file. " + "Results will be partial.");
                }
                // Only the first file is searched
                WfCacheFileItf fileItf = fileList.get (0/* index */);
                WfOpnFileReader file = WfOpnFileReader.UpCast (fileItf);
                record = file.GetWifiRecord (place);
            }
        }
        return record;
    }

    /**
     * Returns the realm at the given index from the first file, with the range handling left to
     * the reader.
     */
    public WfOpnRealmRecord GetRealmRecord (int index)
    {
        WfOpnRealmRecord record = null;
        ArrayList<WfCacheFileItf> fileList = GetFiles ();
        if (fileList != null)
        {
            int numFiles = fileList.size ();
            if (numFiles != 0)
            {
                if (numFiles > 1)
                {
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, "Opn File Manager does not yet support more than one file. " + "Results will be partial.");
                }
                // Only the first file is searched
                WfCacheFileItf fileItf = fileList.get (0/* index */);
                WfOpnFileReader file = WfOpnFileReader.UpCast (fileItf);
                record = file.GetOpnRealmRecord (index);
            }
        }
        return record;
    }

    /**
     * Returns a new list of realm clones, so callers can change it without touching the reader's
     * own realms; the result is empty, never null, when there is no file or the reader returns
     * null.
     */
    public ArrayList<WfOpnRealmRecord> CloneRealmList ()
    {
        ArrayList<WfOpnRealmRecord> lst = CreateEmptyRealmList ();
        ArrayList<WfCacheFileItf> fileList = GetFiles ();
        if (fileList != null)
        {
            int srcSize = 0;
            int numFiles = fileList.size ();
            if (numFiles != 0)
            {
                if (numFiles > 1)
                {
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, "Opn File Manager does not yet support more than one file. " + "Results will be partial.");
                }
                // Only the first file is used
                WfCacheFileItf fileItf = fileList.get (0/* index */);
                WfOpnFileReader file = WfOpnFileReader.UpCast (fileItf);
                ArrayList<WfOpnRealmRecord> srcList = file.GetAllRealms ();
                if (srcList != null)
                    srcSize = srcList.size ();
                for (int i = 0; i < srcSize; i++)
                {
                    WfOpnRealmRecord srcRecord = srcList.get (i);
                    lst.add (srcRecord.Clone ());
                }
            }
        }
        return lst;
    }

    private WfOpnFileMgr (int maxFiles, WfCacheFileMgrObserverItf observer)
    {
        super (maxFiles, observer);
    }

    /**
     * Delegates only to the base class; Create calls it right after the constructor.
     */
    @Override
    protected void Construct () throws WfException
    {
        super.Construct ();
    }

    private static ArrayList<WfOpnRealmRecord> CreateEmptyRealmList ()
    {
        ArrayList<WfOpnRealmRecord> realmList = new ArrayList<WfOpnRealmRecord> ();
        return realmList;
    }
}
