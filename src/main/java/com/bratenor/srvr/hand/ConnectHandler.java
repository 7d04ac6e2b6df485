/*
 * Builds the connect request sent to the server and then applies the server's connect response to
 * the client, the observer, the behavior manager and the config store. AllocateSpecificRequest
 * must run before InitSpecificRequest, which fills mRequest from the data supplier, the connected
 * access point, cell data and the supplied packages, and records mBssid for later use.
 * HandleResponse stores mResponse, which every response helper reads. It then runs, in a fixed
 * order, the generic fields and CNR, the OS-dependent network settings, log and time sync, version
 * update, verification sites with measurement URLs, and UXT settings. Some steps abort on error,
 * while others only log and continue.
 */
package com.bratenor.srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSite;
import com.bratenor.conf.wrap.WfVerificationSiteArrayItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.ver.WfVersionUpdater;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.DataSetterRegisterAndConnectItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressRes;
import wefi.cl.CellData;
import wefi.cl.ClientPkg;
import wefi.cl.LocationRes;
import wefi.cl.Log;
import wefi.cl.MobileNetwork;
import wefi.cl.PcNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqConnectV10;
import wefi.cl.ResConnectV10;
import wefi.cl.RssiLimit;
import wefi.cl.Update;
import wefi.cl.Uxt;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;

/*****************************************************************************************
 * This 'class' is primarily a handler for connect response message.
 *****************************************************************************************/
public class ConnectHandler extends RegisterAndConnect
{
	/**
	 * Log module tag used by every info and warning message written from this class.
	 */
	private final static String mModule = "ServerTalker";
    
	// With this CNR, the server sets our LAN (silly) status
    private final static long	SERVER_SILLY_LAN_CNR = 104453L;

	//--------------------------------------------------------------------------------
	//	Data members
	//--------------------------------------------------------------------------------

	private ServerTalkerDataSupplierItf	mDataSupplier;
	private WfPackageSupplierItf		mPackageSupplier;
	private ServerTalkerObserverItf		mServerTalkerObserver;
	private ApMgrItf					mApMgr;
	private ConnectHandlerClientItf		mClient;
	private ServiceDetectorItf			mServiceDetector;
	private WfConfigItf					mConfig;
	/**
	 * Null until AllocateSpecificRequest runs; InitSpecificRequest fills it and GetGenericRequest
	 * returns it.
	 */
	private ReqConnectV10	mRequest;
	/**
	 * Null until HandleResponse runs; each Handle* helper and the verification-site code read it,
	 * so they are only valid after that call.
	 */
	private ResConnectV10	mResponse;
    private BehaviorMgrItf  mBehaviorMgr;
    private long 			mCnc;
    private long 			mCnu;
    /**
     * BSSID of the access point connected at request time, or null if none; HandleCnr reads it
     * later when the response arrives.
     */
    private Bssid			mBssid;
    /**
     * Fixed at construction; the same value goes into the request and into the success callback.
     */
    private TConnType		mConnType;
    
	//--------------------------------------------------------------------------------
	//	Interface methods
	//--------------------------------------------------------------------------------
    
    public static ConnectHandler Create(ServerTalkerDataSupplierItf dataSupplier, 
    		            WfPackageSupplierItf packageSupplier,
                        ServerTalkerObserverItf	serverTalkerObserver, ApMgrItf 	apMgr,
                        ConnectHandlerClientItf client, ServiceDetectorItf serviceDetector, 
                        WfConfigItf config, BehaviorMgrItf behaviorMgr, long cnc, long	cnu)
    {
    	// The constructor calls dataSupplier.GetConnectionType(), so dataSupplier must be
    	// non-null; the other arguments are only stored.
    	ConnectHandler self = new ConnectHandler(dataSupplier, packageSupplier,
                serverTalkerObserver, apMgr, client,
                serviceDetector, config,
                behaviorMgr, cnc, cnu);
        return self;
    }

	//--------------------------------------------------------------------------------
	//	Methods - RegisterAndConnect
	//--------------------------------------------------------------------------------

