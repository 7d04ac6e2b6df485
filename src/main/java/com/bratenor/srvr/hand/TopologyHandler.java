/*
 * Builds a topology request that describes every access point the AP manager reports, shadowed
 * ones included, together with general info, a community cache request, cell data and location,
 * and then applies the server's reply. The constructor snapshots the connection type, the
 * connected BSSID and the supplier's topology data, which later per-AP building reads.
 * InitSpecificRequest writes into mRequest, so AllocateSpecificRequest must run before it.
 * HandleResponse hands the returned AP list to the AP manager and the cache result to the
 * community cache, then notifies the behavior manager. Per AP, FillApReq nests captive data under
 * connectivity data and WISP data under captive data.
 */
package com.bratenor.srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.impl.AccessPointInternalItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterTopologyItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressReq;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnAlgoReq;
import wefi.cl.ConnectivityReq;
import wefi.cl.GeneralInfoReq;
import wefi.cl.GeneralReq;
import wefi.cl.LocationReq;
import wefi.cl.PublicInfoReq;
import wefi.cl.ReqTopologyV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ScanReqInfo;
import wefi.cl.WeFiHesConv;
import wefi.cl.WispInfoReq;

public class TopologyHandler extends HandlerBase
{
	/**
	 * Module tag passed to WfLog for this handler's messages.
	 */
	private static final String mModule = "ServerTalker";

	// private data:
	private ApMgrInternalItf mApMgr;
	private ReqTopologyV10 mRequest;
	private ResTopologyV10 mResponse;
	private Bssid mConnectedBssid;
	/**
	 * Filled by the data supplier in the constructor; its mClientLocalIp goes into every
	 * connectivity request.
	 */
	private TopologyData mExternalData;
	private TConnType mConnType;
	private TopologyHandlerClientItf mClient;
	/**
	 * Forwarded to the community cache when it builds its server request.
	 */
	private boolean mForce;
	private LocationReq mLocationReq;
	
	private CommunityCacheItf mCommunityCache;
	
	private WfConfigItf mConfig;

	private BehaviorMgrItf mBehaviorMgr;
		
	public static TopologyHandler Create(ServerTalkerDataSupplierItf aDataSupplier, ApMgrInternalItf aApMgr, BehaviorMgrItf aBehaviorMgr,
		TopologyHandlerClientItf aClient, CommunityCacheItf aCommunityCache, WfConfigItf aConfig, boolean aForce, LocationReq aLocationReq)
	{
		 TopologyHandler zelf = new TopologyHandler(aDataSupplier, aApMgr, aBehaviorMgr, aClient, aCommunityCache, aConfig, aForce, aLocationReq);
		 return(zelf);
	}

	private TopologyHandler(ServerTalkerDataSupplierItf aDataSupplier, ApMgrInternalItf aApMgr, BehaviorMgrItf aBehaviorMgr,
		TopologyHandlerClientItf aClient, CommunityCacheItf aCommunityCache, WfConfigItf aConfig, boolean aForce, LocationReq aLocationReq)
	{
		mApMgr = aApMgr;
		mBehaviorMgr = aBehaviorMgr;
		mClient = aClient;
		mCommunityCache = aCommunityCache;
		mConfig = aConfig;
		mRequest = null;
		mResponse = null;
		mConnectedBssid = null;
		mExternalData = null;
		// Read once; a LAN connection type suppresses connectivity reports and sets the isLan flag
		// in the general request.
		mConnType = aDataSupplier.GetConnectionType();
		mForce = aForce;
		mLocationReq = aLocationReq;

		mExternalData = CreateTopologyData();

		// The connected BSSID is captured at construction, so IsConnected compares against this
		// snapshot, not the live state at request time.
		AccessPointItf connAp = mApMgr.GetConnectedAccessPoint();
		if (connAp == null)
			mConnectedBssid = null;
		else
			mConnectedBssid = connAp.GetBssid();

		// The cast relies on TopologyData implementing DataSetterTopologyItf; the supplier fills
		// mExternalData through it.
		DataSetterTopologyItf ds = (DataSetterTopologyItf) mExternalData;
		aDataSupplier.GetTopologyData(ds);
	}

