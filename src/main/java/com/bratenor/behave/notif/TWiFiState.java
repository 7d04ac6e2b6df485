/*
 * Four Wi-Fi states: off, on, connected, and connected externally.
 */
package com.bratenor.behave.notif;

public enum TWiFiState
{
	EWiFiOff,
	EWiFiOn,
	EWiFiConnected,
	EWiFiConnectedExternally
}
