/*
 * Builds an OPN file in memory and writes it to a stream. Callers add records with AddRecord,
 * which also registers each record's realm, then call Dump once. Dump writes the creation
 * timestamp, a realm section, a record section and the string map, and every byte passes through
 * AddOutput so a CRC32 can be taken over it. The CRC is then written last. One shared byte buffer,
 * allocated in Prepare, carries each record and integer on its way to the stream.
 */
package com.bratenor.cache.opn;

import com.bratenor.cache.util.WfMemoryStringMap;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.CRC32;

public class WfOpnFileCreator implements WfUnknownItf
{
    /**
     * Set once at Create from the system clock and written as the first eight bytes of the file.
     */
    private long mTimestamp;
    private CRC32 mCrc;
    private OutputStream mOutputStream;
    /**
     * Sized once in Prepare to the WfOpnRecord size and reused for realm records, records and
     * integers, so each of these must fit in it.
     */
    private byte[] mSerializationBuffer;
    private WfMemoryStringMap mStringMap;
    private WfOpnRealmRecordComparator mCompareByIndex;
    /**
     * The list keeps realms in order for output, while the hash finds an existing realm by name.
     */
    private ArrayList<WfOpnRealmRecord> mRealmList = new ArrayList<WfOpnRealmRecord> ();
    private HashMap<String, WfOpnRealmRecord> mRealmHash = new HashMap<String, WfOpnRealmRecord> ();
    private ArrayList<WfOpnRecord> mRecordList = new ArrayList<WfOpnRecord> ();
    private HashMap<String, WfOpnRecord> mRecordHash = new HashMap<String, WfOpnRecord> ();
    /**
     * Next realm index to hand out; it starts at 0 and goes up by one for each new realm name.
     */
    private int mRealmCounter = 0;

    static public String FilePrefix ()
    {
        return "OPN13";
    }

    public static WfOpnFileCreator Create ()
    {
        WfOpnFileCreator self = new WfOpnFileCreator ();
        self.Construct ();
        return self;
    }

    public long GetTimestamp ()
    {
        return mTimestamp;
    }

    /**
     * Registers the realm first so that its index can be stored in the record. A realm that is new
     * is therefore added even when the record is then rejected as a duplicate.
     */
    public void AddRecord (String canonicalName, int networkId, String opnDisplayName, TOpnOperatorType operatorType, String realmName, String realmDisplayName, TAutoSignInProtocol signInProtocol, boolean isAutoSignIn, TWpaAuthType wpaAuthType, boolean isAutoConnect, boolean acceptTermsRequired, float opex, float capex) throws Exception
    {
        int realmIndex = AddRealm (realmName, realmDisplayName, acceptTermsRequired);
        // Create the record
        WfOpnRecord record = WfOpnRecord.CreateFromData (canonicalName, networkId, signInProtocol, isAutoSignIn, opnDisplayName, operatorType, realmIndex, isAutoConnect, wpaAuthType, acceptTermsRequired, opex, capex);
        // Canonical names must be unique across all records; a second record with the same name
        // throws before anything is stored for it.
        if (mRecordHash.get (canonicalName) != null)
            throw new IllegalArgumentException (DuplicatedCanonicalName (canonicalName));
        mRecordHash.put (canonicalName, record);
        mRecordList.add (record);
    }

    /**
     * Must be called after the last AddRecord: the CRC is created fresh, realms are sorted and the
     * buffer is allocated before any byte is written, because AddInt64 and AddOutput need both
     * mCrc and mSerializationBuffer.
     */
    public void Dump (OutputStream out) throws Exception
    {
        mOutputStream = out;
        CreateCrc ();
        Prepare ();
        Serialize ();
    }

    private WfOpnFileCreator ()
    {
        // Empty
    }

    private void Construct ()
    {
        mTimestamp = System.currentTimeMillis ();
        mCompareByIndex = WfOpnRealmRecordComparator.Create ();
        mStringMap = WfMemoryStringMap.Create ();
    }

    private void Sort ()
    {
        // Orders realms with WfOpnRealmRecordComparator before they are written, so file order
        // comes from the comparator and not from the order of AddRecord calls.
        Collections.sort (mRealmList, mCompareByIndex);
    }

    private void Prepare ()
    {
        Sort ();
        // The buffer takes the size of one WfOpnRecord, and the realm loop and the integer writers
        // reuse it, so the realm record size and eight bytes must both fit in it.
        int maxSerializationUnit = WfOpnRecord.GetSerializationSize ();
        mSerializationBuffer = new byte[maxSerializationUnit];
    }

    private void Serialize () throws Exception
    {
        // Other serializations except for string map
        AddInt64 (mTimestamp);
        SerializeRealms ();
        SerializeRecords ();
        // String map must be last...
        SerializeStringMap ();
        // Write CRC at the end
        WriteCrc ();
    }

    /**
     * Each section starts with the size of one entry and the entry count, then the entries; three
     * realms give recSize, 3 and then 3 * recSize bytes.
     */
    private void SerializeRealms () throws Exception
    {
        int listSize = mRealmList.size ();
        int recSize = WfOpnRealmRecord.GetSerializationSize ();
        AddInt32 (recSize);
        AddInt32 (listSize);
        for (int i = 0; i < listSize; i++)
        {
            WfOpnRealmRecord record = mRealmList.get (i);
            // Each record is serialized into the start of the shared buffer with the string map
            // passed in, and then exactly recSize bytes of it are written out.
            record.Serialize (mSerializationBuffer, 0/* index */, mSerializationBuffer.length, mStringMap);
            AddOutput (mSerializationBuffer, 0/* offset */, recSize);
        }
    }

