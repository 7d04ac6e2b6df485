package com.bratenor.dtct;

import com.bratenor.dtct.generic.trns.WfDisconnectedToDiscovery;
import com.bratenor.dtct.generic.trns.WfDiscoveryToDiscovery;
import com.bratenor.dtct.generic.trns.WfToDiscovery;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.dtct.wispr1.trns.WfLoginAvailableToLogin;
import com.bratenor.dtct.wispr1.trns.WfPollWaitToPolling;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.xcpt.WfException;

// class to control the state machine execution
public class WfStateMachine implements WfStateTransitionObserverItf, WfTimerObserverItf 
{
	private static final String module = "SvcDtct";
	private WfStateEnv mEnv;  // execution data structure
    private WfTimerItf mTimer;   // timer for activating delayed states
	
	//--------------------------
	// construction
	//--------------------------

	public static WfStateMachine Create() throws WfException
	{
		WfStateMachine self = new WfStateMachine();
		return self;
	}

	//------------------------
	// construction
	//------------------------

	private WfStateMachine()
	{
	}

	//----------------------------------------------------
	// interface
	//----------------------------------------------------

	// will start running the state machine
	public void Start(WfStateEnv env) throws WfException
	{	synchronized(env)
		{	mEnv = env;
			mEnv.mActive = true;
		}
		synchronized(mEnv)
		{	mEnv.mfWisprStateTransitionObserver = this;
			mEnv.mWisprStartTime        = WfStateEnv.GmtTime();
			mEnv.mNoResponse = true;  // during Active state if it remains true, means we didn't get a reply
		}
		// The first state is DISCONNECTED_INITIAL, which needs no HTTP exchange, so the loop moves
		// straight on to Discovery and starts the first request.
		DoStateTransitions(TWisprStateType.WF_WSP_DISCONNECTED_INITIAL);
	}

	// return state name as string. For debugging
	private static String StateName(TWisprStateType State)
	{
		String StateNameStr;

		switch (State)
		{
		case WF_WSP_NONE:                   StateNameStr = "None";                break;
		case WF_WSP_DISCONNECTED_INITIAL:   StateNameStr = "Disconnected Initial";break;
		case WF_WSP_VERSION_SELECTION:      StateNameStr = "Version";             break;
		case WF_WSP1_LOGIN:                 StateNameStr = "Login";               break;
		case WF_WSP1_POLLING:               StateNameStr = "Polling";             break;
		case WF_WSP_DISCONNECTED_TERMINAL:  StateNameStr = "Disconnected Terminal";break;

		case WF_WSP_DISCOVERY:              StateNameStr = "Discovery";           break;
		case WF_WSP1_LOGIN_AVAILABLE:       StateNameStr = "Login available";     break;
		case WF_WSP1_POLL_WAIT:             StateNameStr = "Poll Wait";           break;
		case WF_WSP1_ACTIVE:                StateNameStr = "Active";              break;
		case WF_WSP_PROXY:                  StateNameStr = "Proxy";               break;

		case WF_WSP_ERROR_TERMINATION:      StateNameStr = "Error Termination";   break;

		case WF_WSP2_STATUS_QUERY:          StateNameStr = "Status Query";        break;
		case WF_WSP2_PAP_LOGIN_AVAILABLE:   StateNameStr = "PAP login available"; break;
		case WF_WSP2_PAP_LOGIN:             StateNameStr = "PAP login";           break;
		case WF_WSP2_PAP_POLL_WAIT:         StateNameStr = "PAP Poll Wait";       break;
		case WF_WSP2_PAP_POLLING:           StateNameStr = "PAP Polling";         break;
		case WF_WSP2_EAP_LOGIN_AVAILABLE:   StateNameStr = "EAP Login Available"; break;
		case WF_WSP2_EAP_POLL_WAIT:         StateNameStr = "EAP Poll Wait";       break;
		case WF_WSP2_EAP_POLLING:           StateNameStr = "EAP Pilling";         break;
		case WF_WSP2_EAP_LOGIN:             StateNameStr = "EAP Login";           break;
		case WF_WSP2_EAP_CHALLENGE:         StateNameStr = "EAP Challenge";       break;
		case WF_WSP2_ABORT_LOGIN:           StateNameStr = "Abort Login";         break;
		case WF_WSP2_ACTIVE:                StateNameStr = "Active 2";            break;
		case WF_WSP2_LOGOFF:                StateNameStr = "Logoff";              break;

		case WF_WSP_NO_WISPR_LOGGED_IN:     StateNameStr = "No WISPr logged in";  break;

		default:                            StateNameStr = "Unknown";             break;
		}

		return StateNameStr;
	}


