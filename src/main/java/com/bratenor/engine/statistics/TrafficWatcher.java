/*
 * Tracks per-app traffic for running processes, keeping one ApplicationTraffic record per UID
 * across polls and a per-poll map of the records measured this time. Each poll clears the per-poll
 * map, resolves each process to a history record by reusing, replacing or creating one, and lets
 * the pluggable measurer fill in its counters; only valid results enter the per-poll map. Record
 * names are package names kept unique through a shared name set. Once per validity interval, a
 * poll also checks that each reused UID still belongs to the same package.
 */
package com.bratenor.engine.statistics;

import android.app.ActivityManager;
import android.util.SparseArray;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.ActivityManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.TrafficMeasurement;

import java.util.HashSet;
import java.util.List;

public class TrafficWatcher {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);

    /**
     * Records are only replaced per UID, never removed.
     */
    private SparseArray<ApplicationTraffic> m_appsHistoryByUid;
    /**
     * Names currently held by history records; a name is removed when its UID's record is
     * replaced.
     */
    private HashSet<String> m_packageNames;
    private SparseArray<ApplicationTraffic> m_currentLiveAppsTraffic;
    /**
     * Shared by all instances; each constructor resets it to the default, so setMeasurer only
     * takes effect when called after construction.
     */
    private static ITrafficMeasurer s_measurer;
    /**
     * Also a flag: Integer.MIN_VALUE during a poll means the package check is due.
     */
    private long m_lastValidityCheckTime;

    public TrafficWatcher() {

        m_appsHistoryByUid = new SparseArray<>();
        m_packageNames = new HashSet<>();
        m_currentLiveAppsTraffic = new SparseArray<>();
        m_lastValidityCheckTime = System.currentTimeMillis();
        s_measurer = new DefaultMeasurer();
    }

    public void updateRunningAppsTraffic() {
        ActivityManagerItf activityManager = OsObjects.factory().activityManager();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        updateTrafficByProcesses(processes);
    }

    public void updateTrafficByProcesses(List<ActivityManager.RunningAppProcessInfo> processes){
        // Cleared first so a null or empty list leaves no stale entries; the early return also
        // skips the validity check, so a due check waits for a non-empty poll.
        m_currentLiveAppsTraffic.clear();
        if (processes == null || processes.size() == 0)
            return;

        // E.g. with the default two-hour interval, a poll more than 7,200,000 ms after the last
        // check sets the flag for this poll.
        if (System.currentTimeMillis() - m_lastValidityCheckTime  >
                s_measurer.getValidityCheckIntervalMillis()) {
            m_lastValidityCheckTime = Integer.MIN_VALUE;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo == null) {
                continue;
            }

            ApplicationTraffic processCurrTraffic = getTrafficByProcess(processInfo);
            if (processCurrTraffic != null) {
                s_measurer.setTrafficMeasurementByUID(processInfo.uid, processCurrTraffic);
                // Invalid results stay out of the map, so another process with the same UID in
                // this poll is measured again.
                if (processCurrTraffic.isValid()) {
                    m_currentLiveAppsTraffic.put(processInfo.uid, processCurrTraffic);
                }
            } else {
                LOG.v("TrafficCounter shared user id: ", processInfo.uid,
                        " for process: ", processInfo.processName,
                        ". skipping traffic reading - traffic already handled");
            }
        }

        // The timer restarts only after the loop, so every process in this poll sees the flag.
        if (m_lastValidityCheckTime == Integer.MIN_VALUE) {
            m_lastValidityCheckTime = System.currentTimeMillis();
        }
    }

    private ApplicationTraffic getTrafficByProcess(ActivityManager.RunningAppProcessInfo process) {
        // A UID already measured this poll yields null, so processes sharing a UID are counted
        // once.
        ApplicationTraffic data = m_currentLiveAppsTraffic.get(process.uid);
        if (data != null) {
            data = null;
        } else {
            data = m_appsHistoryByUid.get(process.uid);
            if(data != null) {
                // Reused records are checked against the current package only while the flag is
                // set.
                if (m_lastValidityCheckTime == Integer.MIN_VALUE) {
                    String packageName = getPackageName(process.processName);
                    // The check accepts the exact name or the name with a numeric suffix, so a base
                    // name still matches a record stored under a suffixed name such as "com.a(1)".
                    String recordedName = data.getPackage();
                    if (!recordedName.equals(packageName) && !recordedName.startsWith(packageName + "(")) {
                        // UID now belongs to a different package - start a new record
                        m_packageNames.remove(data.getPackage());
                        data = putNewData(process);
                    }
                }
            }else {
                data = putNewData(process);
            }

        }
        return data;
    }

    private ApplicationTraffic putNewData(ActivityManager.RunningAppProcessInfo process) {

        String packageName = getPackageName(process.processName);
        String modifiedName = packageName;
        // The suffix starts at 1 and rises until a free name is found: with "com.a" and "com.a(1)"
        // taken, the new record is named "com.a(2)".
        if (m_packageNames.contains(modifiedName)) {
            int count = 1;
            do {
                modifiedName = BaseUtil.buildStr(packageName, "(", String.valueOf(count++), ")");
            } while (m_packageNames.contains(modifiedName));
        }
        LOG.d("TrafficCounter: Create new trafficData: uid=", process.uid,
                " processName=", process.processName,
                ", packageName=", packageName,
                ", modifiedName=", modifiedName);

        ApplicationTraffic data = new ApplicationTraffic(modifiedName, new TrafficMeasurement());
        m_packageNames.add(modifiedName);
        // Replaces any earlier record for this UID.
        m_appsHistoryByUid.put(process.uid, data);
        return data;
    }

    private String getPackageName(String processName){
        // A process name such as "com.a:remote" maps to "com.a"; a name without a colon is
        // returned whole.
        int colonIndex = processName.indexOf(':');
        return  colonIndex != -1 ? processName.substring(0, colonIndex) : processName;
    }

    public ApplicationTraffic[] deepCloneCurrentAppsTraffic(){
        // Returns null, not an empty array, when nothing was measured; entries come out in
        // ascending UID order, each built with ApplicationTraffic's copy constructor.
        ApplicationTraffic[] retVal = null;
        if(m_currentLiveAppsTraffic != null && m_currentLiveAppsTraffic.size() > 0 ){
            retVal = new ApplicationTraffic[m_currentLiveAppsTraffic.size()];
            for(int i = 0 ; i < m_currentLiveAppsTraffic.size(); i++){
                retVal[i] = new ApplicationTraffic(m_currentLiveAppsTraffic.valueAt(i));
            }
        }
        return retVal;
    }

    public static void setMeasurer(ITrafficMeasurer newMeasurer) {
        s_measurer = newMeasurer;
    }

    /**
     * Reads each UID's counters through TrafficCounter and asks for the package check every two
     * hours.
     */
    private class DefaultMeasurer implements ITrafficMeasurer {
        private static final int VALIDITY_CHECK_INTERVAL_MILLIS = 2 * 60 * 60 * 1000; // 2 hours

        @Override
        public void setTrafficMeasurementByUID(int uid, ApplicationTraffic processCurrTraffic) {
            TrafficCounter.setTrafficMeasurementByUID(uid, processCurrTraffic);
        }

        @Override
        public int getValidityCheckIntervalMillis() {
            return VALIDITY_CHECK_INTERVAL_MILLIS;
        }
    }
}
