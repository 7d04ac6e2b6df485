package com.bratenor.cache.opn;

import com.bratenor.cache.util.WfMemoryStringMap;
import com.bratenor.cache.util.WfStringMapItf;
import com.bratenor.lang.WfUnknownItf;

/**
 * A realm record is part of a realm table. Each {@link WfOpnRecord} holds an index into the
 * realm table, to refer to a specific realm record.<br>
 * <br>The static factory methods:<br>
 * • {@link #GetSerializationSize} get the size in byte of a serialized realm record<br>
 * • {@link #Create} create a new realm record from its data members, {@link #Deserialize} creates a
 *   new realm record from a serialized byte stream.<br>
 * <br>The methods
 * • {@link #Serialize} serializes this realm record to a byte stream<br>
 * • {@link #Clone} creates a new realm record with the same data members<br>
 * • {@link #GetIndex} gets the realm index<br>
 * • {@link #GetName} gets the realm name<br>
 * • {@link #GetDisplayName} gets the realm display name<br>
 */
public class WfOpnRealmRecord implements WfUnknownItf
{
    
    ////////////////////////////////////// Data Members ////////////////////////////////////
    
    // Static:

    private static int mStaticRecordSize = -1;

    // Factory members:

    private int    mIndex; // Index into realm table.
    private String mName; 
    private String mDisplayName;
    /**
     * Cursor for the current Serialize or Deserialize call. SerializeInt and DeserializeInt
     * advance it by 4 per field, so each call first resets it from its offset argument.
     */
    private int mOffset; // In the Serialize buffer.

    ///////////////////////////////////// Interface functions /////////////////////////////////
    
    /**
     * Get the serialization size of a single WfOpnRealmRecord.
     * @return
     * The record's size in bytes.
     */
    public static int GetSerializationSize()
    {
        // After the first computation the size is 8 bytes: two 4-byte string-map indices.
        ComputeSerializationSize();
        return mStaticRecordSize;
    }

    public static WfOpnRealmRecord Create(int index, String name, String displayName)
    {
        // Computing the size here means mStaticRecordSize is known before Deserialize checks its
        // buffer length. While it is still -1, that check could never fail.
        ComputeSerializationSize();
        WfOpnRealmRecord self = new WfOpnRealmRecord(index, name,  displayName);
        return self;
    }

    private WfOpnRealmRecord(int index, String name, String displayName)
    {
        this.mIndex = index;
        this.mName = name;
        this.mDisplayName = displayName;
    }


    /**
     * Create a new realm record with the same data members.
     * 
     * @return
     * The cloned realm record.
     */
    public WfOpnRealmRecord Clone()
    {
        return Create(mIndex, mName, mDisplayName);
    }

    /**
     * Serialize this record.
     * @param outBuf
     * Serialization buffer.
     * @param offset
     * Serialization offset.
     * @param maxSize
     * Maximum byte size for the serialization
     * @return
     * The byte size of the serialized realm record
     * @throws Exception
     */
    public int Serialize(byte[] outBuf, int offset, int maxSize, WfStringMapItf stringMap) throws Exception
    {
        // The check is skipped while the size is still unknown (0 or -1), so the first
        // serialization, including the dummy one, is not bounds-checked.
        if ((mStaticRecordSize > 0) && (maxSize < mStaticRecordSize))
        {
            throw new Exception("WfOpnRealmRecord: Serialization buffer too small");
        }

        // Each record requires a size of mStaticRecordSize:
        mOffset = offset;
        DoSerialize(outBuf, stringMap);

        // These are the bytes written by DoSerialize. The first call fixes mStaticRecordSize, and
        // every later record must match it.
        int size = mOffset - offset;

        if (mStaticRecordSize <= 0)
        {
            mStaticRecordSize = size;
        }
        else if (size != mStaticRecordSize)
        {
            throw new Exception("WfOpnRealmRecord: Internal error, different records have different sizes");
        }

        // Callers can advance their offset by this fixed size to reach the next record.
        return mStaticRecordSize;
    }