	// Given the state of the StateEnv is upper status, see if this indicates an error. States that
	// are one step above an http transition may depend on the status. Errors, indicated
	// by the status, may require changing state from e.g. login_available to WF_WSP_ERROR_TERMINATION
	private TWisprStateType ChangeToErrorStateOnErrorStatus(TWisprStateType NextState)
	{
		if (mEnv.mStatus==InternetTesterStatus.IT_STATUS_HTTP_ERROR)
		{	// some kind of error. Maybe we'll find an error state to go to here.
			NextState = TWisprStateType.WF_WSP_ERROR_TERMINATION;  // provisional change of state
		}

		return NextState;
	}


	// starting from parameter state, perform state transitions until reaching a terminal
	// state which cant be left via another http command
	private void DoStateTransitions(TWisprStateType InitState) throws WfException
	{	WfStateTransitionViaHttp trns;
		TWisprStateType State;
		TWisprStateType NextState;

		// The order of these checks matters. A cancelled machine does nothing, timeout is checked
		// on every resume (including timer resumes), and only then can a pending delay postpone
		// InitState.
		if (mEnv.mActive==false)
		  {} // no more activity on state machine as it has been stopped
		else if (ExecutionTooLong())
		{   // taking too long. Execution timed out.
			Stop();  
		}
		else if (NextStateDelayed(InitState))
		{	// not yet. The timer will resume the state machine later
		}
		else
		{	NextState = ChangeToErrorStateOnErrorStatus(InitState);

			// find state transition to do the next state transition
			for (trns=null; trns==null; trns = StateTransitionViaHttp(State,NextState))
			{
				State = NextState;

				if (WfLog.mLevel>=4) 
				{	WfLog.Debug(module,"DoStateTransitions: state=" + StateName(State) +
					",tester=" + mEnv.GetTesterId());
				}

				// A terminal state ends the machine here; Stop reports only when no transition has
				// reported a result yet. Terminal states are never passed on to CalculateNextState.
				if (IsTerminalState(State))
				{	// state machine cannot proceed as there is no next state to go to
					if (WfLog.mLevel>=4) WfLog.Debug(module,"DoStateTransitions: Terminal state " +
						StateName(State) + ". Leaving state transition. tester=" + mEnv.GetTesterId());

					if (mEnv.mResultReported)
						Cancel();
					else
						Stop();
					return;
				}

				// A WF_WSP_NONE result from the Login or Polling handlers is not rejected here. On
				// the next pass State becomes NONE, which is not terminal, and CalculateNextState
				// throws for it. Unlisted reply codes therefore end in a WfException.
				NextState = CalculateNextState(State);
			}
			// perform the http related state transition
			DoStateTransitionViaHttp(trns);
		}
	}

	// true for states from which the state machine cannot proceed
	private boolean IsTerminalState(TWisprStateType State)
	{	boolean bRes=false;
		switch (State)
		{	case WF_WSP1_ACTIVE:               
			case WF_WSP_NO_WISPR_LOGGED_IN:     
			case WF_WSP_ERROR_TERMINATION:      
			case WF_WSP_DISCONNECTED_TERMINAL:  bRes=true;  break;
		}
		return bRes;
	}

	// find http state transition command for moving from CurrState to NextState. The NextState implies which
	// http command to call, where CurrState helps determine logic variants.
	private WfStateTransitionViaHttp StateTransitionViaHttp(TWisprStateType CurrState, TWisprStateType NextState) throws WfException
	{
		WfStateTransitionViaHttp trns_2http=null; 

		// The transition is chosen by the target state. For Discovery the source state picks the
		// variant: initial entry versus repeating Discovery after a redirect.
		switch (NextState)
		{
		case WF_WSP1_POLLING:
			trns_2http = WfPollWaitToPolling.Create();
			break;
		case WF_WSP1_LOGIN:
			trns_2http = WfLoginAvailableToLogin.Create();
			break;

		case WF_WSP_DISCOVERY:
			switch (CurrState)
			{
			case WF_WSP_DISCONNECTED_INITIAL:
				trns_2http = WfDisconnectedToDiscovery.Create();
				break;

			case WF_WSP_DISCOVERY:				
				trns_2http = WfDiscoveryToDiscovery.Create();
				break;

			default:
				// other states don't have discovery as next state. An error in state machine.
			}

		default:
			// do nothing. Only the states above require some action.
		}

		return trns_2http;
	}

