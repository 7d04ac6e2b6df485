package com.bratenor.infra.os.factories;

import android.app.ActivityManager;

import java.util.List;

/**
 * definition of the Activity service interface
 */
public interface ActivityManagerItf {

	List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();

	List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum);
}
