/*
 * Turns engine callbacks into events for registered SDK listeners, keeping one shared
 * WeFiExtendedState snapshot and one EventsData payload. Most callbacks refresh the snapshot
 * through activateStateLogic and buildState, store any event-specific values in EventsData, and
 * then call sendEvent. sendEvent stamps a new id on the state, shallow-clones both objects and
 * hands them with the listener map to an EventsSender. init must run before any callback, since
 * every state read goes through the engine context. Until onEngineInitComplete finishes, sendEvent
 * drops all events except WEFI_INIT_FAILED and FIRST_RUN_AFTER_CRASH.
 */
package com.bratenor.engine.events;

import android.net.NetworkInfo;

import com.bratenor.base.BaseUtil;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.TrafficData;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiTrafficData;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class EventsHandler implements EngineEventsLstnr
{
	/**
	 * Engine context given by init; every state read and lookup goes through it, so callbacks
	 * before init have nothing to read from.
	 */
	private EngineContext m_engnCtx;

	/**
	 * Becomes true only at the end of onEngineInitComplete, and is never reset here; it gates
	 * sendEvent and whether add initializes a new listener at once.
	 */
	private boolean m_engineInitCompleteCalled = false;

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.EVNTS_HNDLR);

	/**
	 * Keyed by listener type, so at most one listener per type is kept; adding a second listener
	 * of the same type replaces the first. An EnumMap iterates in enum declaration order, which
	 * sets the order of init calls and of keysList.
	 */
	private EnumMap<WeFiEventsLstnrType, WeFiEventsLstnr> m_evntHndlrs;
	/**
	 * Single live snapshot, updated in place by each refresh; listeners get it directly only in
	 * init, while events carry a shallowClone made in sendEvent.
	 */
	private final WeFiExtendedState m_state;
	/**
	 * Payload for event-specific values; nothing here clears a field after an event, so later
	 * clones still carry values set by earlier events.
	 */
	private EventsData m_eventsData;

	public EventsHandler()
	{
		m_evntHndlrs = new EnumMap<WeFiEventsLstnrType, WeFiEventsLstnr>(WeFiEventsLstnrType.class);
		m_state = new WeFiExtendedState();
		m_eventsData = new EventsData();
	}

	@Override
	public void init(EngineContext engnCtx)
	{
		m_engnCtx = engnCtx;
	}

	@Override
	public void onEngineInitComplete()
	{
		// The state is built first so that the traffic null checks and every listener's init see
		// current values.
		buildState();
		if (null == m_state.getInterfacesTraffic(WeFiDataConnectionType.MOBILE)
				|| null == m_state.getInterfacesTraffic(WeFiDataConnectionType.WIFI))
		{
			m_engnCtx.readInterfaceTrafficInfo();
		}
		if (null == m_state.getApplicationTraffic())
		{
			m_engnCtx.readApplicationsTrafficInfo();
		}
		// A listener whose init throws is reported and skipped, so the remaining listeners still
		// get init and the handler still becomes initialized.
		for (WeFiEventsLstnr lstnr : m_evntHndlrs.values())
		{
			try
			{
				lstnr.init(m_state);
			}
			catch (Throwable e)
			{
				final String helpfulString = BaseUtil.buildStr("init failed for ", lstnr);
				ErrorReportsMngr.errorReport(e, helpfulString);
			}
		}
		// Set only after all registered listeners got init; a listener added later is initialized
		// directly by add.
		m_engineInitCompleteCalled = true;
	}

	@Override
	public boolean isInitialized()
	{
		return m_engineInitCompleteCalled;
	}

	@Override
	public void onQuit()
	{
		// Refreshes state before QUIT, which sendEvent delivers on the calling thread rather than
		// on the pool.
		activateStateLogic();
		sendEvent(WeFiEvents.QUIT);
	}

	@Override
	public void onWiFiStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.WIFI_STATE);
	}

	@Override
	public void onServerStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.SERVER_STATE);
	}

	@Override
	public void onConnectionModeChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CONNECTION_MODE);
	}

	@Override
	public void onWiMaxStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.WIMAX_STATE);

	}

	@Override
	public void onCellDataActivityChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_DATA_ACTIVITY);
	}

	@Override
	public void onCellDataStateChanged()
	{
		// When cell data is CONNECTED, the mobile interface counters are read at once and a valid
		// reading is stored in the engine state before the refresh; other states read nothing.
		final WeFiCellDataState cellStt = m_engnCtx.osState().cellInfo().getCellDataState(); 
		TrafficMeasurement measure = null;
		boolean forcing = false;
		boolean valid = false;
		if (cellStt == WeFiCellDataState.CONNECTED)
		{
			// Force read cell traffic 
			measure = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
			valid = measure.isValid(); 
			if (valid)
			{
				m_engnCtx.engineState().addTrafficMeasurement(WeFiDataConnectionType.MOBILE, measure);
			}
		}
		// forcing equals valid when a reading was taken and is false otherwise; it only feeds the
		// log. Example: cell DISCONNECTED gives measure null, so forcing=false and valid=false.
		forcing = (measure != null) ? valid : false;  
		LOG.d("onCellDataStateChanged: forcing=", forcing, ", valid=", valid, ", cellStt=", cellStt, ", measure=", measure);

		activateStateLogic();
		sendEvent(WeFiEvents.CELL_DATA_STATE);

	}

	@Override
	public void onCellPhoneTypeChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELLPHONE_TYPE);
	}

	@Override
	public void onCellTypeChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_TYPE);
	}

	@Override
	public void onScreenStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.SCREEN_STATE);
	}

	@Override
	public void onServerConnectResult(boolean isSuccess)
	{
		// Stored before sendEvent so the cloned EventsData carries this result.
		m_eventsData.setSrvrConnectSuccess(isSuccess);
		activateStateLogic();
		sendEvent(WeFiEvents.SERVER_CONNECT_RESULT);
	}

	@Override
	public void onCellServiceStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_SERVICE_STATE);
	}

	@Override
	public void onAirplaneModeChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.AIRPLANE);
	}

	@Override
	public void onNewLocationFound()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.NEW_LOCATION_FOUND);
	}

	@Override
	public void onCellIdChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_ID);
	}

	@Override
	public void onCellLacChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_LAC);
	}

	@Override
	public void onCellSidChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_SID);
	}

	@Override
	public void onCellSignalStrengthChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.CELL_SIGNAL_STRENGTH);
	}

	@Override
	public void onBatteryStateChanged()
	{
		activateStateLogic();
		sendEvent(WeFiEvents.BATTERY_STATE);
	}

	@Override
	public void onForeignConnectionAttemptDetected(String foreignSsid, Bssid foreignBssid)
	{
		// No state refresh here: listeners get the snapshot from the last refresh, only with a new
		// id.
		m_eventsData.setForeignSsid(foreignSsid);
		m_eventsData.setForeignBssid(foreignBssid);
		sendEvent(WeFiEvents.FOREIGN_CONNECTION_ATTEMPT);
	}

	@Override
	public void onMeasurement(WeFiDataConnectionType measuredInterface)
	{
		// Only the interface traffic part of the snapshot is replaced; there is no full rebuild
		// for this event.
		cloneMeasurements(m_engnCtx.engineState().getAllTrafficData());
		m_eventsData.setMeasuredInterface(measuredInterface);
		sendEvent(WeFiEvents.MEASUREMENT);
	}

	@Override
	public void onUGMUpdateFinished(boolean tagSuccessfully)
	{
		activateStateLogic();
		// The order of refresh and flag store does not matter, since buildState does not touch
		// EventsData.
		m_eventsData.setUgmSuccess(tagSuccessfully);
		sendEvent(WeFiEvents.UGM_UPDATE_FINISHED);
	}

	@Override
	public void onConnectedPeersResult()
	{
		// A null peer list is passed on as null, while an empty list becomes a zero-length array
		// of MAC strings.
		if (null == m_engnCtx.engineState().connectedPeers())
		{
			m_state.setConnectedPeers(null);
		}
		else
		{
			ArrayList<Bssid> bLst = m_engnCtx.engineState().connectedPeers();
			String[] macLst = new String[bLst.size()];
			for (int i = 0; i < bLst.size(); i++)
			{
				macLst[i] = bLst.get(i).toString();
			}
			m_state.setConnectedPeers(macLst);
		}
		activateStateLogic();
		sendEvent(WeFiEvents.CONNECTED_PEERS);
	}

	@Override
	public void onScanReceived()
	{
		// The visible AP list is set only here from real scan data; a null or empty list becomes a
		// zero-length array. After it, only the active AP is refreshed, not the whole state.
		ArrayList<AccessPointItf> m_apLst = m_engnCtx.apMan().apList();
		WeFiAPInfo[] apLst;

		if (m_apLst != null && m_apLst.size() > 0)
		{
			apLst = new WeFiAPInfo[m_apLst.size()];

			int index = 0;
			WeFiAPInfo wefiAp;
			for (AccessPointItf ap : m_apLst)
			{
				wefiAp = General.cloneAccessPointItf(ap);
				apLst[index] = wefiAp;
				index++;
			}
		}
		else
		{
			apLst = new WeFiAPInfo[0];
		}
		m_state.setVisibleAPList(apLst);
		// set active ap
		setActiveAp();
		sendEvent(WeFiEvents.SCAN);
	}

	@Override
	public void onLatencyTestResult(WeFiDataConnectionType conType)
	{
		activateStateLogic();
		m_eventsData.setLatencyConType(conType);
		sendEvent(WeFiEvents.LATENCY);
	}

	@Override
	public void onFirstRunAfterCrash()
	{
		// Sent even before init completes, because sendEvent exempts this event.
		sendEvent(WeFiEvents.FIRST_RUN_AFTER_CRASH);
	}

	@Override
	public void onWeFiInitFailed(WeFiEventsInitFailedReason reason)
	{
		m_eventsData.setInitFailReason(reason);
		sendEvent(WeFiEvents.WEFI_INIT_FAILED);
	}

	@Override
	public void onProfilesChanged(WeFiApProfile[] changedProfiles)
	{
		m_eventsData.setChangedProfiles(changedProfiles);
		sendEvent(WeFiEvents.PROFILES_CHANGED);
	}

	/**
	 * Logs the engine context, rebuilds the snapshot and logs WiMax network info when present. An
	 * exception is reported and swallowed, so the caller's sendEvent still runs, possibly with a
	 * partly updated state.
	 */
	protected void activateStateLogic()
	{
		NetworkInfo wmx;
		try
		{
			logState(">WeFiState=");
			if (m_state != null)
			{
				buildState();
				wmx = null;
				WeFiWimaxInfo wimaxInfo = m_state.getWiMaxInfo();
				if (wimaxInfo != null)
				{
					wmx = wimaxInfo.getWimaxNetworkInfo();
				}
				if (wmx != null)
				{
					LOG.i(">WimaxState=", wmx);
				}
			}
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
			return;
		}
	}

	/**
	 * Space-separated types in enum order with a trailing space; empty string when no listener is
	 * registered.
	 */
	public String keysList()
	{
		StringBuilder res = new StringBuilder();
		for (WeFiEventsLstnrType type : m_evntHndlrs.keySet())
		{
			res.append(type.toString()).append(" ");
		}
		return res.toString();
	}

	@Override
	public void add(WeFiEventsLstnr lstnr)
	{
		LOG.d(this.getClass().getName(), ".add");
		m_evntHndlrs.put(lstnr.getType(), lstnr);
		// A listener added after initialization is given the live state at once, since
		// onEngineInitComplete will not run for it.
		if (isInitialized())
		{
			lstnr.init(m_state);
		}
		LOG.i("added ", lstnr.getType(), ", keys=", keysList());
	}

	@Override
	public void remove(WeFiEventsLstnr hndlr)
	{
		LOG.d(this.getClass().getName(), ".remove: keys=", keysList());
		// Removal goes by type, so passing any listener of a registered type removes the stored
		// one, even if it is another instance.
		if (null == hndlr)
		{
			LOG.e("EngineEventsHandlerList.remove: got null hndlr! ignoring remove...");
		}
		else
		{
			WeFiEventsLstnr removed = m_evntHndlrs.remove(hndlr.getType());
			if (null != removed)
			{
				LOG.i("IEngineEventsHandler ", removed.getType(), " removed successfully", ", keys=", keysList());
			}
			else
			{
				LOG.w("Could not remove IEngineEventsHandler ", hndlr.getType(), ", keys=", keysList());
			}
		}
	}

	/**
	 * Each TrafficData is copied into a measurement array wrapped in WeFiTrafficData; the
	 * measurement objects themselves are shared. On an exception the report is made and the
	 * previous interfaces traffic stays in the state.
	 */
	private void cloneMeasurements(ArrayList<TrafficData> trafficData)
	{
		try
		{
			WeFiTrafficData[] dataClone = new WeFiTrafficData[trafficData.size()];
			for (int i = 0; i < trafficData.size(); i++)
			{
				TrafficData currentTrafficData = trafficData.get(i);
				TrafficMeasurement[] msrs = new TrafficMeasurement[currentTrafficData.size()];
				currentTrafficData.toArray(msrs);
				dataClone[i] = new WeFiTrafficData(msrs);
			}
			// The data was shallow cloned
			m_state.setInterfacesTraffic(dataClone);
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * When WiFi is DISCONNECTED or DISABLED, the current active AP is saved as the previous one
	 * before being overwritten; in other states the previous AP is left as is. The new active AP
	 * is a clone, and when it has OPN info the realm info is looked up by realm id and attached to
	 * that clone.
	 */
	private void setActiveAp()
	{
		final WeFiAPInfo prevAp = m_state.getActiveAP();
		WiFiState wStt = m_engnCtx.osState().wifiState();
		if ((wStt == WiFiState.DISCONNECTED) || (wStt == WiFiState.DISABLED))
		{
			m_state.setPrevActiveAP(prevAp);
		}
		final WeFiAPInfo activeAp = General.cloneAccessPointItf(m_engnCtx.apMan().activeAp());
		if (null != activeAp)
		{
			// fill in the realm name
			WeFiOpnInfo opnInfo = activeAp.getOpnInfo();
			if (null != opnInfo)
			{
				final WeFiOpnRealmInfo opnRealmInfo = m_engnCtx.cpBridge().getRealmInfo(opnInfo.getRealmId());
				opnInfo.setRealmInfo(opnRealmInfo);
			}
		}
		m_state.setActiveAP(activeAp);
	}

	/**
	 * Rebuilds most snapshot fields from the engine context. Connected peers are only cleared here
	 * when null, because a non-null list is converted only by onConnectedPeersResult; likewise the
	 * visible AP list is only emptied here and filled only by onScanReceived.
	 */
	private void buildState()
	{
		setActiveAp();

		m_state.setStayingOnCell(m_engnCtx.engineState().stayingOnCell());

		// fill in the connection mode
		final WeFiConnectionModeType connectionMode  = m_engnCtx.currConnMode().type();
		m_state.setConnectionMode(connectionMode);

		// fill in the server state
		final WeFiServerState srvrState = CrossConversion.fromTServerTalkerProgress(m_engnCtx.engineState()
				.srvrState());
		m_state.setServerState(srvrState);

		// fill in the cp provisioning
		m_state.setUserId(m_engnCtx.cpBridge().userId());
		m_state.setWeFiDeviceId(m_engnCtx.cpBridge().clientId());

		// fill in the connections state
		final WeFiWiFiState wState = calcConnection();
		m_state.setWiFiState(wState);
		m_state.setAirplaneMode(m_engnCtx.osState().airplaneMode());
		m_state.setWeFiLocation(m_engnCtx.engineState().getLocation());

		// fill in screen state
		final boolean screenIsOn = m_engnCtx.osState().screenIsOn();
		m_state.setSceenIsOn(screenIsOn);

		// fill ConnectEndReason
		m_state.setConnectEndReason(m_engnCtx.engineState().connectEndReason());

		// fill ConnectedPeers
		if (null == m_engnCtx.engineState().connectedPeers())
		{
			m_state.setConnectedPeers(null);
		}

		// latency measurement
		m_state.setLatency(m_engnCtx.engineState().latency());

		m_state.setInetRes(m_engnCtx.engineState().inetRes());

		if(m_engnCtx.apMan().apList() == null || m_engnCtx.apMan().apList().size()==0)
		{
			// prevent case that null is return so the sdk will have empty list to iterate with
			m_state.setVisibleAPList(new WeFiAPInfo[0]);
		}
		
		m_state.setBatteryInfo(m_engnCtx.osState().batteryInfo());

		m_state.setWiMaxInfo(m_engnCtx.osState().wimaxInfo());

		// Set supported location providers
		m_state.setLocationProviders(SingleServiceContext.getInstance().locationProviders());

		m_state.setActiveCell(m_engnCtx.osState().cellInfo());

		cloneWiFiAvailability();

		// Set home affinity.
		m_state.setHomeAffinityDefined(m_engnCtx.cpBridge().wasHomeAffinityDefined());

		//update Policy Id in state
		m_state.setPolicyId(EnginePrefs.getInstance().getWfPolicyId());

		setRealmListSize();

		m_state.setLastSuspendTime(EnginePrefs.getInstance().getWfAutomaticWiFiOnSuspendTime());

		// The engine context text is stored only while the tech application flag is set; otherwise
		// any earlier value stays in the state.
		if(EnginePrefs.getInstance().getIsTechApplicationActive())
		{
			m_state.setEngineContextData(m_engnCtx.toString());
		}

		m_state.setInstallationTag(EnginePrefs.getInstance().getInstallationTag());

	}

	/**
	 * A null realm list is reported as size 0.
	 */
	private void setRealmListSize()
	{
		List<WfOpnRealmItf> wfOpnRealmList = m_engnCtx.cpBridge().getRealms();
		if(wfOpnRealmList != null)
		{
			m_state.setRealmListSize(wfOpnRealmList.size());
		}
		else
		{
			m_state.setRealmListSize(0);
		}
	}

	/**
	 * Stores the converted most important availability together with a clone of the recommended
	 * access point.
	 */
	private void cloneWiFiAvailability()
	{
		WfWiFiAvailabilityItf wiFiAvailabilityItf = m_engnCtx.cpBridge().getWiFiAvailability();
		m_state.setWiFiAvailability(CrossConversion.fromTWiFiAvailability(wiFiAvailabilityItf.MostImportant()),
				General.cloneAccessPointItf(wiFiAvailabilityItf.RecommendedAccessPoint()));
	}

	private void logState(String preText)
	{
		LOG.i(preText, m_engnCtx);
	}

	/**
	 * Maps the OS WiFi state, internet check result and connection mode to the SDK WiFi state.
	 * Examples: CONNECTED with WF_CHECK_IN_PROGRESS gives CHECKING_INTERNET; DISCONNECTED gives
	 * SEARCHING in AUTO_ON_SCRN_ON mode and IDLE otherwise. A null OS state returns UNKNOWN with
	 * no log.
	 */
	private WeFiWiFiState calcConnection()
	{
		final WiFiState wState = m_engnCtx.osState().wifiState();
		final WeFiInternetStatus inetRes = m_engnCtx.engineState().inetRes();
		final boolean autoMode = (m_engnCtx.currConnMode().type() == WeFiConnectionModeType.AUTO_ON_SCRN_ON);
		WeFiWiFiState result = WeFiWiFiState.UNKNOWN;

		if (null != wState)
		{
			switch (wState)
			{
				case ASSOCIATING:
				{
					// WiFi is in the process of associating with an access point.
					result = WeFiWiFiState.ASSOCIATING;
					break;
				}
				case CONNECTED:
				{
					// WiFi is associated with an access point.
					switch (inetRes)
					{
						case WF_INTERNET_UNKNOWN:
						case WF_CAPTIVE:
						case WF_NO_INTERNET:
						case WF_WISPR_NO_CREDENTIALS:
						case WF_WISPR_WRONG_CREDENTIALS:
						case WF_WISPR_FAILED_LOGIN:
						case WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
						{
							// No Internet available
							result = WeFiWiFiState.NO_INTERNET;
							break;
						}
						case WF_CHECK_IN_PROGRESS:
						{
							// Still checking if Internet is available
							result = WeFiWiFiState.CHECKING_INTERNET;
							break;
						}
						case WF_INTERNET_VERIFIED:
						{
							// Internet is available
							result = WeFiWiFiState.INTERNET;
							break;
						}
						// An unlisted internet result leaves the state UNKNOWN and logs a warning.
						default:
						{
							LOG.w("Unsupported internet result: ", inetRes);
							break;
						}
					}
					break;
				}
				case DISABLED:
				{
					result = WeFiWiFiState.DISABLED;
					break;
				}
				case DISABLING:
				{
					result = WeFiWiFiState.DISABLING;
					break;
				}
				case DISCONNECTED:
				case DISCONNECTING:
				{
					// WiFi is in the process of disconnecting from the current access point or is disconnected.
					if (autoMode)
					{
						result = WeFiWiFiState.SEARCHING;
					}
					else
					{
						result = WeFiWiFiState.IDLE;
					}
					break;
				}
				case ENABLING:
				{
					result = WeFiWiFiState.ENABLING;
					break;
				}
				case OBTAINING_IPADDR:
				{
					// The device is obtaining an IP Address and it is in the DHCP Phase (not in disabled, connected or disconnecting)
					result = WeFiWiFiState.DHCP_PHASE;
					break;
				}
				case UNKNOWN:
				{
					result = WeFiWiFiState.UNKNOWN;
					break;
				}
				default:
					break;
			}
			LOG.d("calcConnection: result=", result, ", wState=", wState, ", inetRes=", inetRes, ", autoMode=", String.valueOf(autoMode));
		}
		return result;
	}

	private void sendEvent(WeFiEvents event)
	{
		// Before initialization only init-failure and crash-recovery events go through; all others
		// are logged and dropped.
		if (false == isInitialized() && !event.equals(WeFiEvents.WEFI_INIT_FAILED)
				&& !event.equals(WeFiEvents.FIRST_RUN_AFTER_CRASH))
		{
			LOG.i("events handler not initiliazed - ignoring: ", event);
		}
		else
		{
			// The id is raised on the live state before cloning, so each sent event carries a new
			// id, and dropped events do not consume one.
			m_state.increaseID();
			final WeFiExtendedState clonedState = m_state.shallowClone();
			final EventsData clonedData = m_eventsData.shallowClone();
			// The clones keep later refreshes of the top-level fields out of this event, but the
			// live listener map is passed, not a copy.
			WeFiRunnable eventsSender = new EventsSender(event, clonedState, clonedData, m_evntHndlrs);
			// QUIT runs on the calling thread, so it is handed to listeners before onQuit returns,
			// and a failure is only logged. Other events go to the thread pool, and sendEvent
			// returns without waiting.
			if (event.equals(WeFiEvents.QUIT))
			{
				try
				{
					eventsSender.onRun();
				}
				catch (Exception e)
				{
					LOG.e("failed to send quit event to handlers, exception:", e);
				}
			}
			else
			{
				eventsSender.submitOnThreadPool();
			}
		}
	}

	@Override
	public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance, long version, String title, String description, int sizeInBytes)
	{
		// All update details are stored together so the single VERSION_UPDATE_READY event carries
		// the full set.
		m_eventsData.setVersionUpdateFullPath(fullPath);
		m_eventsData.setVersionUpdateNumber(version);
		m_eventsData.setVersionUpdateTitle(title);
		m_eventsData.setVersionUpdateDescription(description);
		m_eventsData.setVersionUpdateSize(sizeInBytes);
		m_eventsData.setUpdateImportance(importance);
		sendEvent(WeFiEvents.VERSION_UPDATE_READY);
	}

	@Override
	public void onSettingChanged(SettingsProperties property, WeFiSettingsData data)
	{
		m_eventsData.setSettingProperty(property);
		m_eventsData.setSettingData(data);
		sendEvent(WeFiEvents.SETTINGS_CHANGE);
	}

	@Override
	public void onDataAvailableChanged()
	{
		activateStateLogic();
		// A data availability change is refreshed and sent as MOBILE_DATA_ENABLED.
		sendEvent(WeFiEvents.MOBILE_DATA_ENABLED);
	}

	@Override
	public void onApAffinityChanged(WeFiApAffinity newAffinity)
	{
		m_eventsData.setNewAffinity(newAffinity);
		sendEvent(WeFiEvents.AP_AFFINITY_CHANGED);
	}

	@Override
	public void onStatisticEventSent(WeFiStatEventsITF statEvent)
	{
		m_eventsData.setStatisticEvent(statEvent);
		sendEvent(WeFiEvents.STATISTICS_EVENT);
	}

	@Override
	public void onCommCacheDowloadStart()
	{
		sendEvent(WeFiEvents.COMM_CACHE_DOWNLOAD_STARTED);
	}

	@Override
	public void onCommCacheAllDowloadComplete(TCommCacheDownloadResult result)
	{
		// The download result is stored before sending so the cloned payload carries it.
		m_eventsData.setCacheRes(result);

		sendEvent(WeFiEvents.COMM_CACHE_DOWNLOAD_COMPLETED);

	}

	@Override
	public void CommCache_OnDowloadComplete(String fileName, String fullPath, String httpResultStr)
	{
		LOG.d("eventsHandler.CommCache_OnDowloadComplete: fileName=", fileName);
		// set data
		m_eventsData.setCommCacheFileName(fileName);
		m_eventsData.setCommCacheFullPath(fullPath);	
		m_eventsData.setCommCacheHttpResult(httpResultStr);	
		sendEvent(WeFiEvents.COMM_CACHE_FILE_DOWNLOAD_RESULT);
	}

	@Override
	public void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> wefiOpnRealmList) 
	{
		m_eventsData.setWefiOpnRealmList(wefiOpnRealmList);
		sendEvent(WeFiEvents.REALM_LIST_UPDATE); 
	}

	@Override
	public void onAppTrafficMeasurement()
	{
		// Only application traffic is replaced, with no full rebuild; the value comes straight
		// from the engine context.
		m_state.setApplicationTraffic(m_engnCtx.getAppTrafficData());		
		sendEvent(WeFiEvents.APP_TRAFFIC_MEASUREMENT);
	}
}
