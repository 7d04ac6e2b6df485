package com.bratenor.monitor.infra;

import android.os.Environment;
import android.os.Handler;

import java.io.File;

/**
 * The settings that apps share for the monitor: the log and zip folders under the external
 * storage (named after the log tag), the limits and the check interval, and the mail sending.
 */
public abstract class BaseSpecificInfo implements SpecificAppInfo {

	private static final int MAX_ZIP_FILES = 5;
	private static final int MAX_LOG_FILES = 4;
	private static final int CHECK_ALIVE_INTERVAL_MINUTES = 10;

	protected abstract String getWefiVersion();

	/**
	 * Zips the logs and opens the mail on a thread of its own; FINISH_MSG goes to the handler at
	 * the end.
	 */
	@Override
	public void sendLogMail(Handler handler, File fileLoggerPath) {
		new Thread(new SendLogsTask(handler, this, fileLoggerPath), "SendLogs").start();
	}

	@Override
	public void sendLogMail(File fileLoggerPath) {
		new Thread(new SendLogsTask(this, fileLoggerPath), "SendLogs").start();
	}

	@Override
	public String getMailBody() {
		return "Version: " + getWefiVersion() + "\r\n";
	}

	@Override
	public int getMaxZipFiles() {
		return MAX_ZIP_FILES;
	}

	@Override
	public File getZipDirectory() {
		return new File(monitorRoot(), "zip");
	}

	@Override
	public File getLogDirectory() {
		return new File(monitorRoot(), "logs");
	}

	@Override
	public int getMaxLogFiles() {
		return MAX_LOG_FILES;
	}

	@Override
	public int checkAliveIntervalInMinutes() {
		return CHECK_ALIVE_INTERVAL_MINUTES;
	}

	private File monitorRoot() {
		return new File(Environment.getExternalStorageDirectory(), "wefi/" + getLogTag());
	}
}
