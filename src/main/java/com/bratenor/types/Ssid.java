/*
 * Holds a network name as up to 32 raw bytes with an explicit length, and converts it to and from
 * Java strings. Set is the validating entry point used by the two-argument constructors and
 * Duplicate, and it copies only the first length bytes, so equality, hashing and printing read
 * just mValue[0..mLength). Strings come in through FromStringOrThrow, which UTF-8 encodes them and
 * enforces the 32-byte limit. FromStringStrict logs its failures and rethrows them, while
 * FromString logs them and falls back to a truncated Latin-1 conversion.
 */
package com.bratenor.types;

import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import java.io.UnsupportedEncodingException;

public class Ssid implements WfUnknownItf
{
	/**
	 * Stays null for an empty SSID built from a null value; every reader loops only up to mLength,
	 * so no element is touched then.
	 */
	protected	byte[]			mValue;
	protected	int				mLength;

	public Ssid ()
	{
		mLength = 0;
		// A null value with length 0 is the only empty form Set accepts, and it leaves mValue
		// null.
		Set (null, 0);
	}

	public Ssid (byte[] value, int length) throws IllegalArgumentException
	{
		mLength = length;
		Set (value, length);
	}
	
	/**
	 * Copies byte by byte without calling Set, so Set's range checks are not repeated here.
	 */
	public Ssid (Ssid other)
	{
		mLength = other.mLength; 
		mValue = new byte[other.mLength];
		for (int ind=0; ind < other.mLength; ind++)
			mValue[ind] = other.mValue [ind];
	}

	public void Set (byte[] value, int length) throws IllegalArgumentException
	{
		// Every rejection happens before any field changes, so a failed call leaves the object as
		// it was.
		if ((length < 0) || (length > 32))
			throw new IllegalArgumentException ("Bad SSID length: " + length);
		if (value == null)
		{
			if (length != 0)
				throw new IllegalArgumentException ("SSID value is null, but length is not 0");
		}
		else
		{
			// The buffer may be longer than length; a 64-byte array with length 5 keeps only its
			// first 5 bytes.
			if (value.length < length)
				throw new IllegalArgumentException ("SSID length larger than buffer length");
			mValue = new byte[length];
		}
		for (int ind=0; ind < length; ind++)
			mValue[ind] = value[ind];
		mLength = length;
	}
	
	/**
	 * Returns the internal array itself, or null for an empty SSID made from a null value, so
	 * callers should not modify it.
	 */
	public final byte[] Value ()
	{
		return mValue;
	}

	public int	Length ()
	{
		return mLength;
	}

	public String toString ()
	{
		// A UTF-8 decoding is preferred; the bytes are rendered one by one only when that decoding
		// yields null.
		String	s = TreatValueAsUtf8 ();
		if (s == null)
		{
			StringBuilder	sb = new StringBuilder (32);
			for (int ind=0; ind < mLength; ind++)
			{
				byte	c = mValue[ind];		
				// Bytes are signed, so any value above 0x7f is negative and fails this test; 0xC3
				// prints as <195> because of the c & 0xff mask.
				if (c >= 0x20 && c <= 0x7e)
					sb.append ((char)mValue [ind]);
				else
					sb.append ("<").append (c & 0xff).append (">");
			}
			s = sb.toString ();
		}
		return s;
	}
	
    public static Ssid FromStringStrict (String unicodeString) throws IllegalArgumentException
	{
	    Ssid result = null;
	    
	    try
	    {
	        result = FromStringOrThrow (unicodeString);
	    }
	    catch (IllegalArgumentException illegalArgument)
	    {
	        // Both failure kinds are logged as developer crash reports; an unsupported encoding is
	        // rethrown as IllegalArgumentException, so callers see one exception type.
	        CreateCrashReportForBadSsidString (illegalArgument, unicodeString);
	        throw illegalArgument;
	    }
        catch (UnsupportedEncodingException unsupportedEncoding)
        {
            CreateCrashReportForBadSsidString (unsupportedEncoding, unicodeString);
            throw new IllegalArgumentException (unsupportedEncoding.toString ());
        }
	    
	    return result;
	}

