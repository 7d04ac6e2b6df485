/*
 * Bridges Android Wi-Fi state and the core access-point manager obtained from CoreFactory. OS scan
 * results and the current connection are turned into Beacon objects. updateActiveAp tracks which
 * access point is active, and association, DHCP, disconnect, preference, affinity and profile
 * events are forwarded to the core manager. readScanResults builds beacons under the app-wide sync
 * object and can keep only BSSIDs on a filter list, taking their RSSI from that list. m_activeAp
 * and m_lastActiveAp are shared by the state updates and the failure reports, which fall back to
 * the last active AP when none is given, so a drop during association or DHCP is still charged to
 * an access point.
 */
package com.bratenor.engine;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.behave.Traffic;
import com.bratenor.core.CoreFactory;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;

import java.util.ArrayList;
import java.util.List;

public class ApListManImpl implements ApListManItf {
  private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ApListMan);

  private final static String ADHOC_CAPABILITY = "[IBSS]";

  /**
   * Starts empty and is replaced wholesale by onScanChanged; apList hands out this same reference.
   */
  private ArrayList<AccessPointItf> m_apLst;
  /**
   * Changed only through setActiveAp, so every replacement of a non-null value moves it into
   * m_lastActiveAp.
   */
  private AccessPointItf m_activeAp;
  // stores the last active AccessPoint (for error reporting)
  // used in case we fail in association stage, so binds to active are already released
  private AccessPointItf m_lastActiveAp;
  
  /**
   * A null or empty list means no filtering; otherwise only scan results whose BSSID appears here
   * become beacons.
   */
  private List<WeFiAPInfo> m_filterScanList;

  public ApListManImpl() {
    m_apLst = new ArrayList<AccessPointItf>();
    m_filterScanList = null;
  }

  @Override
  public AccessPointItf findAPInList(Bssid macAddresss) {
    return CoreFactory.GetApMgr().GetAccessPointByBssid(macAddresss);
  }

  /**
   * A null SSID is sent as an empty string; the BSSID and encryption mode are passed on unchanged.
   */
  @Override
  public boolean forgetAP(AccessPointItf apInfo) {
    String ssid = "";
    if (apInfo.GetSsid() != null)
      ssid = apInfo.GetSsid().toString();

    TEncMode encMode = apInfo.GetEncMode();
    boolean succeeded = forgetAP(apInfo.GetBssid(), ssid, encMode);
    return succeeded;
  }

  /**
   * The BSSID is built from the raw byte array, and the SDK encryption type is converted to the
   * core TEncMode before the shared removal path runs.
   */
  @Override
  public boolean forgetAP(WeFiAPInfo apInfo) {
    byte[] bssidBytes = apInfo.getBSSID();
    Bssid bssid = new Bssid(bssidBytes, bssidBytes.length);
    
    TEncMode encMode = CrossConversion.fromWeANDSFEncryptionType(apInfo.getEncType());
    boolean succeeded = forgetAP(bssid, apInfo.getSSID(), encMode);
    return succeeded;
  }

  /**
   * Ad-hoc networks are recognised by the "[IBSS]" token in the scan result's capabilities string.
   */
  private static boolean isAdhoc(ScanResult scanResult) {
    return scanResult.capabilities.contains(ADHOC_CAPABILITY);
  }

  @SuppressWarnings("deprecation")
  private BeaconItf createBeacon (ScanResult scanResult, List<WifiConfiguration> apProfiles) {
    Beacon beacon = Beacon.Create();
    try {
      if (isAdhoc(scanResult))
        beacon.SetType(TBeaconType.WF_BEACON_AD_HOC);
      else 
        beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
      
      String bcnSsid = scanResult.SSID;
            
      // an empty SSID is replaced by a placeholder
      if (TextUtils.isEmpty(bcnSsid))
        bcnSsid = "_";
      beacon.SetSsid(Ssid.FromString(bcnSsid));
      beacon.SetBssid(Bssid.FromString(scanResult.BSSID));

      WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    
      TEncMode encMode = wCmds.getScanResultEncMode(scanResult);
      beacon.SetEncMode(encMode);
      
      // RSSI
      beacon.SetRssi_dBm(scanResult.level);
      
      // Exist profile flag
      TProfileStatus profExists = wCmds.profileStatus(apProfiles, scanResult);
                              
      beacon.SetProfileStatus(profExists);
      LOG.d("+{", bcnSsid, " ", scanResult.BSSID, " ", encMode, ",caps=", scanResult.capabilities,
        ",exst=" + profExists, ",wifisignal=" + scanResult.level, "}");
    } 
    catch (Exception e) {
      // ignore SSID not valid etc.
      beacon = null;
      LOG.e(new Object[] { "Could not create beacon: ", Log.getStackTraceString(e) } );
    }
     
    return beacon;
  }
  
  @Override
  public ArrayList<BeaconItf> readScanResults() {
    ArrayList<BeaconItf> scanResults = new ArrayList<BeaconItf>();
    
    synchronized (SingleWeFiApp.getInstance().syncObj()) {
      try {
        // Run through the scan results and build the beacon list:
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        if (wCmds.isOn()) {
          List<ScanResult> apLst = wCmds.getScanResults();
          LOG.i("readScanResults: Total spots in scan=", apLst == null ? "null" : String.valueOf(apLst.size()));
  
          if (apLst != null) {
            // Configured networks are fetched once per scan rather than once per result.
            List<WifiConfiguration> apProfiles = wCmds.getConfiguredNets();
            for (int i = 0; i < apLst.size(); i++) {
              boolean isExistInFilterList = false;
              ScanResult scanResult = apLst.get(i);
              // While the filter is active, each matched result also takes the filter entry's
              // RSSI, which overwrites the level field of the OS ScanResult object itself before
              // the beacon is built.
              if (m_filterScanList != null && m_filterScanList.size() > 0) {
                // search if in filter list
                String bcnBssidStr = scanResult.BSSID;
                for (WeFiAPInfo ap : m_filterScanList) {
                  if (ap.getBSSIDAsString().equals(bcnBssidStr)) {
                    isExistInFilterList = true;
                    scanResult.level = ap.getRssi();
                    break;
                  }
                }
              } else {
                isExistInFilterList = true;
              }
              if (scanResult != null && isExistInFilterList) {
                BeaconItf beacon = createBeacon(scanResult, apProfiles);
                if (beacon != null) {
                  scanResults.add(beacon);
                }
              }
            }
          } 
        } 
      } 
      catch (Exception e) {
        ErrorReportsMngr.errorReport(e);
      }
    return scanResults;  
    } 
  }

  @Override    
  public long cnrId() {
    AccessPointItf ap = activeAp();
    return ap != null ? ap.GetCnr() : 0;    
  }

  /**
   * Prefers the BSSID the OS reports and falls back to lastKnownMac. If both are missing, a beacon
   * is still built with a fixed placeholder BSSID, but only while the OS says it is associated.
   * Returns null otherwise or on any exception, which is reported.
   */
  private Beacon getConnectedBeacon(Bssid lastKnownMac) {
    Beacon beacon =  null;
    try {
      WiFiCommands wCmds = OsObjects.factory().wifiCmds();
      Bssid mac = wCmds.getConnectedBSSID();
      if (mac == null)
        mac = lastKnownMac;
      String ssid = wCmds.getConnectedSSID();
      int rssi_dBm = wCmds.getConnectedRssi();
      TEncMode encMode = wCmds.getConnectedEncMode();
      TProfileStatus profStatus = wCmds.getConnectedProfileStatus();
      LOG.i("getConnectedBeacon: got BSSID=", mac, ", ssid=", ssid, 
        ", rssi=" + rssi_dBm, " encMode=", encMode);
      if (mac == null) {
        if (wCmds.isAssociated()) {
          // A null or empty connected SSID is normalised to "" before it is parsed.
          if (TextUtils.isEmpty(ssid)) 
            ssid = "";
          Bssid mac1 = Bssid.FromString("00:00:00:00:00:00");
          beacon = createNewBeacon(mac1, ssid, rssi_dBm, encMode, profStatus);
        }
      } else {
        if (TextUtils.isEmpty(ssid)) 
          ssid = "";

        beacon = createNewBeacon(mac, ssid, rssi_dBm, encMode, profStatus);
      }
    } catch (Exception e) {
      ErrorReportsMngr.errorReport(e);
    } 
    return beacon;
  }

  /**
   * The type is always set to infrastructure, since this builds the beacon for the current
   * connection rather than one from a scan.
   */
  private Beacon createNewBeacon(Bssid mac, String ssid, int rssi_dBm, TEncMode encMode, TProfileStatus profStatus) {
    Beacon beacon = Beacon.Create();
    beacon.SetBssid(mac);
    beacon.SetSsid(Ssid.FromString(ssid));
    beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
    beacon.SetRssi_dBm(rssi_dBm);
    beacon.SetProfileStatus(profStatus);
    beacon.SetEncMode(encMode);
    
    return beacon;
  }

  /**
   * A null BSSID is sent to removeProfile as an empty MAC string. Only when the OS removal
   * succeeds does the core also reset this BSSID's profile status, user preference and affinity to
   * none.
   */
  private boolean forgetAP(Bssid bssid, String ssid, TEncMode encMode) {
    String mac = "";
    if (bssid != null)
     mac = bssid.toString();
    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    boolean retVal = wCmds.removeProfile(mac, ssid, encMode, true);
    if (retVal) {
      CoreFactory.GetApMgr().SetProfileStatus (bssid, TProfileStatus.PFS_NO_PROFILE);
      CoreFactory.GetApMgr().SetUserPreference(bssid, TUserPreference.UPRF_NONE);
      CoreFactory.GetApMgr().SetAffinity(bssid, TAffinity.APA_NONE);
    }
    LOG.d("forgetAP returning " + retVal, ", bssid=", bssid, ", ssid=", ssid, ", enc=", encMode);
    return retVal;
  }

  @Override
  public AccessPointItf activeAp() {
    return m_activeAp;
  }

  @Override
  public void updateActiveAp(OSState osStt, EngineState engnState) {
    WiFiState wStt = osStt.wifiState();
    Bssid bssid = osStt.activeBssid();
    boolean isActive = (wStt == WiFiState.ASSOCIATING || wStt == WiFiState.OBTAINING_IPADDR || wStt == WiFiState.CONNECTED);
 
    if (bssid == null && isActive) {
      bssid = engnState.lastConnectAttemptBssid();
    }
    boolean emptyBssid = bssid == null;
    if (!isActive)
      setActiveAp(null);
    else if (emptyBssid) {
      LOG.w("BSSID is empty while WiFi state is ", wStt, " activeAp remains old one: ", m_activeAp);
    } else {
      // update the last attempted active AP (we may fail on DHCP, and if OS does not have
      // the bssid at that stage, then at failure we can still find it)
      // same if bssid is null - we for sure had a bssid in previous stage.
      engnState.setLastConnectAttemptBssid(bssid);
      setActiveApByBssid(bssid);
    }
    LOG.i("updateActiveAp - new ap is: ", m_activeAp);
  }
  
  /**
   * Same lookup as findAPInList, wrapped in debug logging before and after the call.
   */
  private AccessPointItf GetAccessPointByBssid(Bssid bssid) {
    LOG.d("Calling CoreFactory.GetApMgr().GetAccessPointByBssid with bssid=", bssid);
    AccessPointItf activeAp = CoreFactory.GetApMgr().GetAccessPointByBssid(bssid);
    LOG.d("GetAccessPointByBssid returned");
    return activeAp;
  }
    
  /**
   * If the core does not know the BSSID yet, a beacon is built from the live connection and
   * reported as a successful association so the core can create the AP, then the lookup is
   * repeated. If that second lookup returns null, the active AP becomes null; if no beacon can be
   * built, the active AP is left as it was.
   */
  private void setActiveApByBssid(Bssid bssid) {
    AccessPointItf activeAp = GetAccessPointByBssid(bssid);
    if (activeAp != null)
      setActiveAp(activeAp);
    else {
      Beacon beacon = getConnectedBeacon(bssid);
      LOG.i("Found beacon: ", beacon);
      if (beacon != null) {
        CoreFactory.GetApMgr().SetAssociateResult(beacon, true);
        activeAp = GetAccessPointByBssid(bssid);
        setActiveAp(activeAp);
      }
      else {
        LOG.w("Could not resolve activeAp");
      }
    }
  }
  
  /**
   * Clearing to null never erases m_lastActiveAp, so after a disconnect the failure reports can
   * still find the AP that was in use.
   */
  private void setActiveAp(AccessPointItf activeAp) {
    if (m_activeAp != null) {
      m_lastActiveAp = m_activeAp;
    }
    m_activeAp = activeAp;
  }
  
  @Override
  public void onScanChanged() {
    // Takes the core's list reference as is; apList returns it until the next scan change.
    m_apLst = CoreFactory.GetApMgr().GetAccessPoints();
  }

  @Override
  public ArrayList<AccessPointItf> apList() {
    return m_apLst;
  }
  
  @Override
  public void updateApState(Bssid mac, TUserPreference tPref) {
    CoreFactory.GetApMgr().SetUserPreference(mac, tPref);
  }

  @Override
  public void SetAssociateResult(AccessPointItf activeAp, boolean success) {
    LOG.d("SetAssociateResult: success=" + success, " calling core with ", activeAp);
    AccessPointItf currAp = activeAp;
    if (currAp == null)
    {
      currAp = m_lastActiveAp;
      LOG.d("SetAssociateResult: activeAp is null - setting instead m_lastActiveAp=", m_lastActiveAp);
    }
    if ( currAp == null ) {
      LOG.e(new Object[] {"SetAssociateResult: Not reporting " + success , " to cross platform since ap is null ", WeFiUtil.getStackTraceStr()} );
    }
    else {      
      CoreFactory.GetApMgr().SetAssociateResult(currAp, success);
    }
  }

  @Override
  public void SetDhcpResult(AccessPointItf activeAp, boolean success) {
    LOG.d("SetDhcpResult: success=" + success, " calling core with ", activeAp);
    // validation : if ap is null we report the failure ap
    AccessPointItf currAp = activeAp;
    if (currAp == null)
    {
      currAp = m_lastActiveAp;
      LOG.d("SetDhcpResult: activeAp is null - setting instead m_lastActiveAp=", m_lastActiveAp);
    }
    if ( currAp == null ) {
      LOG.e(new Object[] {"SetDhcpResult: Not reporting " + success , " to cross platform since ap is null ", WeFiUtil.getStackTraceStr()} );
    }
    else {
      TrafficMeasurement wifiTotalTraffic = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
      Traffic wifiTraffic = CrossConversion.
          fromTrafficMeasurement(wifiTotalTraffic);
      TrafficMeasurement hostTotalTraffic = TrafficCounter.readHostAppTraffic();
      Traffic wefiTraffic = CrossConversion.
          fromTrafficMeasurement(hostTotalTraffic);
      CoreFactory.GetApMgr().SetDhcpResult(currAp, success, wifiTraffic,
          wefiTraffic);
    }
  }
  
  
  
  @Override
  public boolean SetClientMapping(double latitude, double longitude,
      TMapType mapType) {
    LOG.d("SetClientMapping: got lat=" + latitude, ", long=" + longitude, ", MapType=", mapType);
    return CoreFactory.GetApMgr().SetClientMapping(latitude, longitude,
        mapType);
  }
  
  @Override
  public void SetDisconnected() {
    CoreFactory.GetApMgr().SetWiFiDisconnected();
  }
  

  @Override
  public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted) {
    return CoreFactory.GetApMgr().SetNonPublicDisclaimerResponse(bssid, isAccepted);
  }

  @Override
  public boolean SetPremiumCredentials(String providerName, String userName, String password) {
    return CoreFactory.GetApMgr().SetPremiumCredentials (providerName, userName, password);
  }

  @Override
  public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean isAccepted) {
    return CoreFactory.GetApMgr().SetPremiumDisclaimerResponse(bssid, isAccepted);
  }

  @Override
  public boolean SetUserPreference(Bssid bssid, TUserPreference pref) {
    return CoreFactory.GetApMgr().SetUserPreference(bssid, pref);
  }

  @Override
  public void SetInvalidRssiParams(int maxRepeats, int maxMilliSec) {
    CoreFactory.GetApMgr().SetInvalidRssiParams(maxRepeats, maxMilliSec);
  }

  @Override
  public void setWifiDisconnected(WiFiState lastKnownState) {
    LOG.d("setWifiDisconnected: lastKnownState=", lastKnownState, " activeAp=", m_activeAp, " last activeAp=", m_lastActiveAp);
    // The failure reported is judged by the last known state.
    switch (lastKnownState) {
    case ASSOCIATING:
      SetAssociateResult(m_lastActiveAp, false);
      break;
    case OBTAINING_IPADDR:
      SetDhcpResult(m_lastActiveAp, false);
      break;
    default:
      LOG.w("ApListManImpl.setWifiDisconnected: no state found, default called");
      break;
    }
    
    CoreFactory.GetApMgr().SetWiFiDisconnected();
  }

  @Override
  public void setAffinity(WeFiAPInfo ap, WeFiApAffinity newAffinity) {
    TAffinity affinity = CrossConversion.fromWeFiApAffinity(newAffinity);
    Bssid mac = new Bssid(ap.getBSSID(), ap.getBSSID().length);
    CoreFactory.GetApMgr().SetAffinity(mac, affinity);        
  }

  @Override
  public void setUgmCategory(WeFiAPInfo ap, WeANDSFApCategories newCategory) {
    // The BSSID is rebuilt from the AP's raw bytes, and the SDK category is converted before it is
    // handed to the core.
    Bssid mac = new Bssid(ap.getBSSID(), ap.getBSSID().length);
    CoreFactory.GetApMgr().SetUgmCategory(mac, CrossConversion.fromWeANDSFApCategories(newCategory));    
  }

  @Override
  public void markAsAbandoned(AccessPointItf activeAp) {
    SetAssociateResult(activeAp, false);
  }

  @Override
  public void RestartIteration(String reason) {
    LOG.i("Calling RestartIteration");
    CoreFactory.GetConnPicker().RestartIteration(reason);
  }

  @Override
  public void setFilterScanList(List<WeFiAPInfo> aps) {
    m_filterScanList = aps;
  }

  @Override
  public void initiatingWifiConnection(BeaconItf ap) {
    if (ap != null)
      LOG.d("initiatingWifiConnection called for ", ap.GetSsid());
    else
      LOG.e(new Object[] {"initiatingWifiConnection called with null ap!"} );
    
    CoreFactory.GetApMgr().InitiatingWifiConnection(ap);
    
  }

}