	/*****************************************************************************************
	 * Constructor. Called from our factory method (hence private modifier).
	 *****************************************************************************************/
	private ConnectHandler(ServerTalkerDataSupplierItf dataSupplier, WfPackageSupplierItf packageSupplier, 
			             ServerTalkerObserverItf serverTalkerObserver, ApMgrItf apMgr, 
			             ConnectHandlerClientItf client, ServiceDetectorItf serviceDetector, 
			             WfConfigItf config, BehaviorMgrItf behaviorMgr, long cnc, long cnu)
	{
		mDataSupplier = dataSupplier;
		mPackageSupplier = packageSupplier;
		mServerTalkerObserver = serverTalkerObserver;
		mApMgr = apMgr;
		mClient = client;
		mServiceDetector = serviceDetector;
		mConfig = config;
		
		mRequest = null;
		mResponse = null;
		mBehaviorMgr = behaviorMgr;
		mCnc = cnc;
		mCnu = cnu;
		
		// The connection type is read once here, so a later change in the supplier does not affect
		// this handler.
		mConnType = dataSupplier.GetConnectionType();
	}

	/*****************************************************************************************
	 * Allocate the request object for Connect
	 *****************************************************************************************/
	@Override
	public void AllocateSpecificRequest( ) 
	{
		// Must run before InitSpecificRequest, which calls setters on this object.
		mRequest = new ReqConnectV10();
	}

	/*****************************************************************************************
	 * Initializes mRequest with method-specific values, which is already allocated.
	 * Uses mDataSupplier information to fill it.
	 * @throws WfException 
	 *****************************************************************************************/
	@Override
	public void InitSpecificRequest( ) throws WfException 
	{
		// ConnectData collects values from the supplier; the same object is then passed on as both
		// the connect setter and the common setter interface.
		ConnectData data = ConnectData.Create(mDataSupplier);
		
		// Reset on every init so that with no connected access point the request carries a null
		// BSSID and HandleCnr sends no CNR change with an old value.
		mBssid = null;
		Ssid ssid = null;
		// Stays 0 when no access point is connected.
		long cnr = 0;
		// Get the connected access point
		AccessPointItf ap = mApMgr.GetConnectedAccessPoint();
		if (ap != null)
		{
			mBssid = ap.GetBssid();
			ssid = ap.GetSsid();
			cnr = ap.GetCnr();
		}
		
		// Now let user set data items
		DataSetterConnectItf dataItf = data;
		// The supplier fills the data object through the setter interface; the checks below run
		// only after this.
		mDataSupplier.GetConnectData(dataItf);

		// Let base-class add missing data automatically
		DataSetterRegisterAndConnectItf commonItf = dataItf;
		// Runs after the supplier has filled the data, so the base class sees those values.
		AddKnownSetupFlags(commonItf);
		
		// Gather cell data
		WfCellMgrItf cellMgrItf = CoreFactory.GetCellMgr();
		// Upcast to the concrete cell manager, which supplies the Hessian form of the cell data.
		WfCellMgr cellMgr = WfCellMgr.UpCast(cellMgrItf);
		CellData cellData = cellMgr.ToHessian();
		
		// OS info is required; the throw happens before any setter, so mRequest stays allocated
		// but unfilled.
		if (data.mOsInfo == null)
			throw new WfException("Connect: Os info was not set, or not supported for this platform");
		
		// Gather packages
		ArrayList<ClientPkg> packages = GetPackages();
		
		// Now add other parameters
		mRequest.setCellOperator(data.mCellOperator);
		mRequest.setCellData(cellData);
		mRequest.setCnr(cnr);
		mRequest.setDataChannelMask(data.mDataChannelMask);
		mRequest.setFlags(data.mFlags);
		// The array is preallocated to the list size as the conversion target; an empty package
		// list gives a zero-length array.
		mRequest.setClientPkgs(WeFiHesConv.FromList(packages, AllocArray(packages)));
		mRequest.setOsInfo(data.mOsInfo);
		mRequest.setWefiVer(CoreFactory.GetWeFiVer());
		mRequest.setBssid(WeFiHesConv.HessianValue(mBssid));
		mRequest.setSsid(WeFiHesConv.HessianValue(ssid));
		mRequest.setCnc(mCnc);
		mRequest.setCnu(mCnu);
		mRequest.setConnType(mConnType.FromEnumToInt());
		
		// Logs the fully built request.
		WfHesLog.DoLog(mRequest);
	}

