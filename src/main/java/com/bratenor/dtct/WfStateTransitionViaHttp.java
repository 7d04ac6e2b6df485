/*
 * Drives one HTTP GET or form-encoded POST for a state transition, acting as both the request body
 * supplier and the response receiver of a freshly allocated HTTP client. IssueHttpGet or
 * IssueHttpPostLogin first calls InitCommonHttpParams, which refuses to start while a request is
 * active, marks the transition active and publishes the client in the shared WfStateEnv. The
 * client then calls HttpDataReceiver_OnBodyPart for each chunk, which accumulates bytes up to a 10
 * KB cap, and HttpDataReceiver_OnComplete at the end. The kept bytes are turned into a UTF-8
 * string and passed to AnalyzeHttpBody, which subclasses override, using helpers such as
 * DecodeWispr, CheckForMetaRefresh and SaveReturnCode. TerminateTransition deactivates once,
 * reports the result to the tester observer and signals completion with ToState; buffer fields are
 * guarded by this object's lock and env fields by the env's lock.
 */
package com.bratenor.dtct;

import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.dtct.wispr.WfWisprDecoder;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.xcpt.WfException;

import java.io.UnsupportedEncodingException;

public abstract class WfStateTransitionViaHttp implements WfStateTransitionItf,WfHttpDataReceiverItf, WfHttpDataSupplierItf
{
    /**
     * A byte with this bit clear is a complete single-byte UTF-8 character; a byte matching
     * UTF8_START_MSBS_MASK in both top bits starts a multi-byte sequence.
     * AdjustBodyLengthOnOverflow relies on both masks.
     */
    private static final byte   MSB_MASK           = (byte)0x80;
    private static final byte   UTF8_START_MSBS_MASK = (byte)0xC0;
    /**
     * Digit table for the %XX escapes written by UrlEncode, giving upper-case hex.
     */
    private static final String mHex				 = "0123456789ABCDEF";
    
    /**
     * Log tag passed to every WfLog call in this class.
     */
    protected static String     module             = "SvcDtct";

    /**
     * AddReceivedHttpBodyPart tests this cap against the length before appending a chunk, so a
     * chunk that arrives below the cap is appended whole. For example, 10000 bytes held plus a
     * 2000-byte chunk gives 12000 bytes, and only the next chunk triggers overflow.
     */
    protected final static int	mHttpMessageBodyLengthMax = 10*1024;		// 10KB

    //==================================================
	// FIELD DECLARATIONS
	//==================================================

    protected WfStateEnv		mEnv;

    /**
     * Set by InitCommonHttpParams and cleared by Deactivated; it rejects a second request while
     * one runs and lets TerminateTransition report at most once per request.
     */
    protected boolean			mActive;
    protected boolean			mProxy;

    /**
     * Grows on demand in AddReceivedHttpBodyPart; bytes past mHttpMessageBodyLengthIncremental are
     * unused capacity.
     */
    protected byte[]			mHttpMessageBody;				// data received in HTTP response body
    protected int				mHttpMessageBodyCapacity;		// amount of memory available
    /**
     * In this class it is only reset to zero; AddReceivedHttpBodyPart uses it to choose between
     * the first-allocation and growth sizing rules.
     */
    protected int				mHttpMessageBodyLength;			// amount of data in memory
    /**
     * Number of body bytes actually stored; this is the length that is trimmed on overflow and
     * converted to a string.
     */
    protected int				mHttpMessageBodyLengthIncremental; // incremental length
    /**
     * Empty string after a body-less response, and stays empty if UTF-8 conversion fails.
     */
    protected String			mHttpMessageBodyString;			// data received in HTTP response body

    /**
     * Written by SaveReturnCode only for OK or auto-redirect codes; other codes leave the previous
     * value.
     */
    protected int				mReturnCode;					// HTTP return code for online transaction
    protected boolean			mNeedsContentLengthFromHeader;	// need Content-Length from header
    /**
     * Set by SaveReturnCode on redirect codes so a subclass knows to read the Location header;
     * nothing here clears it.
     */
    protected boolean			mNeedsRedirectLocationFromHeader; // need Redirect Location from header
    protected String			mRedirectLocationFromHeader;	// Location, if there was redirect
    protected WfWisprDecoder	mWisprDecoder;					// WISPr decoder
    /**
     * Written only when CheckForMetaRefresh finds and parses delay digits; otherwise it keeps its
     * earlier value.
     */
    protected int				mMetaRefreshDelay;				// http-equiv delay, if there was a redirect
    protected String			mMetaRefreshUrl;				// http-equiv url, if there was a redirect

    /**
     * Reported to the state-transition observer by TerminateTransition; subclasses choose it.
     */
    protected TWisprStateType	mToState;						// Next state, when active