	// perform the http related state transition. For example post an http transaction
	private void DoStateTransitionViaHttp(WfStateTransitionViaHttp trns) throws WfException
	{
		if (WfLog.mLevel>=4) WfLog.Debug(module,"DoStateTransitionViaHttp: trns=" + 
			trns.DebugName() + ",tester=" + mEnv.GetTesterId());
		// The HTTP transition is only started here. Completion comes back through
		// WisprStateTransition_OnComplete, because Start registered this object in the
		// environment.
		trns.ChangeState(mEnv);
	}


	// verify a next state was found, i.e. it is not WF_WSP_NONE
	private void VerifyNextStateFound(TWisprStateType InitState, TWisprStateType NextState) throws WfException
	{
		if (NextState==TWisprStateType.WF_WSP_NONE)
		{	String Msg = "State '" + StateName(InitState) + "': failed to calculate next state";
			if (WfLog.mLevel>=2) WfLog.Warn(module, Msg);
			throw new WfException(Msg);
		}
	}

	// within state Discovery, after getting a reply from the previous state transition find
	// the next state to move to.
	private TWisprStateType DiscoveryNextState() throws WfException
	{	TWisprStateType NextState = TWisprStateType.WF_WSP_NONE;

		if (mEnv.mStatus==InternetTesterStatus.IT_STATUS_OK)
		{	// access point's reply was received with no error from the external lower HTTP layers
			// Without WISPr, the captive flag alone decides between redirect handling and
			// NO_WISPR_LOGGED_IN.
			if (mEnv.mIsWispr==false)
			{	synchronized(mEnv)
				{	if (mEnv.mIsCaptive)
					{	// received a captive portal response redirecting us to the AP's portal. 
						// Following a redirect updates the target URL and counts the hop. When no
						// further redirection is taken, the captive result ends in
						// DISCONNECTED_TERMINAL.
						if (WfToDiscovery.RedirectionRequired(mEnv))
						{	// update the url to hold value of redirection url. Add one to redirection count
							mEnv.mUrl = mEnv.mRedirectUrl;  // address of redirection URL loaded from HTTP name-value part
							mEnv.mRedirectCount ++;
							NextState = TWisprStateType.WF_WSP_DISCOVERY;
						}
						else
						{	NextState = TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;
						}
					}
					else
					{	NextState = TWisprStateType.WF_WSP_NO_WISPR_LOGGED_IN;
					}
				}
			}
		else
		{	// state Discovery was entered because it the next state part of the state machine.
			// verify received a compatible wispr version reply.
			switch (mEnv.mMessageType)
			{
			case 100:
				// state versions sends a requests that matches a received reply. Next state is same
				// as received version reply
				NextState = TWisprStateType.WF_WSP_VERSION_SELECTION;
				break;

			case 110:
				// received a proxy reply. It is followed as a captive redirect is, to the URL the
				// reply redirects to; with none to follow, it ends in DISCONNECTED_TERMINAL.
				synchronized(mEnv)
				{	if (WfToDiscovery.RedirectionRequired(mEnv))
					{	mEnv.mUrl = mEnv.mRedirectUrl;
						mEnv.mRedirectCount ++;
						NextState = TWisprStateType.WF_WSP_DISCOVERY;
					}
					else
					{	NextState = TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;
					}
				}
				break;

			default:
				// received a reply which is not a ProtoVersion reply nor a proxy response
				{	String msg = "State 'Discovery': unexpected WISPr message type: " + mEnv.mMessageType;
					if (WfLog.mLevel>=2) WfLog.Warn(module,msg);
					throw new WfException(msg);   // unexpected message
				}
			}
		}
		}
		else
		{	// received an HTTP error
			NextState = TWisprStateType.WF_WSP_ERROR_TERMINATION;
		}

		// Guards against a path above leaving NextState at WF_WSP_NONE.
		VerifyNextStateFound(TWisprStateType.WF_WSP_DISCOVERY,NextState);

		return NextState;
	}