	/*****************************************************************************************
	 * Get all inserted packages
	 *****************************************************************************************/
	private ArrayList<ClientPkg> GetPackages()
	{
		// Each supplied package becomes a ClientPkg that carries only its name; a null supplier
		// list gives an empty list, not null.
		ArrayList<ClientPkg> hesPkgs = new ArrayList<ClientPkg>();
		ArrayList<WfPackageItf>  packages = mPackageSupplier.GetPackages();
		if (packages != null)
		{
			int size = packages.size();
			for (int i=0; i<size; i++)
			{
				WfPackageItf pkg = packages.get(i);
				ClientPkg hesPkg = new ClientPkg();
				String name = pkg.Name();
				hesPkg.setName(name);
				hesPkgs.add(hesPkg);
			}
		}
		return hesPkgs;
	}

	/*****************************************************************************************
	 * Operational handler. 
	 * Pull data (responses) from data response. Must be user independent
	 *****************************************************************************************/
	@Override
	public void HandleResponse( Object response ) throws WfException 
	{
		// A response of any other type raises ClassCastException here, before anything is logged.
		mResponse = (ResConnectV10) response;
		
		WfHesLog.DoLog(mResponse);
		
		int status = mResponse.getStatus();
		// A nonzero status aborts with the server description before any client, observer or
		// config state is touched.
		if (status != 0)
		{
			throw new WfException("Connect return error status. Desc:" + mResponse.getDescription());
		}
		
		// Get time
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		// Times are read once, so the CNR change and the time-sync notifications carry the same
		// local timestamp.
		long localTime = timeFactory.LocalTime();
		long gmtTime = timeFactory.GmtTime();
		
		// Order matters for failures: an unknown OS code in HandleNetwork or a config error in
		// HandleRuntimeParams stops the remaining steps, while HandleUpdate and HandleUxt only log
		// their errors.
		HandleMainFields(localTime);
		HandleNetwork();
		HandleLog(localTime, gmtTime);
		HandleUpdate();
		HandleRuntimeParams();
		HandleUxt();
		
		if (WfLog.mLevel >= 3)
			WfLog.Info(mModule, "Connect succeeded");
	}


	
	//--------------------------------------------------------------------------------
	//	Methods - Support
	//--------------------------------------------------------------------------------

	private void HandleMainFields(long localTime) throws WfException
	{
		// Let the base-class handle the generic response fields
		HandlerBaseClientItf baseClient = mClient;
		// The base class processes the generic response fields, with the connect client as its
		// callback target.
		HandleGenericResponse(baseClient);
		
		// Extract CNR trap
		long cnr = mResponse.getCnr();

		// The raw CNR is still passed to the success callback below even when HandleCnr filters
		// it.
		HandleCnr(localTime, cnr);

		AddressRes address = mResponse.getAddr();
		PublicInfoRes publicInfo = mResponse.getPub();
		LocationRes location = mResponse.getLoc();

		// The success callback fires before any commercial URL is reported.
		mClient.ConnectHandler_OnSuccessfulConnect(mConnType, cnr, address, publicInfo, location);
    	
		HandleCommercialRequest();
	}

	/*****************************************************************************************
	 * Handle the CNR trap
	 * cnr - CNR trap from server
	 * If we are on Wi-Fi AND the trap is meaningful, we notify BhvMgr about CNR change
	 *****************************************************************************************/
	private void HandleCnr(long localTime, long cnr)
	{
		// Only Wi-Fi connections produce CnrChange; a cellular connect never notifies, whatever
		// the CNR value.
		if (mConnType == TConnType.CNT_WIFI)
		{
			if (cnr != SERVER_SILLY_LAN_CNR &&
				mBssid != null && null != mBehaviorMgr )
			{
				// Uses the BSSID captured at request time, not the one connected now.
				CnrChange cnrChangeNotif = new CnrChange(localTime, mBssid, cnr);
				mBehaviorMgr.Notify(cnrChangeNotif);
			}
		}
	}

