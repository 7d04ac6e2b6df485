/*
 * Turns Android Wi-Fi broadcasts into a resolved Wi-Fi state and BSSID held in the shared
 * OsContext, and tells the OS listener about changes. getWiFiParams combines the supplicant state
 * with the driver's Wi-Fi state into a BroadcastWiFiData. setStateIfNew drops repeats of the last
 * resolved data and runs foreign-connection detection on connecting states. setExtraData
 * normalises a state, inserts an ENABLING step when Wi-Fi returns from disabled, and commits
 * through setBssidAndWiFiState. That commit can hold back a CONNECTED event until the gateway or
 * DNS answers. The CONNECTED check reads the last resolved data, so setStateIfNew must store an
 * event before setBssidAndWiFiState can commit CONNECTED.
 */
package com.bratenor.engine.os.events;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

abstract class EventReceiver extends WeFiBroadcastReceiver
{
    /**
     * Host looked up by dnsResolveWeFiFail after a failed gateway ping; a successful lookup lets a
     * CONNECTED commit go through.
     */
    private final static String RESOLVE_ADDRESS = "www.resolve-check.example";
    /**
     * Window in ms, measured from the last time CONNECTED was stored as resolved, during which the
     * ping and DNS tests run; once 5 s have passed, CONNECTED is committed without tests.
     */
    private final static long MAX_TIME_FOR_PING_TEST = 5000;
    /**
     * checkForeignConnection skips detection for 20 s after the last ENABLING mark set by
     * setStateIfNew.
     */
    private final static long MIN_FOREIGN_TIME_AFTER_ENABLING = 20000;
    /**
     * Same 20 s guard, measured from the last screen-on time kept in the context.
     */
    private final static long MIN_FOREIGN_TIME_AFTER_SCREEN_ON = 20000;

    /**
     * Shared state used by every method here: last resolved data, OS state, last connect request,
     * last attempted MAC, timing marks and the ignore-next-foreign flag.
     */
    protected OsContext m_osCtx;

    public EventReceiver(OsContext osCtx, String action, PoolExecutor pool)
    {
        super(action, pool);
        this.m_osCtx = osCtx;
    }

    /**
     * Returns true only when currData is a new, non-ignored event; dropped events still refresh
     * the resolved-event time and may refresh the enabling mark.
     */
    protected boolean setStateIfNew(BroadcastWiFiData currData)
    {
        boolean result = true;
        {
            // The driver's DISABLED or DISABLING state overrides whatever the broadcast carried,
            // so a late connect event during shutdown is stored as the disabled state.
            WiFiCommands wCmds = OsObjects.factory().wifiCmds();
            WiFiState currWifiState = wCmds.getWiFiState();
            if (currWifiState == WiFiState.DISABLED || currWifiState == WiFiState.DISABLING)
            {
                currData.setWifiState(currWifiState);
            }
        }
        // An event is dropped when it is already flagged as ignored or equals the last resolved
        // data; with no previous data nothing is dropped, so the first event always becomes the
        // baseline.
        if (m_osCtx.getLastResolvedWiFiData() != null &&
                (currData.ignoreThisEvent() ||
                    m_osCtx.getLastResolvedWiFiData().equals(currData))) {
            currData.ignoreThisEvent(true);
        } else {
            // When there is no previous data, even an event flagged as ignored is stored here, so
            // later comparisons have something to compare with.
            m_osCtx.setLastResolvedWiFiData(currData);
            if (!currData.ignoreThisEvent()) {
                if(currData.wifiState()== WiFiState.CONNECTED) {
                    // This timestamp bounds the ping window in startedWaitForGatewayAndDns.
                    m_osCtx.setLastConnectResolvedTime(System.currentTimeMillis());
                }
                // Foreign detection runs only for ASSOCIATING, OBTAINING_IPADDR or CONNECTED.
                if (m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.ASSOCIATING || m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.OBTAINING_IPADDR
                        || m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.CONNECTED)
                    checkForeignConnection();
            }
        }
        // Reads the stored data, which equals currData or was left unchanged by a dropped event;
        // an ENABLING state restarts the 20 s foreign-detection guard.
        if (m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.ENABLING)
        {
            m_osCtx.setLastEnablingTimeNow();
        }
        m_osCtx.setLastResolvedEventTime(System.currentTimeMillis());
        // Example: a second identical CONNECTED event gets the ignore flag at the equality check,
        // so false is returned.
        return (currData.ignoreThisEvent() ? false : result);
    }

