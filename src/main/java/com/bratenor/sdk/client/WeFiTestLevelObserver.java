/*
 * Converts the engine's test-level observer callbacks into calls on a single WeFiEventsLstnr. Most
 * forwarding methods log at debug level and then call the matching listener method. Some translate
 * first: cache states become download start or complete events, an init reply becomes init or
 * initFailed with a mapped reason, extended-state events are dispatched by type, and a profile
 * configuration is reduced to its profile list. Callbacks that forward use m_eventLstnr without a
 * null check, so they need a listener supplied through the constructor.
 */
package com.bratenor.sdk.client;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * Adapts test-level observer callbacks to a WeFiEventsLstnr: a refreshed scan list goes to its
 * onScanReceived, and callbacks with empty bodies tell it nothing.
 */
public class WeFiTestLevelObserver implements IWeFiTestLevelObserver {
    /**
     * One shared logger for all instances, obtained from BaseLogger.
     */
    protected final static LogChannel LOG = BaseLogger.getLogger();

    /**
     * The only state this class holds. It is set once by the constructor and never changed
     * afterwards.
     */
    private WeFiEventsLstnr	m_eventLstnr = null;

    /**
     * Leaves m_eventLstnr null. This form only suits use where no forwarding callback is
     * delivered.
     */
    public WeFiTestLevelObserver() {
    	// no event listener provided
    }

    public WeFiTestLevelObserver(WeFiEventsLstnr eventLstnr) {
        this.m_eventLstnr = eventLstnr;
    }

    @Override
    public void onInternetSearchEnded(WeFiSearchEndReason endReason,
            WeFiExtendedState currentState) {
    }
    
    @Override
    public void onApListRefreshed(WeFiExtendedState fullState){
        // the engine's scan reaches the screens; a refused refresh comes as null and changes nothing
        if (fullState != null)
            m_eventLstnr.onScanReceived(fullState);
    }

    @Override
    public void onApListRefreshedNoChange() {
    }

    @Override
    public void onConnectRequestEnded(WeFiConnectEndReason reason,WeFiExtendedState currentState) {
        
    }