	@Override
	public void AllocateSpecificRequest()
	{
		mRequest = new ReqTopologyV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		// get CellMgr data for request:
		WfCellMgrItf mgrItf = CoreFactory.GetCellMgr();
		// UpCast to the concrete WfCellMgr is needed to reach ToHessian for the cell data section.
		WfCellMgr cellMgr = WfCellMgr.UpCast(mgrItf);
		CellData cellData = cellMgr.ToHessian();
		
		// Uses mRequest, so a null here means AllocateSpecificRequest has not run.
		mRequest.setGeneralReq(BuildGeneralReq());
		mRequest.setCommCacheReq(BuildCommCacheReq(mForce));
		mRequest.setApList(BuildApList());
		mRequest.setCellData(cellData);
		mRequest.setLocation(mLocationReq);
		
		WfHesLog.DoLog(mRequest);
	}

	@Override
	public void HandleResponse(Object aResponse) throws WfException
	{
		mResponse = (ResTopologyV10) aResponse;
		WfHesLog.DoLog(mResponse);

		// Generic handling runs first; the AP list, cache and success notification follow only if
		// it does not throw.
		HandleGenericResponse(mClient);
		ArrayList<ApRes> lst = WeFiHesConv.ToList(mResponse.getApList());
		// Throws when the server returns no AP list, so the cache result is not applied and no
		// success notification is sent.
		HandleApListRes(lst);
		HandleCommCacheRes(mResponse.getCommunityCacheRes());

		TopologySucceeded notif = new TopologySucceeded(LocalTime());
		mBehaviorMgr.Notify(notif);
		
		// Info logging only at level 3 or higher.
		if(WfLog.mLevel >= 3)  
		{
			WfLog.Info(mModule, "Topology succeeded");
		}
	}

	@Override
	public Object GetGenericRequest()
	{
		return mRequest;
	}

	@Override
	public Object GetGenericResponse()
	{
		return mResponse;
	}

	@Override
	public TServerTalkerProgress ProgressReportCode()
	{
		return TServerTalkerProgress.STP_SEND_TOPOLOGY;
	}

	private static TopologyData CreateTopologyData()
	{
		TopologyData res = new TopologyData();
		return res;
	}


	private GeneralReq BuildGeneralReq()
	{
		GeneralReq result = new GeneralReq();
		long aLastConnOffer = GetLastConnOffer();
		result.setConnType(mConnType.FromEnumToInt());
		result.setLastConnOffer(aLastConnOffer);
		// The flag is 1 only for CNT_LAN, 0 for every other connection type.
		boolean isDelete = (mConnType == TConnType.CNT_LAN);
		result.setIsLan((byte) (isDelete ? 1 : 0));
		result.setLocalTime(LocalTime());
		return result;
	}

	private CommCacheReq BuildCommCacheReq(boolean aForce)
	{
		// With no community cache the request carries a null cache section.
		return (mCommunityCache == null) ? null : mCommunityCache.BuildServerRequest(aForce);
	}
	
	private ApReq[] BuildApList()
	{
		ArrayList<ApReq> lst = DoBuildApList();
		// The target array is sized to the list; a null list gives a null array.
		return WeFiHesConv.FromList(lst, AllocArray(lst));
	}

	private ArrayList<ApReq> DoBuildApList()
	{
		// A null list from the AP manager propagates as a null AP list in the request.
		ArrayList<AccessPointItf> lst = mApMgr.GetAccessPointsIncludingShadowed();

		if (lst == null)
			return null;

		int cnt = lst.size();

		ArrayList<ApReq> result = CreateApReqList(cnt);
		for (int i = 0; i < cnt; i++)
		{
			ApReq apReq = CreateApReq();
			AccessPointItf ap = lst.get(i);
			FillApReq(ap, apReq);
			result.add(apReq);
		}

		return result;
	}

