package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * A config key seen as a list of item keys, numbered from 0 in their order.
 */
public interface WfConfigArrayItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public boolean IsOpen();

	public int Size();

	public WfConfigKeyItf GetItem(int index) throws WfException;

	public WfConfigKeyItf AddItem() throws WfException;

	public void RemoveItem(int index) throws WfException;

	public void RemoveAll() throws WfException;
}