	/*****************************************************************************************
	 * Check what we got from commercial
	 *****************************************************************************************/
	private void HandleCommercialRequest()
	{
		String apUrl = mResponse.getApUrl();
		// Any nonzero value means forced opening.
		boolean forceOpenUrl = (mResponse.getForceOpenUrl() != 0);
		
		// A null or empty URL produces no observer call.
		if (apUrl != null && apUrl.length() > 0)
			mServerTalkerObserver.ServerTalker_OnCommercialRequest(apUrl, forceOpenUrl);
	}

	/*****************************************************************************************
	 * Handle all network parameters
	 *****************************************************************************************/
	private void HandleNetwork() throws WfException
	{
		//Handle network parameters, OS dependent
		TOsCode osCode = mDataSupplier.GetOsCode();
		switch (osCode) 
		{
			case OSC_PC_LAPTOP:
			case OSC_PC_NETBOOK:
				// PC codes read only the PC network section, and mobile codes only the mobile one;
				// the other section is ignored.
				PcNetwork pcNetwork = mResponse.getPcNetwork();
				HandlePcNetwork(pcNetwork);
				break;
			
			case OSC_SYMBIAN:
			case OSC_WM_SMART_PHONE:
			case OSC_WM_PPC:
			case OSC_UNKNOWN_APPLE:
			case OSC_IPHONE:
			case OSC_IPAD:				
			case OSC_IPOD:
			case OSC_ANDROID:
				MobileNetwork mobileNetwork = mResponse.getMobileNetwork();
				HandleMobileNetwork(mobileNetwork);
				break;
			
			default:
				// Reaching this throws after the main fields and success callback have already
				// been applied.
				throw new WfException("Cannot decide if OS code " + osCode + " is PC or mobile");
		}
	}

	/*****************************************************************************************
	 * Handle what we got from log
	 *****************************************************************************************/
	private void HandleLog(long localTime, long gmtTime) throws WfException
	{
		Log res = mResponse.getLog();
		if (res != null)
		{
			int maxLogFileBytes = res.getFileSize();
			long serverTime = res.getServerTime();
			
			// First inform behavior manager
			if (serverTime != 0 && mBehaviorMgr != null)
			{
				SyncTime syncTimeNotif = new SyncTime(localTime, gmtTime, serverTime);
				mBehaviorMgr.Notify(syncTimeNotif);
			}
			
			mServerTalkerObserver.ServerTalker_OnLogConfig(maxLogFileBytes, serverTime);
		}
	}

	/*****************************************************************************************
	 * Handle what we got from mobile network
	 *****************************************************************************************/
	private void HandleMobileNetwork(MobileNetwork res)
	{
		if (res != null)
		{
			// Mobile sends its own transaction timeout and Wi-Fi RSSI limit, unlike the PC path.
			mClient.ConnectHandler_OnNetworkConfig(res.getMaxTplgySpots(), res.getPktRetry(), res.getPktTimeout(), 
					res.getTransTimeout(), res.getWifiLimit());
			int bgScan = res.getBgScan();
			// Non-positive intervals are skipped, so the receiver keeps its current value.
			if (bgScan > 0)
				mServerTalkerObserver.ServerTalker_OnBackgroundScanInterval(bgScan);
			int topologyInterval = res.getTplgyInterval();
			if (topologyInterval > 0)
				mClient.ConnectHandler_OnTopologyInterval(topologyInterval);
			
			// The whole mobile section is handed over, since traffic-reduction values are read by
			// the client.
			mClient.ConnectHandler_OnTrafficReductionParameters(res);
		}
	}