    private void SerializeRecords () throws Exception
    {
        int listSize = mRecordList.size ();
        int recSize = WfOpnRecord.GetSerializationSize ();
        AddInt32 (recSize);
        AddInt32 (listSize);
        for (int i = 0; i < listSize; i++)
        {
            WfOpnRecord record = mRecordList.get (i);
            record.Serialize (mSerializationBuffer, 0/* index */, mSerializationBuffer.length, mStringMap);
            AddOutput (mSerializationBuffer, 0/* offset */, recSize);
        }
    }

    private void SerializeStringMap () throws IOException
    {
        // The length and count are read only after both record sections have been serialized with
        // this map, so they cover everything those calls put into it.
        int dataLen = mStringMap.GetDataLen ();
        int numStrings = mStringMap.GetSize ();
        AddInt32 (dataLen);
        AddInt32 (numStrings);
        AddOutput (mStringMap.GetData (), 0/* offset */, dataLen);
    }

    /**
     * Returns true when the entry is keyed by SSID and false when it is keyed by BSSID. Exactly
     * one of the two strings must be non-null, otherwise IllegalArgumentException names the
     * values.
     */
    public boolean VerifyValidityAndDecideIfBySsid (String ssidStr, String bssidStr, boolean allowWispr, TWpaAuthType wpaAuthType, boolean isAutoConnect, boolean acceptTermsRequired) throws IllegalArgumentException
    {
        boolean bySsid = true;// default
        // XOR
        if (ssidStr == null)
        {
            // BSSID is needed instead
            if (bssidStr == null)
                throw new IllegalArgumentException ("Both SSID and BSSID are NULL");
            bySsid = false;
        }
        else
        // If ssidStr != null
        if (bssidStr != null)
        {
            throw new IllegalArgumentException ("Either BSSID or SSID can have value, but not both. This happens " + "with BSSID=\"" + bssidStr + "\", SSID=\"" + ssidStr + "\"");
        }
        // Valid unless accept-terms is combined with WISPr, WPA2-Enterprise or no auto-connect
        if (!acceptTermsRequired || (!allowWispr && (wpaAuthType == TWpaAuthType.WAT_DONT_CONNECT) && isAutoConnect))
            return bySsid;
        StringBuilder builder = new StringBuilder ("");
        if (bySsid)
        {
            builder.append ("SSID=\"").append (ssidStr).append ("\"");
        }
        else
        {
            builder.append ("BSSID=\"").append (bssidStr).append ("\"");
        }
        throw new IllegalArgumentException ("When AcceptTermsRequired is \"True\", WISPrAutoSignIn must be \"False\"" + ", AutoConnect must be \"True\" and WPA2-Enterprise must be \"No\". This is not the case" + " with " + builder);
    }

    // Add realm if required. Return its index
    private int AddRealm (String name, String displayName, boolean acceptTermsRequired) throws Exception
    {
        int realmIndex = WfOpnRecord.MAX_AND_NULL_REALM_INDEX;// For 'no realm' - when acceptTermsRequired = true
        if (!acceptTermsRequired)
        {
            WfOpnRealmRecord realm = mRealmHash.get (name);
            if (realm == null)
            {
                // MAX_AND_NULL_REALM_INDEX is the index given to accept-terms records that have no
                // realm, so real realms stop one short of it.
                if (mRealmCounter == WfOpnRecord.MAX_AND_NULL_REALM_INDEX)
                    throw new Exception ("Max number of realms exceeded");
                realm = WfOpnRealmRecord.Create (mRealmCounter++, name, displayName);
                mRealmHash.put (name, realm);
                mRealmList.add (realm);
            }
            else// Realm already in map: display name must match
            {
                String prevDisplayName = realm.GetDisplayName ();
                // The comparison is exact and case-sensitive, so "Cafe" and "cafe" count as two
                // different display names and throw.
                if ((displayName.compareTo (prevDisplayName)) != 0)
                    throw new Exception ("Realm \"" + name + "\" has more than one display name (\"" + prevDisplayName + "\" and \"" + displayName);
            }
            realmIndex = realm.GetIndex ();
        }
        return realmIndex;
    }

    static private String DuplicatedCanonicalName (String canonicalName)
    {
        StringBuilder builder = new StringBuilder ("");
        builder.append ("Canonical name \"").append (canonicalName).append ("\" appears in two different OPNs");
        return builder.toString ();
    }

    private void AddInt32 (int n) throws IOException
    {
        WfFileFormat.SerializeInt32 (n, mSerializationBuffer, 0/* offset */);
        AddOutput (mSerializationBuffer, 0/* offset */, 4);
    }

    private void AddInt64 (long n) throws IOException
    {
        WfFileFormat.SerializeInt64 (n, mSerializationBuffer, 0/* offset */);
        AddOutput (mSerializationBuffer, 0/* offset */, 8);
    }

    /**
     * Every byte of the file except the trailing CRC goes through here, so the checksum covers the
     * timestamp, both sections and the string map in the order they are written.
     */
    private void AddOutput (byte[] buf, int offset, int len) throws IOException
    {
        // Add to CRC
        mCrc.update (buf, offset, len);
        // Output the data
        mOutputStream.write (buf, offset, len);
    }

    private void CreateCrc ()
    {
        mCrc = new CRC32 ();
    }

    /**
     * Writes straight to the stream instead of through AddOutput, so the CRC does not cover
     * itself; DataOutputStream.writeLong puts the 8 bytes high byte first.
     */
    private void WriteCrc () throws IOException
    {
        DataOutputStream dataStream = new DataOutputStream (mOutputStream);
        long crcValue = mCrc.getValue ();
        dataStream.writeLong (crcValue);
    }
}
