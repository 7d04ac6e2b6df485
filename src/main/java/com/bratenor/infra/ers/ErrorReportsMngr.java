/*
 * Collects crash reports, stores each distinct error once on disk, and sends them through an
 * errors sender when conditions allow. Static entry points go through the lazily created single
 * instance, which routes each Throwable to reportCrash: new errors get a full text report and are
 * saved under a per-version folder, and repeats only raise a counter. The instance is also an
 * events listener. Wi-Fi state, init and screen events, plus every new report, call checkState,
 * which decides whether to submit a low-priority send task. setErrorsConfig must be called first.
 * Until then no folder or config exists, so reports are only logged.
 */
package com.bratenor.infra.ers;

import android.os.Environment;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.base.WeFiTimeType;
import com.bratenor.infra.Global;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ErrorReportsMngr implements WeFiEventsLstnr
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);

    /**
     * 7 * 60 * 60 * 1000 = 25,200,000 ms, which is seven hours. After a failed attempt is recorded
     * in the config, automatic sending waits at least this long.
     */
    private static final long MIN_MILLI_SEC_TO_WAIT_BEFORE_SENDING_AGAIN = 7 * 60 * 60 * 1000;
    /**
     * A report that was already sent is sent again only once this many repeats have built up since
     * its last successful send.
     */
    private static final int MIN_UNREP = 50;

    /**
     * Created on first use by unq() with no locking, so the first call is expected to come from
     * one thread.
     */
    private static ErrorReportsMngr s_unique;

    /**
     * Keyed by ErrorReport unique id, so an error seen again maps to the same entry. Reporting
     * threads and the send task both use it, and each access except loadReports goes through a
     * synchronized block on the map.
     */
    private HashMap<Long, ErrorReport> m_crashMap = new HashMap<Long, ErrorReport>();
    private IErrorReportsConfig m_errRepCnfg;
    /**
     * Starts as UNKNOWN, so nothing is sent until an init or Wi-Fi event reports INTERNET.
     */
    private WeFiWiFiState m_conState = WeFiWiFiState.UNKNOWN;
    private ErrorsSender m_eSender = new ErrorsSender();
    /**
     * Subfolder named after the current engine version under the configured errors folder. New
     * reports are saved here, while loadReports reads every version subfolder.
     */
    private File m_currVersionFolder;
    /**
     * Built once from the version string and used as the subject of every report sent.
     */
    private final String m_subject;

    private ErrorReportsMngr()
    {
        m_subject = "crash " + WeFiVersionManager.weFiVer();
    }

    public static void setErrorsConfig(IErrorReportsConfig errRepCnfg)
    {
        unq().setConfig(errRepCnfg);
    }

    public static IErrorReportsConfig getErrorConfig()
    {
        return unq().getConfig();
    }

    public static WeFiEventsLstnr eventsLstnr()
    {
        return unq();
    }

    /**
     * Builds a "Caught: " line from the current thread's stack. The public entry points pass it
     * ahead of the caller's helpful strings, so the saved text shows where the error was caught.
     */
    private static String caughtAt()
    {
        return BaseUtil.buildStr("Caught: ", WeFiUtil.getStackTraceStr(2, 1, Thread.currentThread().
                getStackTrace()));
    }

    /**
     * Non-fatal path: runInTheSameThread is false, so saving may be handed to the thread pool.
     */
    public static void errorReport(Throwable t, Object... helpfulString)
    {
        unq().reportCrash(false, t, caughtAt(), helpfulString);
    }

    /**
     * Marks the report as developer-forced, which changes the debug toast text and adds a marker
     * to the stack section.
     */
    public static void developerForcedError(Throwable t, Object... helpfulString)
    {
        unq().developerForcedCrash(t, caughtAt(), helpfulString);
    }

    /**
     * Order matters here. The report is stored with runInTheSameThread true, so the save finishes
     * before killProcess ends the process. A pool task could be lost with the process.
     */
    public static void fatalCrashReport(Throwable e, Object... helpfulString)
    {
        try
        {
            SingleWeFiApp.getInstance().resetAppSettings(false);

            // the report is saved on the calling thread
            unq().reportCrash(true, e, caughtAt(), helpfulString);
            try
            {
                // If killing the process throws, the failure is only logged and the method returns
                // normally.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            catch (Throwable e1)
            {
            	LOG.e("WeFi", "failed to kill process");
            }
        }
        catch (Throwable t)
        {
        	LOG.e("FATAL CRASH ERROR: " + Log.getStackTraceString(t));
        }
    }

    /**
     * Lazy creation. Every static method goes through here, so they all share one map, config and
     * connection state.
     */
    private static ErrorReportsMngr unq()
    {
        if (s_unique == null)
        {
            s_unique = new ErrorReportsMngr();
        }
        return s_unique;
    }

    /**
     * Stores the config, then creates the version folder and loads the reports saved earlier, so
     * counts from past runs carry over.
     */
    private void setConfig(IErrorReportsConfig errRepCnfg)
    {
        m_errRepCnfg = errRepCnfg;
        LOG.i("Crash url=", m_errRepCnfg.getErrorReportsServerUrl());
        setErrorsFolderFullPath();
    }

    private IErrorReportsConfig getConfig()
    {
        return m_errRepCnfg;
    }

    private void setErrorsFolderFullPath()
    {
        try
        {
            //will create the folder according to the version if it does not exist
            m_currVersionFolder = new File(m_errRepCnfg.errorsFolder(), WeFiVersionManager.weFiVer());
            // mkdirs does nothing if the folder already exists. Any failure here or in loadReports
            // is sent back through errorReport.
            m_currVersionFolder.mkdirs();
            loadReports();
        }
        catch (Throwable t)
        {
           errorReport(t);
        }
    }

    private void developerForcedCrash(Throwable t, Object... helpfulString)
    {
        reportCrash(false, t, true, WeFiUtil.allThreadsStack(), helpfulString);
    }

    /**
     * Both overloads capture all thread stacks at the time of the call, before any thread
     * hand-off.
     */
    private void reportCrash(boolean runInTheSameThread, Throwable t, Object... helpfulString)
    {
        reportCrash(runInTheSameThread, t, false, WeFiUtil.allThreadsStack(), helpfulString);
    }

    /**
     * Deduplicates by unique id. The first occurrence builds additional info and is saved to disk.
     * A later one only calls increaseUnreportedCount on the stored entry. Example: the same
     * exception thrown three times gives one saved file and an unreported count raised twice. Any
     * Throwable thrown inside is logged and swallowed, so reporting never throws back to the
     * caller.
     */
    private void reportCrash(boolean runInTheSameThread, Throwable t, boolean developerCrash, String allStacks, Object... helpfulString)
    {
        if(m_errRepCnfg != null)
        {
        	Throwable e = t;
            try
            {
            	String toastStr = "WeFi - Error report received";
            	if (developerCrash)
            	{
            		toastStr = "Sending info to ERS";
            	}
            	SingleWeFiApp.debugToast(false, toastStr);
                // A null Throwable is replaced with an UnknownError, so the id, log and saved text
                // still have a stack to work from.
                if (null == e)
                {
                    e = new UnknownError("ErrorReportsManager.reportCrash: received Throwable = null");
                }
                LOG.e("******** ERROR STACK (Engine ver: ",WeFiVersionManager.weFiVer(),", ",WeFiVersionManager.getPackageName(),") ********\n",
                           BaseUtil.buildStr(helpfulString),"\n",
                           "catched at ", WeFiUtil.getStackTraceExceptionCallingMethodStr(getClass().getName()), "\n",
                           Log.getStackTraceString(e),"\n",
                           "********************** ERROR MSG END **********************");

                ErrorReport rep = new ErrorReport(e);
                ErrorReport rep1;
                // Only the map lookup and insertion hold the lock: the save submits to the thread
                // pool, which reports its own failures here.
                synchronized (m_crashMap)
                {
                    rep1 = m_crashMap.get(rep.getUniqueId());
                    if (rep1 == null)
                    {
                        m_crashMap.put(rep.getUniqueId(), rep);
                    }
                }
                // Deciding outside the lock keeps buildAdditionalInfo and the save from blocking
                // other reporters.
                if (rep1 != null)
                {
                    rep1.increaseUnreportedCount();
                }
                else
                {
                    StringBuilder additionalInfo = buildAdditionalInfo(e, developerCrash, allStacks, helpfulString);
                    rep.save(m_currVersionFolder, runInTheSameThread, additionalInfo);
                }
                // Runs after every report, so a new error can trigger sending right away when the
                // device is online.
                checkState();
            }
            catch (Throwable th)
            {
            	LOG.e("FATAL CRASH ERROR: " + Log.getStackTraceString(th));
            }
        }
        else
        {
        	// Without a config there is no folder or server, so the error is only logged and never
        	// kept.
        	LOG.e("Error Reporter Not initialized: Error: ",String.valueOf(t),", stack: ",t == null ? null : t.getStackTrace());
        }
    }

    /**
     * Scans every version subfolder, not only the current one, so reports from older versions are
     * still sent. Files that fail to load are logged and skipped. A null load result is ignored.
     * An id found again overwrites the earlier map entry.
     */
    private void loadReports()
    {
        File errorsFolder = m_errRepCnfg.errorsFolder();
        if (errorsFolder != null && errorsFolder.exists())
        {
            for (File versionFolder : errorsFolder.listFiles())
            {
                if (versionFolder.isDirectory())
                {
                    for (File crashFile : versionFolder.listFiles())
                    {
                        try
                        {
                            ErrorReport loadedRep = ErrorReport.load(crashFile);
                            if (loadedRep != null)
                            {
                                m_crashMap.put(loadedRep.getUniqueId(), loadedRep);
                            }
                        }
                        catch (Exception e)
                        {
                        	LOG.e(Log.getStackTraceString(e));
                        }
                    }
                }

            }
        }
        else
        {
        	LOG.i("Crash folder does not exist");
        }
    }

    public void onQuit(WeFiExtendedState newState)
    {
    }

    public void onScanReceived(WeFiExtendedState newState)
    {
    }

    /**
     * Only the Wi-Fi state is kept from the event. A change to INTERNET can trigger sending at
     * once.
     */
    public void onWiFiStateChanged(WeFiExtendedState newState)
    {
        try
        {
            m_conState = newState.getWiFiState();
            checkState();
        }
        catch (Throwable t)
        {
        	LOG.e(Log.getStackTraceString(t));
        }
    }

    public void onServerStateChanged(WeFiExtendedState newState)
    {
    }

    public void onConnectionModeChanged(WeFiExtendedState newState)
    {
    }

    /**
     * Sets the starting connection state, without which m_conState stays UNKNOWN and sending stays
     * blocked.
     */
    public void init(WeFiExtendedState wefiState)
    {
        try
        {
            m_conState = wefiState.getWiFiState();
            checkState();
        }
        catch (Throwable t)
        {
        	LOG.e(Log.getStackTraceString(t));
        }
    }

    public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription)
    {
    }

    /**
     * Returns true only when every gate passes: a config, INTERNET state, the retry wait elapsed,
     * a non-null server URL, and at least one report that was never sent or has MIN_UNREP or more
     * repeats. The loop stops at the first such report. crashCount is only used in the debug log.
     */
    private boolean shouldSendReports()
    {
        boolean retVal = false;

        boolean isOkTrying = isOkToTrySendingAgain();
        boolean isCrashServerInitilized = true;
        int crashCount = 0;
        if (m_errRepCnfg != null)
        {
            if (m_errRepCnfg.getErrorReportsServerUrl() == null)
            {
                isCrashServerInitilized = false;
            }

            if (m_conState == WeFiWiFiState.INTERNET && isOkTrying && isCrashServerInitilized && m_crashMap != null)
            {
                Collection<ErrorReport> errorReports;
                synchronized (m_crashMap)
                {
                    // Copies the values under the lock and iterates the copy, so reports added
                    // meanwhile can't break the loop.
                    errorReports = new ArrayList<ErrorReport>(m_crashMap.values());
                }
                crashCount = errorReports.size();
                for (ErrorReport rep : errorReports)
                {
                    int repCount = rep.getReportedCount();
                    int unRepCount = rep.getUnReportedCount();
                    // Example: reported 2, unreported 49 does not qualify. One more repeat makes
                    // 50 and qualifies.
                    if (repCount == 0 || unRepCount >= MIN_UNREP)
                    {
                        retVal = true;
                        break;
                    }
                }
            }
        }
        LOG.d("shouldSendReports returns " + retVal, ", ConState=", m_conState, ", isOkTrying=" + isOkTrying,
                  ", isCrashServerInitilized=", isCrashServerInitilized, ", crashCount=" + crashCount);
        return retVal;
    }

    /**
     * Sending goes over the network, so it runs on a low-priority pool thread rather than the
     * event or error thread. Failures while checking or submitting are logged only.
     */
    private void checkState()
    {
        try
        {
            if (shouldSendReports())
            {
                // Create send-reports runnable and execute it
                WeFiRunnable sendReps = new WeFiRunnable(PoolExecutor.LOW_PRIORITY, "SendErrorReports")
                {

                    @Override
                    public void onRun() throws Exception
                    {
                        sendReports(false);
                    }
                };

                // Submit runnable on thread pool
                sendReps.submitOnThreadPool();
            }
        }
        catch (Throwable t)
        {
        	LOG.e(Log.getStackTraceString(t));
        }
    }

    /**
     * Manual path: copies the errors folder to external storage, then force-sends every report
     * whatever its counts or the retry wait. An exception from the copy skips the send and returns
     * false.
     */
    public static boolean sendAllReports()
    {
        boolean ans = false;
        try
        {
            ErrorReportsMngr unq = unq();
            unq.copyErrorsDirectoryToExternal();
            ans = unq.sendReports(true);
        }
        catch (Throwable e)
        {
        	LOG.e("Error sending all reports: ",e);
        }
        return ans;
    }

    /**
     * The copy goes to a fixed folder under the external storage root. Nothing is copied if the
     * errors folder is missing.
     */
    private void copyErrorsDirectoryToExternal() throws IOException
    {
        File errorsFolder = m_errRepCnfg.errorsFolder();
        if (errorsFolder != null && errorsFolder.exists())
        {
            String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
            String path = BaseUtil.buildStr(externalStoragePath, "/wefi/Errors");
            File dest = new File(path);
            copyFolder(errorsFolder, dest);
        }
        else
        {
            LOG.d("Crash folder does not exist");
        }
    }

    // Copies src file directory into destination file directory
    // @param src
    // Source File
    // @param dest
    // Destination File
    // @throws IOException
    public static void copyFolder(File src, File dest) throws IOException
    {
        // Recursive. Directories are recreated under dest, and each file is copied by copyFile,
        // which overwrites an existing file of the same name.
        if (src.isDirectory())
        {
            // if directory not exists, create it
            if (!dest.exists())
            {
                // mkdirs also creates any missing parent folders of dest.
                dest.mkdirs();
            }
            // list all the directory contents
            String files[] = src.list();
            for (String file : files)
            {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile, destFile);
            }
        }
        else
        {
            copyFile(src, dest);
        }
    }

    /**
     * File-not-found and IO errors while opening, reading or writing are logged and not thrown,
     * but an IOException from close still reaches the caller.
     */
    private static void copyFile(File src, File dest) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        catch (FileNotFoundException fnfe)
        {
        	LOG.e("Error while coping File: ",fnfe);
        }
        catch (IOException ioe)
        {
        	LOG.e("Error while coping File: ",ioe);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
        }
    }

    /**
     * With sendAndSaveAllReports false, this repeats the retry-wait and per-report threshold
     * checks of shouldSendReports. True skips both. The device data body is built once and shared
     * by all reports sent in this pass.
     */
    private boolean sendReports(boolean sendAndSaveAllReports)
    {
        LOG.d("Started sendReports method");
        boolean retVal = false;
        if (sendAndSaveAllReports)
        {
        	LOG.w("Received sendAndSaveAllReports=true");
        }

        // When the wait has not elapsed and sending is not forced, nothing is sent and false is
        // returned.
        if (isOkToTrySendingAgain() || sendAndSaveAllReports)
        {
            // Starts true and is ANDed with each result. The method returns true if every report
            // it tried succeeded, and also if none qualified.
            retVal = true; // All reports were sent successfully
            String body = Global.getDeviceData(m_errRepCnfg.getHomeFolder(), m_errRepCnfg.getInstallTime(), m_errRepCnfg.getUpgradeTime());
            Collection<ErrorReport> errorReports;
            synchronized (m_crashMap)
            {
                errorReports = new ArrayList<ErrorReport>(m_crashMap.values());
            }

            for (ErrorReport rep : errorReports)
            {
                int repCount = rep.getReportedCount();
                int unRepCount = rep.getUnReportedCount();
                if (repCount == 0 || unRepCount >= MIN_UNREP || sendAndSaveAllReports)
                {
                	LOG.d("Sending crash ",rep.getUniqueId(),", rep="+repCount,", unRep="+unRepCount);
                    boolean reportSuccess = sendSingleReport(body, rep);
                    if (reportSuccess)
                    {
                        // A success clears the recorded failed-attempt time, which lifts the
                        // seven-hour wait for later checks, and resets this report's repeat count.
                        m_errRepCnfg.setLastUnSeccessfullCrashTry(0);
                        rep.resetUnreportedCount();
                    }
                    SingleWeFiApp.debugToast(false, "WeFi: Crash Event sent=" + reportSuccess ," -> ",rep.getUniqueId());
                    retVal = reportSuccess && retVal;

                    LOG.d("Finished crash sending: ",rep.getUniqueId()," success="+reportSuccess);
                }
            }
            LOG.d("sendReports returning "+retVal);
        }
        return retVal;
    }

    private boolean sendSingleReport(String body, ErrorReport rep)
    {
        String recipients = "crash.reports@mail.example";
        boolean retVal = m_eSender.sendCrashMail(m_errRepCnfg.getErrorReportsServerUrl(), recipients, m_subject, body, rep);
        return retVal;
    }

    /**
     * A stored value of 0 means no failed attempt is recorded. Otherwise it needs strictly more
     * than 25,200,000 ms since then. Example: a failure at time T blocks sending at T + 25,200,000
     * and allows it one millisecond later.
     */
    private boolean isOkToTrySendingAgain()
    {
        boolean retVal;
        long startTimeMS = m_errRepCnfg.getLastUnSeccessfullCrashTry();
        if (startTimeMS == 0)
        {
            retVal = true;
        }
        else
        {
            long endTimeMS = System.currentTimeMillis();
            if ((endTimeMS - startTimeMS) > MIN_MILLI_SEC_TO_WAIT_BEFORE_SENDING_AGAIN)
            {
                retVal = true;
            }
            else
            {
                retVal = false;
            }
        }
        LOG.d("isOkToTrySendingAgain returns ",retVal);
        return retVal;
    }

    /**
     * Returns "-1" when there is no config or no failed attempt is recorded. Otherwise it returns
     * the seconds part, 0 to 59, of the stored millisecond value. Example: 125,000 ms gives 125 %
     * 60 = 5.
     */
    private String getLastCrashFailedSentTime()
    {
    	String retVal = "-1";
        if (m_errRepCnfg != null)
        {
			long milliseconds = m_errRepCnfg.getLastUnSeccessfullCrashTry();
			if (milliseconds != 0)
			{
			   int seconds = (int) (milliseconds / 1000 % 60);
			   retVal = Integer.toString(seconds);
			}
        }
		return retVal;
    }
    
    /**
     * Builds the exception section: message, helpful strings, the stack trace with a marker for
     * developer-forced reports, the failed-send value, and all thread stacks. A failure partway is
     * logged, and the text built so far is returned.
     */
    public StringBuilder createExceptionAndStacksData(Throwable e, boolean developerCrash, String allStacks, Object... helpfulString)
    {
    	StringBuilder msg = new StringBuilder();
    	try
    	{
	        String helpStr = BaseUtil.buildStr(helpfulString);
	        msg.append("Msg: ").append(e).append("\r\n").append("Helpful String: ").append(helpStr)
	           .append("\r\n").append("Stack: ");
	        if(developerCrash)
	        {
	        	msg.append(" -[DFE]- ");
	        }
	        msg.append(Log.getStackTraceString(e));
	        msg.append("\n[\n");
	        msg.append("last unseccessfull crash seconds:").append(getLastCrashFailedSentTime()).append("\n");
	        msg.append(allStacks).append("\n");
    	}
    	catch (Throwable t) 
    	{
    		LOG.e(Log.getStackTraceString(t));
		}
    	return msg;
    }
    
    /**
     * Header section with the engine version, the cross version from the config ("-1" without
     * one), the local time and the reporting thread's name.
     */
    public StringBuilder createErsRequiredData(String threadName)
    {
    	StringBuilder msg = new StringBuilder();
    	try 
    	{
    		String crossVersion = "-1";
    		if (m_errRepCnfg != null)
    		{
	    	    crossVersion = m_errRepCnfg.getCrossVersion();
	    	}
	    	msg.append("WeFi ver: ").append(WeFiVersionManager.weFiVer()).append("\r\n")
               .append("Cross ver: ").append(crossVersion).append("\r\n")
               .append("Time: ").append(WeFiTimeType.DAY_MONTH_Y_TIME_MS.localTimeStr()).append("\r\n")
               .append("Thread: ").append(threadName).append("\r\n");
		} 
    	catch (Throwable e) 
    	{
    		LOG.e(Log.getStackTraceString(e));
		}
    	return msg;
    }
    
    /**
     * Appends the config's extra info, or "Unknown" when there is no config.
     */
    public StringBuilder createSpecificData()
    {
    	StringBuilder msg = new StringBuilder();
    	try
    	{
    		String extraInfo = "Unknown";
    		if (m_errRepCnfg != null)
    		{
	    	    StringBuilder extraInfoBuilder = m_errRepCnfg.extraInfo();
	    	    extraInfo = extraInfoBuilder.toString();
	    	}
    	    msg.append("Extra info:\n").append(extraInfo).append("\r\n");
    	}
    	catch (Throwable e) 
    	{
    		LOG.e(Log.getStackTraceString(e));
    	}
    	return msg;
    }
    
    /**
     * Section order in the saved report: header, exception and stacks, generic device data, then
     * config extra info. Each builder catches its own errors, so one failing section doesn't stop
     * the others. The thread name is read here, so it names the thread that reported the error.
     */
    private StringBuilder buildAdditionalInfo(Throwable e, boolean developerCrash, String allStacks, Object... helpfulString)
    {
    	StringBuilder result = createErsRequiredData(Thread.currentThread().getName());
    	result.append(createExceptionAndStacksData(e, developerCrash, allStacks, helpfulString));
    	result.append(Global.createGenericData());
    	result.append(createSpecificData());
    	
    	return result;
    }

	/**
	 * Identifies this listener as the crash manager to the events system.
	 */
	public WeFiEventsLstnrType getType() 
	{
		return WeFiEventsLstnrType.CRASH_MNGR;
	}

	/**
	 * These cellular events don't affect sending and are ignored. Only Wi-Fi state, init and
	 * screen events call checkState.
	 */
	public void onCellDataActivityChanged(WeFiExtendedState newState) {}
	public void onCellDataStateChanged(WeFiExtendedState newState) {}
	public void onCellPhoneTypeChanged(WeFiExtendedState newState) {}
	public void onCellTypeChanged(WeFiExtendedState newState) {}
	public void onCellServiceStateChanged(WeFiExtendedState newState) {}

	/**
	 * The screen state itself isn't read. The event is only a chance to re-check whether reports
	 * should be sent.
	 */
	public void onScreenStateChanged(WeFiExtendedState newState) 
	{
		try
        {
        	LOG.d("ErrorReportsMngr.onScreenStateChanged");
            checkState();
        }
        catch (Throwable t)
        {
        	LOG.e(Log.getStackTraceString(t));
        }
	}
	
	public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess) {}
	public void onAirplaneModeChanged(WeFiExtendedState state) {}
	public void onNewLocationFoundEvent(WeFiExtendedState state) {}
	public void onCellIdChangedEvent(WeFiExtendedState state) {}
	public void onCellLacChangedEvent(WeFiExtendedState state) {}
	public void onCellSidChangedEvent(WeFiExtendedState state) {}
	public void onCellSignalStrengthChanged(WeFiExtendedState state) {}
	public void onConnectedPeersResult(WeFiExtendedState state) {}
	public void onLatencyMeasurementResult(WeFiExtendedState state, WeFiDataConnectionType conType) {}
	public void onFirstRunAfterCrash(WeFiExtendedState state) {}
	public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType measuredInterface) {}
	
	/**
	 * The remaining callbacks are empty: settings, update, cache and measurement events don't
	 * change when reports are sent.
	 */
	public void onSoftwareUpdateReady(String absolutePath, WeFiUpdateImportance updateImportance, long versionCode, String appTitle, String url, int apkSize) {}
	public void onSettingsChange(WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData settingsData) {}
	public void onDataAvailableChanged(WeFiExtendedState state) {}
	public void onBatteryStateChanged(WeFiExtendedState state) {}
	public void onWiMaxtateChanged(WeFiExtendedState state) {}
	public void onApAffinityChanged(WeFiExtendedState state, WeFiApAffinity newAffinity) {}
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {}
	public void onStatisticEventSent(WeFiStatEventsITF event, WeFiExtendedState state) {}
	public void onCommCacheDowloadStart() {}
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {}
    public void CommCache_OnDowloadComplete(String url, String relativePath, String errorDescription) {}
	public void onUGMUpdateFinished(WeFiExtendedState state) {}
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> changedRealms) {}
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {}
	public void onGetWeFiTechState(String wefiState) {}
	public void onGetSessions(String sessionsList) {}
	public void onGetFileList(List<String> fileList) {}
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {}
	public void onAppTrafficMeasurement(WeFiExtendedState state) {}
 
}
