package com.bratenor.sdk.common;

/**
 * Statistics event: the user clicked a notification, with the access point it was about.
 */
public class NotificationClickedEvent extends WeFiBaseStatisticEvent
{
	private WeFiNotifClickType m_notifType;
	private WeFiAPInfo m_activeAP;

	private NotificationClickedEvent() {
	}

	public NotificationClickedEvent(WeFiNotifClickType notifType, WeFiAPInfo activeAP) {
		super(WeFiStatisticsEventType.NOTIFICATION_CLICKED);
		m_notifType = notifType;
		m_activeAP = activeAP;
	}

	public WeFiNotifClickType getNotifType() {
		return m_notifType;
	}

	public WeFiAPInfo getActiveAP() {
		return m_activeAP;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + m_notifType + "," + m_activeAP;
	}
}
