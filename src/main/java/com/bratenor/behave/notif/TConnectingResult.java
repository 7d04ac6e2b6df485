/*
 * Outcome of connecting: a failure, or internet found on Wi-Fi or on cell.
 */
package com.bratenor.behave.notif;

public enum TConnectingResult
{
	EFail,
	EInternetFoundOnWiFi,
	EInternetFoundOnCell
}
