/*
 * Holds carrier threshold settings as plain fields with getters and setters: a receive threshold
 * and its time, a latency threshold and its time, and a monitor mode. Set values are stored
 * without any checks.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.ProvisionClientMode;

public class CarrierConfiguration {

	//default timeout to wait, 55 sec
	protected static final long MIN_LATENCY_TIME_INTERVAL = 55 * 1000;
	private long m_rxTrsh;
	private long m_rxTrshTime;
	private long m_latencyTrsh;
	/**
	 * Defaults to MIN_LATENCY_TIME_INTERVAL, 55 000 ms, while the other numeric fields start at 0.
	 */
	private long m_latencyTrshTime = MIN_LATENCY_TIME_INTERVAL;
	/**
	 * Stays DONT_CARE until setMonitorState is called.
	 */
	private ProvisionClientMode m_monState = ProvisionClientMode.DONT_CARE;

	public void setRxTrsh(long rxTrsh) {
		m_rxTrsh = rxTrsh;
	}

	public long rxTrsh() {
		return m_rxTrsh;
	}

	public void setRxTrshTime(long rxTrshTime) {
		m_rxTrshTime = rxTrshTime;
	}

	public long rxTrshTime() {
		return m_rxTrshTime;
	}

	public void setLatencyTrsh(long latencyTrsh) {
		m_latencyTrsh = latencyTrsh;
	}

	public long LatencyTrsh() {
		return m_latencyTrsh;
	}

	public void setLatencyTrshTime(long latencyTrshTime) {
		m_latencyTrshTime = latencyTrshTime;
	}

	public long LatencyTrshTime() {
		return m_latencyTrshTime;
	}

	public void setMonitorState(ProvisionClientMode monState) {
		m_monState = monState;
	}

	public ProvisionClientMode getMonitorMode() {
		return m_monState;
	}

}
