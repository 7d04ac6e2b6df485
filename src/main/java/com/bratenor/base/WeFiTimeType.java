package com.bratenor.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public enum WeFiTimeType {
	
	// year/month/day time and sub sec in Millis
	Y_MONTH_DAY_TIME_MS("yyyy/MM/dd HH:mm:ss.SSS"),
	
	// day/month/year time and sub sec in Millis
	DAY_MONTH_Y_TIME_MS("dd/MM/yyyy HH:mm:ss.SSS"),
	
	// monthName/day/year time
	MONTHNAME_DAY_Y_TIME("MMM dd,yyyy HH:mm:ss"),
	
	Y_MONTH_DAY_TIME("dd/MM/yyyy HH:mm:ss"),
	
	// day/month time and sub sec in Millis
	MONTH_DAY_TIME_MS("dd/MM HH:mm:ss.SSS"),

	MONTH_DAY_TIME("MM/dd HH:mm:ss"),
	
	TIME_MS("HH:mm:ss.SSS"),
	
	TIME("HH:mm:ss"),
	
	SEC_MS("ss.SSS");

	private String m_format;

	/**
	 * Each constant has one Date; formatting calls build their own Date instead of reusing it.
	 */
	private Date m_date;

	/** current local time offset, in Millis from GMT */
	private static int s_localTimeOffset;
	
	//	Init the current Local time offset in millis
	static {
		// Read once when the class loads, so later zone or DST changes are not reflected.
		Calendar clndr = Calendar.getInstance();
		s_localTimeOffset = clndr.get(Calendar.ZONE_OFFSET) + clndr.get(Calendar.DST_OFFSET);  // get the offset
	}

	private WeFiTimeType(String format) {
		m_format = format;
		m_date = new Date();
	}

	/**
	 * get the format
	 */
	public String getFormat() {
		return m_format;
	}

	/**
	 * get local time according to current time zone
	 * 
	 * @return formated time string
	 */
	public String localTimeStr() {
		return formatTime(new Date(System.currentTimeMillis()));
	}

	/**
	 * get local time string from UTC millis
	 * 
	 * @param millisUtc
	 */
	public String localTimeFromUtcMillis(long millisUtc) {
		return formatTime(new Date(millisUtc));
	}
	
	/**
	 * get GMT time string from UTC millis
	 * 
	 * @param millisUtc
	 */
	public String gmtTimeFromUtcMillis(long millisUtc) {
		// Shifting by the stored offset makes a local-zone formatter print GMT fields. At +2h,
		// 12:00 UTC formats as 12:00, not 14:00.
		return formatTime(new Date(millisUtc - s_localTimeOffset));
	}
	
	/**
	 * get local time in millis
	 */
	public static long localTimeInMillis() {
		return System.currentTimeMillis() + s_localTimeOffset;
	}

	private String formatTime(Date date) {
		// Uses the default locale and time zone on each call.
		DateFormat formatter = new SimpleDateFormat(m_format);
		return formatter.format(date);
	}
}
