/*
 * Binds to the SDK service that answers the remote interface's name, sends the init request once
 * bound, and then forwards requests and callbacks. init stores a pending InitCallable and binds;
 * onServiceConnected, or init itself when already connected, hands it to sendInit, which queues it
 * on a single request thread where later requests also run in order. m_initState follows the steps
 * BIND_REQUEST_IN_CLIENT_QUEUE, BIND_IN_PROGRESS, BINDING_SUCCESSFULL, INIT_IN_PROGRESS_ON_CLIENT,
 * INIT_IN_PROGRESS_ON_SERVICE, then the reply's result; disconnect and unregister set it back to
 * null. Requests that validate initialization are refused until that state is OK and a proxy and
 * identity exist.
 */
package com.bratenor.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the SDK clients. It binds to the engine's SDK service, sends the init request once
 * bound, keeps the init state, and runs the clients' requests (WeFiClientCallable) one after the
 * other off the caller's thread. The service answers through the callback stub, whose calls are
 * turned into the notifyOn methods of the concrete client.
 */
public abstract class WeFiBaseClient
{
	/**
	 * One logger for all clients, shared by the connection and the stub.
	 */
	protected static final LogChannel LOG = BaseLogger.getLogger();

	/**
	 * Sent with every wefiInit call as this client's version.
	 */
	protected static final WeFiSdkClientVersion CLIENT_VER = new WeFiSdkClientVersion("ClientBeta4", 4L);

	/** Identity of this client towards the service, made by the first init. */
	WeFiSdkClientIdentity m_id;
	/** The service, set while bound. */
	IWeANDSFRemoteService m_serviceProxy;
	/** The stub through which the service answers this client. */
	final IWeANDSFCallback m_callback = new CallbackStub();
	/** The last state that the service sent, null before the first. */
	volatile WeFiBasicState m_state;
	/** The settings sent with the extended init reply and with every settings change. */
	protected WeFiSettingsData m_settings;

	/**
	 * Volatile, as init, the connection callbacks, callWeFiInit and the callback stub write it,
	 * possibly from different threads. Null means never initialized or reset by a disconnect or
	 * unregister; an error result left by a failed init allows a new init.
	 */
	private volatile WeANDSFResults m_initState;
	/**
	 * Kept from init for binding and for the package info sent with wefiInit.
	 */
	private Context m_appContext;
	/**
	 * Sent with wefiInit, as given to the last init.
	 */
	private String m_key;
	private boolean m_forceAcceptEula;
	/**
	 * Set by init and taken by sendInit, which clears it, so one init call is queued at most once.
	 */
	private InitCallable m_pendingInit;
	/**
	 * Set from bindService's answer and kept once true, so a later init reuses the binding instead
	 * of binding again.
	 */
	private boolean m_bound;
	/**
	 * One thread, so init and requests run one at a time in the order queued.
	 */
	private final ExecutorService m_requests = Executors.newSingleThreadExecutor();

