/*
 * Base receiver that registers for a single action, logs each broadcast with a running number,
 * asks the subclass for extra data, and then hands the intent to the subclass's inReceive. The
 * work runs on the calling thread when no executor was given; otherwise it is submitted to a pool
 * through WeFiBroadcastRunnable. The static counter is shared by every receiver of every subclass,
 * so the numbers in the logs interleave across receivers. Errors are reported through
 * ErrorReportsMngr or logged instead of escaping.
 */
package com.bratenor.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

public abstract class WeFiBroadcastReceiver extends BroadcastReceiver {

    /**
     * Markers that bracket the start and end log lines of each broadcast.
     */
    protected static final String ACTION_START = "+~+~";
    protected static final String ACTION_END = "-~-~";
    private static int s_counter = 0;

    public WeFiBroadcastReceiver(String intentName,PoolExecutor executor) {
        IntentFilter intntFltr = null;
        String logStr = null;
        try {
            m_executor = executor;

            // A null name leaves both the filter and the log label null.
            if (intentName != null) {
                intntFltr = new IntentFilter();
                intntFltr.addAction(intentName);
                // The log label drops the _ACTION text, so SCAN_RESULTS_ACTION becomes
                // SCAN_RESULTS.
                logStr = intentName.replace("_ACTION", "");
            }
        }
        catch (Exception e) {
            ErrorReportsMngr.errorReport(e, "intentName=", intentName);
        }
        finally {
                // Assigned in finally so both final fields get a value on every path, including
                // when the try throws.
                INTENT_FILTER = intntFltr;
                LOG_STR = logStr;

        }

    }

    protected PoolExecutor m_executor;
    protected final IntentFilter INTENT_FILTER;
    protected final String LOG_STR;
    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
    protected final String CLASS_NAME = this.getClass().getName();

    protected abstract void inReceive(Context context, Intent intent, BroadcastExtraData extraData);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Shared static count; this value becomes the id passed to the runnable.
        s_counter++;
        String logData = "null";
        String intentDataStr = "";
        Uri intentData =null;
        Bundle intentExtras = null;
        try {
            if (intent != null) {
                intentData = intent.getData();
                intentExtras = intent.getExtras();
            }
            // If building the string fails, intentDataStr stays empty and processing continues.
            intentDataStr = BaseUtil.buildStr(
                          "(",s_counter,") ",intent," [",intentData,
                            ",",intentExtras,"] ");
        }
        catch (Exception e)
        {
            LOG.e("error creating intentData: ",e.getMessage());
        }

        LOG.d(ACTION_START,intentDataStr,ACTION_START);


        try
        {
            // A null result is allowed: the event is still handled and logged as null.
            BroadcastExtraData extraData = getExtraData(context,intent);
            if (extraData != null) {
                logData = extraData.toString();
                if (extraData.ignoreThisEvent()) {
                    LOG.i("<<< {IGNORING} " , logData, " ", LOG_STR, " >>>");
                    // Returning here skips the end-marker log line.
                    return;
                }
            }
            LOG.i("<<< ("+s_counter,") ", logData, " ",LOG_STR," >>>");
            WeFiBroadcastRunnable bcRnbl = new WeFiBroadcastRunnable(LOG_STR,context, intent, extraData,s_counter);
            // With no executor, inReceive finishes before onReceive returns; with one, it may run
            // afterwards.
            if (m_executor!=null)
            {
                bcRnbl.submitOnThreadPool();
            }
            else
            {
                bcRnbl.run();
            }
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e,"logData=",logData);
        }

        LOG.d(ACTION_END,intentDataStr,ACTION_END);

    }

    protected abstract BroadcastExtraData getExtraData(Context context, Intent intent);

    public IntentFilter getIntentFilter()
    {
        return INTENT_FILTER;
    }

    /**
     * Registers on the application context so the registration is not tied to the component passed
     * in; returns what registerReceiver returns, or null on failure.
     */
    public Intent register(Context ctx){
        Intent retVal = null;
        try {
            retVal = ctx.getApplicationContext().registerReceiver(this,getIntentFilter());
        }
        catch (Exception e)
        {
            String msg = "null";
            if (ctx!=null)
            {
                msg = ctx.toString();
            }
            ErrorReportsMngr.errorReport(e,"Context=",msg);
        }
        return retVal;
    }

    public void unregister(Context ctx) {
        try {
            LOG.d("Unregistering: ", LOG_STR);
            ctx.getApplicationContext().unregisterReceiver(this);
        }
        catch (Exception e) {
            // Failures, such as unregistering a receiver that is not registered, only produce a
            // warning.
            LOG.w("Error in WeFiBroadcastReceiver.unregister: ", e.toString());
        }
    }


    class WeFiBroadcastRunnable extends WeFiRunnable{
        /**
         * Takes the counter value at creation, so the id in its logs matches the one onReceive
         * logged even if more broadcasts arrive first.
         */
        WeFiBroadcastRunnable(String actionName,Context context, Intent intent,BroadcastExtraData extraData,int id)
        {
            // Uses the outer receiver's executor.
            super(m_executor,actionName);
            m_ctx = context;
            m_intnt = intent;
            m_extraData = extraData;
            m_id = id;
        }

        @Override
        public void onRun() throws Exception
        {
            String logData = "null";
            if (m_extraData != null) {
                logData = m_extraData.toString();
            }
            LOG.i("[+[+[+ ("+m_id,") ", logData, " ",LOG_STR," +]+]+]");
            inReceive(m_ctx, m_intnt, m_extraData);
            LOG.i("[-[-[- ("+m_id,") ", logData, " ",LOG_STR," -]-]-]");
        }

        private Context m_ctx;
        private Intent m_intnt;
        private BroadcastExtraData m_extraData;
        private long m_id;

    }

}
