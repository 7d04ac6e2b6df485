/*
 * Declares the settings contract that WfUxtParams implements: paired getters and setters for the
 * enable flags, limits, interval and server address, plus a changed flag that callers poll and
 * clear.
 */
package com.bratenor.uxt;

import com.bratenor.lang.WfUnknownItf;

public interface WfUxtParamsItf extends WfUnknownItf
{
	/**
	 * Enabled combines the server and local flags rather than being stored on its own.
	 */
	abstract boolean Enabled(); 
	abstract boolean EnabledByServer(); 
	abstract void SetEnabledByServer(boolean on); 
	abstract boolean EnabledLocally(); 
	abstract void SetEnabledLocally(boolean on); 
	abstract int  GetMaxSize(); 
    abstract void SetMaxSize(int val);
	abstract int  GetMaxAgeHours(); 
	abstract void SetMaxAgeHours(int val);
	abstract boolean UseCell(); 
	abstract void SetUseCell(boolean on);
	abstract int  GetInterval();
    abstract void SetInterval(int val);
	
	abstract String GetHost(); 
    abstract void SetHost(String host); 
	abstract int  GetPort(); 
	abstract void SetPort(int port);
	abstract String GetPath();

	abstract void SetPath(String path);
	/**
	 * Checked first, then cleared with MarkUploadServerUnchanged.
	 */
	abstract boolean UploadServerChanged(); 
	abstract void  MarkUploadServerUnchanged();
}
