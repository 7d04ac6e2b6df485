package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The configured verification sites. Open it before use; the methods that read or change the
 * sites throw while it is closed.
 */
public interface WfVerificationSiteArrayItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public int Size();

	public WfVerificationSiteItf GetSite(int index) throws WfException;

	public void AddHomeSite(int index, String name, String url, byte[] body, int bodyLength) throws WfException;

	public void AddForeignSite(int index, String name, String url, String headerName, String headerValue)
			throws WfException;

	public void RemoveAll() throws WfException;
}
