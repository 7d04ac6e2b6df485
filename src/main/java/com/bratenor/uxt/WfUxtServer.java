/*
 * Records a server name and the distinct integer groups assigned to it; AddGroups merges a list
 * in, skipping values already present and keeping first-seen order.
 */
package com.bratenor.uxt;

import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

public class WfUxtServer implements WfUnknownItf
{
	private String mServerName;
	private ArrayList<Integer> mGroups;
	
	public static WfUxtServer Create(String serverName)
	{
		WfUxtServer me = new WfUxtServer (serverName);
		me.Construct();
		return me;
	}
	
	private WfUxtServer(String serverName)
	{
		mServerName = serverName;
	}
	
	private void Construct()
	{
		mGroups = new ArrayList<Integer>();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void AddGroups(ArrayList<Integer> newGroups)
	{
		// A null list is ignored, and duplicates within newGroups are skipped too, e.g. adding
		// [3,5,3] to [5] gives [5,3].
		if (newGroups != null)
		{
			int size = newGroups.size();
			for (int i = 0; i < size; ++i)
			{
				int group = newGroups.get(i).intValue();
				if (!GroupExists(group))
					AddGroup(group);
			}
		}
	}
	
	public String GetServerName()
	{
		return mServerName;
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public 	ArrayList<Integer> GetGroups()
	{
		return mGroups;
	}
	
	/////////////////////////////// private /////////////////////////////
	private void AddGroup(int group)
	{
		Integer newGroup = new Integer(group);
		mGroups.add(newGroup);
	}

	/**
	 * Linear scan, so adding n groups costs time proportional to n times the current list length.
	 */
	private boolean GroupExists(int group)
	{
		int size = mGroups.size();
		for (int i = 0; i < size; ++i)
		{
			int existingGroup = mGroups.get(i).intValue();
			if (existingGroup == group)
				return true;
		}
		return false;
	}
}
