package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The registration values that the server gave this client.
 */
public interface WfConfidentialConfigItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public void SetCnc(long cnc) throws WfException;
}
