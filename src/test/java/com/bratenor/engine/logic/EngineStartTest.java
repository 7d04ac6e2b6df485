package com.bratenor.engine.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

	@Test
	public void bootStartsTheEngineServiceWhichBringsUpTheEngine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The user has accepted the licence agreement; without it boot only posts the notice.
		SingleWeFiApp.init(app, new SingleServiceContext());
		UpgradeManager.getInstance().acceptEula();

		EngineDevice.battery(app, 80, false);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		ResolveInfo ri = app.getPackageManager().resolveService(start, 0);
		assertEquals(EngineService.class.getName(), ri.serviceInfo.name);

		Robolectric.buildService(EngineService.class, start).create().startCommand(0, 1);
		EngineDevice.waitFor("engine init", () -> SingleServiceContext.getInstance().engineEvntsLstnr().isInitialized());

		assertTrue(SingleWeFiApp.getInstance().cmds() instanceof Engine);
	}
}
