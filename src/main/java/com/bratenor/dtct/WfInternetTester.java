/*
 * Runs one internet test against a home verification site by filling a fresh WfStateEnv with the
 * test settings and handing it to a new WfStateMachine. Create only builds the object; Start
 * begins a test and Cancel stops it, and both take the instance lock around the mActive flag. Only
 * one test may run per instance: Start throws while one is active, and only Cancel clears the flag
 * so Start can be called again. Non-home sites are refused with an exception before any state is
 * touched.
 */
package com.bratenor.dtct;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

public class WfInternetTester implements WfUnknownItf {

    // ---------- PRIVATE FIELDS ----------

    private static String module = "InetTest";

    /**
     * Copied into each test's environment so the state machine reports results to this observer
     * directly.
     */
    private WfInternetTesterObserverItf mInternetTesterObserver;
    private WfStateMachine mWisprStateMachine;
    private boolean mActive;
    private int mId;
    /**
     * Fixed at construction and copied into the environment of every test this instance starts.
     */
    private boolean mIsLoggedIn;

    // ---------- PUBLIC METHODS ----------

    public static WfInternetTester Create(WfInternetTesterObserverItf siteVerificationObserver, int id, boolean isLoggedIn) throws WfException {

        WfInternetTester self = new WfInternetTester(siteVerificationObserver, id, isLoggedIn);

        return self;
    }

    // ---------- PRIVATE METHODS ----------

    private WfInternetTester(WfInternetTesterObserverItf siteVerificationObserver, int id, boolean isLoggedIn) {

        mInternetTesterObserver = siteVerificationObserver;
        mId = id;
        mIsLoggedIn = isLoggedIn;
    }

    public int GetId(){return mId;}

    public void Start(WfVerificationSiteItf site, int timeoutMilli, int wisprTimeoutMilli, WfWisprCredentialsSupplierItf wisprCredsSupplier, boolean isForeignConnection)throws WfException {

        // External sites are rejected: a warning is logged when the log level is 2 or higher, then
        // an exception is thrown.
        if (site.IsHomeSite())
        {
            synchronized (this){
                if (mActive)
                    throw new WfException("Site Verification is active");

                // The environment carries this tester's id so results passed to the observer can
                // be matched to this tester.
                WfStateEnv env = WfStateEnv.Create(mId);

                env.mStatus = InternetTesterStatus.IT_STATUS_OK;
                env.mIsCaptive = false;
                env.mTimeoutMilli = timeoutMilli;
                env.mWisprTimeoutMilli = wisprTimeoutMilli;
                env.mSite = site;
                env.mUrl = site.GetUrl();
                env.mInternetTesterObserver = mInternetTesterObserver;
                env.mWisprCredsSupplier = wisprCredsSupplier;
                env.mIsForeignConnection = isForeignConnection;
                env.mIsLoggedIn = mIsLoggedIn;

                // A new state machine is made for every Start, replacing the reference to the
                // previous one.
                mWisprStateMachine = WfStateMachine.Create();

                mWisprStateMachine.Start(env);

                // The flag is set only after the state machine's Start returns, so if that call
                // throws, the tester stays inactive and may be started again.
                mActive = true;
            }
        }
        else
        {
            if (WfLog.mLevel >= 2)
                WfLog.Warn(module, new StringBuilder("WfInternetTester.Start: external site ").append(site.GetName()).append(" ignored."));

            throw new WfException("External sites can't be used for service detection.");

        }
    }

    public void Cancel()
    {
        synchronized (this){
            // On an inactive tester this only clears the flag; no state machine is touched.
            if (mActive)
                mWisprStateMachine.Cancel();
            mActive = false;
        }
    }
}
