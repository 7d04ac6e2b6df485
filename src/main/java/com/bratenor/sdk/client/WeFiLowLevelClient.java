/*
 * Wraps a remote WeFi service connection: it subscribes to a fixed set of service callbacks, sends
 * requests, and hands the service's callbacks to an observer supplied at init. init checks its
 * arguments, stores the observer, and passes an init request carrying the callback bitmask to the
 * base class. Each request method creates its request object on first use and resets it on later
 * calls, so one object per request kind is kept for the client's life, then passes it to
 * executeRemoteRequest. The forwarding notify methods call the stored observer with no null check,
 * so they depend on init having stored it first.
 */
package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFSetting;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * Low level client built on {@link com.bratenor.sdk.client.WeFiBaseClient}, which sends requests to the WeFi service
 * and forwards the service callbacks to an {@link IWeFiLowLevelObserver}.
 */
public class WeFiLowLevelClient extends WeFiBaseClient
{
	protected static final LogChannel LOG = BaseLogger.getLogger();
	
	/**
	 * Computed once when the class loads and shared by every instance; it is the only flag value
	 * passed to the init request, so it decides which callbacks the service is asked to send.
	 */
	protected static Long LowLevelCallbackFlags = initFlags();
	
	protected IWeFiLowLevelObserver m_lowObsrvr; 
	
	/**
	 * ORs together the bit values of thirteen callbacks into one mask; for example, if two flags
	 * had values 1 and 4 the result would be 5. Only the extended variants of init reply, search
	 * end and auto-mode change are included, which matches the basic variants below doing nothing
	 * but logging.
	 */
	protected static Long initFlags()
	{
		
		return  WeFiCallbackBitFlags.onApListRefreshed.getValue() |
				WeFiCallbackBitFlags.onApListRefreshedNoChange.getValue() | 
				WeFiCallbackBitFlags.onConnectRequestEnded.getValue() | 
				WeFiCallbackBitFlags.onInitReplyExtended.getValue() | 
				WeFiCallbackBitFlags.onWiFiStateChanged.getValue() | 
				WeFiCallbackBitFlags.onInternetSearchEndedExtended.getValue() | 
				WeFiCallbackBitFlags.onPasswordSet.getValue() |
				WeFiCallbackBitFlags.onWeFiAutoModeChangedExtended.getValue() | 
				WeFiCallbackBitFlags.onWeFiExtendedStateReceived.getValue() | 
				WeFiCallbackBitFlags.onServiceDisconnected.getValue() |
				WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived.getValue() | 
				WeFiCallbackBitFlags.onGetWeANDSFSetting.getValue() | 
				WeFiCallbackBitFlags.onApAffinityChanged.getValue();
	}
	
	/**
	 * Init Callable
	 */
	private InitCallable m_initClbl = null; 
	
	/**
	 * Turn On Callable
	 */
	private TurnWiFiOnCallable m_wifiOnClbl = null;
	
	/**
	 * Turn Off Callable
	 */
	private TurnWiFiOffCallable m_wifiOffClbl = null;
	
	/**
	 * Unregister Callable
	 */
	private UnregisterCallable m_unregClbl = null;
	
	/**
	 * Turn Auto Mode On Callable
	 */	
	private TurnAutoModeOnCallable m_autoOnClbl = null;
	
	/**
	 * Turn Auto Mode Off Callable
	 */
	private TurnAutoModeOffCallable m_autoOffClbl = null;
	
	/**
	 * Connect With Password Callable
	 */
	private ConnectWithPasswordCallable m_cnctPswdClbl = null;
	
	/**
	 * Connect Callable
	 */
	private ConnectCallable m_cnctClbl = null;
	
	/**
	 * Scan Refresh Callable
	 */
	private ScanRefreshCallable m_scnRfrshClbl = null;
	
	/**
	 * Sdk Service Version Callable
	 */
	private WeFiSdkServiceVersionCallable m_sdkSrvVerClbl = null;
	
	/**
	 * Extended State Callable
	 */
	private ExtendedStateCallable m_extStateClbl = null;
	
	/**
	 * Measurement Request Callable
	 */
	private MeasurementRequestCallable m_msmntReqClbl = null;
	
	/**
	 * Force Server Talk Request Callable
	 */
	private ForceServerTalkRequestCallable m_forceServerTalkReqClbl = null;
	
