/*
 * Relays engine events to GUI listeners. Each engine callback stores its payload in a field, then
 * posts a prebuilt task to a Handler. When that task runs, it passes the field's current value to
 * every registered listener. Listeners join through registerActivity, which starts the engine
 * service if no state has arrived yet. They leave through unregisterActivity, by throwing
 * IllegalStateException during a delivery, or on quit. Listener calls happen on the handler's
 * looper thread, while fields are written on the thread that calls the callback. Scan and Wi-Fi
 * state events also decide whether to open the spoc pop-up or a browser for a captive portal.
 */
package com.bratenor.ui.base.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.R;
import com.bratenor.ui.base.dialog.SpocPopupWindowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives engine events and forwards them to the registered GUI listeners
 * through the handler.
 */
public class GuiEventsHandler implements WeFiEventsLstnr {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    /**
     * GuiTask.onRun compares its action name to this value to decide whether to clear every
     * listener after delivery, so no other task may use the same name.
     */
    private static final String QUIT_ACTION = "GuiEventsHandler.onQuit()";

    private Context m_context;
    private String m_wefiVersion;

    /**
     * Latest engine state; null before the first state event and again after onQuit. Tasks read it
     * when they run, not when posted, so three events arriving before the handler runs make three
     * deliveries of the newest state.
     */
    private WeFiExtendedState m_state;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which must already
     * have a Looper or construction throws a RuntimeException.
     */
    private Handler m_handler = new Handler();
    private ArrayList<GuiListener> m_guiListeners = new ArrayList<GuiListener>(); // external GUIs registered

    /**
     * Payload for m_initFailed, written by initFailed just before that task is posted.
     */
    private String m_failedDescription;
    private WeFiEventsInitFailedReason m_failedReason;

    /**
     * Each of these payload fields is written by one callback and read by the matching task when
     * it runs; a later call overwrites a value not yet delivered.
     */
    private WeFiSettingsData m_data;
    private SettingsProperties m_property;
    private List<WeFiDetailedWiFiConf> m_profiles;
    private List<WeANDSFSearchResponse> m_searchResponseList;
    private String m_weFiTechStateObject;
    private String m_sessionsObject;
    private List<String> m_fileList;


    private List<WeFiOpnRealmInfo> m_realmList;

    boolean m_spocPopUpHasBeenShown = false; //Used in order to make sure that spoc Pop is shown just once for session

    /**
     * Must be called before any event that opens a window or starts the engine, because m_context
     * is used unchecked in registerActivity and openSpocPopUp; only the captive-portal path skips
     * a null context.
     */
    public void setAppParams(Context context, String wefiVersion) {
        m_context = context;
        m_wefiVersion = wefiVersion;
    }

    public String getWefiVersion() {
        return m_wefiVersion;
    }

    public WeFiExtendedState getWefiState() {
        return m_state;
    }

    /**
     * calls listener.init and takes charge of its updates
     *
     * @param guiHandlerActivity the activity to be listened to. Usually the view it self.
     */
    public boolean registerActivity(GuiListener guiHandlerActivity) {
        // With a known state the listener is initialised at once; otherwise it gets init later
        // through m_init, when the engine calls init on this handler.
        if(m_state != null){
            // the instance of wefi exists, notify the activity directly
            guiHandlerActivity.init(m_state);
        } else {
            // no engine state yet, start the engine service
            SingleWeFiApp.startEngineService(false, m_context);
            // register again to start receiving events
            GuiSingleWefiApp.getInstance();
        }
        // A listener registered again (startApp reruns onResume) is kept once, so it hears each
        // event once.
        boolean result = m_guiListeners.contains(guiHandlerActivity) || m_guiListeners.add(guiHandlerActivity);
        // Always true: either the listener was already present or ArrayList.add reports success.
        return result;
    }

    /**
     * stops sending updates to the given listener.
     */
    public boolean unregisterActivity(GuiListener guiHandlerActivity) {
        // Returns false when the listener was not registered; since registerActivity never adds
        // duplicates, one removal is enough.
        return m_guiListeners.remove(guiHandlerActivity);
    }