    /**
     * Picks the configured profile that differs from the last connect request and, when one is
     * found, records its SSID and BSSID as the new request. Both SSIDs are quoted first, because
     * WifiConfiguration.SSID stores names in double quotes.
     */
    private WifiConfiguration checkForeignConnectionByProfile()
    {
        WifiConfiguration foundProf = null;
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        String qutedLastSsid = m_osCtx.lastConnectRequest();
        if (qutedLastSsid != null)
        {
            qutedLastSsid = TextUtil.convertToQuotedString(qutedLastSsid);
        }

        String qutedCnctdSsid =null;
        {
            String cnctdSsid = wCmds.getConnectedSSID();
            if(cnctdSsid != null)
            {
                qutedCnctdSsid = TextUtil.convertToQuotedString(cnctdSsid);
            }
        }
        WifiConfiguration currProf = null;
        String currPSsid = null;
        WifiConfiguration highestPriorityEnabledProf = null;
        String highPSsid = null;
        WifiConfiguration lastProf = null;
        String lastPSsid = null;
        int enabledCount = 0;

        // In one pass the loop tracks the enabled count, the highest-priority enabled profile, the
        // enabled profile matching the last request and the enabled profile matching the connected
        // SSID. On equal priority the earlier profile stays, because only a strictly higher
        // priority replaces it.
        List<WifiConfiguration> profs = wCmds.getConfiguredNets();
        for (WifiConfiguration prof : profs)
        {
            if (prof.status == WifiConfiguration.Status.ENABLED)
            {
                ++enabledCount;
                if (highestPriorityEnabledProf == null)
                    highestPriorityEnabledProf = prof;
                else if (prof.priority > highestPriorityEnabledProf.priority)
                {
                    highestPriorityEnabledProf = prof;
                }
                highPSsid = highestPriorityEnabledProf.SSID;
            }
            if (prof.status == WifiConfiguration.Status.ENABLED && TextUtils.equals(prof.SSID, qutedLastSsid))
            {
                lastProf = prof;
                lastPSsid = lastProf.SSID;
            }
            if (prof.status == WifiConfiguration.Status.ENABLED && TextUtils.equals(prof.SSID, qutedCnctdSsid))
            {
                currProf = prof;
                currPSsid = currProf.SSID;
            }

            // A CURRENT profile wins outright, and the break means later profiles are not counted
            // in enabledCount or the priority search.
            if(prof.status == WifiConfiguration.Status.CURRENT)
            {
                currProf = prof;
                currPSsid= currProf.SSID;
                break;
            }
        }
        WifiConfiguration bestCandidateProf = highestPriorityEnabledProf;

        LOG.d("checkForeignConnectionByProfile: curr=", currPSsid, ", high=", highPSsid, ", last=", lastPSsid);
        // With a current profile, it is foreign when its SSID differs from the last request.
        // Without one, the highest-priority enabled profile is taken as the likely target.
        // Example: request "A", current "B" gives B; current "A" gives none; no request at all
        // makes any current profile foreign.
        if (currProf != null && !TextUtils.equals(currProf.SSID,qutedLastSsid))
            foundProf = currProf;
        else if (currProf == null && enabledCount > 0 && !TextUtils.equals(bestCandidateProf.SSID,qutedLastSsid))
            foundProf = bestCandidateProf;
        if (foundProf != null)
        {
            LOG.d("checkForeignConnectionByProfile: found foreign profile=" + foundProf.SSID,
                  ", status=" + WiFiCmdsImpl.statusToString(foundProf),
                  ", m_lastConnectRequest=", m_osCtx.lastConnectRequest());

            // Stored without quotes, since the next check adds the quotes again before comparing.
            m_osCtx.setLastConnectRequest(TextUtil.removeDoubleQuotes(foundProf.SSID));
            m_osCtx.setLastKnownAttemptedMac(foundProf.BSSID);   // Might be null (if didn't try this spot yet)
        }
        else
        {
            LOG.d("checkForeignConnectionByProfile: didn't find foreign profile, m_lastConnectRequest=", m_osCtx.lastConnectRequest());
        }
        return foundProf;
    }

