/*
 * Converts Java strings to and from WfByteArray buffers in a named charset. It can append a NUL
 * terminator before encoding or change the case of the text. NormalizeBytes decodes a byte range,
 * changes its case with NormalizeString, and encodes the result again in the same charset.
 */
package com.bratenor.lang;

import java.io.UnsupportedEncodingException;

public class WfStringUtils {
	
	public static String NullString()
	{
		return null;
	}

	// get string as bytes encoded with the given charset
	public static WfByteArray GetBytes(String str, String charsetName) throws UnsupportedEncodingException
	{
		// An unknown charsetName throws UnsupportedEncodingException, and a null str throws
		// NullPointerException.
		byte[] protoBytes = str.getBytes(charsetName);
		int len = protoBytes.length;
		// The length passed is the whole encoded array.
		return WfByteArray.CreateFromExternal(protoBytes, len);
	}
	
	public static WfByteArray GetNullTerminatedBytes(String str, String charsetName) throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder(str);
		// The NUL is added before encoding, so the terminator takes the charset's width: one zero
		// byte in UTF-8, two in UTF-16.
		sb.append('\0');
		String newStr = sb.toString();
		return GetBytes(newStr, charsetName);
	}
	
	public static String BytesToString(byte[] buf, int offs, int count, String charsetName) throws UnsupportedEncodingException 
	{
		String ret = new String(buf, offs, count, charsetName);
		return ret;
	}
	
	
	public static String	 NormalizeString(String src, TStringNormalization normalization)
	{
		// Starting from src means any normalization value without a case below returns the input
		// unchanged.
		String	dst = src;
		switch(normalization)
		{
		case SN_ALL_LOWERCASE :
			{
				// The no-argument toLowerCase and toUpperCase use the default locale, so results
				// can differ by device locale.
				dst = src.toLowerCase();	 
				break;
			}
		case SN_ALL_UPPERCASE :
			{
				dst = src.toUpperCase();	 
				break;
			}
		}
		
		return	dst;
	}
	
	public static WfByteArray NormalizeBytes(byte[] src, int offs, int count,  String	charsetName, TStringNormalization normalization) 
			throws UnsupportedEncodingException
	{
		String	str = BytesToString(src, offs, count, charsetName);
		String	dst = NormalizeString(str,  normalization);
		return GetBytes(dst, charsetName);
	}
	
	public static WfByteArray NormalizeUtf8BytesToLowerCase(byte[] src, int count) throws UnsupportedEncodingException
	{
		// Reads count bytes from offset 0. For example, the UTF-8 bytes of "AbC" with count 3 come
		// back as the bytes of "abc".
		return	NormalizeBytes(src, 0, count, "UTF-8", TStringNormalization.SN_ALL_LOWERCASE);
	}
}