    @Override
    public void onConnectionModeChanged(WeFiExtendedState newState) {
        m_state = newState;
        // The handler runs posts in FIFO order, so listeners see the connection-mode update before
        // the Wi-Fi state update, both carrying the same m_state.
        m_handler.post(m_connectionModeChanged);
        m_handler.post(m_wifiStateChanged);
    }

    @Override
    public void onQuit(WeFiExtendedState newState) {
        LOG.v("GuiEventsHandler:onQuit");
        // Cleared before posting, so state tasks still queued skip their listeners, and a later
        // registerActivity takes the engine-start branch.
        m_state = null;

        // After delivering quit, GuiTask.onRun sees QUIT_ACTION and empties the listener list.
        m_handler.post(new GuiTask(QUIT_ACTION) {
            @Override
            protected void performTask(GuiListener guiListener) {
                guiListener.quit();
            }

        });
    }

    @Override
    public void onScanReceived(WeFiExtendedState newState) {
        if (newState != null && newState.getVisibleAPList() != null) {
            WeFiAPInfo[] apsArray = newState.getVisibleAPList();
            ArrayList<WeFiAPInfo> visibleAps = new ArrayList<WeFiAPInfo>(Arrays.asList(apsArray));
            // Per-access-point logging is built only when level 2 is allowed for the Gui section.
            if (Logger.isLevelAllowed(LogSection.Gui, 2)) {
                LOG.v("Updated visible spots given to adapter:");
                for (WeFiAPInfo ap : visibleAps) {
                    LOG.v(ap.toString());
                }
            }
        }

        // Called even for a null state, which then replaces m_state with null, so the posted scan
        // task skips every listener.
        refreshUI(newState);
        if (newState != null) {
            checkIfSpocPopUpNeeded(newState);
        }
    }

    /**
     * @brief if spoc needs to be approved, check if it wasn't approved and if so notify the user with window.
     * @param newState
     */
    private void checkIfSpocPopUpNeeded(WeFiExtendedState newState){
    	// Only the most important availability counts; SPOC ranked below another availability does
    	// not trigger the pop-up.
    	final WeFiWiFiAvailabilities wifiAvl = newState.getWiFiAvailability().MostImportant();

    	if (wifiAvl == WeFiWiFiAvailabilities.SPOC ){
    		final WeFiWiFiState wifi = newState.getWiFiState();
    		switch (wifi){
    		/**
    		 * The pop-up window appears in state IDLE or SEARCHING - depends on WeFi behaviour at the moment of checking.
    		 * */
    		case IDLE:
            case SEARCHING:
                // The flag limits the pop-up to one per stretch of SPOC availability. Example:
                // SPOC with IDLE shows it; SPOC with SEARCHING next does not; a non-SPOC event
                // resets the flag; a later SPOC with IDLE shows it again.
                if(m_spocPopUpHasBeenShown == false){
                	openSpocPopUp(newState);
                	m_spocPopUpHasBeenShown = true;
                }
            	break;

        	default:
        		LOG.w("GuiEventsHandler.checkIfSpocPopUpNeeded: no state found, default called");
        		break;
    		} // END: SWITCH(wifi)
    	} else {
    		// Resetting the flag here rearms the pop-up for the next time SPOC becomes most
    		// important.
    		if(m_spocPopUpHasBeenShown == true){
    			m_spocPopUpHasBeenShown = false;
    		}
    	}


    }

    /**
     * @Brief opens Spoc pop up window
     * @param newState
     */
    private void openSpocPopUp(WeFiExtendedState newState){
        Intent spocPopupIntent = new Intent(m_context, SpocPopupWindowActivity.class);
        // started from a non-activity context
        spocPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The extra is true while cell data is connected or connecting and false when disconnected
        // or suspended; any other cell state sends no extra at all.
        WeFiCellDataState CellData = newState.getCellState();
        switch (CellData) {
            case CONNECTED:
            case CONNECTING:
                spocPopupIntent.putExtra(m_context.getString(R.string.ExtraForNotifIntent), true);
                break;
            case DISCONNECTED:
            case SUSPENDED:
                spocPopupIntent.putExtra(m_context.getString(R.string.ExtraForNotifIntent), false);
                break;
            default:
                break;
        }
        m_context.startActivity(spocPopupIntent);
    }

