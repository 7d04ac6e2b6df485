/*
 * Keeps the latest traffic measurements, oldest first, and decides from them whether received
 * traffic is low enough to allow switching. While entries arrive through add, at most five are
 * kept, index 0 is the oldest and the last index is the newest. RxThresholdAllowsSwitching
 * compares the receive rate over about the last rxTresholdTime milliseconds with a Kbit/s limit.
 */
package com.bratenor.engine;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.TrafficMeasurement;

import java.util.ArrayList;

public class TrafficData extends ArrayList<TrafficMeasurement> {

	private static final long serialVersionUID = 7010872814825448326L;
	protected final static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.Engine);
	/**
	 * Size of the history; also passed to ArrayList as the initial capacity.
	 */
	private static final int m_trafficHistoryLength = 5;

	public TrafficData() {
		super(m_trafficHistoryLength);
	}

	@Override
	public void clear() {
		LOG.d("TrafficData.clear()");
		super.clear();
	}

	/**
	 * The cap is kept only by this method; insertion methods inherited from ArrayList do not drop
	 * entries.
	 */
	@Override
	public boolean add(TrafficMeasurement object) {
		// If we have reached maxAmount remove the first (oldest)
		if (size() == m_trafficHistoryLength) {
			remove(0);
		}
		return super.add(object);
	}

	/**
	 * Returns null for an empty list.
	 */
	public TrafficMeasurement getLastMeasurement() {
		TrafficMeasurement retVal = null;
		if (size() > 0) {
			retVal = get(size() - 1);
		}
		return retVal;
	}

	/**
	 * Returns true with fewer than two samples. If the end samples span at least rxTresholdTime,
	 * switching is allowed when the rate is at most rxTreshold Kbit/s; a negative byte count or a
	 * gap that is not positive returns false. If the span is shorter, switching is allowed only
	 * when Wi-Fi was turned on less than rxTresholdTime ago.
	 */
	public boolean RxThresholdAllowsSwitching(long rxTreshold,
			long rxTresholdTime, long lastWiFiOnTime) {
		LOG.d("TrafficData.RxThresholdAllowsSwitching: start");
		boolean retVal = false;
		// Check that there is data in the history list
		int intSize = size();
		if (intSize < 2) {
			LOG.d("RxThresholdAllowsSwitching returning true, Not enough measurements. size="
					+ intSize);
			retVal = true;
		} else {
			TrafficMeasurement first = get(0);
			TrafficMeasurement last = get(intSize - 1);
			// With a null end sample, the answer falls back to whether lastWiFiOnTime is positive.
			if ((first == null) || (last == null)) {
				LOG.e("RxThresholdAllowsSwitching: first = ", first,
						", last=", last);
				// Was the last turn on while low traffic
				if (lastWiFiOnTime > 0) {
					retVal = true;
				} else {
					retVal = false;
				}
			} else {

				// Check that rxTreshold time has passed
				long timeDif = last.getMeasureTimeMillis()
						- first.getMeasureTimeMillis();
				boolean thresholdTimeExceeded = (timeDif >= rxTresholdTime);
				if (thresholdTimeExceeded) {
					TrafficMeasurement prev = get(intSize - 2);
					// Walks back from the second-newest sample. Example with samples at 0, 10, 20,
					// 30 and 40 s and a 15 s window: prev starts at 30 (10 s old), moves to 20,
					// and 20 is found 20 s old, so the rate spans 20 s. A null sample stops the
					// walk at the last non-null one.
					for (int i = intSize - 3; i >= 0; i--) {
						timeDif = last.getMeasureTimeMillis()
								- prev.getMeasureTimeMillis();
						if (timeDif > rxTresholdTime) {
							// prev is the oldest measurement withing
							// rxThresholdTime
							break;
						}

						TrafficMeasurement curr = get(i);
						if (curr == null) {
							break;
						}
						prev = curr;
					}

					timeDif = last.getMeasureTimeMillis()
							- prev.getMeasureTimeMillis();
					long bytesReceived = last.getRxBytes() - prev.getRxBytes();
					long rx = convertBytesToKbits(bytesReceived);
					if (rx < 0) {
						LOG.d("RxThresholdAllowsSwitching returning false, negative rx found");
						return false;
					} else if (timeDif > 0) {
						float timediffSeconds = (float) timeDif / 1000;
						// Example: 2,000,000 bytes give 16,000,000 / 1024 = 15625 Kbit, which over
						// 20 s is 781 Kbit/s and is allowed under a limit of 1000.
						long rxcurrThreshold = (long) (rx / timediffSeconds);

						// Kbit/s not mbit/s
						retVal = (rxcurrThreshold <= rxTreshold);

						StringBuilder sb = new StringBuilder();
						sb.append("RxThresholdAllowsSwitching returning ")
								.append(retVal);
						sb.append(".rx found=").append(rxcurrThreshold)
								.append(" Kbit/s.");
						sb.append("rxTreshold=").append(rxTreshold)
								.append(" Kbit/s.");
						sb.append("time=").append(timeDif);
						sb.append(", rxTresholdTime=").append(rxTresholdTime);
						sb.append(".last=").append(last);
						sb.append(".first=").append(prev);
						LOG.d(sb.toString());
						
						if (!retVal) {
							SingleWeFiApp.debugToast(true, "Rx threshold exceeded: " + rxcurrThreshold);
						}

						LOG.d("TrafficData.RxThresholdAllowsSwitching: end, retval = "
								+ retVal);
						return retVal;
					} else {
						// timeDif is 0? Will result in divide by zero
						LOG.d("RxThresholdAllowsSwitching returning false, negative timeDif found");
						return false;
					}

				} else {
					StringBuilder sb = new StringBuilder();

					// Checking if wifi since last successful turn on is less
					// than rxTresholdTime
					long sinceWiFiOnTime = System.currentTimeMillis()
							- lastWiFiOnTime;

					// lastWiFiOnTime is compared with the wall clock, so a value of 0 makes the
					// elapsed time huge and the result false.
					retVal = false;
					if (sinceWiFiOnTime < rxTresholdTime) {
						retVal = true;
					}

					sb.append("RxThresholdAllowsSwitching returning ")
							.append(retVal);
					sb.append(", rxTresholdTime has not been reached.");
					sb.append("timeDif=").append(timeDif);
					sb.append(", rxTresholdTime=").append(rxTresholdTime);
					LOG.d(sb.toString());
				}
			}

		}

		return retVal;
	}

	/**
	 * Integer arithmetic truncates: 100 bytes give 800 / 1024 = 0 Kbit.
	 */
	private long convertBytesToKbits(long bytes) {
		long rxKbpsLimit = 8 * bytes / 1024;
		return rxKbpsLimit;
	}
}
