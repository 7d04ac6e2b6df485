package com.bratenor.sdk.common;

import android.net.NetworkInfo;

/**
 * WiMAX network state as the connectivity manager reports it.
 */
public class WeFiWimaxInfo extends WeFiParcelable
{
	private transient NetworkInfo m_wimaxNetworkInfo;

	public WeFiWimaxInfo() {
	}

	public WeFiWimaxInfo(NetworkInfo wimaxNetworkInfo) {
		m_wimaxNetworkInfo = wimaxNetworkInfo;
	}

	public NetworkInfo getWimaxNetworkInfo() {
		return m_wimaxNetworkInfo;
	}

	public void setWimaxNetworkInfo(NetworkInfo wimaxNetworkInfo) {
		m_wimaxNetworkInfo = wimaxNetworkInfo;
	}

	public boolean wimaxConnected() {
		return m_wimaxNetworkInfo != null && NetworkInfo.State.CONNECTED.equals(m_wimaxNetworkInfo.getState());
	}

	/**
	 * Why the WiMAX connection ended: SUCCESS while connected, SERVICE_DEGRADATION after a failed
	 * connection, else UNKNOWN.
	 */
	public WeFiConnectEndReason getDisconnectReason() {
		if (m_wimaxNetworkInfo == null)
			return WeFiConnectEndReason.UNKNOWN;
		if (NetworkInfo.State.CONNECTED.equals(m_wimaxNetworkInfo.getState()))
			return WeFiConnectEndReason.SUCCESS;
		if (NetworkInfo.DetailedState.FAILED.equals(m_wimaxNetworkInfo.getDetailedState()))
			return WeFiConnectEndReason.SERVICE_DEGRADATION;
		return WeFiConnectEndReason.UNKNOWN;
	}

	public void shallowCloneInto(WeFiWimaxInfo into) {
		if (into != null)
			into.m_wimaxNetworkInfo = m_wimaxNetworkInfo;
	}

	@Override
	public String toString() {
		return String.valueOf(m_wimaxNetworkInfo);
	}
}
