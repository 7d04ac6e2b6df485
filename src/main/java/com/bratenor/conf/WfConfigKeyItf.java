package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * A node of the config tree: named values and named sub keys. A sub key whose own subs are
 * numbered from 0 can also be reached as an array. Get methods return null for a missing value
 * and throw when the stored value has another type. Open and Close bracket the use of a key.
 */
public interface WfConfigKeyItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public boolean IsOpen();

	public String GetFullPath();

	public WfConfigKeyItf GetSub(String name) throws WfException;

	public WfConfigKeyItf CreateSub(String name) throws WfException;

	public WfConfigArrayItf GetSubArray(String name) throws WfException;

	public WfConfigArrayItf CreateSubArray(String name) throws WfException;

	public String GetString(String name) throws WfException;

	public void SetString(String name, String value) throws WfException;

	public Integer GetInt32(String name) throws WfException;

	public void SetInt32(String name, int value) throws WfException;

	public Long GetInt64(String name) throws WfException;

	public void SetInt64(String name, long value) throws WfException;

	public void RemoveValue(String name) throws WfException;

	public ArrayList<WfConfigNameValueItf> GetValues() throws WfException;
}
