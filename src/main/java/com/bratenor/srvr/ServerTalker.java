/*
 * Runs conversations with a remote server as a chain of Hessian requests, one at a time. The order
 * is Access, then Register when no CNC is held, then Connect, then Behavior or Topology. Each
 * request is built by a handler object, launched through a freshly allocated Hessian client, and
 * guarded by a per-request timeout timer. The same single timer, armed with a null context, also
 * schedules retries and periodic conversations. Responses and timeouts are matched to the one
 * outstanding handler context, and success or failure then moves the TServerTalkerState machine
 * forward under the shared mLocker. Objects must come from Create, and SetApMgr must be called
 * before any talking, because most paths dereference mApMgr.
 */
package com.bratenor.srvr;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.BehaviorMgrObserverItf;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfidentialConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfDefaultServerConfigItf;
import com.bratenor.conf.wrap.WfGlobalConfigItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfVolatileParams;
import com.bratenor.core.net.trfc.TServerTalkerCompletion;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.core.net.trfc.WfTrafficReductionItf;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesFactoryItf;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.hand.AccessHandler;
import com.bratenor.srvr.hand.AccessHandlerClientItf;
import com.bratenor.srvr.hand.BehaviorHandler;
import com.bratenor.srvr.hand.BehaviorHandlerClientItf;
import com.bratenor.srvr.hand.ConnectHandler;
import com.bratenor.srvr.hand.ConnectHandlerClientItf;
import com.bratenor.srvr.hand.HessianHandlerItf;
import com.bratenor.srvr.hand.RegisterHandler;
import com.bratenor.srvr.hand.RegisterHandlerClientItf;
import com.bratenor.srvr.hand.TopologyHandler;
import com.bratenor.srvr.hand.TopologyHandlerClientItf;
import com.bratenor.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.xcpt.WfException;

import wefi.cl.AddressRes;
import wefi.cl.LocationReq;
import wefi.cl.LocationRes;
import wefi.cl.MobileNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.RssiLimit;

/**
 * One object receives Hessian responses, timer events, handler results, config changes, connection
 * and system-state events and behavior-manager notices, so all of them act on the same state
 * fields.
 */
