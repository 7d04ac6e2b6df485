package com.bratenor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratenor.cache.findwifi.TFindWifiExceptionReason;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfCurrentPid;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.cache.findwifi.WfFindWifiFileCreator;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cache.opn.WfOpnFileCreator;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.cross.factories.sqllite.WeFiSqlLiteFactory;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;

/**
 * A place search through the access point manager of a started core, over the find Wi-Fi file of
 * the tile around the point.
 */
@RunWith(RobolectricTestRunner.class)
public class FindWifiTest
{
	private static final double LAT = 32.0853, LON = 34.7818;

	@After
	public void TearDown()
	{
		CoreFactory.Destroy();
	}

	@Test
	public void aPlaceSearchReturnsThePlacesNearThePointWithTheirOpnAndNoneFarther() throws Exception
	{
		CoreTestEnv env = new CoreTestEnv(null);
		WfSqliteGlobals.SetFactory(new WeFiSqlLiteFactory());
		File pids = new File(env.mRoot, "pids");
		pids.mkdirs();
		int pid = WfCurrentPid.CalculatePid(LAT, LON, 10);
		WfFindWifiFileCreator creator = WfFindWifiFileCreator.Create(pid, new File(pids, "FW_" + pid + ".bin").getPath());
		creator.OpenAndClean();
		creator.AddRecord(Place("CafeNet", "Cafe", LAT + 0.001, LON));
		creator.AddRecord(Place("LibraryFree", "Library", LAT, LON + 0.002));
		creator.AddRecord(Place("FarAway", "Far", LAT + 0.05, LON));
		creator.Close();
		WfOpnFileCreator opn = WfOpnFileCreator.Create();
		opn.AddRecord("/WLAN/CafeNet/*", 11, "Cafe Chain", TOpnOperatorType.OPN_PARTNER, "cafe.example", "Cafe Chain",
				TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_DONT_CONNECT, true, false, 1.0f, 1.0f);
		ByteArrayOutputStream opnBytes = new ByteArrayOutputStream();
		opn.Dump(opnBytes);
		FileOutputStream out = new FileOutputStream(new File(pids, "OPN13_7.bin"));
		out.write(opnBytes.toByteArray());
		out.close();

		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class),
				CoreTestEnv.Null(WfServiceDetectionNotifierItf.class), CoreTestEnv.Null(WfSystemRequestProviderItf.class));
		ApMgrItf apMgr = CoreFactory.GetApMgr();
		WfVicinity near = WfVicinity.Create(WfCoordinates.Create(LAT, LON), 1000);

		HashMap<String, WfWifiPlaceItf> found = new HashMap<String, WfWifiPlaceItf>();
		for (WfWifiPlaceItf place : Search(apMgr, near))
		{
			found.put(place.GetSsid(), place);
			assertTrue(place.GetVenue().GetDistanceInMeters() < 1000);
		}
		assertEquals(2, found.size());
		assertEquals("Cafe Chain", found.get("CafeNet").GetOpnDetails().GetDisplayName());
		assertNull(found.get("LibraryFree").GetOpnDetails());
		assertEquals("Library", found.get("LibraryFree").GetVenue().GetName());
	}

	/** Searches once the tile file has been loaded in the background */
	private static ArrayList<WfWifiPlaceItf> Search(ApMgrItf apMgr, WfVicinity vicinity) throws Exception
	{
		long until = System.currentTimeMillis() + 10000;
		while (true)
		{
			try
			{
				return apMgr.FindWifi("", "", "", "", "", TCategory.CTG_NONE, false, TLocationType.LCT_INDOOR, false,
						vicinity, 10, true, true, null);
			}
			catch (WfFindWifiException e)
			{
				if (e.GetReason() != TFindWifiExceptionReason.FWR_NO_FILES || System.currentTimeMillis() > until)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	private static WfWifiPlaceRecord Place(String ssid, String name, double lat, double lon)
	{
		WfVenueRecord venue = WfVenueRecord.Create(name, lat, lon, "IL", "", "Tel Aviv", "Dizengoff", "6433",
				TLocationType.LCT_INDOOR);
		return WfWifiPlaceRecord.Create(ssid, TEncMode.ENC_NONE, TCategory.CTG_CAFE, false, venue);
	}
}
