/*
 * Holds one cached record of access-point attributes, keyed by BSSID, and moves it between a live
 * access point, itself and a binary file. FromAccessPoint copies only the fields whose bits are
 * set in the caller's change mask, returns whether any stored value changed, and ORs that mask
 * into mChangeFlags. ToAccessPoint later applies back only the fields whose bits were accumulated
 * there. ToFile and FromFile write and read the same fixed field order. Enum values are stored as
 * single bytes, and instances must come from Create so that mBssid exists before any copy or read.
 */
package com.bratenor.cache;

import com.bratenor.cache.type.TLocalCacheBitShift;
import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

public class ApCacheItem implements WfUnknownItf
{
    /**
     * Count of zero bytes padded after the fields by ToFile and skipped by FromFile; changing it
     * changes the record size, so existing files would be read out of step.
     */
    private static final int    numReserved = 6;

    private Bssid               mBssid;
    private boolean             mIsCaptive;
    /**
     * Stored as 1 or 0 by Boolean2Byte, but read back as true for any nonzero byte.
     */
    private byte                mInternetVerified;
    private byte                mCategory;
    private byte                mCaptiveLoginType;
    private byte                mPayType;
    /**
     * Overwritten by both FromAccessPoint and ToAccessPoint, and never counted when deciding
     * whether the record changed.
     */
    private long                mTimeStamp;
    private byte                mNumSpocClicks;
    private boolean             mIsWispr;
    /**
     * Bit mask in which bit n stands for the TLocalCacheBitShift constant with ordinal n;
     * FromAccessPoint only ORs bits in, nothing here clears them, and the mask is persisted with
     * the record.
     */
    private int                 mChangeFlags;

    /**
     * The constructor is private, so this factory is the only way in and always runs Construct,
     * which allocates the Bssid that SetBssid and FromFile copy into.
     */
    public static ApCacheItem Create()
    {
        ApCacheItem self = new ApCacheItem();
        self.Construct();
        return self;
    }

    private ApCacheItem()
    {
    }

    private void Construct()
    {
        mBssid = new Bssid();
    }

    /**
     * Returns true only when a flag-guarded field took a new value; the BSSID, the timestamp and
     * the mask merge happen on every non-null call but do not affect the result. Example: the mask
     * has only the captive bit set, the AP is captive and the stored value is false, so the method
     * returns true and that bit joins mChangeFlags.
     */
    public boolean FromAccessPoint(AccessPointItf ap, int changeFlags, long gmtTime)
    {
        boolean bDirtyFlag = false;
        boolean bValue;
        byte byteValue;

        if(ap!=null)
        {
            // The argument must also implement MutableAccessPointItf, or this cast throws before
            // any field is copied.
            MutableAccessPointItf apInternal = (MutableAccessPointItf)ap;

            // Set BSSID
            //

            Bssid bssid = ap.GetBssid();
            SetBssid(bssid);

            // Set Captive Value
            //

            if(IsChange(TLocalCacheBitShift.LCI_IS_CAPTIVE, changeFlags))
            {
                bValue = ap.IsCaptive();
                bDirtyFlag |= SetIsCaptive(bValue);
            }

            // Set Captive Login Type
            //

            if(IsChange(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE, changeFlags))
            {
                TCaptiveLoginType loginType = ap.GetLoginType();
                byteValue = ((byte)loginType.FromEnumToInt());
                bDirtyFlag |= SetCatpiveLoginType(byteValue);
            }

            // Set IsWispr Value
            //

            if(IsChange(TLocalCacheBitShift.LCI_IS_WISPR, changeFlags))
            {
                bValue = ap.IsWispr();
                bDirtyFlag |= SetIsWispr(bValue);
            }

            // Set Internet Verified
            //

            if(IsChange(TLocalCacheBitShift.LCI_INTERNET_VERIFIED, changeFlags))
            {
                // Only the verified status maps to 1; every other internet status is stored as 0.
                bValue = (ap.InternetStatus()==TInternetStatus.WF_INTERNET_VERIFIED);
                byteValue = Boolean2Byte(bValue);
                bDirtyFlag |= SetInternetVerified(byteValue);
            }

            // Set Category
            //
            if(IsChange(TLocalCacheBitShift.LCI_CATEGORY, changeFlags))
            {
                TCategory ctgry = ap.GetCategory();
                byteValue = (byte)ctgry.FromEnumToInt();
                bDirtyFlag |= SetCategory(byteValue);
            }

            // Set Pay Type
            //

            if(IsChange(TLocalCacheBitShift.LCI_PAY_TYPE, changeFlags))
            {
                byteValue = (byte)ap.GetPayType().FromEnumToInt();
                bDirtyFlag |= SetPayType(byteValue);
            }

            // Set NumSpocClicks
            //

            if(IsChange(TLocalCacheBitShift.LCI_SPOC_CLICKS, changeFlags))
            {
                // The click count is narrowed to a byte, so only its low 8 bits are stored.
                bDirtyFlag |= SetNumSpocClicks((byte) apInternal.GetNumSpocClicksEver());
            }

            SetTimeStamp(gmtTime);
            // The caller's bits accumulate, so a field supplied once stays eligible for
            // ToAccessPoint even if later calls omit it.
            mChangeFlags |= changeFlags;
        }

        return bDirtyFlag;
    }