	private long GetLastConnOffer()
	{
		// The stored value defaults to 0; the request carries elapsed time, e.g. now 10000 and
		// stored 4000 send 6000, while an unset value sends the current time itself.
		long val = mConfig.GetInt64("/wefi/runtime", "last_conn_offer", 0);
		long now = LocalTime();
		val = now - val;
		return val;
	}

	private static ArrayList<ApReq> CreateApReqList(int aCnt)
	{
		 ArrayList<ApReq> result = new ArrayList<ApReq>(aCnt);
		 return result;
	}
	
	private static ApReq CreateApReq()
	{
		 ApReq result = new ApReq();
		 return result;
	}
	
	private void FillApReq(AccessPointItf aAp, ApReq aApReq)
	{
		// Captive data is sent only with connectivity data, and WISP data only with captive data.
		ConnectivityReq connectivityReq = CreateConnectivityReq(aAp);
		if (connectivityReq != null)
		{
			aApReq.setConnectivityReq(connectivityReq);
			CaptiveReq captiveReq = CreateCaptiveReq(aAp);
			if (captiveReq != null)
			{
				aApReq.setCaptiveReq(captiveReq);
				WispInfoReq wispInfoReq = CreateWispInfoReq(aAp);
				aApReq.setWispInfoReq(wispInfoReq);
			}
		}
			
		AddressReq addressReq = CreateAddressReq(aAp);
		aApReq.setAddressReq(addressReq);
		
		GeneralInfoReq generalInfoReq = CreateGeneralInfoReq(aAp);
		aApReq.setGeneralInfoReq(generalInfoReq);
		
		LocationReq locationReq = CreateLocationReq(aAp);
		aApReq.setLocationReq(locationReq);
		
		PublicInfoReq publicInfoReq = CreatePublicInfoReq(aAp);
		aApReq.setPublicInfoReq(publicInfoReq);
		
		ScanReqInfo scanReq = CreateScanReqInfo(aAp);
		aApReq.setScanReq(scanReq);
		
		ConnAlgoReq connAlgoReq = CreateConnAlgoReq(aAp);
		aApReq.setConnAlgoReq(connAlgoReq);
	}
	
	/**
	 * Returns null, so every ApReq carries a null address section.
	 */
	private AddressReq CreateAddressReq(AccessPointItf aAp)
	{
		return null;
	}

	private final CaptiveReq CreateCaptiveReq(AccessPointItf aAp)
	{
		// Only captive access points get captive data, taken from the internal AP object.
		if (aAp.IsCaptive() == false)
			return null;

		AccessPointInternalItf apInt = mApMgr.CastToInternal(aAp);
		CaptiveReq captiveReq = apInt.GetCaptiveReq();

		return captiveReq;
	}
	
	private ConnectivityReq CreateConnectivityReq(AccessPointItf aAp)
	{
		ConnectivityReq result = null;
		AccessPointInternalItf apInt = mApMgr.CastToInternal(aAp);

		// On LAN no AP gets a connectivity report; otherwise only the connected AP or one with a
		// fresh report does.
		if (mConnType != TConnType.CNT_LAN)
		{
			result = null;
			boolean isConnected = IsConnected(aAp);
			if (apInt.HasFreshConnectivityReport() || isConnected)
			{
				result = new ConnectivityReq();

				// Converts the AP's internet status to the server's access enum value.
				int iAccessibility = HessianAccessibility(aAp);
				result.setAccessibility(iAccessibility);
				result.setIsConnected((byte)(isConnected ? 1 : 0));
				result.setClientIpAddr(mExternalData.mClientLocalIp);
			}
		}

		return result;
	}

	
	private static int HessianAccessibility(AccessPointItf aAp)
	{
		TInternetStatus intr = aAp.InternetStatus();
		TInetAccess inetAcc = WfCoreType.TInternetStatus2TInetAccess(intr);
		return inetAcc.FromEnumToInt();
	}

	private boolean IsConnected(AccessPointItf aAp)
	{		
		// False for every AP when nothing was connected at construction.
		boolean result = (mConnectedBssid != null && mConnectedBssid.equals(aAp.GetBssid()));
		return result;	
	}
	
