package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The server that the engine talks to by default.
 */
public interface WfDefaultServerConfigItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public String GetHost() throws WfException;

	public String GetPath() throws WfException;

	public int GetPort() throws WfException;
}
