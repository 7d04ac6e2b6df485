/*
 * Turns three kinds of events into requests through RemoteCallsManager.unq(). Scan-results
 * broadcasts and a successful init reply both rebuild the list of visible networks and send it for
 * prioritization. That list holds the current cell plus each Wi-Fi scan result. A detected
 * location is stored and starts a vicinity search around it. Prioritized lists, search results
 * paired with the stored location, and service disconnection are forwarded to the manager, while
 * the other SDK callbacks only log. m_loc is the only shared state: onLocationDetected writes it
 * and the search callback reads it.
 */
package com.bratenor.weandsf.spotslistui.remote;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.sdk.client.IWeANDSFClientObserver;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCellInfo;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.types.Bssid;
import com.bratenor.weandsf.spotslistui.SearchFilterFactory;

import java.util.ArrayList;
import java.util.List;

public class WeANDSFObserverImpl extends WeFiBroadcastReceiver implements IWeANDSFClientObserver,LocationDetectedListener
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeANDSFSpots);
	/**
	 * Starts as a new WeFiLocation, so search results that arrive before any fix carry that object
	 * rather than null.
	 */
	private WeFiLocation m_loc = new WeFiLocation();
	
	public WeANDSFObserverImpl()
	{
		// Subscribes to Wi-Fi scan-results broadcasts, which inReceive handles.
		super(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, PoolExecutor.GLOBAL_TASKS);
	}

	@Override
	public void onInitReply(WeANDSFResults res, WeFiBasicState arg1, String arg2)
	{
		LOG.d("WeANDSFObserverImpl.onInitReply started, res=",res,", arg2=",arg2);
		
		// Only OK starts prioritization; other results such as ALREADY_INITIALIZED only log.
		if(res==WeANDSFResults.OK)
		{
			 prioritizeScan();
		}
	}

	private void prioritizeScan()
	{
		try
		{
			LOG.d("WeANDSFObserverImpl.prioritizeScan started");
			ArrayList<WeANDSFNetworkInfo> netLst=new ArrayList<WeANDSFNetworkInfo>();
			
			// The cell entry is always added first, so the list is never empty. For example, with
			// Wi-Fi off the list holds just the one cell entry.
			insertCellInfo(netLst);
			List<ScanResult> apLst=getScanResults();
			
			// getScanResults returns null when Wi-Fi is disabled or the call failed.
			if((apLst!=null) && (apLst.size()>0))
			{
				for (ScanResult sr : apLst)
				{
					insertScanIntoList(sr, netLst);
				}
			}

			// The manager drops this list unless the client is initialized.
			RemoteCallsManager.unq().prioritize(netLst);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	private void insertScanIntoList(ScanResult sr,ArrayList<WeANDSFNetworkInfo> netLst)
	{
		// The BSSID string is parsed into a Bssid and passed as its Value(). The signal level is
		// narrowed to short, and both relationships are UNKNOWN because a scan result does not
		// carry them.
		Bssid bssid=Bssid.FromString(sr.BSSID);
		WeANDSFWifiInfo wInf=new WeANDSFWifiInfo(sr.SSID,
												 bssid.Value(),
												 (short)sr.level,
												NetworkOperatorRelationship.UNKNOWN,
												NetworkUserRelationship.UNKNOWN);
		netLst.add(wInf);
	}

	private void insertCellInfo(ArrayList<WeANDSFNetworkInfo> netLst)
	{

		CellCommands cellCmds=OsObjects.factory().cellCmds();				
		WeANDSFCellType cellType=cellCmds.getCellType(WeANDSFCellType.UNKNOWN);
		CellLocation cellId=cellCmds.getCellLocation();
		// Home network unless the telephony manager reports roaming; no other relationship is ever
		// chosen.
		NetworkOperatorRelationship netR=NetworkOperatorRelationship.HOME_OWN_NETWORK;
		
		if(OsObjects.factory().telephonyMgr().isNetworkRoaming())
		{
			netR=NetworkOperatorRelationship.INTERNATIONAL_ROAMING_PARTNER;
		}
		
		String opName=cellCmds.getNetworkOperatorName();
		String simOpName=cellCmds.getSimOperatorName();
		int opId=0;
		
		// If the operator string does not parse as an int, opId stays 0 and only a warning is
		// logged, not an error report; the same holds for simOpId below.
		try
		{
			String no = cellCmds.getNetworkOperator();
			opId=Integer.parseInt(no);
		}
		catch (Throwable e) 
		{
			// Fetches the operator string again for the log line.
			LOG.w("Couldn't parse to int network operator: ",cellCmds.getNetworkOperator());
		}
		
		int simOpId=0;
		try
		{
			String so = cellCmds.getSimOperator();
			simOpId=Integer.parseInt(so);
		}
		catch (Throwable e) 
		{
			LOG.w("Couldn't parse to int sim operator: ",cellCmds.getSimOperator());
		}
		
		int rssi=-30;
		
		WeANDSFCellInfo cellInf=new WeANDSFCellInfo(cellType,rssi, cellId, netR, opName, opId, simOpName, simOpId,NetworkUserRelationship.UNKNOWN);
		netLst.add(cellInf);
	}

	/**
	 * Returns null when Wi-Fi is disabled or an error was reported; otherwise returns the list
	 * from WiFiCoreMethods.
	 */
	public List<ScanResult> getScanResults()
	{
		List<ScanResult> apLst=null;
		
		try
		{
			WiFiCoreMethods wCmds=OsObjects.factory().wiFiCoreMethod();
			if(wCmds.isWifiEnabled())
			{
				apLst=wCmds.getScanResults();
			}
		}
		catch (Throwable e) 
		{
			ErrorReportsMngr.errorReport(e);
		}
		
		return apLst;
	}
	
	@Override
	public void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> orderedList)
	{
		LOG.d("WeANDSFObserverImpl.onPrioritizeNetworksResponse started");
		// The manager passes the ordered list to the current activity, if any.
		RemoteCallsManager.unq().sendPrioritizeResponse(orderedList);
	}
	
	@Override
	public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> spots)
	{
		LOG.d("WeANDSFObserverImpl.onWeANDSFSearchResponse started,spots=",spots);
		
		// A null result becomes an empty list, so the activity always receives a list.
		List<WeANDSFSearchResponse> lst=spots==null?new ArrayList<WeANDSFSearchResponse>():spots;
		// m_loc is the last detected fix; before any fix the map centres on the first spot.
		RemoteCallsManager.unq().sendSearchResponse(lst,m_loc);
	}

	@Override
	public void onLocationDetected(WeFiLocation loc)
	{
		LOG.d("WeANDSFObserverImpl.onLocationDetected started, loc=",loc);
        
		// Stored before the search is sent, so the matching search response is paired with this
		// fix.
		m_loc=loc;
		
		// Starts from the default filter and sets only its focus location to the fix's
		// coordinates.
		WeANDSFSearchFilter filter=SearchFilterFactory.createDefaultSearch();
		WeANDSFLocation l= new WeANDSFLocation();
		l.setLatitude(loc.getLatitude());
		l.setLongitude(loc.getLongitude());
		filter.setFocusLocation(l);
		RemoteCallsManager.unq().searchNetworksInVicinity(filter);
	}

	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData)
	{
		LOG.d("WeANDSFObserverImpl.inReceive started, extraData=",extraData);
		 // Every scan-results broadcast rebuilds and resends the network list.
		 prioritizeScan();					
	}

	@Override
	protected BroadcastExtraData getExtraData(Context context, Intent intent)
	{
		// Attaches a fixed log tag to each scan broadcast.
		return new BroadcastLogData("<WeANDSF SCAN> Scan Ready");
	}

	@Override
	public void OnRequestError(WeFiRequests req, WeANDSFResults res)
	{
		LOG.d("WeANDSFObserverImpl.OnRequestError started, req=",req,", res=",res);
	}

	@Override
	public void onCacheUpdateComplete(WeANDSFCacheDownloadResult res)
	{
		LOG.d("WeANDSFObserverImpl.onCacheUpdateComplete started, res=",res);
	}

	@Override
	public void onGetOperationModeResponse(WeANDSFOperationModeResponse res)
	{
		LOG.d("WeANDSFObserverImpl.onGetOperationModeResponse started, res=",res);
	}

	@Override
	public void onServiceDisconnected()
	{
		LOG.d("WeANDSFObserverImpl.onServiceDisconnected started");
		// The manager closes the current activity in response.
		RemoteCallsManager.unq().sendServiceDisconnected();
	}

	@Override
	public void onUnregister()
	{
		LOG.d("WeANDSFObserverImpl.onUnregister started");
	}

	@Override
	public void onUpdateCustomCounterResponse(String res, long val)
	{
		LOG.d("WeANDSFObserverImpl.onUpdateCustomCounterResponse started, res=",res,", val="+val);
	}
}
