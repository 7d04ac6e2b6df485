/*
 * Holds one operator network entry and converts it to and from a fixed-size binary record. Strings
 * are not written inline: Serialize adds the canonical and display names to a shared string map
 * and writes their map indices, so Deserialize must get a map holding the same strings at the same
 * indices. All multi-byte values are big-endian, and every record takes the same 28 bytes.
 * GetSerializationSize learns that size once by serializing a dummy record, then caches it in the
 * static size field. Equality and hashing rest only on the canonical name.
 */
package com.bratenor.cache.opn;

import com.bratenor.cache.util.WfMemoryStringMap;
import com.bratenor.cache.util.WfStringMapItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;

/**
 * Records are built either by CreateFromData, which validates the canonical name first, or by
 * Deserialize, which fills a blank instance; both constructors are private.
 */
public class WfOpnRecord implements WfUnknownItf{

    /**
     * The realm index is written by SerializeInt16, which keeps only the low 16 bits, so this is
     * the largest value a record can carry; DeserializeInt16 always yields 0 to 65535.
     */
    public static final int MAX_AND_NULL_REALM_INDEX = 0xFFFF; // i.e. 65535 in decimal.

    //////////////////////////////////////////// Members ///////////////////////////////

    // Static:

    private static int mStaticRecordSize = -1;

    // Checkup members:
    private String mCanonicalName; // The canonical name of the OPN.
    private int mNetworkId;
    private TAutoSignInProtocol mAutoSignInProtocol = TAutoSignInProtocol.SIP_WISPR;
    private boolean mAllowAutoSignIn;
    private String mOpnDisplayName; // The operator display name.
    private TOpnOperatorType mOperatorType = TOpnOperatorType.OPN_OPERATOR; // Default is OPN_OPERATOR

    // Realm support:

    private int mRealmIndex;

    private boolean mIsAutoConnect;

    private TWpaAuthType mWpaAuthType = TWpaAuthType.WAT_DONT_CONNECT;
    private boolean mAcceptTermsRequired;

    private float mOpex;
    private float mCapex;

    /**
     * The serial number is not part of the serialized bytes: records built from data start at -1,
     * and Deserialize takes it from its caller; SetSerialNumber can change it later.
     */
    private int mSerialNumber;

    //////////////////////////////////// Interface functions //////////////////////////////////


    /**
     * Get the serialization size of a single WfOpnRecord.
     * 
     * @return The record's size in bytes.
     */
    public static int GetSerializationSize() {
        // The dummy serialization runs on the first call only; later calls return the cached size,
        // 28 once measured.
        ComputeSerializationSize();
        return mStaticRecordSize;
    }


    /**
     * Blank instance for Deserialize; its fields hold Java defaults or their field initializers
     * until DoDeserialize overwrites every serialized field.
     */
    private static WfOpnRecord CreateDefault() {
        WfOpnRecord self = new WfOpnRecord();
        return self;
    }

    /**
     * Create a network record from its data members.
     * 
     * @param canonicalName
     * The canonical name.
     * @param networkId
     * The network ID.
     * @param autoSignInProtocol
     * Indicates which protocol is used for automatic sign in.
     * @param allowAutoSignIn
     * Indicates whether it is allowed to sign in automatically or not.
     * @param opnDisplayName
     * Display name of the operator name.
     * @param operatorType
     * Type of the operator.
     * @param realmIndex
     * Index of the realm record in the realm table.
     * @param isAutoConnect
     * Indication if the network is set as auto connect by default.
     * @param wpaAuthType
     * The WPA authentication type.
     * @param acceptTermsRequired
     * Indication if accepting terms is required.
     * @param opex
     * The network operation expenses.
     * @param capex
     * The network capital expenses.
     * @return The new record.
     * @throws IllegalArgumentException if the canonical name is invalid.
     */
    public static WfOpnRecord CreateFromData(String canonicalName, 
                                             int networkId,
                                             TAutoSignInProtocol autoSignInProtocol,
                                             boolean allowAutoSignIn,
                                             String  opnDisplayName,
                                             TOpnOperatorType operatorType,
                                             int     realmIndex,
                                             boolean isAutoConnect,
                                             TWpaAuthType wpaAuthType,
                                             boolean acceptTermsRequired,
                                             float opex, 
                                             float capex) 
    {
        // Validate the canonical name:
        WfCanonicalNameItf canon = WfCanonicalName.CreateInterface(canonicalName);
        // A non-null error text means the name failed validation; it becomes the exception message
        // and no record is built.
        String err = canon.GetError() ;
        if (err != null) {
            throw new IllegalArgumentException(err);
        }
        WfOpnRecord self = new WfOpnRecord(canonicalName, networkId, autoSignInProtocol, allowAutoSignIn, opnDisplayName, operatorType, realmIndex,
                isAutoConnect, wpaAuthType, acceptTermsRequired, opex, capex);
        return self;
    }

