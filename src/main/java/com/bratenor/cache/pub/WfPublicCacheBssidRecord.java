/*
 * Holds one access point entry, made of a 6-byte BSSID, public and captive flags, a category code
 * and captive login and payment types, and converts it to and from a fixed 8-byte form. Serialize
 * writes the six BSSID bytes, then the category as one byte, then a flags byte that GetFlags
 * builds from SharingFlags and CaptiveFlags. Deserialize reads the same layout back. It decodes
 * the flags byte with the mask and shift constants and the two FlagsTo helpers, then builds the
 * record through GetInstance.
 */
package com.bratenor.cache.pub;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

////////////////////////////////////////////////////////////
//	Public API
//

public class WfPublicCacheBssidRecord implements WfUnknownItf
{
	//////////////////////////////////////////
	//  Public API - Static
	//
   	static public WfPublicCacheBssidRecord GetInstance(byte[/*6*/] bssidBuffer, int bssidOffset, boolean isPublic, int categoryCode, boolean isCaptive, TCaptiveLoginType loginType, TCaptivePayType payType)
   	{
   		// Copies six bytes starting at bssidOffset into a new array, so bssidBuffer must hold at
   		// least bssidOffset + 6 bytes.
   		byte[] bssid = new byte[6];
   		for(int i = 0; i<6; i++)
   		{
   			bssid[i] = bssidBuffer[bssidOffset+i];
   		}
   		
   	    WfPublicCacheBssidRecord self = new WfPublicCacheBssidRecord(bssid, isPublic, categoryCode, isCaptive, loginType, payType);
        return self;
    }
   	
    static public int GetSerializationSize()
   	{
   		// Six BSSID bytes, one category byte and one flags byte.
   		return 8;
    }
   	
    static public WfPublicCacheBssidRecord Deserialize(byte[] buf, int offset, int len) throws IOException
   	{
   		// len counts the bytes available from offset, and a record needs all 8 of them.
   		if(len < GetSerializationSize())
   			throw new IOException("Cannot deserialize: Not enough bytes");
   		
   		// Masking with 0xFF reads the signed byte as 0..255, so byte 0xC8 becomes 200, not -56.
   		int categoryCode = buf[offset + 6] & 0xFF;
   		
   		// Unknown categories fall back to "other"
   		try
   		{
   			// The result is discarded because the call only tests the code; any code FromIntToEnum
   			// rejects is replaced by the CTG_OTHER code.
   			TCategory.FromIntToEnum(categoryCode);
   		}
   		catch(WfException wfe)
   		{
   			categoryCode = TCategory.CTG_OTHER.FromEnumToInt();
   		}
   		
   		int flags = buf[offset + 7] & 0xFF;
   		
   		// Example: flags 0x27 gives public and captive both true, login code (0x27 >>> 2) & 3 = 1
   		// and pay code (0x27 >>> 4) & 3 = 2.
   		boolean isPublic = (PUBLIC_FLAG & flags) != 0;
   		boolean isCaptive = (CAPTIVE_FLAG & flags) != 0;
   		
   		TCaptiveLoginType loginType = FlagsToLoginType(flags);
   		TCaptivePayType payType = FlagsToPayType(flags);
   		
   	    // GetInstance takes the BSSID from the first six bytes at offset.
   	    WfPublicCacheBssidRecord record = GetInstance(buf, offset, isPublic, categoryCode, isCaptive, loginType, payType);
        return record;
    }

   	
    public void Serialize(byte[] buf, int offset, int maxSize) throws IOException
    {
        if(maxSize < GetSerializationSize())
        	throw new IOException("Cannot serialize public cache record: too little space");

        // The category is stored in a single byte, so a code above 255 is rejected here rather
        // than cut down by the cast below.
        if(mCategoryCode > 0xFF)
        	throw new IOException("WeFi: This file version is supporting categories only up to 255");

        // Only the local copy of offset advances, so the caller's offset does not move.
        for(int i=0; i<6; i++)
        {
        	buf[offset++] = mBssid[i];
        }

        buf[offset++] = (byte)mCategoryCode;
        
        byte flags = GetFlags();
        buf[offset++] = flags;
    }
    
	
	public byte[] GetBssid() { return mBssid; }
    public void SetBssid(byte[] value) { mBssid = value; }

    public boolean GetIsPublic() { return mIsPublic; }
    public void SetIsPublic(boolean value) { this.mIsPublic = value; }

