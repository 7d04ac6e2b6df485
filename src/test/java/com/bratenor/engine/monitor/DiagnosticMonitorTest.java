package com.bratenor.engine.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineDevice;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.monitor.infra.LogListener;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiSettingsData;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Diagnostic mode: the setting starts the engine's monitor service, which keeps the engine's log in
 * a folder of this run; a log mail then offers the zipped logs to a mail app, addressed to the
 * feedback address; turning the mode off stops the monitor, and so does the end of the run that
 * the diagnostic duration setting gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticMonitorTest {

	private static WeFiSettingsData diagnostic(boolean on) {
		WeFiSettingsData data = new WeFiSettingsData();
		data.setDiagnosticModeEnable(on);
		return data;
	}

	@Test
	public void diagnosticModeRunsTheMonitorWhoseLogsTheLogMailAttaches() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Engine engine = EngineDevice.startEngine(app);

		SingleWeFiApp.settingChanger().setProperty(SettingsProperties.DIAGNOSTIC_MODE_ENABLE, diagnostic(true));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WefiInternalMonitorService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(WefiInternalMonitorService.class, start).create().startCommand(0, 1);
		WeFiSpecificMonitorInfo info = SingleServiceContext.getInstance().getSpecificMonitorInfo();
		assertEquals(1, info.getLogDirectory().list().length);
		EngineDevice.waitFor("the log listener", () -> LogListener.getUndumpedLog() != null);

		engine.sendLogMail();
		final Intent[] chooser = new Intent[1];
		EngineDevice.waitFor("the mail chooser", () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(WeFiOverridePrefsDefaults.getInstance().engine_getFeedbackMailAddress(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		File zip = new File(files.get(0).getPath());
		assertEquals(info.getZipDirectory(), zip.getParentFile());
		assertTrue(zip.getName().startsWith("wefi_logs_") && zip.isFile());

		SingleWeFiApp.settingChanger().setProperty(SettingsProperties.DIAGNOSTIC_MODE_ENABLE, diagnostic(false));
		assertEquals(WefiInternalMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// a run of 0 minutes: the monitor's first check stops it and turns diagnostic mode off
		SingleWeFiApp.settingChanger().setProperty(SettingsProperties.DIAGNOSTIC_MODE_ENABLE, diagnostic(true));
		WeFiSettingsData duration = new WeFiSettingsData();
		duration.setDiagnosticDurationInMinutes("0");
		SingleWeFiApp.settingChanger().setProperty(SettingsProperties.DIAGNOSTIC_DURATION_IN_MINUTES, duration);
		final WefiInternalMonitorService timed = Robolectric.buildService(WefiInternalMonitorService.class,
				shadowOf(app).getNextStartedService()).create().get();
		EngineDevice.waitFor("the end of the run", () -> shadowOf(timed).isStoppedBySelf());
		assertFalse(SingleWeFiApp.settingChanger().getDiagnosticMode());
	}
}
