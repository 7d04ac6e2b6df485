package com.bratenor.sdk.common;

/**
 * The most important Wi-Fi availability and the access point recommended for it.
 */
public class WeFiWiFiAvailability extends WeFiParcelable
{
	private WeFiWiFiAvailabilities m_mostImportant;
	private WeFiAPInfo m_recAccessPnt;

	public WeFiWiFiAvailabilities MostImportant() {
		return m_mostImportant;
	}

	public WeFiAPInfo RecommendedAccessPoint() {
		return m_recAccessPnt;
	}

	public void setMostImportant(WeFiWiFiAvailabilities mostImportant) {
		m_mostImportant = mostImportant;
	}

	public void setRecAccessPnt(WeFiAPInfo recAccessPnt) {
		m_recAccessPnt = recAccessPnt;
	}

	public void shallowCloneInto(WeFiWiFiAvailability into) {
		if (into != null) {
			into.m_mostImportant = m_mostImportant;
			into.m_recAccessPnt = m_recAccessPnt;
		}
	}

	@Override
	public String toString() {
		return m_mostImportant + "," + m_recAccessPnt;
	}
}
