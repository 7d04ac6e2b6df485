/*
 * Base statistics event that holds only its type. writeToParcel puts the class name before the
 * JSON so that the WeFiStatEventsITF creator can rebuild the right subclass.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A statistics event that carries only its type.
 */
public class WeFiBaseStatisticEvent extends WeFiParcelable implements WeFiStatEventsITF
{
	private WeFiStatisticsEventType m_type;

	/**
	 * The no-argument constructor that the WeFiStatEventsITF creator calls by reflection.
	 */
	protected WeFiBaseStatisticEvent() {
	}

	public WeFiBaseStatisticEvent(WeFiStatisticsEventType type) {
		m_type = type;
	}

	@Override
	public WeFiStatisticsEventType getType() {
		return m_type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		super.writeToParcel(dest, flags);
	}

	@Override
	public String toString() {
		return String.valueOf(m_type);
	}
}