    public int GetCategoryCode() { return mCategoryCode; }
    public void SetCategoryCode(int value) { mCategoryCode = value; }

    public boolean GetIsCaptive() { return mIsCaptive; }
    public void SetIsCaptive(boolean value) { this.mIsCaptive = value; }

    public TCaptiveLoginType GetCaptiveInfo() { return mLoginType; }
    public void SetCaptiveInfo(TCaptiveLoginType value) { mLoginType = value; }
    
    public TCaptivePayType GetPayType() { return mPayType; }
    public void SetPayType(TCaptivePayType value) { mPayType = value; }
    /**
     * The login and pay codes are shifted but not masked, so each must fit in two bits to stay
     * inside its own field. The 0xFF mask keeps the low eight bits.
     */
    public byte GetFlags()
    {
    	int flags = SharingFlags() | CaptiveFlags();
    	byte byteFlags = (byte)(flags & 0xFF);
    	return byteFlags;
    }

    private static TCaptiveLoginType FlagsToLoginType(int flags)
    {
    	// The shift and the & 0x3 isolate bits 2 and 3, giving a code of 0..3. A code the enum
    	// rejects becomes CLT_UNKNOWN.
    	final int loginCode = (flags >>> LOGIN_TYPE_FLAGS_SHIFT) & 0x3;
    	TCaptiveLoginType loginType = TCaptiveLoginType.CLT_UNKNOWN;
    	
    	try
    	{
    		loginType = TCaptiveLoginType.FromIntToEnum(loginCode);
    	}
    	catch(WfException wfe)
    	{
    		loginType = TCaptiveLoginType.CLT_UNKNOWN;
    	}
    	
    	return loginType;
    }
    
    private static TCaptivePayType FlagsToPayType(int flags)
    {
    	// Bits 4 and 5 give a code of 0..3. A code the enum rejects becomes PYT_UNKNOWN.
    	final int payCode = (flags >>> PAY_TYPE_FLAGS_SHIFT) & 0x3;
    	TCaptivePayType payType = TCaptivePayType.PYT_UNKNOWN;
    	
    	try
    	{
    		payType = TCaptivePayType.FromIntToEnum(payCode);
    	}
    	catch(WfException wfe)
    	{
    		payType = TCaptivePayType.PYT_UNKNOWN;
    	}
    	
    	return payType;
    }

    //////////////////////////////////////////
	//  Implementation - Construct
	//
    private WfPublicCacheBssidRecord(byte[] bssid, boolean isPublic, int categoryCode, boolean isCaptive, TCaptiveLoginType loginType, TCaptivePayType payType)
    {
        mBssid = bssid;
        mIsPublic = isPublic;
        mCategoryCode = categoryCode;
        mIsCaptive = isCaptive;
        mLoginType = loginType;
        mPayType = payType;
    }

    //////////////////////////////////////////////////////
    // Implementation
    //
    private int SharingFlags()
    {
    	return mIsPublic ? PUBLIC_FLAG : 0;
    }
    
    private int CaptiveFlags()
    {
    	int flags = 0;
    	
    	if(mIsCaptive)
    		flags |= CAPTIVE_FLAG;
    	
    	// Example: login code 1 and pay code 2 give 0x04 | 0x20. Together with the captive bit,
    	// this yields 0x26.
    	final int loginFlags = mLoginType.FromEnumToInt() << LOGIN_TYPE_FLAGS_SHIFT;
    	final int payFlags = mPayType.FromEnumToInt() << PAY_TYPE_FLAGS_SHIFT;
    	
    	return flags | loginFlags | payFlags;
    }
    
    //////////////////////////////////////////////////////
    //  Implementation - Data Members
    // 
    
    /*
	 * Flags byte layout:
	 *   bit-0   - Is Public
	 *   bit-1   - Is Captive
	 *   bit-2,3 - Login method
	 *   bit-4,5 - Payment method
    */
    private byte [/*6*/] mBssid;
    private boolean mIsPublic;
    private int mCategoryCode;
    private boolean mIsCaptive;
    private TCaptiveLoginType mLoginType;
    private TCaptivePayType mPayType;
    
    
    //////////////////////////////////////////////////////
    //  Implementation - Constants
    //
    static private int PUBLIC_FLAG = 0x01;
    static private int CAPTIVE_FLAG = 0x02;
    static private int LOGIN_TYPE_FLAGS_SHIFT = 2;
    static private int PAY_TYPE_FLAGS_SHIFT = 4;
}
