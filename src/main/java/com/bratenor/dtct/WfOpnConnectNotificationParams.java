/*
 * Builds the read-only connect-notification parameters reported with a test result: whether a
 * credentialed login succeeded or failed, why it failed, and a WISPr status code. Create runs the
 * private constructor and then Construct once, deriving every value from the result and the test's
 * WfStateEnv. The getters only return those derived values.
 */
package com.bratenor.dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;

public class WfOpnConnectNotificationParams implements WfOpnConnectNotificationParamsItf {

    // ---------- PRIVATE FIELDS ----------

    private boolean mConnectFailed;
    private TOpnConnectFailReason mFailReason;
    private int mWisprStatus;
    private boolean mWisprLoginSucceeded;

    public static WfOpnConnectNotificationParams Create(TInternalServiceDetectorResult resultToReport, WfStateEnv env){

        WfOpnConnectNotificationParams self = new WfOpnConnectNotificationParams();

        self.Construct(resultToReport, env);
        return self;
    }

    // ---------- PUBLIC METHODS ----------

    @Override
    public TOpnConnectFailReason FailReason() {

        return mFailReason;
    }

    @Override
    public boolean WisprLoginSucceeded() {
        return mWisprLoginSucceeded;
    }

    @Override
    public boolean ConnectFailed() {
        return mConnectFailed;
    }

    @Override
    public int WisprStatus() {
        return mWisprStatus;
    }

    // ---------- PRIVATE METHODS ----------

    private WfOpnConnectNotificationParams()
    {
        // Default reason; it stays when there are no credentials or when no failure case matches
        // below.
        mFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;
    }

    private void Construct(TInternalServiceDetectorResult resultToReport, WfStateEnv env){

        // -1 means no WISPr status; only a server error or rejected login replaces it.
        mWisprStatus = -1;

        // With no environment, no supplier or no credentials, both flags stay false and the status
        // stays -1.
        if (env != null && env.mWisprCredsSupplier != null &&
                env.mWisprCredsSupplier.GetWisprCredentials() != null){    // there are creds

            // Success needs both an internet result and a logged-in environment; internet without
            // login falls into the failure branch.
            if (resultToReport == TInternalServiceDetectorResult.ISDR_INTERNET && env.mIsLoggedIn){

                mWisprLoginSucceeded = true;
            }
            else{

                // Marked failed first, then reasons are tried in order: no response, WISPr
                // timeout, logged in but no internet, captive with message type 0, WISPr error; if
                // none matches the flag is cleared again and the reason keeps its default.
                mConnectFailed = true;

                if (env.mNoResponse)
                    mFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;
                else
                    if (env.mWisprTimeout)
                        mFailReason = TOpnConnectFailReason.OCFR_WISPR_TIMEOUT;
                    else
                        if (resultToReport == TInternalServiceDetectorResult.ISDR_NO_INTERNET && env.mIsLoggedIn)   //wispr > ok > no inet
                            mFailReason = TOpnConnectFailReason.OCFR_WISPR_OK_NO_INET;
                        else
                            if (resultToReport == TInternalServiceDetectorResult.ISDR_CAPTIVE && env.mMessageType == 0)
                                mFailReason = TOpnConnectFailReason.OCFR_CAPTIVE_NO_WISPR;
                            else
                                if (resultToReport == TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR ||
                                        resultToReport == TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED){      // wispr reject / error

                                    mFailReason = TOpnConnectFailReason.OCFR_WISPR_ERROR;

                                    // Example: message type 120 and response code 50 give 1200050.
                                    // Type and code stay separable only while the response code is
                                    // below 10000.
                                    mWisprStatus = env.mMessageType * 10000 + env.mResponseCode;
                                }
                                else
                                    mConnectFailed = false;
            }
        }
    }
}