    private WfOpnRecord(String canonicalName,
                        int networkId,
                        TAutoSignInProtocol autoSignInProtocol,
                        boolean allowAutoSignIn,
                        String  opnDisplayName,
                        TOpnOperatorType operatorType, 
                        int     realmIndex,
                        boolean isAutoConnect,
                        TWpaAuthType wpaAuthType,
                        boolean acceptTermsRequired, 
                        float opex, 
                        float capex) 
    {
        mSerialNumber = -1;
        mCanonicalName       = canonicalName.toLowerCase();
        this.mNetworkId      = networkId;
        this.mAutoSignInProtocol = autoSignInProtocol;
        this.mAllowAutoSignIn = allowAutoSignIn;
        this.mOpnDisplayName = opnDisplayName;
        this.mOperatorType = operatorType;
        this.mRealmIndex = realmIndex;
        this.mIsAutoConnect = isAutoConnect;
        this.mWpaAuthType = wpaAuthType;
        this.mAcceptTermsRequired = acceptTermsRequired;
        this.mOpex = opex;
        this.mCapex = capex;
    }

    private WfOpnRecord() {
    }
    //------------ Piped Interface functions --------------------------------------

    public void SetSerialNumber(int  serialNumber)
    {
        mSerialNumber = serialNumber;
    }

    /**
     * Get the record's serial number.
     * @return
     * The serial number.
     */
    public int GetSerialNumber() { return mSerialNumber; }

    //*** Display *** 
    /** Get the operator canonical name. */
    public String GetCanonicalName()            { return mCanonicalName;      } 
    public int    GetNetworkId()                 { return mNetworkId;      }
    public TAutoSignInProtocol GetAutoSignInProtocol()       { return mAutoSignInProtocol; }
    public boolean             AutoSignInAllowed() { return mAllowAutoSignIn; }
    /** Get the operator display name. */
    public String GetOpnDisplayName()           { return mOpnDisplayName;     }

    public TOpnOperatorType GetOperatorType()     { return mOperatorType; }

    public int GetRealmIndex() {return mRealmIndex; }   

    public boolean GetIsAutoConnect()         { return mIsAutoConnect; }

    public TWpaAuthType GetWpaAuthType() { return mWpaAuthType; }
    
    public boolean GetAcceptTermsRequired() {return mAcceptTermsRequired; }
    
