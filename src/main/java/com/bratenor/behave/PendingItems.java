/*
 * Keeps five separate lists, one per item kind, and each Add overload stores a fresh copy made
 * with Create and Copy rather than the caller's object. NumItems sums the five sizes, the getters
 * hand out the live lists, and PurgeData empties all five at once so the same holder can be reused
 * for the next sending round.
 */
package com.bratenor.behave;

import java.util.ArrayList;

/**
 * Items recorded while a report is being sent. Each one is kept as a copy, since the behavior
 * manager reuses its measurement and event objects.
 */
class PendingItems
{
	private ArrayList<WifiMeasurement>   mWiFi = new ArrayList<WifiMeasurement>();
	private ArrayList<CellMeasurement>   mCell = new ArrayList<CellMeasurement>();
	private ArrayList<WimaxMeasurement>  mWimax = new ArrayList<WimaxMeasurement>();
	private ArrayList<NoConnMeasurement> mNoConn = new ArrayList<NoConnMeasurement>();
	private ArrayList<Event>             mEvents = new ArrayList<Event>();

	static PendingItems Create()
	{
		return new PendingItems();
	}

	/**
	 * Every Add overload returns 0, so the return value never tells one call from another.
	 */
	int Add(WifiMeasurement msr)
	{
		WifiMeasurement copy = WifiMeasurement.Create();
		copy.Copy(msr);
		mWiFi.add(copy);
		return 0;
	}

	int Add(CellMeasurement msr)
	{
		CellMeasurement copy = CellMeasurement.Create();
		copy.Copy(msr);
		mCell.add(copy);
		return 0;
	}

	int Add(WimaxMeasurement msr)
	{
		WimaxMeasurement copy = WimaxMeasurement.Create();
		copy.Copy(msr);
		mWimax.add(copy);
		return 0;
	}

	int Add(NoConnMeasurement msr)
	{
		NoConnMeasurement copy = NoConnMeasurement.Create();
		copy.Copy(msr);
		mNoConn.add(copy);
		return 0;
	}

	int Add(Event event)
	{
		Event copy = Event.Create();
		copy.Copy(event);
		mEvents.add(copy);
		return 0;
	}

	int NumItems()
	{
		return mWiFi.size() + mCell.size() + mWimax.size() + mNoConn.size() + mEvents.size();
	}

	/**
	 * Returns the internal list, not a copy, so a caller's changes show up here and a later
	 * PurgeData empties the list the caller still holds.
	 */
	ArrayList<WifiMeasurement> GetWiFiMeasurements()
	{
		return mWiFi;
	}

	ArrayList<CellMeasurement> GetCellMeasurements()
	{
		return mCell;
	}

	ArrayList<WimaxMeasurement> GetWimaxMeasurements()
	{
		return mWimax;
	}

	ArrayList<NoConnMeasurement> GetNoConnMeasurements()
	{
		return mNoConn;
	}

	ArrayList<Event> GetEvents()
	{
		return mEvents;
	}

	void PurgeData()
	{
		mWiFi.clear();
		mCell.clear();
		mWimax.clear();
		mNoConn.clear();
		mEvents.clear();
	}
}
