/*
 * Keeps the engine's shared state and runs its traffic, latency and provisioning checks.
 * setOsState must be called before init, because init reads the OS state to choose the initial
 * power, screen, card and connection-mode values. init hands those values to the cross-platform
 * bridge and then performs the first mode switch. Interface traffic is read only on the
 * ENGINE_CORE pool thread; calls from any other thread are re-posted there. Each traffic sample is
 * stored in EngineState and checked against a zero-traffic timeout and a per-type rate ceiling.
 * Provisioning files are parsed line by line into a fresh CarrierConfiguration, which can also
 * flip the monitor mode.
 */
package com.bratenor.engine;

import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsStateSetter;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.statistics.TrafficWatcher;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumMap;

/**
 * Holds all context and states for Engine operation: connection mode, ap list, latency tester, maintained dynamically
 * by engine classes
 */
public class WeFiEngineContext implements EngineContext, OsStateSetter {
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	/**
	 * This value is static and not final, and checkZeroMsr doubles it after each report, so it is
	 * shared by every instance: 1800000 ms, then 3600000 ms, then 7200000 ms, and so on.
	 */
	private static long MAX_TIME_FOR_ZERO_RX = 1800000L; // 30 minutes
	/**
	 * isSwitchingEnabled compares the carrier config against this value and
	 * DISABLED_LATENCY_THRESHOLD. Switching is off only when both thresholds equal their sentinel.
	 */
	private static final long DISABLED_RX_THRESHOLD = 1000000;
	private static final long DISABLED_LATENCY_THRESHOLD = 1000000;
	/**
	 * Per-type receive-rate ceilings in bytes per second, used by alertUnreasonableMeasure. MOBILE
	 * and WIMAX get 128*128*1024 = 16,777,216, and WIFI gets 400*128*1024 = 52,428,800. A type
	 * with no entry is only logged and never checked.
	 */
	private static final EnumMap<WeFiDataConnectionType, Double> MAX_BW_BYTES_PER_SEC = new EnumMap<WeFiDataConnectionType, Double>(WeFiDataConnectionType.class);
	/**
	 * Passed with MIN_LOCATION_DISTANCE to the location detector as its minimum time and distance
	 * between updates.
	 */
	private static final long MIN_LOCATION_TIME = 10000; // 10 sec;
	private static final float MIN_LOCATION_DISTANCE = 10; // 10 meters
	static {
		MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.MOBILE, 128 * 128 * 1024.0); // 128Mb/sec
		MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.WIFI, 400 * 128 * 1024.0); // 400Mb/sec
		MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.WIMAX, 128 * 128 * 1024.0); // 128Mb/sec
	}
	/**
	 * Stays null until the end of init, so traffic reads made during init skip the onMeasurement
	 * callback.
	 */
	private EngineEventsLstnr m_engnEvntsLsnr = null;
	private ApListManItf m_apLstMan;
	private BaseConnectionMode m_currConnMode;
	/**
	 * Set to the same mode as m_currConnMode at init, then shifted by setNextConnMode on each
	 * switch.
	 */
	private BaseConnectionMode m_prevConnMode;
	private ConnectionTester m_connectionTester;
	private ConnectedPeersCounter m_connectedPeersCounter;
	/**
	 * Cleared and set from outside. doMeasurements skips cell measuring while it is true, and
	 * checkBandwidthAndLatencyOverCell sets it only when it issues a check.
	 */
	private boolean m_measurementsDoneOnCurrCell = false;
	private boolean m_measurementsDoneOnCurrWiFi = false;
	/**
	 * Updated only when traffic is actually read on the engine-core thread, not when the read is
	 * re-posted from another thread.
	 */
	private long m_lastMeasurementCall = 0;
	private boolean m_firstScanArrivedAfterWiFiOn = true;
	private EngineState m_engnState = null;
	private CrossPlatformBridge m_crossBridge = null;
	private long m_cellWaitForScanTimeStamp = 0;
	private OSState m_osState;
	private long m_associatStartTime = 0;
	private boolean m_cacheDownStart;
	/**
	 * Bounds the loop in readInterfaceTrafficInfo: types are read in enum order up to and
	 * including this one. It is also passed to EngineState.
	 */
	private WeFiDataConnectionType m_maxWeFiDataConnectionType = WeFiDataConnectionType.WIMAX;
	private boolean m_bwInPrgrs = false;
	private long m_lastWiFiEnablingTime;
	private WeFiCmdsLstnr m_wefiCmdsLstnr;
	private TrafficWatcher m_trafficWtchr;
	private WeFiLocationDetector m_currentLocation;

	/**
	 * Only builds the objects that do not depend on OS state. The bridge is created here but
	 * initialised later in initCrossPlatform with this context.
	 */
	public WeFiEngineContext() throws Exception {
		m_engnState = new EngineState(m_maxWeFiDataConnectionType);
		m_crossBridge = new CrossPlatformBridgeImpl(); // will be inited later with initCrossPlatform()
		m_trafficWtchr = new TrafficWatcher();
	}

	/**
	 * Requires m_osState to be set already, since every card and screen flag below is read from
	 * it. The command listener is stored first because later mode switches call it.
	 */
	public void init(EngineEventsLstnr engnLstnr, TInitMode initMode, ApMgrObserverItf apMnObsrvr,
			ServerTalkerObserverItf srvrTkrObsrvr, WfBandwidthProbeObserverItf bandwidthObsrvr,
			LocationDetectedListener locationListener, WeFiMeasurementsLstnr measurementsLstnr,
			WeFiCmdsLstnr wCmdsLstnr,WfCacheConfigItf cacheConfig) throws Exception {
		m_wefiCmdsLstnr = wCmdsLstnr;
		// Called before the testers and the AP list exist. Off the engine-core thread this only
		// queues a read; on that thread m_engnEvntsLsnr is still null, so no measurement event
		// fires.
		readInterfaceTrafficInfo();
		m_connectedPeersCounter = new ConnectedPeersCounter(measurementsLstnr);
		m_connectionTester = new ConnectionTester(measurementsLstnr);

		TDeviceOperationMode opMode = TDeviceOperationMode.DOM_NORMAL_MODE;
		if (m_osState.airplaneMode())
			opMode = TDeviceOperationMode.DOM_AIRPLANE_MODE;

		TPowerSupply power = TPowerSupply.PWS_DEVICE_BATTERY;
		// If the battery info fails, the report is filed and power stays at device battery, so
		// init goes on.
		try {
			power = CrossConversion.fromWeFiPowerSupply(m_osState.batteryInfo().getPlugged());
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		TScreenState screenState = TScreenState.SST_SCREEN_OFF;
		if (m_osState.screenIsOn())
			screenState = TScreenState.SST_SCREEN_ON;

		TWiFiCardState wifiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
		if (m_osState.wifiIsOn())
			wifiCardState = TWiFiCardState.WCD_SWITCHED_ON;

		TCellCardState cellCardState = TCellCardState.CCS_SWITCHED_ON;
		if (m_osState.cellDataIsOff())
			cellCardState = TCellCardState.CCS_SWITCHED_OFF;

		// Monitor mode from settings decides both the bridge's initial connection mode and which
		// mode object is created below.
		ProvisionClientMode monitorMode = SingleWeFiApp.settingChanger().monitorMode();
		TConnMode connectionMode = TConnMode.WCM_AUTOMATIC;
		if (monitorMode == ProvisionClientMode.MONITOR_MODE)
			connectionMode = TConnMode.WCM_MONITOR_MODE;
		
		initCrossPlatform(initMode, apMnObsrvr, srvrTkrObsrvr, bandwidthObsrvr, measurementsLstnr, opMode, power, screenState, wifiCardState, cellCardState,
				connectionMode,cacheConfig);

		m_apLstMan = new ApListManImpl();

		m_currentLocation = new WeFiLocationDetector(locationListener, MIN_LOCATION_TIME, MIN_LOCATION_DISTANCE);

		if (monitorMode == ProvisionClientMode.MONITOR_MODE) {
			m_currConnMode = new MonitorConnectionMode(this);
		} else {
			if (m_osState.screenIsOn())
				m_currConnMode = new AutoOnScreenOnConnectionMode(this, true);
			else
				m_currConnMode = new AutoOnScreenOffConnectionMode(this);
		}

		// for init,  previous mode is same as new mode 
		m_prevConnMode = m_currConnMode;

		// The events listener is assigned just before the first doModeSwitch, so events raised by
		// that switch can reach it.
		m_engnEvntsLsnr = engnLstnr;
		m_currConnMode.doModeSwitch(this);
	}

	/**
	 * Searches the current cross-platform storage tree depth-first and applies the first matching
	 * file as a carrier configuration.
	 */
	public void checkProvisionFile() {
		File prov = findProvisionFile(SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation());
		if (prov != null)
			OnProvisionFileChange(prov.getPath());
		else
			LOG.i("Provisioning file was not found");
	}

	// -----------------------------------------------------------------------------------------------------------------
	// EngineContext implementation
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void setNextConnMode(BaseConnectionMode nextMode) {
		// A null mode is logged and ignored, leaving both current and previous modes unchanged.
		if (nextMode == null)
			LOG.w("setNextConnectionMode: given next mode is null - this should never happen - ABORTING!");
		else {
			m_prevConnMode = m_currConnMode;
			m_currConnMode = nextMode;
			LOG.i("---> new connection mode set to ", nextMode.type(), " prevMode=", m_prevConnMode.type(), " Stack:", WeFiUtil.getStackTraceStr());

			// If switching happened between manual & auto
			TConnMode prevModeIsAuto = CrossConversion.fromWeFiConnectionModeType(m_prevConnMode.type());
			TConnMode currModeIsAuto = CrossConversion.fromWeFiConnectionModeType(m_currConnMode.type());
			// Both mode types are reduced to TConnMode. The bridge is told only when that coarse
			// class differs, whereas the listener below is told on any change of the finer mode
			// type.
			if (prevModeIsAuto != currModeIsAuto)
				cpBridge().notifyConnectionModeStatus(m_currConnMode.type(), apMan().activeAp());

			// The mode switch runs after the current and previous fields are updated, so the new
			// mode sees itself as current and the old one as previous.
			nextMode.doModeSwitch(this);
			// Notify the listener only when the mode type actually changed
			if (m_prevConnMode.type() != m_currConnMode.type())
				m_wefiCmdsLstnr.onConnectionModeChanged(m_prevConnMode, m_currConnMode);
		}
	}

	@Override
	public BaseConnectionMode currConnMode() {
		return m_currConnMode;
	}

	@Override
	public BaseConnectionMode prevConnMode() {	
		return m_prevConnMode;
	}

	private void initCrossPlatform(TInitMode initMode, ApMgrObserverItf apMnObsrvr, ServerTalkerObserverItf srvrTkrObsrvr,
			WfBandwidthProbeObserverItf bandwidthObsrvr, WeFiMeasurementsLstnr measurementsLstnr, TDeviceOperationMode opMode, TPowerSupply powerSupply,
			TScreenState screenState, TWiFiCardState wifiCardState, TCellCardState cellCardState, TConnMode connectionMode, WfCacheConfigItf cacheConfig) throws Exception {

		LOG.i("Creating and initializing cross platform");
		// Passes this context together with all the initial states taken from OSState in init.
		m_crossBridge.init(this, initMode, apMnObsrvr, srvrTkrObsrvr, bandwidthObsrvr, measurementsLstnr, opMode, powerSupply, screenState, wifiCardState,
				cellCardState, connectionMode, cacheConfig);
		LOG.i("Cross platform creation and initialization finished");
	}

	public EngineEventsLstnr engineLstnr() {
		return m_engnEvntsLsnr;
	}

	@Override
	public ApListManItf apMan() {
		return m_apLstMan;
	}

	@Override
	public CrossPlatformBridge cpBridge() {
		return m_crossBridge;
	}

	@Override
	public void setOsState(OSState osState) {
		m_osState = osState;
	}

	@Override
	public OSState osState() {
		return m_osState;
	}

	// Holds all dynamic state of the engine (traffic, carrier config, etc.)
	@Override
	public EngineState engineState() {
		return m_engnState;
	}

	@Override
	public WeFiLocationDetector locationDetector() {
		return m_currentLocation;
	}

	@Override
	public String toString() {
		// Guards against a null AP manager and list so it can be called before init finishes.
		// Captive and category default to false and CTG_NONE when there is no active AP.
		StringBuilder sb = new StringBuilder(120);
		AccessPointItf ap = null;
		if (apMan() != null)
			ap = apMan().activeAp();
		boolean isCaptive = false;
		TCategory cat = TCategory.CTG_NONE;
		if (ap != null) {
			isCaptive = ap.IsCaptive();
			cat = ap.GetCategory();
		}
		String listSize = "null";
		if (apMan() != null && apMan().apList() != null)
			listSize = String.valueOf(apMan().apList().size());

		sb.append("{").append("CM=").append(m_currConnMode).append(",").append("PM=").append(m_prevConnMode).append(",").append("(connSetting:")
				.append(EnginePrefs.getInstance().getWfConnectivitySettings()).append(")").append("(aAp=").append(ap).append(",cp=").append(isCaptive)
				.append(")").append(",cat=").append(cat).append(",").append("(EState=").append(engineState()).append(")").append(", (list size=")
				.append(listSize).append(")\n").append("(osState:").append(osState()).append(")").append("}");

		return sb.toString();
	}

	@Override
	public ConnectedPeersCounter connectedPeersCounter() {
		return m_connectedPeersCounter;
	}

	/**
	 * Returns false only when a carrier config exists and both its rx and latency thresholds equal
	 * the disabled sentinels. With no config, switching is enabled.
	 */
	private boolean isSwitchingEnabled() {
		boolean retVal = true;

		// When this use case should be disabled
		if (engineState().carrierConfig() != null && engineState().carrierConfig().rxTrsh() == DISABLED_RX_THRESHOLD
				&& engineState().carrierConfig().LatencyTrsh() == DISABLED_LATENCY_THRESHOLD)
			retVal = false;
		LOG.i("Switching enabled: " + retVal);
		return retVal;
	}

	/**
	 * A latency test always runs when conType differs from the tester's last checked type.
	 * Otherwise it runs only when a degradation check applies and the threshold time has passed.
	 * Example: on WIFI again, with switching enabled, the rx threshold allowing it, no config
	 * (55000 ms) and a last check 60 s ago, the test runs; 40 s ago, it does not.
	 */
	@Override
	public void checkLatency(WeFiDataConnectionType conType) {
		// We will always check latency when diffCon = true
		boolean diffCon = m_connectionTester.lastCheckType() != conType;
		boolean doDegradationCheck = false;
		// On WIFI the degradation check needs switching to be enabled and the rx threshold to
		// allow switching. Any other type always qualifies.
		if (conType == WeFiDataConnectionType.WIFI) {
			// Check latency if it is Wifi and low rx threshold has passed
			if (isSwitchingEnabled() && engineState().RxThresholdAllowsSwitching(conType))
				doDegradationCheck = true;
		} else
			doDegradationCheck = true;

		CarrierConfiguration cnf = engineState().carrierConfig();
		long trshTimeMS;

		// The carrier config's latency threshold time applies when one was loaded, otherwise the
		// fixed 55 s fallback.
		if (cnf != null)
			trshTimeMS = cnf.LatencyTrshTime();
		else
			trshTimeMS = 55000L; // 55 sec

		boolean minTimePassed = (System.currentTimeMillis() - m_connectionTester.lastCheckTime() > trshTimeMS);
		boolean doLatencyCheck = (diffCon || (doDegradationCheck && minTimePassed));
		if (doLatencyCheck)
			m_connectionTester.checkLatency(conType);

		LOG.d("checkLatency: doLatencyCheck=" + doLatencyCheck, ", diffCon=" + diffCon, ", minTimePassed=" + minTimePassed, ", doDegradationCheck=" + doDegradationCheck,
				" (", conType, ")");
	}

	/**
	 * Runs the latency test at once, skipping the type, threshold and timing rules in
	 * checkLatency.
	 */
	@Override
	public void immediateLatencyCheck(WeFiDataConnectionType conType) {
		LOG.d("immediateLatencyCheck called on ", conType);
		m_connectionTester.checkLatency(conType);
	}

	@Override
	public long lastMeasurementCall() {
		return m_lastMeasurementCall;
	}

	@Override
	public void readApplicationsTrafficInfo() {
		// The app traffic is refreshed before the listener is told, so the listener reads fresh
		// data through getAppTrafficData.
		m_trafficWtchr.updateRunningAppsTraffic();
		if (m_engnEvntsLsnr != null)
			m_engnEvntsLsnr.onAppTrafficMeasurement();
	}
	
	@Override
	public void readInterfaceTrafficInfo() {
		try {
			// A thread counts as engine-core only when its name equals the ENGINE_CORE constant's
			// name. Any other caller posts MsrRunnable, which runs this method again on that pool.
			boolean inEngineCoreThread = Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name());
			if (inEngineCoreThread) {

				m_lastMeasurementCall = System.currentTimeMillis();

				// Check all connection types
				for (WeFiDataConnectionType connType : WeFiDataConnectionType.values()) {
					readInterfaceTraffic(connType);
					// Break on best data connection type
					if (connType.equals(m_maxWeFiDataConnectionType))
						break;
				}

			} else {
				MsrRunnable sendMesurementEvent = new MsrRunnable();
				sendMesurementEvent.submitOnThreadPool();
			}
		} catch (Throwable e) {
			// Errors are reported and swallowed, so a failed read never reaches callers such as
			// init or doMeasurements.
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Re-enters readInterfaceTrafficInfo on the ENGINE_CORE pool so that traffic reads and
	 * listener callbacks happen on that thread.
	 */
	private class MsrRunnable extends WeFiRunnable {

		MsrRunnable() {
			super(PoolExecutor.ENGINE_CORE, "sendMesurementEvent");
		}

		@Override
		public void onRun() throws Exception {
			readInterfaceTrafficInfo();
		}
	}

	/**
	 * A sample is stored and checked only if the interface is up and the counter reports it valid.
	 * Invalid samples are logged and dropped without notifying the listener.
	 */
	private void readInterfaceTraffic(WeFiDataConnectionType connectionType) {
		try {
			if (shouldMeasureTraffic(connectionType)) {
				TrafficMeasurement measure = TrafficCounter.readInterfaceTraffic(connectionType);

				if (measure.isValid()) {
					engineState().addTrafficMeasurement(connectionType, measure);
					checkMeasureValidity(connectionType);

					if (m_engnEvntsLsnr != null)
						m_engnEvntsLsnr.onMeasurement(connectionType);
				} else {
					LOG.v("addTrafficMeasurement: ", connectionType, " not valid");
				}
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * MOBILE needs a connected cell data state and WIFI a connected Wi-Fi state. Every other type
	 * is always measured.
	 */
	private boolean shouldMeasureTraffic(WeFiDataConnectionType connectionType) {
		boolean result = false;
		switch (connectionType) {
		case MOBILE:
			if (osState().cellInfo().getCellDataState() == WeFiCellDataState.CONNECTED)
				result = true;
			break;

		case WIFI:
			if (osState().wifiState() == WiFiState.CONNECTED)
				result = true;
			break;

		default:
			result = true;
			break;

		}

		LOG.v("shouldMeasureTraffic return ", result, " for type:", connectionType);
		return result;
	}

	/**
	 * Needs at least two samples. The last sample is compared with the first one for a long-window
	 * rate and with the one before it for the most recent rate.
	 */
	private void checkMeasureValidity(WeFiDataConnectionType conType) {
		TrafficData td = engineState().getTrafficData(conType);
		if (td != null && td.size() > 1) {
			TrafficMeasurement last = td.getLastMeasurement();
			TrafficMeasurement first = td.get(0);
			TrafficMeasurement beforeLast = td.get(td.size() - 2);

			// Check zero measurement for long time
			checkZeroMsr(last, beforeLast, conType);

			alertUnreasonableMeasure(first, last, conType);
			alertUnreasonableMeasure(beforeLast, last, conType);
		}
	}

	/**
	 * Fires only when two consecutive samples both show zero received bytes and lie more than the
	 * current threshold apart. The threshold then doubles, so a persistent zero is reported less
	 * and less often.
	 */
	private void checkZeroMsr(TrafficMeasurement last, TrafficMeasurement beforeLast, WeFiDataConnectionType conType) {
		if (last.getRxBytes() == 0 && beforeLast.getRxBytes() == 0 && last.getMeasureTimeMillis() - beforeLast.getMeasureTimeMillis() > MAX_TIME_FOR_ZERO_RX) {
			// Double the threshold after each report
			MAX_TIME_FOR_ZERO_RX *= 2;
			CellCommands cCmds = OsObjects.factory().cellCmds();
			StringBuilder sb = new StringBuilder();
			sb.append(", Zero measurement over ").append(conType).append(", CellDataState=").append(cCmds.getCellDataState(WeFiCellDataState.DISCONNECTED))
					.append(", last=").append(last).append(", beforeLast=").append(beforeLast);
			Exception zeroMsrExcptn = new Exception(": Zero measurement exception");
			ErrorReportsMngr.developerForcedError(zeroMsrExcptn, sb.toString());
		}

	}

	private void alertUnreasonableMeasure(TrafficMeasurement previousMeasurement, TrafficMeasurement lastMeasurement, WeFiDataConnectionType conType) {
		// Check unreasonable BW

		long rxDif = lastMeasurement.getRxBytes() - previousMeasurement.getRxBytes();
		// The time gap is truncated to whole seconds, so samples less than one second apart give 0
		// and are skipped by the check below.
		long timeDifSeconds = (lastMeasurement.getMeasureTimeMillis() - previousMeasurement.getMeasureTimeMillis()) / 1000;

		if (timeDifSeconds > 0) {
			// Example: 100,000,000 bytes over 5 s gives 20,000,000 per second. That is reported
			// for MOBILE (limit 16,777,216) but not for WIFI (limit 52,428,800).
			double bw = rxDif / timeDifSeconds;
			Double conTypeThreshold = MAX_BW_BYTES_PER_SEC.get(conType);
			if (conTypeThreshold != null) {
				double maxAllowed = conTypeThreshold.doubleValue();

				if (bw > maxAllowed) {
					StringBuilder sb = new StringBuilder();

					sb.append(" Bad measurement over ").append(conType).append(": BW=").append(bw);

					sb.append(", max allowed=").append(maxAllowed).append(", last=").append(lastMeasurement).append(", prev=").append(previousMeasurement);

					Exception badMsrExcptn = new Exception(": Bad measurement exception");
					ErrorReportsMngr.errorReport(badMsrExcptn, sb.toString());
				}

			} else
				LOG.i("Connection type: ", conType, " not exist");

		}

	}

	/**
	 * Depth-first: each subdirectory is searched before its own path is tested. The first path
	 * containing "prov_" in any letter case wins. The test covers the whole path, so a matching
	 * parent directory name also matches. Errors are reported and give null.
	 */
	private File findProvisionFile(String cpRootPath) {
		File retVal = null;
		try {
			File mainDir = new File(cpRootPath);
			File[] files = mainDir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					retVal = findProvisionFile(file.getPath());
					if (retVal != null)
						return retVal;
				}

				if (file.getPath().toLowerCase().indexOf("prov_") != -1) {
					retVal = file;
					return retVal;
				}
			}

		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}

		return retVal;
	}

	@Override
	public void OnProvisionFileChange(String fullPath) {
		CarrierConfiguration cfg = new CarrierConfiguration();
		FileInputStream provStream = null;
		BufferedReader br = null;
		try {
			File provFile = new File(fullPath);
			if (provFile.exists()) {
				provStream = new FileInputStream(provFile);
				InputStreamReader isr = new InputStreamReader(provStream);
				br = new BufferedReader(isr);
				String strLine = null;
				while ((strLine = br.readLine()) != null) {
					findFields(strLine, cfg);
				}
				engineState().setCarrierConfig(cfg);
				ProvisionClientMode monModeBefore = SingleWeFiApp.settingChanger().monitorMode();
				ProvisionClientMode monModeAfter = cfg.getMonitorMode();
				// Monitor mode changes only when the file gave a concrete value (not DONT_CARE)
				// that differs from the current setting.
				if(monModeAfter != ProvisionClientMode.DONT_CARE && monModeBefore != monModeAfter){
					SingleWeFiApp.debugToast(true, "Switching to " + monModeAfter);
					SingleWeFiApp.settingChanger().setMonitorMode(monModeAfter);
				}
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		} finally {
			if (br != null) { // That stream close will close also the contained FileInputStream stream
				try {
					br.close();
				} catch (IOException e) {
					ErrorReportsMngr.developerForcedError(e,
							"WeFiEngineContext.OnProvisionFileChange: br not close, leak");
				}
			}

			if (provStream != null) {
				try {
					provStream.close();
				} catch (Exception e) {
					ErrorReportsMngr.errorReport(e);
				}
			}

		}

	}

	/**
	 * Every line is tested for all five tags, so one line may carry several of them. A tag whose
	 * value equals the sentinel (-1, or DONT_CARE's value for Monitor) leaves the config
	 * unchanged.
	 */
	private void findFields(String line, CarrierConfiguration cfg) {
		// <RxThreshold>
		String toFind = ("<RxThreshold>").toLowerCase();
		long val = getValue(line, toFind, -1);
		if (val != -1) {
			LOG.i("<RxThreshold> is ", String.valueOf(val));
			cfg.setRxTrsh(val);
		}
		// <RxThresholdTime>
		toFind = ("<RxThresholdTime>").toLowerCase();
		val = getValue(line, toFind, -1);
		if (val != -1) {
			LOG.i("<RxThresholdTime> is ", String.valueOf(val));
			cfg.setRxTrshTime(val);
		}
		// <LatencyThreshold>
		toFind = ("<LatencyThreshold>").toLowerCase();
		val = getValue(line, toFind, -1);
		if (val != -1) {
			LOG.i("<LatencyThreshold> is ", String.valueOf(val));
			cfg.setLatencyTrsh(val);
		}
		// <LatencyThresholdTime>
		toFind = ("<LatencyThresholdTime>").toLowerCase();
		val = getValue(line, toFind, -1);
		if (val != -1) {
			LOG.i("<LatencyThresholdTime> is ", String.valueOf(val));
			cfg.setLatencyTrshTime(val);
		}

		// <Monitor>
		toFind = ("<Monitor>").toLowerCase();
		val = getValue(line, toFind, ProvisionClientMode.DONT_CARE.value());
		if (val != ProvisionClientMode.DONT_CARE.value()) {
			ProvisionClientMode monState = ProvisionClientMode.DONT_CARE;
			int i = (int) val;
			try {
				// An unconvertible number is reported and leaves monState at DONT_CARE, so the
				// config's monitor state stays untouched.
				monState = ProvisionClientMode.fromInt(i);
			} catch (Exception e) {
				LOG.e("Can't convert value " + val + " to ProvisionClientMode");
				ErrorReportsMngr.errorReport(e, "");
			}
			if (monState != ProvisionClientMode.DONT_CARE) {
				LOG.i("<Monitor> is ", monState);
				cfg.setMonitorState(monState);
			}
		}

	}

	/**
	 * Finds the tag case-insensitively and parses the text up to the next "<". Example:
	 * "<RxThreshold>500</RxThreshold>" with the 13-character tag finds it at 0, so startIdx is 13,
	 * endIdx is 16 and the value is 500. If the tag is absent, indexOf gives -1 and startIdx is
	 * 12, below 13, so the default is returned, as it is for a missing "<" or unparsable text.
	 */
	private long getValue(String line, String toFind, long defaultVal) {
		long retVal = defaultVal;
		int startIdx = line.toLowerCase().indexOf(toFind) + toFind.length();
		if (startIdx >= toFind.length()) {
			int endIdx = line.indexOf("<", startIdx);
			if (endIdx > -1) {
				String val = line.substring(startIdx, endIdx);
				try {
					retVal = Long.parseLong(val);
				} catch (Exception e) {
					LOG.w("Error parsing value, line=", line, " toFind=", toFind, " in ", this.getClass().getName());
				}
			}

		}

		return retVal;
	}

	@Override
	public void setMeasurementsDoneOnCurrCell(boolean measurementsDoneOnCurrCell) {
		m_measurementsDoneOnCurrCell = measurementsDoneOnCurrCell;
	}

	@Override
	public boolean measurementsDoneOnCurrCell() {
		return m_measurementsDoneOnCurrCell;
	}

	@Override
	public void setMeasurementsDoneOnCurrWiFi(boolean measurementsDoneOnCurrWiFi) {
		m_measurementsDoneOnCurrWiFi = measurementsDoneOnCurrWiFi;
	}

	@Override
	public boolean measurementsDoneOnCurrWiFi() {
		return m_measurementsDoneOnCurrWiFi;
	}

	@Override
	public void setCellWaitForScanTimeStamp(long cellWaitForScanTimeStamp) {
		m_cellWaitForScanTimeStamp = cellWaitForScanTimeStamp;
	}

	@Override
	public long cellWaitForScanTimeStamp() {
		return m_cellWaitForScanTimeStamp;
	}

	@Override
	public void setFirstScanArrivedAfterWiFiOn(boolean firstScanArrivedAfterWiFiOn) {
		// Logged on every set so that transitions of this flag, which starts true, can be traced.
		LOG.ds("m_firstScanArrivedAfterWiFiOn: " + m_firstScanArrivedAfterWiFiOn, " -> " + firstScanArrivedAfterWiFiOn, " ");
		m_firstScanArrivedAfterWiFiOn = firstScanArrivedAfterWiFiOn;
	}

	@Override
	public boolean firstScanArrivedAfterWiFiOn() {
		LOG.ds("m_firstScanArrivedAfterWiFiOn = " + m_firstScanArrivedAfterWiFiOn, " ");
		return m_firstScanArrivedAfterWiFiOn;
	}

	@Override
	public void associatingStarted() {
		m_associatStartTime = System.currentTimeMillis();
	}

	@Override
	public long lastAssociatingStartTime() {
		return m_associatStartTime;
	}

	@Override
	public void setCommCacheDwnldInPrgrs(boolean inProgress) {
		m_cacheDownStart = inProgress;
	}

	@Override
	public boolean getCommCacheDwnldInPrgrs() {
		return m_cacheDownStart;
	}

	/**
	 * Wi-Fi is preferred when connected, then connected cell data; with neither, nothing happens.
	 * Traffic is read first. Each connection is actively measured at most once until its done flag
	 * is cleared elsewhere.
	 */
	@Override
	public void doMeasurements() {
		boolean doMsrsOverInet = false;
		WeFiInternetStatus inetRes = engineState().inetRes();
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		CellCommands cCmds = OsObjects.factory().cellCmds();
		WeFiDataConnectionType conType;
		if (wCmds.isConnected())
			conType = WeFiDataConnectionType.WIFI;
		else if (cCmds.getCellDataState(WeFiCellDataState.DISCONNECTED) == WeFiCellDataState.CONNECTED)
			conType = WeFiDataConnectionType.MOBILE;
		else {
			LOG.d("doMeasurements will not be done - not connected to either Mobile or Wi-Fi");
			return;
		}

		LOG.ds("Started doMeasurements on ", conType, " inetRes=", inetRes);
		readInterfaceTrafficInfo();

		// The connection is checked again because it can drop between choosing conType and this
		// point.
		if (measurementsDoneOnCurrCell() && conType != WeFiDataConnectionType.WIFI)
			LOG.d("Already done active measurement on current cell - ignoring");
		else if (measurementsDoneOnCurrWiFi() && conType == WeFiDataConnectionType.WIFI)
			LOG.d("Already done active measurement on current wifi - ignoring");
		else if (conType == WeFiDataConnectionType.WIFI && !wCmds.isConnected())
			LOG.d("Lost wifi connection - will not do measurements");
		else {
			WeFiCellDataState cellState = cCmds.getCellDataState(WeFiCellDataState.DISCONNECTED);
			if (conType != WeFiDataConnectionType.WIFI && cellState != WeFiCellDataState.CONNECTED)
				LOG.d("Lost cell connection - will not do measurements");
			else {
				// The Wi-Fi done flag is set before the internet check, so a Wi-Fi network without
				// verified internet is also marked done and skipped later.
				if (conType == WeFiDataConnectionType.WIFI)
					setMeasurementsDoneOnCurrWiFi(true);
				// Cell is measured whatever the internet status. Wi-Fi is measured only when the
				// internet is verified.
				if (conType != WeFiDataConnectionType.WIFI || inetRes == WeFiInternetStatus.WF_INTERNET_VERIFIED)
					doMsrsOverInet = true;

				if (doMsrsOverInet) {
					if (conType != WeFiDataConnectionType.WIFI) {
						checkBandwidthAndLatencyOverCell();
					} else {
						checkConnectedPeersAndBandwidthOverWiFi();
					}
				}
			}
		}
	}

	/**
	 * On Wi-Fi only connected peers are counted here.
	 */
	protected void checkConnectedPeersAndBandwidthOverWiFi() {
		connectedPeersCounter().countNeighbors();
	}

	/**
	 * Issues a mobile latency test only when the cell is connected and the screen is on, the
	 * network is home, the server talk has finished, Wi-Fi is not connected and no bandwidth or
	 * latency test is running. In addition, the mode must not be AUTO_ON_SCRN_ON, or the device is
	 * staying on cell, Wi-Fi is off or a round has ended. Returns whether the test was issued.
	 */
	protected boolean checkBandwidthAndLatencyOverCell() {
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();
		boolean checkDone = false;
		boolean screenOn = osState().screenIsOn();
		boolean notRoaming = (osState().cellInfo().getCellRoamingType() == WeFiCellRoamingType.HOME_NETWORK);
		boolean cellConnected = WeFiCellDataState.CONNECTED.equals(osState().cellInfo().getCellDataState());
		boolean inAutoMode = currConnMode().type() == WeFiConnectionModeType.AUTO_ON_SCRN_ON;
		boolean stayingOncell = engineState().stayingOnCell();
		boolean wifiOff = !wCmds.isOn();
		boolean wifiConnected = wCmds.isConnected();
		// Long.MIN_VALUE means no round has ended yet.
		boolean roundEnded = (m_engnState.getLastRoundEndTime() != Long.MIN_VALUE);
		boolean srvrTalkDone = m_engnState.srvrState() == TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED
				|| m_engnState.srvrState() == TServerTalkerProgress.STP_LAST_PACKET_FAILED;
		boolean bwInPrgrs = getBWInProgress();
		boolean latencyInPrgrs = m_connectionTester.inProgress();
		// Approve sending BW check over cell
		if (cellConnected && screenOn && notRoaming && srvrTalkDone && !wifiConnected && !bwInPrgrs && !latencyInPrgrs && (!inAutoMode || stayingOncell || wifiOff || roundEnded)) {
			checkDone = true;
			setMeasurementsDoneOnCurrCell(true);
			m_connectionTester.checkLatency(WeFiDataConnectionType.MOBILE);
		}

		LOG.d("bandwidthCheckSent over cell = ", String.valueOf(checkDone), ", ScreenOn=", String.valueOf(screenOn), ", notRoaming=", String.valueOf(notRoaming),
				", noServerTalk=", String.valueOf(srvrTalkDone), ", cellConnected=", String.valueOf(cellConnected), ", stayingOnCell=", String.valueOf(stayingOncell),
				", inAutoMode=", String.valueOf(inAutoMode), ", wifiConnected=", String.valueOf(wifiConnected), ", roundEnded=", String.valueOf(roundEnded),
				", bwInPrgrs=", String.valueOf(bwInPrgrs), ", latencyInPrgrs=", String.valueOf(latencyInPrgrs), ", wifiOff=", String.valueOf(wifiOff));

		return checkDone;
	}

	@Override
	public void setBWInProgress(boolean inProgress) {
		m_bwInPrgrs = inProgress;

	}

	@Override
	public boolean getBWInProgress() {
		return m_bwInPrgrs;

	}

	@Override
	public long lastWiFiEnablingTime() {
		return m_lastWiFiEnablingTime;
	}

	@Override
	public void setWiFiEnablingTimeNow() {
		m_lastWiFiEnablingTime = System.currentTimeMillis();
	}

	@Override
	public ApplicationTraffic[] getAppTrafficData() {
		return m_trafficWtchr.deepCloneCurrentAppsTraffic();
	}

};
