/*
 * Checks that the access point cache persists across instances over the same root. An entry that
 * is written and synced is read back by a new cache and restores its captive flag and category. An
 * entry that is removed and synced is not restored by a new cache. Each test gets a fresh
 * temporary root, and the file and time factories are installed before any cache exists.
 */
package com.bratenor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.AccessPointShared;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCategory;

public class ApCacheTest
{
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private String mRoot;

	@Before
	public void SetUp()
	{
		FileGlobals.SetFactory(new FileFactory());
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		mRoot = mTmp.getRoot().getAbsolutePath() + "/";
	}

	@Test
	public void whatTheEngineLearntSurvivesARestart() throws Exception
	{
		ApCacheItf cache = ApCache.Create(mRoot, new Config());
		AccessPoint ap = Ap("00:11:22:33:44:55");
		ap.SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
		ap.SetCategory(TCategory.CTG_HOTEL, TLocalCacheEffect.ALC_AFFECTS);
		// Passes the flags recorded by the two setters above, so the captive flag and the category
		// are both written.
		cache.UpdateAp(ap, ap.GetLocalCacheUpdateFlags());
		// Syncs before the second instance reads the same root, so the entry is on disk.
		cache.Sync(true);

		// A new instance over the same root plays the part of a restart.
		ApCacheItf restarted = ApCache.Create(mRoot, new Config());
		AccessPoint again = Ap("00:11:22:33:44:55");
		assertTrue(restarted.RestoreDetails(again));
		assertTrue(again.IsCaptive());
		assertEquals(TCategory.CTG_HOTEL, again.GetCategory());
		// A different BSSID with the same SSID Hotel restores nothing, so SSID alone does not
		// match.
		assertFalse(restarted.RestoreDetails(Ap("00:11:22:33:44:66")));
	}

	@Test
	public void aRemovedEntryStaysRemovedAfterARestart() throws Exception
	{
		ApCacheItf cache = ApCache.Create(mRoot, new Config());
		AccessPoint ap = Ap("00:11:22:33:44:55");
		ap.SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
		cache.UpdateAp(ap, ap.GetLocalCacheUpdateFlags());
		cache.Sync(true);
		// Remove reports true because the entry is present, and the following Sync writes the
		// removal.
		assertTrue(cache.Remove(ap));
		cache.Sync(true);

		ApCacheItf restarted = ApCache.Create(mRoot, new Config());
		assertFalse(restarted.RestoreDetails(Ap("00:11:22:33:44:55")));
	}

	private static AccessPoint Ap(String bssid)
	{
		// Every access point built here gets the SSID Hotel on fresh shared data.
		AccessPoint ap = AccessPoint.Create(Bssid.FromString(bssid));
		AccessPointShared shared = AccessPointShared.Create();
		shared.mSsid = Ssid.FromString("Hotel");
		ap.SetSharedData(shared);
		return ap;
	}

	/**
	 * Community cache off and every limit 0; persistence still works with a maximum cache size of
	 * 0.
	 */
	private static class Config implements WfCacheConfigItf
	{
		public boolean EnableCommunityCache() { return false; }
		public CommunityCacheObserverItf GetComCacheObserver() { return null; }
		public int GetMaxApCacheSize() { return 0; }
		public int GetMaximumCategoryFiles() { return 0; }
	}
}
