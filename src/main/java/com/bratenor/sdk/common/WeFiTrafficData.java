package com.bratenor.sdk.common;

/**
 * The latest traffic measurements of one interface, oldest first.
 */
public class WeFiTrafficData extends WeFiParcelable
{
	private TrafficMeasurement[] m_measurements;

	public WeFiTrafficData(TrafficMeasurement[] measurements) {
		m_measurements = measurements;
	}

	/**
	 * Null when there are no measurements.
	 */
	public TrafficMeasurement getLastMeasurement() {
		if (m_measurements == null || m_measurements.length == 0)
			return null;
		return m_measurements[m_measurements.length - 1];
	}
}