    /**
     * Deserialize a realm record from serialized data.
     * 
     * @param index
     * Index of the realm record to be deserialized.
     * @param buf
     * Byte buffer that contains serialized data, i.e. one or more records.
     * @param offset
     * Byte offset of the current realm record within the byte stream.
     * @param len
     * Byte size of the buffer that contain one or more records.
     * @param stringMap
     * Map of all local strings.
     * @return
     * The deserialized realm record.
     * @throws Exception
     */
    public static WfOpnRealmRecord Deserialize(int index, byte[] buf, int offset, int len, WfStringMapItf stringMap) throws Exception
    {
        // Placeholder values that DoDeserialize overwrites. Going through Create also triggers the
        // size computation.
        WfOpnRealmRecord record = WfOpnRealmRecord.Create(-1, "", "");
        record.DoDeserialize(index, buf, offset, len, stringMap);
        return record;
    }

    /**
     * Get the realm record table index.
     */
    public int GetIndex() { return mIndex; }

    /**
     * Get the realm name
     */
    public String GetName() { return mName; }    
    
    /**
     * Get the realm display name.
     */
    public String GetDisplayName() { return mDisplayName; }

    ////////////////////////// Instance Piped Interface Functions ///////////////////////
    private void DoSerialize(byte[] buf, WfStringMapItf stringMap) throws Exception
    {
        SerializeString(buf, mName, stringMap);
        SerializeString(buf, mDisplayName, stringMap);
    }

    private void SerializeString(byte[] buf, String str, WfStringMapItf stringMap) throws Exception
    {
        int index = stringMap.AddString(str);
        SerializeInt(buf, index);
    }

    private void DoDeserialize(int index, byte[] buf, int offset, int len, WfStringMapItf stringMap) throws Exception
    {
        if (len < mStaticRecordSize)
        {
            throw new Exception("WfOpnRealmRecord: Deserialization buffer too small");
        }

        this.mIndex = index;
        mOffset = offset;
        // Read order must match DoSerialize: the name index first, then the display name index.
        mName = DeserializeString(buf, stringMap);
        mDisplayName = DeserializeString(buf, stringMap);
    }

    private String DeserializeString(byte[] buf, WfStringMapItf stringMap) throws Exception
    {
        int indexInStringMap = DeserializeInt(buf, stringMap);
        String str = stringMap.GetStringByIndex(indexInStringMap);
        return str;
    }

    private void SerializeInt(byte[] buf, int value)
    {
        // Big-endian: 0x01020304 is written as the bytes 01 02 03 04.
        buf[mOffset++] = (byte)((value & 0xFF000000) >>> 24);
        buf[mOffset++] = (byte)((value & 0x00FF0000) >>> 16);
        buf[mOffset++] = (byte)((value & 0x0000FF00) >>> 8);
        buf[mOffset++] = (byte)((value & 0x000000FF));
    }

    private int DeserializeInt(byte[] buf, WfStringMapItf stringMap) throws Exception
    {
        // Masking with 0xFF drops the sign extension of Java's signed byte. Without it, byte 0x80
        // would become 0xFFFFFF80 and overwrite the upper bits.
        int helper = (buf[mOffset++]  & 0x000000FF) << 24;
        int helper1 = (buf[mOffset++]  & 0x000000FF) << 16;
        int helper2 = (buf[mOffset++] & 0x000000FF) << 8;
        int helper3 = (buf[mOffset++] & 0x000000FF);
        int value =  helper | helper1 | helper2 | helper3;
        return value;
    }

    //////////////////////////////// Static Private functions ////////////////////////////////

    private static void ComputeSerializationSize()
    {
        // Setting 0 before the dummy run stops the recursion. Create calls back into this method,
        // and the < 0 test is then false.
        if (mStaticRecordSize < 0)
        {
            mStaticRecordSize = 0; // This value is overwritten on first serialization.

            // Serialize a dummy record once to learn the record size.
            WfOpnRealmRecord dummyRecord = Create(0, "", "");
            byte[] dummyBuffer = new byte[512];
            try
            {
                WfMemoryStringMap dummyStringMap = WfMemoryStringMap.Create(16);
                WfStringMapItf mapItf = dummyStringMap;
                // Any exception is swallowed. The size then stays 0, and the next real Serialize
                // call sets it.
                dummyRecord.Serialize(dummyBuffer, 0, dummyBuffer.length, mapItf);
            }
            catch (Exception e)
            {
            }
        }
    }

}