    /**
     * Form body captured at POST time and streamed out by HttpDataSupplier_GetNextDataPart.
     */
    private   String			mHttpLogin;

    private   WfHttpClientItf   mHttpClient;
    /**
     * Read position into mHttpLogin; reset to 0 for each POST so the body is sent from its start.
     */
    private   int               mCurrentIndex;
    
    //==================================================
	// CONSTRUCTORS
	//==================================================

    protected WfStateTransitionViaHttp()
    {
		// Until a subclass sets a real target, completion reports WF_WSP_NONE.
		mToState = TWisprStateType.WF_WSP_NONE;
    }
    
    //===================================================================================================
	// METHOD		: InitCommonHttpParams
	// DESCRIPTION	: state transition initialization
	// PARAMETERS	: [in] env
	// RETURNS		: void
	//===================================================================================================

    private void InitCommonHttpParams(WfStateEnv env) throws WfException
    {
        // The factory is fetched before taking the lock; only the busy check and field setup need
        // mutual exclusion.
        WfNetFactoryItf factory = WfNetGlobals.GetFactory();
        
        // Testing and setting mActive in one synchronized block ensures two concurrent starts
        // cannot both pass the busy check.
        synchronized(this)
        {
	        if ( mActive )
	        {
	        	throw new WfException("HTTP client is busy");
	        }
	
	        mEnv                                = env;
	        // A new client per request; automatic redirection is off so 3xx responses reach
	        // SaveReturnCode and the subclass can follow the Location itself.
	        mHttpClient                         = factory.AllocateHttpClient();
			mHttpClient.FollowRedirection(false);
	        mHttpMessageBodyLength        =  0;
		    mHttpMessageBodyLengthIncremental = 0;
		    mHttpMessageBodyCapacity      =  0;
	        mNeedsContentLengthFromHeader = true;
	        // Publishing the client in the env makes it reachable from code that holds only the
	        // env.
	        env.mHttpClient               = mHttpClient;

	        mActive                       = true;
        }
    }

    /**
     * Starts a GET to env.mUrl; the result arrives later through the HttpDataReceiver callbacks,
     * and this throws at once if a request is still active.
     */
    protected void IssueHttpGet(WfStateEnv env) throws WfException
    {
        InitCommonHttpParams(env);
        // Null is passed for both the connect address and the client context, so the callbacks
        // receive no context object.
        WfUnknownItf nullObj = null;
        String httpRequestUrl = env.mUrl;
        synchronized (env)
        {
            env.mCurrentHttpPath = HttpPath(httpRequestUrl);
        }
        synchronized (this)
        {
            // Asks the server to close the connection after one response, since each request uses
            // its own client.
            mHttpClient.SetRequestProperty("Connection", "close");
            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "Issue HTTP Get: " + env.mUrl);
            }

