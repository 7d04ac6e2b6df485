/*
 * Runs background work for the whole application on shared static executors. submit creates one
 * ExecutorService per PoolExecutor value on first use, under the class lock and sized by that
 * value's thread count, and keeps a per-pool counter of submitted tasks in s_counters.
 * submitOnLooper runs tasks on a single HandlerThread that is started on first use, and the
 * schedule methods put timer tasks on one shared scheduled executor. shutDownNow stops all three
 * kinds of threads and drops the executor map, after which submit does nothing, so it must come
 * after all other submits.
 */
package com.bratenor.infra;

import android.os.Handler;
import android.os.HandlerThread;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** An application level global thread pool.
 * The design pattern: a set of thread pools - according to their usage (each entry in PoolExecutor)
 * Usage:
 *  WeFiRunnable task = new WeFiRunnable() {...};
 *  WeFiThreadPool.submit(task, executor);
 */

public class WeFiThreadPool {
    protected static LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.INFRA);

    /**
     * Handler bound to m_looperHandlerThread's looper; initLooperThread creates both together, and
     * submitOnLooper reads them.
     */
    private static Handler m_looperHandler;
    private static HandlerThread m_looperHandlerThread;

    /**
     * One executor per pool type, filled by submit on first use; shutDownNow sets it to null,
     * which makes submit skip every later task.
     */
    private static EnumMap<PoolExecutor,ExecutorService> s_execs = new EnumMap<PoolExecutor,ExecutorService>(PoolExecutor.class);
    /**
     * Number of tasks submitted to each pool, minus those counted down through decreaseCount. Each
     * entry starts at 0 when its executor is created, and it must exist before increaseCount or
     * decreaseCount runs, since a missing entry unboxes null.
     */
    protected static EnumMap<PoolExecutor,Integer> s_counters = new EnumMap<PoolExecutor,Integer>(PoolExecutor.class);

    // used for scheduling timer tasks
    private static ScheduledThreadPoolExecutor s_scheduledTrdPoolExecutor = new ScheduledThreadPoolExecutor(WeFiThreadPool.SCHEDULED_POOL_NUMBER_OF_THREADS);

    /**
     * This is a compile-time constant, so it already holds 3 when the scheduled executor above is
     * built, even though it is declared later.
     */
    private static final int SCHEDULED_POOL_NUMBER_OF_THREADS = 3;



    /**
     * Gets or creates the executor for this pool type, counts the task and queues it. Any
     * exception, including rejection after the pool was shut down, is reported through
     * ErrorReportsMngr with the task's class name instead of reaching the caller.
     */
    public static void submit (WeFiRunnable task, PoolExecutor executor){
        try {
            if (s_execs != null) {
                ExecutorService exSrv;
                boolean created = false;
                // Lookup and creation share one lock, so two threads asking for the same new pool
                // type cannot both create an executor.
                synchronized (WeFiThreadPool.class) {
                    exSrv = s_execs.get (executor);

                    if (exSrv == null){
                        validateExecutorCreation(executor);
                        /** Create new thread pool for this executor type */
                        int numOfThreads = executor.getNumberOfThreads();
                        // A pool type configured for one thread gets a single-thread executor, so
                        // its tasks run one at a time in submission order.
                        if (numOfThreads == 1){
                            exSrv = Executors.newSingleThreadExecutor ();
                        }else{
                            exSrv = Executors.newFixedThreadPool(numOfThreads);
                        }
                        // The counter is reset to 0 only here, when the executor is first created.
                        s_counters.put(executor, Integer.valueOf(0));
                        s_execs.put (executor, exSrv);
                        created = true;
                    }
                }
                // Logged after the lock is released, as the logger takes its own lock.
                if (created){
                    LOG.i("New thread pool created: ", executor);
                }
                task.setPool(executor);
                // The count is raised before the task is queued and lowered again if queueing
                // throws, so a rejected task leaves the count unchanged.
                WeFiThreadPool.increaseCount(executor);
                try {
                    exSrv.submit (task);
                } catch (RuntimeException e) {
                    WeFiThreadPool.decreaseCount(executor);
                    throw e;
                }
            }
        }catch (Exception e){
            // msg names the task's class, or holds the text "null" when no task was given.
            String msg = "null";
            if (task != null){
                msg = task.getClass().getName();
            }
            ErrorReportsMngr.errorReport(e, "task=", msg);
        }
    }

    /**
     * Reports a developer error if a thread of this executor type is already running
     * @param executor executor about to be created
     */
    private static void validateExecutorCreation(PoolExecutor executor) {
        // Dev doubleCheck -> check that there is no other executor with that name
        Map<Thread, StackTraceElement[]> allTrds = Thread.getAllStackTraces();
        // Matches any live thread whose name contains the enum constant's name; the first match
        // raises one developer error and the scan stops.
        for (Thread trd: allTrds.keySet()){
            if (trd.getName().contains(executor.name())) {
                ErrorReportsMngr.developerForcedError(new Exception("Executor thread already running!"), executor);
                break;
            }
        }
    }

    /**
     * When the caller is already on the looper thread, the task runs directly and synchronously,
     * before anything already posted. Otherwise it is posted to the end of the looper's queue.
     */
    public static void submitOnLooper(final WeFiRunnable task) {
        // The looper thread is started at most once, on the first call, under the same class lock
        // that submit uses.
        synchronized (WeFiThreadPool.class) {
            if ((m_looperHandlerThread == null)||(m_looperHandler == null)){
                initLooperThread();
            }
        }
        Thread currThread = Thread.currentThread();
        if (currThread.equals(m_looperHandlerThread)){
            LOG.d("Already running in looper thread - activating run on ", task.getClass().getName());
            task.run();
        }
        else{
            LOG.d("Posting task ", task.getClass().getName(), " on looper thread");
            m_looperHandler.post(task);
        }
    }

    /**
     * Calls shutdown on each created executor, so queued tasks still run but no new ones are
     * accepted. Unlike shutDownNow, it keeps the map, the looper thread and the scheduled
     * executor.
     */
    public static void shutDown() {
        try {
            for (PoolExecutor exec : PoolExecutor.values()) {
                ExecutorService service = s_execs.get(exec);
                if (service == null)
                    continue;
                service.shutdown();
            }

        }catch(Exception e)	{
            e.printStackTrace();
        }
    }


    /**
     * Stops every pool at once and returns the tasks that were queued but not started, merged from
     * all pools. Returns an empty list when the pools were already dropped, and null if any step
     * throws; the looper and scheduled executor are stopped only while the map still existed.
     */
    public static List<Runnable> shutDownNow() {
        List<Runnable> remainTasks = null;
        try {
            remainTasks = new ArrayList<Runnable>();
            if (s_execs != null) {
                for (PoolExecutor exec : PoolExecutor.values()) {
                    LOG.i("shutDownNow - exec is:", exec);
                    ExecutorService service = s_execs.get(exec);
                    if (service == null) {
                        continue;
                    }

                    List<Runnable> poolRemainTasks = service.shutdownNow();
                    if (poolRemainTasks == null) {
                        continue;
                    }

                    if (poolRemainTasks.size() > 0) {
                        LOG.i("exec:", exec, ",remain=", poolRemainTasks.size());
                        remainTasks.addAll(poolRemainTasks);
                    }
                }
                LOG.i("s_execs clear");
                s_execs.clear();
                // With the map gone, later submit calls skip their tasks and a second shutDownNow
                // returns an empty list at once.
                s_execs = null;

                stopLooperThread();

                WeFiThreadPool.shutdownScheduledThread();
            }
        }catch (Exception e){
            e.printStackTrace();
            remainTasks = null;
        }

        return remainTasks;
    }



    /**
     * Runs the task once after the delay on the shared scheduled executor; the returned future can
     * cancel it, and the log shows the queue size after adding.
     */
    public static ScheduledFuture<?> scheduleOneTimeTask(WeFiTimerTask task, long delayInMilliseconds)    {
        ScheduledFuture<?> scheduled = s_scheduledTrdPoolExecutor.schedule(task, delayInMilliseconds, TimeUnit.MILLISECONDS);
        LOG.d("scheduleOneTimeTask: schedule task: ", task , ", Number of tasks waiting = ", s_scheduledTrdPoolExecutor.getQueue().size());
        return scheduled;
    }

    /**
     * Runs the task every periodInMilliseconds after the first delay. Under
     * ScheduledThreadPoolExecutor rules, runs of one task never overlap, and later runs are
     * suppressed if a run throws.
     */
    public static ScheduledFuture<?> scheduleFixedRateTask(final WeFiTimerTask task, long initialDelayInMilliseconds, long periodInMilliseconds)	{
        ScheduledFuture<?> scheduled = s_scheduledTrdPoolExecutor.scheduleAtFixedRate(task, initialDelayInMilliseconds, periodInMilliseconds, TimeUnit.MILLISECONDS);
        LOG.d("scheduleOneTimeTask: schedule task: ", task , ", Number of tasks waiting = ", s_scheduledTrdPoolExecutor.getQueue().size());
        return scheduled;
    }

    /**
     * shutdownNow interrupts running timer tasks and drops queued ones. The executor is not
     * recreated, so later schedule calls are rejected.
     */
    private static void shutdownScheduledThread()	{
        if(s_scheduledTrdPoolExecutor != null)	{
            s_scheduledTrdPoolExecutor.shutdownNow();
            LOG.d("scheduled thread was shutted down");
        }
    }

    /**
     * The Handler is built after start(); getLooper blocks until the thread has prepared its
     * looper.
     */
    private static void initLooperThread()	{
        m_looperHandlerThread = new HandlerThread("LooperThread");
        m_looperHandlerThread.start();

        m_looperHandler = new Handler(m_looperHandlerThread.getLooper());

        LOG.d("Started Offline handler thread");
    }

    /**
     * quit drops messages that have not yet been handled.
     */
    private static void stopLooperThread()	{
        if (m_looperHandlerThread != null) {
            m_looperHandlerThread.getLooper().quit();

            LOG.d("Stopped Offline handler thread");
        }
    }

    /** increase item count in the specified thread pool - do this for each task applied to the pool.
     * Then, decreaseCount() must be called for each task completed.
     */
    public static Integer increaseCount(PoolExecutor m_pool) {
        // Read-modify-write under the s_counters lock, so concurrent calls each store a distinct
        // value. Returns the new count, e.g. 2 becomes 3.
        Integer count = -1;
        synchronized (s_counters){
            count = s_counters.get(m_pool);
            count ++;
            s_counters.put(m_pool, count);
        }
        return count;
    }

    /**
     * decrease item count in the specified thread pool
     */
    public static Integer decreaseCount(PoolExecutor m_pool) {
        // Uses the same locking as increaseCount and returns the new count, e.g. 3 becomes 2.
        Integer count = -1;
        synchronized (s_counters){
            count = s_counters.get(m_pool);
            count --;
            s_counters.put(m_pool, count);
        }
        return count;
    }



}