	/**
	 * Quit WeFi Request Callable
	 */
	private QuitWeFiRequestCallable m_quitWeFiReqClbl = null;
	
	/**
	 * Built with a reference to this client so that setting changes made through it act on this
	 * instance; it is created along with the client, so settingChanger never returns null.
	 */
	protected ClientSettingChanger m_clientSettingChanger = new ClientSettingChanger(this);	
		
	public IWefiSettingChanger settingChanger()
	{
		return m_clientSettingChanger;
	}	
	
	/**
	 * Both null checks run before any state changes, so a rejected call leaves the previous
	 * observer and init request untouched. The base init is declared to throw the in-progress,
	 * already-initialized and not-installed exceptions.
	 */
	public void init(Context appContext, String key, IWeFiLowLevelObserver lowObsrvr) throws NullPointerException, WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
	{
		if(key == null)
		{
			throw new NullPointerException("given null key");
		}
		
		if(lowObsrvr == null)
		{
			throw new NullPointerException("given null observer");
		}		
		
		LOG.i("Doing init with flags="+LowLevelCallbackFlags.longValue());
		
		// The observer is stored before the base init runs, so callbacks that arrive during or
		// right after init find it set.
		m_lowObsrvr = lowObsrvr;		
		
		// On a repeated init the existing request object is reset with this client and the same
		// static flags instead of a new one being allocated.
		if(m_initClbl == null)
		{
			m_initClbl = new InitCallable(this, LowLevelCallbackFlags);	
		}
		else
		{
			m_initClbl.reset(this, LowLevelCallbackFlags);			
		}
		
		// The same observer is also given to the base class, alongside the init request that
		// carries the flags.
		super.init(appContext, key, m_initClbl, m_lowObsrvr, false);
		
	}
	
