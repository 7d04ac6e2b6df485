package com.bratenor.cache.util;

/**
 * A map of strings, each found again by the index AddString returned for it.
 */
public interface WfStringMapItf
{
	int AddString(String s) throws Exception;

	String GetStringByIndex(int index) throws Exception;

	int GetSize();
}