    /**
     * Writes back only the fields whose bits are in mChangeFlags, each with ALC_DOES_NOT_AFFECT.
     * The click count is not gated by a bit, and the timestamp is overwritten with gmtTime.
     */
    public void ToAccessPoint(MutableAccessPointItf ap, long gmtTime)
    {
        boolean bValue;
        byte byteValue;

        if(ap!=null)
        {
            // Parse Is Captive
            //

            if(IsLocalChange(TLocalCacheBitShift.LCI_IS_CAPTIVE))
            {
                bValue = GetIsCaptive();
                ap.SetIsCaptive(bValue, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
            }

            // Parse Captive Login Type
            //

            if(IsLocalChange(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE))
            {
                byteValue = GetCaptiveLoginType();
                try
                {
                    // An unknown login type, or a byte that fails to convert, leaves the AP's
                    // login type untouched.
                    TCaptiveLoginType value = TCaptiveLoginType.FromIntToEnum(byteValue);
                    if(value != TCaptiveLoginType.CLT_UNKNOWN)
                    {
                        ap.SetLoginType(value, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
                    }
                }
                catch(WfException wfe)
                {
                }
            }

            // Parse IsWispr
            //

            if(IsLocalChange(TLocalCacheBitShift.LCI_IS_WISPR))
            {
                bValue = GetIsWispr();
                ap.SetWispr(bValue, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
            }

            // Parse Internet Verified
            //

            if(IsLocalChange(TLocalCacheBitShift.LCI_INTERNET_VERIFIED))
            {
                byteValue = GetInternetVerified();
                bValue = Byte2Boolean(byteValue);
                ap.SetInternetVerified(bValue, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
            }

            // Parse Category
            //

            if(IsLocalChange(TLocalCacheBitShift.LCI_CATEGORY))
            {
                // Defaults to CTG_OTHER, so a byte that fails to convert still sets a category.
                TCategory ctgry = TCategory.CTG_OTHER;
                byteValue = GetCategory();
                try
                {
                    ctgry = TCategory.FromIntToEnum(byteValue);
                }
                catch (Exception e)
                {
                }
                ap.SetCategory(ctgry, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
            }

            // Parse Pay Type
            //

            if (IsLocalChange(TLocalCacheBitShift.LCI_PAY_TYPE))
            {
                byteValue = GetPayType();
                // Unlike the login type, an unconvertible byte here still writes PYT_UNKNOWN to
                // the AP.
                TCaptivePayType payType = TCaptivePayType.PYT_UNKNOWN;
                try
                {
                    payType = TCaptivePayType.FromIntToEnum((int) byteValue);
                }
                catch (WfException ex)
                {
                }
                ap.SetPayType(payType, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
            }

            SetTimeStamp(gmtTime);
            byteValue = GetNumSpocClicks();
            // Clicks are only raised, never lowered: with 5 on the AP, a stored 3 changes nothing
            // and a stored 7 sets 7. The comparison uses the signed byte.
            if (byteValue > ap.GetNumSpocClicksEver())
            {
                ap.SetNumSpocClicks(byteValue);
            }
        }
    }

    public void ToFile(WfBinFileWriter out) throws IOException
    {
    	// Field order here must match FromFile exactly; the BSSID is written with its own length,
    	// while FromFile always reads 6 bytes.
    	out.Write(mBssid.Value(), 0, mBssid.Length());
        out.WriteBoolean(mIsCaptive);
        out.WriteInt8(mInternetVerified);
        out.WriteInt8(mCategory);
        out.WriteInt8(mCaptiveLoginType);
        out.WriteInt8(mPayType);
        out.WriteInt64(mTimeStamp);
        out.WriteInt8(mNumSpocClicks);
        out.WriteBoolean(mIsWispr);
        out.WriteInt32(mChangeFlags);
        for(int i = 0; i<numReserved; i++)
            out.WriteInt8((byte)0);
    }

    public void FromFile(WfBinFileReader in) throws IOException
    {
        byte[] buffer = new byte[6];
        in.Read(buffer, 0, 6);
        // The reserved bytes read at the end are discarded, so whatever they hold has no effect.
        mBssid.Set(buffer, 6);
        mIsCaptive = in.ReadBoolean();
    	mInternetVerified = in.ReadInt8();
    	mCategory = in.ReadInt8();
    	mCaptiveLoginType = in.ReadInt8();
    	mPayType = in.ReadInt8();
    	mTimeStamp = in.ReadInt64();
    	mNumSpocClicks = in.ReadInt8();
    	mIsWispr = in.ReadBoolean();
        mChangeFlags = in.ReadInt32();
        for(int i = 0; i<numReserved; i++)
            in.ReadInt8();
    }

    public Bssid GetBssid()
    {
        return mBssid;
    }

    /**
     * Copies into the existing mBssid rather than replacing the reference, so a Bssid obtained
     * earlier from GetBssid is the same object afterward.
     */
    private void SetBssid(Bssid bssid)
    {
        mBssid.Copy(bssid);
    }

    private boolean GetIsCaptive()
    {
        return mIsCaptive;
    }

    private boolean SetIsCaptive(boolean value)
    {
        // Like the other byte and boolean setters here, reports true only when the new value
        // differs, which is what FromAccessPoint ORs into its dirty result.
        boolean bChanged = false;
        if(mIsCaptive!=value)
        {
            mIsCaptive = value;
            bChanged = true;
        }
        return bChanged;
    }

    private boolean GetIsWispr()
    {
        return mIsWispr;
    }

    private boolean SetIsWispr(boolean value)
    {
        boolean bChanged = false;
        if(mIsWispr!=value)
        {
            mIsWispr = value;
            bChanged = true;
        }
        return bChanged;
    }

    private byte GetInternetVerified()
    {
        return mInternetVerified;
    }

    private boolean SetInternetVerified(byte internetVerified)
    {
        boolean bChanged = false;
        if(mInternetVerified!=internetVerified)
        {
            mInternetVerified = internetVerified;
            bChanged = true;
        }
        return bChanged;
    }

    private byte GetCategory()
    {
        return mCategory;
    }

    private boolean SetCategory(byte category)
    {
        boolean bChanged = false;
        if(mCategory!=category)
        {
            mCategory = category;
            bChanged = true;
        }
        return bChanged;
    }

    private byte GetCaptiveLoginType()
    {
        return mCaptiveLoginType;
    }

    private boolean SetCatpiveLoginType(byte loginType)
    {
        boolean bChanged = false;
        if(mCaptiveLoginType!=loginType)
        {
            mCaptiveLoginType = loginType;
            bChanged = true;
        }
        return bChanged;
    }

    private byte GetPayType()
    {
        return mPayType;
    }

    private boolean SetPayType(byte payType)
    {
        boolean bChanged = false;
        if(mPayType!=payType)
        {
            mPayType = payType;
            bChanged = true;
        }
        return bChanged;
    }

    public long GetTimeStamp()
    {
        return mTimeStamp;
    }

    private void SetTimeStamp(long timeStamp)
    {
        mTimeStamp = timeStamp;
    }
    private byte GetNumSpocClicks()
    {
        return mNumSpocClicks;
    }

    private boolean SetNumSpocClicks(byte value)
    {
        boolean bChanged = false;
        if(mNumSpocClicks!=value)
        {
            mNumSpocClicks = value;
            bChanged = true;
        }
        return bChanged;
    }

    private boolean IsLocalChange(TLocalCacheBitShift bitShift)
    {
        // Tests the mask accumulated over all earlier FromAccessPoint calls (or loaded by
        // FromFile), not a single call's flags.
        return IsChange(bitShift, mChangeFlags);
    }

    private static byte Boolean2Byte(boolean v)
    {
        byte result = (byte)(v ? 1 : 0);
        return result;
    }

    private static boolean Byte2Boolean(byte v)
    {
        // Any nonzero byte counts as true, not only the 1 that Boolean2Byte writes.
        return v!=0;
    }

    private static boolean IsChange(TLocalCacheBitShift bitShift, int changeFlags)
    {
        // The mask is 1 shifted by the enum ordinal: ordinal 3 gives 8, and flags 0b1010 test
        // true. Reordering the enum constants remaps persisted bits, and Java masks int shift
        // counts to 5 bits, so ordinal 32 would alias bit 0.
        return ((1 << bitShift.ordinal()) & changeFlags) != 0;
    }
}
