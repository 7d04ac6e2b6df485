/*
 * Polls the WISPr login-results URL after a login reply of "result not ready yet" and maps each
 * poll reply to a detector result. ChangeState copies env.mLoginResultsUrl into env.mUrl and
 * issues a GET; the HTTP callbacks then check the status code and ignore headers. AnalyzeHttpBody
 * reads the decoded reply once the body has arrived. For a still-pending result it either sets
 * env.mNextStateDelay and ends with RESULT_UNAVAILABLE_YET, so the state machine can poll again,
 * or it stops once the time since env.mPollingStartTime reaches the limit. Shared env fields are
 * always written under the env's lock.
 */
package com.bratenor.dtct.wispr1.trns;

import com.bratenor.dtct.InternetTesterStatus;
import com.bratenor.dtct.TInternalServiceDetectorResult;
import com.bratenor.dtct.WfStateEnv;
import com.bratenor.dtct.WfStateTransitionViaHttp;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr.WfWisprDecoder;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.xcpt.WfException;

public class WfPollWaitToPolling extends WfStateTransitionViaHttp
{
    /**
     * Fallback wait used when the reply's delay is 0.
     */
    private static final int        mDefaultPollingIntervalSec = 2;
    /**
     * 40 * 1000 = 40,000 ms, compared with the time elapsed since mPollingStartTime, which the
     * login transition sets and polling never resets.
     */
    private static final long       mMaxPollingTimeMilli = 40*1000; // ms
    //---------------------------------------------------------------- public interface
    //------------------------------------------------------------------- Create
    public static WfPollWaitToPolling Create () throws WfException
    {
        WfPollWaitToPolling      inst = new WfPollWaitToPolling ();

        inst.Construct ();

        return inst;
    }
    //------------------------------------------------------------------- Construct
    private void Construct () throws WfException
    {
        synchronized (this)
        {
            mToState = TWisprStateType.WF_WSP1_POLLING;
        }
    }
    //------------------------------------------------------------------- WfPollWaitToPolling
    private WfPollWaitToPolling ()
    {

    }
    //------------------------------------------------------------------- ChangeState
    @Override
    public void ChangeState (WfStateEnv env) throws WfException
    {
        synchronized (env)
        {
            // The results URL saved by the login reply's pending case becomes the request URL; the
            // env is locked because other transitions share it.
            env.mUrl = env.mLoginResultsUrl;
        }

        IssueHttpGet (env);
    }
    //------------------------------------------------------------------- DebugName
    @Override
    public String DebugName ()
    {
        return ("Poll Wait -> Polling");
    }
    //====================================================================== HttpDataReceiver callbacks
    //------------------------------------------------------------------- HttpDataReceiver_OnFollowingRedirection
    @Override
    public void HttpDataReceiver_OnFollowingRedirection (String redirectedUrl, WfUnknownItf context)
    {
        // nothing
    }
    //------------------------------------------------------------------- HttpDataReceiver_OnReturnCode
    @Override
    public THttpProgressDecision HttpDataReceiver_OnReturnCode (int retCode, String actualUrl, WfUnknownItf context)
    {
        // A false return from SaveReturnCode ends the transition as UNDETERMINED and returns that
        // decision to the HTTP layer.
        boolean             abort = ! SaveReturnCode (retCode);

        if (abort)
        { // It's a kind of panic? Probably server is invalid.
            return TerminateTransition (TInternalServiceDetectorResult.ISDR_UNDETERMINED);
        }

        // Probably 200, but we don't need it anyway.
        // We expect WISPr xml to follow.

        return THttpProgressDecision.HPD_CONTINUE;
    }
    //------------------------------------------------------------------- HttpDataReceiver_OnHeader
    @Override
    public THttpProgressDecision HttpDataReceiver_OnHeader (String name, String value, WfUnknownItf context)
    {
        // No info headers expected
        return THttpProgressDecision.HPD_CONTINUE;
    }
    //------------------------------------------------------------------- AnalyzeHttpBody
    @Override
    protected void AnalyzeHttpBody () // test message (after message is finished arriving)
    {
        WfStateEnv      env = mEnv;
        boolean         isWispr = DecodeWispr ();

        if ( !isWispr)
            return;

        WfWisprDecoder  wisprDecoder = mWisprDecoder;

        // XML that was found but could not be decoded sets the HTTP error status and is reported
        // as a server error.
        if ( !wisprDecoder.IsDecoded ())
            // invalid or corrupt XML received
        {
            if (WfLog.mLevel >= 2)
                WfLog.Warn (module, new StringBuilder ("WfWisprStateTransitionPapLoginAvailableToPapLogin: WISPr xml missing or corrupt"));

            synchronized (env)
            {
                env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
            }
            TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);

            return;
        }

