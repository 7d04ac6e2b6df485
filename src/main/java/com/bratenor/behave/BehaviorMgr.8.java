package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.behave.notif.FavoriteSpotPopup;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.NotificationClicked;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.ProfileChange;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.behave.notif.UgmSelection;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfUxtItf;
import java.util.ArrayList;
import wefi.cl.CnrScan;

/**
 * Turns behaviour notifications into measurement updates and stored events. Shared state, mEvent
 * in particular, is only touched inside synchronized(this). Handlers return 0 on success and -1
 * when the notification could not be applied.
 */
class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf,
		WfTimePollingThreadObserverItf, WfAsyncItf {

	private IncompleteMeasurements mIncompleteMeasurements;

	private WfUxtItf mUxt;

	private WifiMeasurement mWiFiMeasurement = null;

	private CellMeasurement mCellMeasurement = null;

	private WimaxMeasurement mWimaxMeasurement = null;

	/**
	 * Scratch event reused by every handler. InitEvent, the field assignments and StoreEvent must
	 * run as one unit under the lock, or two handlers would mix their fields.
	 */
	private Event mEvent = null;

	private int Handle_CALLSBACK(TopologySucceeded notif) {

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Topology succeeded");

		// The access-point data is fetched before taking the lock, so that call does not run while
		// this object's monitor is held.
		if (InCellMeasurement() || InWifiMeasurement()) {
			BehaviorApProviderDataItf data = WfBehaveMeta
					.GetAccessPointData_CALLSBACK(false);
			ArrayList<CnrScan> scanList = data.GetApList();

			synchronized (this) {
				MsrBase msr = null;

				// Each measurement is checked again under the lock, and more than one branch can
				// run. The same scan list is applied to each open measurement, which is then
				// stored as temp.
				if (InCellMeasurement()) {
					msr = mCellMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempCell();
				}
				if (InWimaxMeasurement()) {
					msr = mWimaxMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempWimax();
				}
				if (InWifiMeasurement()) {
					msr = mWiFiMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempWiFi();
				}
			}
		}

		return 0;
	}

	// ---------------------------------------------------------

	private ConnMeasurement ConnMeasurementByConnType(TConnType connType) {
		// Returns null for any other connection type, and also when the matching measurement field
		// is null.
		ConnMeasurement conn = null;

		switch (connType) {
		case CNT_WIFI:
			conn = mWiFiMeasurement;
			break;
		case CNT_CELL:
			conn = mCellMeasurement;
			break;
		case CNT_WIMAX:
			conn = mWimaxMeasurement;
			break;
		default:
			conn = null;
			break;
		}

		return conn;
	}

	private int Handle(Latency notif) {
		TConnType connType = notif.ConnType();
		long lat = notif.MilliSeconds();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("Latency: connType=")
							.append(WfEnumToString.ConnTypeStr(connType))
							.append(", milli=").append(notif.MilliSeconds()));
		synchronized (this) {
			// Latencies that do not fit into 31 bits are stored as -1
			int latency;
			// Nonzero when any bit from 31 up is set, including the sign bit of a negative value.
			// For example, 2147483647 is kept, while 2147483648 and -5 both become -1.
			long HighWordLatency = lat & (~((long) 0x7fffffff));
			if (0 == HighWordLatency) {
				latency = (int) lat;
			} else {
				latency = -1;
			}
			ConnMeasurement conn = ConnMeasurementByConnType(connType);
			// The latency is dropped and -1 returned; nothing is stored.
			if (null == conn) {
				// MUST not happen
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr",
							new StringBuilder(
									"Cannot handle latency for connection type ")
									.append(WfEnumToString.ConnTypeStr(connType)));
				return -1;
			}
			LayerTwoConn layerTwoSession = mIncompleteMeasurements
					.SessionByConnType(connType);
			// Without an open layer-two session for this type, the latency is neither stored nor
			// averaged.
			if (null != layerTwoSession) {
				boolean noError = true;
				if (InConnMeasurement(conn)) {

					// Only the first latency is kept in the measurement
					boolean toStore = false;

					// -1 marks a measurement with no latency yet. An overflowed latency is itself
					// stored as -1, so a later latency can still replace it.
					if (-1 == conn.latency) {
						conn.latency = latency;
						toStore = true;
					}

					// If storing fails, conn.latency keeps the new value, but the session average
					// is not updated and the method returns -1.
					if (toStore) {
						if (0 != mIncompleteMeasurements
								.StoreTempByConnType(conn, connType))
							noError = false;
					}
					if (noError) {
						layerTwoSession.AddLatencyToAverage(latency);
						return 0;
					} else if (WfLog.mLevel >= 4) {
						WfLog.Debug("BehaviorMgr",
								new StringBuilder(
										"Storing temp measurements failed for connection type ")
										.append(WfEnumToString
												.ConnTypeStr(connType)));
					}

				} else {
					if (WfLog.mLevel >= 4) {
						WfLog.Debug("BehaviorMgr",
								new StringBuilder(
										"Received latency for unconnected ")
										.append(WfEnumToString
												.ConnTypeStr(connType))
										.append(" connection. Ignored."));
					}
				}
			} else {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr",
							new StringBuilder(
									"No temp measurements for connection type ")
									.append(WfEnumToString
											.ConnTypeStr(connType)));
				}
			}
		}

		return -1;
	}

	/**
	 * Splits the current Wi-Fi session in two at localTime. mWiFiMeasurement must be non-null.
	 * Everything the reconnection needs is read before the disconnection handler runs, so it does
	 * not depend on what that handler leaves behind.
	 */
	private void PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		LayerTwoConn wifiSession = mIncompleteMeasurements.mWiFiSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		// The totals are taken before the disconnection and handed to the new session.
		Traffic wifiTraffic = wifiSession.GetTotal();
		Traffic wefiTraffic = wefiSession.GetTotal();

		long cnr = mWiFiMeasurement.GetCnr();
		Bssid bssid = mWiFiMeasurement.GetBssid();
		Ssid ssid = mWiFiMeasurement.GetSsid();
		int rssi = mWiFiMeasurement.startRssi;
		TProfileStatus profileStatus = mWiFiMeasurement.ProfileStatus();
		ConnMeasurement conn = mWiFiMeasurement;
		boolean connectedToTheInternet = conn.InetConnected();

		// 1. perform virtual disconnection
		WiFiNetworkDisconnected notif = new WiFiNetworkDisconnected(localTime,
				reason);
		notif.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif);

		// Wi-Fi reconnects only if the measurement was connected to the internet. Cell and Wimax
		// always reconnect.
		if (connectedToTheInternet) {
			// 2. perform virtual connection
			NaiveAccessPoint accessPoint = NaiveAccessPoint.Create(bssid, cnr,
					ssid, TEncMode.ENC_UNKNOWN, rssi, profileStatus);
			AccessPointItf ap = accessPoint;
			HandleWiFiNetworkConnected_CALLSBACK(localTime, ap,
					wifiTraffic, wefiTraffic, TVirtualSession.VS_VIRTUAL_SESSION);
		}
	}

	/**
	 * Same split as for Wi-Fi. The running cell and WeFi traffic totals become the starting
	 * counters of the new virtual session.
	 */
	private void PerformCellVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		Traffic wefiTraffic = wefiSession.GetTotal();
		Traffic cellTraffic = cellSession.GetTotal();
		long rx = cellTraffic.mRx;
		long tx = cellTraffic.mTx;

		// 1. perform virtual disconnection
		CellNetworkDisconnected notif1 = new CellNetworkDisconnected(localTime,
				reason);
		notif1.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif1);

		// 2. perform virtual connection
		CellNetworkConnected notif2 = new CellNetworkConnected(localTime, rx,
				tx, wefiTraffic.mRx, wefiTraffic.mTx);
		notif2.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif2);
	}

	/**
	 * Same split for Wimax, carrying over the Wimax and WeFi traffic totals.
	 */
	private void PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		LayerTwoConn wimaxSession = mIncompleteMeasurements.mWimaxSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		Traffic wefiTraffic = wefiSession.GetTotal();
		Traffic wimaxTraffic = wimaxSession.GetTotal();
		long rx = wimaxTraffic.mRx;
		long tx = wimaxTraffic.mTx;

		// 1. perform virtual disconnection
		WimaxNetworkDisconnected notif1 = new WimaxNetworkDisconnected(
				localTime, reason);
		notif1.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif1);

		// 2. perform virtual connection
		WimaxNetworkConnected notif2 = new WimaxNetworkConnected(localTime, rx,
				tx, wefiTraffic.mRx, wefiTraffic.mTx);
		notif2.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif2);
	}

	// -------------------------------------------------

	private int Handle(FavoriteSpotPopup notif) {
		long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		String bssidString;
		// A null BSSID or SSID is recorded as WfStringUtils.NullString() rather than left unset.
		if (null != bssid) {
			bssidString = bssid.toStringNoSep();
		} else {
			bssidString = WfStringUtils.NullString();
		}

		String ssidString;
		if (null != ssid) {
			ssidString = ssid.toString();
		} else {
			ssidString = WfStringUtils.NullString();
		}

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", new StringBuilder("FavoriteSpotPopup: cnr=")
					.append(cnr).append(",").append(bssidString).append(",")
					.append(ssidString));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_USER_FAVORITE_SPOT_POPUP);
			mEvent.cnr = cnr;
			mEvent.strParam1 = bssidString;
			mEvent.ssid = ssidString;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(WeFiAttemptToTurnWiFiOn notif) {
		// The reason is a bit field, which is why it is logged in hex.
		int reason = notif.ReasonBitField();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder(
							"WeFiAttemptToTurnWiFiOn: reason=")
							.append(Integer.toHexString(reason)));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON);
			mEvent.intParam1 = reason;
			StoreEvent(notif);
		}
		return 0;
	}

	private void LogNotificationClicked(NotificationClicked notif) {
		if (WfLog.mLevel >= 4) {
			StringBuilder str = new StringBuilder("NotificationClicked: ");
			str.append("type=").append(notif.GetNotifClickType());

			LogCnrEventBase(str, notif);
		}
	}

	private int Handle(NotificationClicked notif) {
		LogNotificationClicked(notif);

		synchronized (this) {
			TNotifClickType notifType = notif.GetNotifClickType();

			InitEvent(notif, TRecType.RTP_NOTIFICATION_CLICKED);
			SetCnrEvent(notif);

			mEvent.intParam1 = notifType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(ProfileChange notif) {
		TRecType recType = notif.RecType();
		long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		TProfileCreator creator = notif.GetCreator();
		TEncMode encMode = notif.GetEncMode();
		long connectionId = notif.GetConnectionId();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("ProfileChange: type=").append(recType)
							.append(",cnr=").append(cnr).append(",bssid=")
							.append(bssid == null ? "null" : bssid.toString())
							.append(",ssid=")
							.append(ssid == null ? "null" : ssid.toString())
							.append(",creator=").append(creator)
							.append(",connId=").append(connectionId));

		synchronized (this) {
			InitEvent(notif, recType);
			mEvent.cnr = cnr;
			mEvent.intParam1 = encMode.FromEnumToInt();
			// failReason is reused here to carry the profile creator code.
			mEvent.failReason = creator.FromEnumToInt();
			mEvent.connectionId = connectionId;
			// A null SSID or BSSID leaves the field as InitEvent set it.
			if (null != ssid)
				mEvent.ssid = ssid.toString();
			if (null != bssid)
				mEvent.strParam1 = bssid.toStringNoSep();

			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(WeFiAttemptToTurnWiFiOff notif) {
		int reason = notif.ReasonBitField();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder(
							"WeFiAttemptToTurnWiFiOff: reason=")
							.append(Integer.toHexString(reason)));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF);
			mEvent.intParam1 = reason;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(TrafficLimitExceeded notif) {
		TTrafficLimit limitType = notif.GetLimitType();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("TrafficLimitExceeded: type=")
							.append(limitType.FromEnumToInt()));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_TRAFFIC_LIMIT_EXCEEDED);
			mEvent.intParam1 = limitType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(UxtMeasurementsDeleted notif) {
		TUxtDeleteReason deleteReason = notif.GetDeleteReason();
		int deletedFileCount = notif.GetdeletedFileCount();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("UxtMeasurementsDeleted: reason=")
							.append(deleteReason.FromEnumToInt())
							.append(", count=").append(deletedFileCount));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_UXT_MEASUREMENTS_DELETED);
			mEvent.intParam1 = deleteReason.FromEnumToInt();
			// failReason is reused here to carry the number of deleted files.
			mEvent.failReason = deletedFileCount;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(OpnLoginSuccessful notif) {
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		String bssidString;
		if (null != bssid) {
			bssidString = bssid.toStringNoSep();
		} else {
			bssidString = WfStringUtils.NullString();
		}

		String ssidString;
		if (null != ssid) {
			ssidString = ssid.toString();
		} else {
			ssidString = WfStringUtils.NullString();
		}

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("OpnLoginSuccessful: bssid=")
							.append(bssidString).append(",ssid=")
							.append(ssidString));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_SUCCESSFUL_LOGIN_TO_OPN);
			mEvent.strParam1 = bssidString;
			mEvent.ssid = ssidString;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(OpnConnectFailed notif) {
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		int wisprStatus = notif.GetWisprStatus();
		TOpnConnectFailReason failReason = notif.GetFailReason();

		// bssid, ssid and failReason are dereferenced without a check, so they must be non-null.
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("OpnConnectFailed: bssid=")
							.append(bssid.toString()).append(",ssid=")
							.append(ssid.toString()).append(",wispr=")
							.append(wisprStatus).append(",reason=")
							.append(failReason.FromEnumToInt()));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_FAILED_TO_CONNECT_TO_OPN);
			mEvent.strParam1 = bssid.toStringNoSep();
			mEvent.ssid = ssid.toString();
			mEvent.intParam1 = wisprStatus;
			mEvent.failReason = failReason.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(UgmSelection notif) {
		Ssid ssid = notif.GetSsid();
		long cnr = notif.Cnr();
		TUgmType ugmType = notif.UgmType();

		// ssid must be non-null; it is dereferenced for logging and for the event.
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("UgmSelection: ssid=")
							.append(ssid.toString()).append(",cnr=")
							.append(cnr).append(",type=").append(ugmType));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_CLIENT_UGM_SELECTION);
			mEvent.ssid = ssid.toString();
			mEvent.cnr = cnr;
			mEvent.intParam1 = ugmType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(ServerTalkStatus notif) {
		TServerTalkStatus status = notif.Status();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("ServerTalkStatus: status=")
							.append(WfEnumToString.ServerTalkStatusStr(status)));

		// No event is stored; only the server-talk status is updated.
		synchronized (this) {
			UpdateServerTalkStatus(status);
		}

		return 0;
	}

	private int Handle(WimaxRssiChanged notif) {
		int rssi = notif.GetRssi_dBm();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("WimaxRssiChanged: rssi=").append(rssi));

		synchronized (this) {
			HandleWimaxRssiChanged(rssi);
		}

		return 0;
	}

	private int Handle(CustomCounterOperation notif) {
		long localTime = notif.LocalTimeMsSince1970();
		String organizationId = notif.GetOrganizationKey();
		String counterName = notif.GetCounterName();
		TCounterOperation operation = notif.GetOperation();
		long valueDiff = notif.GetValue();

		// No lock is taken and no event is recorded. The counter is kept by mUxt, which returns
		// the value after the operation.
		long newValue = mUxt.OnCustomCounterOperation(localTime, organizationId,
				counterName, operation, valueDiff);

		// The resulting counter value is handed back through the notification
		CustomCounterOperation nonConstNotif = notif;
		nonConstNotif.SetUpdatedValue(newValue);

		return 0;
	}

	private int Handle(WifiRssiChanged notif) {
		long localTime = notif.LocalTimeMsSince1970();
		int rssi = notif.GetRssi_dBm();

		// Logged only at noise level 5, unlike the other handlers, which log at level 4.
		if (WfLog.mLevel >= 5)
			WfLog.Noise("BehaviorMgr",
					new StringBuilder("WifiRssiChanged: rssi=").append(rssi));

		synchronized (this) {
			HandleWifiRssiChanged(localTime, rssi);
		}

		return 0;
	}

}
