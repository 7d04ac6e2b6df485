/*
 * Wraps an android.app.Notification behind WeFiNotificationItf. It keeps copies of the icon,
 * flags, ticker, title and content text so callers can read them back. setDeleteIntent, setFlags
 * and setLatestEventInfo write into the wrapped notification. The constructor or setDetails
 * therefore has to build it first.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.bratenor.infra.os.factories.WeFiNotificationItf;

public class WeFiNotification implements WeFiNotificationItf {
	/**
	 * setDetails replaces this object with a new Notification, so a delete intent, flags or event
	 * info set earlier must be applied again afterwards. The cached flags and texts keep their
	 * earlier values.
	 */
	private Notification m_notif = null;
	private int m_iconID = 0;
	private int m_flags = 0;
	private String m_tickerText = "";
	private String m_titleText = "";
	private String m_preparedContentText = "";
	
	@Override
	public int getIconID() {
		return m_iconID;
	}
	@Override
	public int getFlags() {
		return m_flags;
	}
	@Override
	public String getTickerText() {
		return m_tickerText;
	}
	public WeFiNotification(int iconId,String tickerText,long when)
	{
		m_notif = new Notification(iconId, tickerText, when);
		m_tickerText = tickerText;
		m_iconID = iconId;
	}
	/**
	 * Writes the same field as setDeleteIntent.
	 */
	public void deleteIntent(PendingIntent intent)
	{
		m_notif.deleteIntent = intent;
	}
	@Override
	public void setDeleteIntent(PendingIntent intent)
	{
		m_notif.deleteIntent = intent;
	}
	@Override
	public void setDetails(int iconId,String tickerText,long when)
	{
		m_notif = new Notification(iconId, tickerText, when);
		m_tickerText = tickerText;
		m_iconID = iconId;
	}
	@Override
	public void setFlags(int flags)
	{
		// Stored both in the cache read by getFlags and in the wrapped notification.
		m_flags = flags;
		m_notif.flags = flags;
	}
	@Override
	public void setLatestEventInfo(Context app,String titleText,String preparedMsg,PendingIntent intent)
	{
		// Title and content are cached here, since they cannot be read back from the notification.
		m_titleText = titleText;
		m_preparedContentText = preparedMsg;
		m_notif.setLatestEventInfo(app, titleText, preparedMsg, intent);
	}
	@Override
	public Notification getNotification()
	{
		return m_notif;
	}
	@Override
	public String getTitleText() {
		return m_titleText;
	}
	@Override
	public String getPreparedContentText() {
		return m_preparedContentText;
	}
}