    /**
     * Never throws: a failure is logged and the fallback below is tried, so the result is null
     * only for a null string.
     */
    public static Ssid FromString (String unicodeString)
    {
        Ssid result;
        
        try
        {
            result = FromStringOrThrow (unicodeString);
        }
        catch (Exception e)
        {
            WfLog.CreateCrashReport (TCrashReportType.CRT_DEVELOPER, "Bad SSID string", e, SsidStringDetails (unicodeString));
            result = null;
        }

        if (result == null && unicodeString != null)
        {
            // Last resort: just store the first 32 chars, (possibly) modifying
            // non latin1 characters
            
           int len = unicodeString.length ();
           if (len > 32) 
               len = 32;
           
           byte[] buf = new byte[len];
           for (int i = 0; i < len; i++)
           {
               // The cast to short makes chars from U+8000 up negative, hence the c < 0 test;
               // chars outside 0..255 become '?', and é (233) is stored as the single byte 233
               // rather than as two UTF-8 bytes.
               short c = (short)unicodeString.charAt (i);
               if (c < 0 || c > 255)
                   c = (short) '?';
               
               buf[i] = (byte)c;
           }
           
           result = new Ssid (buf, len);
        }
        
        return result;
    }
    
    @Override
	public int hashCode ()
	{
		final int prime = 31;
		int result = 1;
		// With length 1 and byte 'A' (65): 961 + 1 = 962, then 31 * 962 + 65 = 29887.
		result = prime * prime * result + mLength;
		for (int ind=0; ind < mLength; ind++)
			result = prime * result + (int)mValue [ind];
		return result;
	}

	public boolean equals (Object other)
	{
		if (this == other)
		    return true;

		if (other == null)
		    return false;
		
		if (getClass() != other.getClass())
		    return false;
		
		// Only the first mLength bytes are compared, the same range hashCode reads, so equal SSIDs
		// hash alike.
		if (mLength == ((Ssid)other).mLength)
		{
			for (int ind=0; ind < mLength; ind++)
				if (mValue [ind] != ((Ssid)other).mValue[ind])
					return false;
			return true;
		}
		return false;
	}
	
	public Ssid Duplicate ()
	{
		// Going through Set gives the clone its own array.
		Ssid clone = new Ssid ();
		clone.Set (mValue, mLength);
		return clone;
	}

	private static void CreateCrashReportForBadSsidString (Throwable cause, String unicodeString)
	{
	    WfLog.CreateCrashReport (TCrashReportType.CRT_DEVELOPER, "Bad SSID string", cause, SsidStringDetails (unicodeString));
	}
	
	private static String SsidStringDetails (String unicodeString)
	{
	    StringBuilder sb = new StringBuilder ("SSID=");
	    // A null string prints as SSID=null, and any other string appears in quotes.
	    if (unicodeString == null)
	        sb.append (unicodeString);
	    else
	        sb.append ("\"").append (unicodeString).append ("\"");
	    
	    return sb.toString ();
	}
	
	private static Ssid FromStringOrThrow (String unicodeString) throws IllegalArgumentException, UnsupportedEncodingException
	{
        Ssid result;

        if (unicodeString == null)
        {
            throw new IllegalArgumentException ("SSID cannot be initialized from a Null string");
        }

        // The limit applies to UTF-8 bytes, not characters: eleven three-byte characters make 33
        // bytes and are rejected.
        WfByteArray arrayObj = WfStringUtils.GetBytes (unicodeString, "UTF-8");

        byte[] bytes = arrayObj.GetArray ();
        int len = arrayObj.GetLength ();

        // the UTF-8 representation is too long, it cannot be converted into an SSID
        if (len > 32)
        {
            throw new IllegalArgumentException ("String \"" + unicodeString + "\" cannot be converted to an SSID: its UTF-8 representation is longer than 32 bytes");
        }

        // Set copies only len bytes, whatever the size of the returned array.
        result = new Ssid (bytes, len);

	    return result;
	}

	private String TreatValueAsUtf8 ()
	{
		String	s;
		String  nullStr = WfStringUtils.NullString ();
		try
		{
			s = WfStringUtils.BytesToString (mValue, 0, mLength, "UTF-8");
		}
		catch (Exception e)
		{
			// Any decoding failure yields WfStringUtils.NullString(), which toString tests against
			// null to choose the byte-by-byte rendering.
			s = nullStr;
		}
		return s;
	}
	
	/**
	 * Returns null when lowercasing fails with an encoding error or when the lowercased UTF-8 form
	 * grows past 32 bytes, since lowercasing can change the byte length.
	 */
	public WfByteArray LowercaseValue ()
	{
	    WfByteArray normalizedBytes = null;
	    
	    try
	    {
	        normalizedBytes = WfStringUtils.NormalizeUtf8BytesToLowerCase (mValue, mLength);
	    }
	    catch (UnsupportedEncodingException e) 
	    {
	    }
	    
	    if (null != normalizedBytes && normalizedBytes.GetLength () > 32)
	        normalizedBytes = null;
	    
	    return normalizedBytes;
	}
}
