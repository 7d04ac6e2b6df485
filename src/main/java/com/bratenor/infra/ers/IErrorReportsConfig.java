package com.bratenor.infra.ers;

import java.io.File;

/**
 * ErrorsSender stores each failed send time here through setLastUnSeccessfullCrashTry, as
 * System.currentTimeMillis().
 */
public interface IErrorReportsConfig
{
	public StringBuilder
		extraInfo();	
	
	public File
		errorsFolder();
	public String 
		getCrossVersion();
	public long 
		getInstallTime();
	public long 
	   getUpgradeTime();
	public long
		getLastUnSeccessfullCrashTry();
	public String
		getHomeFolder();
	public String 
		getErrorReportsServerUrl();
	
	/**
	 * Set the time of a crash report try that was not successfull
	 * @param aLastCrashTry
	 *  */
	public void
		setLastUnSeccessfullCrashTry(long aLastCrashTry);
}