public class ServerTalker implements ServerTalkerItf, WfHesResponseHandlerItf, WfTimerObserverItf, AccessHandlerClientItf,
        ConnectHandlerClientItf, RegisterHandlerClientItf, BehaviorHandlerClientItf, TopologyHandlerClientItf, WfConfigObserverItf,
        WfConnectionChangeNotifierItf, WfSystemStateMgrObserverItf, BehaviorMgrObserverItf {
	private static final String mModule = "ServerTalker";
	/**
	 * Passed as the cnu value to ConnectHandler and to every ReportConnectResult call.
	 */
	private static final long mGuestCnu = -1;
	/**
	 * Counted only for failures outside a force talk, and reset to zero by StartTalking. On cell
	 * the count grows without limit and never cancels.
	 */
	private static final int mMaxFailures = 3; // After so many failures on Wi-Fi connection: go to sleep until a new
												// connection is
												// made
	private final static long mSinglePacketTimeout = 60000L; // 60 seconds timeout for a single packet
	/**
	 * Applied by SetPeriodicIntervalMilli to both the initial value and config updates; for
	 * example, a configured 5000 ms becomes 10000 ms.
	 */
	private final static long mMinPeriodicIntervalMilli = 10000L; // At least 10 seconds between server talk intervals
	/**
	 * Lower bound for the delay chosen when the screen turns on while on cell.
	 */
	private static final long MIN_WAIT_SCREEN_ON = 31000L;

	private ServerTalkerObserverItf mObserver;
	private WfUnknownItf mPlatformSpecific;
	private ServerTalkerDataSupplierItf mDataSupplier;
	private WfPackageSupplierItf mPackageSupplier;
	private WfConfigItf mConfig;
	private ApMgrInternalItf mApMgr;
	private CommunityCacheItf mCommunityCache;
	/**
	 * Handed to each handler's InitRequest and replaced through HandlerBase_OnNewSessionId.
	 * InvalidateSession resets it together with mLastSuccessPacket.
	 */
	private String mHessianSessionId;
	/**
	 * BSSID seen at the previous packet decision, or null when that decision was made on cell;
	 * compared in IsConnectionChanged.
	 */
	private Bssid mLastBssid;
	/**
	 * Null or empty makes BuildUrl fall back to mDefaultUrl. It is cleared whenever an Access
	 * packet is prepared and filled from the Access results.
	 */
	private String mHost;
	private int mPort;
	/**
	 * A value in 1..65535 switches BuildUrl to https on this port instead of mPort.
	 */
	private int mEncryptedPort;
	private String mPath;
	private BehaviorMgrItf mBehaviorMgr;
	private ServiceDetectorItf mServiceDetector;
	/**
	 * The only outstanding request. A response or timeout whose context id differs, or that
	 * arrives after this is nulled, is ignored.
	 */
	private HessianHandlerContext mHandlerContext;
	private WfHesClientItf mHessianClient;
	private WfTimerItf mTimer;
	private THessianPacket mCurrentPacket;
	/**
	 * Drives NextInConnectingSequence. Resetting it to HPT_NONE makes the next packet Access.
	 */
	private THessianPacket mLastSuccessPacket;
	private TServerTalkerState mState;
	/**
	 * Last value given to ReportProgress; OnInternetTestResult retries only when it is not
	 * STP_CONVERSATION_SUCCEEDED.
	 */
	private TServerTalkerProgress mLastProgress;
	private long mPeriodicIntervalMilli;
	/**
	 * Lock supplied by the creator. The state fields are read and changed under it by the
	 * response, timer, cancel and handler callbacks.
	 */
	private CriticalLocker mLocker;
	private int mNumFailures;
	/**
	 * When set and not forced, a successful Behavior packet ends the conversation. Its value is
	 * mirrored into traffic reduction by SetNextConversationForBehavior.
	 */
	private boolean mStartedForSendingBehavior;
	private String mDefaultUrl;
	/**
	 * Location no older than ten minutes, or null. It is rebuilt at each StartTalking and passed
	 * to TopologyHandler.
	 */
	private LocationReq mLocationRequest;
	private boolean mForce;
	/**
	 * State recorded when force is switched on. A force talk that ends while this is STS_IDLE
	 * stops the talker instead of scheduling again.
	 */
	private TServerTalkerState mStateBeforeForce;

	/**
	 * Construction only stores references. Load then registers this object as a config observer
	 * and reads the interval and default URL, and any WfException from it escapes to the caller.
	 * SetApMgr is still needed afterwards.
	 */
	public static ServerTalker Create(ServerTalkerObserverItf observer, ServerTalkerDataSupplierItf dataSupplier,
			WfPackageSupplierItf packageSupplier, WfConfigItf config, BehaviorMgrItf behaviorMgr,
			ServiceDetectorItf serviceDetector, CommunityCacheItf comCache, CriticalLocker criticalLocker)
			throws WfException {
		ServerTalker self = new ServerTalker(observer, dataSupplier, packageSupplier, config, behaviorMgr,
				serviceDetector, comCache, criticalLocker);
		self.Load();
		return self;
	}

	private ServerTalker(ServerTalkerObserverItf observer, ServerTalkerDataSupplierItf dataSupplier,
			WfPackageSupplierItf packageSupplier, WfConfigItf config, BehaviorMgrItf behaviorMgr,
			ServiceDetectorItf serviceDetector, CommunityCacheItf comCache, CriticalLocker criticalLocker) {
		mObserver = observer;
		mPlatformSpecific = null;
		mDataSupplier = dataSupplier;
		mPackageSupplier = packageSupplier;
		mConfig = config;
		mApMgr = null; // To be set later through SetApMgr(). This is to prevent circular references.
		mCommunityCache = comCache;
		mHessianSessionId = null;
		mLastBssid = null;
		mHost = null;
		mPort = 0;
		mEncryptedPort = 0;
		mPath = null;
		mDefaultUrl = null;
		mBehaviorMgr = behaviorMgr;
		mServiceDetector = serviceDetector;
		mHandlerContext = null;
		mHessianClient = null;
		mTimer = null;
		mCurrentPacket = THessianPacket.HPT_NONE;
		mLastSuccessPacket = THessianPacket.HPT_NONE;
		mStateBeforeForce = TServerTalkerState.STS_IDLE;
		mLastProgress = TServerTalkerProgress.STP_NONE;
		mLocker = criticalLocker;
		mNumFailures = 0;
		mState = TServerTalkerState.STS_IDLE;
		mPeriodicIntervalMilli = 0;
	}

	/**
	 * The argument must also implement ApMgrInternalItf, because the cast fails otherwise.
	 */
	public void SetApMgr(ApMgrItf apMgr) {
		mApMgr = (ApMgrInternalItf) apMgr;
	}

	/**
	 * Zeroing the CNC in the volatile params makes IsRegistered false, so the next conversation
	 * sends Register after Access. A failure to reach the params is only logged.
	 */
	public void HandleUpgrade() {
		WfVolatileParams params = null;
		// Cancel CNC in volatile part
		try {
			params = WfVolatileParams.GetInstance();
			params.ResetCnc();

			if (WfLog.mLevel >= 3) {
				WfLog.Info(mModule, "CNC was reset due to installation/upgrade");
			}

		} catch (WfException e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Failed to get volatile params for resetting CNC: " + e.toString());
			}
		}
	}

	@Override
	public void StartTalking(WfUnknownItf platformSpecific, String reasonForDebug) {
		// Traffic reduction decides using the registration state. On refusal,
		// SchedNextConversation cancels on Wi-Fi and otherwise arms the periodic timer.
		boolean canTalk = CanStartTalking();
		if (canTalk) {
			// Refreshed before the restart so that a Topology handler created later in this
			// conversation gets the current location.
			UpdateLocation();

			boolean force;
			boolean forBehavior;
			// The flags are snapshotted because DoCancel reaches HandleFinalResult, whose
			// OnConversationEnd clears both of them.
			synchronized (mLocker) {
				force = mForce;
				forBehavior = mStartedForSendingBehavior;
			}
			if (WfLog.mLevel >= 3) {
				WfLog.Info(mModule, "Start Talking: State=" + mState + ", reason=" + reasonForDebug);
			}
			// Without reporting, this stops any timer or in-flight request and leaves the state
			// STS_IDLE. It does nothing when already idle.
			DoCancel(false, "Restart requested");
			// Make sure that we're using the same force and forBehavior parameters after cancel
			synchronized (mLocker) {
				// When force is true, SetForce records the current state, which DoCancel has just
				// left at STS_IDLE.
				SetForce(force);
				SetNextConversationForBehavior(forBehavior);

				mNumFailures = 0;
				mPlatformSpecific = platformSpecific;
				// With the session invalidated, mLastSuccessPacket is HPT_NONE, so the first
				// packet decided is Access.
				InvalidateSessionWithoutNotifying();
			}

			try {
				// The state is set first so that IsInProgress holds during StartNextRequest.
				// LaunchRequest moves it to STS_SENDING once the request has gone out.
				mState = TServerTalkerState.STS_RETRANSMIT;
				StartNextRequest();
			} catch (Throwable t) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "Start talking failed: " + t.toString());
				}

				// Clears the force and behavior flags. A force talk begun from idle is cancelled,
				// and any other conversation is rescheduled.
				OnConversationFailure("Force talk failed to start");
			}
		} else {
			SchedNextConversation(false);
		}
	}

	@Override
	public TForceTalkResult ForceTalking(WfUnknownItf platformSpecific) {
		synchronized (mLocker) {
			if (IsSending()) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "ForceTalking refused: Already sending, state=" + mState);
				}
				return TForceTalkResult.FTR_ALREADY_IN_PROGRESS;
			}

			if (mCommunityCache.IsUpdating()) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "ForceTalking refused: Cache is updating");
				}
				return TForceTalkResult.FTR_ALREADY_IN_PROGRESS;
			}

			// Setting force under the lock records the current state in mStateBeforeForce and
			// informs traffic reduction.
			SetForce(true);
		}

		// Set the force ServerTalker flag before StartTalking, so that StartTalking knows that this is a force talk.
		WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
		// Traffic reduction must already know about the force talk when StartTalking runs its
		// CanStartTalking check.
		trafficReduction.SetForceTalk(true);

		try {
			// Any throwable escaping StartTalking is handled below. Both flags are cleared through
			// OnConversationEnd and the packet is reported as failed.
			StartTalking(platformSpecific, "Force talking");
		} catch (Throwable e) {
			// Here we know for sure that Start Talking finished for whatever reason
			// So the following code MUST execute
			trafficReduction.SetForceTalk(false);

			OnConversationEnd();
			ReportProgress(TServerTalkerProgress.STP_LAST_PACKET_FAILED);
		}
		return TForceTalkResult.FTR_OK;
	}

	@Override
	public void Cancel(String reasonForDebug) {
		DoCancel(true, reasonForDebug);
	}

	@Override
	public void OnInternetTestResult(boolean hasInternet) {
		if (hasInternet) {
			if (!IsInProgress() && (mLastProgress != TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED)) {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(mModule, "Previous talk failed and now Internet found. Talk again.");
				}
				SchedRetransmission(0);
			}
		} else {
			Cancel("Detected that connection has no Internet");
		}
	}

	/**
	 * The client is cancelled only in STS_SENDING; in STS_RETRANSMIT only the timer is pending.
	 * HandleFinalResult takes the lock itself and calls the observer after releasing it.
	 */
	private void DoCancel(boolean report, String reasonForDebug) {
		synchronized (mLocker) {
			if (!IsInProgress()) {
				return;
			}

			if (WfLog.mLevel >= 3) {
				WfLog.Info(mModule, "Cancelling talking with server: " + reasonForDebug);
			}

			CancelTimer();
			if ((mState == TServerTalkerState.STS_SENDING) && (mHessianClient != null)) {
				mHessianClient.Cancel();
				mHessianClient = null;
			}
		}

		HandleFinalResult(TServerTalkerResult.STR_CANCELLED, report);
	}

	/**
	 * The runtime config is closed in the finally block even when registering observers or reading
	 * the interval throws. The default URL is built only after that succeeds.
	 */
	private void Load() throws WfException {
		WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtime = null;

		try {
			runtime = conf.GetRuntimeConfig();
			runtime.Open();

			// These are the two paths whose change callbacks reach HandlePreferenceValue.
			String serverTalkerIntervalPath = ServerTalkerIntervalPath();
			String defaultServerPath = DefaultServerPath();

			mConfig.AddObserver(serverTalkerIntervalPath, this);
			mConfig.AddObserver(defaultServerPath, this);

			// Load initial value
			SetPeriodicIntervalMilli(runtime.GetServerTalkIntervalMilli());
		} finally {
			Close(runtime);
		}

		BuildDefaultUrl();
	}

	/**
	 * Builds the interval key path; HandlePreferenceValue recognises it only by its last segment.
	 */
	private static String ServerTalkerIntervalPath() {
		StringBuilder sb = new StringBuilder("/wefi/runtime");
		sb.append("/").append("server_talk_interval");
		return sb.toString();
	}

	/**
	 * HandlePreferenceValue treats any changed path starting with this prefix as a default-server
	 * change.
	 */
	private static String DefaultServerPath() {
		StringBuilder sb = new StringBuilder("/wefi/general");
		sb.append("/").append("default_server");
		return sb.toString();
	}

	/**
	 * Registration is judged by a nonzero CNC in the volatile params, so an unregistered client
	 * sends Register before Connect.
	 */
	private THessianPacket DecidePacketAfterAccess() {
		if (!IsRegistered()) {
			return THessianPacket.HPT_REGISTER;
		} else {
			return THessianPacket.HPT_CONNECT;
		}
	}

	/**
	 * Maps the last successful packet to the next one in the fixed order. HPT_NONE is returned
	 * once Connect has succeeded, and the caller then picks Behavior or Topology. A changed
	 * connection replaces any other result with Connect; for example, last success Topology on a
	 * new BSSID yields Connect instead of HPT_NONE.
	 */
	private THessianPacket NextInConnectingSequence(boolean isAnotherConnection) throws WfException {
		THessianPacket result = THessianPacket.HPT_NONE;
		switch (mLastSuccessPacket) {
		case HPT_NONE:
			result = THessianPacket.HPT_ACCESS;
			break;
		case HPT_ACCESS:
			result = DecidePacketAfterAccess();
			break;
		case HPT_REGISTER:
			result = THessianPacket.HPT_CONNECT;
			break;
		case HPT_CONNECT:
		case HPT_BEHAVIOR:
		case HPT_TOPOLOGY:
			break;
		default:
			throw new WfException("Unknown last request: " + mLastSuccessPacket);
		}

		if (isAnotherConnection) {
			if ((result == THessianPacket.HPT_ACCESS) || (result == THessianPacket.HPT_REGISTER)) {
				// Allow register/access
			} else {
				// Force a connect sequence because we're in (or were in) a different connection
				result = THessianPacket.HPT_CONNECT;
			}
		}

		return result;
	}

	/**
	 * A pending report is sent when traffic reduction allows it. When the behavior manager is
	 * almost full it is sent even if traffic reduction refuses.
	 */
	private boolean ShouldSendBehavior() {
		boolean shouldSend = false;

		if ((mBehaviorMgr != null) && mBehaviorMgr.HasReport()) {
			WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
			if (trafficReduction.CanSendBehaviorReport()) {
				shouldSend = true;
			} else {
				if (mBehaviorMgr.IsAlmostFull()) {
					// Not allowed by traffic reduction rules, but we have to send anyway
					shouldSend = true;
				}
			}
		}
		return shouldSend;
	}

	/**
	 * Wi-Fi takes priority over cell; with neither connected it throws, and InitializeRequest
	 * turns that into a failed-packet report. mLastBssid is overwritten before the comparison, so
	 * the previous value is kept in prev.
	 */
	private THessianPacket DecideHessianPacket() throws WfException {
		Bssid bssid = null;
		Bssid prev = mLastBssid;
		AccessPointItf ap = mApMgr.GetConnectedAccessPoint();
		WfCellItf cell = null;
		if (ap == null) {
			// Not connected to AP, try a cell
			WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
			cell = cellMgr.GetConnectedCell();
			if (cell == null) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "Hessian requested while not connected");
				}

				throw new WfException("No connection is available");
			}
		} else {
			bssid = ap.GetBssid();
		}

		// Stays null while on cell, so a later cell-to-Wi-Fi switch is compared against null.
		mLastBssid = bssid;
		boolean isAnotherConnection = IsConnectionChanged(prev, bssid, cell);

		// Send a hessian packet according to a preset order, which goes like this:
		// Access->(Register)->Connect->(Behavior or Topology)

		THessianPacket next = NextInConnectingSequence(isAnotherConnection);
		if (next == THessianPacket.HPT_NONE) {
			// Send behavior if there is a report that may be sent now, otherwise topology
			if (ShouldSendBehavior()) {
				next = THessianPacket.HPT_BEHAVIOR;
			} else {
				next = THessianPacket.HPT_TOPOLOGY;
			}
		}
		return next;
	}

	/**
	 * Cases: cell now with an earlier BSSID gives true; cell now with no earlier BSSID gives
	 * false; Wi-Fi now with no earlier BSSID gives false; Wi-Fi now gives true only when the BSSID
	 * differs from the earlier one.
	 */
	private boolean IsConnectionChanged(Bssid prevBssid, Bssid currBssid, WfCellItf cell) {
		boolean changed = false;
		if (cell != null) {
			if (prevBssid != null) {
				changed = true;
			}
		} else if (prevBssid != null) {
			if (currBssid.equals(prevBssid)) {
				changed = false;
			} else {
				changed = true;
			}
		}
		return changed;
	}

	private void InvalidateSessionAndNotifyExpiration() {
		InvalidateSession(true);
	}

	private void InvalidateSessionWithoutNotifying() {
		InvalidateSession(false);
	}

	/**
	 * Resetting mLastSuccessPacket restarts the next conversation at Access. STP_SESSION_EXPIRED
	 * is reported only when notification is asked for and the id was not null beforehand.
	 */
	private void InvalidateSession(boolean notifyExpired) {
		boolean hadSession = (mHessianSessionId != null);
		mLastSuccessPacket = THessianPacket.HPT_NONE;
		mHessianSessionId = WfStringUtils.NullString();
		if (hadSession && notifyExpired) {
			ReportProgress(TServerTalkerProgress.STP_SESSION_EXPIRED);
		}
	}

	/**
	 * On a launch failure the handler is told through OnResponseFailure, then the error is
	 * rethrown as a WfException for the caller to turn into a failed conversation.
	 */
	private void StartNextRequest() throws WfException {
		// 1. Decide what to request
		// 2. Initialize
		// 3. Launch request

		// 2. Initialize
		HessianHandlerContext handlerContext = InitializeRequest();

		// 3. Launch
		if (handlerContext != null) {
			try {
				LaunchRequest(handlerContext);
			} catch (Exception e) {
				HessianHandlerItf handler = handlerContext.Handler();
				handler.OnResponseFailure();
				if (WfLog.mLevel >= 1) {
					WfLog.Err(mModule,
							"Launch request failed: " + e.toString() + ":\n" + WfLog.GetStackTraceString(e));
				}
				throw new WfException(e.toString());
			}
		}
	}

	/**
	 * For callers that cannot propagate an exception: a WfException becomes OnConversationFailure,
	 * which stops a force talk begun from idle or reschedules.
	 */
	private void StartNextRequestNoThrow() {
		// Used when Starting next request following an event (e.g. timer)
		// Since we cannot throw an exception in such a case, we handle it as a conversation failure.
		boolean success = false;
		try {
			StartNextRequest();
			success = true;
		} catch (WfException e) {
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, "Failed to start next request: " + e.getMessage());
			}
		}
		if (!success) {
			OnConversationFailure("Failed to start next packet");
		}
	}

	/**
	 * Decides the packet, reporting STP_LAST_PACKET_FAILED when that is impossible, and creates
	 * the matching handler. The new context then becomes mHandlerContext, replacing any earlier
	 * one.
	 */
	private HessianHandlerContext InitializeRequest() throws WfException {
		try {
			mCurrentPacket = DecideHessianPacket();
		} catch (WfException e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Cannot decide next packet: " + e.toString());
			}

			ReportProgress(TServerTalkerProgress.STP_LAST_PACKET_FAILED);

			throw e;
		}
		if (WfLog.mLevel >= 4) {
			WfLog.Debug(mModule, "=== Initializing server request: " + mCurrentPacket);
		}

		HessianHandlerItf handlerItf = null;
		switch (mCurrentPacket) {
		case HPT_ACCESS:
			// An empty host makes BuildUrl use the default URL, so Access always goes to the
			// default server.
			mHost = "";
			handlerItf = AccessHandler.Create(mDataSupplier, this, mConfig);
			break;
		case HPT_REGISTER:
			handlerItf = RegisterHandler.Create(mDataSupplier, this);
			break;
		case HPT_CONNECT:
			ApMgrItf apMgr = (ApMgrItf) mApMgr;
			handlerItf = ConnectHandler.Create(mDataSupplier, mPackageSupplier, mObserver, apMgr, this,
					mServiceDetector, mConfig, mBehaviorMgr, GetCnc(), mGuestCnu);
			break;
		case HPT_BEHAVIOR:
			handlerItf = BehaviorHandler.Create(mBehaviorMgr, this);
			break;
		case HPT_TOPOLOGY:
			// The Topology request is built with the current force flag and the location captured
			// by StartTalking.
			handlerItf = TopologyHandler.Create(mDataSupplier, mApMgr, mBehaviorMgr, this, mCommunityCache, mConfig,
					mForce, mLocationRequest);
			break;
		default:
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, "Unknown Hessian packet: " + mCurrentPacket);
			}
			// Invalidating the session restarts the next conversation at Access.
			InvalidateSessionWithoutNotifying();
			throw new WfException("Unknown Hessian packet");
		}

		handlerItf.InitRequest(mDataSupplier, mHessianSessionId);

		return CreateHandlerContext(handlerItf);
	}

	// --------------------------------------------------------------------------------------------------------------
	// WfHesResponseHandlerItf
	// --------------------------------------------------------------------------------------------------------------
	@Override
	public void OnHessianResponse(WfHesClientItf client, THesResult result, Object response, WfUnknownItf context) {
		// Check if we're getting a success response from the server
		if ((result == THesResult.WF_HES_OK) && (mServiceDetector != null)) {
			// Notify the service detector that we're in Internet, just in case it doesn't know already
			mServiceDetector.OnInternetExternallyDetected();
		}

		// GetHandler returns null for a context that is no longer current, such as one already
		// handled as a timeout, and such a response is dropped. After that the context is nulled,
		// so a timer event for this request is treated as already answered.
		synchronized (mLocker) {
			HessianHandlerItf handlerItf = GetHandler(context);
			if (handlerItf == null) {
				return;
			}

			NullifyHandlerContext();

			CancelTimer();
			mHessianClient = null;

			if (result != THesResult.WF_HES_OK) {
				HandleHessianFailure(result, handlerItf);
			} else {
				HandleResponse(handlerItf, response);
			}
		}
	}

	/**
	 * A null response, a WfException from the handler, or a ClassCastException each become a
	 * failure message. Only a WfException whose message is exactly "Session expired" is reported
	 * as STP_SESSION_EXPIRED. On success, Topology ends the conversation, and so does Behavior
	 * when the conversation was started for behavior without force. Otherwise the next packet is
	 * sent; after a forced Behavior the next decision gives Behavior again while a report may be
	 * sent, and Topology afterwards.
	 */
	private void HandleResponse(HessianHandlerItf handlerItf, Object response) {
		String cancelMsg = null;
		TServerTalkerProgress failureReport = TServerTalkerProgress.STP_LAST_PACKET_FAILED;
		try {
			if (response == null) {
				cancelMsg = "Server returned NULL";
			} else {				
				handlerItf.HandleResponse(response); // this may throw classCastException if the class passed inside response is different than the object
			}
		} catch (WfException e) {
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, e.getMessage());
			}
			cancelMsg = e.getMessage();
			if("Session expired".equals(e.getMessage())){
				failureReport = TServerTalkerProgress.STP_SESSION_EXPIRED;
			}
		}
		catch (ClassCastException e){
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, "Got unexpected response from server: Cast exception says:" + e.toString());
			}
			cancelMsg = "Unexpected server response";
		}

		if (cancelMsg == null) {
			mLastSuccessPacket = mCurrentPacket;
			NotifyStatusToBehaviorMgr(SuccessPacketToServerTalkStatus(mLastSuccessPacket));			

			if ((mCurrentPacket == THessianPacket.HPT_TOPOLOGY) 
					|| ((mCurrentPacket == THessianPacket.HPT_BEHAVIOR) && mStartedForSendingBehavior && !mForce)) {
				// Finished sending behavioral report or topology. Now stop.
				boolean wasForce = OnConversationEnd();
				ReportProgress(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED);
				
				// Report traffic reduction that we finished the conversation
				WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
				trafficReduction.ServerTalkerConversationCompleted(TServerTalkerCompletion.STC_SUCCESS);
				
				// A force talk begun from idle stops here without a final-result report.
				if (wasForce && (mStateBeforeForce == TServerTalkerState.STS_IDLE)){
					DoCancel(false, "Force talk done successfully"); // Stop
				}
				
				// DoCancel may have made the talker idle, in which case nothing is scheduled.
				if (IsInProgress()) {
					SchedNextConversation(false);
				}
			} else {				
				StartNextRequestNoThrow();
			}
				
		} else {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Hessian response has a problem: " + cancelMsg);
			}

			// Treated as a non-timeout failure, so a failed Connect invalidates the session.
			HandleFailure(false, failureReport, handlerItf);
		}
	}

	/**
	 * On Wi-Fi the talker cancels, with the observer told STR_CANCELLED. On cell it waits the
	 * periodic interval, or retries at once after a session expiry, which restarts at Access.
	 */
	private void SchedNextConversation(boolean expired) {
		if (IsWiFiConnected()) {
			Cancel("In Wi-Fi connection, talk to server only once");
		} else {
			SchedRetransmission(expired ? 0 : mPeriodicIntervalMilli);
		}
	}

	/**
	 * The timer gets a null context, which Timer_OnTime treats as a retransmission. The state
	 * becomes STS_RETRANSMIT only after the timer has started; if starting it fails, the talker
	 * ends with STR_INTERNAL_ERROR.
	 */
	private void SchedRetransmission(long milliSec) {
		try {
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(mModule, "Scheduling next server talk in " + milliSec + " ms");
			}

			HessianHandlerContext nullHandler = null;
			StartTimer(milliSec, nullHandler);
			mState = TServerTalkerState.STS_RETRANSMIT;
		} catch (WfException e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Failed to start timer");
			}

			HandleFinalResult(TServerTalkerResult.STR_INTERNAL_ERROR, true);
		}
	}

	/**
	 * Only WF_HES_TIMEOUT counts as a timeout; every other non-OK result is a plain failure.
	 */
	private void HandleHessianFailure(THesResult result, HessianHandlerItf handlerItf) {
		if (WfLog.mLevel >= 2) {
			WfLog.Warn(mModule, "Hessian failure. Packet=" + mCurrentPacket + ",result=" + result);
		}

		HandleFailure((result == THesResult.WF_HES_TIMEOUT), TServerTalkerProgress.STP_LAST_PACKET_FAILED, handlerItf);
	}

	/**
	 * A force talk does not add to mNumFailures. On Wi-Fi the third counted failure, going 0, 1,
	 * 2, 3, cancels and returns early, so no progress is reported and nothing is scheduled.
	 * Otherwise traffic reduction is told of the failure and progress is reported, or the session
	 * is invalidated when it expired. A non-timeout Connect failure also resets the session and
	 * reports a failed connect with cnr 0.
	 */
	private void HandleFailure(boolean isTimeout, TServerTalkerProgress progressReport, HessianHandlerItf handler) {
		if (handler != null) {
			handler.OnResponseFailure();
		}

		boolean wasForce = OnConversationEnd();

		boolean sessionExpired = (progressReport == TServerTalkerProgress.STP_SESSION_EXPIRED);
		if (!wasForce) {
			// Consider the number of failures for retransmission policies
			// But not if it was a force talk
			mNumFailures += 1;
			if (IsWiFiConnected() && (mNumFailures >= mMaxFailures)) {
				// Sleep until next connection
				Cancel("" + mMaxFailures + " failures on Wi-Fi connection");
				return;
			} else {
				WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
				trafficReduction.ServerTalkerConversationCompleted(TServerTalkerCompletion.STC_FAILURE);
			}
		}

		if (sessionExpired) {
			InvalidateSessionAndNotifyExpiration();
		} else {
			ReportProgress(progressReport);
		}

		if ((mCurrentPacket == THessianPacket.HPT_CONNECT) && !isTimeout) {
			// If connect failed, and it is not because of timeout, we assume it failed because of stale session id,
			// although this may not be correct in all cases.
			// The session is invalidated so that the next conversation starts again with Access.
			InvalidateSessionWithoutNotifying();
			ReportConnectResult(false, 0, mGuestCnu);
		}

		if (wasForce && (mStateBeforeForce == TServerTalkerState.STS_IDLE)){
			DoCancel(false, "Force talk terminated"); // Stop force talking			
		}
		
		// Note: we may have been cancelled above, hence the test for IsInProgress()
		if (IsInProgress()) {
			SchedNextConversation(sessionExpired);
		}
	}
	
	/**
	 * Used when a request could not even be started, so no failure is counted and no progress is
	 * reported here.
	 */
	private void OnConversationFailure(String cancelReason) {
		boolean wasForce = OnConversationEnd();
		
		if (wasForce && (mStateBeforeForce == TServerTalkerState.STS_IDLE)){
			DoCancel(false, cancelReason); // Stop force talking			
		}
		
		// Note: we may have been cancelled above, hence the test for IsInProgress()
		if (IsInProgress()) {
			SchedNextConversation(false);
		}
	}
	
	/**
	 * SetForce always updates traffic reduction, while SetNextConversationForBehavior does so only
	 * when the value changes.
	 */
	private boolean OnConversationEnd() {
		// Make sure that IsSendingForBehavior and Force flags for traffic reduction will be updated only when finished
		boolean wasForce = SetForce(false);
		SetNextConversationForBehavior(false);
		return wasForce;
	}

	/**
	 * A new Hessian client is used for every request. The client gets its own 72000 ms limit, and
	 * this class arms mSinglePacketTimeout as well. The state changes to STS_SENDING only after
	 * Send returns. The Access progress code also tells the behavior manager that a conversation
	 * started. The timeout timer is armed only if the state is not idle after the progress report.
	 */
	private void LaunchRequest(HessianHandlerContext handlerContext) throws WfException {
		WfHesFactoryItf hessianFactory = WfHesGlobals.GetFactory();

		mHessianClient = hessianFactory.AllocateHessianClient();

		HessianHandlerItf handlerItf = handlerContext.Handler();
		String method = handlerItf.GetMethodName();
		Object request = handlerItf.GetGenericRequest();
		WfUnknownItf context = handlerContext.ToContext();
		String url = BuildUrl();

		if (WfLog.mLevel >= 3) {
			WfLog.Info(mModule, "Sending " + handlerItf.GetMethodName() + "(" + url + ")");
		}
		mHessianClient.Send(url, method, request, this, 72000L, mPlatformSpecific, context);
		mState = TServerTalkerState.STS_SENDING;
		if (WfLog.mLevel >= 3) {
			WfLog.Info(mModule, "Sent " + handlerItf.GetMethodName());
		}

		TServerTalkerProgress progress = handlerItf.ProgressReportCode();
		ReportProgress(progress);
		if (progress == TServerTalkerProgress.STP_SEND_ACCESS) {
			NotifyStartToBehaviorMgr();
		}

		if (IsInProgress()) {
			StartTimer(mSinglePacketTimeout, handlerContext);
		}
	}

	private String BuildUrl() {
		String url;
		if ((mHost == null) || (mHost.length() == 0)) {
			// Host not initialized: use the default URL
			url = mDefaultUrl;
		} else {
			boolean isSsl = (mEncryptedPort > 0) && (mEncryptedPort <= 65535);
			url = BuildUrl(isSsl, mHost, mPath, isSsl ? mEncryptedPort : mPort);
		}

		return url;
	}

	/**
	 * Reads host, path and port from the default-server section of the global config and builds a
	 * plain http URL. Both config objects are closed in the finally block whether or not reading
	 * succeeds.
	 */
	private void BuildDefaultUrl() throws WfException {
		WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
		WfGlobalConfigItf globalConfig = null;
		WfDefaultServerConfigItf defaultServer = null;

		try {
			// 1. Read default host, default path and default port from global configuration
			globalConfig = wrapper.GetGlobalConfig();
			globalConfig.Open();
			defaultServer = globalConfig.GetDefaultServer();
			defaultServer.Open();

			String host = defaultServer.GetHost();
			String path = defaultServer.GetPath();
			int port = defaultServer.GetPort();

			// 2. Build default URL
			synchronized (mLocker) {
				mDefaultUrl = BuildUrl(false, host, path, port);
			}
		} finally {
			Close(defaultServer, globalConfig);
		}
	}

	/**
	 * Ports outside 1..65535 and the scheme's default port (443 for https, 80 for http) are left
	 * out. A non-empty path gets a leading slash when it lacks one; for example, path x becomes
	 * /x.
	 */
	private static String BuildUrl(boolean isSsl, String host, String path, int port) {
		StringBuilder sb = new StringBuilder("http");
		if (isSsl) {
			sb.append('s');
		}
		sb.append("://");
		sb.append(host);
		boolean needPort = false;
		if ((port > 0) && (port <= 65535)) {
			if (isSsl) {
				needPort = (port != 443);
			} else {
				needPort = (port != 80);
			}
		}

		if (needPort) {
			sb.append(':').append(port);
		}

		if ((path != null) && (path.length() > 0)) {
			if (path.charAt(0) != '/') {
				sb.append('/');
			}
			sb.append(path);
		}

		String s = sb.toString();
		return s;
	}

	/**
	 * Only one timer exists at a time; starting a new one cancels the old. A null context marks a
	 * retransmission timer, and a handler context marks a request timeout. The delay is narrowed
	 * to int for the timer API.
	 */
	private void StartTimer(long milliSec, HessianHandlerContext handlerContext) throws WfException {
		CancelTimer();
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		mTimer = timeFactory.CreateTimer();
		WfUnknownItf context = handlerContext;
		mTimer.Start((int) milliSec, this, context);
	}

	private void CancelTimer() {
		if (mTimer != null) {
			mTimer.Cancel();
			mTimer = null;
		}
	}

	// ----------------------------------------------------------
	// WfTimerObserverItf
	// ----------------------------------------------------------
	@Override
	public void Timer_OnTime(WfUnknownItf platformSpecific) {
		// Lock held for the whole event. A null context means the retransmission timer: talk if
		// traffic reduction allows, otherwise schedule again. A non-null context is a request
		// timeout. It is ignored if the response already arrived; otherwise the client is
		// cancelled and the failure is handled as a timeout, which keeps the session even for
		// Connect.
		synchronized (mLocker) {
			HessianHandlerItf handlerItf = null;
			if (platformSpecific == null) {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(mModule, "Retransmission timer fired");
				}
				if (CanStartTalking()) {
					StartNextRequestNoThrow();
				} else {
					if (WfLog.mLevel >= 4) {
						WfLog.Debug(mModule,
								"Traffic reduction prevents retransmission. Scheduling next conversation.");
					}
					SchedNextConversation(false);
				}
			} else {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug(mModule, "Request timer fired");
				}

				if (GotResultBefore(platformSpecific)) {
					if (WfLog.mLevel >= 4) {
						WfLog.Debug(mModule, "Already got result. Ignoring event.");
					}
				} else {
					handlerItf = GetHandler(platformSpecific);
					NullifyHandlerContext();

					if (WfLog.mLevel >= 2) {
						WfLog.Warn(mModule, "Timeout on Hessian request");
					}
					if (mHessianClient != null) {
						mHessianClient.Cancel();
						mHessianClient = null;
					}

					HandleFailure(true, TServerTalkerProgress.STP_LAST_PACKET_FAILED, handlerItf);
				}
			}
		}
	}

	// ----------------------------------------------------------
	// HandlerBaseClientItf
	// ----------------------------------------------------------
	@Override
	public void HandlerBase_OnNewSessionId(String newHessianSessionId) {
		// The argument must not be null, since equals is called on it. An unchanged id is ignored,
		// and the observer is told of a new one after the lock is released.
		synchronized (mLocker) {
			if (newHessianSessionId.equals(mHessianSessionId)) {
				return;
			}
			mHessianSessionId = newHessianSessionId;
		}

		if (mObserver != null) {
			mObserver.ServerTalker_OnNewSessionId(newHessianSessionId);
		}
	}

	// ----------------------------------------------------------
	// AccessHandlerClientItf
	// ----------------------------------------------------------
	@Override
	public void AccessHandler_OnResults(String kestrelServerIp, int kestrelServerPort, int secKestrelServerPort,
			String path, long timeToLiveSeconds) {
		// Stored under the lock; BuildUrl uses these for every later packet until the next Access
		// clears mHost.
		synchronized (mLocker) {
			mHost = kestrelServerIp;
			mPort = kestrelServerPort;
			mEncryptedPort = secKestrelServerPort;
			mPath = path;
		}
	}

	// ----------------------------------------------------------
	// ConnectHandlerClientItf
	// ----------------------------------------------------------
	@Override
	public void ConnectHandler_OnNetworkConfig(int topologyResultsCount, int topologyMinRetry, int topologyMinInterval,
			int topologyInterval, RssiLimit wiFiPolicy) {
		// When wiFiPolicy is present, its min and max are written as rssi_min and rssi_max under
		// the Wi-Fi policy path. A write failure is only logged, and the key is closed in every
		// case.
		if (wiFiPolicy != null) {
			WfConfigKeyItf key = null;
			int min = wiFiPolicy.getMin();
			int max = wiFiPolicy.getMax();
			try {
				String policyPath = WiFiPolicyPath();
				key = mConfig.CreateByAbsolutePath(policyPath);
				key.Open();

				key.SetInt32("rssi_min", min);
				key.SetInt32("rssi_max", max);
			} catch (WfException e) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "OnNetworkConfig failed: " + e.toString());
				}
			} finally {
				Close(key);
			}
		}
	}
	

	/**
	 * The connect results go to the access-point manager before the observer hears of the
	 * successful connect.
	 */
	@Override
	public void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr, AddressRes address,
			PublicInfoRes publicInfo, LocationRes location) {
		ApMgrInternalItf apMgrItf = mApMgr;
		apMgrItf.OnConnectResponse(connType, cnr, address, publicInfo, location);

		// Report the result of this Hessian transaction
		ReportConnectResult(true, cnr, mGuestCnu);

	}

	@Override
	public void ConnectHandler_OnTopologyInterval(int milliSeconds) {
		WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtime = null;
		try {
			runtime = conf.GetRuntimeConfig();
			runtime.Open();
			long oldValue = runtime.GetServerTalkIntervalMilli();
			if(oldValue != milliSeconds){
				boolean isAutoUpdate = runtime.GetServerTalkerIntervalAutoUpdate();
				if(isAutoUpdate){
					runtime.SetServerTalkIntervalMilli(milliSeconds);
				}
			}
		} catch (WfException e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "OnTopologyInterval failed: " + e.toString());
			}

		}
		finally {
			Close(runtime);
		}
		
	}

    @Override
    public void ConnectHandler_OnTrafficReductionParameters(MobileNetwork thv) {
        WfConfigItf config = CoreFactory.GetConfig();

        boolean saveRes = true;

        WfConfigKeyItf limitParamsKey = null;
        try {
            String limitsParamsPath = "/wefi/runtime/traffic_reduction/limits";
            limitParamsKey = config.CreateByAbsolutePath(limitsParamsPath);
            limitParamsKey.Open();
            limitParamsKey.SetInt32("bw_limit_cell", thv.getBwLimitCell());
            limitParamsKey.SetInt32("packet_limit_cell", thv.getPacketLimitCell());
            limitParamsKey.SetInt32("cache_limit_cell", thv.getCacheFilesLimitCell());
            limitParamsKey.SetInt32("bw_limit_wifi", thv.getBwLimitWiFi());
            limitParamsKey.SetInt32("packet_limit_wifi", thv.getPacketLimitWiFi());
            limitParamsKey.SetInt32("cache_limit_wifi", thv.getCacheFilesLimitWiFi());
        } catch (WfException e) {
            saveRes = false;
            if (WfLog.mLevel >= 1) {
                WfLog.Err(mModule, "save config TrfcRdct limits: " + e.toString());
            }
        } finally {
            Close(limitParamsKey);
        }

        WfConfigKeyItf intervalParamsKey = null;
        try {
            String intervalPAramsPath = "/wefi/runtime/traffic_reduction/intervals";
            intervalParamsKey = config.CreateByAbsolutePath(intervalPAramsPath);
            intervalParamsKey.Open();
            intervalParamsKey.SetInt32("bw_limit_cell", thv.getBwIntervalOnCell());
            intervalParamsKey.SetInt32("bw_limit_wifi", thv.getBwIntervalOnAp());
        } catch (WfException e) {
            saveRes = false;
            if (WfLog.mLevel >= 1) {
                WfLog.Err(mModule, "save config TrfcRdct intervals: " + e.toString());
            }
        } finally {
            Close(intervalParamsKey);
        }

        if (saveRes && (WfLog.mLevel >= 4)) {
            WfLog.Debug(mModule, "update TrfcRdct params from connect res");
        }
    }


	// ----------------------------------------------------------
	// RegisterHandlerClientItf
	// ----------------------------------------------------------
	@Override
	public void RegisterHandler_OnResults(int wfiRegistrationKey, String serverUniqueIdUsed, String serverUniqueMobileIdUsed) {
		// The volatile params are set first so that later packets in this conversation, such as
		// Connect through GetCnc, see the results at once. A failure to persist the cnc skips both
		// key writes through the outer catch. Each key write fails on its own without affecting
		// the other.
		try {
			WfVolatileParams params = WfVolatileParams.GetInstance();

			// First priority: set the CNC in the volatile part so that it is available for other requests
			params.SetRegisterResults(wfiRegistrationKey, serverUniqueIdUsed,
					serverUniqueMobileIdUsed);

			// Second priority: save CNC and server unique ID in config
			mConfig.SetInt64("/wefi/confidential", "cnc", wfiRegistrationKey);
			try {
				mConfig.SetString("/wefi/confidential", "server_register_key", serverUniqueIdUsed);
			} catch (WfException e) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "Failed to set Server Register Key into config");
				}
			}

			try {
				mConfig.SetString("/wefi/confidential", "server_mobile_register_key", serverUniqueMobileIdUsed);
			} catch (WfException e) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "Failed to set Server Mobile Register Key into config");
				}
			}

		} catch (WfException e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Failed to set CNC into config. Will have to register again on next restart");
			}
		}
	}

	// ----------------------------------------------------------
	// WfConfigObserverItf
	// ----------------------------------------------------------
	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newVal) {
		// Whether the value matched a watched path does not change anything here.
		if (HandlePreferenceValue(fullPath, newVal)) {
			// Value was valid
		}
	}

	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf newVal) {
		if (HandlePreferenceValue(fullPath, newVal)) {
			// Value was valid
		}
	}

	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
	}

	// ----------------------------------------------------------
	// WfConnectionChangeNotifierItf
	// ----------------------------------------------------------

    @Override
    public void ConnectionChange_OnConnectionChange()
    {
	    //Store heavy functions results to avoid excessive looping
	    boolean apConnected = mApMgr.HasWiFiIpConnection();
	    // Any connection change cancels, reporting STR_CANCELLED if a conversation was running.
	    // Talking restarts only when exactly one of Wi-Fi and cell is connected; with both or
	    // neither the talker stays idle.
	    WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
	    boolean cellConnected = cellMgr.IsCellConnected();

	    // Talk again only if exactly one of Wi-Fi and cell is connected
	    boolean stateChanged = (apConnected != cellConnected);

	    Cancel("Connection changed");

	    if (stateChanged) {
	        WfUnknownItf nullObj = null;
	        StartTalking(nullObj, "Connection changed");
	    }
    }

	@Override
	public void ConnectionChange_OnCredentialsChanged() {
	}

	// ----------------------------------------------------------
	// WfSystemStateMgrObserverItf
	// ----------------------------------------------------------
	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState value) {
		if (WfLog.mLevel >= 4) {
			WfLog.Debug(mModule, "Got new screen state:" + value);
		}
		// Screen off stops any conversation. Screen on reschedules only when the device is on cell
		// and not on Wi-Fi, and no request is being sent.
		if (value == TScreenState.SST_SCREEN_OFF) {
			// User no longer uses the phone. No need to send information now.
			Cancel("Screen off");
		} else {
			// Reached for every screen value except SST_SCREEN_OFF.
			boolean apConnected = mApMgr.HasWiFiIpConnection();
			WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
			boolean cellConnected = cellMgr.IsCellConnected();

			if (WfLog.mLevel >= 4) {
				WfLog.Debug(mModule, "Screen on. wifi=" + apConnected + ",cell=" + cellConnected);
			}

			if (cellConnected && !apConnected && !IsSending()) {
				// Any possible pending retransmission (which was scheduled due to traffic reduction)
				// Should be rescheduled to an earlier time.
				WfTrafficReductionItf trafficReduction = WfTrafficReductionFactory.GetInstance();
				// Delay is the periodic interval minus the time since the last cell talk. With an
				// interval of 600000 ms and the last talk 200000 ms ago it is 400000 ms. If the
				// last talk was 590000 ms ago it is 10000 ms, raised to 31000 ms. The new timer
				// replaces any pending one and also starts the talker from idle.
				long msSinceLastCellTalk = LocalTime() - trafficReduction.LastCellServerTalkTime();
				long timeNextRequestMilli = mPeriodicIntervalMilli - msSinceLastCellTalk;
				if (timeNextRequestMilli <= MIN_WAIT_SCREEN_ON) {
					timeNextRequestMilli = MIN_WAIT_SCREEN_ON;
				}
				SchedRetransmission(timeNextRequestMilli);
			}
		}
	}

	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long bytesCntSent, long bytesCntReceived) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long bytesCntSent, long bytesCntReceived) {
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeRate(int value) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {
		// ignored
	}

	@Override
	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {
		// ignored
	}

	// ----------------------------------------------------------
	// BehaviorMgrObserverItf
	// ----------------------------------------------------------
	@Override
	public void BehaviorMgr_OnItemAdded(boolean isSendingInProgress) {
		// Acts only when the behavior manager is not already sending and is almost full, and no
		// request is in flight. The behavior flag is set before StartTalking so that its snapshot
		// keeps the flag across the internal cancel. StartTalking runs while the monitor is held,
		// which Java allows because monitors are re-entrant.
		if (!isSendingInProgress && mBehaviorMgr.IsAlmostFull()) {
			// If possible, send behavioral information to server, because the behavior limits are almost exceeded.
			synchronized (mLocker) {
				if (mState != TServerTalkerState.STS_SENDING) {
					WfUnknownItf platformData = null;
					SetNextConversationForBehavior(true);
					StartTalking(platformData, "Behavior item limit almost exceeded");
				}
			}
		}

	}

	// ----------------------------------------------------------
	// Private functions
	// ----------------------------------------------------------
	private static String WiFiPolicyPath() {
		// Path that ConnectHandler_OnNetworkConfig writes the RSSI limits to.
		StringBuilder sb = new StringBuilder("/wefi/runtime");
		sb.append('/').append("policy");
		sb.append('/').append("wifi");

		return sb.toString();
	}

	/**
	 * Default-server changes are matched by path prefix, and interval changes by a last segment
	 * equal to server_talk_interval anywhere in the tree. Other paths return false. A bad value is
	 * logged but still returns true.
	 */
	private boolean HandlePreferenceValue(String fullPath, WfConfigValueItf newValue) {
		boolean valueExists = true;
		try {
			String defaultServerPath = DefaultServerPath();

			int leafPos = fullPath.lastIndexOf('/');
			String leafContent = fullPath.substring(leafPos + 1);

			if (fullPath.startsWith(defaultServerPath)) {
				HandleDefaultUrlChange();
			} else if (leafContent.equals("server_talk_interval")) {
				long v = ValueToInt64(newValue);
				if (WfLog.mLevel >= 3) {
					WfLog.Info(mModule, "Periodic interval changed to:" + v + "ms");
				}
				SetPeriodicIntervalMilli(v);
			} else {
				valueExists = false;
			}
		}

		catch (WfException e) {
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, "Bad new value for " + fullPath + ": " + e.toString());
			}
		}

		return valueExists;
	}

	/**
	 * The confidential cnc is set to 0 and the URL rebuilt. Only when both succeed is the running
	 * conversation cancelled, with a report. The session is invalidated even when they fail.
	 */
	private void HandleDefaultUrlChange() {
		boolean ok = true;
		// We must also reset the session
		InvalidateSessionWithoutNotifying();

		WfConfidentialConfigItf confidential = null;
		try {
			WfConfigWrapperItf wrapper = mConfig.GetWrapper();
			confidential = wrapper.GetConfidentialConfig();
			confidential.Open();
			confidential.SetCnc(0);
			BuildDefaultUrl();
		} catch (WfException e) {
			if (WfLog.mLevel >= 1) {
				WfLog.Err(mModule, "Failed to update default url: " + e.toString());
			}
			ok = false;
		} finally {
			Close(confidential);
		}
		if (ok) {
			if (WfLog.mLevel >= 3) {
				WfLog.Info(mModule, "Default server URL changed to: " + mDefaultUrl);
			}

			// The CNC was reset above, so the next conversation registers again
			Cancel("Default server URL changed");
		}
	}

	/**
	 * Closers like this one accept null so that finally blocks can call them when opening failed
	 * early.
	 */
	private static void Close(WfConfidentialConfigItf confidential) {
		if (confidential != null) {
			confidential.Close();
		}
	}

	/**
	 * The configured value is read as a 64-bit integer and unboxed.
	 */
	private long ValueToInt64(WfConfigValueItf value) throws WfException {
		Long objVal = value.GetInt64();
		long val = objVal.longValue();

		return val;
	}

	/**
	 * Values below the minimum are raised to it with a warning; larger values are kept as given.
	 */
	private void SetPeriodicIntervalMilli(long milliSec) {
		if (milliSec < mMinPeriodicIntervalMilli) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Value for periodic interval is too small (" + milliSec + "). Using "
						+ mMinPeriodicIntervalMilli);
			}
			milliSec = mMinPeriodicIntervalMilli;
		}

		mPeriodicIntervalMilli = milliSec;
	}

	/**
	 * The value is recorded in mLastProgress even when there is no observer.
	 */
	private void ReportProgress(TServerTalkerProgress report) {
		if (WfLog.mLevel >= 3) {
			WfLog.Info(mModule, "Server Talker progress: " + report);
		}
		mLastProgress = report;
		if (mObserver != null) {
			mObserver.ServerTalker_OnProgress(report);
		}
	}

	private void ReportConnectResult(boolean success, long cnr, long cnu) {
		if (mObserver != null) {
			mObserver.ServerTalker_OnConnectResult(success, cnr, cnu);
		}
	}

	/**
	 * Runs for cancels and timer errors. The flags, the session and the state are reset under the
	 * lock, and the observer is called only after it is released.
	 */
	private void HandleFinalResult(TServerTalkerResult result, boolean report) {
		if (WfLog.mLevel >= 3) {
			WfLog.Info(mModule, "HandleFinalResult: result=" + result + ",report=" + report);
		}
		synchronized (mLocker) {
			OnConversationEnd();
			InvalidateSessionWithoutNotifying();
			SetNotInProgress();
		}

		if (report && (mObserver != null)) {
			mObserver.ServerTalker_OnFinalResult(result);
		}
	}

	/**
	 * The returned context is the one sent with the request and compared by id in GetHandler.
	 */
	private HessianHandlerContext CreateHandlerContext(HessianHandlerItf handler) {
		mHandlerContext = HessianHandlerContext.Create(handler);
		return mHandlerContext;
	}

	private void NullifyHandlerContext() {
		mHandlerContext = null;
	}

	/**
	 * Returns null when no request is outstanding or when the context id is not the current one;
	 * the caller then drops the event.
	 */
	private HessianHandlerItf GetHandler(WfUnknownItf context) {
		HessianHandlerItf itf = null;

		if (mHandlerContext == null) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Trying to get handler while handler context is null");
			}
		} else {
			HessianHandlerContext actualContext = HessianHandlerContext.FromContext(context);
			if (actualContext.Id() != mHandlerContext.Id()) {
				if (WfLog.mLevel >= 2) {
					WfLog.Warn(mModule, "Trying to get an out-of context handler");
				}
			} else {
				itf = mHandlerContext.Handler();
			}
		}
		return itf;
	}

	private static void Close(WfDefaultServerConfigItf defSrv, WfGlobalConfigItf global) {
		if (defSrv != null) {
			defSrv.Close();
		}
		if (global != null) {
			global.Close();
		}
	}

	private static void Close(WfRuntimeConfigItf runtime) {
		if (runtime != null) {
			runtime.Close();
		}
	}

	/**
	 * True once the current context has been nulled by a response or timeout, or replaced by a
	 * newer request.
	 */
	private boolean GotResultBefore(WfUnknownItf context) {
		return (GetHandler(context) == null);
	}

	private void SetNotInProgress() {
		mCurrentPacket = THessianPacket.HPT_NONE;
		mState = TServerTalkerState.STS_IDLE;
	}

	/**
	 * STS_RETRANSMIT counts as in progress, so a pending timer makes the talker busy for DoCancel
	 * and OnInternetTestResult.
	 */
	private boolean IsInProgress() {
		return (mState != TServerTalkerState.STS_IDLE);
	}

	/**
	 * Only an in-flight request counts; a pending retransmission does not.
	 */
	private boolean IsSending() {
		boolean sending = false;
		switch (mState) {
		case STS_SENDING:
			sending = true;
			break;
		case STS_IDLE:
		case STS_RETRANSMIT:
			break;
		default:
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, "Cannot determine if sending, state is unknown: " + mState);
			}
			break;
		}
		return sending;
	}

	/**
	 * Checks for a connected access point, which differs from the HasWiFiIpConnection test used by
	 * the connection and screen handlers.
	 */
	private boolean IsWiFiConnected() {
		return mApMgr.GetConnectedAccessPoint() != null;
	}

	private void SetNextConversationForBehavior(boolean forSendingBehavior) {
		if (mStartedForSendingBehavior != forSendingBehavior) {
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(mModule, "SetNextConversationForBehavior: " + forSendingBehavior);
			}

			mStartedForSendingBehavior = forSendingBehavior;
			WfTrafficReductionItf trfcReduction = WfTrafficReductionFactory.GetInstance();
			trfcReduction.SetIsForBehavior(forSendingBehavior);
		}
	}
	
	/**
	 * Traffic reduction is always updated. The current state is recorded only when force is
	 * switched on. The previous value is returned so that callers know whether the conversation
	 * that just ended was forced.
	 */
	private boolean SetForce(boolean force){
		boolean prevValue = mForce;
		mForce = force;
		
		WfTrafficReductionItf trfcReduction = WfTrafficReductionFactory.GetInstance();
		trfcReduction.SetForceTalk(force);

		if(force){
			mStateBeforeForce = mState; 
		}

		return prevValue;
	}

	private static long GetCnc() {
		WfVolatileParamsItf volatileParams = CoreFactory.GetVolatileParams();
		return volatileParams.GetCnc();
	}

	/**
	 * Any nonzero CNC counts as registered.
	 */
	private static boolean IsRegistered() {
		return GetCnc() != 0;
	}

	private static void Close(WfConfigKeyItf key) {
		if (key != null) {
			key.Close();
		}
	}

	/**
	 * The status is stamped with the local time before it is handed to the behavior manager.
	 */
	private void NotifyStatusToBehaviorMgr(TServerTalkStatus status) {
		ServerTalkStatus serverTalkStatus = new ServerTalkStatus(LocalTime(), status);
		mBehaviorMgr.Notify(serverTalkStatus);
	}

	private void NotifyStartToBehaviorMgr() {
		NotifyStatusToBehaviorMgr(TServerTalkStatus.STS_STARTED_NO_RESPONSE_YET);
	}

	/**
	 * Traffic reduction may apply different rules to unregistered clients, so the registration
	 * state is passed along.
	 */
	private boolean CanStartTalking() {
		WfTrafficReductionItf trfcReduction = WfTrafficReductionFactory.GetInstance();
		boolean isRegistered = IsRegistered();
		return trfcReduction.CanStartServerTalkerConversation(isRegistered);
	}

	/**
	 * The field is cleared first, so a failed or stale lookup leaves no location. A location
	 * 540000 ms old is used, while one 660000 ms old is dropped. The request is tagged with the
	 * cell-location map type and a zero error flag.
	 */
	private void UpdateLocation() {
		synchronized (this) {
			mLocationRequest = null;
		}
		LocationReq req = null;
		WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
		if ((locationMgr != null) && (locationMgr.HasLocation())) {
			long timeMs = locationMgr.GetLastReportLocalTimeInMsSince1970(); // time in ms since 1970
			long now = LocalTime(); // time in ms since 1970
			long diff = now - timeMs;
			// Use the location only if it is less than 10 minutes old
			if (diff < 600000L)
			{
				double lat = locationMgr.GetLatitude();
				double lon = locationMgr.GetLongitude();

				req = new LocationReq();

				req.setLat(lat);
				req.setLongt(lon);
				req.setMapType(TMapType.MPT_CELL_LOCATION.FromEnumToInt());
				req.setMapErrorFlag(0);
			}
		}

		synchronized (this) {
			mLocationRequest = req;
		}
	}

	/**
	 * Any packet outside the five named ones maps to STS_OTHER.
	 */
	private static TServerTalkStatus SuccessPacketToServerTalkStatus(THessianPacket packet) {
		TServerTalkStatus status;
		switch (packet) {
		case HPT_ACCESS:
			status = TServerTalkStatus.STS_ACCESS_RECEIVED;
			break;
		case HPT_REGISTER:
			status = TServerTalkStatus.STS_REGISTRATION_RECEIVED;
			break;
		case HPT_CONNECT:
			status = TServerTalkStatus.STS_CONNECT_RECEIVED;
			break;
		case HPT_BEHAVIOR:
			status = TServerTalkStatus.STS_BEHAVIOR_RECEIVED;
			break;
		case HPT_TOPOLOGY:
			status = TServerTalkStatus.STS_TOPLOGY_RECEIVED;
			break;
		default:
			status = TServerTalkStatus.STS_OTHER;
			break;
		}
		return status;
	}

	private static long LocalTime() {
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();

		return timeFactory.LocalTime();
	}

	/**
	 * STS_IDLE means no conversation, STS_SENDING means a request is in flight, and STS_RETRANSMIT
	 * means a timer is pending or the next request is about to start.
	 */
	enum TServerTalkerState {
		STS_IDLE, STS_SENDING, STS_RETRANSMIT,
	}
}
