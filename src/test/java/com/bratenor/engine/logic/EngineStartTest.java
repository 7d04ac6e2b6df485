/*
 * Drives the engine's start path with broadcasts alone: an SDK init broadcast, then boot and
 * user-present before the licence is accepted, then power-connected and boot after it. After each
 * broadcast the main looper is idled and the started-service queue is checked, so each step shows
 * whether a receiver asked for EngineService. Last, the service is built from the boot intent and
 * the test waits until the engine is initialized.
 */
package com.bratenor.engine.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineDevice;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.WeFiAppMasterType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

	@Test
	public void bootStartsTheEngineServiceWhichBringsUpTheEngine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// An SDK client's init broadcast reaches the fresh engine process: it inits the app there,
		// sets the local UXT flag and starts no service itself.
		Intent initService = new Intent("com.bratenor.engine.logic.InitService");
		initService.putExtra("applicationInfo", new WeFiEngineAppInfo(app.getPackageName(), 1, "1",
				WeFiVersionManager.weFiVer(), 0, "", WeFiAppMasterType.MASTER, ""));
		initService.putExtra("locallyUxtEnable", false);
		app.sendBroadcast(initService);
		// Idling the main looper runs the queued receivers before the assertions look at their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CrossConfig.unique().getWfUtxEnabledLocally());
		assertNull(shadowOf(app).getNextStartedService());
		// A battery broadcast is in place before the engine can start, since the engine reads this
		// sticky broadcast when it starts.
		EngineDevice.battery(app, 80, false);

		// Before the licence is accepted, boot only posts the notice and the watchdog starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		// Exactly one notification is posted: the licence notice.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		UpgradeManager.getInstance().acceptEula();

		// The watchdog starts the engine service while the engine is not up.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent watchdogStart = shadowOf(app).getNextStartedService();
		assertEngineService(app, watchdogStart);
		// The default passed is true, so this passes only if the extra is present and false.
		assertFalse(watchdogStart.getBooleanExtra(SingleWeFiApp.EXTRA_ACCEPT_EULA_KEY, true));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(app).getNextStartedService();
		assertEngineService(app, start);

		// The service runs from the very intent that boot started, with start id 1.
		Robolectric.buildService(EngineService.class, start).create().startCommand(0, 1);
		EngineDevice.waitFor("engine init", () -> SingleServiceContext.getInstance().engineEvntsLstnr().isInitialized());

		assertTrue(SingleWeFiApp.getInstance().cmds() instanceof Engine);
	}

	/**
	 * Resolves the intent through the package manager, so it passes only if the intent targets
	 * EngineService.
	 */
	private static void assertEngineService(Application app, Intent start) {
		assertNotNull(start);
		ResolveInfo ri = app.getPackageManager().resolveService(start, 0);
		assertEquals(EngineService.class.getName(), ri.serviceInfo.name);
	}
}
