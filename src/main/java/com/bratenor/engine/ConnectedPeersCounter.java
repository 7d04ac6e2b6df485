/*
 * Counts devices on the current WiFi subnet. countNeighbors queues a background task that, while
 * WiFi is on and connected, pings host addresses .1 to .254 around the device's IPv4 address,
 * waits 100 ms, rechecks the connection and then reads the kernel ARP table. Lines with an
 * all-zero MAC are skipped, and the rest are parsed into Bssid values and passed to the listener
 * given at construction. The failure flag is set when no entries are found or the file can't be
 * read. Nothing reaches the listener when WiFi is off or drops before the read.
 */
package com.bratenor.engine;

import android.os.SystemClock;
import android.util.Log;

import com.bratenor.engine.util.General;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.types.Bssid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectedPeersCounter {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);
	private static final String ARP_TABLE_FILE = "/proc/net/arp";
	/**
	 * Passed to isReachable, whose timeout is in milliseconds, so each of the 254 probes waits at
	 * most about 1 ms.
	 */
	private static final int PING_TIMEOUT = 1; //msec
	private WeFiMeasurementsLstnr m_lstnr;

	public ConnectedPeersCounter(WeFiMeasurementsLstnr Lstnr) {
		m_lstnr = Lstnr;
	}

	public void countNeighbors() {
		WeFiRunnable t = new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "countNeighbors") {
			@Override
			public void onRun() {
				// first check (and save the connection state) in order not to waste resources
				final WiFiCommands wCmds = OsObjects.factory().wifiCmds();
				// Checked before the ping sweep so that no probes are sent when WiFi is off or not
				// connected.
				if (wCmds.isOn() && wCmds.isConnected()) {
					// first, run the ping requests on the subnet
					pingTheSubnet();
					// wait for insurance a bit, to allow the arp table to fill up
					try {
						// Gives the probe replies time to create ARP entries before the table file
						// is read.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						LOG.w("countNeighbors: Sleep interuppted");
					}
					//check connectivity again before reading ARP table
					if (wCmds.isOn() && wCmds.isConnected())
						// then check the real numbers in arp table
						readArpTable();
					else
						LOG.d("Connected peers test could not be completed since WiFi connection dropped");
				} else
					LOG.d("Will not execute connected peers test since not connected to WiFi now");
			}
		};
		// Returns once the task is queued; results reach the listener from the pool thread.
		t.submitOnThreadPool();
	}

	/**
	 * Returns the first non-loopback IPv4 address found across all interfaces, or "" when there is none
	 * or on error. No interface filter is applied, and later entries do not overwrite
	 * earlier ones.
	 */
	private String getCurrentIP() {
		String ip = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface iface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = iface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && ip.length() == 0) {
						ip = inetAddress.getHostAddress();
					}
				}
			}
		} catch (Throwable e) {
			LOG.w(Log.getStackTraceString(e));
		}
		return ip;
	}

	/**
	 * The sweep only serves to fill the ARP table; its reply count is just logged, never returned.
	 */
	private void pingTheSubnet() {
		int count = 0;
		String currentIP = getCurrentIP();
		// Errors here are reported and swallowed, so the caller still goes on to read the ARP
		// table.
		try {
			byte[] host = InetAddress.getByName(currentIP).getAddress();
			long timeBefore = SystemClock.elapsedRealtime();
			for (int i = 1; i < 255; i++) {
				host[3] = (byte) i;
				boolean status = InetAddress.getByAddress(host).isReachable(PING_TIMEOUT);
				if (status) {
					count++;
				}
			}
			long timeAfter = SystemClock.elapsedRealtime();
			LOG.i("Pinging the neighborhood took ", String.valueOf(timeAfter - timeBefore), " millis, got ",
			        String.valueOf(count), " replies");
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}

	}

	private void readArpTable() {
		File file = new File(ARP_TABLE_FILE);
		Pattern nullMacAddress = Pattern.compile("00:00:00:00:00:00");
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			ArrayList<Bssid> macArr = new ArrayList<Bssid>();
			StringBuilder logdMacs = new StringBuilder();
			// The first line of the table is the column header.
			String currLine = br.readLine(); //not used, but read the header
			while ((currLine = br.readLine()) != null) {
				Matcher matcher = nullMacAddress.matcher(currLine);
				// Any line containing an all-zero MAC is dropped before parsing.
				if (!matcher.find()) { // if there is a match, do not process
					Bssid currMac = extractMac(currLine);
					if (currMac != null) {
						macArr.add(currMac);
						logdMacs.append(" [").append(currMac.toString()).append("]");
					}
				}
			}
			// An empty list is reported as a failure with a null list, not as zero peers.
			if (macArr.size() > 0) {
				LOG.i("arp found " + macArr.size(), " non-null neighbours, macs are:", logdMacs);
				m_lstnr.onConnectedPeersResult(false, macArr);
			} else {
				LOG.i("arp failed - no neighbours found which is invalid since 1 is minimum - self should always be found! ");
				m_lstnr.onConnectedPeersResult(true, null);
			}

		} catch (IOException e) {
			// A read error is reported the same way, as failure with a null list.
			m_lstnr.onConnectedPeersResult(true, null);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					ErrorReportsMngr.developerForcedError(e, "ConnectedPeersCounter.readArpTable: br not close, leak");
				}
			}
		}
	}

	/**
	 * Returns null when the line has no MAC match or parsing throws; readArpTable skips null
	 * results.
	 */
	private Bssid extractMac(String line) {
		Bssid macAddress = null;
		try {
			Matcher macMatcher = General.GENERAL_MAC_ADDRESS.matcher(line);
			if (macMatcher.find()) {
				String mac = macMatcher.group();
				Bssid bssidMac = Bssid.FromString(mac);
				byte[] bssid = bssidMac.Value();
				// Rebuilds a Bssid from the parsed bytes, using their full length.
				macAddress = new Bssid(bssid, bssid.length);
			}
		} catch (Exception e) {
			LOG.e(new Object[] { "Error converting line: ", line, ", Exception=", e.toString() });
			ErrorReportsMngr.errorReport(e);
		}
		return macAddress;
	}

}
