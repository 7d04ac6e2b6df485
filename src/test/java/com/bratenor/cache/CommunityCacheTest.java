/*
 * Tests the community cache end to end: partition files, either served by the backend server or
 * written straight into the pids folder, are loaded, and access point, cell and realm lookups then
 * answer from them. The first test starts the core, so that the access point manager opens the
 * cache, then runs topology round trips and waits on the observer's latch until the downloads
 * finish. The second test builds the files with the writers and opens the cache directly. TearDown
 * releases the cache through whichever of the two opened it. SetUp installs the thread,
 * encryption, file and time factories before either path runs.
 */
package com.bratenor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bratenor.cache.opn.WfOpnFileCreator;
import com.bratenor.cache.pub.WfPublicCacheBssidRecord;
import com.bratenor.cache.pub.WfPublicCacheFileCreator;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.ApMgr;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.core.impl.AccessPointShared;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.WfCell;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;

import stubs.backend.BackendServer;
import stubs.commcache.ProvFileWriter;
import stubs.commcache.QualityFileWriter;
import wefi.cl.CommCacheRes;
import wefi.cl.OsInfoV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;

public class CommunityCacheTest
{
	/**
	 * The public and quality files carry this BSSID; the OPN file matches the network by its SSID,
	 * CafeNet, instead.
	 */
	private static final String CAFE_BSSID = "00:11:22:33:44:55";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private String mRoot;
	private BackendServer mBackend;
	private String mSession;
	/**
	 * In the first test the core owns this cache; in the second, Open creates it.
	 */
	private CommunityCacheMgr mCache;
	private boolean mCoreStarted;
	private final Observer mObserver = new Observer();

	@Before
	public void SetUp() throws Exception
	{
		// The platform factories, set as the engine sets them on start
		ThreadsGlobals.SetFactory(new WfThreadFactory());
		WfEncGlobals.SetFactory(new EncFactory());
		FileGlobals.SetFactory(new FileFactory());
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		mRoot = mTmp.getRoot().getAbsolutePath() + "/";
	}

	@After
	public void TearDown()
	{
		// When the core opened the cache, it is released through CoreFactory.Destroy rather than
		// closed directly.
		if (mCoreStarted)
			CoreFactory.Destroy();
		else if (mCache != null)
			mCache.Close();
		if (mBackend != null)
			mBackend.Stop();
	}

