package com.bratenor.core.opn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.lang.WfStringAdapter;

import org.junit.After;
import org.junit.Test;

/**
 * Realm credentials kept in realms.bin and the wrong-credential flags kept in the runtime config,
 * as the realm manager keeps them when a login shows them wrong or right.
 */
public class WfOpnRealmCredsMgrTest
{
	@After
	public void tearDown()
	{
		CoreFactory.Destroy();
	}

	@Test
	public void credentialsAndTheirWrongFlagSurviveARestart() throws Exception
	{
		CoreTestEnv env = new CoreTestEnv(null);
		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class),
				CoreTestEnv.Null(WfServiceDetectionNotifierItf.class), CoreTestEnv.Null(WfSystemRequestProviderItf.class));

		WfOpnRealmCredsMgr creds = WfOpnRealmCredsMgr.Create();
		creds.SetCredentials("carrier.net", "bob", "pw1");
		creds.SetWrongCreds("carrier.net", true);
		assertTrue(WfOpnRealmConfig.GetInstance().GetWrongCredentialsRealmsList().containsKey(WfStringAdapter.Create("carrier.net")));

		WfOpnRealmCredsItf reloaded = WfOpnRealmCredsMgr.Create().GetCreds("carrier.net");
		assertEquals("bob@carrier.net", reloaded.WisprUsername());
		assertEquals("pw1", reloaded.WisprPassword());
		assertTrue(reloaded.IsWrongCredentials());

		// New credentials clear the flag; empty ones remove the realm's credentials.
		creds.SetCredentials("carrier.net", "bob@other", "pw2");
		assertFalse(WfOpnRealmCredsMgr.Create().GetCreds("carrier.net").IsWrongCredentials());
		assertEquals("bob@other", WfOpnRealmCredsMgr.Create().GetCreds("carrier.net").Username());
		creds.SetCredentials("carrier.net", "", "");
		assertNull(WfOpnRealmCredsMgr.Create().GetCreds("carrier.net"));
	}
}
