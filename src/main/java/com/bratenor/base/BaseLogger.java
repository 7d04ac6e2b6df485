package com.bratenor.base;

/**
 * The log channel of the shared SDK classes. getLogger hands out one channel that forwards to the
 * logger set last, so classes that keep it in a static field follow a later setLogger.
 */
public class BaseLogger implements LogChannel {

	private static final BaseLogger s_unique = new BaseLogger();

	private static volatile LogChannel s_log = new WeFiSimpleLogger("WeFi");

	private BaseLogger() {
	}

	public static LogChannel getLogger() {
		return s_unique;
	}

	public static void setLogger(LogChannel log) {
		if (log != null) {
			s_log = log;
		}
	}

	@Override
	public void e(Object... message) {
		s_log.e(message);
	}

	@Override
	public void w(Object... message) {
		s_log.w(message);
	}

	@Override
	public void i(Object... message) {
		s_log.i(message);
	}

	@Override
	public void d(Object... message) {
		s_log.d(message);
	}

	@Override
	public void ds(Object... message) {
		s_log.ds(message);
	}

	@Override
	public void v(Object... message) {
		s_log.v(message);
	}
}