	@Test
	public void partitionsOfATopologyAnswerAreDownloadedLoadedAndLookedUp() throws Exception
	{
		mBackend = BackendServer.Start(0);
		// Both partitions carry the time stamp 1000.
		mBackend.AddPartition("PE_7.bin", 1000L, PublicFile());
		mBackend.AddPartition("OPN13_7.bin", 1000L, OpnFile());
		// The core as the engine starts it: its access point manager opens the community cache
		CoreTestEnv env = new CoreTestEnv(null);
		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class),
				CoreTestEnv.Null(WfServiceDetectionNotifierItf.class), CoreTestEnv.Null(WfSystemRequestProviderItf.class));
		mCoreStarted = true;
		// The root is replaced by the core environment's own, because the cache opened by the core
		// lives there.
		mRoot = env.mRoot.getPath() + "/";
		mCache = ((ApMgr) CoreFactory.GetApMgr()).GetCommunityCacheImpl();
		// Registered before Update, which waits on this observer's latch.
		mCache.RegisterObserver(mObserver);

		AccessPoint before = ScannedAp(CAFE_BSSID, "CafeNet");
		// Before any download, the cache has nothing on the cafe.
		assertFalse(mCache.RestoreDetails(before));

		Update();
		assertEquals(TCommCacheDownloadResult.CCDR_SUCCESS, mObserver.mResult);
		// Two partitions were served, so there are two successful download callbacks.
		assertEquals(2, mObserver.mFilesOk);

		AccessPoint ap = ScannedAp(CAFE_BSSID, "CafeNet");
		assertTrue(mCache.RestoreDetails(ap));
		assertTrue(ap.IsCaptive());
		// The display name comes from the OPN record whose path names CafeNet.
		assertEquals("Cafe Chain", ap.GetOpnDetails().GetDisplayName());

		// The server drops the public partition and keeps the others: only the public data goes
		mBackend.RemovePartition("PE_7.bin");
		// Only the public partition is gone from the server; this round trip deletes its file and
		// keeps the OPN file.
		Update();
		assertFalse(new File(mRoot + "pids/PE_7.bin").exists());
		assertTrue(new File(mRoot + "pids/OPN13_7.bin").exists());
		AccessPoint after = ScannedAp(CAFE_BSSID, "CafeNet");
		assertTrue(mCache.RestoreDetails(after));
		// The captive flag came from the public file, so it is now false, while the OPN details
		// from the other file remain.
		assertFalse(after.IsCaptive());
		assertNotNull(after.GetOpnDetails());
	}

	@Test
	public void filesInThePidsFolderAreLoadedOnOpenAndLookedUp() throws Exception
	{
		File pids = new File(mRoot + "pids");
		pids.mkdirs();
		// Files written before Open are loaded by it: public, quality and OPN data for the cafe,
		// plus a provider file carrying group id 42.
		Write(new File(pids, "PE_7.bin"), PublicFile());
		Write(new File(pids, "QE13_7.bin"), QualityFile());
		Write(new File(pids, "OPN13_7.bin"), OpnFile());
		ByteArrayOutputStream prov = new ByteArrayOutputStream();
		ProvFileWriter.Write(prov, 1000L, 7, 42);
		Write(new File(pids, "PROV_7.bin"), prov.toByteArray());
		// These bytes cannot be read as a partition, so loading fails and the next server request
		// asks for the file again.
		Write(new File(pids, "PE_8.bin"), new byte[] { 0, 0, 0, 40, 1, 2, 3 });
		Open();

		AccessPoint ap = ScannedAp(CAFE_BSSID, "CafeNet");
		assertTrue(mCache.RestoreDetails(ap));
		assertTrue(ap.IsCaptive());
		assertEquals(TCaptiveLoginType.CLT_ACCEPT_TERMS, ap.GetLoginType());
		assertEquals(TCategory.CTG_CAFE, ap.GetCategory());
		// The quality data for the cafe comes from QE13_7.bin.
		assertTrue(ap.IsFromCache(TCacheType.CTP_COMMUNITY_QUALITY));
		assertEquals("Cafe Chain", ap.GetOpnDetails().GetDisplayName());
		assertEquals(TOpnOperatorType.OPN_PARTNER, ap.GetOpnDetails().GetOperatorType());
		// The value 42 comes from the provider file written above.
		assertEquals(42, mCache.BehaviorCacheDataProvider_GetGroupId());

		// Another network at the same place: neither public, quality nor OPN data
		assertFalse(mCache.RestoreDetails(ScannedAp("00:11:22:33:44:77", "Other")));

		// cell and realm callers
		WfCell cell = WfCell.Create("apn", "sub", "Op", TCellNetworkType.CNT_HOME_NETWORK, -70, true, true,
				TCellTech.CTC_GSM, TCellSubTech.CST_LTE, 42501, 1, 1, 0, 0, 0);
		// The cell's 42501 code matches the OPN record for GSM 425/1 and yields an operator, while
		// 31026 below matches no record.
		assertTrue(mCache.RestoreCellOpn(cell));
		assertEquals(TOpnOperatorType.OPN_OPERATOR, cell.GetOpn().GetOperatorType());
		WfCell abroad = WfCell.Create("apn", "sub", "Op", TCellNetworkType.CNT_HOME_NETWORK, -70, true, true,
				TCellTech.CTC_GSM, TCellSubTech.CST_LTE, 31026, 1, 1, 0, 0, 0);
		assertFalse(mCache.RestoreCellOpn(abroad));
		// Both OPN records appear in the realm list, so it holds two entries.
		assertEquals(2, mCache.CloneRealmList().size());

		// The next request to the server names each file with its time stamp, and asks again for
		// the one that could not be read
		HashMap<String, ReqPartition> asked = new HashMap<String, ReqPartition>();
		for (ReqPartition part : mCache.BuildServerRequest(false).getPartitionElemReq())
			asked.put(part.getPidName(), part);
		// All five files in the folder are named, including the one that could not be read.
		assertEquals(5, asked.size());
		assertEquals(0, asked.get("PE_7.bin").getErrIndication());
		assertTrue(asked.get("PE_7.bin").getTimeStamp() > 0);
		// The error indication is 1 only for the file that failed to load.
		assertEquals(1, asked.get("PE_8.bin").getErrIndication());
	}

	private static void Write(File file, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private void Open() throws Exception
	{
		// Opens directly on mRoot with CacheConfig, so download callbacks reach mObserver.
		mCache = CommunityCacheMgr.CreateAndOpen(mRoot, new CacheConfig(), null);
	}

	/** One topology round trip with the stand-in, as the server talk makes it */
	private void Update() throws Exception
	{
		// Register and connect run once; later calls reuse the same session id.
		if (mSession == null)
		{
			ReqRegisterV10 register = new ReqRegisterV10();
			register.setSubscriberId("test-device");
			register.setOsInfo(new OsInfoV10());
			ResRegisterV10 registered = (ResRegisterV10) mBackend.handleMsgV10(register);
			ReqConnectV10 connect = new ReqConnectV10();
			connect.setCnc(registered.getCnc());
			mSession = ((ResConnectV10) mBackend.handleMsgV10(connect)).getSessionId();
		}
		ReqTopologyV10 topology = new ReqTopologyV10();
		topology.setSessionId(mSession);
		// The request describes the files the cache already holds.
		topology.setCommCacheReq(mCache.BuildServerRequest(false));
		CommCacheRes res = ((ResTopologyV10) mBackend.handleMsgV10(topology)).getCommunityCacheRes();
		// Reset happens before the response is handed over, so a completion triggered by this
		// round trip lands on the new latch and the file count starts from 0.
		mObserver.Reset();
		mCache.HandleServerResponse(res);
		// Blocks for up to 20 seconds on the downloads this response starts, and fails the test if
		// they do not all finish in time.
		mObserver.AwaitAllDownloads();
	}

	private static AccessPoint ScannedAp(String bssid, String ssid)
	{
		AccessPoint ap = AccessPoint.Create(Bssid.FromString(bssid));
		AccessPointShared shared = AccessPointShared.Create();
		shared.mSsid = Ssid.FromString(ssid);
		ap.SetSharedData(shared);
		return ap;
	}

	private static byte[] PublicFile() throws Exception
	{
		// The 7 here matches the 7 in the file names and in the quality and provider writers.
		WfPublicCacheFileCreator creator = WfPublicCacheFileCreator.GetInstance(7);
		// The cafe record is captive, category cafe, accept-terms login and free; the 44:66 record
		// is a non-captive hotel with unknown login and pay types.
		creator.Add(WfPublicCacheBssidRecord.GetInstance(Bssid.FromString(CAFE_BSSID).Value(), 0, true,
				TCategory.CTG_CAFE.FromEnumToInt(), true, TCaptiveLoginType.CLT_ACCEPT_TERMS, TCaptivePayType.PYT_FREE));
		creator.Add(WfPublicCacheBssidRecord.GetInstance(Bssid.FromString("00:11:22:33:44:66").Value(), 0, true,
				TCategory.CTG_HOTEL.FromEnumToInt(), false, TCaptiveLoginType.CLT_UNKNOWN, TCaptivePayType.PYT_UNKNOWN));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		creator.Dump(out);
		return out.toByteArray();
	}

	private static byte[] QualityFile() throws Exception
	{
		QualityFileWriter writer = new QualityFileWriter(1000L, 7, new int[] { 0, 6, 12, 18 });
		writer.Add(Bssid.FromString(CAFE_BSSID).Value(), new int[] { 80, 80, 80, 80, 80, 30, 30, 30, 30, 30 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.Write(out);
		return out.toByteArray();
	}

	private static byte[] OpnFile() throws Exception
	{
		WfOpnFileCreator creator = WfOpnFileCreator.Create();
		// An OPN record whose path names the SSID CafeNet, with display name Cafe Chain and
		// operator type partner.
		creator.AddRecord("/WLAN/CafeNet/*", 11, "Cafe Chain", TOpnOperatorType.OPN_PARTNER, "cafe.example",
				"Cafe Chain", TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_DONT_CONNECT, true, false, 1.0f,
				1.0f);
		creator.AddRecord("/3GPP/GSM/425/1", 12, "Home Operator", TOpnOperatorType.OPN_OPERATOR, "home.example",
				"Home Operator", TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_DONT_CONNECT, true, false, 1.0f,
				1.0f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		creator.Dump(out);
		return out.toByteArray();
	}

	/**
	 * Community cache on, with the test's own observer, so Open reports downloads to mObserver.
	 */
	private class CacheConfig implements WfCacheConfigItf
	{
		public boolean EnableCommunityCache() { return true; }
		public CommunityCacheObserverItf GetComCacheObserver() { return mObserver; }
		public int GetMaxApCacheSize() { return 0; }
		public int GetMaximumCategoryFiles() { return 4; }
	}

	private static class Observer implements CommunityCacheObserverItf
	{
		/**
		 * Volatile because Reset replaces it on the test thread while the completion callback
		 * reads it from another thread.
		 */
		volatile CountDownLatch mAllDownloads = new CountDownLatch(1);
		final CountDownLatch mChange = new CountDownLatch(1);
		volatile TCommCacheDownloadResult mResult;
		volatile int mFilesOk;

		void Reset()
		{
			mAllDownloads = new CountDownLatch(1);
			mFilesOk = 0;
		}

		void AwaitAllDownloads() throws InterruptedException
		{
			assertTrue(mAllDownloads.await(20, TimeUnit.SECONDS));
		}

		void AwaitChange() throws InterruptedException
		{
			assertTrue(mChange.await(20, TimeUnit.SECONDS));
		}

		public void CommCache_OnLoadStart() {}
		public void CommCache_OnLoadComplete() {}
		public void CommCache_OnChange() { mChange.countDown(); }
		public void CommCache_OnDownloadStart() {}

		/**
		 * Stores the result before releasing the latch, so the test reads the stored value once
		 * await returns.
		 */
		public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result)
		{
			mResult = result;
			mAllDownloads.countDown();
		}

		public void CommCache_OnDowloadComplete(String url, String fullPath, TWfHttpResult result)
		{
			// Only WF_HTTP_OK results are counted.
			if (result == TWfHttpResult.WF_HTTP_OK)
				mFilesOk++;
		}
	}
}
