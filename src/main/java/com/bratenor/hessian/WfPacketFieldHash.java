/*
 * Turns identifying values into SHA-256 hex digests for packet fields. A null client unique ID
 * raises WfException. Subscriber ID and IMEI go through a shared helper that returns the utility
 * null string for null, empty or whitespace-only input, and also when digesting fails, logging a
 * warning at log level 2 or above.
 */
package com.bratenor.hessian;

import com.bratenor.enc.WfSha256Converter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

/**
 * SHA-256 hashing of identifying packet fields.
 *
 */
public class WfPacketFieldHash
{
	private static final String module = "WfPacketFieldHash";
	
	public static String ClientUniqueIdHash(String aUniqueId) throws WfException
	{   
		if (aUniqueId == null)
			throw new WfException("Unique ID is NULL");
		
    	String hash = WfSha256Converter.DigestToHex(aUniqueId);
    	return hash;
	}
	
    public static String SubscriberIdHash(String aSubId)
    {
    	return HashIfNotEmpty(aSubId, "subscriber ID");
    }
    
    public static String ImeiHash(String aImei)
    {
    	return HashIfNotEmpty(aImei, "IMEI");
    }
    
    private static String HashIfNotEmpty(String aVal, String aKind)
    {
		String res;
		if (aVal == null)
			// Null value is not hashed
    		res = WfStringUtils.NullString(); 
		else
		{
	    	// Trimming means surrounding whitespace does not change the digest, so " 123 " and
	    	// "123" hash the same.
	    	aVal = aVal.trim();
	    	if (aVal.length() == 0)
				// Empty value is not hashed
	    		res = WfStringUtils.NullString();
	    	else
	    	{
	    		res = WfStringUtils.NullString();
				try 
				{ 
					res = WfSha256Converter.DigestToHex(aVal); 
				} 
				catch (WfException e) 
				{
					if (WfLog.mLevel >= 2)
						WfLog.Warn(module, new StringBuilder("Failed to digest ").append(aKind).append(": ").append(e.toString()));
				}
			}
		}
		return res;
    }
}