	private final ServiceConnection m_connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.i("WeFiBaseClient: service connected ", name);
			// Same lock as init, so a connect cannot interleave with init storing the pending
			// callable and checking the proxy.
			synchronized (WeFiBaseClient.this) {
				m_serviceProxy = IWeANDSFRemoteService.Stub.asInterface(service);
				// Recorded only when an init waits for the connection; sendInit moves it on to
				// INIT_IN_PROGRESS_ON_CLIENT at once.
				if (m_pendingInit != null)
					m_initState = WeANDSFResults.BINDING_SUCCESSFULL;
				sendInit();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.i("WeFiBaseClient: service disconnected ", name);
			// Clearing both makes validateInit refuse requests until init runs again over a new
			// connection.
			m_serviceProxy = null;
			m_initState = null;
			notifyOnServiceDisconnected();
		}
	};

	protected void init(Context appContext, String key, InitCallable initClbl, IWeFiBaseObserver obsrvr)
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException {
		init(appContext, key, initClbl, obsrvr, false);
	}

	/**
	 * Binds to the service (once) and sends the init request when bound. The answer comes through
	 * the observer's onInitReply.
	 */
	protected synchronized void init(Context appContext, String key, InitCallable initClbl, IWeFiBaseObserver obsrvr,
			boolean forceAcceptEula)
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException {
		WeANDSFResults initState = m_initState;
		// OK refuses a second init; null or an error result allows a retry.
		if (WeANDSFResults.OK.equals(initState))
			throw new WeFiAlreadyInitializedException("client already initialized");
		// Any bind or init step still under way refuses a parallel init.
		if (WeANDSFResults.BIND_REQUEST_IN_CLIENT_QUEUE.equals(initState) || WeANDSFResults.BIND_IN_PROGRESS.equals(initState)
				|| WeANDSFResults.BINDING_SUCCESSFULL.equals(initState) || WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT.equals(initState)
				|| WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE.equals(initState))
			throw new WeFiInitInProgressException("init in progress: " + initState);

		// Kept for bindService and package queries; the application context is used when there is
		// one, so the binding is not tied to a shorter-lived component.
		m_appContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
		m_key = key;
		m_forceAcceptEula = forceAcceptEula;
		m_pendingInit = initClbl;

		// A connection from an earlier bind, as after a failed init, takes the init request at
		// once without binding again.
		if (m_serviceProxy != null) {
			sendInit();
			return;
		}

		Intent intent = serviceIntent(m_appContext);
		if (intent == null)
			throw new WeFiServiceNotInstalledException("no service answers " + IWeANDSFRemoteService.class.getName());

		// Set before bindService so getInitState reports the request while the bind is asked for.
		m_initState = WeANDSFResults.BIND_REQUEST_IN_CLIENT_QUEUE;
		if (!m_bound)
			m_bound = m_appContext.bindService(intent, m_connection, Context.BIND_AUTO_CREATE);
		if (m_bound) {
			// The connect callback takes this same lock, so the state stays BIND_IN_PROGRESS until
			// init returns and the callback runs.
			if (m_serviceProxy == null)
				m_initState = WeANDSFResults.BIND_IN_PROGRESS;
		} else {
			// A refused bind leaves no state behind, so a later init may try again.
			m_initState = null;
			throw new WeFiServiceNotInstalledException("bind to " + intent.getComponent() + " refused");
		}
	}

	/**
	 * The explicit intent of the SDK service, preferring the one in this app's own package; null
	 * when no installed package serves it.
	 */
	private static Intent serviceIntent(Context ctx) {
		// Implicit intent with the interface's full name as action, used only to find the services
		// that declare it.
		Intent intent = new Intent(IWeANDSFRemoteService.class.getName());
		List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
		ResolveInfo found = null;
		if (services != null) {
			for (ResolveInfo info : services) {
				if (info.serviceInfo == null)
					continue;
				// The first service found is kept unless a later one is in this app's own package;
				// with services only in packages A and B, A's is used.
				if (found == null || ctx.getPackageName().equals(info.serviceInfo.packageName))
					found = info;
			}
		}
		if (found == null)
			return null;
		// The intent is made explicit, as newer Android releases refuse to bind a service through
		// an implicit intent.
		intent.setComponent(new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name));
		return intent;
	}

	/**
	 * Runs under the client lock, from init and from onServiceConnected.
	 */
	private void sendInit() {
		InitCallable initClbl = m_pendingInit;
		if (initClbl == null)
			return;
		// Cleared first, so a later reconnect does not queue the same init again.
		m_pendingInit = null;
		m_initState = WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT;
		// Queued on the request thread, so any request queued afterwards runs after it.
		m_requests.submit(initClbl);
	}

	/**
	 * Sends the init request with this client's identity, key and version; the reply comes through
	 * the callback.
	 */
	WeANDSFResults callWeFiInit() throws android.os.RemoteException {
		// Read once, as a disconnect may clear the field meanwhile; no proxy gives INVALID_CLIENT
		// without a remote call.
		IWeANDSFRemoteService proxy = m_serviceProxy;
		if (proxy == null)
			return WeANDSFResults.INVALID_CLIENT;
		WeANDSFResults res = proxy.wefiInit(m_callback, m_id, m_key, CLIENT_VER, callingAppInfo(), m_forceAcceptEula);
		// Advanced only from INIT_IN_PROGRESS_ON_CLIENT, so a reply that came through the callback
		// before wefiInit returned, such as OK or an error, is not overwritten.
		if (WeANDSFResults.OK.equals(res) && WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT.equals(m_initState))
			m_initState = WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE;
		return res;
	}

	private WeANDSFCallingAppInfo callingAppInfo() {
		// When the package lookup fails, the service gets a null version name and code 0 along
		// with the package name.
		String versionName = null;
		int versionCode = 0;
		try {
			PackageInfo pckInfo = m_appContext.getPackageManager().getPackageInfo(m_appContext.getPackageName(), 0);
			versionName = pckInfo.versionName;
			versionCode = pckInfo.versionCode;
		} catch (Exception e) {
			LOG.w("WeFiBaseClient: no package info: ", e);
		}
		return new WeANDSFCallingAppInfo(versionName, versionCode, m_appContext.getPackageName());
	}

	/**
	 * OK once the service accepted this client; else the bind or init step under way, the reason
	 * the last init failed, or null when init was never called.
	 */
	public WeANDSFResults getInitState() {
		return m_initState;
	}

	void validateInit() throws WeFiNotInitializedException, WeFiInvalidClientException {
		// Checked in this order: state INIT_IN_PROGRESS_ON_SERVICE gives
		// WeFiNotInitializedException even when a proxy is set.
		if (!WeANDSFResults.OK.equals(m_initState))
			throw new WeFiNotInitializedException("client not initialized: " + m_initState);
		// A null identity also counts as no usable client, even when the state is OK.
		if (m_serviceProxy == null || m_id == null)
			throw new WeFiInvalidClientException("client has no service connection");
	}

	/**
	 * Takes a request and runs a copy of it on the request thread, so the client may reset the
	 * callable for its next call meanwhile; the answer comes through the observer.
	 */
	void executeRemoteRequest(WeFiClientCallable clbl) throws WeFiNotInitializedException, WeFiInvalidClientException {
		// A request whose validateInitialization is false is queued even on an uninitialized
		// client.
		if (clbl.validateInitialization())
			validateInit();
		m_requests.submit(clbl.clone());
	}

	/**
	 * Told the status of a request the service took or refused.
	 */
	abstract void updateRequestStatus(WeFiRequests reqType, WeANDSFResults status);

	private void onInitReply(WeANDSFResults result, WeFiBasicState state) {
		// Any result, OK or an error, becomes the init state; a null state keeps the last one.
		m_initState = result;
		if (state != null)
			m_state = state;
	}

	/**
	 * Extended states are kept here too, which the stub can do since WeFiExtendedState is passed
	 * as a WeFiBasicState; a null never wipes the last state.
	 */
	private void keepState(WeFiBasicState state) {
		if (state != null)
			m_state = state;
	}

	/**
	 * These notifyOn methods are called by the callback stub on the thread that delivers the
	 * service's call, after any state or settings the call carries are stored.
	 */
	protected abstract void notifyOnApListRefreshed(WeFiExtendedState state);

	protected abstract void notifyOnApListRefreshedNoChange();

	protected abstract void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state);

	protected abstract void notifyOnInitReplyBasic(WeANDSFResults result, WeFiBasicState state);

	protected abstract void notifyOnInitReplyExtended(WeANDSFResults result, WeFiExtendedState state, String initFailDesc);

	protected abstract void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState state);

	protected abstract void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state);

	protected abstract void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result);

	protected abstract void notifyOnRequestStatusChanged(WeFiRequests reqType, WeANDSFResults status);

	protected abstract void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState state);

	protected abstract void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState state);

	protected abstract void notifyOnWeFiBasicStateReceived(WeFiBasicState state);

	protected abstract void notifyOnWeFiExtendedStateReceived(WeFiExtendedState state);

	protected abstract void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);

	/**
	 * Called both from the connection's disconnect and from the stub's onServiceDisconnected, each
	 * after the init state is cleared.
	 */
	protected abstract void notifyOnServiceDisconnected();

	protected abstract void notifyOnWiFiStateChanged(WeFiBasicState currState);

	protected abstract void notifyOnRequestError(WeFiRequests reqType, WeANDSFResults error);

	protected abstract void notifyOnMeasurementRequest(WeFiExtendedState state);

	protected abstract void notifyOnUnregister();

	protected abstract void notifyOnSettingsChanged(WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData settings);

	protected abstract void notifyOnApAffinityChanged(String ssid, String bssid, WeFiApAffinity aff);

	protected abstract void notifyOnServerStateChanged(WeFiExtendedState newState);

	protected abstract void notifyOnCommCacheStateChanged(CommCacheState state);

	protected abstract void notifyOnCommCacheFileDownloaded(String fileName, String fullPath, String httpResult);

	protected abstract void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList);

	protected abstract void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents eventType);

	protected abstract void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse response);

	protected abstract void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks);

	protected abstract void notifyOnUpdateDataCountResponse(String name, long count);

	protected abstract void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> responses);

	protected abstract void notifyOnGetWeFiTechStateResponse(String weFiTechState);

	protected abstract void notifyOnGetSessionsResponse(String sessions);

	protected abstract void notifyOnGetFileListResponse(List<String> fileList);

	/**
	 * Called only for a DOWNLOAD_COMPLETE cache state, right after notifyOnCommCacheStateChanged.
	 */
	protected abstract void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result);

	protected abstract void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList);

	/**
	 * Receives the service's calls for this client. A failing observer is logged, so the service
	 * never sees the observer's exceptions.
	 */
	private class CallbackStub extends IWeANDSFCallback.Stub
	{
		/**
		 * The full stack trace is logged as one string at error level.
		 */
		private void failed(Throwable e) {
			LOG.e("WeFiBaseClient observer failed: ", Log.getStackTraceString(e));
		}

		@Override
		public void onRequestStatusChanged(WeFiRequests req, WeANDSFResults status) {
			// Each forwarding call is wrapped the same way, so a throwing observer method ends
			// only that one call.
			try { notifyOnRequestStatusChanged(req, status); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onRequestError(WeFiRequests req, WeANDSFResults error) {
			// Only an error for INIT changes the init state; that error then becomes the state,
			// which lets init be called again unless it is one of the in-progress values.
			if (WeFiRequests.INIT.equals(req))
				m_initState = error;
			try { notifyOnRequestError(req, error); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onInitReplyBasic(WeFiSdkClientIdentity clntId, WeANDSFResults result, WeFiBasicState state) {
			// The state is stored before notifying, so an observer calling getInitState already
			// sees the reply's result.
			onInitReply(result, state);
			try { notifyOnInitReplyBasic(result, state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onInitReplyExtended(WeFiSdkClientIdentity clntId, WeANDSFResults result, WeFiExtendedState state,
				WeFiSettingsData settings, String initFailDesc) {
			// Settings are stored only when the reply carries them.
			if (settings != null)
				m_settings = settings;
			onInitReply(result, state);
			try { notifyOnInitReplyExtended(result, state, initFailDesc); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version) {
			try { notifyOnWeFiSdkServiceVersionReceived(version); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeFiBasicStateReceived(WeFiBasicState state) {
			// Stored before notifying, so observer code that reads m_state sees the state it was
			// handed.
			keepState(state);
			try { notifyOnWeFiBasicStateReceived(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeFiExtendedStateReceived(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnWeFiExtendedStateReceived(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeFiAutoModeChangedBasic(WeFiBasicState state) {
			keepState(state);
			try { notifyOnWeFiAutoModeChangedBasic(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeFiAutoModeChangedExtended(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnWeFiAutoModeChangedExtended(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState state) {
			keepState(state);
			try { notifyOnInternetSearchEndedBasic(reason, state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state) {
			keepState(state);
			try { notifyOnInternetSearchEndedExtended(reason, state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWiFiStateChanged(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnWiFiStateChanged(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onApListRefreshed(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnApListRefreshed(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onApListRefreshedNoChange() {
			try { notifyOnApListRefreshedNoChange(); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state) {
			keepState(state);
			try { notifyOnConnectRequestEnded(reason, state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onPasswordSet(WeFiAPInfo ap, WeFiPasswordSetResult result) {
			try { notifyOnPasswordSet(ap, result); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onMeasurementRequest(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnMeasurementRequest(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onServiceDisconnected() {
			// Same reset as the connection's disconnect: requests fail validation until init
			// succeeds again.
			m_initState = null;
			try { notifyOnServiceDisconnected(); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onUnregister() {
			// After unregistering, the client must init again before validated requests run.
			m_initState = null;
			try { notifyOnUnregister(); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onSettingsChanged(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData settings) {
			keepState(state);
			// Null settings keep the previous ones while the state still updates.
			if (settings != null)
				m_settings = settings;
			try { notifyOnSettingsChanged(state, property, settings); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onApAffinityChanged(String ssid, String bssid, WeFiApAffinity affinity) {
			try { notifyOnApAffinityChanged(ssid, bssid, affinity); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onServerStateChanged(WeFiExtendedState state) {
			keepState(state);
			try { notifyOnServerStateChanged(state); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onExtendedStateChanged(WeFiExtendedState state, WeFiSdkStateChangedEvents event) {
			keepState(state);
			try { notifyOnExtendedStateChanged(state, event); } catch (Throwable e) { failed(e); }
		}

		/**
		 * A finished download also answers a cache update request with its result.
		 */
		@Override
		public void onCommCacheStateChanged(CommCacheState state, WeANDSFCacheDownloadResult result) {
			try {
				notifyOnCommCacheStateChanged(state);
				// The state goes first; a DOWNLOAD_COMPLETE state then also answers a cache update
				// with its result, and an exception from the first call skips the second.
				if (CommCacheState.DOWNLOAD_COMPLETE.equals(state))
					notifyOnCacheUpdateCompleteResponse(result);
			} catch (Throwable e) { failed(e); }
		}

		@Override
		public void onCommCacheFileDownloaded(String fileName, String fullPath, String httpResult) {
			try { notifyOnCommCacheFileDownloaded(fileName, fullPath, httpResult); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {
			try { notifyOnRealmListUpdate(realms); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onGetOperationModeResponse(WeANDSFOperationModeResponse response) {
			try { notifyOnGetOperationModeResponse(response); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks) {
			// The list ranked for a PrioritizeNetworksCallable request.
			try { notifyOnPrioritizeNetworksResponse(networks); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks) {
			// The answer to a RetrieveNetworkInfoCallable request.
			try { notifyOnWeANDSFSearchResponse(networks); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onUpdateDataCountResponse(String counterName, long count) {
			// The new value after an UpdateDataCountCallable request.
			try { notifyOnUpdateDataCountResponse(counterName, count); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onGetWeFiTechState(String techState) {
			try { notifyOnGetWeFiTechStateResponse(techState); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onGetSessions(String sessions) {
			try { notifyOnGetSessionsResponse(sessions); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onGetFileList(List<String> files) {
			try { notifyOnGetFileListResponse(files); } catch (Throwable e) { failed(e); }
		}

		@Override
		public void onGetProfileList(WeFiWifiConfiguration profiles) {
			try { notifyOnGetProfileListResponse(profiles); } catch (Throwable e) { failed(e); }
		}
	}
}
