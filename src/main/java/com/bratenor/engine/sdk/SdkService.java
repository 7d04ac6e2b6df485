/*
 * Receives remote SDK client requests through the Binder stub and turns most of them into action
 * objects that postAction runs on a thread pool. postAction checks the calling client against the
 * registry held by the events handler, which the constructor also registers for engine events. The
 * handler, the static delay map and the Internet flag are shared by all requests. wefiInit is the
 * only request posted without the registry check, so a new client can register. Returned results
 * only say whether a request was accepted or rejected; rejections are also sent to the caller's
 * callback, and getInternetOverWiFi and releaseInternetOverWiFi work with per-client
 * Internet-required flags.
 */
package com.bratenor.engine.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.engine.sdk.action.ConnectAction;
import com.bratenor.engine.sdk.action.ConnectWithPassAction;
import com.bratenor.engine.sdk.action.FilterWeFiScanListAction;
import com.bratenor.engine.sdk.action.ForceServerTalkAction;
import com.bratenor.engine.sdk.action.ForgetApAction;
import com.bratenor.engine.sdk.action.GetWeFiBasicStateAction;
import com.bratenor.engine.sdk.action.GetWeFiExtendedStateAction;
import com.bratenor.engine.sdk.action.InternalCmdAction;
import com.bratenor.engine.sdk.action.KillWeFiProcessAction;
import com.bratenor.engine.sdk.action.NotifyInternetSearchEndedCallback;
import com.bratenor.engine.sdk.action.OpenFileAction;
import com.bratenor.engine.sdk.action.QuitWeFiAction;
import com.bratenor.engine.sdk.action.RemoveProfilesAction;
import com.bratenor.engine.sdk.action.ResetWeFiCacheAction;
import com.bratenor.engine.sdk.action.SaveRealmCredentialsAction;
import com.bratenor.engine.sdk.action.ScanRefreshAction;
import com.bratenor.engine.sdk.action.SendAllErrorsAction;
import com.bratenor.engine.sdk.action.SendLogFileAction;
import com.bratenor.engine.sdk.action.SetClientPropertyAction;
import com.bratenor.engine.sdk.action.SetMockCellLocationAction;
import com.bratenor.engine.sdk.action.StatisticEventAction;
import com.bratenor.engine.sdk.action.TurnAutoOffAction;
import com.bratenor.engine.sdk.action.TurnAutoOnAction;
import com.bratenor.engine.sdk.action.TurnWiFiOffAction;
import com.bratenor.engine.sdk.action.TurnWiFiOnAction;
import com.bratenor.engine.sdk.action.UpdateDataCountAction;
import com.bratenor.engine.sdk.action.initAction;
import com.bratenor.engine.sdk.action.ugmWebVenueUpdateAction;
import com.bratenor.engine.sdk.action.unregAction;
import com.bratenor.engine.sdk.callback.GetFileListAction;
import com.bratenor.engine.sdk.callback.GetOperationModeResponseAction;
import com.bratenor.engine.sdk.callback.GetProfileListAction;
import com.bratenor.engine.sdk.callback.GetSessionsAction;
import com.bratenor.engine.sdk.callback.GetWeFiTechStateAction;
import com.bratenor.engine.sdk.callback.PrioritizeNetworksAction;
import com.bratenor.engine.sdk.callback.RetrieveNetworkInfoAction;
import com.bratenor.engine.sdk.callback.SearchNetworksInVicinityAction;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.List;


