package com.bratenor.dtct.generic.trns;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.dtct.TInternalServiceDetectorResult;
import com.bratenor.dtct.WfInternetTesterObserverItf;
import com.bratenor.dtct.WfStateEnv;
import com.bratenor.dtct.WfStateTransitionViaHttp;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr.WfWisprCredentialsItf;
import com.bratenor.dtct.wispr.WfWisprDecoder;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.xcpt.WfException;

public abstract class  WfToDiscovery extends WfStateTransitionViaHttp {

	/**
	 * Compared with env.mRedirectCount: with 10, redirection is allowed while the count is 0 to 9.
	 */
	private static final int	MAX_REDIRECTS = 10;			//max redirections limit

	
	protected WfToDiscovery () {	}

	@Override
	//called on entering any Discovery phase
	public void ChangeState (WfStateEnv env) throws WfException {
		synchronized (env) {
			// Clears any redirect left from an earlier phase, so RedirectionRequired only sees a
			// Location or meta refresh from this request.
			env.mRedirectUrl = WfStringUtils.NullString(); //nullify the redirection URL
		}
		IssueHttpGet(env); //issue HTTP get request
	}

	@Override
	public void HttpDataReceiver_OnFollowingRedirection (String redirectedUrl, WfUnknownItf httpClient) {
		//nothing to do
	}

	
	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode (int retCode, String actualUrl, WfUnknownItf httpClient) {
		
		WfStateEnv					env		= mEnv;
		THttpProgressDecision		ans;

		synchronized (env) {
			// Any status line, even a failing one, counts as a response.
			env.mNoResponse = false; //starts to receive status line, assume OK response
		}
		if (!SaveReturnCode (retCode)) {
			//return code is not relevant
			ans = TerminateTransition (TInternalServiceDetectorResult.ISDR_UNDETERMINED);
		}
		else {
			boolean isOkCode			= WfNetUtils.isHttpOk(retCode);
			boolean isAutoRedir			= WfNetUtils.IsHttpAutoRedirection(retCode);	
	
			if (!isOkCode && !isAutoRedir) {
				//No reason to continue and receive data, this is not what we expected !
				ans = TerminateTransition (TInternalServiceDetectorResult.ISDR_UNDETERMINED);
			}
			else if (isOkCode && env.mIsLoggedIn) {
				//Already logged in. Perform light detection during data transfer.
				ans = THttpProgressDecision.HPD_CONTINUE;
			}
			else {
				//ok response or redirection will we get when on captive network
				//or; 200..299 on open network

				//ask if it's OK to continue reception
				WfInternetTesterObserverItf		observer = env.mInternetTesterObserver;
				
				if (!observer.InternetTester_OnConnectionOkCheckIfShouldRemainActive (env.GetTesterId())) {
					ans = THttpProgressDecision.HPD_CANCEL;
				}
				else {
					// Captivity is marked already at the status line because the Location check in
					// OnHeader depends on it.
					if (isAutoRedir) {
						//mark as being captive
						synchronized (env) {
							env.mIsCaptive = true;
						}
					}
					ans = THttpProgressDecision.HPD_CONTINUE; //continue reception
				}
			}
		}
		return ans;	
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf httpClient) {
		WfStateEnv					env;
		
		env = mEnv;

		// Only the first Content-Length header is taken, because the flag is cleared after
		// parsing.
		if (mNeedsContentLengthFromHeader&& key.equalsIgnoreCase ("Content-Length")) {
			//received HTTP header with Content-Length, need it for reception of HTTP data bytes
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(module, "WfToDiscovery: Http response header, Content-Length=" + value);
			}
			synchronized (this) {
				mHttpMessageBodyLength = Integer.parseInt (value);
				mNeedsContentLengthFromHeader = false;
			}
		}
		else if (!env.mIsLoggedIn && mNeedsRedirectLocationFromHeader && env.mIsCaptive &&
				key.equalsIgnoreCase ("Location")) {
			//received HTTP header with URL redirection
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(module, "WfToDiscovery: Http response header, Location=" + value);
			}
			synchronized (this) {
				mNeedsRedirectLocationFromHeader = false;
				mRedirectLocationFromHeader = value;
			}
			//assign properties to environment
			synchronized (env) {
				env.mRedirectUrl = AbsoluteUrl (mRedirectLocationFromHeader);
			}
			// Domain and parameters come from the raw header value, not from the absolute URL
			// stored in env.
			RedirectLinkDomainAndParam (value);
		}
		return THttpProgressDecision.HPD_CONTINUE; //continue receiving data
	}
	
	@Override
	protected void AnalyzeHttpBody () {
		boolean						isOkCode;
		boolean						isAutoRedir;
		boolean 					isCaptive;
		WfStateEnv					env;
		TInternalServiceDetectorResult	result;
		
		env = mEnv;
		result = TInternalServiceDetectorResult.ISDR_UNDETERMINED; //default result is yet undetermined, in the middle

		isOkCode = WfNetUtils.isHttpOk(mReturnCode);
		isAutoRedir = WfNetUtils.IsHttpAutoRedirection(mReturnCode);
		isCaptive = false; //initially assume no captivity 
		if (!isOkCode && !isAutoRedir) {
			//No reason to continue and receive data, this is not what we expected !
			//Do nothing
		}
		else if (isOkCode) {
			if (IsExpectedBody()) {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(module, "Got expected HTTP body");
				}
				if (env.mIsLoggedIn) {
					//sample time
					WfInternetTesterObserverItf			observer;
					
					observer = env.mInternetTesterObserver;
					// Called only so the observer samples the time; the returned decision is
					// ignored here.
					observer.InternetTester_OnConnectionOkCheckIfShouldRemainActive (env.GetTesterId());						
				}
				result = TInternalServiceDetectorResult.ISDR_INTERNET;
			}
			else {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(module, "HTTP body different than expected. Must be a captive portal.");
				}
				isCaptive = true; //yes, detected captivity
				//mark as being captive
				synchronized (env) {
					env.mIsCaptive = true;
				}
				result = TInternalServiceDetectorResult.ISDR_CAPTIVE;
				//If something that looks like HTTP META-refresh header, get it.
				if (CheckForMetaRefresh()) {
					synchronized (env) {
						env.mRedirectUrl = AbsoluteUrl (mMetaRefreshUrl);
					}
					RedirectLinkDomainAndParam (mMetaRefreshUrl); //also save these
				}
			}
		}
		else {
			isCaptive = true; //yes, detected captivity
			//Redirection, therefore - we must be in a captive state.
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(module, "Got redirection. Must be a captive portal");
			}
			//mark as being captive
			synchronized (env) {
				env.mIsCaptive = true;
			}
		}
		if (isCaptive) {
			//Captivity indication was detected either by redirection or different-than-expected response
			if (!env.mIsLoggedIn && DecodeWispr()) {
				//WISPr response got decoded successfully.

				//Also save the measured details, so the data won't be lost between phases.
				SaveMeasuredCaptiveDetails ();

				//from the returned WISPr response, choose the target state
				WfWisprDecoder				decoder;

				decoder = mWisprDecoder;
				if (decoder.IsVersion1Supported()) {
					env.mIsWispr = true;
					env.mMessageType = decoder.GetMessageType();
					env.mResponseCode = decoder.GetResponseCode();
					env.mLoginUrl = decoder.GetLoginUrl();
					//Report to observer the WISPr details
					WfInternetTesterObserverItf			observer;
					
					observer = env.mInternetTesterObserver;
					
					observer.InternetTester_MeasuredWisprDetails (
							decoder.GetNetworkId(),			
							decoder.GetLocationName(),		
							decoder.GetLoginUrl(),			
							decoder.GetAbortLoginUrl(),		
							mProxy ? TWisprProxyValues.WSP_PROXY_EXISTS : TWisprProxyValues.WSP_NO_PROXY,
									decoder.GetLogoffUrl(),			
									env.GetTesterId());
					if (WfLog.mLevel >= 4) {
						WfLog.Debug(module, "MeasuredWisprDetails: " + decoder.GetNetworkId() + ", " + decoder.GetLocationName() +", "+ decoder.GetLoginUrl() + decoder.GetAbortLoginUrl() + ", " + (mProxy ? TWisprProxyValues.WSP_PROXY_EXISTS : TWisprProxyValues.WSP_NO_PROXY) + ", " + decoder.GetLogoffUrl());
					}
					if (LoadLoginCredentials()) {
						//found matching valid credentials. Check if we should request approval
						WfWisprCredentialsItf			creds;
						
						creds = env.mWisprCreds;
						if (!creds.AllowAutoLogin() && !env.mIsForeignConnection) {
							//auto login not allowed. Request approval from the user.
							result = TInternalServiceDetectorResult.ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN;
							// User input is needed, so the next state is the terminal disconnected
							// state instead of Discovery.
							mToState	= TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;
						}
						else {
							//found matching valid credentials, don't request user approval
							result = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
						}
					}
					else {
						//couldn't find valid credentials. Get them from the user.
						result = TInternalServiceDetectorResult.ISDR_WISPR_NEED_CREDENTIALS;
						mToState	= TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;
					}
					
						
				}
				else {
					//WISPr version 1 is not supported by this response
					result = TInternalServiceDetectorResult.ISDR_CAPTIVE;
				}
			}
			else {
				//WISPr response couldn't be decoded, or we are logged in.
				//Try again with the target url, if the redirection limit allows it.
				if (RedirectionRequired (env)) {
					//We have a target url and the redirection limit wasn't reached.

					//Also save the measured details, so the data won't be lost between phases.
					SaveMeasuredCaptiveDetails ();
					result = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
				}
				else {
					result = TInternalServiceDetectorResult.ISDR_CAPTIVE;
				}
			}
		}
		// Reports saved captive details for WISPr networks and for plain captive results, but not
		// for results still pending.
		if (env.mIsWispr || result == TInternalServiceDetectorResult.ISDR_CAPTIVE) {
			NotifyMeasuredCaptiveDetails ();
		}
		// Every path ends the transition exactly once with the chosen result.
		TerminateTransition (result); //finally, terminate this transition
	}
	
	//Get the absolute address of the provided url: Either its start or relative to
	//the current folder or its root.
	private String AbsoluteUrl (String url) {
		
		String				lcase;
		
		lcase = url.toLowerCase();
		if (lcase.startsWith("http://") || lcase.startsWith("https://")) {
			//already starts with 'http://' or 'https://'
			return url;
		}
		else if (url.charAt(0) == '/') {
			return AbsoluteOfUrlRelativeToRoot(url);
		}
		else {
			return AbsoluteOfUrlRelativeToFolder (url);
		}
	} 

	//Gets address relative to root folder
	private String AbsoluteOfUrlRelativeToRoot (String url) {
		
		WfStateEnv			env;
		String 				ans;

		ans = WfStringUtils.NullString();
		if (url.charAt(0) != '/') {
			return ans; //illegal url
		}
		env = mEnv;
		String domain = env.mCurrentHttpPath;
		int pos = domain.indexOf('/', "https://".length());
		// With no path after the host, the whole string is the domain.
		if (pos == -1) pos = domain.length();
		domain = domain.substring(0, pos);
		ans =  domain + url;
		return ans;
	} 

	//Gets address relative to current folder
	private String AbsoluteOfUrlRelativeToFolder (String url) {
		
		WfStateEnv			env;
		String 				ans;

		ans = WfStringUtils.NullString();
		if (url.charAt(0) == '/') {
			return ans; //illegal url
		}
		env = mEnv;
		String folder = env.mCurrentHttpPath;
		int pos = folder.lastIndexOf('/');
		if (pos < "https://".length()) pos = folder.length();
		folder = folder.substring(0, pos);
		ans =  folder + "/" + url;
		return ans;
	} 

	private void SaveMeasuredCaptiveDetails () {
		WfStateEnv			env;
		
		env = mEnv;
		synchronized (env)
		{
			env.mSavedRedirectLinkDomain = env.mRedirectLinkDomain;
			env.mSavedRedirectLinkParam	= env.mRedirectLinkParam;
			env.mSavedRedirectTesterId = env.GetTesterId();
		}
	}
		
	private void NotifyMeasuredCaptiveDetails () {
		WfStateEnv			env;
		
		env = mEnv;
		
		{
			String domain;
			domain = env.mSavedRedirectLinkDomain;
			// Nothing is reported unless a redirect domain was saved.
			if (domain != null && domain.length() > 0 ) {
				WfInternetTesterObserverItf			observer;
				
				observer = env.mInternetTesterObserver;
				
				observer.InternetTester_MeasuredCaptiveDetails (TCaptiveLoginType.CLT_UNKNOWN,		
						domain, env.mSavedRedirectLinkParam, env.mSavedRedirectTesterId);
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(module, "MeasuredCaptiveDetails: " + WfTypeStr.TCaptiveLoginType_(TCaptiveLoginType.CLT_UNKNOWN) + ", " + domain + ", " + env.mSavedRedirectLinkParam);
				}
			}
		}
	}

	//Check if we can do another redirection
	public static boolean RedirectionRequired (WfStateEnv env) {
		boolean				ans;
		
		ans = false;
		if (env.mRedirectUrl != null)
		{
			//Make sure the redirection limit wasn't reached
			if (env.mRedirectCount < MAX_REDIRECTS) {
				ans = true;
			}
			else if (WfLog.mLevel >= 4) {
				WfLog.Debug(module, "RedirectionRequired: limit (" + MAX_REDIRECTS + ") reached. Won't redirect again.");
			}
		}
		return ans;
	}

	private boolean IsExpectedBody () {
		boolean 				ans;
		byte		[]			expected;
		WfStateEnv				env;
		int i;
		
		ans = false;
		env = mEnv;
		
		WfVerificationSiteItf				site;
		int length;
		
		site = env.mSite;
		length = site.GetExpectedBodyLength();
		// The body must be 2xx and exactly the expected length. Only then are bytes compared, so
		// any one differing byte means the body is not the expected one.
		if (WfNetUtils.isHttpOk (mReturnCode) && mHttpMessageBodyLengthIncremental == length) {
			ans = true;
			expected = site.GetExpectedBody();
			for (i = 0 ; i < mHttpMessageBodyLengthIncremental; i++){
				if (expected[i] != mHttpMessageBody[i]) {
					ans = false;
					break;
				}
			}
		}
		return ans;
	}	
}
