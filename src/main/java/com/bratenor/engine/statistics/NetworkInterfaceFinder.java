/*
 * Maps each data connection type to the OS network interface name that carries it, e.g. wlan0.
 * Answers are cached in a static EnumMap that is seeded from engine preferences when the class
 * loads and written back to preferences whenever a name changes. getInterfaceName serves the
 * cached name or falls back to detectInterface. detectInterface checks that the type's NetworkInfo
 * exists and is connected, lists interfaces with an IPv4 address, and picks one through
 * findInterfaceName. The choice order is: a lone interface, else the only one whose name is not
 * cached for any type, else, for Wi-Fi, the one whose address equals the Wi-Fi IP.
 */
package com.bratenor.engine.statistics;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.ConnectivityMngrItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Map;

/***************************
 * Given the network interface type, finds its name.
 *
 **************************/
class NetworkInterfaceFinder
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);

	/**
	 * Only non-empty names are ever put here, by loadInterfaceNames and saveInterfaceName, so an
	 * absent key means the type has not been detected yet.
	 */
	private static Map<WeFiDataConnectionType, String> m_interfaceNames = new EnumMap<WeFiDataConnectionType, String>(WeFiDataConnectionType.class);

	/**
	 * Report threshold for repeated SocketExceptions. It doubles each time it is reached and is
	 * never reset, so reports go out at the 20th consecutive failure, then at 40, then at 80.
	 */
	private static int NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT = 20;

	/**
	 * Counts consecutive SocketExceptions; it is reset to zero after every enumeration that does
	 * not throw.
	 */
	private static int s_numOfSocketExceptions = 0;

	static{
		// Runs once at class load, so lookups start from the names saved by earlier runs.
		loadInterfaceNames();
	}
	/*
	 * Given the network interface type, finds its name (i.e wlan0, eth0, wimax0).
	 * If the name already known the same name is returned.
	 */
	public static String getInterfaceName(WeFiDataConnectionType iface_type) 
	{
		// An empty or absent name triggers detection. Detection may return null; null is returned
		// as-is and is not cached, so the next call tries again.
		String interfaceName = m_interfaceNames.get(iface_type);
		if (TextUtils.isEmpty(interfaceName))
		{
			interfaceName = detectInterface(iface_type);
		}
		return interfaceName;
	}

	/*
	 * Auto detect if the interface exists
	 * returns interface name or null
	 */
	private static String detectInterface(WeFiDataConnectionType iface_type) 
	{
		String interfaceName = m_interfaceNames.get(iface_type);
		if (!TextUtils.isEmpty(interfaceName))
		{
			return interfaceName;
		}

		ConnectivityMngrItf connectivityCmds = OsObjects.factory().connectivityMngr();
		NetworkInfo activeifaceInfo = connectivityCmds.getActiveNetworkInfo();
		// A missing active network is only logged, because only the requested type's own
		// NetworkInfo decides whether detection goes on.
		if (activeifaceInfo == null)
		{
			LOG.w("NetworkInterfaceFinder: cannot find an active network info");
		}

		LOG.v("NetworkInterfaceFinder: active network info: ", activeifaceInfo);
		// Returning null here leaves the cache untouched, so an unavailable or disconnected type
		// is retried on the next call.
		NetworkInfo ifaceInfo = connectivityCmds.getNetworkInfo(iface_type);
		if (ifaceInfo == null)
		{
			LOG.w("NetworkInterfaceFinder: cannot find NetworkInfo for interface type ", iface_type);
			return null;
		}
		LOG.v("NetworkInterfaceFinder: requested network info: ", ifaceInfo);
		if (!ifaceInfo.isConnected())
		{
			LOG.w("NetworkInterfaceFinder: NetworkInfo is not connected: ", ifaceInfo);
			return null;
		}

		// An empty list is only logged; findInterfaceName then yields null, because
		// filterKnownInterfaces counts zero unknown names and the Wi-Fi loop has nothing to
		// compare.
		ArrayList<NetworkInterfaceData> activeInterfaces = getActiveInterfaces();
		if (activeInterfaces.size() == 0)
		{
			LOG.w("NetworkInterfaceFinder: cannot find an active interface");
		}
		interfaceName = findInterfaceName(iface_type, activeInterfaces);
		if (TextUtils.isEmpty(interfaceName))
		{
			LOG.w("NetworkInterfaceFinder: found several active interfaces: ", activeInterfaces);
		}
		// saveInterfaceName ignores a null or empty name, so a failed match changes neither the
		// map nor the preferences.
		saveInterfaceName(iface_type, interfaceName);
		return interfaceName;
	}// detectInterface()


	private static String findInterfaceName(WeFiDataConnectionType iface_type, ArrayList<NetworkInterfaceData> activeInterfaces) 
	{
		String singleInterfaceName = null;
		// A single active IPv4 interface is taken without checking that it belongs to the
		// requested type.
		if (activeInterfaces.size()==1)
			singleInterfaceName = activeInterfaces.get(0).m_networkInterface.getName();
		else
		{
			// remove unknown interfaces, leave only one or return null
			singleInterfaceName = filterKnownInterfaces(activeInterfaces);
			if (TextUtils.isEmpty(singleInterfaceName) && WeFiDataConnectionType.WIFI.equals(iface_type))
			{
				int wifiIP = OsObjects.factory().wifiCmds().getIp();
				// getIp keeps the first octet in the low byte, so 0x0100A8C0 formats as
				// 192.168.0.1. Shifts bind tighter than &, and the 0xff mask drops the sign bits
				// that the arithmetic shift copies in.
				String ipString = String.format("%d.%d.%d.%d",
						(wifiIP & 0xff),
						(wifiIP >> 8 & 0xff),
						(wifiIP >> 16 & 0xff),
						(wifiIP >> 24 & 0xff));
				for(NetworkInterfaceData itrNI : activeInterfaces)
				{
					// The first interface whose dotted IPv4 text equals the Wi-Fi IP wins; later
					// matches are ignored.
					String itrInterfaceIP = itrNI.m_ip.getHostAddress();
					if (itrInterfaceIP.equals(ipString))
					{
						LOG.d("NetworkInterfaceFinder: filtered active interfaces by IP");
						singleInterfaceName = itrNI.m_networkInterface.getName();
						break;
					}
				}
			}
		}
		return singleInterfaceName;
	}

	/*
	 * Returns the network interface name, only if other interfaces are known.
	 */
	private static String filterKnownInterfaces(ArrayList<NetworkInterfaceData> activeInterfaces) 
	{
		// A name is unknown when it is not cached for any type. For example, active wlan0 and
		// rmnet0 with only rmnet0 cached give wlan0, while two unknown names, or none, give null.
		int countUnknownInterfaces = 0;
		String singleInterfaceName = null;
		for (NetworkInterfaceData itrNI : activeInterfaces)
		{
			String itrInterfaceName = itrNI.m_networkInterface.getName();
			if (!m_interfaceNames.containsValue(itrInterfaceName))
			{
				++countUnknownInterfaces;
				singleInterfaceName = itrInterfaceName;
			}
		}
		if (countUnknownInterfaces == 1)
		{
			LOG.d("NetworkInterfaceFinder: filtered active interfaces");
			return singleInterfaceName;
		}
		return null;
	}

	/**
	 * Holds an interface together with the first non-loopback IPv4 address found on it, which the
	 * Wi-Fi IP comparison uses.
	 */
	private static class NetworkInterfaceData
	{
		public NetworkInterface m_networkInterface;
		public InetAddress m_ip;

		public NetworkInterfaceData(NetworkInterface networkInterface,
				InetAddress ip) {
			m_networkInterface = networkInterface;
			m_ip = ip;
		}

		@Override
		public String toString() {
			return BaseUtil.buildStr("Net Ifes: ",m_networkInterface,", ip: ",m_ip);
		}
	}

	// find active network interfaces (excluding loopback and ipv6)
	private static ArrayList<NetworkInterfaceData> getActiveInterfaces() 
	{
		ArrayList<NetworkInterfaceData> activeInterfaces = new ArrayList<NetworkInterfaceData>();
		try {
			Enumeration<NetworkInterface> itrNI = NetworkInterface.getNetworkInterfaces();
			if (itrNI != null)
			{
				while (itrNI.hasMoreElements())
				{
					NetworkInterface iface = itrNI.nextElement();
					Enumeration<InetAddress> enumIpAddr = iface.getInetAddresses();
					if (enumIpAddr != null)
					{
						while (enumIpAddr.hasMoreElements())
						{
							InetAddress inetAddress = enumIpAddr.nextElement();
							// The exact class comparison keeps only Inet4Address, so IPv6
							// addresses are skipped. The break records each interface at most
							// once, with its first such address.
							if (!inetAddress.isLoopbackAddress() &&
									Inet4Address.class.equals(inetAddress.getClass()))
							{
								activeInterfaces.add(new NetworkInterfaceData(iface, inetAddress));
								break;
							}
						}
					}
				}
			}
			s_numOfSocketExceptions = 0;
		} 
		catch (SocketException e) 
		{
			s_numOfSocketExceptions++;
			if(s_numOfSocketExceptions == NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT){
				NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT *= 2;
				String helpStr = BaseUtil.buildStr(
						"numOfSocketExceptions=" , s_numOfSocketExceptions, ", all network info= ",
						OsObjects.factory().connectivityMngr().getAllNetworkInfo()
						);
				ErrorReportsMngr.developerForcedError(e, helpStr);
			}			
		}
		catch (NullPointerException e) {
			// A NullPointerException is only logged: it sends no report and leaves the
			// socket-exception count unchanged.
			LOG.e(new Object[]{"NetworkInterfaceFinder.getActiveInterfaces - NullPointerException, ", e.getMessage(), "\nstack trace - ", e.getStackTrace()});
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.developerForcedError(
					e,
					BaseUtil.buildStr("all network info= ",OsObjects.factory().connectivityMngr().getAllNetworkInfo())
					);

		}
		// On every failure path, the interfaces collected before the exception are still returned.
		return activeInterfaces;
	}

	/**
	 * Maps the interface type to the the interface name 
	 * the value is saved if:
	 * 1. The interface name is not empty.
	 * 2. The interface name differs from the last interface name that was mapped 
	 */
	private static void saveInterfaceName(WeFiDataConnectionType interfaceType,
			String ifaceName) {
		String origIfacename = m_interfaceNames.get(interfaceType);
		// An empty name, or one equal to the cached value, writes nothing to the map or to the
		// preferences.
		if (!TextUtils.isEmpty(ifaceName) && !ifaceName.equals(origIfacename)) {
			// A name already mapped to another type is only logged, so both types can end up
			// holding the same name.
			for (WeFiDataConnectionType itrConnType : m_interfaceNames.keySet()) {
				if (!itrConnType.equals(interfaceType)) {
					String itrIfacename = m_interfaceNames.get(itrConnType);
					if (ifaceName.equals(itrIfacename)) {
						LOG.w("NetworkInterfaceFinder: interface name ",
								ifaceName, " is already used for ", itrConnType);
					}
				}
			}
			if (!TextUtils.isEmpty(origIfacename)) {
				LOG.w("NetworkInterfaceFinder: network interface ",
						interfaceType, " changed. last: ", origIfacename);
			}
			LOG.d("NetworkInterfaceFinder: saving interface ", interfaceType,
					" name: ", ifaceName);
			// The preference copy written next is what loadInterfaceNames reads when the class is
			// loaded again.
			m_interfaceNames.put(interfaceType, ifaceName);

			// save it in preffs
			EnginePrefs.getInstance().setNetworkInterfaceName(interfaceType,
					ifaceName);
		}

	}
	
	/*
	 * load the interface name from preffs
	 */
	private static void loadInterfaceNames(){
		// load from prefs
		EnginePrefsItf enginePrefs = EnginePrefs.getInstance();
		// Types whose stored name is missing or empty stay absent from the map and are detected on
		// first use.
		for(  WeFiDataConnectionType connType : WeFiDataConnectionType.values()){
			String ifaceName = enginePrefs.getNetworkInterfaceName(connType);
			if (!TextUtils.isEmpty(ifaceName)){
				m_interfaceNames.put(connType, ifaceName);
				LOG.d("NetworkInterfaceFinder: ", connType , " interface name: ", ifaceName);
			}
		}
	}
	
}// class
