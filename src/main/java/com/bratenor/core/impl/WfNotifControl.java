/*
 * Create loads the saved clears from the file and sets the static instance; after that, every
 * public method runs under the object's lock. OnNotificationCleared and IsSuspendedLocation both
 * drop expired clears first, so the list holds only live entries. Only OnNotificationCleared
 * rewrites the file afterwards. Load and Save each open their own file manager and close it in
 * finally.
 */
package com.bratenor.core.impl;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Remembers where the user cleared a Wi-Fi availability notification. For clearMinutes after a
 * clear, no such notification is shown within clearMeters of that place. The clears are kept in
 * a file of the root dir, so they hold across restarts.
 */
public class WfNotifControl
{
	private static final String module = "NotifCtrl";
	private static final String FILE_NAME = "notif_clears.txt";

	public static WfNotifControl Create(String rootDir, int clearMeters, int clearMinutes)
	{
		// The root dir and the file name are joined by plain concatenation, so rootDir must
		// already end with a separator for the file to land inside it.
		WfNotifControl self = new WfNotifControl(rootDir + FILE_NAME, clearMeters, clearMinutes);
		self.Load();
		// A later Create replaces the instance that GetInstance returns.
		mInstance = self;
		return self;
	}

	/**
	 * Null until Create was called.
	 */
	public static WfNotifControl GetInstance()
	{
		return mInstance;
	}

	public synchronized void OnNotificationCleared(WfCoordinates location)
	{
		DropExpired();
		// Stores location.Clone() with the current local time, then writes the whole list to the
		// file. A null location throws before anything is stored.
		mClears.add(new Clear(location.Clone(), Now()));
		Save();
	}

	public synchronized boolean IsSuspendedLocation(WfCoordinates location)
	{
		DropExpired();
		for (int i = 0; i < mClears.size(); i++)
		{
			// A distance exactly equal to mClearMeters still counts as suspended. With 100 meters,
			// a clear 100 m away suspends, while one 101 m away does not.
			if (WfEarthUtils.DistanceInMeters(mClears.get(i).mWhere, location) <= mClearMeters)
				return true;
		}
		return false;
	}

	public synchronized int GetClearMeters()
	{
		return mClearMeters;
	}

	public synchronized void SetClearMeters(int meters)
	{
		// The new radius applies to already stored clears from the next check on, since only their
		// place is kept.
		mClearMeters = meters;
	}

	public synchronized int GetClearMinutes()
	{
		return mClearMinutes;
	}

	public synchronized void SetClearMinutes(int minutes)
	{
		// Because each clear keeps only its time, a new period also changes which stored clears
		// expire at the next DropExpired.
		mClearMinutes = minutes;
	}

	private WfNotifControl(String fileName, int clearMeters, int clearMinutes)
	{
		mFileName = fileName;
		mClearMeters = clearMeters;
		mClearMinutes = clearMinutes;
	}

	private void DropExpired()
	{
		// The 60000L makes the product long, so a large minute count cannot overflow int. Example:
		// 30 minutes at local time 10,000,000 ms gives oldest 8,200,000; a clear at 8,199,999 is
		// dropped, and one at 8,200,000 stays.
		long oldest = Now() - mClearMinutes * 60000L;
		// Walking backwards means each removal shifts only entries that were already visited.
		for (int i = mClears.size() - 1; i >= 0; i--)
		{
			if (mClears.get(i).mWhen < oldest)
				mClears.remove(i);
		}
	}

	private static long Now()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}

	/**
	 * One line per clear: latitude, longitude and local time in ms. A missing or bad file gives no
	 * clears.
	 */
	private void Load()
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileReader reader = null;
		try
		{
			fileMgr.Open();
			// A missing file leaves the list empty; the finally block still closes the file
			// manager.
			if (!fileMgr.FileExists(mFileName))
				return;
			reader = WfTextFileReader.Create(fileMgr);
			reader.Open(mFileName);
			for (String line = reader.ReadLine(); line != null; line = reader.ReadLine())
			{
				String[] parts = line.split(",");
				// Lines without exactly three comma-separated fields are skipped. A field that
				// fails to parse throws a RuntimeException instead, which ends the load, and the
				// clears read before that line are kept.
				if (parts.length != 3)
					continue;
				WfCoordinates where = WfCoordinates.Create(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
				// Loaded clears are not checked for age here; expired ones go at the next
				// DropExpired.
				mClears.add(new Clear(where, Long.parseLong(parts[2])));
			}
		}
		catch (IOException | RuntimeException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to read " + mFileName + ": " + e.toString());
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.Close();
			}
			catch (IOException ign)
			{
			}
			fileMgr.Close();
		}
	}

	private void Save()
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileWriter writer = null;
		try
		{
			fileMgr.Open();
			writer = WfTextFileWriter.Create(fileMgr);
			writer.Replace(mFileName);
			for (int i = 0; i < mClears.size(); i++)
			{
				Clear c = mClears.get(i);
				// Writes the same latitude, longitude and time layout that Load parses. Doubles
				// print in a form that Double.parseDouble reads back.
				writer.WriteLine(c.mWhere.GetLatitude() + "," + c.mWhere.GetLongitude() + "," + c.mWhen);
			}
		}
		catch (IOException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to write " + mFileName + ": " + e.toString());
		}
		finally
		{
			try
			{
				if (writer != null)
					writer.Close();
			}
			catch (IOException ign)
			{
			}
			fileMgr.Close();
		}
	}

	private static class Clear
	{
		Clear(WfCoordinates where, long when)
		{
			mWhere = where;
			mWhen = when;
		}

		WfCoordinates mWhere;
		long mWhen;
	}

	private static WfNotifControl mInstance;
	private String mFileName;
	private int mClearMeters;
	private int mClearMinutes;
	/**
	 * Guarded by the object's lock. It holds only the clears that DropExpired has not yet removed.
	 */
	private ArrayList<Clear> mClears = new ArrayList<Clear>();
}
