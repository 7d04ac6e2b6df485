/*
 * Thin wrapper that implements ActivityManagerItf by forwarding calls to the platform
 * ActivityManager obtained from the context, so callers depend on the interface rather than the
 * system service.
 */
package com.bratenor.infra.os.factories;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Debug;

import java.util.List;

/**
 * implementation of Activity service interface as a wrapper of API
 *
 */

public class WeFiActivityServiceMgr implements ActivityManagerItf{

	/**
	 * Resolved once in the constructor and reused by every forwarding method; it is
	 * package-visible, not private.
	 */
	ActivityManager m_activityMgr;
	
	public WeFiActivityServiceMgr(Context context) {
		// The context must be able to supply the activity service; the cast assumes
		// getSystemService returns an ActivityManager.
		m_activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public ConfigurationInfo getDeviceConfigurationInfo() {
		return m_activityMgr.getDeviceConfigurationInfo();
	}

 
	public int getMemoryClass(){
		return m_activityMgr.getMemoryClass();
	}
	
	/**
	 * Results are written into the caller-supplied outInfo rather than returned.
	 */
	public void getMemoryInfo(ActivityManager.MemoryInfo outInfo){
		m_activityMgr.getMemoryInfo(outInfo);
	}
	
	/**
	 * The platform returns one Debug.MemoryInfo per entry of pids, in the same order.
	 */
	public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids){
		return m_activityMgr.getProcessMemoryInfo(pids);
	}
	
	public List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState(){
		return m_activityMgr.getProcessesInErrorState();
	}
	
	/**
	 * maxNum caps how many tasks come back, and flags is passed through unchanged to the platform
	 * call.
	 */
	public List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags){
		return m_activityMgr.getRecentTasks(maxNum, flags);
	}
	
	public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(){
		return m_activityMgr.getRunningAppProcesses();
	}
	
	public PendingIntent getRunningServiceControlPanel(ComponentName service){
		return m_activityMgr.getRunningServiceControlPanel(service);
	}
	
	public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum){
		return m_activityMgr.getRunningServices(maxNum);
	}
	
	public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum){
		return m_activityMgr.getRunningTasks(maxNum);
	}
	
	public boolean isUserAMonkey(){
		throw new UnsupportedOperationException("This method not implemented because API8 minimum level required");
	}
	
	public void killBackgroundProcesses(String packageName){
		throw new UnsupportedOperationException("This method not implemented because API8 minimum level required");
	}
	
	public void restartPackage(String packageName){
		m_activityMgr.restartPackage(packageName);
	}
}
