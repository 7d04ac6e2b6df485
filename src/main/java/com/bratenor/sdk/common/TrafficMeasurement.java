package com.bratenor.sdk.common;

/**
 * Received and sent byte counts of one interface or application, taken at one time. A count not
 * read is NOT_MEASURED.
 */
public class TrafficMeasurement extends WeFiParcelable
{
	/** The count of a direction that was not read. */
	public static final long NOT_MEASURED = -1;

	private long m_rxBytes = NOT_MEASURED;
	private long m_txBytes = NOT_MEASURED;
	private long m_measureTimeMillis;

	public TrafficMeasurement() {
	}

	public TrafficMeasurement(TrafficMeasurement other) {
		m_rxBytes = other.m_rxBytes;
		m_txBytes = other.m_txBytes;
		m_measureTimeMillis = other.m_measureTimeMillis;
	}

	/**
	 * True once both counts were read.
	 */
	public boolean isValid() {
		return m_rxBytes >= 0 && m_txBytes >= 0;
	}

	public long getRxBytes() {
		return m_rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		m_rxBytes = rxBytes;
	}

	public long getTxBytes() {
		return m_txBytes;
	}

	public void setTxBytes(long txBytes) {
		m_txBytes = txBytes;
	}

	public long getMeasureTimeMillis() {
		return m_measureTimeMillis;
	}

	public void setMeasureTimeMillis(long measureTimeMillis) {
		m_measureTimeMillis = measureTimeMillis;
	}

	@Override
	public String toString() {
		return "rx=" + m_rxBytes + ",tx=" + m_txBytes + ",time=" + m_measureTimeMillis;
	}
}
