package com.bratenor.infra.ers;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.bratenor.engine.EngineDevice;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiVersionManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.crashreport.CrashReportServer;

/**
 * The engine's crash reports: an error that the engine reports is stored, and sending all reports
 * (the SDK's "send all errors") posts it to the server that the crash-server URL setting names. When
 * that server fails, the report goes to the internal server, which the test config points at this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {

	private final CrashReportServer m_server = new CrashReportServer();
	private final CrashReportServer m_internal = new CrashReportServer();
	private final String m_internalDefault = System.getProperty(ErrorsSender.INTERNAL_MAIL_URL_PROPERTY);

	@After
	public void stopServers() {
		m_server.stop();
		m_internal.stop();
		System.setProperty(ErrorsSender.INTERNAL_MAIL_URL_PROPERTY, m_internalDefault);
	}

	private static boolean received(CrashReportServer server, String text) {
		for (Map<String, String> form : server.reports())
			if (form.get("a").contains(text) && "102".equals(form.get("id")))
				return true;
		return false;
	}

	private static void report(Application app, final Exception e) throws Exception {
		final File folder = new File(app.getDir("crashes", Context.MODE_PRIVATE), WeFiVersionManager.weFiVer());
		final int before = folder.list().length;
		ErrorReportsMngr.errorReport(e);
		// the report is written on the low-priority thread: a task queued after it runs once the file is whole
		final CountDownLatch saved = new CountDownLatch(1);
		new WeFiRunnable(PoolExecutor.LOW_PRIORITY, "saved") {
			@Override
			public void onRun() {
				saved.countDown();
			}
		}.submitOnThreadPool();
		EngineDevice.waitFor("the saved report", () -> saved.getCount() == 0 && folder.list().length > before);
	}

	@Test
	public void reportsReachTheConfiguredServerAndOnItsFailureTheInternalOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = m_server.start();
		EngineDevice.startEngine(app);
		SingleWeFiApp.settingChanger().setCrashServerUrl(url.substring(0, url.indexOf(CrashReportServer.PATH)));

		report(app, new IllegalStateException("first fault"));
		assertTrue(ErrorReportsMngr.sendAllReports());
		assertTrue(received(m_server, "first fault"));
		// sending all reports also copies them to the external storage's wefi/Errors folder
		String[] exported = new File(Environment.getExternalStorageDirectory(), "wefi/Errors/" + WeFiVersionManager.weFiVer()).list();
		assertTrue(exported != null && exported.length > 0);

		// the configured server is gone: the report goes to the internal server
		m_server.stop();
		System.setProperty(ErrorsSender.INTERNAL_MAIL_URL_PROPERTY, m_internal.start());
		report(app, new IllegalArgumentException("second fault"));
		assertTrue(ErrorReportsMngr.sendAllReports());
		assertTrue(received(m_internal, "second fault"));
	}
}