    @Override
    public void onServerStateChanged(WeFiExtendedState newState) {
        m_state = newState;
        m_handler.post(m_updateServerState);
    }

    @Override
    public void onWiFiStateChanged(WeFiExtendedState newState) {
        m_state = newState;
        m_handler.post(m_wifiStateChanged);
        // Both checks run directly on the calling thread, not through the handler, so they act on
        // newState even if m_state changes before the posted task runs.
        openBrowserForCaptiveIfNeeded(newState);
        if (newState != null) {
            checkIfSpocPopUpNeeded(newState);
        }
    }

    @Override
    public void init(WeFiExtendedState wefiState) {
        m_state = wefiState;
        // The listener-facing init is queued; the settings update below runs right away on the
        // calling thread.
        m_handler.post(m_init);
        updateInitialSettings();
    }

    /**
     * updates initial gui settings when engine starts
     */
    private void updateInitialSettings() {
        // update log levels:
        int newMinLevel = GuiSingleWefiApp.settingChanger().getMinLogLevel();
        // Log level and crash-server URL are pulled from the settings source here because no
        // onSettingsChange may come at start-up.
        LoggerWrapper.setMinLogLevel(newMinLevel);
        FlowLogger.i("GUI MinLogLevel is ", newMinLevel);

        // update crash server url:
        String crashServer = GuiSingleWefiApp.settingChanger().getCrashServerUrl();
        GuiPrefs.getInstance().setCrashServerUrl(crashServer);
        FlowLogger.i("GUI crash server url is ", crashServer);

    }

    @Override
    public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {
        // The failed-initialisation path still applies the settings, so logging and crash
        // reporting are configured either way.
        m_failedReason = failedReason;
        m_failedDescription = failedDescription;
        m_handler.post(m_initFailed);
        updateInitialSettings();
    }

    @Override
    public void onUGMUpdateFinished(WeFiExtendedState newState) {
        m_state = newState;
        m_handler.post(m_ugmUpdateFinished);
    }

    private void openBrowserForCaptiveIfNeeded(WeFiExtendedState state) {
        // Every condition must hold: a non-null state, a mode other than MONITOR, a context, Wi-Fi
        // in NO_INTERNET, a captive-type internet result, and an active AP marked as captive. The
        // last call assumes getActiveAP returns non-null once the earlier tests pass.
        if (state != null && state.getConnectionMode() != WeFiConnectionModeType.MONITOR && m_context != null &&
               state.getWiFiState() == WeFiWiFiState.NO_INTERNET && isCaptiveInetResult(state) &&
               state.getActiveAP().getIsCaptivePortal() )
        {
            // Of the modes that pass the guard, only FOREIGN opens the browser.
            if (state.getConnectionMode() == WeFiConnectionModeType.FOREIGN) {
                // open the browser so the captive portal page is shown
                String uriStr = "http://www.google.com?t=" + System.currentTimeMillis();
                // The query carries the current time in milliseconds, so each opened address
                // differs from the previous one.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_context.startActivity(intent);
                LOG.d("GuiEventsHandler.onWiFiStateChanged: Foreign connection to captive detected, Browser opened");
            }
        }
    }

    private boolean isCaptiveInetResult(WeFiExtendedState state) {
        final WeFiInternetStatus inetRes = state.getInetRes();
        boolean retVal = true;
        // getInetRes must be non-null, since switching on a null enum throws NullPointerException.
        // Five statuses count as captive; every other value returns false.
        switch(inetRes){
        case WF_CAPTIVE:
        case WF_WISPR_FAILED_LOGIN:
        case WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
        case WF_WISPR_NO_CREDENTIALS:
        case WF_WISPR_WRONG_CREDENTIALS:
            break;
        default:
            retVal = false;
            break;
        }
        return retVal;
    }