	// within state Login, find the next state to move to after just finishing a state transition over HTTP
	private TWisprStateType LoginNextState() throws WfException
	{ TWisprStateType NextState = TWisprStateType.WF_WSP_NONE;

	  if (mEnv.mIsWispr)
		{	switch (mEnv.mMessageType)
			{
			case 120:	// logon reply
				// Reply codes 201, 50 and 100/102/255 are the only ones mapped. Any other code, a
				// non-logon message type, or a non-WISPr reply leaves WF_WSP_NONE.
				switch (mEnv.mResponseCode)
				{
				case 201:       
					NextState = TWisprStateType.WF_WSP1_POLL_WAIT;
					break;

				case 50:
					NextState = TWisprStateType.WF_WSP1_ACTIVE;
					break;

				case 100:
				case 102:
				case 255:
					NextState = TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;  // log on failure requires stopping diagnostics
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}

		return NextState;
	}

	// find next state after finishing a wispr 1 polling
	private TWisprStateType PollingNextState() throws WfException
	{	TWisprStateType NextState = TWisprStateType.WF_WSP_NONE;

		if (mEnv.mIsWispr)
		{	// state Polling was entered because it is a state in the state machine.
			// verify reply received is a WISPr polling reply.
			switch (mEnv.mMessageType)
			{
			case 140:	// polling reply
				// when not active, system switches to polling state and sends polling requests. 
				switch (mEnv.mResponseCode)
				{
				case 201:       
					NextState = TWisprStateType.WF_WSP1_POLL_WAIT;
					break;

				case 50:
					NextState = TWisprStateType.WF_WSP1_ACTIVE;
					break;

				case 100:
				case 102:
				case 255:
					NextState = TWisprStateType.WF_WSP_DISCONNECTED_TERMINAL;  // log on failure requires stopping diagnostics
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		return NextState;
	}

	private TWisprStateType CalculateNextState(TWisprStateType CurrState) throws WfException
	{	TWisprStateType NextState = TWisprStateType.WF_WSP_NONE;

		switch (CurrState)
		{
		case WF_WSP_DISCONNECTED_INITIAL:
			NextState = TWisprStateType.WF_WSP_DISCOVERY;
			break;

		case WF_WSP1_LOGIN_AVAILABLE:
			NextState = TWisprStateType.WF_WSP1_LOGIN;
			break;

		case WF_WSP1_POLL_WAIT:
			NextState = TWisprStateType.WF_WSP1_POLLING;
			break;

		case WF_WSP_VERSION_SELECTION:
			NextState = TWisprStateType.WF_WSP1_LOGIN_AVAILABLE;
			break;

		case WF_WSP1_LOGIN:
			NextState = LoginNextState();
			break;

		case WF_WSP1_POLLING:
			NextState = PollingNextState();
			break;

		case WF_WSP_DISCOVERY:
			NextState = DiscoveryNextState();
			break;

		// Reached for terminal states, NONE, or any state without a rule here. A crash report is
		// created before throwing.
		default:
			// fatal error due to unexpected curr state
		{	String Msg = "CalculateNextState: ";
		// DoStateTransitions returns before asking about terminal states, so the first label marks
		// a call from elsewhere.
		Msg += IsTerminalState(CurrState) ? "illegal terminal state " : "unsupported state ";
		Msg += StateName(CurrState);
		Throwable cause = null;
		
        WfLog.CreateCrashReport(
                TCrashReportType.CRT_EXCEPTION,
                Msg, cause, "Invalid state parameter. Probably programming error." );

		throw new WfException(Msg);
		}
		}

		return NextState;
	}


	// returns true if duration since start of execution is too long. It will cause state machine to
	// stop running and report its results to the observer
	private boolean ExecutionTooLong()
	{	boolean bTooLong = false;
		long dur;
		
		synchronized(mEnv)
		{	dur = WfStateEnv.GmtTime() - mEnv.mWisprStartTime;
			// Strictly greater than the limit. With a start time of 1000, a timeout of 30000 and a
			// current time of 31000, the duration equals the limit and execution goes on. At 31001
			// it times out.
			if (dur > mEnv.mWisprTimeoutMilli)
			{   // timing out
				bTooLong = true;  // causes return of true, which will initiate termination
				// Recorded in the environment so the results sent by Stop can reflect the timeout.
				mEnv.mWisprTimeout = true; // mark that execution timed out
				if (WfLog.mLevel>=4)
				{	WfLog.Debug(module,"ExecutionTooLong: dur=" + dur + ", timeout=" + mEnv.mWisprTimeoutMilli);
				}
			}
		}
		return bTooLong;
	}


	// returns true if the state is delayed. Uses the NextStateDelay set in the environment
	// and remembers the delayed state until the timer fires.
	private boolean NextStateDelayed(TWisprStateType NextState) throws WfException
	{	int delay;
		boolean bDelay=false;	

		synchronized(mEnv)
		{	delay = mEnv.mNextStateDelay;  // time next state will be entered in seconds
			mEnv.mNextStateDelay = 0;  // nullify it so we don't delay later by mistake
		}
		if (delay > 0)
		{
			// Timer_OnTime resumes from this state. If it is NONE, the timer stops the machine
			// instead.
			mEnv.mDelayedState = NextState;  // remember the desired state while sleeping
			StartTimer(delay*1000);
			bDelay = true;
			if (WfLog.mLevel>=4)
			{	WfLog.Debug(module,"Delaying state " + StateName(NextState) +
				" by " + delay + " seconds.");
			}
		}
		else
		{	mEnv.mDelayedState = TWisprStateType.WF_WSP_NONE;  // state which was delayed is now reached
		}
		return bDelay;
	}

	//----------------------------------------------------------------------------------
	// services
	//----------------------------------------------------------------------------------


	// timer event reached. Activate the next state transition to continue activating the state machine
	public void Timer_OnTime(WfUnknownItf param) 
	{
		// Drops the fired timer first so that StartTimer, reached again through
		// DoStateTransitions, begins from an empty slot.
		CancelTimer();

		if (mEnv.mDelayedState==TWisprStateType.WF_WSP_NONE)
		{	if (WfLog.mLevel>=1) WfLog.Err(module,"Timer_OnTime: delayed state unknown. State machine stopped.");
			Stop();
		}
		else
		{	// go on with the state machine
			try
			{	DoStateTransitions(mEnv.mDelayedState);
			}
			catch (Exception e)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(module,"Timer_OnTime: exception " + e.getMessage() + " while activating delayed state " +
						StateName(mEnv.mDelayedState));				
				Stop();
			}
		}
	}

	private void StartTimer(long milli) throws WfException
	{
		WfUnknownItf context;

		// At most one timer is pending. Starting a new one cancels the previous one.
		CancelTimer();
		TimeFactoryItf factory = TimeGlobals.GetFactory();
		mTimer = factory.CreateTimer();
		context = null;
		// The millisecond count is narrowed to int for the timer API.
		mTimer.Start((int)milli,this,context);
	}

	private void CancelTimer()
	{
		if (mTimer != null)
		{	mTimer.Cancel();
			mTimer = null;
		}
	}

	//----------------------------------------------------------------------------------
	// new handling of observer/callback 
	//----------------------------------------------------------------------------------

	// completion of an asynchronous wispr state transition
	public void WisprStateTransition_OnComplete(TWisprStateType NewState) 
	{	try
		{				
			DoStateTransitions(NewState);
		}	
		catch (WfException e)
		{	if (WfLog.mLevel>=2)
			WfLog.Warn(module,
					"WisprStateTransition_OnComplete: exception " + e.getMessage() +
					" while calling DoStateTransitions(" + StateName(NewState) + ")");
			Stop();
		}
	}

	//----------------------------------------------------------------------------------
	// customer notification services
	//----------------------------------------------------------------------------------

	// create a result and send it to the internet tester observer
	private void SendResultsOnStateMachineStopped() 
	{
		WfInternetTesterObserverItf itfServiceObserver = this.mEnv.mInternetTesterObserver;
		int TesterID = mEnv.GetTesterId();
		TInternalServiceDetectorResult InternalRes;

		// Only the captive flag is reported. Every other outcome, including timeout and errors, is
		// reported as undetermined.
		if (mEnv.mIsCaptive)
		  InternalRes = TInternalServiceDetectorResult.ISDR_CAPTIVE;
		else
			InternalRes = TInternalServiceDetectorResult.ISDR_UNDETERMINED;
		WfOpnConnectNotificationParamsItf opcp = WfOpnConnectNotificationParams.Create(
				InternalRes, 
				mEnv);
		// call the outside observer held in the state environment
		itfServiceObserver.InternetTester_OnResults(InternalRes, TesterID, opcp);
	}

	// interface
	// state machine stopped with an unknown state, or with an error. It stopped
	// the way it did because there was no way to proceed. Send results to customer.
	public void Stop() 
	{	SendResultsOnStateMachineStopped();  // report failure reason to observer.
		Cancel();        // avoid further reports
	}

	// Cancel reports to outer object
	public void Cancel()
	{
		WfHttpClientItf httpClient;

		if (WfLog.mLevel>=4) WfLog.Debug(module,"WISPr state machine: Cancel");
		synchronized(mEnv)
		{
			httpClient = mEnv.mHttpClient;

			if (httpClient!=null)
			{
				// Only an HTTP request still in progress is cancelled.
				if (httpClient.IsActive())
					httpClient.Cancel();
			}

			// Once false, DoStateTransitions does nothing on later callbacks or timer events.
			mEnv.mActive = false; // causes no further receive of callbacks from underlying levels in state machine
		}
	}

}
