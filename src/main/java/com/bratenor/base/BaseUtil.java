package com.bratenor.base;

import java.io.UnsupportedEncodingException;

public class BaseUtil {

	/**
	 * These substrings are matched against lowercased log lines elsewhere.
	 */
	public final static String[] COMMON_WEFI_FILTERS = { "wefi", "wi-fi", "wifi", "wi fi", "supplicant", "interface", "dhcp", "ssid", "fatal", "network", "error",
			"died", "scan", "fail", "crash", "exception", "onreceive", "intent", "kineto", "action", "dalvikvm" };

	private static final String ARR_SEP = ",";

	/**
	 * Joins the parts with no separator, e.g. ("a", 1) gives "a1". A null part becomes ('null')
	 * and an Object[] part is flattened by buildArrStr.
	 */
	public static String buildStr(Object ... logInput) {
		StringBuilder sb = null;
		try {
			if (logInput == null || logInput.length == 0) {
				return "";
			}
			sb = new StringBuilder();
			for (Object obj : logInput) {
				if (obj != null) {
					if (obj instanceof Object[]) {
						sb.append(buildArrStr((Object[]) obj, ARR_SEP));
					} else {
						sb.append(obj);
					}
				} else {
					sb.append("('null')");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// on failure, return whatever was built so far
		return sb != null ? sb.toString() : "";
	}

	/**
	 * Puts the separator after every plain element, including the last: {"a","b"} with "," gives
	 * "a,b,". Nulls and nested arrays get no separator of their own.
	 */
	public static String buildArrStr(Object[] arr, String separator) {
		String res = "";
		if (arr == null || arr.length == 0)
			return res;
		StringBuilder sb = new StringBuilder();
		for (Object obj : arr) {
			if (obj != null) {
				if (obj instanceof Object[]) {
					sb.append(buildArrStr((Object[]) obj, separator));
				} else {
					sb.append(obj).append(separator);
				}
			} else {
				sb.append("('null')");
			}
		}
		res = sb.toString();
		return res;
	}

	/**
	 * Converts a 4-byte big-endian array to an int.
	 * @throws UnsupportedEncodingException if the array is null or not 4 bytes long
	 */
	public static int byteArrToInt(byte[] b) throws UnsupportedEncodingException {
		if (b == null || b.length != 4) {
			throw new UnsupportedEncodingException("The byte array must be with length 4");
		}
		int i = 0;
		
		// Masking with 0xFF stops negative bytes from sign-extending. {0x01,0x02,0x03,0x04} gives
		// 0x01020304.
		i = (i | (b[0] & 0xFF)) << 8;
		i = (i | (b[1] & 0xFF)) << 8;
		i = (i | (b[2] & 0xFF)) << 8;
		i |= (b[3] & 0xFF);
		
		return i;
    }

	/**
	 * The inverse of byteArrToInt, most significant byte first.
	 */
	public static final byte[] intToByteArray(int value) {
		return new byte[] {
				(byte)(value >>> 24),
				(byte)(value >>> 16),
				(byte)(value >>> 8),
				(byte)value
				};
	}


}
