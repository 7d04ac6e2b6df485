/*
 * Ties a TrafficMeasurement to an application package; the counts and time come through the base
 * class's copy constructor, and toString prints the package first.
 */
package com.bratenor.sdk.common;

/**
 * Traffic measured for one application package.
 */
public class ApplicationTraffic extends TrafficMeasurement
{
	private String m_package;

	public ApplicationTraffic() {
	}

	/**
	 * Copies rx, tx and time out of the measurement, so later changes to it do not reach this
	 * object.
	 */
	public ApplicationTraffic(String packageName, TrafficMeasurement measurement) {
		super(measurement);
		m_package = packageName;
	}

	public ApplicationTraffic(ApplicationTraffic other) {
		super(other);
		m_package = other.m_package;
	}

	public String getPackage() {
		return m_package;
	}

	@Override
	public String toString() {
		return m_package + ":" + super.toString();
	}
}