public class SdkService extends IWeANDSFRemoteService.Stub {
    public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
    /**
     * Version object sent as-is by weFiSdkServiceVersion; it is never rebuilt per client.
     */
    private static final WeFiSdkServiceVersion SDK_SERVICE_VER = new WeFiSdkServiceVersion("ServiceBeta4", 4L);
    /**
     * Holds the client registry (sdkClnts) and the Wi-Fi state read by the Internet requests. Most
     * actions are given this handler or its registry.
     */
    protected SdkEventsHandler m_sdkHndlr;
    /* A map that manages the last time we called a certain action.  */
    protected static final RequiredDelayActionsMap TimedActions = new RequiredDelayActionsMap();
    /**
     * Lock held for the whole of postAction, so client lookup, expiry removal and submission
     * happen one request at a time across Binder threads.
     */
    private Object m_postActionSyncObj = new Object();
    /**
     * Set only when getInternetOverWiFi itself switches Wi-Fi on. Cleared by SetWiFiOffState and
     * when releaseInternetOverWiFi finds no client still requiring Internet.
     */
    private boolean m_WeFiTurnedInetOn = false;


    public SdkService() {
        LOG.i("SdkService created");
        // The handler must exist before any request arrives, because every request method
        // dereferences it.
        m_sdkHndlr = new SdkEventsHandler();
        // Registering the handler as an engine events listener lets it keep the Wi-Fi state and
        // client data that later requests read.
        SingleServiceContext.getInstance().engineEvntsLstnr().add(m_sdkHndlr);
    }

    /**
     * Post a specific SDK Client Request to the SDK framework
     *
     * @param req   request
     * @param clntId - server side client identifier
     * @param act   action to be performed
     */
    protected WeANDSFResults postAction(IWeANDSFCallback callback, WeFiRequests req, WeFiSdkClientIdentity clntId, WeFiRunnable act) {
        // Validity check on: the client must already be in the registry and not expired, or the
        // request is rejected with INVALID_CLIENT.
        return postAction(callback, req, clntId, act, true);
    }

    /**
     * Post a specific SDK Client Request to the SDK framework
     *
     * @param req               request
     * @param clntId            - server side client identifier
     * @param act               action to be performed
     * @param checkClntValidity whether the client must already be registered
     */
    protected WeANDSFResults postAction(IWeANDSFCallback callback, WeFiRequests req, WeFiSdkClientIdentity clntId, WeFiRunnable act, boolean checkClntValidity) {
        synchronized (m_postActionSyncObj) {
            WeANDSFResults res;
            try {
                // A null action is reported as GENERAL_ERROR. The inner try keeps a failing
                // callback, such as one whose remote process has died, from changing the result;
                // the failure is only logged.
                if (null == act) {
                    LOG.e("postAction: got null action, aborting!");
                    try {
                        callback.onRequestError(req, WeANDSFResults.GENERAL_ERROR);
                    } catch (Exception ex) {
                        LOG.e(Log.getStackTraceString(ex));
                    }
                    res = WeANDSFResults.GENERAL_ERROR;
                } else {
                    String clntStr = "null";
                    if (clntId != null) {
                        clntStr = clntId.toString();
                    }
                    LOG.i("postAction: action=", act, " clntId=", clntStr, " checkClntValidity=", checkClntValidity);

                    // The lookup runs even when validity is not checked, so an expired client can
                    // still be caught below during init.
                    SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
                    // With checking off, a missing client falls through to the final else and the
                    // action is submitted anyway. This is the path wefiInit uses.
                    if (null == clnt && checkClntValidity) {
                        LOG.e("Invalid client - clntId could not be found!");

                        try {
                            callback.onRequestError(req, WeANDSFResults.INVALID_CLIENT);
                        } catch (Exception ex) {
                            LOG.e(Log.getStackTraceString(ex));
                        }
                        res = WeANDSFResults.INVALID_CLIENT;
                    } else if (null != clnt && clnt.isExpired()) {
                        LOG.w("Sdk Key expired - removing client from list");

                        try {
                            m_sdkHndlr.sdkClnts().removeClient(clntId);

                            callback.onRequestError(req, WeANDSFResults.INVALID_CLIENT);
                        } catch (Exception ex) {
                            LOG.e(Log.getStackTraceString(ex));
                        }
                        res = WeANDSFResults.INVALID_CLIENT;
                    } else {
                        // submit the request
                        act.submitOnThreadPool();
                        // OK means only that the action was queued on the pool; any outcome
                        // reaches the client later, from the action itself.
                        res = WeANDSFResults.OK;
                    }
                }
            } catch (Exception ex) {
                LOG.e(Log.getStackTraceString(ex));
                try {
                    callback.onRequestError(req, WeANDSFResults.GENERAL_ERROR);
                } catch (Exception ex1) {
                    LOG.e(Log.getStackTraceString(ex1));
                }
                res = WeANDSFResults.GENERAL_ERROR;
            }
            return res;
        }
    }

