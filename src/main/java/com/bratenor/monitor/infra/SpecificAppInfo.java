/*
 * Provides the application-specific settings that the log tasks read: the log and zip directories,
 * log tag, mail address, subject and body, archive limit, and the Context used to launch the
 * chooser, plus service timing values and lifecycle hooks.
 */
package com.bratenor.monitor.infra;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.sql.Timestamp;

public interface SpecificAppInfo {
	
	public void sendLogMail(Handler handler, File fileLoggerPath);
	
	public void sendLogMail(File fileLoggerPath);
	
	public boolean shouldAttachFile();
	
	public String getLogTag();
	
	public String getMailAddress();
	
	public String getMailSubject();
	
	public String getMailBody();
	
	public int getMaxZipFiles();
	
	public Context getContext();
	
	public File getZipDirectory();
	
	public File getLogDirectory();
	
	public int getMaxLogFiles();
	
	public int checkAliveIntervalInMinutes();
	
	public Timestamp getActivationTime();
	
	public int getRunDuration();
	
	public void beforeStopService();

}
