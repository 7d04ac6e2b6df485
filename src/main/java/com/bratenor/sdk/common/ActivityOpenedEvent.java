/*
 * A statistics event of type ACTIVITY_OPENED that carries which screen was opened; toString adds
 * the screen type after the base event's text.
 */
package com.bratenor.sdk.common;

/**
 * Statistics event: a screen of the app was opened.
 */
public class ActivityOpenedEvent extends WeFiBaseStatisticEvent
{
	private WeFiActivityType m_activityType;

	private ActivityOpenedEvent() {
	}

	public ActivityOpenedEvent(WeFiActivityType activityType) {
		super(WeFiStatisticsEventType.ACTIVITY_OPENED);
		m_activityType = activityType;
	}

	public WeFiActivityType getActivityType() {
		return m_activityType;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + m_activityType;
	}
}
