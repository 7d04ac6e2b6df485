package com.bratenor.base;

import android.util.Log;

/**
 * Every level logs under the single tag given to the constructor.
 */
public class WeFiSimpleLogger implements LogChannel {

	private String m_tag;

	public WeFiSimpleLogger(String tag) {
		m_tag = tag;
	}

	@Override
	public void e(Object ... message) {
		Log.e(m_tag, BaseUtil.buildStr(message));
	}

	@Override
	public void w(Object ... message) {
		Log.w(m_tag, BaseUtil.buildStr(message));
	}

	@Override
	public void i(Object ... message) {
		Log.i(m_tag, BaseUtil.buildStr(message));
	}

	@Override
	public void d(Object ... message) {
		Log.d(m_tag, BaseUtil.buildStr(message));
	}

	@Override
	public void ds(Object ... message) {
		// Frames are joined with '>' after each one. The message, a space, then this trace form
		// one debug entry.
		String stackTraceString = BaseUtil.buildArrStr(Thread.currentThread().getStackTrace(), ">");
		String messageString = BaseUtil.buildStr(message);
		messageString = BaseUtil.buildStr(messageString, " ", stackTraceString);
		Log.d(m_tag, messageString);	
	}

	@Override
	public void v(Object... message) {
		Log.v(m_tag, BaseUtil.buildStr(message));
	}

}