    // below here are all the basic implementations like UI refresh etc...

    public void wiFiStateTimeout() {

    }

    /**
     * These public hooks, like wiFiStateTimeout above, do nothing in this class.
     */
    public void onlyCaptivesDialog() {

    }

    public void engineWaiting() {
    }

    public void engineWaitingComplete() {
    }

    @Override
    public WeFiEventsLstnrType getType() {
        // The fixed GUI type is what equals and hashCode compare.
        return WeFiEventsLstnrType.GUI;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on getType, which returns GUI here, so any two GuiEventsHandler
        // instances, subclasses included, compare equal unless a subclass overrides getType.
        boolean retVal = false;
        if (this == obj) {
            retVal = true;
        } else if (!(obj instanceof GuiEventsHandler)) {
            retVal = false;
        } else {
            GuiEventsHandler toComp = (GuiEventsHandler) obj;
            retVal = getType().equals(toComp.getType());
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        final int PRIME = 17;
        // 31 * 17 = 527, so the hash is 527 plus the ordinal of the type, which matches equals
        // because both depend only on getType.
        int result = 31 * PRIME + getType().ordinal();
        return result;
    }

    // stores the new state and notifies the listeners of a scan update
    private void refreshUI(WeFiExtendedState newState) {
        // This is the shared path for scan and most cell events; all of them notify listeners
        // through scanUpdated.
        m_state = newState;
        m_handler.post(m_scanUpdated);
    }

    @Override
    public void onCellDataActivityChanged(WeFiExtendedState newState) {
        /**
         * an internal cellular info that is not presented by gui so far
         */
    }

    @Override
    public void onCellDataStateChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onCellPhoneTypeChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onCellTypeChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onCellServiceStateChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onWiMaxtateChanged(WeFiExtendedState state) {
        refreshUI(state);
    }

    @Override
    public void onScreenStateChanged(WeFiExtendedState newState) {

    }

    @Override
    public void onAirplaneModeChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess) {
        // Only stored; no listener is notified of the connect result, but the next posted state
        // task delivers this state.
        m_state = newState;
    }

    @Override
    public void onNewLocationFoundEvent(WeFiExtendedState state) {
        // nothing to do
    }

    @Override
    public void onCellIdChangedEvent(WeFiExtendedState state) {
        // nothing to do
    }

    @Override
    public void onCellLacChangedEvent(WeFiExtendedState state) {
        // nothing to do
    }

    @Override
    public void onCellSidChangedEvent(WeFiExtendedState state) {
        // nothing to do
    }

    @Override
    public void onCellSignalStrengthChanged(WeFiExtendedState newState) {
        refreshUI(newState);
    }

    @Override
    public void onConnectedPeersResult(WeFiExtendedState state) {
        // nothing to do
    }

    @Override
    public void onLatencyMeasurementResult(WeFiExtendedState state, WeFiDataConnectionType conType) {
        // nothing to do
    }

    @Override
    public void onFirstRunAfterCrash(WeFiExtendedState mState) {
        //nothing to do
    }

    @Override
    public void onMeasurement(WeFiExtendedState mState, WeFiDataConnectionType mMeasuredInterface) {
        // nothing to do
    }

