/*
 * Holds the mutable state one internet test shares with its state machine: settings copied in by
 * the tester, flags and URLs gathered during the WISPr and captive-portal exchange, and values
 * read back when results are built. Fields are public and written directly by callers. Create sets
 * defaults for status, fail reason and delayed state and records the tester id, which has no
 * setter afterwards. TotalDuration formats the time elapsed since mWisprStartTime, using GmtTime
 * from the global time factory.
 */
package com.bratenor.dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr.WfWisprCredentialsItf;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.xcpt.WfException;

public class WfStateEnv implements WfUnknownItf{

    // ---------- PUBLIC FIELDS ----------

    public boolean mActive;
    public InternetTesterStatus mStatus;
    public WfTimerItf mTimer;
    public boolean mIsLoggedIn;
    public boolean mIsCaptive;
    public boolean mIsWispr;
    public boolean mNoResponse;
    public boolean mWisprTimeout;
    public String mUrl;
    public WfVerificationSiteItf mSite;
    public WfInternetTesterObserverItf mInternetTesterObserver;
    /**
     * Start time from GmtTime, in milliseconds; TotalDuration measures from it, so it must be set
     * before that call.
     */
    public long mWisprStartTime;
    public String mRedirectUrl;

    public String mLoginUrl;
    public String mLoginResultsUrl;
    public String mHttpLogin;
    public WfHttpClientItf mHttpClient;
    public WfWisprCredentialsSupplierItf mWisprCredsSupplier;
    public WfWisprCredentialsItf mWisprCreds;
    public WfStateTransitionObserverItf mfWisprStateTransitionObserver;
    public long mPollingStartTime;
    public boolean mIsForeignConnection;
    public String mLocationHeader;
    public String mTerminationException;

    public String mRedirectLinkDomain;
    public String mRedirectLinkParam;
    public String mSavedRedirectLinkDomain;
    public String mSavedRedirectLinkParam;
    public int mSavedRedirectTesterId;

    public String mReplyMessage;
    public String mCurrentHttpPath;

    public boolean mResultReported;

    public String mLogoffUrl;
    /**
     * WfOpnConnectNotificationParams reads this: with a captive result, zero gives the
     * captive-without-WISPr reason, and it forms the high part of the WISPr status.
     */
    public int mMessageType;
    public int mWisprTimeoutMilli;
    public int mTimeoutMilli;
    public int mNextStateDelay;
    public TOpnConnectFailReason mOpnConnectFailReason;
    public TWisprStateType mDelayedState;

    public boolean mProxy;
    public int mResponseCode;
    public int mRedirectCount;

    // ---------- PRIVATE FIELDS ----------

    private int mTesterId;

    // ---------- PUBLIC METHODS ----------

    public static WfStateEnv Create(int testerId) throws WfException {

        WfStateEnv self = new WfStateEnv(testerId);

        self.Construct();

        return self;

    }

    public int GetTesterId(){return mTesterId;}

    public String TotalDuration()
    {
        String s;
        long tm = GmtTime() - mWisprStartTime;
        // Durations of one hour or more collapse to fixed text instead of a minute count.
        if (tm >= 60 * 60 * 1000 )
            s = "over an hour";
        else
        {
            // Example: 125030 ms gives 2 minutes, 5 seconds and 30 ms, formatted as "2 minutes and
            // 5.030 seconds"; 7 ms with no seconds gives "7 milliseconds".
            long minutes = tm / (60*1000);
            tm %= (60*1000);
            long secs = tm / 1000;
            tm %= 1000;
            StringBuilder res = new StringBuilder("");

            if (minutes > 0)
            {
                res.append(minutes);
                res.append(PluralSuffix(" minute", minutes)).append(" and ");
            }

            boolean useSecs = minutes > 0 || secs > 0;

            if (useSecs)
            {
                res.append(secs);
                res.append('.');
            }

            // Milliseconds are zero-padded to three digits only when shown as a decimal fraction
            // of seconds, so 5 s and 30 ms reads 5.030 rather than 5.30.
            if (useSecs && tm < 100)
            {
                res.append('0');
                if (tm < 10)
                    res.append('0');
            }
            res.append(tm);
            // The plural ending follows the whole seconds, not the fraction, so 1.500 reads "1.500
            // second".
            if (useSecs)
                res.append(PluralSuffix(" second", secs));
            else
                res.append(PluralSuffix(" millisecond", tm));
            s = res.toString();
        }
        return s;
    }

    /**
     * Fetches the factory from TimeGlobals on every call, so it uses whichever factory is
     * installed at that moment.
     */
    public static long GmtTime()
    {
        TimeFactoryItf tif = TimeGlobals.GetFactory();
        return tif.GmtTime();
    }

    // ---------- PRIVATE METHODS ----------

    private WfStateEnv(int testerId) {

        mStatus = InternetTesterStatus.IT_STATUS_OK;
        mOpnConnectFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;
        mDelayedState = TWisprStateType.WF_WSP_NONE;
        mTesterId = testerId;
    }

    private void Construct() throws WfException {

    }

    /**
     * Appends 's' for every value except exactly 1, so zero reads as plural, as in "0.000
     * seconds".
     */
    static private String PluralSuffix(String single, long val)
    {
        StringBuilder res = new StringBuilder(single);
        if (val != 1)
            res.append('s');
        return res.toString();
    }
}
