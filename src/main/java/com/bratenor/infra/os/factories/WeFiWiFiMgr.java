/*
 * Wraps the Android WifiManager behind the WiFiCoreMethods interface and passes each call through.
 * It logs the result of state-changing calls such as add, disable, enable, remove, reconnect,
 * disconnect and scan, together with the caller's stack trace. The constructor also fixes, once
 * per process, the shared file where WeFiWiFiData keeps the device MAC address, so an instance
 * must be built before WeFiWiFiData reads or writes that file. Connection info comes back wrapped
 * in WeFiWiFiData, and the mobile hotspot state is read through reflection.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bratenor.infra.Global;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.wifi.WeFiWiFiData;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class WeFiWiFiMgr implements WiFiCoreMethods
{
	protected static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.WiFi);
	/**
	 * Directory name and file name that together form the path of the stored MAC address.
	 */
	private final static	String		MAC_DIR = "WiFiData";
	private final static	String		MAC_File = "data.bin";

	/**
	 * Shared with WeFiWiFiData, which reads, writes and deletes this file; it stays null until the
	 * first WeFiWiFiMgr is constructed.
	 */
	public static File		s_macFile = null;
	private WifiManager m_wifiMngr;

	public WeFiWiFiMgr(Context ctx) {
		m_wifiMngr = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);

		setMacFile(ctx);
	}

	private void setMacFile(Context ctx)
	{
		// Only the first instance sets the path, and later instances keep it even when built from
		// another Context. getDir creates the private directory if it is missing.
		if( s_macFile == null )
		{
			String	dirPath = ctx.getDir(MAC_DIR, Context.MODE_PRIVATE).getPath();
			String filePath = MAC_File;
			s_macFile = new File(dirPath, filePath	);
		}
	}

	@Override
	public int addNetwork(WifiConfiguration config) {
		int retVal = m_wifiMngr.addNetwork(config);

		// The stack trace is logged so each change to the network list can be traced back to the
		// code that asked for it.
		LOG.i("<A> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
		
		return retVal;
	}

	@Override
	public void disableNetwork(int netId) {
		boolean retVal = m_wifiMngr.disableNetwork(netId);
		
		LOG.i("<D> netId=" + netId, ", result=" + retVal, " ", WeFiUtil.getStackTraceStr());
	}

	@Override
	public void disconnect() {
		boolean retVal = m_wifiMngr.disconnect();
		LOG.i("<D> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
	}

	@Override
	public boolean enableNetwork(int networkId, boolean disableOthers) {
		boolean retVal = m_wifiMngr.enableNetwork(networkId, disableOthers);
		LOG.i("<D> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
		return retVal;
	}
	
	@Override
	public List<WifiConfiguration> getConfiguredNetworks() {
		return m_wifiMngr.getConfiguredNetworks();
	}

	@Override
	public WiFiData getConnectionInfo() {
		// WeFiWiFiData accepts a null WifiInfo and answers with defaults, so callers always get an
		// object here.
		return new WeFiWiFiData(m_wifiMngr.getConnectionInfo());
	}

	@Override
	public List<ScanResult> getScanResults() {
		return m_wifiMngr.getScanResults();
	}

	@Override
	public int getWifiState() {
		return m_wifiMngr.getWifiState();
	}

	@Override
	public boolean isWifiEnabled() {
		return m_wifiMngr.isWifiEnabled();
	}

	@Override
	public boolean reconnect() {
		boolean retVal = m_wifiMngr.reconnect();
		LOG.i("<D> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
		return retVal;
	}

	@Override
	public boolean removeNetwork(int netId) {
		boolean retVal = m_wifiMngr.removeNetwork(netId);
		LOG.i("<D> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
		return retVal;
	}

	@Override
	public boolean saveConfiguration() {
		return m_wifiMngr.saveConfiguration();
	}

	@Override
	public boolean setWifiEnabled(boolean enabled) {
		boolean retVal = m_wifiMngr.setWifiEnabled(enabled);
		// Unlike the other changes, this result also goes to the flow log and is logged without a
		// stack trace.
		LOG.ds("setWifiEnabled: " + retVal, " ");
		FlowLogger.i("<W> result=" + retVal);
			
		return retVal;
	}

	@Override
	public boolean startScan() {
		boolean retVal = m_wifiMngr.startScan();
		LOG.i("<S> result=" + retVal, " ", WeFiUtil.getStackTraceStr());
		return retVal;
	}

	@Override
	public DhcpInfo getDhcpInfo() {
		return m_wifiMngr.getDhcpInfo();
	}

	@Override
	public TMobileHotspotState getWiFiHotspotStatus() {
		Boolean wifiHotspotEnabled = false;
		TMobileHotspotState retVal = TMobileHotspotState.MHS_DEACTIVATED;
		
		// Below API level 8 the lookup is skipped, and the result stays MHS_DEACTIVATED.
		if (Global.apiLevel() >= 8)
		{
			// isWifiApEnabled is looked up by reflection.
			try
			{
				Method method = m_wifiMngr.getClass().getMethod("isWifiApEnabled");
				wifiHotspotEnabled = (Boolean) method.invoke(m_wifiMngr);
			}
			catch (Exception e)
			{
				// A failed lookup or invoke is reported and leaves the flag false, so the method
				// returns deactivated.
				ErrorReportsMngr.errorReport(e);
			}

			if (wifiHotspotEnabled)
			{
				retVal = TMobileHotspotState.MHS_ACTIVATED;
			}
		}
		return retVal;
	}
}
