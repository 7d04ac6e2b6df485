/*
 * Runs ServiceDetector against a locally started HotspotSite. The test itself implements all four
 * collaborators: observer, detection notifier, connection status and WISPr credentials supplier.
 * Detect stops any earlier detector and creates a fresh one with the site as its single home
 * verification site. It then reports Wi-Fi as connected and waits for the first result that
 * reaches the queue. Each test first sets the site to require a login, answer through a proxy,
 * defer its answer or use an odd code, then checks the result and the site's login and poll
 * counts. The last test calls the net factory's HTTP client directly.
 */
package com.bratenor.dtct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.conf.wrap.WfVerificationSite;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.opn.WfOpnRealmCreds;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.infra.log.Logger;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.dtct.wispr.WfWisprCredentialsItf;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.hotspot.HotspotSite;

/**
 * Runs the service detector against the local stand-in of a verification site and of a WISPr 1.0
 * gateway, as the engine does when Wi-Fi gets an IP address. The test plays the access point
 * manager's part: the connection status and the credentials of the network.
 */
public class ServiceDetectorTest
		implements ServiceDetectorObserverItf, WfServiceDetectionNotifierItf, WfCurrentConnectionsStatusItf, WfWisprCredentialsSupplierItf
{
	/**
	 * The body the site serves. Detect hands the same bytes to the verification site as its
	 * expected content, so an open connection matches.
	 */
	private static final String BODY = "site body 17";
	private HotspotSite mSite;
	private WfWisprCredentialsItf mCreds;
	private ServiceDetector mDetector;
	/**
	 * Read by the detector through GetHasWiFiIpConnection. StopDetector sets it false only while
	 * it tears a detector down.
	 */
	private boolean mConnected = true;
	/**
	 * Cleared before each detection. add throws IllegalStateException once ten results are held.
	 */
	private final ArrayBlockingQueue<TServiceDetectorResult> mResults = new ArrayBlockingQueue<TServiceDetectorResult>(10);

	@Before
	public void setUp() throws Exception
	{
		Logger.setMinLogLevel(Integer.MAX_VALUE);
		// The net, time and thread factories are installed globally before the site starts and
		// before any detector uses them.
		WfNetGlobals.SetFactory(new NetFactory());
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		ThreadsGlobals.SetFactory(new WfThreadFactory());
		mSite = new HotspotSite(BODY);
		mSite.Start();
	}

	@After
	public void tearDown()
	{
		// The detector is stopped before the site, so it does not keep testing against a site that
		// is gone.
		StopDetector();
		mSite.Stop();
	}

	@Test
	public void aGatewayLogsInWithGoodCredentialsAndRejectsWrongOnes() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");

		// The wrong password comes first: rejection and no login are expected. A fresh detection
		// with the right password must then log in.
		mCreds = WfOpnRealmCreds.Create("alice", "wrong", true);
		assertEquals(TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED, Detect());
		assertFalse(mSite.IsLoggedIn());

		mCreds = WfOpnRealmCreds.Create("alice", "s3cret", true);
		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, Detect());
		assertTrue(mSite.IsLoggedIn());
	}

	@Test
	public void aGatewayBehindAProxyIsFollowedToItsLoginPage() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");
		mSite.AnswerThroughProxy();
		mCreds = WfOpnRealmCreds.Create("alice", "s3cret", true);

		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, Detect());
		assertTrue(mSite.IsLoggedIn());
	}

	@Test
	public void aGatewayThatDefersItsAnswerIsPolledUntilTheLoginSucceeds() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");
		// Two deferred answers plus the one that carries the success make the expected 3 result
		// polls.
		mSite.DeferLoginAnswer(2);
		mCreds = WfOpnRealmCreds.Create("alice", "s3cret", true);

		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, Detect());
		assertEquals(3, mSite.ResultPolls());
	}

	@Test
	public void aLoginReplyWithAnUnlistedCodeEndsTheDetection() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");
		// 150 is not a code the detector handles, and the detection is expected to stop at CAPTIVE
		// rather than retry or log in.
		mSite.AnswerLoginWith(150);
		mCreds = WfOpnRealmCreds.Create("alice", "s3cret", true);
		assertEquals(TServiceDetectorResult.WF_SERVICE_CAPTIVE, Detect());
	}

	@Test
	public void aFinishedDetectionStartsNoFurtherTester() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");
		mCreds = WfOpnRealmCreds.Create("alice", "wrong", true);
		assertEquals(TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED, Detect());

		// past the 3 seconds after which a detection that has no answer yet tries the next site
		Thread.sleep(4000);
		// After the 4 s sleep the rejected run's single attempt is still the only one, so no later
		// tester ran against the site.
		assertEquals(1, mSite.LoginAttempts());
	}

	@Test
	public void aGatewayWithoutCredentialsAsksForThem() throws Exception
	{
		mSite.RequireLogin("alice", "s3cret");
		// mCreds is never set here, and JUnit creates a new test instance for each method, so the
		// supplier returns null.
		assertEquals(TServiceDetectorResult.WF_SERVICE_WISPR_NEED_CREDENTIALS, Detect());
		assertEquals(0, mSite.LoginAttempts());
	}

	/** The detector's HTTP client, once a request has ended, takes the next one. */
	@Test
	public void anHttpClientTakesANewRequestOnceItsRequestHasEnded() throws Exception
	{
		final ArrayBlockingQueue<TWfHttpResult> done = new ArrayBlockingQueue<TWfHttpResult>(2);
		WfHttpDataReceiverItf receiver = new WfHttpDataReceiverItf() {
			public THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String actualUrl, WfUnknownItf context) { return THttpProgressDecision.HPD_CONTINUE; }
			public void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl, WfUnknownItf context) {}
			public THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf context) { return THttpProgressDecision.HPD_CONTINUE; }
			public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] buffer, int size, boolean last, WfUnknownItf context) { return THttpProgressDecision.HPD_CONTINUE; }
			public void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context) { done.add(result); }
		};
		WfHttpClientItf client = WfNetGlobals.GetFactory().AllocateHttpClient();
		// The first request must complete with WF_HTTP_OK before the same client is reused.
		client.IssueHttpGet(mSite.SiteUrl(), receiver, 5000, null, null);
		assertEquals(TWfHttpResult.WF_HTTP_OK, done.poll(5, TimeUnit.SECONDS));
		// the request's thread ends just after OnComplete returns
		for (int i = 0; i < 50 && client.IsActive(); i++)
			Thread.sleep(20);
		// Issued on the same client only after IsActive has turned false, or after the wait of at
		// most 50 × 20 ms.
		client.IssueHttpGet(mSite.SiteUrl(), receiver, 5000, null, null);
		assertEquals(TWfHttpResult.WF_HTTP_OK, done.poll(5, TimeUnit.SECONDS));
	}

	private TServiceDetectorResult Detect() throws Exception
	{
		// Only one detector at a time reports to mResults, so an earlier run cannot put its result
		// into this one's queue.
		StopDetector();
		mResults.clear();
		ServiceDetector detector = ServiceDetector.Create(this, this, this, this);
		mDetector = detector;
		ArrayList<WfVerificationSiteItf> sites = new ArrayList<WfVerificationSiteItf>();
		// ISO-8859-1 maps each character to one byte, so body.length is 12, the length of BODY.
		byte[] body = BODY.getBytes(StandardCharsets.ISO_8859_1);
		sites.add(WfVerificationSite.CreateHome("stub", mSite.SiteUrl(), body, body.length));
		// The site list is handed over before the connection mode call, so the detection has its
		// site when it begins.
		detector.OnConfigurationChange(sites);
		detector.OnConnectionMode(true, false);
		// Returns null after 20 s with no result, which then fails the caller's assertEquals.
		TServiceDetectorResult result = mResults.poll(20, TimeUnit.SECONDS);
		return result;
	}

	/** As when Wi-Fi goes: the detector stops and schedules no more tests. */
	private void StopDetector()
	{
		if (mDetector != null)
		{
			// The detector sees no Wi-Fi IP while handling the change. The flag is restored
			// afterwards so the next Detect starts connected.
			mConnected = false;
			mDetector.ConnectionChange_OnConnectionChange();
			mDetector = null;
			mConnected = true;
		}
	}

	// ServiceDetectorObserverItf
	public void ServiceDetector_OnDetectionStarted() {}
	/**
	 * The only callback that feeds the queue; the other observer and notifier methods do nothing.
	 */
	public void ServiceDetector_OnResult(TServiceDetectorResult result, boolean isGdTriggered, int wisprMessageType, WfOpnConnectNotificationParamsItf normalParams) { mResults.add(result); }
	public void ServiceDetector_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String host, String redirect) {}
	public void ServiceDetector_MeasuredWisprDetails(String loginUrl, String loginXmlPostfix, String loginXmlResultsPath, String loginXmlPostUrl, TWisprProxyValues proxyValues, String replyMessage) {}
	// WfServiceDetectionNotifierItf
	public void DetectionStarted(AccessPointItf currentAp) {}
	public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result, int numOfTries) {}
	// WfCurrentConnectionsStatusItf
	public boolean IsForeignConnection() { return false; }
	public boolean GetHasWiFiIpConnection() { return mConnected; }
	public boolean GetIsCellConnected() { return false; }
	// WfWisprCredentialsSupplierItf
	public WfWisprCredentialsItf GetWisprCredentials() { return mCreds; }
}
