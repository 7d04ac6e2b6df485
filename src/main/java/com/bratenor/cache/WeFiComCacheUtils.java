/*
 * Static helpers for pid file names. A file's type comes from the text before the first underscore
 * of its name, looked up in a lazily built table of five type and prefix pairs, while a "tmp"
 * extension marks a download still in progress. PickTemporaryName and RestoreOriginalFileName add
 * and strip that extension.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TPidFileType;

import java.util.ArrayList;

public class WeFiComCacheUtils
{
    // Common
    //

    private static final String             mTmpExt = "tmp";

    /**
     * Built on the first lookup by InitPidFileData and reused afterward.
     */
    private static ArrayList<WfPidFileData> mPidFileDataList;

    /**
     * Example: "/d/PE_12.bin" has suffix "bin", relative name "PE_12.bin" and prefix "PE", giving
     * PFT_PUBLIC_ENCRYPTED, while "/d/PE_12.tmp" gives PFT_UNKNOWN. The suffix is taken from the
     * full path, not the relative name.
     */
    public static TPidFileType GetPidType(String fullName)
    {
        TPidFileType pidType;

        String relativeName = GetRelativeName(fullName);

        String strSuffix = GetPidFileSuffix(fullName);
        if(strSuffix.equalsIgnoreCase(mTmpExt))
            pidType = TPidFileType.PFT_UNKNOWN;
        else
        {
            String prefix = GetPidFilePrefix(relativeName);
            pidType = GetPrefixType(prefix);
        }

        return pidType;
    }

    public static TPidFileType GetPrefixType(String prefix)
    {
        WfPidFileData pidFileData = GetPidDataByPrefix(prefix);

        TPidFileType type = pidFileData!=null ? pidFileData.GetType() : TPidFileType.PFT_UNKNOWN;

        return type;
    }

    public static String GetPrefix(TPidFileType type)
    {
        WfPidFileData pidFileData = GetPidDataByType(type);

        // "?" is returned for a type with no table entry.
        String pidPrefix = pidFileData!=null ? pidFileData.GetPrefix() : "?";

        return pidPrefix;
    }

    public static String PickTemporaryName(String fullPath)
    {
        StringBuilder sb = new StringBuilder(fullPath);
        sb.append('.').append(mTmpExt);
        return  sb.toString();
    }

    /**
     * Strips a trailing "tmp" extension in any letter case: "a/PE_1.TMP" becomes "a/PE_1", and
     * other names are returned unchanged.
     */
    public static String RestoreOriginalFileName(String fullPathOfTempFile)
    {
        String strSuffix = GetPidFileSuffix(fullPathOfTempFile);
        if(strSuffix.equalsIgnoreCase(mTmpExt))
        {
            // Remove the 'tmp' extension
            String originalName = fullPathOfTempFile.substring(0, fullPathOfTempFile.length() - mTmpExt.length() - 1);
            fullPathOfTempFile = originalName;
        }
        return fullPathOfTempFile;
    }

    public static String GetRelativeName(String fullPath)
    {
        // A backslash is used only when the path contains no forward slash at all.
        int pos = fullPath.lastIndexOf('/');
        if(pos==-1)
        {
            pos = fullPath.lastIndexOf('\\');
            if(pos==-1)
                return  fullPath;
        }
        fullPath = fullPath.substring(pos + 1);

        return fullPath;
    }

    private static String GetPidFilePrefix(String relativeName)
    {
        String        str;
        int            endPfxPos;

        endPfxPos = relativeName.indexOf('_');
        // A name with no underscore yields an empty prefix, which matches no table entry and so
        // maps to unknown.
        if(endPfxPos<0)
            str = "";
        else
            str = relativeName.substring(0, endPfxPos);

        return str;
    }

    private static String GetPidFileSuffix(String name)
    {
        String        str;
        int            suffixPos;

        // Uses the last dot in the whole string, so "/a.b/file" yields "b/file" and a name with no
        // dot yields an empty string.
        suffixPos = name.lastIndexOf('.');
        if(suffixPos<0)
            str = "";
        else
        {
            suffixPos++;
            str = name.substring(suffixPos, name.length());
        }
        return str;
    }

    // Data
    //

    private static WfPidFileData GetPidDataByType(TPidFileType type)
    {
        InitPidFileData();

        int size = mPidFileDataList.size();
        for(int i = 0; i<size; i++)
        {
            WfPidFileData pidFileData = mPidFileDataList.get(i);
            if(pidFileData.GetType() == type)
                return pidFileData;
        }
        return null;
    }

    private static WfPidFileData GetPidDataByPrefix(String prefix)
    {
        InitPidFileData();
        int size = mPidFileDataList.size();
        for(int i = 0; i<size; i++)
        {
            WfPidFileData pidFileData = mPidFileDataList.get(i);
            // An exact, case-sensitive match returning the first hit; "pe" does not match "PE".
            if(prefix.compareTo(pidFileData.GetPrefix()) == 0)
                return pidFileData;
        }
        return null;
    }

    private static void InitPidFileData()
    {
        if(mPidFileDataList == null)
        {
             mPidFileDataList = new ArrayList<WfPidFileData>();

            AddPidFileData(TPidFileType.PFT_PUBLIC_ENCRYPTED, "PE");
            AddPidFileData(TPidFileType.PFT_QUALITY_ENCRYPTED, "QE13");
            AddPidFileData(TPidFileType.PFT_PROVISIONING, "PROV");
            AddPidFileData(TPidFileType.PFT_OPN, "OPN13");
            AddPidFileData(TPidFileType.PFT_FIND_WIFI, "FW");
        }
    }

    private static void AddPidFileData(TPidFileType type, String prefix)
    {
        WfPidFileData pidFileData = WfPidFileData.Create(type, prefix);
        mPidFileDataList.add(pidFileData);
    }
}
