package com.bratenor.sdk.common;

import android.net.ConnectivityManager;

/**
 * Data interface of a connection. The value is the matching ConnectivityManager network type.
 */
public enum WeFiDataConnectionType
{
	MOBILE(ConnectivityManager.TYPE_MOBILE),
	WIFI(ConnectivityManager.TYPE_WIFI),
	WIMAX(ConnectivityManager.TYPE_WIMAX);

	private final int m_Value;

	WeFiDataConnectionType(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}
}