            mHttpClient.IssueHttpGet( httpRequestUrl,	// Request URL 
                                      this,				// Called with headers, body pieces and TerminateTransition
                                      env.mTimeoutMilli,// nTimeoutMilli
                                      nullObj,			// pConnectAddr
                                      nullObj           //client context
                                    );
        }
    }

    /**
     * Posts env.mHttpLogin as form data to env.mLoginUrl with the WISPr timeout; this object
     * supplies the body through the HttpDataSupplier methods and receives the response.
     */
    protected void IssueHttpPostLogin(WfStateEnv env) throws WfException
    {
        InitCommonHttpParams(env);
        String httpRequestUrl = env.mLoginUrl;
        if ( httpRequestUrl != null && httpRequestUrl.length() > 0 )
        {
            WfUnknownItf nullObj = null;
            // After InitCommonHttpParams mEnv is the same object as env, so this lock guards the
            // same fields as in IssueHttpGet.
            synchronized (mEnv)
            {
                env.mCurrentHttpPath = HttpPath(httpRequestUrl);
            }
            synchronized (this)
            {
                // The supplier cursor and body counters start from zero so the POST body is read
                // from its first character and the response is stored from offset 0.
                mCurrentIndex             = 0;
                mHttpMessageBodyLength    = 0;
                mHttpMessageBodyLengthIncremental = 0;
                mHttpMessageBodyCapacity  = 0;
                mHttpLogin				  = env.mHttpLogin;
                try
                {
                    if(WfLog.mLevel >= 4)
                    {
                        WfLog.Debug(module, "Sending WISPr login request");
                    }
                    // This object is passed twice: first as the body supplier, then as the
                    // response receiver.
                    mHttpClient.IssueHttpPost( httpRequestUrl,
                            "application/x-www-form-urlencoded",
                            this,
                            this,
                            env.mWisprTimeoutMilli,
                            nullObj,		// pConnectAddr
                            nullObj			// client context
                         );
                }
                catch (WfException e)
                {
                	// A client failure is logged and rethrown as a new WfException whose message
                	// is prefixed "HTTP POST failed: ".
                	StringBuilder sb = new StringBuilder("HTTP POST failed: ");
                	sb.append(e.getMessage());
                    if(WfLog.mLevel >= 2)
                    {
                        WfLog.Warn(module,sb);
                    }
                    throw new WfException(sb.toString());
                }
            }

        }
        else
        {
        	// A null or empty login URL is reported as an exception and no request is sent.
        	StringBuilder sb = new StringBuilder("Missing Login URL");
            if(WfLog.mLevel >= 2)
            {
                WfLog.Warn(module,sb);
            }
        	throw new WfException(sb.toString());
        }
    }
    
    //===================================================================================================
	// METHOD		: Deactivated
	// DESCRIPTION	: deactivate state machine and return prev state
	// PARAMETERS	: none
	// RETURNS		: boolean : true if was active
	//===================================================================================================

    protected boolean Deactivated()
    {
    	// Reads and clears mActive in one step, so only the first caller after a request starts
    	// gets true.
    	synchronized(this)
    	{
	        boolean res = mActive;
	        mActive	    = false;
	        return res;
    	}
    }

    //===================================================================================================
	// METHOD		: TerminateTransition
	// DESCRIPTION	: called by sub state machines to terminate
	// PARAMETERS	: [in] resultToReport: termination state
	// RETURNS		: THttpProgressDecision (always cancel)
	//===================================================================================================

    protected THttpProgressDecision TerminateTransition(TInternalServiceDetectorResult resultToReport)
    {
        // Only the call that actually deactivates reports; later calls skip straight to returning
        // cancel.
        if ( Deactivated() )
        {
        	if(WfLog.mLevel >= 4)
        	{
        		WfLog.Debug(module, "After deactivating: result=" + resultToReport + ", reported=" + mEnv.mResultReported);
        	}
        	// check result state
        	if (resultToReport != TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET && !mEnv.mResultReported)
        	{
        		// The result is sent only if it is not ISDR_RESULT_UNAVAILABLE_YET and the env has
        		// not already reported; the flag is set before the observer runs so the env
        		// reports once.
        		synchronized(mEnv)
        		{
					mEnv.mResultReported   = true;
        		}
        		WfInternetTesterObserverItf observer   = mEnv.mInternetTesterObserver;
        		if(WfLog.mLevel >= 4)
        		{
        			WfLog.Debug(module, "calling InternetTester_OnResults");
        		}
	            // The notification parameters are built from the same result and env that go to
	            // the observer.
	            WfOpnConnectNotificationParamsItf opnConnFailNotifParams = WfOpnConnectNotificationParams.Create (resultToReport,
	                                                                                                              mEnv);
        		observer.InternetTester_OnResults (resultToReport,
						                           mEnv.GetTesterId(),
						                           opnConnFailNotifParams);
        	}

        	// Completion is signalled whenever this call deactivated, even if no result was
        	// reported, passing the state from ToState.
        	WfStateTransitionObserverItf observer  = mEnv.mfWisprStateTransitionObserver;
        	TWisprStateType		         state     = ToState();
            observer.WisprStateTransition_OnComplete(state);
        }
        // Always cancel, so a callback that returns this value tells the HTTP client to stop.
        return THttpProgressDecision.HPD_CANCEL;
    }

    //===================================================================================================
	// METHOD		: SaveReturnCode
	// DESCRIPTION	: Save HTTP return code
	// PARAMETERS	: [in] retCode
	// RETURNS		: boolean : true/false
	//===================================================================================================

    protected boolean SaveReturnCode(int retCode)
    {
		// Only codes that WfNetUtils classes as OK or as auto-redirection are kept; any other code
		// logs a warning, returns false and leaves mReturnCode unchanged.
		boolean okCode;
		boolean redirectCode;
		boolean valid = true;
		
        if(WfLog.mLevel >= 4)
        {
			WfLog.Debug(module, "HTTP return code: " + retCode);
        }

		okCode       = WfNetUtils.isHttpOk(retCode);
		redirectCode = WfNetUtils.IsHttpAutoRedirection(retCode);
	    
		if ( redirectCode || okCode )
		{
			synchronized (this)
			{
				mReturnCode = retCode;
			}
		    if (redirectCode)
		    {
		    	synchronized (this)
		    	{
		    		mNeedsRedirectLocationFromHeader = true;
		    	}
		    }

		}
		else
		{
            if(WfLog.mLevel >= 2)
        	{
        	    WfLog.Warn(module, "Got unsupported HTTP return code: " + retCode);
        	}
			valid = false;
		}
	    return valid;
	}

    //===================================================================================================
	// METHOD		: DecodeWispr
	// DESCRIPTION	: Decode WISPr login body
	// PARAMETERS	: none
	// RETURNS		: boolean : true/false
	//===================================================================================================

    protected boolean DecodeWispr()
    {
    	// Needs ConvertHttpBodyToString to have run; the decoder is kept in mWisprDecoder so
    	// subclasses can read what Decode parsed, and false means no body, no decoder, or a failed
    	// decode.
    	if (mHttpMessageBodyString != null)
    	{
		    mWisprDecoder = WfWisprDecoder.Create(mHttpMessageBodyString);
		    return ( mWisprDecoder != null && mWisprDecoder.Decode() );
    	}
    	else
    	{
    		return false;
    	}
    }

    //===================================================================================================
	// METHOD		: AddReceivedHttpBodyPart
	// DESCRIPTION	: Add partial HTTP body to full body
	// PARAMETERS	: [in] context
	//				  [in] nLength
	// RETURNS		: boolean : true/false
	//===================================================================================================

    protected boolean AddReceivedHttpBodyPart(byte[] context, int nLength)
    {
		// Returns false, setting overflow status, whenever the status is not OK or the cap is
		// reached; the status becomes overflow whatever made the test fail.
		boolean res = true;

		int capa    = 0;

        if ( mEnv.mStatus == InternetTesterStatus.IT_STATUS_OK && mHttpMessageBodyLengthIncremental < mHttpMessageBodyLengthMax )
        {
        	// check if need to allocate new buffer
        	int neededCapa = nLength + mHttpMessageBodyLengthIncremental;

        	synchronized(this)
        	{
        		if(neededCapa > mHttpMessageBodyCapacity)
        		{
		        	if ( mHttpMessageBodyLength > 0 )
		        	{
		        		// While mHttpMessageBodyLength is 0, as this class leaves it, the doubling
		        		// rule below is used. Example: a first chunk of 1000 bytes allocates 2000,
		        		// a following 500-byte chunk fits (1500 ≤ 2000) with no copy, and a later
		        		// chunk needing 2500 reallocates 5000.
		        		mHttpMessageBodyCapacity = maxOf(mHttpMessageBodyLength, neededCapa);
		        	}
		        	else
		        	{	// first allocation
		        		mHttpMessageBodyCapacity = 2*neededCapa;
		        	}
		        	
			        byte[] newBody = new byte[mHttpMessageBodyCapacity];
		
			        // copy old data
			        for (int i = 0; i < mHttpMessageBodyLengthIncremental; i++)
			        {
			            // Only stored bytes are copied into the larger array; the old array is
			            // then replaced.
			            newBody[i] = mHttpMessageBody[i];
			        }
			        // capa is the write offset, equal to the number of bytes already stored.
			        capa = mHttpMessageBodyLengthIncremental;
			        
			        mHttpMessageBody = newBody;
        		}
        		else
        		{
        			capa = mHttpMessageBodyLengthIncremental;
        		}
		
		        // add new data
		        for (int n = 0; n < nLength; n++)
		        {
		            mHttpMessageBody[capa++] = context[n];
		        }
		        // update incremental length
		        mHttpMessageBodyLengthIncremental = neededCapa;
			}
        }
        else
        {
        	synchronized(mEnv)
        	{
        		if(WfLog.mLevel >= 4)
        		{
	                WfLog.Debug(module, "HTTP response body overflow. Received " + mHttpMessageBodyLengthIncremental + " bytes, max: " + mHttpMessageBodyLengthMax);
        		}
	            // This status is how HttpDataReceiver_OnBodyPart tells overflow apart from other
	            // failures before cancelling.
	            mEnv.mStatus = InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW;
	            res    = false;
        	}
        }

        return res;
    }

    //===================================================================================================
	// METHOD		: AdjustBodyLengthOnOverflow
	// DESCRIPTION	: Adjust body length to include valid UTF-8
	// PARAMETERS	: none
	// RETURNS		: void
	//===================================================================================================

    private void AdjustBodyLengthOnOverflow()
    {
    	// Trims an overflowed body so it ends on a whole UTF-8 character, scanning back from the
    	// end. An ASCII byte ends the scan just after it; a lead byte's leading one-bits give its
    	// sequence length, kept only if all its bytes are present; continuation bytes are passed
    	// over. Example: body ending "a", 0xE2, 0x82 (a three-byte lead with one continuation)
    	// trims to just after "a".
    	if (mEnv.mStatus == InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW)
    	{
    		if(WfLog.mLevel >= 4)
    		{
    			WfLog.Debug(module, "Overflow: body length before adjustment: " +  mHttpMessageBodyLengthIncremental);
    		}
    		
    		synchronized(this)
    		{
		    	int i = mHttpMessageBodyLengthIncremental;
		    	int finalLen = i;
		        while (i > 0)
		        {
		        	i--;
		        	byte temp = mHttpMessageBody[i];
		        	if (((temp) & MSB_MASK) == 0)
		        	{	// char with msb off - a single-byte char
		        		finalLen = i + 1;
            			break;
		        	}
		        	else if (((temp) & UTF8_START_MSBS_MASK) == UTF8_START_MSBS_MASK)
		        	{	// first byte of a 2,3 or 4 bytes UTF-8 char
		        		int msbs = 0;
		            	do
		            	{
		            		msbs++;
		            		// Shifting left counts the leading one-bits, e.g. 0xE2 (11100010)
		            		// gives 3 and 0xC3 gives 2.
		            		temp <<= 1;
		            	}
		            	while ((temp & MSB_MASK) != 0);

		            	// mHttpMessageBodyLengthIncremental - i is the number of bytes from the
		            	// lead byte to the end of the data.
		            	if (msbs <= mHttpMessageBodyLengthIncremental - i)
		            	{	// this char fits in the available size - now finalLen includes this char safely
		            		finalLen = i + msbs;
            				break;
		            	}
		        	}
		        }
		        // If the scan finds neither an ASCII byte nor a complete sequence, the length is
		        // left unchanged.
		        mHttpMessageBodyLengthIncremental = finalLen;
	        	if(WfLog.mLevel >= 4)
	        	{
	    			WfLog.Debug(module, "Overflow: body length after adjustment: " +  mHttpMessageBodyLengthIncremental);
	        	}
    		}
    	}
    }

    //===================================================================================================
	// METHOD		: ConvertHttpBodyToString
	// DESCRIPTION	: Convert the received HTTP body to a string in UTF-8
	// PARAMETERS	: none
	// RETURNS		: void
	//===================================================================================================

    private void ConvertHttpBodyToString()
    {
    	// Starting from "" means the body string is non-null after this call even with no body or
    	// a conversion failure.
    	mHttpMessageBodyString = "";
        if(mHttpMessageBodyLengthIncremental != 0)
        {
        	try
        	{
        		// Only the stored bytes are decoded; unused buffer capacity is ignored.
        		mHttpMessageBodyString = WfStringUtils.BytesToString(mHttpMessageBody, 0, mHttpMessageBodyLengthIncremental, "UTF-8");
        	} catch(UnsupportedEncodingException e) {
        		synchronized(mEnv)
        		{
	            	if(WfLog.mLevel >= 4)
	            	{
	            		WfLog.Debug(module, "Got an HTTP body which is not a UTF-8 string");
	            	}
					// Marks the env so HttpDataReceiver_OnComplete, which runs this conversion
					// only while status is OK, does not treat the result as a normal body.
					mEnv.mStatus = InternetTesterStatus.IT_STATUS_MESSAGE_BODY_ENCODING_UNSUPPORTED;
        		}
        	}
        }
    }

    //===================================================================================================
	// METHOD		: SkipWhiteSpace
	// DESCRIPTION	: Skip white space in a string
	// PARAMETERS	: [in] s	 : string to iterate
	//				  [in] index : start index
	// RETURNS		: int : index of the first non white space char
	//===================================================================================================

    private int SkipWhiteSpace(String s, int index)
    {
    	// Returns s.length() when only whitespace remains, so callers must bound-check the result.
    	while (index < s.length() && Character.isWhitespace(s.charAt(index)))
    	{
    		index++;
    	}
    	return index;
    }

    //===================================================================================================
	// METHOD		: CheckForMetaRefresh
	// DESCRIPTION	: Check HTTP body for Meta refresh
	// PARAMETERS	: none
	// RETURNS		: boolean : true if found
	//===================================================================================================

    protected boolean CheckForMetaRefresh()
    {
	    boolean res = false;
	    
        if(mHttpMessageBodyString != null)
        {
	        // Matching is done on a lowercased copy; the URL is taken from the original text.
	        String  httpBodyLowercase     = mHttpMessageBodyString.toLowerCase();
	        String  metaRefreshString     = "<meta http-equiv=\"refresh\" content=\"";
	        int metaRefreshStringLength = metaRefreshString.length();
	        int bodyLength = httpBodyLowercase.length();
	        int			  metaRefreshIndexStart = httpBodyLowercase.indexOf(metaRefreshString);
	        if (metaRefreshIndexStart >= 0)
	        {
	        	if(WfLog.mLevel >= 4)
	        	{
	        		WfLog.Debug(module, "Found http-equiv redirection");
	        	}
	            int index = metaRefreshIndexStart + metaRefreshStringLength;
	            index = SkipWhiteSpace(httpBodyLowercase, index);
	            int indexDigitStart = index;
	            while (index < bodyLength && Character.isDigit(httpBodyLowercase.charAt(index)))
	            {
	                index++;
	            }
	            if (index > indexDigitStart) // There are digits to read
	            {
	            	try
	            	{
	            		// Integer.parseInt fails only when the digit run is too large for an int;
	            		// the delay then keeps its previous value.
	            		mMetaRefreshDelay = Integer.parseInt(httpBodyLowercase.substring(indexDigitStart,index));
	            	}
	            	catch (NumberFormatException e)
	            	{
	            		if(WfLog.mLevel >= 2)
	            		{
	            			WfLog.Warn(module, "Invalid http-equiv redirection delay");
	            		}
	            	}
		            if(WfLog.mLevel >= 4)
		            {
		            	WfLog.Debug(module, "http-equiv redirection delay: " + mMetaRefreshDelay);
		            }
	            }
	            index         = SkipWhiteSpace(httpBodyLowercase, index);
	            // Without a ';' after the delay no URL is read and false is returned, even if a
	            // delay was parsed.
	            if (index < bodyLength && httpBodyLowercase.charAt(index) == ';')
	            {
	            	index++;
	                index         = SkipWhiteSpace(httpBodyLowercase, index);
	                String  targetPrefix    = "url=";
	                int targetPrefixLength  = targetPrefix.length();
	                // The four characters after the whitespace are skipped as the "url=" prefix
	                // without checking what they are.
	                int indexUrlStart = index + targetPrefixLength;
	                // use, as target, everything up till the next doublequote
	                while ( index < bodyLength && httpBodyLowercase.charAt(index) != '\"' )
	                {
	                    index++;
	                }
	                // Requires a closing double quote and at least one character after the skipped
	                // prefix.
	                if (index < bodyLength && index > indexUrlStart) // There are characters to include in the url
	                {
	                    // The URL is cut from the original text to keep its case; if lower-casing
	                    // changed the length the offsets would not line up, so the lower-cased
	                    // text is used instead.
	                    mMetaRefreshUrl = (httpBodyLowercase.length() == mHttpMessageBodyString.length() ? mHttpMessageBodyString : httpBodyLowercase).substring(indexUrlStart,index);
			            if(WfLog.mLevel >= 4)
			            {
			            	WfLog.Debug(module, "http-equiv redirection url: " + mMetaRefreshUrl);
			            }
	                    
	                    res = true;
	                }
	            }
	        }
        }
        
        return res;
    }

    //===================================================================================================
	// METHOD		: maxOf
	// DESCRIPTION	: Returns maximum of two ints
	// PARAMETERS	: [in] x
	//				  [in] y
	// RETURNS		: int (maximum)
	//===================================================================================================
    
    private static int maxOf(int x, int y)
    {
    	return x < y ? y : x;
    }

    //===================================================================================================
	// METHOD		: minOf
	// DESCRIPTION	: Returns minimum of two ints
	// PARAMETERS	: [in] x
	//				  [in] y
	// RETURNS		: int (minimum)
	//===================================================================================================
    
    private static int minOf(int x, int y)
    {
    	return x > y ? y : x;
    }

    //===================================================================================================
	// METHOD		: HttpPath
	// DESCRIPTION	: Extract Path from URL
	// PARAMETERS	: [in] url: input URL
	// RETURNS		: String : path
	//===================================================================================================

    protected String HttpPath(String url)
    {
    	int questionMarkIndex = url != null ? url.indexOf("?") : 0;
    	return questionMarkIndex > 0 ? url.substring(0, questionMarkIndex) : url;    	
    }

    //===================================================================================================
	// METHOD		: HttpQuery
	// DESCRIPTION	: Extract Query from URL
	// PARAMETERS	: [in] url: input URL
	// RETURNS		: String : query
	//===================================================================================================

    protected String HttpQuery(String url)
    {
    	int questionMarkIndex = url != null ? url.indexOf("?") : 0;
    	return questionMarkIndex > 0 ? url.substring(questionMarkIndex + 1) : WfStringUtils.NullString();
    }

    //===================================================================================================
	// METHOD		: RedirectLinkDomainAndParam
	// DESCRIPTION	: Save redirect domain and param
	// PARAMETERS	: [in] url: input URL
	// RETURNS		: void
	//===================================================================================================

    protected void RedirectLinkDomainAndParam(String url)
    {
    	synchronized (mEnv)
    	{
    		// Both parts are written under one env lock so readers holding that lock see a
    		// matching domain and parameter pair.
    		mEnv.mRedirectLinkDomain = HttpPath(url);
    		mEnv.mRedirectLinkParam  = HttpQuery(url);
    	}
    }

    //===================================================================================================
	// METHOD		: UrlEncode
	// DESCRIPTION	: URL-encode a string
	// PARAMETERS	: [in] original string
	// RETURNS		: String : encoded string
	//===================================================================================================

    protected static String UrlEncode(String original)
    {
        // Percent-encodes the UTF-8 bytes of the input: '.', digits and ASCII letters pass
        // through, space becomes '+', every other byte becomes %XX. Example: "a b/é" gives
        // "a+b%2F%C3%A9"; a null input or failed conversion gives WfStringUtils.NullString().
        String totalString=WfStringUtils.NullString();
        if(original!=null)
        {
			WfByteArray fromByteArray=null;
			try
			{
				fromByteArray = WfStringUtils.GetBytes(original, "UTF8");
			}
			catch (Exception e)
			{
				fromByteArray = null;
			}
            if(fromByteArray!=null)
            {
	            byte[] fromBytes=fromByteArray.GetArray();
	            int fromByteArrayLength=fromByteArray.GetLength();
	            StringBuilder currentTotalString = new StringBuilder("");
	            for (int i = 0; i < fromByteArrayLength; i++)
	            {
	                // A byte at or above 0x80 casts to a char 0xFFxx; it never matches the kept
	                // ranges, and the & 0xF masks below keep only the low byte's two hex digits.
	                char c = (char)fromBytes[i];
	                if (c == '.' || ((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
	                {
	                    currentTotalString.append(c);
	                }
	                else if (c == ' ')
	                {
	                    currentTotalString.append('+');
	                }
	                else
	                {
	                    currentTotalString.append('%');
	                    currentTotalString.append(mHex.charAt((c >> 4) & 0xF));
	                    currentTotalString.append(mHex.charAt(c & 0xF));
	                }
	            }
	            totalString = currentTotalString.toString();
            }
        }
        return totalString;
    }

    //===================================================================================================
	// METHOD		: LoadLoginCredentials
	// DESCRIPTION	: Load login credentials
	// PARAMETERS	: none
	// RETURNS		: boolean : true if credentials were loaded
	//===================================================================================================

    protected boolean LoadLoginCredentials()
    {
        // Call a module to get the username and password
    	boolean okCreds = true;
        // Credentials come from the env's supplier and are stored in env.mWisprCreds; the result
        // is false when no supplier is set or the supplier returns null.
        WfWisprCredentialsSupplierItf credsSupplier = mEnv.mWisprCredsSupplier;
        if (credsSupplier == null)
        {
        	okCreds = false;
            if(WfLog.mLevel >= 1)
            {
            	WfLog.Err(module, "WISPr credentials supplier not set");
            }
        }
        else
        {
        	mEnv.mWisprCreds = credsSupplier.GetWisprCredentials();
        	okCreds = (mEnv.mWisprCreds != null);
        }
        return okCreds;
    }
    //===================================================================================================
	// METHOD		: HttpDataSupplier_GetTotalDataLength
	// DESCRIPTION	: get total data length
	// PARAMETERS	: none
	// RETURNS		: int : data length
	//===================================================================================================
	@Override
	public int HttpDataSupplier_GetTotalDataLength()throws WfException 
	{
		// Counts chars as bytes because HttpDataSupplier_GetNextDataPart sends one byte per char;
		// that holds for ASCII text such as UrlEncode output.
		return mHttpLogin.length();
	}

    //===================================================================================================
	// METHOD		: HttpDataSupplier_GetNextDataPart
	// DESCRIPTION	: get next data part
	// PARAMETERS	: [in] \ [out] buff
	//				: [in]		 nHttpRequestBufSize
	// RETURNS		: int : data length
	//===================================================================================================
	@Override
	public int HttpDataSupplier_GetNextDataPart(byte[] buff, int nHttpRequestBufSize)throws WfException 
	{
		// Sends the remaining characters clamped to the buffer size and never below 0. Example: a
		// 100-char body with a 64-byte buffer returns 64, then 36, then 0.
		int len = maxOf(minOf(mHttpLogin.length()-mCurrentIndex, nHttpRequestBufSize),0);
 		if ( len > 0 )
		{
			for (int i=0; i<len;i++)
			{
				buff[i] = (byte)mHttpLogin.charAt(mCurrentIndex++);
			}
		}
		return len;
	}

    //===================================================================================================
	// METHOD		: ToState
	// DESCRIPTION	: get next state
	// PARAMETERS	: none
	// RETURNS		: TWisprStateType : next state
	//===================================================================================================

    public TWisprStateType ToState()
    {
        return mToState;
    }

    //===================================================================================================
	// METHOD		: HttpDataReceiver_OnBodyPart
	// DESCRIPTION	: HTTP callback
	// PARAMETERS	: [in] contexBuffer
	//				: [in] size
	//				: [in] last
	//				: [in] pContext
	// RETURNS		: THttpProgressDecision
	//===================================================================================================

    @Override
    public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] contexBuffer,
            int        size,
            boolean         last,
            WfUnknownItf  pContext)
    {
    	if(WfLog.mLevel >= 4)
    		WfLog.Debug(module, "Got HTTP body chunk. Length=" + size + ",last=" + last);
    	THttpProgressDecision res;
        // Each stored chunk lets the transfer continue; a failed store cancels it.
        if (AddReceivedHttpBodyPart(contexBuffer, size))
        {
            res = THttpProgressDecision.HPD_CONTINUE;
        }
        else
        {
        	// On overflow the kept prefix is trimmed to whole characters and still analyzed; any
        	// other failure cancels without analysis.
        	if ( mEnv.mStatus == InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW)
        	{
        		AdjustBodyLengthOnOverflow();
        		synchronized(mEnv)
        		{
        			// Status is reset to OK so the truncated body counts as a valid response in
        			// the conversion and analysis that follow.
        			mEnv.mStatus = InternetTesterStatus.IT_STATUS_OK;
        		}
        		//now convert...
		        ConvertHttpBodyToString();
		        AnalyzeHttpBody();
        	}
            res = THttpProgressDecision.HPD_CANCEL;
        }
        return res;
    }

    //===================================================================================================
	// METHOD		: AnalyzeHttpBody
	// DESCRIPTION	: HTTP body analyzer
	// PARAMETERS	: none
	// RETURNS		: void
	//===================================================================================================

    protected void AnalyzeHttpBody()
    {
    	// The base version only logs; subclasses inspect the body here and usually call
    	// TerminateTransition.
    	if(WfLog.mLevel >= 4)
    	{
    		WfLog.Debug(module, " ======= !! =======>> AnalyzeHttpBody must be overridden by derived class (should be declared abstract, but wefilang.pl can't handle)");
    	}
    }

    //===================================================================================================
	// METHOD		: HttpDataReceiver_OnComplete
	// DESCRIPTION	: HTTP done callback
	// PARAMETERS	: [in] iErrorC
	//				: [in] pContext
	// RETURNS		: void
	//===================================================================================================

    @Override
    public void HttpDataReceiver_OnComplete(TWfHttpResult iErrorC, WfUnknownItf pContext)
	{
		if(WfLog.mLevel >= 4)
		{
			WfLog.Debug(module, "HTTP request done. result = " + iErrorC + ", status=" + mEnv.mStatus + ",tester=" + mEnv.GetTesterId());
		}

    	// Report
        boolean error   = false;
        boolean isWispr = false;
        
    	// Any non-OK env status, such as an encoding failure, is treated as an error; isWispr is
    	// captured only in the OK case.
    	if(mEnv.mStatus == InternetTesterStatus.IT_STATUS_OK)
    	{
    		if ( mEnv.mIsWispr )
        	{
    			isWispr = true;
        	}
	        if ( iErrorC == TWfHttpResult.WF_HTTP_OK )
	        {
                // The body is analyzed only while the transition is still active, so a transition
                // already ended, e.g. by TerminateTransition, is not analyzed twice.
                if ( mActive )
                {
                    ConvertHttpBodyToString();
	                AnalyzeHttpBody();
                }
			}
            else
            {
            	synchronized(mEnv)
            	{
	            	// A failed HTTP result marks the env with an HTTP error and routes to
	            	// OnHttpError.
	            	mEnv.mStatus       = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
	            	error      = true;
            	}
            }
    	}
    	else
    	{
    		error = true;
    	}
        
    	if(error)
    	{
    		OnHttpError(isWispr);
    	}
	}

    /**
     * Maps an HTTP failure to a result: WISPr server error for a WISPr network, captive if the env
     * is marked captive, otherwise undetermined, then terminates, which reports only if still
     * active.
     */
    private void OnHttpError(boolean isWispr)
    {
    	if(WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "HTTP error - terminating");
        }

    	TInternalServiceDetectorResult detectorResult = TInternalServiceDetectorResult.ISDR_UNDETERMINED;
    	if ( isWispr )
    	{
    		detectorResult = TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR;
    	}
    	else if ( mEnv.mIsCaptive )
    	{
    		detectorResult = TInternalServiceDetectorResult.ISDR_CAPTIVE;
    	}
        TerminateTransition(detectorResult);
    }

    /**
     * Sets the env without the busy check or client allocation of InitCommonHttpParams.
     */
    protected void SetEnv(WfStateEnv env)
    {
    	mEnv = env;
    }
}
