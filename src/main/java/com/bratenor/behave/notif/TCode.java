/*
 * Identifies the kind of each notification. Each notification class here passes exactly one of
 * these constants to its BaseNotif constructor; for example, Latency passes ELatency and
 * CellNetworkDisconnected passes ECellNetworkDisconnected.
 */
package com.bratenor.behave.notif;

public enum TCode
{
	/**
	 * Declaration order fixes ordinal() and the order of values(). Inserting a constant in the
	 * middle shifts every later ordinal wherever those are relied on.
	 */
	EApStart,
	EBandwidth,
	EBehaviorReportDone,
	ECellNetworkConnected,
	ECellNetworkDecidedByWeFi,
	ECellNetworkDisconnected,
	ECellTechChanged,
	ECustomCounterOperation,
	ECnrChange,
	ECnuChange,
	EConnectedDevices,
	EConnectedPeers,
	ELatency,
	EPremiumLoginFailure,
	EPremiumLoginSuccess,
	ESyncTime,
	ETrafficCell,
	ETrafficWiFi,
	ETrafficOther,
	ETrafficWimax,
	ETrafficApplications,
	ECellRssiChanged,
	EWiFiRssiChanged,
	EWimaxRssiChanged,
	EWeFiConnectingResult,
	EWeFiShutdown,
	EWeFiStart,
	EWeFiStartsConnecting,
	EWeFiVersionUpdate,
	EWiFiNetworkConnected,
	EWiFiNetworkDisconnected,
	EWimaxNetworkConnected,
	EWimaxNetworkDisconnected,
	ESimpleEvent,
	ECnrEventInternetVerificationResult,
	EFavoriteSpotPopup,
	EWeFiAttemptToTurnWiFiOn,
	EWeFiAttemptToTurnWiFiOff,
	ENotificationClicked,
	EProfileChange,
	ETopologySucceeded,
	ETrafficLimitExceeded,
	EOpnConnectFailed,
	EOpnLoginSuccessful,
	EUgmSelection,
	EUxtMeasurementDeleted,
	EServerTalkStatus
}