    @Override
    public void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult pswdErr) {
        
    }

    @Override
    public void onWeFiExtendedStateReceived(WeFiExtendedState currState){
    }

    @Override
    public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion sdkServiceVer){
    }

    @Override
	public void onRequestError(WeFiRequests reqType,	WeANDSFResults	error) {
	}
    
	@Override
	public void onMeasurementRequest(WeFiExtendedState currState) {
	}

	@Override
	public void onUnregister() {
	}
    
    
    @Override
    public void OnSettingsChanged(	WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData settings) {
    	
        LOG.d("WeFiTestLevelObserver - OnSettingsChanged,settings=", settings);
        m_eventLstnr.onSettingsChange(newState,property,settings);
    }

    
    @Override
    public void OnApAffinityChanged(String ssid, String bssid, WeFiApAffinity aff) {
    }

    @Override
    public void OnServerStateChanged(WeFiExtendedState newState) {
    	
        // newState is dereferenced for the log message, so a null state fails here before it
        // reaches the listener.
        LOG.d("WeFiTestLevelObserver - OnServerStateChanged, ", newState.getServerState());
        m_eventLstnr.onServerStateChanged(newState);
    }

    
    @Override
    public void OnCommCacheStateChanged(CommCacheState state) {
    	
        LOG.d("WeFiTestLevelObserver - OnCommCacheStateChanged, ", state);
        // Only DOWNLOAD_START and DOWNLOAD_COMPLETE reach the listener. Any other state is logged
        // and dropped. A null state throws at the equals call.
        if(state.equals(CommCacheState.DOWNLOAD_START)){
        	m_eventLstnr.onCommCacheDowloadStart();
        }
        else if(state.equals(CommCacheState.DOWNLOAD_COMPLETE)){
        	// Completion is reported as SUCCESS in every case, because this path has no other
        	// result to pass on.
        	m_eventLstnr.onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult.SUCCESS);
        }
    }
    
    
	 @Override
	    public void OnCommCacheFileDownloaded (String fileName, String fullPath, String httpResult) {
	    	
	        LOG.d("WeFiTestLevelObserver - OnCommCacheFileDownloaded, ", fileName);
	        m_eventLstnr.CommCache_OnDowloadComplete(fileName,fullPath,httpResult);
	    }
	
	
    @Override
    public void onInitReply(WeANDSFResults initResult,WeFiBasicState currState,String initFailDesc) {
    	
        LOG.d("WeFiTestLevelObserver - onInitReply,state=", currState);
        // The two checks are independent. OK with a state calls init. Any non-OK result calls
        // initFailed. OK with a null state calls neither, so the reply is only logged.
        if ((null != currState) && (initResult.equals(WeANDSFResults.OK))) {
        	// The cast requires the basic state to actually be a WeFiExtendedState, otherwise it
        	// throws ClassCastException. The same rule applies to the two state callbacks below.
        	m_eventLstnr.init((WeFiExtendedState)currState);
        }
        if(!initResult.equals(WeANDSFResults.OK)){
            m_eventLstnr.initFailed(fromWeFiResult(initResult),initFailDesc);
        }
    }
    /**
     * Maps the seven named failure codes to the listener's reason enum, for example KEY_EXPIRED
     * maps to KEY_EXPIRED. Any other value is logged as an error and returns NO_FAIL_REASON.
     */
    private WeFiEventsInitFailedReason fromWeFiResult(WeANDSFResults initResult) {
    	WeFiEventsInitFailedReason	result	= WeFiEventsInitFailedReason.NO_FAIL_REASON;
    	
    	switch (initResult) {
		case EULA_NOT_ACCEPTED: result = WeFiEventsInitFailedReason.NOT_ACCEPTED_EULA; break;
		case INIT_FAILED_NOT_ALLOWED_BY_CARRIER: result = WeFiEventsInitFailedReason.NOT_ALLOWED_BY_CARRIER; break;
		case INIT_FAILED_WEFI_ALREADY_INSTALLED: result = WeFiEventsInitFailedReason.WEFI_ALREADY_INSTALLED; break;
		case INVALID_KEY: result = WeFiEventsInitFailedReason.INVALID_KEY; break;
		case KEY_EXPIRED: result = WeFiEventsInitFailedReason.KEY_EXPIRED; break;
		case KEY_LEVEL_TOO_LOW: result = WeFiEventsInitFailedReason.KEY_LEVEL_TOO_LOW; break;
		case INIT_FAILED_NOT_MASTER_WEFI_APP: result = WeFiEventsInitFailedReason.NOT_MASTER_WEFI_APP; break;

		default:
            LOG.e("fromWeFiResult - can't convert from ",initResult);
			break;
    	}
		return result;
	}
	
	
    @Override
    public void onWeFiAutoModeChanged(WeFiBasicState currState) {
    	
        LOG.d("WeFiTestLevelObserver - onWeFiAutoModeChanged,state=", currState);
        // A change of auto mode is reported to the listener as a connection-mode change.
        m_eventLstnr.onConnectionModeChanged((WeFiExtendedState)currState);
    }

    
    @Override
    public void onWiFiStateChanged(WeFiBasicState currState) {
    	LOG.d("WeFiTestLevelObserver - onWiFiStateChanged,state=", currState);
        m_eventLstnr.onWiFiStateChanged((WeFiExtendedState)currState);
    }

    
    @Override
    public void onServiceDisconnected() {
        LOG.d("WeFiTestLevelObserver - onServiceDisconnected");
        // A service disconnect is reported as a quit with a null argument.
        m_eventLstnr.onQuit(null);
    }
    
    
	@Override
	public void OnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
        LOG.d("WeFiTestLevelObserver - OnRealmListUpdate,realmList=", realmList);
        m_eventLstnr.onRealmListUpdate(realmList);
	}
	
	
	@Override
	public void OnExtendedStateChanged(WeFiExtendedState currState,WeFiSdkStateChangedEvents eventType) {
        LOG.d("WeFiTestLevelObserver - OnExtendedStateChanged,eventType=", eventType, ",state=", currState);
        // Nine event types have their own listener method. Any other type falls to default and is
        // only logged.
        switch(eventType){
        case CellDataStateChanged :
        	m_eventLstnr.onCellDataStateChanged(currState);
        	break;
        case CellPhoneTypeChanged:
        	m_eventLstnr.onCellPhoneTypeChanged(currState);
        	break;
        case CellTypeChanged:
        	m_eventLstnr.onCellTypeChanged(currState);
        	break;
        case CellServiceStateChanged:
        	m_eventLstnr.onCellServiceStateChanged(currState);
        	break;
        case WiMaxtateChanged:
        	m_eventLstnr.onWiMaxtateChanged(currState);
        	break;
        case AirplaneModeChanged:
        	m_eventLstnr.onAirplaneModeChanged(currState);
        	break;
        case CellSignalStrengthChanged:
        	m_eventLstnr.onCellSignalStrengthChanged(currState);
        	break;
        case DataAvailableChanged:
        	m_eventLstnr.onDataAvailableChanged(currState);
        	break;
        case UGMUpdateFinished:
        	m_eventLstnr.onUGMUpdateFinished(currState);
        	break;
		default:
			break;
        }
	}

	@Override
	public void onGetWeFiTechState(String weFiTechState) {
		m_eventLstnr.onGetWeFiTechState(weFiTechState);
	}

	@Override
	public void onGetSessions(String sessions) {
		m_eventLstnr.onGetSessions(sessions);
	}

	@Override
	public void onGetFileList(List<String> fileList) {
		m_eventLstnr.onGetFileList(fileList);
	}

	@Override
	public void onGetprofileList(WeFiWifiConfiguration profileList) {
		// The listener receives only the profile list taken from the configuration, not the
		// configuration object itself. A null profileList throws here.
		List<WeFiDetailedWiFiConf>	profiles = profileList.getProfiles();
		m_eventLstnr.onGetProfilesList(profiles);
	}
	
	@Override
	public void	onRemoveAllProfilesRequest(boolean isIncludeEncProf) {
	}
	
	@Override
	public void onForgetApRequest(WeFiAPInfo apInfo) {
	}
	
	@Override
	public void onCreateProfileRequest(String apSsid, String mac, WeANDSFEncryptionType encMode, String password, WeFiAPInfo.EapConfig eapConfig) {
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
		// Hands the networks list to the listener as received.
		m_eventLstnr.onSearchResponse(networks);
	}
	
}
