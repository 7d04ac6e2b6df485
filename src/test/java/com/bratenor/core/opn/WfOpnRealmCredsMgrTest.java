/*
 * Checks how realm credentials and their wrong-credential flags are kept and how they act on a
 * realm's WISPr login. The first test stores, flags, replaces and clears credentials, and after
 * each step it reads them back through a new manager. The second test serves a login page from a
 * local site that takes one user and password. An operator file ties the CafeNet spots to the
 * realm cafe.example. The test then connects a CafeNet spot with a wrong password and next with
 * the right one, checking the detection results and the behaviour events each time.
 */
package com.bratenor.core.opn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import stubs.hotspot.HotspotSite;

/**
 * Realm credentials kept in realms.bin and the wrong-credential flags kept in the runtime config,
 * as the realm manager keeps them when a login shows them wrong or right; and a realm's WISPr login
 * on a connected spot of the realm, against the gateway stand-in.
 */
public class WfOpnRealmCredsMgrTest implements WfServiceDetectionNotifierItf
{
	/**
	 * Null in the first test, which uses no site; tearDown checks for that.
	 */
	private HotspotSite mSite;
	private final ArrayBlockingQueue<TServiceDetectorResult> mDetections = new ArrayBlockingQueue<TServiceDetectorResult>(10);

	@After
	public void tearDown()
	{
		CoreFactory.Destroy();
		if (mSite != null)
			mSite.Stop();
	}

	@Test
	public void credentialsAndTheirWrongFlagSurviveARestart() throws Exception
	{
		// Null writes no runtime.ini, so the runtime config comes only from defaults.
		CoreTestEnv env = new CoreTestEnv(null);
		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class),
				CoreTestEnv.Null(WfServiceDetectionNotifierItf.class), CoreTestEnv.Null(WfSystemRequestProviderItf.class));

		WfOpnRealmCredsMgr creds = WfOpnRealmCredsMgr.Create();
		creds.SetCredentials("carrier.net", "bob", "pw1");
		creds.SetWrongCreds("carrier.net", true);
		// The flag also shows in the realm config's list, keyed by the realm wrapped in a
		// WfStringAdapter.
		assertTrue(WfOpnRealmConfig.GetInstance().GetWrongCredentialsRealmsList().containsKey(WfStringAdapter.Create("carrier.net")));

		WfOpnRealmCredsItf reloaded = WfOpnRealmCredsMgr.Create().GetCreds("carrier.net");
		assertEquals("bob@carrier.net", reloaded.WisprUsername());
		assertEquals("pw1", reloaded.WisprPassword());
		assertTrue(reloaded.IsWrongCredentials());

		// New credentials clear the flag; empty ones remove the realm's credentials.
		creds.SetCredentials("carrier.net", "bob@other", "pw2");
		// The new credentials clear the flag, and a user that already has an @ is kept as given.
		assertFalse(WfOpnRealmCredsMgr.Create().GetCreds("carrier.net").IsWrongCredentials());
		assertEquals("bob@other", WfOpnRealmCredsMgr.Create().GetCreds("carrier.net").Username());
		creds.SetCredentials("carrier.net", "", "");
		assertNull(WfOpnRealmCredsMgr.Create().GetCreds("carrier.net"));
		// Empty ones for a realm that has none store nothing.
		creds.SetCredentials("other.net", "", "");
		assertNull(WfOpnRealmCredsMgr.Create().GetCreds("other.net"));
	}

	@Test
	public void aRealmLoginFlagsWrongCredentialsAndSucceedsWithGoodOnes() throws Exception
	{
		// The site accepts only this user and password; the test later sets "bob" for the realm
		// cafe.example, which gives this name.
		mSite = new HotspotSite("site body 17");
		mSite.Start();
		mSite.RequireLogin("bob@cafe.example", "pw1");
		CoreTestEnv env = new CoreTestEnv("[/wefi/runtime]\n[/wefi/runtime/inet_test]\n[/wefi/runtime/inet_test/sites]\n"
				+ "[/wefi/runtime/inet_test/sites/0]\nname = S/\"Stub\"\nurl = S/\"" + mSite.SiteUrl() + "\"\nbody = S/\"site body 17\"\n");
		// The community cache's operator file names the CafeNet spots and their realm.
		CoreTestEnv.WriteOpnFile(env.mRoot);
		// The queue is set before Start, so the behaviour manager is wrapped and every Notify call
		// reaches it.
		LinkedBlockingQueue<BaseNotif> events = new LinkedBlockingQueue<BaseNotif>();
		env.mBehaviorEvents = events;
		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class), this,
				CoreTestEnv.Null(WfSystemRequestProviderItf.class));
		WfOpnRealmMgrItf realms = CoreFactory.GetOpnRealmMgr();

		// "wrong" differs from the password the site requires, so the first login must be
		// rejected.
		realms.SetRealmCredentials("cafe.example", "bob", "wrong");
		BeaconItf cafe = Beacon.Create(TBeaconType.WF_BEACON_INFRASTRUCTRE, Bssid.FromString("00:11:22:33:44:55"),
				Ssid.FromString("CafeNet"), TEncMode.ENC_NONE, -50, TProfileStatus.PFS_NO_PROFILE);
		ApMgrItf apMgr = CoreFactory.GetApMgr();
		// No scan comes first; the spot goes straight through association and DHCP.
		apMgr.InitiatingWifiConnection(cafe);
		apMgr.SetAssociateResult(cafe, true);
		apMgr.SetDhcpResult(cafe, true, new Traffic(0, 0), new Traffic(0, 0));
		// Waits up to 20 s for the rejection; the realm is then flagged and a connect-failed event
		// was told.
		assertEquals(TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED, mDetections.poll(20, TimeUnit.SECONDS));
		assertTrue(realms.GetRealm("cafe.example").GetCredentials().IsWrongCredentials());
		assertTrue(Next(events, OpnConnectFailed.class));

		// New credentials start the check again on the same spot.
		realms.SetRealmCredentials("cafe.example", "bob", "pw1");
		// The result comes with no new connect calls, so setting the credentials alone starts the
		// check on the connected spot.
		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, mDetections.poll(20, TimeUnit.SECONDS));
		assertTrue(mSite.IsLoggedIn());
		assertTrue(Next(events, OpnLoginSuccessful.class));
	}

	/** Whether an event of the type is among those told so far. */
	private static boolean Next(LinkedBlockingQueue<BaseNotif> events, Class<?> type)
	{
		BaseNotif event;
		// Reads only the events already queued, without waiting, and removes each one up to and
		// including the first match; so a later call never sees the events skipped here.
		while ((event = events.poll()) != null)
			if (type.isInstance(event))
				return true;
		return false;
	}

	// WfServiceDetectionNotifierItf
	public void DetectionStarted(AccessPointItf currentAp) {}
	/**
	 * Passes each result to the queue the second test polls.
	 */
	public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result, int numOfTries) { mDetections.add(result); }
}
