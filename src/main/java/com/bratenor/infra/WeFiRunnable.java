/*
 * Provides the base for tasks run on a named executor. The constructor takes the next global
 * sequence number under a lock and fixes the action name. submitOnThreadPool stamps the submit
 * time and hands the task to the looper or to WeFiThreadPool. run names the thread, lowers its
 * priority for LOW_PRIORITY, marks the executor active, logs the start with the pending count and
 * wait time, and calls onRun. After that it reports any Throwable, decrements the pool count if
 * setPool was called, logs the end with the duration, and sets the activity time to -1.
 */
package com.bratenor.infra;

import android.text.TextUtils;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.util.EnumMap;

public abstract class WeFiRunnable implements Runnable {

    protected static  LoggerWrapper LOG     = LoggerWrapper.getLogger(LogSection.INFRA);

    protected static final Object LOC_OBJ = new Object();

    /**
     * These markers wrap each start and end log line so the two can be matched.
     */
    protected static final String ACTION_START = "+~Rn(";
    protected static final String ACTION_END = "-~Rn(";

    private long m_submitTime = System.currentTimeMillis();

    private String m_actionName;

    /**
     * Changed only inside the constructor's LOC_OBJ block, so each instance gets a distinct,
     * increasing m_counter.
     */
    protected static long s_counter;
    private long m_counter;

    private PoolExecutor m_executor;

    private boolean m_doLog = true;
    /**
     * Set through setPool; when it is null the pending count is not decremented and the end log
     * shows -1.
     */
    private PoolExecutor m_pool;

    public WeFiRunnable(PoolExecutor executor, String actionName) {

        synchronized(LOC_OBJ){
            m_executor = executor;

            s_counter++;
            m_counter = s_counter;

            // A null or empty action name falls back to the runtime class name.
            if(TextUtils.isEmpty(actionName)){
                m_actionName = getClass().getName();
            }
            else{
                m_actionName = actionName;
            }
        }
    }

    public WeFiRunnable(PoolExecutor executor, String actionName, boolean doLog) {
        this(executor, actionName);
        m_doLog = doLog;
    }

    public String crashHelpfulString(Throwable e){
        return m_actionName;
    }

    public void setSubmitTimeNow(){
        m_submitTime = System.currentTimeMillis();
    }

    private void setThreadName(){
        Thread currTrd = Thread.currentThread();
        // A single-thread executor gets a plain name; otherwise the thread id is added, giving for
        // example NAME:42.
        if(m_executor.getNumberOfThreads() == 1){
            currTrd.setName(m_executor.name());
        }
        else{
            StringBuilder sb = new StringBuilder();
            sb.append(m_executor.name());
            sb.append(":").append(currTrd.getId());
            currTrd.setName(sb.toString());
        }
    }

    public void directRun(){

        // With no executor, run skips thread naming, the priority change and activity tracking.
        m_executor = null;
        run();
    }

    @Override
    public void run() {

        long startTime = System.currentTimeMillis();

        try{
            if(m_executor != null){

                setThreadName();

                if(m_executor == PoolExecutor.LOW_PRIORITY){
                    // Priority 3 is below Thread.NORM_PRIORITY (5).
                    Thread.currentThread().setPriority(3);
                }
            }

            setActiveTime(startTime);

            if(m_doLog) {
                Integer count = WeFiThreadPool.s_counters.get(m_pool);

                LOG.d(ACTION_START, m_counter + ") ", m_actionName, " (Pending:",
                        count, " " + (System.currentTimeMillis() - m_submitTime),
                        ") ", ACTION_START);
            }

            onRun();
        }
        catch(Throwable e){
            // Catching Throwable means errors reach the report too, and the decrement, end log and
            // activity reset below still run.
            ErrorReportsMngr.errorReport(e, "m_actionName=", crashHelpfulString(e));
        }

        Integer count = -1;
        if(m_pool != null){
            count = WeFiThreadPool.decreaseCount(m_pool);
        }

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;

        if(m_doLog) {
            LOG.d(ACTION_END, m_counter + ") ", m_actionName, " (Pending:",
                    count, " " + totalTime, ") ", ACTION_END);
        }

        removeActiveTime();
    }

    private void setActiveTime(long activeTime){
        if(m_executor != null){
            ThreadActivityInfo ti = getLastActivityInfo(m_executor);
            ti.setLastActivityTime(activeTime);
        }
    }

    private void removeActiveTime(){
        if(m_executor != null){
            try{
                // -1 marks the executor as idle; a failure here is reported, not thrown.
                getLastActivityInfo(m_executor).setLastActivityTime(-1L);
            } catch (Exception e){
                ErrorReportsMngr.errorReport(e);
            }
        }
    }

    public abstract void onRun() throws Exception;

    public void submitOnThreadPool(){

        StringBuilder logStr = new StringBuilder();
        logStr.append("submitOnThreadPool: ").append(m_actionName).append(" ");

        if(m_executor != null){
            logStr.append(m_executor.name());
        }

        LOG.d(logStr.toString());

        m_submitTime = System.currentTimeMillis();

        if(m_executor == PoolExecutor.LOOPER){
            WeFiThreadPool.submitOnLooper(this);
        }
        else{
            WeFiThreadPool.submit(this, m_executor);
        }
    }

    public String getActionName(){
        return m_actionName;
    }

    public void setPool(PoolExecutor executor){
        m_pool = executor;
    }

    private static final EnumMap<PoolExecutor, ThreadActivityInfo> s_lastActiveTimeMap = new EnumMap<PoolExecutor, ThreadActivityInfo>(PoolExecutor.class);

    public static ThreadActivityInfo getLastActivityInfo(PoolExecutor pool){

        // Creates the info entry lazily under the map's lock, so all tasks on one executor share
        // the same ThreadActivityInfo instance.
        synchronized(s_lastActiveTimeMap){
            ThreadActivityInfo retVal = s_lastActiveTimeMap.get(pool);

            if(retVal == null){
                retVal = new ThreadActivityInfo();
                s_lastActiveTimeMap.put(pool, retVal);
            }

            return retVal;
        }
    }

    @Override
    public String toString() {
        return m_actionName;
    }
}