    /**
     * Returns true when a connection to a network other than the last requested one was detected
     * and handed to ForeignConnectionRnbl. Detection is skipped inside the enabling and screen-on
     * guard windows.
     */
    private boolean checkForeignConnection()
    {
        boolean isForeignConAtmpt = false;
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();

        // In case we just went Enabling (Wifi turned on) we want to ignore the foreign connection
        // detection so we won't make foolish mistakes like reporting users on not executed spot
        // connection attempts
        if (MIN_FOREIGN_TIME_AFTER_ENABLING > m_osCtx.timePassedFromlastEnabling())
        {
            LOG.i("Skipped foreign check, time passed from last enabling time = ",
                m_osCtx.timePassedFromlastEnabling(), ", Min time = ", MIN_FOREIGN_TIME_AFTER_ENABLING);
        }
        else if (MIN_FOREIGN_TIME_AFTER_SCREEN_ON > m_osCtx.timePassedFromlastScreenOn())
        {
            LOG.i("Skipped foreign check, time passed from last screen on = ",
                m_osCtx.timePassedFromlastScreenOn(), ", Min time = ", MIN_FOREIGN_TIME_AFTER_SCREEN_ON);
        }
        else
        {
            // Holds the connected SSID from getConnectedSSID. lastConnectRequest is captured
            // before the profile check overwrites it, so the debug toast can show old -> new.
            String currBssid = wCmds.getConnectedSSID();
            String lastConnectRequest = m_osCtx.lastConnectRequest();
            LOG.ds("checkForeignConnection: currBssid=", currBssid,
                    ", m_lastConnectRequest=", lastConnectRequest,
                    ", m_lastKnownAttemptedMac=", m_osCtx.lastKnownAttemptedMac(), " " );
            boolean contradiction = false;
            if (isForeignConAtmpt == false)
            {
                if (contradiction)
                {
                    isForeignConAtmpt = true;
                    m_osCtx.setLastConnectRequest(currBssid);
                    Bssid foreignBssid = wCmds.getConnectedBSSID();
                    m_osCtx.setLastKnownAttemptedMac(null);
                    if (foreignBssid != null)
                    {
                        m_osCtx.setLastKnownAttemptedMac(foreignBssid.toString());
                    }
                }
                else
                {
                    // Besides returning a profile, this call rewrites the last connect request and
                    // last attempted MAC in the context.
                    if (checkForeignConnectionByProfile() != null)
                    {
                        isForeignConAtmpt = true;
                    }
                }

                if (isForeignConAtmpt)
                {
                    // One-shot suppression: setBssidAndWiFiState raises the flag on DISABLED,
                    // DISABLING or ENABLING and clears it on CONNECTED, so the first detection
                    // after a Wi-Fi toggle is swallowed and the flag is reset.
                    if (m_osCtx.getIgnoreNextForeign())
                    {
                        isForeignConAtmpt = false;
                        m_osCtx.setIgnoreNextForeign(false);
                    }
                }
                if (isForeignConAtmpt)
                {
                    try
                    {
                        {
                            // Now holds the foreign SSID written by the profile check.
                            String foreignSsid = m_osCtx.lastConnectRequest();
                            SingleWeFiApp.debugToast(true, "Foreign: ", lastConnectRequest, " -> ", foreignSsid);
                            Bssid foreignMac = null;
                            // The stored MAC can be null when the matched profile had no BSSID;
                            // the report then carries a null MAC.
                            if (m_osCtx.lastKnownAttemptedMac() != null)
                                foreignMac = Bssid.FromString(m_osCtx.lastKnownAttemptedMac());
                            ForeignConnectionRnbl foreignConnectionRnbl = new ForeignConnectionRnbl(m_osCtx,
                                    foreignSsid, foreignMac);
                            // The report runs on the thread pool rather than inside this broadcast
                            // handling.
                            foreignConnectionRnbl.submitOnThreadPool();
                      }
                    }
                    catch (Exception e)
                    {
                        // A failure here, such as parsing the stored MAC, is reported, but the
                        // method still returns true.
                        ErrorReportsMngr.errorReport(e, currBssid, ", ", m_osCtx.lastKnownAttemptedMac());
                    }
                }
            }
        }
        return isForeignConAtmpt;
    }

    /**
     * Applies one data object: it refreshes network info, normalises the state, inserts a skipped
     * ENABLING step and commits. Every Throwable is caught and logged, so an exception from
     * resolveBssid drops the event, although an inserted ENABLING may already have been committed.
     */
    public void setExtraData(BroadcastWiFiData extraData)
    {
        try
        {
            m_osCtx.setNetworksInfo();
            WiFiState newState = resolveWiFiState(extraData.wifiState());

            notifyEnablingIfSkipped(newState);
            setBssidAndWiFiState(newState, extraData.bssid());
        }
        catch (Throwable e)
        {
            SingleWeFiApp.debugToast(false, e.getMessage());
            LOG.e(Log.getStackTraceString(e));
        }
    }