    @Override
    public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance, long version,
                                      String title, String description, int sizeInBytes) {
        // nothing to do
    }

    //on settings change should notify activity:
    @Override
    public void onSettingsChange(WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData data) {
        m_state = newState;
        m_property = property;
        m_data = data;
        // Posted before the logger and crash-URL updates below, which run immediately on the
        // calling thread. property and data must be non-null here because equals and the getters
        // are called on them.
        m_handler.post(m_onSettingsChange);
        // ALL_SETTINGS satisfies both checks, so it updates the log level and the crash-server
        // URL.
        if (property.equals(SettingsProperties.LOG_LEVEL) ||
            property.equals(SettingsProperties.ALL_SETTINGS)){
            // update logger if needed
            int newMinLevel = data.getLogLevel();
            LoggerWrapper.setMinLogLevel(newMinLevel);
            LOG.i("GUI logLevel was changed to ", newMinLevel);
        }

        if (property.equals(SettingsProperties.CRASH_SERVER_URL) ||
            property.equals(SettingsProperties.ALL_SETTINGS)) {
            // update crash server url:
            String crashServer = data.getCrashServerUrl();
            GuiPrefs.getInstance().setCrashServerUrl(crashServer);
            LOG.i("GUI crash server url was changed to ", crashServer);
        }

    }

    @Override
    public void onDataAvailableChanged(WeFiExtendedState state) {
        refreshUI(state);
    }

    @Override
    public void onBatteryStateChanged(WeFiExtendedState state) {
        // nothing
    }

    @Override
    public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] changedProfiles) {
        // nothing
    }

    @Override
    public void onApAffinityChanged(WeFiExtendedState state, WeFiApAffinity newAffinity) {
        //nothing
    }

    @Override
    public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state) {
        // nothing
    }

    @Override
    public void onCommCacheDowloadStart() {
        // nothing
    }

    @Override
    public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {
        // nothing
    }

    @Override
    public void CommCache_OnDowloadComplete(String fileName, String fullPath, String httpResultStr) {
        // nothing
    }

    /**
     * Realm list was updated
     */
    @Override
    public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
        m_realmList = realmList;
        // List payloads are passed to listeners as received, with no null check, unlike the state
        // tasks.
        m_handler.post(m_realmListUpdate);
    }

    @Override
    public void onSearchResponse(List<WeANDSFSearchResponse> serchResponseList) {
        m_searchResponseList = serchResponseList;
        m_handler.post(m_getSearchResponseList);
    }

    @Override
    public void onGetWeFiTechState(String weFiTechState) {
        m_weFiTechStateObject = weFiTechState;
        m_handler.post(m_getWeFiTechState);
    }

    @Override
    public void onGetSessions(String sessions) {
        m_sessionsObject = sessions;
        m_handler.post(m_getSessionsList);
    }

    @Override
    public void onGetFileList(List<String> fileList) {
        m_fileList = fileList;
        m_handler.post(m_getFileList);
    }

    @Override
    public void onAppTrafficMeasurement(WeFiExtendedState state) {
        // nothing
    }

    @Override
    public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
        m_profiles = profiles;
        m_handler.post(m_getProfileList);

    }

    /**
     * Base for every posted task. It delivers one event to each listener and prunes listeners that
     * fail. The null first argument is passed unchanged to WeFiRunnable.
     */
    private abstract class GuiTask extends WeFiRunnable
    {
        public GuiTask(String actionName)
        {
            super(null, actionName);
        }


        @Override
        public void onRun() {
            // Failed listeners are collected and removed after the loop, because removing from
            // m_guiListeners while iterating it would throw ConcurrentModificationException.
            ArrayList<GuiListener> deadList = new ArrayList<GuiListener>();
            for (GuiListener guiListener : m_guiListeners) {
                try {
                    LOG.d("GuiTask:guiListener=", guiListener.getClass().getName());
                    performTask(guiListener);
                } catch (IllegalStateException e) {
                    // if this activity is dead, remove it.
                    LOG.i("Removing dead listener: ", guiListener);
                    // Only IllegalStateException marks a listener as dead; the remaining listeners
                    // still receive the event.
                    deadList.add(guiListener);
                } catch (Throwable t) {
                    // Any other failure is logged, and the listener stays registered for later
                    // events.
                    LOG.e(Log.getStackTraceString(t));
                }
            }
            // Quit drops every listener, not only the failed ones.
            if (QUIT_ACTION.equals(getActionName())) {
                m_guiListeners.clear();
            } else {
                if (deadList.size() > 0) {
                    for (GuiListener guiListener : deadList) {
                        m_guiListeners.remove(guiListener);
                    }
                }
            }
        }

        protected abstract void performTask(GuiListener guiListener);
    }

    /**
     * Each state task, including this one, skips delivery while m_state is null, which holds after
     * onQuit or a null-state refresh.
     */
    final Runnable m_scanUpdated =
            new GuiTask("GuiEventsHandler.m_scanUpdated") {
                @Override
                protected void performTask(GuiListener guiListener) {
                    if (m_state != null) {
                        guiListener.scanUpdated(m_state);
                    }
                }
            };

    /**
     * No null check here: listeners receive m_state exactly as set by the latest init or other
     * state event.
     */
    final Runnable m_init = new GuiTask("GuiEventsHandler.m_init") {
        @Override
        protected void performTask(GuiListener guiListener) {
            guiListener.init(m_state);
        }
    };

    final Runnable m_initFailed = new GuiTask("GuiEventsHandler.m_initFailed") {
        @Override
        protected void performTask(GuiListener guiListener) {
            guiListener.initFailed(m_failedReason, m_failedDescription);
        }
    };

    final Runnable m_updateServerState = new GuiTask("m_updateServerState") {
        @Override
        protected void performTask(GuiListener guiListener) {
            if (m_state != null) {
                guiListener.serverStateChanged(m_state);
            }
        }
    };

    final Runnable m_onSettingsChange = new GuiTask("m_onSettingsChange") {
        @Override
        protected void performTask(GuiListener guiListener) {
            if (m_state != null) {
                guiListener.onSettingsChange(m_state, m_property, m_data);
            }
        }
    };

    /**
     * called on ugm update finish
     */
    final Runnable m_ugmUpdateFinished = new GuiTask("GuiEventsHandler.m_ugmUpdateFinished") {
        @Override
        protected void performTask(GuiListener guiListener) {
            if ( m_state != null ){
                guiListener.onUGMUpdateFinished(m_state);
            }
        }
    };

    /**
     * when connection mode changed received
     */
    final Runnable m_connectionModeChanged = new GuiTask("GuiEventsHandler.m_connectionModeChanged") {
        @Override
        protected void performTask(GuiListener guiListener) {
            if ( m_state != null ){
                guiListener.connectionModeChanged(m_state);
            }
        }
    };

    /**
     * when wifi state changed received
     */
    final Runnable m_wifiStateChanged = new GuiTask("GuiEventsHandler.m_UpdateGUIState") {
        @Override
        protected void performTask(GuiListener guiListener) {
            if ( m_state != null ){
                guiListener.wifiStateChanged(m_state);
            }
        }
    };

    final Runnable m_realmListUpdate = new GuiTask("GuiEventsHandler.m_realmListUpdate") {
        @Override
        protected void performTask(GuiListener guiListener) {
            guiListener.onRealmListUpdate(m_realmList);
        }
    };

    final Runnable m_getSearchResponseList = new GuiTask("GuiEventsHandler.m_getSearchResponseList") {
        @Override
        protected void performTask(GuiListener guiListener) {
            guiListener.onSearchResponse(m_searchResponseList);
        }
    };

    final Runnable m_getWeFiTechState = new GuiTask("GuiEventsHandler.m_getWeFiTechState") {
        @Override
        protected void performTask( GuiListener guiListener ) {
            guiListener.onGetWeFiTechState( m_weFiTechStateObject );
        }
    };

    final Runnable m_getSessionsList = new GuiTask("GuiEventsHandler.m_getSessionsList") {
        @Override
        protected void performTask( GuiListener guiListener ) {
            guiListener.onGetSessionsList( m_sessionsObject );
        }
    };

    final Runnable m_getFileList = new GuiTask("GuiEventsHandler.m_getFileList") {
        @Override
        protected void performTask( GuiListener guiListener ) {
            guiListener.onGetFileList( m_fileList );
        }
    };

    /**
     * The profile list is delivered as stored by onGetProfilesList, possibly null.
     */
    final Runnable m_getProfileList = new GuiTask("GuiEventsHandler.m_getProfileList") {
        @Override
        protected void performTask( GuiListener guiListener ) {
            guiListener.onGetProfilesList( m_profiles );
        }
    };
}