        int             messageType = 0;
        int             responseCode = 0;

        // Type and response code are published to the env before branching, so they are set for
        // every result below.
        synchronized (env)
        {
            env.mIsWispr = true;
            env.mMessageType = messageType = wisprDecoder.GetMessageType ();
            env.mResponseCode =	responseCode = wisprDecoder.GetResponseCode ();
        }

        // Only message type 140 is handled as a poll reply; any other type sets the HTTP error
        // status and ends as a server error, unlike the login transition, which reports
        // UNDETERMINED.
        if (messageType == 140) // poll reply
            switch (responseCode)
            {
            case 50: // Login succeeded
                synchronized (env)
                {
                    env.mLogoffUrl = wisprDecoder.GetLogoffUrl ();
                }
                TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_SUCCEEDED);

                return;

            case 100: // Login rejected
                TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED);

                return;

            case 102: // Something went wrong
            case 255:
                TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);

                return;

            case 201: // Result not ready yet
                // continue polling
                {
                    long        gmt = WfStateEnv.GmtTime ();

                    // Example: with polling started at time T, a reply at T+39,999 ms gives 39,999
                    // < 40,000 and schedules another poll, while a reply at T+40,000 ms sets
                    // mWisprTimeout and ends with a server error.
                    if ((gmt - mEnv.mPollingStartTime) < mMaxPollingTimeMilli)
                    {
                        // The transition ends with no result yet; mNextStateDelay makes the state
                        // machine wait before the next poll.
                        int         delay = wisprDecoder.GetDelay ();

                        // A delay of 0 from the reply falls back to 2; any non-zero value is used
                        // unchanged.
                        if (delay == 0)
                            delay = mDefaultPollingIntervalSec;

                        synchronized (env)
                        {
                            // The state machine reads mNextStateDelay to wait before the next
                            // poll.
                            env.mNextStateDelay = delay;
                        }
                        TerminateTransition (TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
                    }
                    else
                    {
                        synchronized (env)
                        {
                            // Marks the timeout in the env so it can be told apart from other
                            // server errors.
                            env.mWisprTimeout = true;
                        }

                        if (WfLog.mLevel >= 2)
                            WfLog.Warn (module, new StringBuilder ("WfWispr1StateTransitionPollWaitToPolling: Maximum polling time exceeded - polling stopped. "));

                        TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
                    }

                    return;
                }

            // Any response code other than 50, 100, 102, 255 or 201 in a valid poll reply falls
            // here and is reported only as captive.
            default:
                // XML looks valid with an unexpected response code.
                // All we can say now is that the connection is probably captive.
                if (WfLog.mLevel >= 4)
                    WfLog.Debug (module, new StringBuilder ("Unexpected WISPr response code: ").append (responseCode).append (". All we can say is that this is a captive portal"));

                TerminateTransition (TInternalServiceDetectorResult.ISDR_CAPTIVE);

                return;
        }
        else
        { // unexpected message type in the test context
            if (WfLog.mLevel >= 2)
                WfLog.Warn (module, new StringBuilder ("WfWispr1StateTransitionPollWaitToPolling: Mesage type unexpected: ").append (messageType));

            synchronized (env)
            {
                env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
            }
            TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
            return;
        }
    }
}
