/*
 * Tests the find Wi-Fi place search under Robolectric. It writes the find Wi-Fi file for the tile
 * around a fixed point with three places, two near and one far, writes the OPN file, opens the
 * community cache on that folder and searches within 1000 meters. The tile file loads in the
 * background, so the search is retried while the cache reports that no files are loaded. Each
 * place found is then given its OPN details, and the test checks names, distances and OPN results
 * by SSID.
 */
package com.bratenor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratenor.cache.findwifi.TFindWifiExceptionReason;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfCurrentPid;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.cache.findwifi.WfFindWifiFileCreator;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cache.findwifi.WfPlaceSearch;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.sqllite.WeFiSqlLiteFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.find.WfWifiPlace;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;

/**
 * A place search over the find Wi-Fi file of the tile around the point, done as the access point
 * manager's FindWifi does it: the community cache's search, then each place's OPN details.
 */
@RunWith(RobolectricTestRunner.class)
public class FindWifiTest
{
	/**
	 * The centre point used both to pick the tile and to center the search.
	 */
	private static final double LAT = 32.0853, LON = 34.7818;

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private CommunityCacheMgr mCache;

	@After
	public void TearDown()
	{
		if (mCache != null)
			mCache.Close();
	}

	@Test
	public void aPlaceSearchReturnsThePlacesNearThePointWithTheirOpnAndNoneFarther() throws Exception
	{
		// All factories are installed before any creator or cache call, including SQLite for the
		// find Wi-Fi data.
		ThreadsGlobals.SetFactory(new WfThreadFactory());
		WfEncGlobals.SetFactory(new EncFactory());
		FileGlobals.SetFactory(new FileFactory());
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		WfSqliteGlobals.SetFactory(new WeFiSqlLiteFactory());
		File root = mTmp.getRoot();
		File pids = new File(root, "pids");
		pids.mkdirs();
		// The file name FW_<pid>.bin carries the tile id computed for the point at level 10.
		int pid = WfCurrentPid.CalculatePid(LAT, LON, 10);
		WfFindWifiFileCreator creator = WfFindWifiFileCreator.Create(pid, new File(pids, "FW_" + pid + ".bin").getPath());
		creator.OpenAndClean();
		// 0.001 degrees of latitude is about 111 m and 0.002 degrees of longitude at this latitude
		// about 190 m, both inside 1000 m; 0.05 degrees of latitude is about 5.5 km, so FarAway
		// falls outside.
		creator.AddRecord(Place("CafeNet", "Cafe", LAT + 0.001, LON));
		creator.AddRecord(Place("LibraryFree", "Library", LAT, LON + 0.002));
		creator.AddRecord(Place("FarAway", "Far", LAT + 0.05, LON));
		creator.Close();
		// The test expects this OPN data to name CafeNet's operator Cafe Chain and to hold no
		// entry for LibraryFree.
		CoreTestEnv.WriteOpnFile(root);

		mCache = CommunityCacheMgr.CreateAndOpen(root.getPath() + "/", new Config(), null);
		// Radius 1000, the same bound the loop below checks against in meters.
		WfVicinity near = WfVicinity.Create(WfCoordinates.Create(LAT, LON), 1000);

		HashMap<String, WfWifiPlaceItf> found = new HashMap<String, WfWifiPlaceItf>();
		for (WfWifiPlaceItf place : Search(mCache, near))
		{
			// Keyed by SSID, so the count of 2 also shows that the two near places have distinct
			// SSIDs.
			found.put(place.GetSsid(), place);
			assertTrue(place.GetVenue().GetDistanceInMeters() < 1000);
		}
		assertEquals(2, found.size());
		assertEquals("Cafe Chain", found.get("CafeNet").GetOpnDetails().GetDisplayName());
		assertNull(found.get("LibraryFree").GetOpnDetails());
		assertEquals("Library", found.get("LibraryFree").GetVenue().GetName());
	}

	/** Searches once the tile file has been loaded in the background */
	private static ArrayList<WfWifiPlaceItf> Search(CommunityCacheMgr cache, WfVicinity vicinity) throws Exception
	{
		// The background load gets a deadline of ten seconds from now.
		long until = System.currentTimeMillis() + 10000;
		while (true)
		{
			try
			{
				ArrayList<WfWifiPlaceRecord> records = cache.SearchWifi(WfPlaceSearch.Create("", "", "", "", "",
						TCategory.CTG_NONE, false, TLocationType.LCT_INDOOR, false, vicinity, 10, true, true, null));
				ArrayList<WfWifiPlaceItf> places = new ArrayList<WfWifiPlaceItf>();
				for (WfWifiPlaceRecord record : records)
				{
					WfWifiPlace place = WfWifiPlace.Create(record);
					// Adds OPN details to each place; a place with no OPN match keeps null.
					cache.RestoreOpn(place);
					places.add(place);
				}
				return places;
			}
			catch (WfFindWifiException e)
			{
				// Only the no-files reason is retried, and only until the deadline; any other
				// exception fails the test at once.
				if (e.GetReason() != TFindWifiExceptionReason.FWR_NO_FILES || System.currentTimeMillis() > until)
					throw e;
				// Polls every 50 ms.
				Thread.sleep(50);
			}
		}
	}

	private static class Config implements WfCacheConfigItf
	{
		public boolean EnableCommunityCache() { return true; }
		public CommunityCacheObserverItf GetComCacheObserver() { return null; }
		public int GetMaxApCacheSize() { return 0; }
		public int GetMaximumCategoryFiles() { return 3; }
	}

	private static WfWifiPlaceRecord Place(String ssid, String name, double lat, double lon)
	{
		// A venue with the given name and coordinates; the country, city, street and number are
		// the same for every place.
		WfVenueRecord venue = WfVenueRecord.Create(name, lat, lon, "IL", "", "Tel Aviv", "Dizengoff", "6433",
				TLocationType.LCT_INDOOR);
		return WfWifiPlaceRecord.Create(ssid, TEncMode.ENC_NONE, TCategory.CTG_CAFE, false, venue);
	}
}