    // ----------------------------------------------------
    // Interface - Implementation of IWeANDSFRemoteService
    public WeANDSFResults wefiInit(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String key,
                                       WeFiSdkClientVersion clntVer, WeANDSFCallingAppInfo callingAppInfo, boolean forceAcceptEula) {
        // callingAppInfo is dereferenced here, before postAction's exception handling, so it must
        // be non-null.
        LOG.i("wefiInit started, package is: ", callingAppInfo.packageName(), " forceAcceptEula=", forceAcceptEula);
        //force EULA if true.
        if(forceAcceptEula)
        {
            // The EULA is accepted synchronously on the Binder thread, before the init action is
            // queued. It stays accepted even if posting then fails.
            UpgradeManager.getInstance().acceptEula();
        }

        // The validity check is off because a client calling init is not yet expected in the
        // registry.
        return postAction(callback, WeFiRequests.INIT, clntId, new initAction(callback, clntId, m_sdkHndlr, key, clntVer, callingAppInfo), false);
    }

    public WeANDSFResults unregisterCallback(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.UNREGISTER, clntId, new unregAction(clntId, m_sdkHndlr));
    }

    public WeANDSFResults turnWiFiOn(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        // TimedActions is static, so the delay tracking for Wi-Fi toggles and scan refreshes is
        // shared by all clients and service instances.
        return postAction(callback, WeFiRequests.TURN_WIFI_ON, clntId, new TurnWiFiOnAction(TimedActions));
    }

    public WeANDSFResults turnWiFiOff(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.TURN_WIFI_OFF, clntId, new TurnWiFiOffAction(TimedActions));
    }


    public WeANDSFResults connect(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo ap) {
        // The connect observer is set before postAction validates the client, so it is recorded
        // even when the request is then rejected.
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.CONNECT, clntId, new ConnectAction(clntId, m_sdkHndlr, ap));
    }

    public WeANDSFResults connectWithPassword(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo ap, String pwd) {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.CONNECT_WITH_PASSWORD, clntId, new ConnectWithPassAction(clntId, m_sdkHndlr, ap, pwd));
    }

    // clears the flag marking that WeFi turned Wi-Fi on for an Internet request
    public void SetWiFiOffState() {
        m_WeFiTurnedInetOn = false;
    }

    public WeANDSFResults getInternetOverWiFi(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, boolean forceWiFiOn) {
        WeANDSFResults res;

        // INTERNET and NO_INTERNET both count as already connected. For example, NO_INTERNET still
        // skips the Wi-Fi search and reports SUCCESS right away.
        WeFiWiFiState wifiState = m_sdkHndlr.state().getWiFiState();
        boolean alreadyConnected = (WeFiWiFiState.INTERNET.equals(wifiState) ||
                WeFiWiFiState.NO_INTERNET.equals(wifiState));

        LOG.w("getInternetOverWiFi: before set - "
                + "state=", wifiState,
                ", alreadyConnected=", alreadyConnected,
                ", Inte Count=", m_sdkHndlr.sdkClnts().numOfInetRequiring());

        // The Internet-required flag is set before postAction validates the client. The logs
        // before and after show how the count changes.
        m_sdkHndlr.sdkClnts().setRequiredInternet(clntId, true);

        LOG.w("getInternetOverWiFi: after set - Inte Count=", m_sdkHndlr.sdkClnts().numOfInetRequiring());

        // if already connected, return the callback immediately, and set Internet Required flag
        if (alreadyConnected) {
            WeFiSearchEndReason searchStatusReason = WeFiSearchEndReason.SUCCESS;
            // When already connected, the queued action tells the client that the search ended
            // with SUCCESS instead of starting a new state query.
            res = postAction(callback, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId, new NotifyInternetSearchEndedCallback(clntId, m_sdkHndlr, searchStatusReason));
        } else {
            // Turn Wi-Fi On only if WeFi is required to turn it on
            if ((!m_sdkHndlr.state().isWiFiOn()) && (forceWiFiOn)) {
                SingleServiceContext.getInstance().cmds().setWiFi(true);
                m_WeFiTurnedInetOn = true;
            }
            // When not connected, the request is answered with the basic state through the same
            // action getWeFiBasicState uses, under the GET_INTERNET_OVER_WIFI request type.
            res = postAction(callback, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId, new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
        }

        return res;
    }

    public WeANDSFResults releaseInternetOverWiFi(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, boolean requestWifiOff) {
        WeANDSFResults res;
        // Validated here and run synchronously on the calling thread, without postAction or its
        // lock; expiry is not checked on this path.
        SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
        if (null == clnt) {
            LOG.e("Invalid client - clntId could not be found!");
            try {
                callback.onRequestError(WeFiRequests.RELEASE_INTERNET_OVER_WIFI, WeANDSFResults.INVALID_CLIENT);
            } catch (Exception ex) {
                LOG.e(Log.getStackTraceString(ex));
            }
            res = WeANDSFResults.INVALID_CLIENT;
        } else {
            // The flag is cleared on the client object directly, which lowers numOfInetRequiring
            // by one if it was set.
            clnt.setRequiresInternet(false);

            LOG.w("releaseInet: "
                    + "m_WeFiTurnedInetOn=" + m_WeFiTurnedInetOn,
                    ", requestWifiOff=" + requestWifiOff,
                    ", removed, m_inetCallbacks size=" + m_sdkHndlr.sdkClnts().numOfInetRequiring());

            // Wi-Fi is turned off only when no client still needs Internet and the caller asked
            // for it. For example, two requiring clients with one releasing with requestWifiOff
            // true leaves a count of 1, and Wi-Fi stays on.
            if (m_sdkHndlr.sdkClnts().numOfInetRequiring() <= 0) {
                LOG.w("releaseInet: inside if");
                if (requestWifiOff) {
                    // turn off Wi-Fi when the client asked for it and no other client needs Internet
                    LOG.i("turn Wi-Fi off from SdkService:releaseInternetOverWiFi");
                    // Turning Wi-Fi off does not depend on m_WeFiTurnedInetOn, so Wi-Fi the user
                    // turned on can be switched off too.
                    SingleServiceContext.getInstance().cmds().setWiFi(false);
                }
                // Cleared whenever the count reaches zero, whether or not Wi-Fi was turned off.
                m_WeFiTurnedInetOn = false;
            } else {
                LOG.w("releaseInet: inside else");
            }
            res = WeANDSFResults.OK;
        }

        return res;
    }

    public WeANDSFResults getWeFiBasicState(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.GET_WEFI_BASIC_STATE, clntId, new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
    }

    public WeANDSFResults getWeFiExtendedState(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.GET_WEFI_EXTENDED_STATE, clntId, new GetWeFiExtendedStateAction(clntId, m_sdkHndlr));
    }

    public WeANDSFResults forceServerTalk(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.FORCE_SERVER_TALK, clntId, new ForceServerTalkAction());
    }

    public WeANDSFResults scanRefresh(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.SCAN_REFRESH, clntId, new ScanRefreshAction(TimedActions));
    }

    public WeANDSFResults turnAutoModeOff(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.TURN_AUTO_MODE_OFF, clntId, new TurnAutoOffAction());
    }

    public WeANDSFResults turnAutoModeOn(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        return postAction(callback, WeFiRequests.TURN_AUTO_MODE_ON, clntId, new TurnAutoOnAction());
    }

    public WeANDSFResults weFiSdkServiceVersion(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) {
        // Answered directly through the callback, not queued. An unknown client still gets OK but
        // no version callback; only an exception leaves GENERAL_ERROR.
        WeANDSFResults res = WeANDSFResults.GENERAL_ERROR;

        try {
            SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
            if (null != clnt) {
                callback.onWeFiSdkServiceVersionReceived(SDK_SERVICE_VER);
            }

            res = WeANDSFResults.OK;

        } catch (Exception ex) {
            LOG.w("Exception caught during weFiSdkServiceVersion. Message: " + ex.getMessage());
        }

        return res;
    }

    public WeANDSFResults removeProfiles(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, RemoveProfilesType removeType) {
        // Like connect, these profile and file requests set the connect observer before
        // validation.
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.REMOVE_PROFILES, clntId, new RemoveProfilesAction(clntId, m_sdkHndlr, removeType));
    }

    public WeANDSFResults forgetAp(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo ap) {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.FORGET_AP, clntId, new ForgetApAction(clntId, m_sdkHndlr, ap));
    }

    public WeANDSFResults openFile(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String filePath) {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.OPEN_FILE, clntId, new OpenFileAction(clntId, m_sdkHndlr, filePath));
    }

    public WeANDSFResults sendAllErrors(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException {
        return postAction(callback, WeFiRequests.SEND_ALL_ERRORS, clntId, new SendAllErrorsAction(clntId, m_sdkHndlr));
    }

    @Override
    public WeANDSFResults measurementRequest(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException {
        return null;
    }

    public WeANDSFResults quitWeFi(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException {
        return postAction(callback, WeFiRequests.QUIT_WEFI, clntId, new QuitWeFiAction());
    }

    public WeANDSFResults killWeFiProcess(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException {
        return postAction(callback, WeFiRequests.KILL_WEFI_PROCESS, clntId, new KillWeFiProcessAction());
    }

    public WeANDSFResults internalCmd(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiInternalCmds cmd) throws RemoteException {
        WeANDSFResults res;

        // Switching on a null cmd throws NullPointerException to the Binder caller, since it
        // happens before postAction. Every branch is posted as INTERNAL_CMD, so callback errors
        // cannot tell the sub-commands apart.
        switch (cmd) {
            case GET_OPERATION_MODE:
                // The five named commands are answered by callback actions built over the client
                // registry; the operation-mode one also reads the handler state.
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetOperationModeResponseAction(m_sdkHndlr.sdkClnts(), m_sdkHndlr.state()));
                break;
            case GET_WEFI_TECH_STATE:
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetWeFiTechStateAction(m_sdkHndlr.sdkClnts()));
                break;
            case GET_SESSIONS:
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSessionsAction(m_sdkHndlr.sdkClnts()));
                break;
            case GET_FILE_LIST:
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetFileListAction(m_sdkHndlr.sdkClnts()));
                break;
            case GET_PROFILE_LIST:
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetProfileListAction(m_sdkHndlr.sdkClnts()));
                break;
            default:
                // Any other command is passed unchanged to the generic internal command action.
                res = postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new InternalCmdAction(cmd));
        }

        return res;
    }

    public WeANDSFResults ugmWebVenueUpdate(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) throws RemoteException {
        return postAction(callback, WeFiRequests.UGM_VENUE_WEB_UPDATE, clntId, new ugmWebVenueUpdateAction(state, ugmDomain, ugmType, venue));
    }

    public WeANDSFResults sendStatisticsEvent(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiStatEventsITF statEvent)
            throws RemoteException {
        return postAction(callback, WeFiRequests.STATISTICS_EVENT, clntId, new StatisticEventAction(statEvent));
    }

    /*
     * The isQuitNeeded parameter will indicate if the system should quit after removing the files or not.
      */
    public WeANDSFResults resetWefiCache(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, boolean isQuitNeeded) throws RemoteException {
        // The flag is passed unchanged; this method neither removes files nor quits.
        return postAction(callback, WeFiRequests.RESET_WEFI_CACHE, clntId, new ResetWeFiCacheAction(isQuitNeeded));
    }

    @Override
    public WeANDSFResults filterWeFiScanList(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, List<WeFiAPInfo> apList) throws RemoteException {
        // The list is handed to the action as received; nothing filters it here.
        return postAction(callback, WeFiRequests.FILTER_WEFI_SCAN_LIST, clntId, new FilterWeFiScanListAction(apList));
    }

    @Override
    public WeANDSFResults saveRealmCredentials(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String realm, String username, String password) throws RemoteException {
        // The credentials go straight to the action and are neither checked nor logged here.
        return postAction(callback, WeFiRequests.SAVE_REALM_CREDENTIALS, clntId, new SaveRealmCredentialsAction(realm, username, password));
    }

    @Override
    public WeANDSFResults setClientProperty(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, SettingsProperties property, WeFiSettingsData data) throws RemoteException {
        return postAction(callback, WeFiRequests.SET_WEFI_PROPERTY, clntId, new SetClientPropertyAction(property, data));
    }

    @Override
    public WeANDSFResults sendLogFile(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException {
        return postAction(callback, WeFiRequests.SEND_LOG_FILE, clntId, new SendLogFileAction());
    }

    @Override
    public WeANDSFResults setOperationMode(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, ProvisionClientMode operationMode) throws RemoteException {
        // Builds fresh settings data carrying only the client mode. The request is then sent as
        // SET_WEFI_PROPERTY through the same action as setClientProperty, so errors are reported
        // under that request type.
        WeFiSettingsData newData = new WeFiSettingsData();
        newData.setClientMode(operationMode);
        return postAction(callback, WeFiRequests.SET_WEFI_PROPERTY, clntId, new SetClientPropertyAction(SettingsProperties.CLIENT_MODE, newData));
    }

    public WeANDSFResults retrieveNetworkInfo(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId,
                                              WeANDSFWifiInfoRequest wifiNetworkInfo) throws RemoteException {
        // Network info, vicinity search and prioritization actions get the client registry rather
        // than the whole handler.
        return postAction(callback, WeFiRequests.RETRIEVE_NETWORK_INFO, clntId, new RetrieveNetworkInfoAction(m_sdkHndlr.sdkClnts(), wifiNetworkInfo));
    }

    @Override
    public WeANDSFResults searchNetworksInVicinity(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId,
                                                   WeANDSFSearchFilter searchRequest) throws RemoteException {
        return postAction(callback, WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, clntId,
                new SearchNetworksInVicinityAction(m_sdkHndlr.sdkClnts(), searchRequest));
    }


    @Override public WeANDSFResults prioritizeNetworks(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId,
            List<WeANDSFNetworkInfo> networks) throws RemoteException
    {
        return postAction(callback, WeFiRequests.PRIORITIZE_NETWORKS, clntId, new PrioritizeNetworksAction (m_sdkHndlr.sdkClnts(), networks));
    }

    @Override
    public WeANDSFResults updateDataCount(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String apiKey, String counterName, long countToAdd) throws RemoteException {
        // countToAdd and the key are forwarded as given, with no range check here. The action also
        // gets the client id and handler.
        return postAction(callback, WeFiRequests.UPDATE_DATA_COUNT, clntId, new UpdateDataCountAction (clntId,
                m_sdkHndlr, apiKey, counterName, countToAdd));
    }

    @Override
    public WeANDSFResults setMockCellLocation(IWeANDSFCallback callback,
                                              WeFiSdkClientIdentity clntId, WeFiLocation mockLoc)
            throws RemoteException {
        // The mock location goes to the action unchanged after the usual client check.
        return postAction(callback, WeFiRequests.SET_MOCK_CELL_LOCATION, clntId, new SetMockCellLocationAction(mockLoc));
    }


 }
