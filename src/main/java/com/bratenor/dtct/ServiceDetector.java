package com.bratenor.dtct;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Observes its own testers, connection and credential changes, its timer and system state, and
 * turns those events into detections.
 */
public class ServiceDetector implements ServiceDetectorItf, WfInternetTesterObserverItf,
        WfConnectionChangeNotifierItf, WfTimerObserverItf, WfSystemStateMgrObserverItf {
    /**
     * Wait of 3000 ms for an answer from one tester before a tester on the next site is started.
     */
    private static final int RESPONSE_TIMEOUT_MILLI = 3 * 1000;
    /**
     * Overall internet and WISPR timeouts handed to every tester's Start call.
     */
    private static final int INTERNET_TIMEOUT_MILLI = 40000;
    private static final int WISPR_TIMEOUT_MILLI = 40000;
    /**
     * Delay before a whole detection is repeated, both after a result that is not internet in
     * manual mode and after screen-on.
     */
    private static final long REPEATING_TEST_DELAY_MILLI = 30 * 1000;
    /**
     * Delay applied before detecting while both the WiFi IP and the cellular connection are up.
     */
    private static final long DUAL_CONNECTION_TEST_DELAY_MILLI = 5 * 1000;
    /**
     * Id carried by the synthetic result that Cancel injects; IsTesterIdRelevant always accepts
     * it, and real ids start at 1, so they do not collide with it.
     */
    private static final int PSEUDO_TESTER_ID = 0;
    private static final String module = "SvcDtct";
    private WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;
    private WfServiceDetectionNotifierItf mNotifier;
    private ServiceDetectorObserverItf mObserver;
    private WfTimerItf mTimer;
    private WfWisprCredentialsSupplierItf mWisprCredentialsSupplier;
    /**
     * Static, so ids keep rising across every detector and every detection; a callback carrying
     * the id of a tester no longer in mInternetTesters is ignored.
     */
    private static int mTesterId = /* NON-PSEUDO IDs*/1;
    private TimeFactoryItf mTimeFactory;
    /**
     * True from StartDetection until InternetTester_OnResults reports a final result; results are
     * accepted only while it is set, and a new non-logged-in detection is refused with WfException
     * while it is set.
     */
    private boolean mActive;
    /**
     * True while the follow-up detection started after a WISPR login success is running.
     */
    private boolean mIsLoggedIn;
    /**
     * Testers of the current detection; membership decides whether a tester's callbacks count, and
     * its size is the number of negative results needed before no internet is reported.
     */
    private ArrayList<WfInternetTester> mInternetTesters;
    /**
     * Context of the most recently scheduled timer; canceling a timer does not reset it, so
     * Timer_OnTime dispatches on the last value set.
     */
    private TTimerContext mTimerContext = TTimerContext.TC_NONE;
    /**
     * Negative results received in the current detection, compared with the size of
     * mInternetTesters.
     */
    private int mNegativeResultCounter;
    private ArrayList<WfVerificationSiteItf> mSiteList;
    /**
     * Index of the next site to test; it is reset to 0 for each detection.
     */
    private int mTestSiteIndex;
    /**
     * Set once any tester reports a working connection; after that no more site testers are
     * started in the current detection.
     */
    private boolean mRespnseReceived;
    /**
     * Captive flag reported with an internet result; it survives into the logged-in follow-up
     * test.
     */
    private boolean mIsCaptive;
    /**
     * Counter passed to the observer with each result; connection and credential changes and every
     * internet or automatic-mode result reset it to 0.
     */
    private int mTestCounterForSameApAndCredentials;
    /**
     * Whether the last finished detection counted as internet; screen-on retries only when it is
     * false.
     */
    private boolean mWifiInternetConnection;
    private boolean mAutomaticMode;
    /**
     * Set by OnInternetExternallyDetected so the next final result is reported as internet.
     */
    private boolean mInterneExternallyDetected;
    /**
     * True while a dual-connection delay timer is pending.
     */
    private boolean mInDualConnectionDelay;

    /**
     * Two-phase construction: the constructor only stores the collaborators, and Construct, which
     * is declared to throw WfException, allocates the tester list and obtains the timer factory.
     */
    public static ServiceDetector Create(ServiceDetectorObserverItf observer,
            WfServiceDetectionNotifierItf notifier,
            WfCurrentConnectionsStatusItf currentConnectionsStatus,
            WfWisprCredentialsSupplierItf wisprCredentialsSupplier
    ) throws WfException {
        ServiceDetector self = new ServiceDetector(observer, notifier, currentConnectionsStatus,
                wisprCredentialsSupplier);
        self.Construct();

        return self;
    }

    /*
     * ServiceDetectorItf
     */

    public WfServiceDetectionNotifierItf GetNotifier() {
        return mNotifier;
    }

    /**
     * mTimeFactory stays null until Construct runs, so timers can only be scheduled on instances
     * built through Create.
     */
    private ServiceDetector(ServiceDetectorObserverItf observer,
            WfServiceDetectionNotifierItf notifier,
            WfCurrentConnectionsStatusItf currentConnectionsStatus,
            WfWisprCredentialsSupplierItf wisprCredentialsSupplier
    ) {
        mObserver = observer;
        mNotifier = notifier;
        mCurrentConnectionsStatus = currentConnectionsStatus;
        mWisprCredentialsSupplier = wisprCredentialsSupplier;
        mTimeFactory = null;
    }

    private void Construct() throws WfException {
        mInternetTesters = new ArrayList<WfInternetTester>();
        mTimeFactory = TimeGlobals.GetFactory();
    }

    /**
     * TDC_LOGGED_IN_TEST is the follow-up detection run after a WISPR login success; it may start
     * while a detection is still marked active.
     */
    private enum TDetectionContext {
        TDC_NEW_TEST, TDC_LOGGED_IN_TEST
    };

    /**
     * TIR_BY_TIMER marks calls made by the whole-detection timer; it is what ends a running
     * dual-connection delay.
     */
    private enum TInvokeReason {
        TIR_NORMAL, TIR_BY_TIMER
    };

    /**
     * Ends an active detection by feeding a synthetic ISDR_CANCELED result, under the pseudo
     * tester id, through InternetTester_OnResults. The observer therefore gets the same final
     * report, reset and possible rescheduling as for a real result. In manual mode the canceled
     * result is not internet, so a repeat detection is scheduled 30 s later. When nothing was
     * active, no result is produced.
     */
    private void Cancel() {
        boolean wasActive;

        synchronized (this) {
            wasActive = mActive;
            // The pending timer is canceled before the synthetic result, so a repeat scheduled by
            // that result is not canceled here.
            CancelNextTestScheduling();
        }

        // mActive is read under the lock but acted on outside it; InternetTester_OnResults checks
        // mActive again itself.
        if (wasActive) {
            WfOpnConnectNotificationParamsItf opnConnFailNotifParams;
            WfStateEnv nullEnv = null;
            // These params reach the observer unchanged with the canceled result.
            opnConnFailNotifParams = WfOpnConnectNotificationParams.Create(
                    TInternalServiceDetectorResult.ISDR_UNDETERMINED, nullEnv);
            InternetTester_OnResults(TInternalServiceDetectorResult.ISDR_CANCELED, PSEUDO_TESTER_ID,
                    opnConnFailNotifParams);
        }
    }

    /*
     * Starts Service Detection.
     * 
     * If invoked when detection is already active (outside of the logged-in
     * context), throws WfException.
     */
    private void StartDetection(TDetectionContext context) throws WfException {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("Start service detection, isLoggedIn=")
                    .append(context == TDetectionContext.TDC_LOGGED_IN_TEST));

        // Runs entirely under the monitor, so the flag checks, list reset, first tester start and
        // mActive change together as seen by the synchronized callbacks.
        synchronized (this) {

            // A logged-in test keeps mIsCaptive as set by the login result, so its internet result
            // is reported as captive; a new test clears it.
            if (context == TDetectionContext.TDC_LOGGED_IN_TEST) {
                mIsLoggedIn = true;
            } else {
                mIsLoggedIn = false;
                mIsCaptive = false;
            }

            // The logged-in follow-up is started from InternetTester_OnResults while mActive is
            // still true, so that context bypasses the busy check.
            if (!mIsLoggedIn && mActive) {
                throw new WfException("Service Detector is busy");
            }

            // A null or empty site list makes the start fail, after mIsLoggedIn and mIsCaptive
            // have already been updated.
            if (mSiteList != null && !mSiteList.isEmpty()) {
                // we must start at 0 since new sites list can be
                // received (profile change)
                // and then we should start with the first one
            } else {
                throw new WfException("Site list is empty");
            }

            // Clears the negative count, the tester list, the response flag and the site index, so
            // the first tester always uses the first site.
            mNegativeResultCounter = 0;
            ClearInternetTestersManagementData();
            StartSingleTesterWithResponseTimeoutIfNoResponseYet();
            // Set last, after the first tester start, within the same lock as the rest of the
            // setup.
            mActive = true;
        }
    }

    /*
     * Starts a single internet tester on the next site and a timer that will
     * wait for a response from it, but only if no response was received yet.
     */
    private void StartSingleTesterWithResponseTimeoutIfNoResponseYet() throws WfException {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module,
                    new StringBuilder("Starting internet tester. index=").append(mTestSiteIndex)
                            .append(",sites=").append(mSiteList.size()));

        // Each successful call consumes one site: with 3 sites, calls at index 0, 1 and 2 start
        // testers and a fourth does nothing, so the staggering timer stops being rescheduled.
        if (!mRespnseReceived && mSiteList.size() > mTestSiteIndex) {
            WfVerificationSiteItf site = mSiteList.get(mTestSiteIndex++);
            // The id comes from the static counter, and the logged-in flag is passed so the tester
            // runs in the current context.
            WfInternetTester tester = WfInternetTester.Create(this, mTesterId++, mIsLoggedIn);

            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, new StringBuilder("Try testing on site:").append(site.GetName())
                        .append(",url=").append(site.GetUrl()).append(",tester=").append(tester.GetId()));

            try {
                // The tester is added and the next 3 s timer is scheduled only after Start
                // returns; when Start throws, neither happens and this method returns normally.
                tester.Start(site, INTERNET_TIMEOUT_MILLI, WISPR_TIMEOUT_MILLI,
                        mWisprCredentialsSupplier, mCurrentConnectionsStatus.IsForeignConnection());
                mInternetTesters.add(tester);
                ScheduleNextSingleTesterAferResponseTimeout();
            } catch (Exception e) {
                if (WfLog.mLevel >= 2)
                    WfLog.Warn(module, new StringBuilder("Failed to start service detector on site ")
                            .append(site.GetUrl()).append(": ").append(e.toString()));
                // Cancel is called on the tester even though Start threw, since Start may have
                // partly set it up.
                tester.Cancel(); // it maybe partialy created
            }
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, new StringBuilder("Test not started. response-already-received=")
                        .append(mRespnseReceived));
        }
    }

    /*
     * An external module has detected that we have internet. Cancel the
     * detection and report a positive result
     */
    @Override
    public void OnInternetExternallyDetected() {
        // Only an active detection is affected; the flag makes InternetTester_OnResults turn
        // Cancel's synthetic canceled result into ISDR_INTERNET, so the observer receives
        // WF_SERVICE_INTERNET.
        if (mActive) {
            mInterneExternallyDetected = true;
            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, new StringBuilder("OnInternetExternallyDetected: cancel service detector"));
            Cancel();
        }
    }

    /**
     * The new list is used from the next tester start onward: a running detection keeps indexing
     * it, and the next StartDetection begins at its first site.
     */
    @Override
    public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> lst) {
        mSiteList = lst;
    }

    /*
     * While both WiFi IP and cellular connections are up, delays the detection
     * by a predefined time.
     * 
     * Returns
     * true - currently in delay, detection should not start now
     * false - not in delay - start service detection immediately
     */
    private boolean DualConnectionDelay(TInvokeReason reason) throws WfException {
        // Decides whether detection must wait. If not delaying and both connections are up, it
        // schedules a 5 s whole-detection timer and returns true. When that timer fires, the
        // TIR_BY_TIMER pass clears the delay and returns false, so detection proceeds. A normal
        // event during the delay returns false if a connection dropped, or true if both are still
        // up.
        boolean dual;

        synchronized (this) {
            dual = true; // optimist
            if (!mCurrentConnectionsStatus.GetHasWiFiIpConnection()
                    || !mCurrentConnectionsStatus.GetIsCellConnected()) {
                dual = false;
            }

            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, new StringBuilder("dual-conn delay: dual=").append(dual)
                        .append(",reason=").append(reason).append(",in-delay=").append(mInDualConnectionDelay));

            // On the timer pass detection proceeds even if both connections are still up, so the
            // delay lasts at most one 5 s period.
            if (mInDualConnectionDelay) {
                if (reason == TInvokeReason.TIR_BY_TIMER) {
                    mInDualConnectionDelay = false;
                } else if (!dual) {
                    CancelNextTestScheduling();
                    mInDualConnectionDelay = false;
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug(module, "stop dual-conn delay");
                }
            } else {
                // A repeat timer firing with both connections up also lands here, so the repeat
                // waits a further 5 s.
                if (dual) {
                    ScheduleDualConnectionTest();
                    mInDualConnectionDelay = true;
                }
            }
        }
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("dual-conn delay: ").append(mInDualConnectionDelay));
        // The flag is read after the lock is released.
        return mInDualConnectionDelay;
    }

    /*
     * Check if detection is needed
     * 
     * Restarts service detection if wifi IP connection exists and no
     * dual-connection delay is in progress.
     */
    private void StartDetectionIfNeeded(TInvokeReason reason) {
        boolean hasWiFiIpConnection;

        try {
            // When delaying, nothing else is done; the pending timer brings control back through
            // Timer_OnTime.
            if (DualConnectionDelay(reason)) {
                return;
            }
        } catch (WfException e) {
            if (WfLog.mLevel >= 1)
                WfLog.Err(
                        module,
                        new StringBuilder("Failed dual-conn-dly: ").append(e.toString()).append("\nStack:\n")
                                .append(WfLog.GetStackTraceString(e)));

            // A scheduling failure is reported as a started detection with an immediate
            // no-internet result and null params.
            if (mObserver != null) {
                mObserver.ServiceDetector_OnDetectionStarted();
                WfOpnConnectNotificationParamsItf nullOpnConnNotifParams = null; // No
                                                                                 // notification
                                                                                 // at
                                                                                 // all
                mObserver.ServiceDetector_OnResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET,
                        false, 0, nullOpnConnNotifParams);
            }
            return;
        }

        synchronized (this) {
            // WiFi IP state is sampled once under the lock and that sample alone decides whether
            // to restart.
            hasWiFiIpConnection = mCurrentConnectionsStatus.GetHasWiFiIpConnection();
        }

        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("Check if detection needed: wifi=")
                    .append(mCurrentConnectionsStatus.GetHasWiFiIpConnection()).append(", wifi=")
                    .append(hasWiFiIpConnection).append(",active=").append(mActive));

        // Any pending timer, whether staggering, repeating or delay, is canceled first; without
        // WiFi IP no detection starts and nothing is rescheduled.
        CancelNextTestScheduling();

        if (hasWiFiIpConnection) {
            RestartDetection();
        }
    }

    @Override
    public void ConnectionChange_OnConnectionChange() {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, "Got connection changed notification");
        // A new connection resets the result counter, so the first non-internet result after it in
        // manual mode is reported with 1.
        mTestCounterForSameApAndCredentials = 0;
        // restart detection only if we now see wifi
        if (!mCurrentConnectionsStatus.GetHasWiFiIpConnection()) {
            // Without WiFi IP the last outcome counts as no internet, which permits the screen-on
            // retry, and an active detection is ended with a canceled result.
            mWifiInternetConnection = false;
            Cancel();
        } else {
            StartDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

    @Override
    public void ConnectionChange_OnCredentialsChanged() {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, "Got credentials changed notification");
        // Credentials changes reset the counter like a connection change, but detection is always
        // attempted, subject to the delay and WiFi checks.
        mTestCounterForSameApAndCredentials = 0;
        StartDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
    }

    /**
     * Cancel runs first so a running detection reports WF_SERVICE_CANCELED and clears mActive
     * before the observer hears that a new detection started; otherwise StartDetection would throw
     * the busy exception.
     */
    private void RestartDetection() {
        Cancel();
        try {
            if (mObserver != null) {
                mObserver.ServiceDetector_OnDetectionStarted();
            }
            StartDetection(TDetectionContext.TDC_NEW_TEST);
        } catch (Exception e) {
            // Failures here include an empty site list; they are reported as no internet with null
            // params.
            if (WfLog.mLevel >= 1)
                WfLog.Err(module, new StringBuilder("Failed to start detection: ").append(e.toString())
                        .append("\nStack:\n").append(WfLog.GetStackTraceString(e)));
            if (mObserver != null) {
                WfOpnConnectNotificationParamsItf nullOpnConnNotifParams = null; // ignore
                                                                                 // notif
                                                                                 // absolutely
                mObserver.ServiceDetector_OnResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET,
                        false, 0, nullOpnConnNotifParams);
            }
        }
    }

    private TServiceDetectorResult ServiceDetectorResultFromInternal(
            TInternalServiceDetectorResult internalResult) {
        // Every listed case overwrites this default; values not listed fall to no internet.
        TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;

        switch (internalResult) {
            // Both a plain internet result and a successful WISPR login count as internet.
            case ISDR_INTERNET:
                /* fall through */
            case ISDR_WISPR_LOGIN_SUCCEEDED:
                result = TServiceDetectorResult.WF_SERVICE_INTERNET;
                break;
            case ISDR_CAPTIVE:
                result = TServiceDetectorResult.WF_SERVICE_CAPTIVE;
                break;
            // An undetermined result is treated as no internet.
            case ISDR_NO_INTERNET:
                /* fall through */
            case ISDR_UNDETERMINED:
                result = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
                break;
            case ISDR_WISPR_SERVER_ERROR:
                result = TServiceDetectorResult.WF_SERVICE_WISPR_SERVER_ERROR;
                break;
            case ISDR_WISPR_NEED_CREDENTIALS:
                result = TServiceDetectorResult.WF_SERVICE_WISPR_NEED_CREDENTIALS;
                break;
            case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                result = TServiceDetectorResult.WF_SERVICE_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN;
                break;
            case ISDR_WISPR_LOGIN_REJECTED:
                result = TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED;
                break;
            case ISDR_CANCELED:
                result = TServiceDetectorResult.WF_SERVICE_CANCELED;
                break;
            default: // just in case something is not listed above
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(
                            module,
                            new StringBuilder("Unrecognized internal result: ")
                                    .append(WfTypeStr.TInternalServiceDetectorResult_(internalResult)));
                result = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
                break;
        }
        return result;
    }

    /*
     * WfInternetTesterObserverItf implementation
     */

    @Override
    public void InternetTester_OnResults(TInternalServiceDetectorResult internalRes, int testerId,
            WfOpnConnectNotificationParamsItf opnConnectNotifParams) {
        TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
        boolean isCaptive = false, loginSuccessCase;
        int successTestCounter;

        // Decides under the lock whether this result ends the detection, computes the reported
        // result, captive flag and counter, and schedules any repeat; the observer is called after
        // the lock is released.
        synchronized (this) {

            if (!mActive) { // only active detections accept results
                return;
            }
            // Results from testers dropped by ClearInternetTesters or from earlier detections are
            // ignored; the pseudo id used by Cancel always passes.
            if (!IsTesterIdRelevant(testerId)) {
                // ignore this result
                return;
            }

            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, new StringBuilder("Result: tstr=").append(testerId).append(",rslt=")
                        .append(WfTypeStr.TInternalServiceDetectorResult_(internalRes)));

            switch (internalRes) {
                // Canceled and internet results end the detection at once.
                case ISDR_CANCELED:
                    // fall through
                case ISDR_INTERNET: // we have internet at default site
                    break;

                case ISDR_WISPR_LOGIN_SUCCEEDED:
                    // fall through
                case ISDR_CAPTIVE: // we know we have captive portal
                    // fall through
                case ISDR_WISPR_SERVER_ERROR:
                    // fall through
                case ISDR_WISPR_NEED_CREDENTIALS:
                    // fall through
                case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                    // fall through
                case ISDR_WISPR_LOGIN_REJECTED:
                    // Every captive-portal and WISPR outcome marks the reported result as captive.
                    isCaptive = true;
                    break;

                case ISDR_UNDETERMINED: // we could not determine connectivity -
                    // so no connectivity
                    // fall through

                case ISDR_NO_INTERNET: // we do not have internet
                    // fall through
                default:
                    // A negative result ends detection only once the count reaches the number of
                    // testers started so far. Example: testers for sites 0 and 1 are running; the
                    // first NO_INTERNET makes 1 of 2 and returns, the second makes 2 of 2 and
                    // reports. With one tester started, its first negative result ends detection
                    // at once.
                    mNegativeResultCounter++;
                    if (mNegativeResultCounter < mInternetTesters.size()) {
                        // there is more to come
                        return;
                    }
                    // Undetermined and unrecognized results that end detection are reported as
                    // plain no internet.
                    internalRes = TInternalServiceDetectorResult.ISDR_NO_INTERNET;
                    break;
            }

            // Emptying the tester list makes later callbacks from the remaining testers
            // irrelevant.
            ClearInternetTestersManagementData();

            // Check if we are now logged
            loginSuccessCase = (internalRes == TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_SUCCEEDED);
            // A login success starts a second detection in the logged-in context and returns
            // without reporting, leaving mActive true; that detection's result is the one
            // reported. If the success arrives during the logged-in test itself, or the second
            // start fails, it is reported as captive instead.
            if (loginSuccessCase) {
                boolean testInsteadOfResult = true;
                mIsCaptive = true;
                if (mIsLoggedIn) {
                    testInsteadOfResult = false;
                    // report failed to login
                    if (WfLog.mLevel >= 1)
                        WfLog.Err(module, "Login result in logged-in context");
                } else {
                    try {
                        // report postponed after next test
                        StartDetection(TDetectionContext.TDC_LOGGED_IN_TEST);
                    } catch (WfException e) {
                        testInsteadOfResult = false;
                        // report failed to test a login
                        if (WfLog.mLevel >= 1)
                            WfLog.Err(module, new StringBuilder("cant check inet conn after login: ")
                                    .append(e.toString()));
                    }
                }

                if (testInsteadOfResult)
                    return;
                else
                    internalRes = TInternalServiceDetectorResult.ISDR_CAPTIVE;
            }

            // Applies after the mapping above, so an external detection overrides whichever result
            // ended the detection, including a canceled one.
            if (mInterneExternallyDetected) {
                mInterneExternallyDetected = false;
                internalRes = TInternalServiceDetectorResult.ISDR_INTERNET;
            }

            // The counter is raised after mapping; for example two manual-mode no-internet results
            // after a connection change report 1 then 2, while an internet result reports 0.
            result = ServiceDetectorResultFromInternal(internalRes);

            // increment the test counter so the application would know if the
            // detection result is old or new.
            mTestCounterForSameApAndCredentials++;

            // When the result is not positive (not connected) and not in
            // automatic mode, schedule a new test.
            if (mAutomaticMode || result == TServiceDetectorResult.WF_SERVICE_INTERNET) {
                // Automatic mode or internet: the counter restarts at 0 and no repeat is
                // scheduled; only a pending per-tester staggering timer is canceled, so a pending
                // whole-detection timer stays.
                mWifiInternetConnection = true;
                mTestCounterForSameApAndCredentials = 0;
                if (mTimerContext == TTimerContext.TC_SINGLE_TESTER) {
                    CancelNextTestScheduling();
                }
            } else {
                // Manual mode without internet retries the whole detection after 30 s;
                // SchedNextTest replaces any pending staggering timer.
                mWifiInternetConnection = false;
                try {
                    ScheduleRepeatingTest();
                } catch (WfException e) {
                    if (WfLog.mLevel >= 1)
                        WfLog.Err(
                                module,
                                new StringBuilder("Failed sched repeat test: ").append(e.toString())
                                        .append("\nStack:\n").append(WfLog.GetStackTraceString(e)));
                }
            }

            // Snapshot taken inside the lock for use by the observer call below.
            successTestCounter = mTestCounterForSameApAndCredentials;
            // we are no longer active
            mActive = false;
            // For an internet result the captive flag comes from mIsCaptive, which stays true
            // after a WISPR login, so a logged-in internet result reports captive true; other
            // results keep the per-case value set above.
            if (result == TServiceDetectorResult.WF_SERVICE_INTERNET)
                isCaptive = mIsCaptive;

        }
        // report the result to the observer
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("Reporting result: ")
                    .append(WfTypeStr.TServiceDetectorResult_(result)).append(",cptv=").append(isCaptive)
                    .append(",counter=").append(successTestCounter));

        mObserver.ServiceDetector_OnResult(result, isCaptive, successTestCounter,
                opnConnectNotifParams);
    }

    /*
     * Clears all data structures/fields related to internet testers management
     * (but not instantiated testers) Should be called before testers
     * construction starts
     */
    private void ClearInternetTestersManagementData() {
        // The testers are only forgotten here, not canceled; resetting the response flag lets the
        // staggering timer start testers again.
        mInternetTesters.clear();
        mTestSiteIndex = 0;
        mRespnseReceived = false;
    }

    private boolean IsTesterIdRelevant(int testerId) {
        boolean relevant;
        // The pseudo id is always relevant; any other id counts only while its tester is in the
        // current list.
        if (testerId == PSEUDO_TESTER_ID) {
            relevant = true;
        } else {
            synchronized (this) {
                WfInternetTester tester = GetTesterById(testerId);
                relevant = (tester != null);
            }
        }
        return relevant;
    }

    /**
     * Linear search by id returning null when absent; the monitor is re-entrant, so callers
     * already holding it can use this.
     */
    private WfInternetTester GetTesterById(int testerId) {
        synchronized (this) {
            int num = mInternetTesters.size();
            for (int i = 0; i < num; ++i) {
                WfInternetTester tester = mInternetTesters.get(i);
                if (tester.GetId() == testerId) {
                    return tester;
                }
            }
        }
        return null;
    }

    @Override
    public void InternetTester_MeasuredCaptiveDetails(TCaptiveLoginType loginType,
            String redirectLinkDomain, String redirectLinkParam, int testerId) {

        // Captive details are forwarded only for a tester of the current detection or for the
        // pseudo id.
        boolean relevant = IsTesterIdRelevant(testerId);
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("MeasuredCaptiveDetails: testerId ").append(testerId)
                    .append(",relevant=").append(relevant));

        if (relevant) {
            mObserver.ServiceDetector_MeasuredCaptiveDetails(loginType, redirectLinkDomain,
                    redirectLinkParam);
        }
    }

    @Override
    public void InternetTester_MeasuredWisprDetails(String networkId, String locName,
            String loginUrl, String abortLoginUrl, TWisprProxyValues proxy, String logOffUrl,
            int testerId) {
        // WISPR details follow the same relevance rule as the captive details.
        boolean relevant = IsTesterIdRelevant(testerId);
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("MeasuredWisprDetails: testerId=").append(testerId)
                    .append(",relevant=").append(relevant));

        if (relevant) {
            mObserver.ServiceDetector_MeasuredWisprDetails(networkId, locName, loginUrl,
                    abortLoginUrl, proxy, logOffUrl);
        }
    }

    /*
     * Clear existing testers but one specified. Example:
     * ClearInternetTesters(null); or ClearInternetTesters(tester_of_interest)
     * 
     * Returns the removed testers; note that they are not canceled here.
     */
    private ArrayList<WfInternetTester> ClearInternetTesters(WfInternetTester testerToRemainActive) {
        // Builds the list of testers to drop while holding the lock, so the caller can cancel them
        // after releasing it.
        ArrayList<WfInternetTester> clonedTestersArray = new ArrayList<WfInternetTester>();
        synchronized (this) {

            int num = mInternetTesters.size();
            for (int i = 0; i < num; ++i) {
                WfInternetTester tester = mInternetTesters.get(i);
                if (tester != testerToRemainActive) {
                    clonedTestersArray.add(tester);
                }
            }

            mInternetTesters.clear();
            // The kept tester already counts as one negative result, so with a list of one, its
            // next negative result (count 2 of 1) ends the detection.
            mNegativeResultCounter = 0;
            if (testerToRemainActive != null) {
                mNegativeResultCounter++;
                mInternetTesters.add(testerToRemainActive);
            }
        }
        return clonedTestersArray;
    }

    /*
     * Cancel to-be-cancelled testers for real. Called outside of the "this"
     * lock.
     */
    private void CancelInternetTesters(ArrayList<WfInternetTester> testersToCancel) {
        // Null is accepted for the case where no tester was removed.
        if (testersToCancel != null) {
            int num = testersToCancel.size();
            for (int i = 0; i < num; ++i) {
                WfInternetTester tester = testersToCancel.get(i);
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(module, new StringBuilder("Canceling tester ").append(tester.GetId()));
                tester.Cancel();
            }
        }
    }

    @Override
    public boolean InternetTester_OnConnectionOkCheckIfShouldRemainActive(int testerId) {
        // The return value is true only for a tester that is still in the current list.
        boolean remainActive = false; // false - we are not interested in this
                                      // tester
        ArrayList<WfInternetTester> canceledTesters = null;
        synchronized (this) {
            // Set before the tester lookup, so even an answer from an unknown tester stops further
            // site testers from being started in this detection.
            mRespnseReceived = true;
            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, "OnConnectionOkShouldRemainActive: response-received=true");

            WfInternetTester tester = GetTesterById(testerId);
            if (tester != null) {
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(module, new StringBuilder("OnConnectionOkShouldRemainActive: tester=")
                            .append(testerId));
                // The answering tester becomes the only tester; the others are removed under the
                // lock and canceled after it is released, and true tells this tester it is still
                // wanted.
                remainActive = true;
                canceledTesters = ClearInternetTesters(tester);
            } else {
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(
                            module,
                            new StringBuilder("Got OnConnectionOkShouldRemainActive for unknown tester (probably not canceled yet): tester=")
                                    .append(testerId));

            }
        }
        CancelInternetTesters(canceledTesters);
        return remainActive;
    }

    /*
     * Schedules service detection timer that will restart service detection
     * when the given time period elapses Also sets mTimerContext
     * 
     * Stops detection timer if already running.
     */
    private void ScheduleServiceDetection(long timeoutMilli) throws WfException {
        // Whole-detection timers make Timer_OnTime call StartDetectionIfNeeded with TIR_BY_TIMER.
        SchedNextTest(timeoutMilli, TTimerContext.TC_ENTIRE_TEST);
    }

    /*
     * Requests service detection to be repeated in predefined time
     */
    private void ScheduleDualConnectionTest() throws WfException {
        // Used to start a 5 s dual-connection delay.
        ScheduleServiceDetection(DUAL_CONNECTION_TEST_DELAY_MILLI);
    }

    /*
     * Requests service detection to be repeated in predefined time
     */
    private void ScheduleRepeatingTest() throws WfException {
        // Used after a non-internet result in manual mode and after screen-on, with a 30 s wait.
        ScheduleServiceDetection(REPEATING_TEST_DELAY_MILLI);
    }

    /*
     * Schedules timer that will wait for response from single tester and than
     * will start additional one
     */
    private void ScheduleNextSingleTesterAferResponseTimeout() throws WfException {
        // The staggering timer: when it fires, a tester is started on the next site if none has
        // answered yet.
        SchedNextTest(RESPONSE_TIMEOUT_MILLI, TTimerContext.TC_SINGLE_TESTER);
    }

    /*
     * Stops active timer and than schedules timer with the time-out and context
     * given. Context is used in Timer_OnTime implementation.
     */
    private void SchedNextTest(long timeoutMilli, TTimerContext context) throws WfException {
        // Only one timer exists at a time; the previous one is canceled before the new one
        // replaces it.
        CancelNextTestScheduling();

        mTimer = mTimeFactory.CreateTimer();
        mTimerContext = context;
        WfUnknownItf nullTimerContext = null;
        // The cast to int is exact for the delays used here, at most 30000 ms; the per-timer
        // context argument is null because dispatch reads mTimerContext instead.
        mTimer.Start((int) timeoutMilli, this, nullTimerContext);
    }

    /*
     * Stops timer waiting current test.
     */
    private void CancelNextTestScheduling() {
        WfTimerItf oldTimer;
        // The field is cleared under the lock and the old timer canceled outside it; mTimerContext
        // is left unchanged.
        synchronized (this) {
            oldTimer = mTimer;
            mTimer = null;
        }

        if (oldTimer != null) {
            oldTimer.Cancel();
        }
    }

    /*
     * WfTimerObserverItf implementation
     */

    @Override
    public void Timer_OnTime(WfUnknownItf context) {

        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, "dtct timer fired");

        // The fired timer is dropped first, so the dispatched work can schedule a fresh one.
        CancelNextTestScheduling();

        switch (mTimerContext) {
            case TC_NONE:
                if (WfLog.mLevel >= 2)
                    WfLog.Warn(module, "Timer context: none");
                break;
            case TC_ENTIRE_TEST:
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(module, "Timer context: entire test");
                // Covers both a finished dual-connection delay and a due repeat detection.
                StartDetectionIfNeeded(TInvokeReason.TIR_BY_TIMER);
                break;
            case TC_SINGLE_TESTER:
                if (WfLog.mLevel >= 4)
                    WfLog.Debug(module, "Timer context: single tester");
                try {
                    // Starts a tester on the next site only while no tester has answered and sites
                    // remain; each successful start schedules the next 3 s timer.
                    StartSingleTesterWithResponseTimeoutIfNoResponseYet();
                } catch (WfException e) {
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn(module, new StringBuilder("Failed to start internet tester after timeout: ")
                                .append(e.getMessage()));
                }
                break;
            default:
                if (WfLog.mLevel >= 1)
                    WfLog.Err(module, "Timer context: unspported value");
                break;
        }
    }

    /**
     * Selects what Timer_OnTime does when the shared timer fires.
     */
    private enum TTimerContext {
        TC_NONE, TC_ENTIRE_TEST, TC_SINGLE_TESTER
    };

    /*
     * WfSystemStateMgrObserverItf implementation
     */

    @Override
    public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value) {

    }

    @Override
    public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {

    }

    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState value) {
        switch (value) {
            case SST_SCREEN_OFF:
                break;
            case SST_SCREEN_ON:
                /*
                 * schedule a test on screen-on only if the previous attempt got
                 * a negative result and we are in manual mode
                 */
                if (!mWifiInternetConnection && !mActive) {
                    if (!mAutomaticMode) {
                        if (WfLog.mLevel >= 4)
                            WfLog.Debug(module, "on scrn-on manual: schedule dtct");
                        try {
                            ScheduleRepeatingTest();
                        } catch (WfException e) {
                            if (WfLog.mLevel >= 1)
                                WfLog.Err(module, new StringBuilder("Failed sched scrn-on test: ")
                                        .append(e.toString()).append("\nStack:\n")
                                        .append(WfLog.GetStackTraceString(e)));
                        }
                    }
                }
                break;
            default:
                if (WfLog.mLevel >= 2)
                    WfLog.Warn(module, "bad scrn state");
                break;
        }
    }

    @Override
    public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {

    }

    @Override
    public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long rx, long tx) {

    }

    @Override
    public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long rx, long tx) {

    }

    @Override
    public void SystemStateMgr_OnBatteryChargeRate(int percent) {

    }

    @Override
    public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {

    }

    @Override
    public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {

    }

    @Override
    public void OnConnectionMode(boolean automatic, boolean internetDetected) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, new StringBuilder("Got conn mode notif: auto=").append(automatic)
                    .append(", inet dtct=").append(internetDetected));
        // The mode is read by InternetTester_OnResults at the next result; switching to automatic
        // with no internet detected starts a detection at once, subject to the dual-connection
        // delay.
        mAutomaticMode = automatic;
        if (automatic && !internetDetected) {
            if (WfLog.mLevel >= 4)
                WfLog.Debug(module, "auto conn mode: start dtct");
            StartDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

    @Override
    public void OnForceLogin() {
        if (WfLog.mLevel >= 4)
            WfLog.Debug(module, "Got force login notification");
        boolean active;
        synchronized (this) {
            active = mActive;
        }
        // While a detection is active this does nothing; otherwise it goes through the same delay
        // and WiFi checks as the other events.
        if (!active) {
            StartDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

}