	private GeneralInfoReq CreateGeneralInfoReq(AccessPointItf aAp)
	{
		return null;
	}	
	
	private LocationReq CreateLocationReq(AccessPointItf aAp)
	{
		AccessPointInternalItf apInt = mApMgr.CastToInternal(aAp);
		LocationReq locationReq = apInt.GetLocationReq();
		if (locationReq == null)
			return null;
		
		// Locations marked not mapped are dropped, so only mapped locations reach the server.
		if (locationReq.getMapType() == TMapType.MPT_NOT_MAPPED.FromEnumToInt())
			return null;
		
		return locationReq;
	}
	
	private PublicInfoReq CreatePublicInfoReq(AccessPointItf aAp)
	{
		return null;
	}
	
	private ScanReqInfo CreateScanReqInfo(AccessPointItf aAp)
	{
		ScanReqInfo result = CreateScanReqInfo();
		
		Bssid bssid = aAp.GetBssid();
		Ssid ssid = aAp.GetSsid();
		// RSSI is clamped to the short range before the narrowing cast, e.g. 40000 becomes 32767,
		// while typical readings such as -70 pass unchanged.
		int rssi = aAp.GetRssi_dBm();
		if (rssi > Short.MAX_VALUE)
			rssi = Short.MAX_VALUE;
		else if (rssi < Short.MIN_VALUE)
			rssi = Short.MIN_VALUE;
		
		TProfileStatus profileStatus = aAp.GetProfileStatus();
		
		// Enum values are narrowed to byte for the wire format.
		result.setApType((byte) aAp.GetType().FromEnumToInt());
		result.setBssid(WeFiHesConv.HessianValue(bssid));
		result.setCnrId(aAp.GetCnr());
		result.setEncType((byte) aAp.GetEncMode().FromEnumToInt());
		result.setRssi((short) rssi);
		result.setProfileStatus((byte) profileStatus.FromEnumToInt());
		result.setSsid(WeFiHesConv.HessianValue(ssid));
		
		return result;
	}
	
	private static ScanReqInfo CreateScanReqInfo()
	{
		ScanReqInfo result = new ScanReqInfo();
		return result;
	}
	
	private ConnAlgoReq CreateConnAlgoReq(AccessPointItf aAp)
	{
		ConnAlgoReq result = CreateConnAlgoReq();
		// Candidate flag is encoded as 1 or 0.
		result.setIsCandidate(aAp.IsConnectionCandidate() ? (byte)1 : (byte)0);
		result.setQualityGrade(aAp.GetWiFiQuality());
		return result;
	}
	
	private static ConnAlgoReq CreateConnAlgoReq()
	{
		ConnAlgoReq result = new ConnAlgoReq();
		return result;
	}
	
	private final WispInfoReq CreateWispInfoReq(AccessPointItf aAp)
	{
		AccessPointInternalItf apInt = mApMgr.CastToInternal(aAp);
		WispInfoReq result = apInt.GetWispInfoReq();
		return result;
	}

	private void HandleApListRes(ArrayList<ApRes> aLst) throws WfException
	{
		// A missing list is treated as an error rather than an empty topology.
		if (aLst == null)
			throw new WfException("topology list is null");

		mApMgr.HandleTopologyResponse(aLst);
	}
	
	private void HandleCommCacheRes(CommCacheRes aIn) throws WfException
	{
		CommunityCacheItf cache = mCommunityCache;
		// Without a cache the response section is ignored; a null cache response is also skipped.
		if (cache == null)
			return;
		
		if (aIn != null)
			cache.HandleServerResponse(aIn);
	}


	private static ApReq[] AllocArray(ArrayList<ApReq> aLst)
	{
		ApReq[] result = (aLst == null) ? null : new ApReq[aLst.size()];

		return result;
	}
	
	private static long LocalTime()
	{
		// Same time source for the request's local time, the last-offer delta and the success
		// notification.
		TimeFactoryItf fact = TimeGlobals.GetFactory();
		long result = fact.LocalTime();		
		return result;
	}

}
