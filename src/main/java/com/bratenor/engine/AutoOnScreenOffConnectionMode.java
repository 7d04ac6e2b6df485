/*
 * Handles engine events while the display is off, in an automatic connection mode that mostly
 * stays passive: the server-talker, cell, settings and statistics callbacks do nothing, and a
 * scan's proposed connection is only logged. When an internet test finishes on a connected Wi-Fi
 * link, it either disables and drops the network or passes the active access point to
 * postSuccessConnect. A screen-on event requests a switch to AutoOnScreenOnConnectionMode.
 * Association and IP-acquisition steps are checked against the previous mode so that connections
 * starting after the screen went off get logged. All of this works through m_engnCtx from
 * BaseConnectionMode for OS state, the AP manager and mode switching.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.srvr.TServerTalkerResult;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;

/**
 * Manages the connectivity when the device screen is off. Once the screen is
 * turned on, this connection mode switches to
 * {@link AutoOnScreenOnConnectionMode}.
 */
public class AutoOnScreenOffConnectionMode extends BaseConnectionMode {

    public AutoOnScreenOffConnectionMode(EngineContext engnCtx) {
        super(engnCtx);
    }

    @Override
    protected void doModeSwitch(EngineContext engnCtx) {
        // If you see this exception, it means something went wrong: this mode
        // was entered while the screen is on.
        boolean screenIsOn = engnCtx.osState().screenIsOn();
        // The screen-on sanity report is raised only when the logger's minimum level is 4 or
        // below; at higher levels, entering this mode with the screen on passes silently.
        if (screenIsOn && LoggerWrapper.getMinLogLevel() <= 4) {
            ErrorReportsMngr
                    .developerForcedError(new Exception("AutoOnScreenOffConnectionMode screen is on"));
        }
    }

    @Override
    public WeFiConnectionModeType type() {
        return WeFiConnectionModeType.AUTO_ON_SCRN_OFF;
    }

    @Override
    protected boolean doMeasurementsWhenNoInternet() {
        // Returning true opts this mode in to the base class's measurement behaviour when there is
        // no internet.
        return true;
    }


