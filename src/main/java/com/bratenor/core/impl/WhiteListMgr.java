/*
 * Collects white-listed SSID strings into a set; each Add call extends it, and nothing removes
 * entries. A lookup compares the Ssid's toString with the stored strings, under the same lock as
 * Add.
 */
package com.bratenor.core.impl;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.types.Ssid;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The SSIDs of the configured white list.
 */
class WhiteListMgr
{
	public static WhiteListMgr Create()
	{
		WhiteListMgr self = new WhiteListMgr();
		return self;
	}

	public synchronized void Add(ArrayList<WfStringAdapter> ssids)
	{
		// Repeated SSIDs collapse into one entry of the set.
		for (int i = 0; i < ssids.size(); i++)
			mSsids.add(ssids.get(i).GetValue());
	}

	public synchronized boolean IsIncluded(Ssid ssid)
	{
		// A null Ssid is never included.
		return (ssid != null) && mSsids.contains(ssid.toString());
	}

	private WhiteListMgr()
	{
	}

	private HashSet<String> mSsids = new HashSet<String>();
}
