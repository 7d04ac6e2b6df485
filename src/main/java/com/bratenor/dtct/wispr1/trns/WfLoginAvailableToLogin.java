/*
 * Validates the stored WISPr credentials and login URL, builds a form-encoded login string and
 * posts it, then turns the WISPr reply into one detector result. ChangeState first binds the
 * shared WfStateEnv and builds the login string while holding this object's lock. It then issues
 * the POST outside that lock. The HTTP layer calls back with the status code and headers as they
 * arrive, and AnalyzeHttpBody runs once the body has been received. Results read from the reply
 * are written into the env under the env's own lock before TerminateTransition is called, so later
 * states can read them.
 */
package com.bratenor.dtct.wispr1.trns;

import com.bratenor.dtct.InternetTesterStatus;
import com.bratenor.dtct.TInternalServiceDetectorResult;
import com.bratenor.dtct.WfStateEnv;
import com.bratenor.dtct.WfStateTransitionViaHttp;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr.WfWisprCredentialsItf;
import com.bratenor.dtct.wispr.WfWisprDecoder;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.xcpt.WfException;

public class WfLoginAvailableToLogin extends WfStateTransitionViaHttp
{
    //-------------------------------------------------------------- Construct
    //------------------------------------------------------------------- Create
    public static WfLoginAvailableToLogin Create() throws WfException
    {
        // Construction takes two steps: the private constructor does nothing and Construct sets
        // the destination state, so instances should be obtained only through Create.
        WfLoginAvailableToLogin       inst = new WfLoginAvailableToLogin ();

        inst.Construct ();

        return inst;
    }
    //------------------------------------------------------------------- Construct
    private void Construct () throws WfException
    {
        // Stores WF_WSP1_LOGIN in the inherited mToState field as the state this transition leads
        // to.
        mToState = TWisprStateType.WF_WSP1_LOGIN;
    }
    //------------------------------------------------------------------- WfLoginAvailableToLogin
    private WfLoginAvailableToLogin ()
    {

    }
    //------------------------------------------------------------------- CreateWisprLoginUrl
    private String CreateWisprLoginUrl () throws WfException
    {
        // Reads through mEnv, so SetEnv must already have run; ChangeState guarantees this by
        // calling SetEnv first inside the same lock.
        WfWisprCredentialsItf  creds = mEnv.mWisprCreds;
        if (creds == null)
            throw new WfException ("WISPr credentials is NULL. Should have been set before.");

        // Each check throws WfException on null or empty input, in a fixed order, so the message
        // names the first missing item: credentials, then username, then password, then URL.
        String                  username = creds.WisprUsername ();
        if ((username == null) || (username.length () == 0))
            throw new WfException ("WISPr username is missing");

        String                  password = creds.WisprPassword ();
        if ((password == null) || (password.length () == 0))
            throw new WfException ("WISPr password is missing");

        String                  url = mEnv.mUrl;
        if ((url == null) || (url.length () == 0))
            throw new WfException ("Login URL is missing");

        // Login proceeds if either condition holds: auto-login is allowed, or the connection is
        // foreign. Only when both are false does it throw.
        if ( ! creds.AllowAutoLogin () && ! mEnv.mIsForeignConnection)
            throw new WfException ("Auto login not allowed and connection mode not foreign");

        // Despite the name, the result is a form body, not a URL; mEnv.mUrl supplies only the
        // OriginatingServer host.
        return BuildWisprLoginUrl (username, password, url, mEnv.mRedirectLinkParam);
    }
    //------------------------------------------------------------------- BuildWisprLoginUrl
    private static String BuildWisprLoginUrl (String username, String password, String url, String redirectLinkParams)
    {
        StringBuilder		sb = new StringBuilder ("");

        String           userNameEncoded = UrlEncode (username);
        String           passwordEncoded = UrlEncode (password);
        String           originatingServer = ExtractHost (url);

        sb.append ("UserName=").append (userNameEncoded);
        sb.append ("&Password=").append (passwordEncoded);
        sb.append ("&OriginatingServer=").append (originatingServer);
        sb.append ("&button=Login&FNAME=0");

        // Redirect parameters are appended verbatim, not passed through UrlEncode, so they must
        // already be in name=value&... form; null or empty adds nothing.
        if ((redirectLinkParams != null) && (redirectLinkParams.length () > 0))
        {
            sb.append ("&");
            sb.append (redirectLinkParams);
        }

        return sb.toString ();
    }
    //------------------------------------------------------------------- ExtractHost
    private static String ExtractHost (String url)
    {
        String      schemeDelim = "://";
        String      slash = "/";
        int         urlSchemeStart = url.indexOf (schemeDelim); // http://
        int         startPos = urlSchemeStart == -1 ? 0 : urlSchemeStart + schemeDelim.length ();

        int         urlEnd = url.indexOf (slash, startPos);
        if (urlEnd == -1)
            urlEnd = url.length ();

        String      host = url.substring (startPos, urlEnd);

        return host;
    }
    //------------------------------------------------------------------- ChangeState
    @Override
    public void ChangeState (WfStateEnv env) throws WfException
    {
        // The lock keeps binding the env, parsing the redirect link and storing the login body
        // together. The POST is issued after the lock is released.
        synchronized (this)                 // protect env
        {
            SetEnv (env);

            // Runs before CreateWisprLoginUrl, which then reads env.mUrl and
            // env.mRedirectLinkParam.
            RedirectLinkDomainAndParam (env.mLoginUrl);
            // A validation WfException propagates out of ChangeState here, before any request is
            // sent; on success, IssueHttpPostLogin receives the body through env.mHttpLogin.
            env.mHttpLogin = CreateWisprLoginUrl ();
        }

        IssueHttpPostLogin (env);
    }
    //------------------------------------------------------------------- DebugName
    @Override
    public String DebugName ()
    {
        return ("Login Available -> Login");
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
        // A false return from SaveReturnCode means the request cannot continue, so the decision
        // returned by TerminateTransition is passed back to the HTTP layer instead of
        // HPD_CONTINUE.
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
        WfStateEnv      env = mEnv;

        // Only the first Content-Length is used, because the flag is cleared. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of this callback.
        if (mNeedsContentLengthFromHeader && name.equalsIgnoreCase ("Content-Length"))
        {
            synchronized (this)
            {
                mHttpMessageBodyLength = Integer.parseInt (value);
                mNeedsContentLengthFromHeader = false;
            }
        }
        else
            if (mNeedsRedirectLocationFromHeader && env.mIsCaptive)       // in case of captive connection
            {
                if (name.equalsIgnoreCase ("Location"))
                {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug (module, new StringBuilder ("WfLoginAvailableToLogin: Http response header, Location=").append (value));

                    synchronized (this)
                    {
                        mNeedsRedirectLocationFromHeader = false;
                        mRedirectLocationFromHeader = value;
                    }
                }
            }

        return THttpProgressDecision.HPD_CONTINUE;
    }
    //------------------------------------------------------------------- AnalyzeHttpBody
    @Override
    protected void AnalyzeHttpBody () // test message (after message is finished arriving)
    {
        WfStateEnv      env = mEnv;
        // DecodeWispr reports whether the body held WISPr XML; its parsed fields are then read
        // from mWisprDecoder.
        boolean         isWispr = DecodeWispr ();

        if (isWispr)
        {
            WfWisprDecoder wisprDecoder = mWisprDecoder;

            if (wisprDecoder.IsDecoded ())
            {
                int         responseCode = 0;
                int         messageType = 0;

                // Message type and response code are stored in the env under its lock before any
                // branch runs, so they are set whichever result follows.
                synchronized (env)
                {
                    env.mIsWispr = true;
                    env.mMessageType = messageType = wisprDecoder.GetMessageType ();
                    env.mResponseCode = responseCode = wisprDecoder.GetResponseCode ();
                }

                // Only message type 120 is treated as the login reply; any other type sets the
                // HTTP error status and ends as UNDETERMINED.
                if (messageType == 120)
                {
                    synchronized (env)
                    {
                        env.mReplyMessage = wisprDecoder.GetReplyMessage ();
                    }

                    switch (responseCode)
                    {
                    case 50: // Login succeeded
                        synchronized (env)
                        {
                            // The logoff URL from a successful reply is kept in the env for later
                            // use.
                            env.mLogoffUrl = wisprDecoder.GetLogoffUrl ();
                        }

                        TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_SUCCEEDED);

                        return;

                    case 100: // Login rejected
                        TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED);

                        return;

                    case 102: // that seems something went wrong
                    case 255:
                        TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);

                        return;

                    case 201: // Result not ready yet
                        // continue polling
                        long        gmt = WfStateEnv.GmtTime ();

                        synchronized (env)
                        {
                            env.mPollingStartTime = gmt;
                            env.mLoginResultsUrl = wisprDecoder.GetLoginResultsUrl ();
                        }
                        TerminateTransition (TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);

                        return;

                    default: // unexpected response code in a valid reply: all we can say is that this is a captive portal
                        TerminateTransition (TInternalServiceDetectorResult.ISDR_CAPTIVE);

                        return;
                    }
                }
                else
                { // unexpected message type
                    if (WfLog.mLevel >= 2)
                        WfLog.Warn (module, new StringBuilder ("WfWispr1StateTransitionLoginAvailableToLogin: Message type unexpected: ")
                                                 .append (messageType));

                    synchronized (env)
                    {
                        env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
                    }
                    TerminateTransition (TInternalServiceDetectorResult.ISDR_UNDETERMINED);
                }
            }
        }
        else
        { // wispr xml missing
            if (WfLog.mLevel >= 2)
                WfLog.Warn (module, new StringBuilder ("WfWispr1StateTransitionLoginAvailableToLogin: WISPr XML missing"));

            // A body with no WISPr XML at all is reported as a server error rather than
            // UNDETERMINED.
            TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
        }
    }
}