    /**
     * UNKNOWN falls back to the current OS state. OBTAINING_IPADDR that does not follow
     * ASSOCIATING or OBTAINING_IPADDR becomes ASSOCIATING. Example: DISCONNECTED then
     * OBTAINING_IPADDR gives ASSOCIATING, and the next OBTAINING_IPADDR passes unchanged because
     * the OS state is now ASSOCIATING.
     */
    private WiFiState resolveWiFiState(WiFiState givenState)
    {
        WiFiState retVal = givenState;
        if (retVal == WiFiState.UNKNOWN)
        {
            retVal = m_osCtx.osState().wifiState();
        }
        if ( retVal == WiFiState.OBTAINING_IPADDR &&
                m_osCtx.osState().wifiState() != WiFiState.ASSOCIATING && m_osCtx.osState().wifiState() != WiFiState.OBTAINING_IPADDR )
        {
            retVal = WiFiState.ASSOCIATING;
            LOG.d("WiFiState was intentialy converted to ASSOCIATING from OBTAINING_IPADDR in order to start the spot connection report with ASSOCIATING state");
        }
        // in case we get ASSOCIATING event after OBTAINING_IPADDR don't convert this event to ASSOCIATING.
        // as this is not phase back in connectivity
        else if  ( retVal == WiFiState.ASSOCIATING && m_osCtx.osState().wifiState() == WiFiState.OBTAINING_IPADDR )
        {
            retVal = WiFiState.OBTAINING_IPADDR;
            LOG.d("WiFiState was intentialy converted to OBTAINING_IPADDR from ASSOCIATING in order not to go back a phase in the connectivity.");
        }
        return retVal;
    }

    /**
     * When the OS state is DISABLED or DISABLING and newState is any state other than DISABLED,
     * DISABLING or ENABLING, ENABLING is committed first with no BSSID. Example: DISABLED followed
     * by DISCONNECTED produces ENABLING, then DISCONNECTED, and notifyNewState marks the
     * empty-scan count for ENABLING.
     */
    protected void notifyEnablingIfSkipped(WiFiState newState) throws Exception
    {
        boolean lastStateIsDisabled = false;
        if( (m_osCtx.osState().wifiState() == WiFiState.DISABLED || m_osCtx.osState().wifiState() == WiFiState.DISABLING) )
        {
            lastStateIsDisabled = true;
        }
        boolean shouldEnable =true;
        if( (newState == WiFiState.DISABLED || newState == WiFiState.DISABLING || newState == WiFiState.ENABLING) )
        {
            shouldEnable = false;
        }
        if(lastStateIsDisabled && shouldEnable)
            setBssidAndWiFiState(WiFiState.ENABLING,	null);
    }

    /**
     * Commits a state and BSSID into the OS state and notifies, but only when one of them changed.
     * A CONNECTED request is aborted unless the last resolved data is CONNECTED too; the gateway
     * retry relies on the same check.
     */
    protected void setBssidAndWiFiState(WiFiState newState, Bssid givenBssid) throws Exception
    {
        if (WiFiState.CONNECTED.equals(newState) && !WiFiState.CONNECTED.equals(
                m_osCtx.getLastResolvedWiFiData().wifiState()))
        {
            LOG.i("Current real state is: ", m_osCtx.getLastResolvedWiFiData().wifiState(),
                    " aborting CONNECTED event");
            return;
        }
        // Sets the one-shot flag read by checkForeignConnection.
        if (newState == WiFiState.DISABLED || newState == WiFiState.DISABLING || newState == WiFiState.ENABLING)
            m_osCtx.setIgnoreNextForeign(true);
        if (newState == WiFiState.CONNECTED)
            m_osCtx.setIgnoreNextForeign(false);
        WiFiState resolvedWiFiState = m_osCtx.osState().wifiState();
        Bssid resolvedBssid = m_osCtx.osState().activeBssid();
        boolean stateChanged = false;
        // A null newState keeps the current state and only the BSSID can change.
        if (newState != null && !newState.equals(m_osCtx.osState().wifiState()))
        {
            resolvedWiFiState = newState;
            stateChanged = true;
        }
        Bssid bssid;
        // resolveBssid throws when a connecting state has no BSSID at all; setExtraData catches
        // that.
        bssid = resolveBssid(resolvedWiFiState, givenBssid);
        // The same reference, including both null, means no change. A null BSSID against a
        // non-null active one is a change; otherwise equals decides.
        if (bssid != m_osCtx.osState().m_activeBssid &&
            (bssid == null && m_osCtx.osState().m_activeBssid != null ||
                !bssid.equals(m_osCtx.osState().m_activeBssid)))
        {
            resolvedBssid = bssid;
            stateChanged = true;
        }
        if (stateChanged)
        {
            // When a gateway wait starts, nothing is committed now. The timer calls this method
            // again later with the same arguments, and the OS state keeps its previous value until
            // then.
            if (startedWaitForGatewayAndDns(resolvedWiFiState, resolvedBssid) == false)
            {
                // The OS state fields are written directly, but notifyNewState, which also pushes
                // the state to the OS setter, runs only when a listener is set.
                m_osCtx.osState().m_wifiState = resolvedWiFiState;
                m_osCtx.osState().m_activeBssid = resolvedBssid;
                if (m_osCtx.getOsLstnr() != null)
                    notifyNewState();
            }
        }
    }

