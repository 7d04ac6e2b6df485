/*
 * A lazily created single manager that owns the WeANDSFClient, the observer and the location
 * detector, and keeps at most one current WeANDSFSpotsListActivity. Construction sets up the OS
 * object factory and requests a location fix. init makes an activity current, starts client
 * initialization unless the client is already initialized or initializing, and registers the
 * observer for scan broadcasts. prioritize and searchNetworksInVicinity drop their request unless
 * the init state is OK or ALREADY_INITIALIZED. Replies from the observer go to the current
 * activity, or are discarded when there is none. init, unregister, prioritize,
 * searchNetworksInVicinity and updateCustomCounter catch every Throwable and report it to
 * ErrorReportsMngr.
 */
package com.bratenor.weandsf.spotslistui.remote;

import android.app.Activity;

import com.bratenor.engine.os.factories.OsObjectsFactory;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.client.WeANDSFClient;
import com.bratenor.sdk.client.WeFiInvalidClientException;
import com.bratenor.sdk.client.WeFiNotInitializedException;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.weandsf.spotslistui.WeANDSFSpotsListActivity;

import java.util.ArrayList;
import java.util.List;

public class RemoteCallsManager implements IRemoteCalls 
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeANDSFSpots);
	private static final String KEY = "YOUR_WEANDSF_API_KEY";
	private WeANDSFClient m_wClnt;
	private WeANDSFObserverImpl m_obsrvr;
	private WeANDSFSpotsListActivity m_currActivity;
	private static IRemoteCalls s_unq;
    private WeFiLocationDetector m_locDetect;
    
    /**
     * Private, so instances come only from unq(). OsObjects.init must run before any
     * OsObjects.factory() call, including those the observer makes later.
     */
    private RemoteCallsManager()
    {
    	LOG.d("RemoteCallsManager.Ctor started");
		OsObjects.init(new OsObjectsFactory());
		OsObjects.factory().cellCmds();
		OsObjects.factory().wiFiCoreMethod();
		OsObjects.factory().telephonyMgr();

		m_wClnt = new WeANDSFClient();
		m_obsrvr= new WeANDSFObserverImpl();
		// The observer is the detector's listener, so each detected fix reaches
		// onLocationDetected, which starts a vicinity search.
		m_locDetect = new WeFiLocationDetector(m_obsrvr,0,0);  
		// A fix that arrives before the client is initialized leads to a search that
		// searchNetworksInVicinity drops; init requests another fix after starting initialization.
		m_locDetect.acquireCurrentLocation();
    }
	
    /**
     * Created on first call with a plain null check; every later call returns the same object.
     */
    public static IRemoteCalls unq()
	{
		if(s_unq==null)
		{
			s_unq=new RemoteCallsManager();
		}
		
		return s_unq;
	}

	@Override
	public void init(WeANDSFSpotsListActivity currActivity)
	{
		WeANDSFResults initState=null;
		try
		{
			initState = m_wClnt.getInitState();
			LOG.d("RemoteCallsManager.init started, initState=",initState);
			
			// The previous activity is unregistered first, so replies go to only one activity at a
			// time.
			if(m_currActivity!=null)
				unregister(m_currActivity);
			
			m_currActivity=currActivity;
			
			try
			{
				// Initializes only for states outside the four listed. For example, a client whose
				// init is in progress on the service is left alone rather than initialized a
				// second time.
				if(initState!= WeANDSFResults.ALREADY_INITIALIZED							&& 
				   (initState!= WeANDSFResults.OK)											&&
				   (initState!= WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)					&&
				   (initState!= WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE))
				{
					// m_obsrvr receives the init reply, and an OK reply triggers the first
					// prioritization.
					m_wClnt.init(currActivity.getApplicationContext(), KEY, m_obsrvr,new WeANDSFCallingAppInfo("WeFi prioritize activity", 1, WeFiVersionManager.getPackageName()));	
				}
			}
			catch (Throwable e)
			{
				ErrorReportsMngr.errorReport(e,"initState=",initState);		
			}
			
			// Registers the observer for scan-results broadcasts; each broadcast re-runs
			// prioritization.
			m_obsrvr.register(currActivity.getApplicationContext());
			
			m_locDetect.acquireCurrentLocation();  
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e,"initState=",initState);		
		}
	}
	
	@Override
	public void unregister(Activity currActivity)
	{
		WeANDSFResults initState=null;
		try
		{
			initState = m_wClnt.getInitState();
			LOG.d("RemoteCallsManager.unregister started, initState=",initState);
			
			// Only the current activity can unregister, so a call from an activity that has
			// already been replaced does nothing.
			if(m_currActivity==currActivity)
			{
				m_currActivity=null;
				// The client is unregistered only when the state is exactly OK;
				// ALREADY_INITIALIZED skips it.
				if(initState.equals(WeANDSFResults.OK))
					m_wClnt.Unregister();
				m_obsrvr.unregister(currActivity.getApplicationContext());
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e,"initState=",initState);		
		}
	}

	@Override
	public void prioritize(ArrayList<WeANDSFNetworkInfo> netLst)
	{
		WeANDSFResults initState=null;
		try
		{
			initState = m_wClnt.getInitState();
			LOG.d("RemoteCallsManager.prioritize started, initState=",initState);
			// Requests made before init completes are dropped, not queued; the observer
			// prioritizes again on an OK init reply and on each scan.
			if ((initState== WeANDSFResults.OK)	|| (initState== WeANDSFResults.ALREADY_INITIALIZED))
			{
				m_wClnt.prioritizeNetworks(netLst);
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e,"initState=",initState);		
		}
		
	}
	
	@Override
	public void sendPrioritizeResponse(List<WeANDSFNetworkInfo> orderedList)
	{
		LOG.d("RemoteCallsManager.sendPrioritizeResponse started");
		
		// Replies that arrive while no activity is current, such as between unregister and the
		// next init, are discarded.
		if (m_currActivity != null)
		{
			m_currActivity.updateSpotsList(orderedList);
		}
		
	}
	
	@Override
	public void sendSearchResponse(List<WeANDSFSearchResponse> spots, WeFiLocation loc)
	{
		LOG.d("RemoteCallsManager.sendSearchResponse started");
		
		if (m_currActivity != null)
		{
			// loc is the observer's last stored location.
			m_currActivity.updateMapView(spots,loc);
		}
		
	}
	
	@Override
	public void searchNetworksInVicinity(WeANDSFSearchFilter filter)
	{
		WeANDSFResults initState=null;
		try
		{
			initState = m_wClnt.getInitState();
			LOG.d("RemoteCallsManager.searchNetworksInVicinity started, initState=",initState);
			if ((initState== WeANDSFResults.OK)|| (initState== WeANDSFResults.ALREADY_INITIALIZED))
			{
				m_wClnt.searchNetworksInVicinity(filter);
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e,"initState=",initState);		
		}
		
	}

	@Override
	public void sendServiceDisconnected()
	{
		// A service disconnection closes the current activity.
		if (m_currActivity != null)
		{
			m_currActivity.quit();
		}		
	}
	
	@Override
	public void updateCustomCounter(String customCounterName, int countToAdd)
	{
			try
			{
				// Unlike prioritize and search, there is no init-state check here. Any exception
				// from the client, including WeFiNotInitializedException and
				// WeFiInvalidClientException, is reported and swallowed.
				m_wClnt.updateCustomCounter("WeFi",customCounterName, countToAdd);
			}
			catch(WeFiNotInitializedException ex)
			{
				ErrorReportsMngr.errorReport(ex);
			}
			catch(WeFiInvalidClientException ex)
			{
				ErrorReportsMngr.errorReport(ex);
			}
			catch (Throwable e)
			{
				ErrorReportsMngr.errorReport(e);
			}	
	}

	@Override
	public void refresh()
	{
		// Feeds both flows: a new fix leads to a vicinity search, and the scan's results broadcast
		// leads to prioritization. The broadcast is handled only while the observer is registered.
		m_locDetect.acquireCurrentLocation();
		OsObjects.factory().wiFiCoreMethod().startScan();
	}
}