    public float GetOpex() {return mOpex; }
    public float GetCapex() {return mCapex; }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal records share a hash code;
        // all other fields are ignored by both.
        return mCanonicalName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (this == obj)
            res = true;
        else if (obj != null && getClass() == obj.getClass()) {
            WfOpnRecord other = (WfOpnRecord) obj;
            res = mCanonicalName.equals(other.mCanonicalName);
        }
        return res;
    }

    /**
     * Serialize this record.
     * @param outBuf
     * @param offset
     * @param maxSize
     * @return
     * @throws Exception
     */
    public int Serialize(byte[] outBuf, int offset, int maxSize, WfStringMapItf stringMap) throws Exception
    {
        // The size check applies only once the record size is known; while it is 0, during the
        // dummy serialization, any maxSize is accepted. DoSerialize writes the full record from
        // offset regardless of maxSize, so outBuf must have room for it.
        if ((mStaticRecordSize > 0) && (maxSize < mStaticRecordSize))
        {
            throw new Exception("WfOpnRecord: Serialization buffer too small");
        }
        int size = DoSerialize(outBuf, offset, maxSize, stringMap);
        // The first successful serialization fixes the record size; later ones must give the same
        // count, which holds because every field has a fixed width.
        if (mStaticRecordSize <= 0) // Check that sizes are always equal!
        {
            mStaticRecordSize = size;
        }
        else if (size != mStaticRecordSize)
        {
            throw new Exception("WfOpnRecord: Internal error, different records have different sizes");
        }
        // Callers can advance their offset by this value: records written back to back from offset
        // 0 occupy bytes 0 to 27, 28 to 55, and so on.
        return mStaticRecordSize;
    }

    /**
     * Layout in bytes: canonical name index 4, realm index 2, display name index 4, operator type
     * 1, network id 4, sign-in protocol 1, allow auto sign-in 1, auto connect 1, WPA auth type 1,
     * accept terms 1, opex 4, capex 4, for 28 in total. DoDeserialize must read the fields in this
     * exact order and width.
     */
    private int DoSerialize(byte[] buf, int offset, int maxSize, WfStringMapItf stringMap) throws Exception {
        int pos = offset;

        // Strings are stored as indices into the string map.
        int canonicalNameIndex = stringMap.AddString(mCanonicalName);
        int displayNameIndex = stringMap.AddString(mOpnDisplayName);
        pos += SerializeInt32(buf, pos, canonicalNameIndex);
        pos += SerializeInt16(buf, pos, mRealmIndex);
        pos += SerializeInt32(buf, pos, displayNameIndex);
        // Enums take one byte each via their integer code; booleans are written as 1 or 0.
        buf[pos++] = (byte) mOperatorType.FromEnumToInt();
        pos += SerializeInt32(buf, pos, mNetworkId);
        buf[pos++] = (byte) mAutoSignInProtocol.FromEnumToInt();
        buf[pos++] = (byte) (mAllowAutoSignIn ? 1 : 0);
        buf[pos++] = (byte) (mIsAutoConnect ? 1 : 0);
        buf[pos++] = (byte) mWpaAuthType.FromEnumToInt();
        buf[pos++] = (byte) (mAcceptTermsRequired ? 1 : 0);
        pos += SerializeFloat(buf, pos, mOpex);
        pos += SerializeFloat(buf, pos, mCapex);

        return pos - offset;
    }

    private static int SerializeInt16(byte[] buf, int pos, int value) {
        // Only the low 16 bits are kept: 300 (0x012C) is written as 0x01, 0x2C, while 70000
        // (0x11170) is written as 0x11, 0x70 and reads back as 4464.
        buf[pos++] = (byte) ((value & 0x0000FF00) >>> 8);
        buf[pos++] = (byte) ((value & 0x000000FF));
        return 2;
    }

    private static int SerializeInt32(byte[] buf, int pos, int value) {
        // Most significant byte first: 0x12345678 becomes 0x12, 0x34, 0x56, 0x78. Masking before
        // the unsigned shift leaves each value in 0 to 255 ahead of the narrowing cast.
        buf[pos++] = (byte) ((value & 0xFF000000) >>> 24);
        buf[pos++] = (byte) ((value & 0x00FF0000) >>> 16);
        buf[pos++] = (byte) ((value & 0x0000FF00) >>> 8);
        buf[pos++] = (byte) ((value & 0x000000FF));
        return 4;
    }

    private static int SerializeFloat(byte[] buf, int pos, float value) {
        // The float's IEEE 754 bit pattern is written as a big-endian int; 1.0f has bits
        // 0x3F800000 and is stored as 0x3F, 0x80, 0x00, 0x00. floatToIntBits maps every NaN to one
        // canonical pattern.
        int helper =  Float.floatToIntBits(value);
        buf[pos++] = (byte) ((helper & 0xFF000000) >>> 24);
        buf[pos++] = (byte) ((helper & 0x00FF0000) >>> 16);
        buf[pos++] = (byte) ((helper & 0x0000FF00) >>> 8);
        buf[pos++] = (byte) ((helper & 0x000000FF));
        return 4;
    }


    /**
     * The serial number is supplied by the caller rather than read from the buffer; the string map
     * must be the one, or a copy of the one, used when serializing.
     */
    public static WfOpnRecord Deserialize(int serialNumber, byte[] buf, int offset, int bufSize, WfStringMapItf stringMap) throws Exception {
        WfOpnRecord record = CreateDefault();
        record.DoDeserialize(serialNumber, buf, offset, bufSize, stringMap);
        return record;

    }

    private void DoDeserialize(int serialNumber, byte[] buf, int offset, int bufSize, WfStringMapItf stringMap) throws Exception {

        mSerialNumber = serialNumber;
        int pos = offset;
        // Fields are read in the same order and widths as DoSerialize writes them, with pos
        // advancing by each width in turn.
        mCanonicalName = DerializeMappedString(buf, pos, stringMap);
        pos += Integer.BYTES;
        mRealmIndex = DeserializeInt16(buf,pos);
        pos+= Short.BYTES;
        mOpnDisplayName = DerializeMappedString(buf, pos, stringMap);
        pos += Integer.BYTES;
        mOperatorType = TOpnOperatorType.FromIntToEnum(buf[pos++]);
        mNetworkId = DeserializeInt32(buf, pos);
        pos += Integer.BYTES;
        mAutoSignInProtocol = TAutoSignInProtocol.FromIntToEnum(buf[pos++]);
        // Any nonzero byte reads as true, not only 1.
        mAllowAutoSignIn = buf[pos++] != 0;
        mIsAutoConnect = buf[pos++] != 0;
        mWpaAuthType = TWpaAuthType.FromIntToEnum(buf[pos++]);
        mAcceptTermsRequired = buf[pos++] != 0;
        mOpex = DeserializeFloat(buf, pos);
        pos += Float.BYTES;
        mCapex = DeserializeFloat(buf, pos);
        pos += Float.BYTES;
        
    }
    
    

    /**
     * Turns a 4-byte map index back into its string; if the map returns null for that index, an
     * exception naming the index is thrown instead.
     */
    private String DerializeMappedString(byte[] buf, int pos, WfStringMapItf stringMap) throws Exception {
        int mapIndex = DeserializeInt32(buf, pos);
        String s = stringMap.GetStringByIndex(mapIndex);
        if (s == null)
            throw new Exception("Failed to find string at index " + mapIndex + " in string map");
        return s;
    }

    private int DeserializeInt16(byte[] buf, int pos) {
        // Masking with 0xFF undoes sign extension, so a stored byte 0x80 reads as 128 rather than
        // -128, keeping the result between 0 and 65535.
        int helper = (((int) buf[pos++]) & 0x000000FF) << 8;
        int helper2 = ((int) buf[pos++]) & 0x000000FF;
        int result = helper | helper2;
        return result;
    }

    private int DeserializeInt32(byte[] buf, int pos) {
        // Rebuilds the big-endian int written by SerializeInt32; each byte is masked to 0 to 255
        // before shifting so a negative byte cannot set the upper bits.
        int helper = (buf[pos++]  & 0x000000FF) << 24;
        int helper1 = (buf[pos++]  & 0x000000FF) << 16;
        int helper2 = (buf[pos++]  & 0x000000FF) << 8;
        int helper3 = (buf[pos++] & 0x000000FF);
        int result = helper | helper1 | helper2 | helper3;
        return result;
    }

    private float DeserializeFloat(byte[] buf, int pos) {
        int helper = DeserializeInt32(buf, pos);
        // Reverses SerializeFloat: the four bytes become the int bit pattern, then the float that
        // has those bits.
        float result = Float.intBitsToFloat(helper);
        return result;
    }

    private static void ComputeSerializationSize() {
        // The static size passes through three states: -1 before computation, 0 while the dummy
        // serialization runs, during which Serialize skips its size check, and the measured size
        // afterwards.
        if (mStaticRecordSize < 0) {
            mStaticRecordSize = 0; // Set by the first serialization below.

            // Field values here do not affect the size because every field has a fixed width, but
            // the canonical name must pass CreateFromData's validation.
            WfOpnRecord dummyRecord = WfOpnRecord.CreateFromData("/WLAN/dummy/*/*", 
                                                                 0, 
                                                                 TAutoSignInProtocol.SIP_WISPR,
                                                                 true,
                                                                 "",
                                                                 TOpnOperatorType.OPN_COMPETITOR,
                                                                 0,
                                                                 true,
                                                                 TWpaAuthType.WAT_DONT_CONNECT,
                                                                 false,
                                                                 0.0f,
                                                                 0.0f);
            byte[] dummyBuffer = new byte[512];
            try {
                // A throwaway string map keeps the dummy strings out of any map used for real
                // records.
                WfMemoryStringMap dummyStringMap = WfMemoryStringMap.Create(16);
                WfStringMapItf mapItf = dummyStringMap;
                // Exceptions are dropped here; if this serialization fails, the size stays 0 and
                // GetSerializationSize returns 0.
                dummyRecord.Serialize(dummyBuffer, 0, dummyBuffer.length, mapItf);
            } catch (Exception e) {
            }
        }
    }

}