    /**
     * Returns true when a CONNECTED commit must wait, and then schedules a one-shot timer after
     * 650 ms. Other states never wait. The timer submits a runnable on ENGINE_CORE, which calls
     * setBssidAndWiFiState again only while the last resolved data is still CONNECTED, so each
     * retry repeats these tests.
     */
    private boolean startedWaitForGatewayAndDns(final WiFiState newState, final Bssid givenBssid)
    {
        boolean waitingForGateway = false;
        // Built on every call but scheduled only when waiting.
        WeFiTimerTask gatewayWait = new WeFiTimerTask("GatewayAndDnsTask")
        {

            @Override
            public void onTimerRun()
            {
                try
                {
                    WeFiRunnable gwRnbl = new WeFiRunnable( PoolExecutor.ENGINE_CORE, "gwRnbl")
                    {
                        @Override
                        public void onRun() throws Exception
                        {
                            LOG.i("Gatway check task on ENGINE_CORE started, last Resolved wifiState = ",
                                    m_osCtx.getLastResolvedWiFiData().wifiState());
                            // Checked again on the pool thread because the resolved state may
                            // change between the timer firing and the runnable running.
                            if (WiFiState.CONNECTED.equals(
                                    m_osCtx.getLastResolvedWiFiData().wifiState()))
                            {
                                setBssidAndWiFiState(newState, givenBssid);
                            }
                        }
                    };
                    LOG.i("Gatway check timer task started, last Resolved wifiState = ",
                            m_osCtx.getLastResolvedWiFiData().wifiState());
                    if (WiFiState.CONNECTED.equals(
                            m_osCtx.getLastResolvedWiFiData().wifiState()))
                    {
                        gwRnbl.submitOnThreadPool();
                    }
                }
                catch (Exception e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
        };
        if (WiFiState.CONNECTED.equals(newState))
        {
            WiFiCommands wCmds = OsObjects.factory().wifiCmds();
            DhcpInfo di = wCmds.getDhcpInfo();
            LOG.i("Dhcp = ", di, ", last Resolved wifiState = ",
                    m_osCtx.getLastResolvedWiFiData().wifiState());
            // A zero gateway, or zero for both DNS servers, means DHCP is not finished, so the
            // commit waits. Example: gateway set, dns1 = dns2 = 0 waits. With both present and
            // within 5 s, a failed ping followed by a failed DNS lookup also waits; success of
            // either commits at once.
            if ( (di.gateway != 0) && (di.dns1 != 0 || di.dns2 != 0))
            {
                long delta = System.currentTimeMillis() - m_osCtx.lastConnectResolvedTime();
                // After 5 s the tests stop and CONNECTED is committed, so retries cannot keep
                // testing once that much time has passed since CONNECTED was last stored.
                if (delta < MAX_TIME_FOR_PING_TEST)
                {
                    boolean pingSuccess = pingGateway(di, delta);
                    if (!pingSuccess)
                    {
                        if (dnsResolveWeFiFail())
                        {
                            waitingForGateway = true;
                        }
                    }
                }
                else
                    LOG.d("More than ", MAX_TIME_FOR_PING_TEST + " millis passed",
                            " (" + delta, ") not performing more ping tests");
            }
            else
            {
                LOG.i("Waiting for default gateway or Dns");
                waitingForGateway = true;
            }
        }
        if (waitingForGateway)
        {
            WeFiThreadPool.scheduleOneTimeTask(gatewayWait, 650L);
        }
        return waitingForGateway;
    }

    /**
     * Returns true when the lookup returns null or throws. The lookup blocks the calling thread,
     * and the elapsed time is only logged.
     */
    private boolean dnsResolveWeFiFail()
    {
        boolean failed = true;
        boolean resolveSuccess = false;
        long time = System.currentTimeMillis();
        try
        {
            InetAddress netAdrs = InetAddress.getByName(RESOLVE_ADDRESS);
            if (netAdrs != null)
            {
                resolveSuccess = true;
            }
            time = System.currentTimeMillis() - time;
            LOG.d("Attempt to resolve address: result=",
                    netAdrs, ", millis=" + time);
        }
        catch(Exception e)
        {
            time = System.currentTimeMillis() - time;
            LOG.w("Could not resolve address: time=" + time,
                    ", error=", e.toString());
        }
        // Success gives false; every other path leaves failed as true.
        return ((resolveSuccess == true) ? false : failed);
    }

    /**
     * Returns whether the gateway answered within 1200 ms through InetAddress.isReachable; any
     * exception counts as unreachable. The call blocks.
     */
    private boolean pingGateway(DhcpInfo di, long delta)
    {
        boolean pingSuccess = false;
        long time = System.currentTimeMillis();
        try
        {
            // DhcpInfo keeps the first octet in the lowest byte, so the int is converted with its
            // byte order reversed.
            InetAddress netAdrs = InetAddress.getByAddress(intToGwAddressArray(di.gateway));
            pingSuccess = netAdrs.isReachable(1200);
            time = System.currentTimeMillis() - time;
            LOG.d("Attempt to ping gateway: ",
                    netAdrs, " success=" + pingSuccess, ", millis=" + time, " (delta since connection resolved=" + delta, ")");
        }
        catch (Exception e)
        {
            time = System.currentTimeMillis() - time;
            LOG.w("Could not ping gateway: time=" + time,
                    ", error=", e.toString());
        }
        return pingSuccess;
    }


    // Converts the gateway int from DhcpInfo into an address byte array, reversing the byte order.
    protected byte[] intToGwAddressArray(int value)
    {
        // ByteBuffer writes big-endian by default, so putInt(0x0100A8C0) gives 01 00 A8 C0, and
        // the swap below turns it into C0 A8 00 01, the address 192.168.0.1.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(value);
        byte[] byteArr = bb.array();
        // Two iterations swap positions 0 and 3, then 1 and 2.
        for(int i=0;i<byteArr.length/2;i++){
            byte temp=byteArr[i];
            byteArr[i]=byteArr[byteArr.length-i-1];
            byteArr[byteArr.length-i-1]=temp;
        }
        return byteArr;
    }

    /**
     * Pushes the committed OS state to the setter and listener, fetching a scan first when needed.
     * DISABLED additionally fires onScanReceived, and the cell state is extracted after every
     * notification.
     */
    private void notifyNewState()
    {
        WiFiState newState = m_osCtx.osState().m_wifiState;
        if (newState == WiFiState.ENABLING)
        {
            m_osCtx.setEmptyScanCount(-1); // We should call getAndNotifyScan if we get the connected/associating
        }

        // -1 means no scan has been handled since ENABLING, because getAndNotifyScan resets the
        // count to 0 on a non-empty scan; a connecting state then forces a scan fetch.
        if ((newState == WiFiState.ASSOCIATING || newState == WiFiState.OBTAINING_IPADDR) && m_osCtx.emptyScanCount() == -1){
            LOG.i("newState=", newState, " and we didn't get scan after turn wifi on, call getAndNotifyScan");
            getAndNotifyScan();
        }
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
        if (m_osCtx.getOsLstnr() != null)
            m_osCtx.getOsLstnr().onWiFiStateChanged(m_osCtx.osState());

        if (m_osCtx.osState().m_wifiState == WiFiState.DISABLED)
        {
            if (m_osCtx.getOsLstnr() != null)
                m_osCtx.getOsLstnr().onScanReceived();
        }
        m_osCtx.extractCellState();
    }

    /**
     * When the OS state is still ENABLING, a DISCONNECTED event is applied through setExtraData
     * first, which moves the state out of ENABLING. The scan results are then read and the
     * listener notified if they count.
     */
    protected void getAndNotifyScan()
    {
        if (m_osCtx.osState().m_wifiState == WiFiState.ENABLING)
        {
            LOG.i("getAndNotifyScan called and WiFI state is Enabling - creating DISCONNECTED event");
            BroadcastWiFiData realData = new BroadcastWiFiData(null, WiFiState.DISCONNECTED);
            setExtraData(realData);
        }
        boolean shouldNotifyScan = false;
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        List<ScanResult> apLst = wCmds.getScanResults();
        // A non-empty list resets the empty-scan count to 0 and notifies the listener.
        if (apLst != null && apLst.size() != 0)
        {
            m_osCtx.setEmptyScanCount(0);
            shouldNotifyScan = true;
        }
        else
        {
            // Empty lists: a count of 0 or less is ignored and a new scan is requested, exactly 1
            // notifies, and above 1 is ignored. The count is bumped through
            // incrementEmptyScanCount after every empty result.
            if (m_osCtx.emptyScanCount() <= 0)
            {
                LOG.d("Ignoring first empty scan");
                wCmds.scan();
            }
            else if (m_osCtx.emptyScanCount() > 1)
            {
                LOG.d("Ignoring empty scan number " + m_osCtx.emptyScanCount());
            }
            else
            {
                shouldNotifyScan = true;
            }
            m_osCtx.incrementEmptyScanCount();
        }
        // The state reaches the setter even when no scan notification is sent.
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
        if (shouldNotifyScan && m_osCtx.getOsLstnr() != null)
            m_osCtx.getOsLstnr().onScanReceived();
    }

    /**
     * For ASSOCIATING, OBTAINING_IPADDR and CONNECTED, the fallback chain is the given BSSID, then
     * the active BSSID, then the scan result matched against configured profiles. If all of them
     * are null it throws. The listed non-connecting states always give null, and any unlisted
     * state keeps the given BSSID and is logged.
     */
    private Bssid  resolveBssid(WiFiState wState, Bssid bssid) throws Exception
    {
        Bssid retVal = bssid;
        switch (wState)
        {
        case ASSOCIATING:
        case OBTAINING_IPADDR:
        case CONNECTED:
            if (bssid == null)
            {
                retVal = m_osCtx.osState().m_activeBssid;
            }
            if (retVal == null)
            {
                WiFiCommands wCmds = OsObjects.factory().wifiCmds();
                ScanResult spot = wCmds.resolveCurrentSpotByList(wCmds.getConfiguredNets());
                if (spot != null)
                    retVal = Bssid.FromString(spot.BSSID);
            }

            if (retVal == null)
            {
                String msg = "WiFiState = " + wState + " but BSSID is null!";
                throw new Exception(msg);
            }
            break;

        case DISABLED:
        case DISABLING:
        case DISCONNECTED:
        case DISCONNECTING:
        case ENABLING:
        case UNKNOWN:
            retVal = null;
            break;

        default:
            LOG.e("Unhandaled wifi state: ", m_osCtx.osState().wifiState());
            break;
        }
        LOG.d("resolveBssid returning ", retVal, " given=", wState, " ", bssid);
        return retVal;
    }

    /**
     * Reads the current supplicant state and builds data from it.
     */
    protected BroadcastWiFiData getWiFiParams()
    {
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        SupplicantState supSt = wCmds.getSupplicantState();
        return getWiFiParams(supSt);
    }
    /**
     * The conflict case (supplicant DISCONNECTED while the driver says CONNECTED) copies the last
     * resolved data with the ignore flag set, so setStateIfNew drops it. That case needs a
     * previous resolved data object.
     */
    protected BroadcastWiFiData getWiFiParams(SupplicantState supStt)
    {
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        Bssid currBssid = wCmds.getConnectedBSSID();
        String lastConnReq = m_osCtx.lastConnectRequest();
        String lastAtmptMac = m_osCtx.lastKnownAttemptedMac();
        WiFiState initialWiFiState=wCmds.getWiFiState();
        String connSsid= wCmds.getConnectedSSID();
        // Built once and carried into the resulting data object for diagnostics.
        String logLine = BaseUtil.buildStr("getWiFiParams: SSID=", connSsid, ", supStt=", supStt,
                ", currBssid=", currBssid, ", lastConnectRequest=", lastConnReq, ", lastKnownAttemptedMac=", lastAtmptMac, ", initialWiFiState=",initialWiFiState);
        BroadcastWiFiData retVal;
        // In case there is a conflict between the two states, we want to return the current WiFi state without changing
        // anything, expecting that the next event will return a non-conflicting state
        // trying to prevent such things like :
        // WiFiState = connected, SUP.state = DISCONNECTED
        if(SupplicantState.DISCONNECTED.equals(supStt) && initialWiFiState== WiFiState.CONNECTED )
        {
            LOG.e("Conflict between supplicant state and network state, ignoring this event and waiting for the next event.");
            BroadcastWiFiData lastWiFiData = m_osCtx.getLastResolvedWiFiData();
            retVal = new BroadcastWiFiData(lastWiFiData.bssid(),
                    lastWiFiData.wifiState(), "Conflict between supplicant and network! " + logLine, true);

        }
        else
        {
            retVal = getWiFiParams( supStt, wCmds, currBssid, lastAtmptMac, initialWiFiState, logLine);
        }

        return retVal;
    }

    /**
     * Supplicant DISCONNECTED maps to DISCONNECTED unless the driver is ENABLING. DORMANT maps to
     * the driver's DISABLED or DISABLING, otherwise DISCONNECTED. Every other supplicant state
     * goes through extractWiFiResult and extractBssid. Only that last branch resolves a BSSID; the
     * others leave it null.
     */
    private BroadcastWiFiData getWiFiParams( SupplicantState supStt, WiFiCommands wCmds, Bssid currBssid, String lastAtmptMac, WiFiState initialWiFiState, String logLine)
    {
        WiFiState wifiResult = initialWiFiState;
        Bssid bssid = null;
        // Supplicant - Disconnected
        // Note: We either get DISCONNECTED here or there is a conflict in which case we return the initial WiFi state.
        if (SupplicantState.DISCONNECTED.equals(supStt))
        {
            // In case we are insise the Enabling state - we don't want any other state until we know that we are Enabled
            // and we have Scan info
            if( ! WiFiState.ENABLING.equals(wifiResult) )
            {
                wifiResult = WiFiState.DISCONNECTED;
            }
        }
        // Supplicant - Dormant
        // Note: We either get DORMANT here or there is a conflict in which case we return the current WiFi state.
        else if (SupplicantState.DORMANT.equals(supStt))
        {
            WiFiState currentState = wCmds.getWiFiState(null);
            // In case we are Disabled/Disabling - That is what we got from the BroadcastListener of getWifiState.
            if( WiFiState.DISABLED.equals(currentState) || WiFiState.DISABLING.equals(currentState))
            {
                wifiResult = currentState;
            }
            else
            {
                wifiResult = WiFiState.DISCONNECTED;
            }
        }
        else
        {
            wifiResult = extractWiFiResult(supStt, initialWiFiState);
            bssid = extractBssid(wCmds, currBssid, lastAtmptMac, wifiResult);
        }
        // The stored attempted MAC is cleared on connecting states after extractBssid has already
        // read it through lastAtmptMac, so this event can still use it.
        if (wifiResult == WiFiState.ASSOCIATING || wifiResult == WiFiState.OBTAINING_IPADDR)
            m_osCtx.setLastKnownAttemptedMac(null);
        BroadcastWiFiData retVal = new BroadcastWiFiData(bssid, wifiResult, logLine);
        return retVal;
    }

    /**
     * Prefers the connected BSSID. For connecting states it falls back to the profile-matched scan
     * result, then to the last attempted MAC. The result may still be null; resolveBssid handles
     * that later.
     */
    private Bssid extractBssid(WiFiCommands wCmds, Bssid currBssid, String lastAtmptMac,
            WiFiState wifiResult)
    {
        Bssid bssid = currBssid;
        if (bssid == null)
        {
            if (wifiResult == WiFiState.ASSOCIATING || wifiResult == WiFiState.OBTAINING_IPADDR || wifiResult == WiFiState.CONNECTED)
            {
                ScanResult spot = wCmds.resolveCurrentSpotByList(wCmds.getConfiguredNets());
                if (spot != null)
                {
                    bssid = Bssid.FromString(spot.BSSID);
                }
            }
        }
        if (bssid == null)
        {
            if (wifiResult == WiFiState.ASSOCIATING || wifiResult == WiFiState.OBTAINING_IPADDR|| wifiResult == WiFiState.CONNECTED)
            {
                if (lastAtmptMac != null)
                    bssid = Bssid.FromString(lastAtmptMac);
            }
        }
        return bssid;
    }

    /**
     * Supplicant ASSOCIATING or ASSOCIATED gives ASSOCIATING. Driver CONNECTED right after a
     * resolved DISCONNECTED also becomes ASSOCIATING, so a connection begins with that step.
     * Example: last resolved CONNECTED with the driver reporting OBTAINING_IPADDR yields
     * ASSOCIATING.
     */
    private WiFiState extractWiFiResult(SupplicantState supStt,WiFiState initialResult)
    {
        WiFiState wifiResult=initialResult;
        if (SupplicantState.ASSOCIATING.equals(supStt) || SupplicantState.ASSOCIATED.equals(supStt))
        {
            wifiResult = WiFiState.ASSOCIATING;
        }
        else if(wifiResult == WiFiState.CONNECTED && m_osCtx.getLastResolvedWiFiData() != null && m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.DISCONNECTED)
        {
            wifiResult = WiFiState.ASSOCIATING;
        }

        // We don't want this state to decrease it's self, we want the connectivity to go hight and not to decline
        if( m_osCtx.getLastResolvedWiFiData() !=null && WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState())
                && WiFiState.OBTAINING_IPADDR.equals(wifiResult))
        {
            wifiResult = WiFiState.ASSOCIATING;
        }
        return  wifiResult;
    }
}
