/*
 * Checks how WfConfig loads a root folder and what it writes back. Before any test runs,
 * createConfig writes a runtime.ini and a preferences.ini into a fresh temporary folder. It then
 * clears the config's static instance and builds one config over that folder. The tests read
 * values through the wrappers and check the files the config writes back. They also reload the
 * branches, listen for a change and parse a hand-written file. All tests share the one config and
 * folder, so a site one test adds or a value it sets stays for the tests that run after it.
 */
package com.bratenor.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.infra.log.Logger;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.TEncType;
import com.bratenor.time.TimeGlobals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the config of a root folder as the engine does and checks the values, defaults and
 * observers that the engine relies on.
 */
public class WfConfigTest
{
	/**
	 * Temporary root folder that holds every config file read or written by this class's tests.
	 */
	private static File sRoot;
	/**
	 * The single config that createConfig builds and every test uses.
	 */
	private static WfConfig sConfig;

	@BeforeClass
	public static void createConfig() throws Exception
	{
		FileGlobals.SetFactory(new FileFactory());
		// Sets the minimum log level to the largest int, so messages below it are not logged.
		Logger.setMinLogLevel(Integer.MAX_VALUE);
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		sRoot = Files.createTempDirectory("config").toFile();
		// One session_grace value and one verification site with a body; the first test expects
		// 570000 back from GetSessionGraceSeconds, not the 700000 written here.
		write("runtime.ini", "[/wefi/runtime]\nsession_grace = I/700000\n"
				+ "[/wefi/runtime/inet_test]\n[/wefi/runtime/inet_test/sites]\n[/wefi/runtime/inet_test/sites/0]\n"
				+ "name = S/\"Local\"\nurl = S/\"http://127.0.0.1:9/t.html\"\nbody = S/\"hello\"\n");
		// The filter is written capitalized as "Server"; the first test expects it read as
		// CFU_SERVER and written back in lower case.
		write("preferences.ini", "[/wefi/preferences]\nconnect_wifi = I/0\nuser_conn_filter = S/\"Server\"\n");
		// Clears the private static mTheInstance field, so the Create call below starts from no
		// instance even if another test in the same JVM made one.
		Field f = WfConfig.class.getDeclaredField("mTheInstance");
		f.setAccessible(true);
		f.set(null, null);
		sConfig = WfConfig.Create(null, sRoot.getPath());
	}

	@Test
	public void createLoadsTheFilesAndWritesTheDefaultsBack() throws Exception
	{
		WfRuntimeConfigItf runtime = sConfig.GetWrapper().GetRuntimeConfig();
		// The wrapper is opened before its getters and closed after; the asserts use only the
		// copies taken while it was open.
		runtime.Open();
		ArrayList<WfVerificationSiteItf> sites = runtime.GetVerSites();
		int grace = runtime.GetSessionGraceSeconds();
		runtime.Close();
		assertEquals(1, sites.size());
		assertEquals("http://127.0.0.1:9/t.html", sites.get(0).GetUrl());
		assertEquals("hello", new String(sites.get(0).GetExpectedBody(), StandardCharsets.ISO_8859_1));
		assertEquals(570000, grace);

		WfPreferencesItf prefs = sConfig.GetWrapper().GetPreferencesConfig();
		prefs.Open();
		assertFalse(prefs.GetConnectWiFi());
		assertEquals(TConnFilterUser.CFU_SERVER, prefs.GetUserConnFilter());
		prefs.Close();

		// These files and keys were not written by the test, so each check proves that Create
		// wrote defaults into the folder.
		assertTrue(read("runtime.ini").contains("server_talk_interval = L/180000"));
		assertTrue(read("preferences.ini").contains("user_conn_filter = S/\"server\""));
		assertTrue(read("general.ini").contains("[/wefi/general/default_server]"));
		assertTrue(read("wefi_params.bin").contains("cnc = L/0"));
		assertTrue(new File(sRoot, "white.bin").exists());
		assertTrue(new File(sRoot, "install_params.ini").exists());
		assertFalse(sConfig.HasSupplier("/wefi/premium"));
	}

	@Test
	public void aSiteWithNeitherBodyNorHeaderResetsTheListToTheDefaults() throws Exception
	{
		// Adds a site that has only a name and a url, with no body and no header, under the same
		// inet_test key that createConfig wrote.
		WfConfigKeyItf inet = sConfig.GetItemByAbsolutePath("/wefi/runtime/inet_test");
		inet.Open();
		WfConfigArrayItf sites = inet.GetSubArray("sites");
		WfConfigKeyItf bad = sites.AddItem();
		bad.Open();
		bad.SetString("name", "No check");
		bad.SetString("url", "http://127.0.0.1:9/x");
		bad.Close();
		inet.Close();

		// Loads the branches again from the same root; the path needs the trailing slash.
		WfCpInitConfig.LoadBranches(sConfig, sConfig, sRoot.getPath() + "/");

		// After the reload the list holds 3 sites, the first named "Test CDN", rather than the 2
		// it had; runtime.ini now carries a section for index 2.
		assertEquals(3, sites.Size());
		assertEquals("Test CDN", sConfig.GetString("/wefi/runtime/inet_test/sites/0", "name", null));
		assertTrue(read("runtime.ini").contains("[/wefi/runtime/inet_test/sites/2]"));
	}

	@Test
	public void anObserverHearsAChangeUnderItsPath() throws Exception
	{
		// The notice may arrive on another thread, so the test waits on a latch rather than
		// checking right after the set.
		final CountDownLatch heard = new CountDownLatch(1);
		// A final array lets the anonymous observer hand the path and value back to the test.
		final String[] seen = new String[2];
		sConfig.AddObserver("/wefi/runtime", new WfConfigObserverItf() {
			public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {}
			public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {}
			public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
				// Other values under /wefi/runtime may change while the test runs; only
				// latency_host counts.
				if (!fullPath.endsWith("/latency_host"))
					return;
				seen[0] = fullPath;
				seen[1] = newValue.toString();
				heard.countDown();
			}
		});
		sConfig.SetString("/wefi/runtime", "latency_host", "127.0.0.1");

		assertTrue(heard.await(5, TimeUnit.SECONDS));
		assertEquals("/wefi/runtime/latency_host", seen[0]);
		assertEquals("127.0.0.1", seen[1]);
	}

	@Test
	public void aLineOfSpacesInAFileIsSkipped() throws Exception
	{
		// The second line holds only two spaces; the test passes if limit is still read as 5 after
		// it.
		write("spaces.ini", "[/spaces]\n  \nlimit = I/5\n");
		// Builds a file supplier for spaces.ini on its own, mounted at /spaces and read as plain
		// text, with the root path ending in a slash.
		WfFileConfigSupplier branch = WfFileConfigSupplier.Create(sConfig, sConfig, sRoot.getPath() + "/", "spaces.ini",
				"/spaces", TEncType.PLAIN);
		branch.Open();
		assertEquals(Integer.valueOf(5), branch.GetInt32("limit"));
		branch.Close();
	}

	/**
	 * Writes the text as UTF-8 into the root folder, replacing any file of that name.
	 */
	private static void write(String name, String text) throws Exception
	{
		Files.write(new File(sRoot, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(sRoot, name).toPath()), StandardCharsets.UTF_8);
	}
}