	/*****************************************************************************************
	 * Handle what we got from PC network
	 *****************************************************************************************/
	private void HandlePcNetwork(PcNetwork res)
	{
		if (res != null)
		{
			RssiLimit wifiLimit = null;
			// PC responses carry no transaction timeout or RSSI limit, so -1 and null are passed
			// in their place.
			mClient.ConnectHandler_OnNetworkConfig(res.getMaxTplgySpots(), res.getPktRetry(), res.getPktTimeout(), -1, wifiLimit);
			int scanInterval = res.getScanInterval();
			if (scanInterval > 0)
				mServerTalkerObserver.ServerTalker_OnScanInterval(scanInterval);
			int topologyInterval = res.getTplgyInterval();
			if (topologyInterval > 0)
				mClient.ConnectHandler_OnTopologyInterval(topologyInterval);
		}
	}

    /*****************************************************************************************
     * Handle version updates
     *****************************************************************************************/
	private void HandleUpdate()
	{
		Update res = mResponse.getUpdate();
		// Update failures are logged at warning level and swallowed, so runtime params and UXT are
		// still processed.
		try { DoHandleUpdate(res); }
		catch( WfException e )
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, "Problem handling Update notification: " + e.toString());
		}
	}
	private void DoHandleUpdate(Update res) throws WfException
	{
		if (res != null)
		{
			// The version updater is a shared singleton.
			WfVersionUpdater updater = WfVersionUpdater.GetInstance();
			updater.HandleVersionUpdate(res);
		}
	}

	/*****************************************************************************************
	 * Handle what we got from method specific response, easy
	 *****************************************************************************************/
	private void HandleRuntimeParams() throws WfException
	{
		//Handle result specific fields
		VerSite[] verSites = mResponse.getVerSite();

		ArrayList<VerSite> res = WeFiHesConv.ToList(verSites);
		
		// An empty or invalid site list skips the whole block, so the bandwidth URL and latency
		// host are then not updated either.
		if (IsValidVerSiteList(res))
		{
			WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
	
			boolean success = false;
			WfRuntimeConfigItf 	   runtime = null;
			WfVerificationSiteArrayItf configArray = null;

			ArrayList<WfVerificationSiteItf> newList = null;
			
			try
			{
				runtime = wrapper.GetRuntimeConfig();
				// Runtime and the site array are opened before any read or write; the finally
				// block closes whichever was obtained.
				runtime.Open();
				configArray = runtime.GetOrCreateVerificationSites();
				if (configArray == null)
					throw new WfException("Could not get (or create) old ver site list");
				
				configArray.Open();
				// Null when the server list matches the stored one, meaning nothing was rewritten.
				newList = DoHandleVerSites(res, configArray);
					
				String bandwidthUrl = mResponse.getBwUrl();
				UpdateBandwidthUrl(runtime, bandwidthUrl);
				
				String latencyHost = mResponse.getLatencyHost();
				UpdateLatencyHost(runtime, latencyHost);
				
				// Set only after every step succeeded; an exception leaves it false.
				success = true;
			}
			catch( WfException e )
			{
				// Any config error is rethrown with its text, after the finally block closes the
				// keys.
				throw new WfException("Failed to update run tume data: " + e.toString());
			}
			finally
			{
				// Closes in reverse order of opening: site array first, then runtime.
				CloseKeys(configArray, runtime);
			}
			
			// Success?
			if (success && newList != null)
			{
				mServiceDetector.OnConfigurationChange(newList);
			}
		}
	}

	/*****************************************************************************************
	 * Handle what we got from UXT - if new config was received from server
	 *****************************************************************************************/
	private void HandleUxt() throws WfException
	{
		Uxt uxt = mResponse.getUxt();
		UpdateUxtConfig(uxt);
	}
	private void UpdateUxtConfig(Uxt uxt) throws WfException
	{
		if (uxt != null)
		{
			WfConfigKeyItf rootKey = null;
			// Resolves to "/wefi/runtime/uxt".
			String uxtRoot = "/wefi/runtime" + "/" + "uxt";
			try 
			{
				rootKey = mConfig.GetItemByAbsolutePath(uxtRoot);
				
				// A missing key writes nothing and logs nothing.
				if (rootKey != null)
				{
					rootKey.Open();
				
					// The enabled flag is always written; size, age and cell values only when
					// enabled is nonzero, so disabling keeps the previous values stored.
					rootKey.SetInt32("enabled", uxt.getEnable());

					if( uxt.getEnable() != 0 )
					{
						rootKey.SetInt32("max_size_bytes", uxt.getMaxSize());
						rootKey.SetInt32("max_age_hours", uxt.getMaxAgeHours());
						rootKey.SetInt32("use_cell", uxt.getUseCell());
					}
				}
			}
			catch (WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule, "Failed to set config value under " + uxtRoot);
			}
			finally
			{
				Close(rootKey);
			}				
		}
	}
	
	/**
	 * Either argument may be null when opening failed part-way; each is closed only if present.
	 */
	private static void CloseKeys(WfVerificationSiteArrayItf configArray, WfRuntimeConfigItf runtime)
	{
		if (configArray!=null)
			configArray.Close();
		if (runtime!=null)
			runtime.Close();
	}
	private static void Close(WfConfigKeyItf key)
	{
		if (key!=null)
			key.Close();
	}
	private boolean UpdateBandwidthUrl(WfRuntimeConfigItf runtime, String url) throws WfException
	{
		boolean changed = false;
		String oldUrl = runtime.GetBandwidthTestUrl();

		// True when exactly one value is null, or both are set and differ; for example old "a" and
		// new null stores null and notifies, while two nulls change nothing.
		if (oldUrl == null ? url != null : url == null || !url.equals(oldUrl))
		{
			runtime.SetBandwidthTestUrl(url);
			// The observer hears only about real changes.
			mServerTalkerObserver.ServerTalker_OnBandwidthUrl(url);
			changed = true;
		}
		
		return changed;
	}

	private boolean UpdateLatencyHost(WfRuntimeConfigItf runtime, String host) throws WfException
	{
		boolean changed = false;
		String oldHost = runtime.GetLatencyHost();

		// Same null-aware comparison as for the bandwidth URL.
		if (oldHost == null ? host != null : host == null || !host.equals(oldHost))
		{
			runtime.SetLatencyHost(host);
			mServerTalkerObserver.ServerTalker_OnLatencyHost(host);
			changed = true;
		}
		
		return changed;
	}


	private ArrayList<WfVerificationSiteItf>  DoHandleVerSites(ArrayList<VerSite> res, WfVerificationSiteArrayItf configArray) throws WfException
	{
		ArrayList<WfVerificationSiteItf> newList = null;
		
		// An unchanged list causes no config writes, and null is returned.
		if (VerSiteListChange(res,configArray))
		{
			newList = new ArrayList<WfVerificationSiteItf>();
			// Remove all existing sites
			configArray.RemoveAll();
			
			// Iterate sites handled by server
			int size = res.size();
			for (int i = 0; i < size; i++)
			{
				VerSite site = res.get(i);

				AppendSite(site,configArray,newList);
			}
		}
		
		return newList;
	}
	
	/*****************************************************************************************
	 * Verify all fields of all sites
	 * @throws WfException 
	 *****************************************************************************************/
	private boolean IsValidVerSiteList(ArrayList<VerSite> res) throws WfException
	{
		// True only for a non-empty list where every site has a name, URL and path, plus either a
		// non-empty body or both header name and header value; a null list returns false without a
		// log.
		boolean valid = false;
		
		if (res != null)
		{
			int size = res.size();
			
			if (size > 0)
			{
				for (int i = 0; i < size; i++)
				{
					VerSite site = res.get(i);
					
					if (VerifyNonEmptyString(site, "name", site.getName()) &&
						VerifyNonEmptyString(site, "url", site.getUrl()) &&
						VerifyNonEmptyString(site, "path", site.getPath()))
					{
						byte[] body = site.getBody();
						if (body == null)
						{
							// When both headers are present, the empty statement lets the loop
							// continue to the next site.
							if (VerifyNonEmptyString(site, "hdrName", site.getHdrName()) &&
								VerifyNonEmptyString(site, "hdrValue", site.getHdrValue()));
							else
								return valid;
						}
						else
						{
							// Got a body field - must have length
							if (body.length == 0)
								return VerSiteError("body specified with 0 length");
						}
					}
					else
						return valid;
				}
				return true;
			}
			else
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule, "Bad Ver List size: " + size);
			}
		}
		
		return valid;
	}
	
	/**
	 * Logs which field is missing and returns false, so callers can chain checks with &&.
	 */
	private static boolean VerifyNonEmptyString(VerSite site, String name, String str)
	{
		if (str == null || str.length() == 0)
			return VerSiteError(name + " is missing");
		return true;
	}
	private static boolean VerSiteError(String errorString)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn(mModule, "Corrupted site: " + errorString);
		return false;
	}
	
	/*****************************************************************************************
	 * Returns true if the given verification site list received from server differs from the 
	 * existing list in config DB
	 * Description:
	 * 1. If size not matching, definitely different lists
	 * 2. Iterate all sites
	 *****************************************************************************************/
	private boolean VerSiteListChange(ArrayList<VerSite> res, WfVerificationSiteArrayItf arr) throws WfException
	{
		int newListSize = res.size();
		
		// A size difference alone is enough to rebuild.
		if (arr.Size() != newListSize)
			return true;
		
		// Check each site
		for (int i=0; i<newListSize; i++)
		{
			VerSite fromServer = res.get(i);
			// Each server site is matched by name, so a list that only reorders sites counts as
			// unchanged.
			if (VerSiteChange(fromServer, arr))
				return true;
		}
		
		return false;
	}
	
	/*****************************************************************************************
	 * Returns true if site is different than one existing
	 *****************************************************************************************/
	private boolean VerSiteChange(VerSite fromServer, WfVerificationSiteArrayItf arr) throws WfException
	{
		// Get fields from site
		String name = fromServer.getName();
		String host = fromServer.getUrl();
		String path = fromServer.getPath();
		// Builds the URL the same way AppendSite does, so it compares equal with the stored URL.
		String newUrl = VerSiteUrl(host, path);
		byte[] hessianBody = fromServer.getBody();	// May be null
		String headerName = fromServer.getHdrName();
		String headerValue = fromServer.getHdrValue();

		int size=arr.Size();
		for (int i=0; i<size; i++)
		{
			WfVerificationSiteItf oldSite = arr.GetSite(i);
			if (IsSame(oldSite.GetName(), name))
			{
				// Found same site - check all params
				if ( !IsSame( oldSite.GetUrl(), newUrl))
					return true;
				
				// If old length !=0 or body specified in new site, compare bodies
				int oldBodyLength = oldSite.GetExpectedBodyLength();
				// A null body counts as length 0, matching a stored foreign site.
				int newBodyLength = (hessianBody == null ? 0 : hessianBody.length);
				if (oldBodyLength != newBodyLength)
					return true;
				
				// With equal non-zero lengths, for example 3 and 3, all 3 bytes are compared, and
				// headers are then skipped.
				if (oldBodyLength != 0)
				{
					// Compare all bytes
					byte[] newBody = hessianBody;
					byte[] oldBody = oldSite.GetExpectedBody();
					
					for (int j=0; j<oldBodyLength; j++)
						if (newBody[j] != oldBody[j])
							return true;
					
					// Headers are not compared for sites with a body
					return false;
				}
				
				// Compare headers
				if ( !IsSame( oldSite.GetExpectedHeaderName(), headerName ))
					return true;
				
				if ( !IsSame( oldSite.GetExpectedHeaderValue(), headerValue ))
					return true;
				
				return false;
			}
		}
		// A server site whose name is not stored means the list changed.
		return true;
	}
	
	private void AppendSite(VerSite site, WfVerificationSiteArrayItf configArray, 
                                   ArrayList<WfVerificationSiteItf> list) throws WfException
	{
		// Get fields from site
		// If name, url or path missing, we raise an error
		String name = site.getName();
		String host = site.getUrl();
		String path = site.getPath();
		
		// Repeats the mandatory-field checks so this method stands alone.
		if (name==null || name.length()==0 ||
			host==null || host.length()==0 ||
			path==null || path.length()==0)
		{
			throw new WfException("Corrupted VerSite: mandatory fields are missing");
		}
		
		String url = VerSiteUrl(host, path);

		byte[] body = site.getBody();	// May be null

		// The presence of a body chooses the kind of site; validation has already rejected empty
		// bodies.
		if (body != null)
		{
			// Have body - home site! Header name/value are not relevant
			AppendHomeSite(name, url, site, configArray, list);
		}
		else
		{
			// No body - foreign site, we need non-empty header name/value
			AppendForeignSite(name, url, site, configArray, list);
		}
	}
	
	/*****************************************************************************************
	 * Append a verification site having a home page (body)
	 *****************************************************************************************/
	private void AppendHomeSite(String name, String url, VerSite site,
			WfVerificationSiteArrayItf configArray, ArrayList<WfVerificationSiteItf> list) throws WfException
	{
		// Get body
		byte[] body = site.getBody();
		int bodyLength = body.length;
		// Appended at the current Size(), which is the end of the array.
		configArray.AddHomeSite(configArray.Size(), name, url, body, bodyLength);
		
		// An in-memory copy goes into the list handed to the service detector.
		WfVerificationSite lstSite = WfVerificationSite.CreateHome(name, url, body, bodyLength);
		list.add(lstSite);
	}

	/*****************************************************************************************
	 * Append a verification site not having a home page (body)
	 *****************************************************************************************/
	private void AppendForeignSite(String name, String url, VerSite site,
			WfVerificationSiteArrayItf configArray, ArrayList<WfVerificationSiteItf> list) throws WfException
	{
		// Header name and value are both required!
		String headerName = site.getHdrName();
		String headerValue = site.getHdrValue();
		
		if (headerName==null || headerName.length()==0 ||
			headerValue==null || headerValue.length()==0)
		{
			// Thrown mid-rebuild, after RemoveAll and any earlier appends.
			throw new WfException("Corrupted VerSite: no body nor header");
		}

		configArray.AddForeignSite(configArray.Size(), name, url, headerName, headerValue);

		WfVerificationSite lstSite = WfVerificationSite.CreateForeign(name, url, headerName, headerValue);
		list.add(lstSite);
	}
	
	/*****************************************************************************************
	 * Build the site URL from host and path, adding "http://" if no scheme is given
	 *****************************************************************************************/
	private static String VerSiteUrl(String host, String path)
	{
		StringBuilder sb = new StringBuilder("");
		
		if( host.indexOf( "://" ) < 0 )
			sb.append("http://");
		
		sb.append(host);
		
		// A slash is added only when neither side has one; if both have one, both are kept.
		if( host.charAt(host.length()-1) != '/' && path.charAt(0) != '/' )
			sb.append('/');
		
		sb.append(path);
		return sb.toString();
	}
	
	/*****************************************************************************************
	 * Compare 2 strings, return true if same
	 *****************************************************************************************/
	private static boolean IsSame(String s1, String s2)
	{
		// Null-aware equality: two nulls are equal, and one null is never equal to a string.
		boolean same = true;
		if (s1 == null)
		{
			if (s2 != null)
				same = false;
		}
		else if (s2 == null)
		{
			if (s1 != null)
				same = false;
		}
		else
		{
			same = s1.equals(s2);
		}		
		return same;
	}
	
	
	//--------------------------------------------------------------------------------
	//	Methods - BaseRequestResponse overrides
	//--------------------------------------------------------------------------------

	// Only accessors and basic typecast methods below here
	
	@Override
	public Object GetGenericRequest( ) 
	{
		return mRequest;
	}
	@Override
	public Object GetGenericResponse( ) 
	{
		return mResponse;
	}
	@Override
	public TServerTalkerProgress ProgressReportCode( ) 
	{
		// Progress code reported for the connect stage.
		return TServerTalkerProgress.STP_SEND_CONNECT;
	}
    
	//--------------------------------------------------------------------------------
	//	Methods - Utility
	//--------------------------------------------------------------------------------
    private static ClientPkg[] AllocArray(ArrayList<ClientPkg> lst)
    {
    	// Returns the empty target array for the list conversion; a null list gives null.
    	return (lst == null ? null : new ClientPkg[lst.size()]);
    }

}