	@Override
	protected void notifyOnApListRefreshed(WeFiExtendedState state) 
	{
		m_lowObsrvr.onApListRefreshed(state);		
	}
	@Override
	protected void notifyOnApListRefreshedNoChange() 
	{
		m_lowObsrvr.onApListRefreshedNoChange();			
	}
	@Override
	protected void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state) 
	{
		m_lowObsrvr.onConnectRequestEnded(reason,state);
	}

	/**
	 * Basic-state callbacks are not in the subscribed flags, so they are only logged as unexpected
	 * and never reach the observer.
	 */
	@Override
	protected void notifyOnInitReplyBasic(WeANDSFResults result, WeFiBasicState state) {
		LOG.i("Err! notifyOnInitReplyBasic was called in WeFiLowLevelClient!");		
	}
	
	@Override
	protected void notifyOnInitReplyExtended(WeANDSFResults result, WeFiExtendedState state, String initFailDesc) 
	{
		m_lowObsrvr.onInitReply(result,state,initFailDesc);
	}

	@Override
	protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason reason,  WeFiBasicState state) {
		LOG.i("Err! notifyOnInternetSearchEndedBasic was called in WeFiLowLevelClient!");		
	}
	
	@Override
	protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason,  WeFiExtendedState state) 
	{
		m_lowObsrvr.onInternetSearchEnded(reason,state);
	}

	@Override
	protected void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result) 
	{
		m_lowObsrvr.onPasswordSet(apInfo,result);
	}

	/**
	 * Status changes are only logged; the observer is told about request problems only through
	 * notifyOnRequestError.
	 */
	@Override
	protected void notifyOnRequestStatusChanged(WeFiRequests reqType, WeANDSFResults status) 
	{
		LOG.i("RequestStatusChanged: "+reqType.name()+ " "+status.name());
	}
	@Override
	protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState state) {
		LOG.i("Err! notifyOnWeFiAutoModeChangedBasic was called in WeFiLowLevelClient!");		
	}
	@Override
	protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState state) 
	{
		m_lowObsrvr.onWeFiAutoModeChanged(state);
	}

	@Override
	protected void notifyOnWeFiBasicStateReceived(WeFiBasicState state) {	
		LOG.i("Err! notifyOnWeFiBasicStateReceived was called in WeFiLowLevelClient!");
	}
	@Override
	protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState state) 
	{
		m_lowObsrvr.onWeFiExtendedStateReceived(state);
	}
	
	@Override
	protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version)
	{
		m_lowObsrvr.onWeFiSdkServiceVersionReceived(version);		
	}
	
	/**
	 * Logs at debug level before forwarding, so a disconnect leaves a trace even if the observer's
	 * handler throws.
	 */
	@Override
	protected void notifyOnServiceDisconnected()
	{
		LOG.d("WeFiLowLevelClient:notifyOnServiceDisconnected");
		
		m_lowObsrvr.onServiceDisconnected();
	}

	@Override
	protected void notifyOnWiFiStateChanged(WeFiBasicState currState) {
		m_lowObsrvr.onWiFiStateChanged(currState);

	}
	
	@Override
	protected void notifyOnRequestError(WeFiRequests reqType, WeANDSFResults error) 
	{
		m_lowObsrvr.onRequestError(reqType, error);
	}
	
	@Override
	protected void notifyOnMeasurementRequest(WeFiExtendedState state)
	{
		m_lowObsrvr.onMeasurementRequest(state);
	}
	
	@Override
	protected void notifyOnUnregister()
	{
		m_lowObsrvr.onUnregister();
	}
	
	@Override
	protected void notifyOnSettingsChanged(WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData settings)
	{
		m_lowObsrvr.OnSettingsChanged(newState, property, settings);
	}
	
	@Override
	protected void notifyOnApAffinityChanged(String ssid, String bssid, WeFiApAffinity aff)
	{
		m_lowObsrvr.OnApAffinityChanged(ssid, bssid, aff);
	}
	
	/**
	 * Does nothing here, so request status updates are dropped by this client.
	 */
	@Override
	void updateRequestStatus(WeFiRequests reqType, WeANDSFResults status){}
	
	/**
	 * Like every request method below, it either builds the request object once or resets the
	 * stored one, then hands it to executeRemoteRequest, which is declared to throw when the
	 * client is not initialized or is invalid.
	 */
	public void turnWiFiOn() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_wifiOnClbl == null)
		{
			m_wifiOnClbl = new TurnWiFiOnCallable(this);
		}
		else
		{
			m_wifiOnClbl.reset(this);
		}
		
		executeRemoteRequest(m_wifiOnClbl);		
	}

	public void turnWiFiOff() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_wifiOffClbl == null)
		{
			m_wifiOffClbl = new TurnWiFiOffCallable(this);
		}
		else
		{
			m_wifiOffClbl.reset(this);
		}
		
		executeRemoteRequest(m_wifiOffClbl);		
	}

	/**
	 * Asks the service to unregister; the observer hears the outcome through notifyOnUnregister.
	 */
	public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_unregClbl == null)
		{
			m_unregClbl = new UnregisterCallable(this);
		}
		else
		{
			m_unregClbl.reset(this);
		}
		
		executeRemoteRequest(m_unregClbl);		
	}
	
	public void ForceServerTalk() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_forceServerTalkReqClbl == null)
		{
			m_forceServerTalkReqClbl = new ForceServerTalkRequestCallable(this);
		}
		else
		{
			m_forceServerTalkReqClbl.reset(this);
		}
		
		executeRemoteRequest(m_forceServerTalkReqClbl);		
	}
	
	public void QuitWeFi() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_quitWeFiReqClbl == null)
		{
			m_quitWeFiReqClbl = new QuitWeFiRequestCallable(this);
		}
		else
		{
			m_quitWeFiReqClbl.reset(this);
		}
		
		executeRemoteRequest(m_quitWeFiReqClbl);		
	}

	/**
	 * Unlike the other getters this makes no remote request: after validateInit passes, it returns
	 * the setting held by the base class.
	 */
	public WeANDSFSetting getWeANDSFSetting() throws WeFiNotInitializedException, WeFiInvalidClientException {
		validateInit();
		return m_settings;
	}

	public void turnAutoModeOn() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_autoOnClbl == null)
		{
			m_autoOnClbl = new TurnAutoModeOnCallable(this);
		}
		else
		{
			m_autoOnClbl.reset(this);			
		}
		
		executeRemoteRequest(m_autoOnClbl);		
	}

	public void turnAutoModeOff() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		
		if(m_autoOffClbl == null)
		{
			m_autoOffClbl = new TurnAutoModeOffCallable(this);
		}
		else
		{
			m_autoOffClbl.reset(this);			
		}
		
		executeRemoteRequest(m_autoOffClbl);		
	}

	/**
	 * The password check also treats an empty string as missing, and both cases throw
	 * NullPointerException before any request object is touched.
	 */
	public void connectWithPassword(WeFiAPInfo apInfo, String pswd) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException 
	{
		if(apInfo == null)
		{
			throw new NullPointerException("given null apInfo");
		}
		
		if(pswd == null || pswd.equals(""))
		{
			throw new NullPointerException("given null pswd");
		}
		
		// A single request object serves every call; a later call resets it with the new access
		// point and password before it is sent.
		if(m_cnctPswdClbl == null)
		{
			m_cnctPswdClbl = new ConnectWithPasswordCallable(this,apInfo,pswd);
		}
		else
		{
			m_cnctPswdClbl.reset(this,apInfo,pswd);			
		}
		
		executeRemoteRequest(m_cnctPswdClbl);		
	
	}

	/**
	 * Only the access point is required; the outcome arrives later through
	 * notifyOnConnectRequestEnded.
	 */
	public void connect(WeFiAPInfo apInfo) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException 
	{
		if(apInfo == null)
		{
			throw new NullPointerException("given null apInfo");
		}

		if(m_cnctClbl == null)
		{
			m_cnctClbl = new ConnectCallable(this, apInfo);
		}
		else
		{
			m_cnctClbl.reset(this, apInfo);			
		}
		
		executeRemoteRequest(m_cnctClbl);		
	}

	public void scanRefresh() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		if(m_scnRfrshClbl == null)
		{
			m_scnRfrshClbl = new ScanRefreshCallable(this);
		}
		else
		{
			m_scnRfrshClbl.reset(this);
		}
		
		executeRemoteRequest(m_scnRfrshClbl);	
	}

	/**
	 * Returns nothing; the version is delivered later to the observer through
	 * notifyOnWeFiSdkServiceVersionReceived.
	 */
	public void getWeFiSdkServiceVersion() throws WeFiNotInitializedException, WeFiInvalidClientException {
			
		if(m_sdkSrvVerClbl == null)
		{
			m_sdkSrvVerClbl = new WeFiSdkServiceVersionCallable(this); 
		}
		else
		{
			m_sdkSrvVerClbl.reset(this);
		}
		
		executeRemoteRequest(m_sdkSrvVerClbl);
	}
	
	/**
	 * Reads the version constant from the base class locally, with no init check and no service
	 * call, so it works before init.
	 */
	public WeFiSdkClientVersion getInternalJarSdkVersion() 
	{
		return CLIENT_VER;
	}

	/**
	 * Returns nothing; the state is delivered later through notifyOnWeFiExtendedStateReceived.
	 */
	public void getWeFiExtendedState() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
		if(m_extStateClbl == null)
		{
			m_extStateClbl = new ExtendedStateCallable(this);
		}
		else
		{
			m_extStateClbl.reset(this);
		}
		
		executeRemoteRequest(m_extStateClbl);	
	}

	/**
	 * Returns nothing; any answer from the service comes back through the callbacks rather than as
	 * a return value.
	 */
	public void getMeasurementRequest() throws WeFiNotInitializedException, WeFiInvalidClientException 
	{		
		if(m_msmntReqClbl == null)
		{
			m_msmntReqClbl = new MeasurementRequestCallable(this);
		}
		else
		{
			m_msmntReqClbl.reset(this);
		}
		
		executeRemoteRequest(m_msmntReqClbl);	
	}
	
	// The callbacks below are ignored by the low level client.
	
	@Override
	protected void notifyOnServerStateChanged(WeFiExtendedState newState) {}
	
	@Override
	protected void notifyOnCommCacheStateChanged(CommCacheState state) {}
	
	@Override
	protected void notifyOnCommCacheFileDownloaded(String fileName, String fullPath, String httpResult) {}
	
	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {}
	
	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents eventType) {}
	
	@Override
	protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse response) {}
	
	@Override
	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks) {}
	
	@Override
	protected void notifyOnUpdateDataCountResponse(String name, long count) {}
	
	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> responses) {}
	
	@Override
	protected void notifyOnGetWeFiTechStateResponse(String weFiTechState) {}
	
	@Override
	protected void notifyOnGetSessionsResponse(String sessions) {}
	
	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList) {}
	
	/**
	 * Cache download results are dropped like the other callbacks in this group; a subclass that
	 * needs them has to override this method.
	 */
	@Override
	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result) {}
	
	@Override
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {}
	
}