    @Override
    public void onScreenStateChanged(OSState newState) {
        boolean screenOn = newState.screenIsOn();
        // Did the screen power on
        if (screenOn) {
            //回退到开屏的状态
            m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx, true));
            // measurementCheck runs from this instance right after the new mode is requested. A
            // screen-off event falls through with no action.
            measurementCheck();
        }
    }

    @Override
    public void onCellTypeChanged(OSState newState) {
    }

    @Override
    public void onCellDataActivityChanged(OSState newState) {
    }

    @Override
    public void onCellPhoneTypeChanged(OSState newState) {

    }

    @Override
    public void onCellServiceStateChanged(OSState newState) {

    }

    @Override
    public void onUserPresentReceived() {
    }

    @Override
    public void ServerTalker_OnDownloadedVersionNoLongerAvailable() {
    }

    @Override
    public void ServerTalker_OnBackgroundScanInterval(int milliSeconds) {
    }

    @Override
    public void ServerTalker_OnBandwidthUrl(String bandwidthUrl) {
    }

    @Override
    public void ServerTalker_OnFinalResult(TServerTalkerResult result) {

    }

    @Override
    public void ServerTalker_OnLogConfig(int maxLogFileBytes, long logSpaceLimit) {
    }

    @Override
    public void ServerTalker_OnNewSessionId(String newSessionId) {
    }

    @Override
    public void ServerTalker_OnNewVersionAvailable(String version, long versionSize,
                                                   TUpdateImportance importance, String downloadUrl,
                                                   String expectedDataChecksum, int priority) {
    }

    @Override
    public void ServerTalker_OnVersionDownloadCompleted(boolean status) {
    }

    @Override
    public void ServerTalker_OnVersionDownloadProgress(int progressInPercents) {
    }

    @Override
    public void ServerTalker_OnVersionDownloadSizeFound(int totalBytes) {
    }

    @Override
    public void ServerTalker_OnVersionDownloadStart() {
    }

    @Override
    public void ServerTalker_OnLatencyHost(String latencyHost) {
    }

    @Override
    public void ServerTalker_OnScanInterval(int milliSeconds) {
    }

    @Override
    public void ServerTalker_OnCommercialRequest(String divOnMain, boolean isDiv) {
    }

    @Override
    public void onInternetTestResults(AccessPointItf currentAp, WeFiInternetStatus inetRes) {
        super.onInternetTestResults(currentAp, inetRes);
        // The shared base handling runs first, and only then this mode's keep-or-drop decision.
        onInternetTestResult(inetRes);
    }

    protected void onInternetTestResult(WeFiInternetStatus inetRes) {
        // Disconnect from the spot, if needed.
        boolean connected = (m_engnCtx.osState().wifiState() == WiFiState.CONNECTED);
        // If Wi-Fi is not in the CONNECTED state, the test result is ignored entirely.
        if (connected) {
            boolean needToDisconnect = false;
            AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
            boolean isHomeSpot = TUserPreference.UPRF_HOMESPOT.equals(activeAp
                    .GetUserPreference());
            boolean internetVerified = WeFiInternetStatus.WF_INTERNET_VERIFIED.equals(inetRes);
            // A verified result always keeps the link. Otherwise the link is kept only for a home
            // spot. For example, a non-home network whose test returned anything other than
            // WF_INTERNET_VERIFIED is disconnected, while the same result on a home spot still
            // reaches postSuccessConnect.
            if (!internetVerified && !isHomeSpot) {
                needToDisconnect = true;
            }

            if (needToDisconnect) {
                // Disable the network so it won't be used again
                WiFiCommands wCmds = OsObjects.factory().wifiCmds();
                LOG.d("OnConnect: disconnecting");
                wCmds.disableNetworkAndDisconnect();
            } else {
                postSuccessConnect(activeAp);
            }
        }
    }

    @Override
    public void ApMgr_ShouldDisconnectFromSpot() {
    }

    @Override
    public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf opaque) {
        // Returning null here and below means this mode attaches no opaque data to BSSIDs or
        // shared SSID entries.
        return null;
    }

    @Override
    public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid,
                                                 TEncMode encMode, WfUnknownItf opaque) {
        return null;
    }
    @Override
    public void onSettingsChanged(SettingsProperties changedProperty, WeFiSettingsData data) {
    }

    @Override
    public void sendStatisticsEvent(WeFiStatEventsITF statEvent) {
    }
    
    // Checks if the connection was initiated by unexpected, unwanted code.
    private void checkUnexpectedConnection() {
        try {
            boolean screenIsOff = !m_engnCtx.osState().screenIsOn();
            // prevConnMode() is used without a check. Any throwable raised here, or by the process
            // listing, is caught below and sent to error reports, so the connection step that
            // called this check carries on.
            boolean isPrevAutoOnScreenOn = (m_engnCtx.prevConnMode().type() == WeFiConnectionModeType.AUTO_ON_SCRN_ON);

            // If screen is off, and the previous mode was OnScreenOn,
            // log a warning with the running processes
            if (screenIsOff && isPrevAutoOnScreenOn) {
                // The list of running processes goes into the warning to help show which process
                // started the connection.
                StringBuilder sb = SingleServiceContext.getInstance().getRunningProcesses();
                LOG.w("Unexpected connection attempt detected! ", sb.toString());
            }
        } catch (Throwable th) {
            ErrorReportsMngr.errorReport(th);
        }
    }

    @Override
    protected void onAssociating() {
        super.onAssociating();
        // The base handling runs before the check, so the check only adds logging on top of the
        // normal association flow. The same order applies when obtaining an IP.
        checkUnexpectedConnection();
    }

    @Override
    protected void onObtainingIp() {
        super.onObtainingIp();
        checkUnexpectedConnection();
    }

    @Override
    public void onNewScanArrived(ConnPickerItemItf nextConn) {
        // This mode never acts on a scan's pick. A non-null pick is logged at error level together
        // with the runtime class name, which may be a subclass; a null pick is silent.
        if (nextConn != null) {
            LOG.e("NextConn is ", nextConn, " but mode is ", getClass().getName());
        }
    }
}
