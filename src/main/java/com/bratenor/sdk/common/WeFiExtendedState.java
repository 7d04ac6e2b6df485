/*
 * Extends the basic device state with Wi-Fi availability, server and internet status, traffic
 * figures, visible access points, WiMAX info and assorted engine settings, and can be sent across
 * processes as a Parcelable. A class-wide counter stamps each newly constructed instance with an
 * increasing ID, which shallowClone copies so a snapshot and its copy share one ID. Setters store
 * arrays and plain objects by reference, while the Wi-Fi availability and WiMAX holders are
 * allocated once per instance and refilled in place.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.base.BaseUtil;

public class  WeFiExtendedState extends WeFiBasicState implements Parcelable
{
	/**
	 * Shared by all instances and bumped on each increaseID call; nothing here resets it, so IDs
	 * keep rising.
	 */
	private static int 					m_id = 0;
	private int 						m_currID;
	private WeFiWiFiAvailability 		m_wiFiAvailability = new WeFiWiFiAvailability();
	private boolean 					m_stayingOnCell;
	private String 						m_locationProviders;
	private WeFiServerState 			m_serverState;
	/**
	 * Starts as WF_INTERNET_UNKNOWN; toString calls name() on it, so it must not be set to null.
	 */
	private WeFiInternetStatus 			m_inetRes = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
	private WeFiTrafficData[] 			m_interfacesTraffic;
	private WeFiAPInfo[] 				m_visibleAPList;
	private String[] 					m_connectedPeers;
	private long 						m_latency;
	private long 						m_cnc;
	private WeFiWimaxInfo 				m_WiMaxInfo = new WeFiWimaxInfo();
	private int 						m_policyId;
	private int 						m_realmListSize;
	private long 						m_lastSuspendTime;
	private boolean 					m_homeAffinityDefined;
	private String 						m_installationTag;
	private boolean						m_ugmSuccess;
	private ApplicationTraffic[] 		m_applicationTraffic;
	private String 						m_engineContextString;
	
	public WeFiExtendedState()
	{
		super();
		// every new instance gets the next element ID
		increaseID();
		
	}
	
	// called by the creator interface
	private WeFiExtendedState(Parcel in)
	{
		// Only the implicit super() and readFromParcel run here, so the static counter is not
		// advanced for parceled copies.
		readFromParcel(in);
	
	}


	public void increaseID()
	{
		// Pre-increment: the first instance gets ID 1, the next 2, and so on. Calling this again
		// on an existing instance gives it a fresh ID.
		m_currID = ++m_id;
	}	
	
	public WeFiTrafficData getInterfacesTraffic(WeFiDataConnectionType interfaceType)
	{
		// The array is indexed by the type's integer value, so it needs an entry at every value a
		// caller may pass. A null array yields null instead of throwing.
		return m_interfacesTraffic == null ? null : m_interfacesTraffic[interfaceType.getValue()];
	}
	
	public void setInterfacesTraffic(WeFiTrafficData[] interfacesTraffic)
	{
		m_interfacesTraffic = interfacesTraffic;
	}

	public WeFiAPInfo [] getVisibleAPList()
	{
		return m_visibleAPList;
	}
	
	public void setVisibleAPList(WeFiAPInfo [] visibleAPList)
	{
		m_visibleAPList = visibleAPList;
	}

	public WeFiServerState getServerState()
	{
		return m_serverState;
	}
	
	public void setServerState(WeFiServerState serverState)
	{
		m_serverState = serverState;
	}
	
	public String [] getConnectedPeers()
	{
		return m_connectedPeers;
	}
	
	public void setConnectedPeers(String [] connectedPeers)
	{
		m_connectedPeers = connectedPeers;
	}
	
	public long getLatency()
	{
		return m_latency;
	}
	
	public void setLatency(long latency)
	{
		m_latency = latency;
	}
	
	public boolean getStayingOnCell()
	{
		return m_stayingOnCell;
	}
	
	public void setStayingOnCell(boolean stayingOnCell)
	{
		m_stayingOnCell = stayingOnCell;
	}	
	
	public WeFiInternetStatus getInetRes(){
		return m_inetRes;
	}
	public void setInetRes(WeFiInternetStatus set){
		m_inetRes = set;
	}
	
	public void setWeFiDeviceId(long cnc)
	{
		m_cnc = cnc;
	}
	
	public long getWeFiDeviceId()
	{
		return m_cnc;
	}
	
	public WeFiWiFiAvailability getWiFiAvailability()
	{
		return m_wiFiAvailability;
	}
	
	public void setWiFiAvailability(WeFiWiFiAvailabilities wiFiAvailability, WeFiAPInfo recommendedAP)
	{
		m_wiFiAvailability.setMostImportant(wiFiAvailability);
		m_wiFiAvailability.setRecAccessPnt(recommendedAP);
	}
	
	public void setWiFiAvailability(WeFiWiFiAvailability wifiAvailability)
	{
		if(wifiAvailability == null)
		{
			return;
		}
		
		// The held instance is never replaced: the argument is passed to its shallowCloneInto with
		// the held one as target, so a reference obtained earlier from getWiFiAvailability stays
		// the object in use.
		wifiAvailability.shallowCloneInto(m_wiFiAvailability);
	}
	
	public String toString()
	{
		String size = "null";
		if(m_visibleAPList != null)
		{
			size = String.valueOf(m_visibleAPList.length);
		}
		
		String result;
		result = BaseUtil.buildStr("currId=", m_currID, ",", super.toString(), ",LstLngth=",
				size,",SrvrState=", m_serverState, ",inetRes=", 
				m_inetRes.name(), ",WiFiAvailability=", m_wiFiAvailability,",WeFiWimaxInfo=", 
						m_WiMaxInfo,",locProv=", m_locationProviders, ",measure=", m_interfacesTraffic);
		return result;
	}
	
	public WeFiWimaxInfo getWiMaxInfo()
	{
		return m_WiMaxInfo;
	}
	
	public void setWiMaxInfo(WeFiWimaxInfo wiMaxInfo)
	{
		if(wiMaxInfo == null)
		{
			return;
		}
		
		wiMaxInfo.shallowCloneInto(m_WiMaxInfo);
	}
	
	public int getPolicyId()
	{
		return m_policyId;
	}
	
	public void setPolicyId(int policyId)
	{
		m_policyId = policyId;
	}
	
	public int getRealmListSize()
	{
		return m_realmListSize;
	}
	
	public void setRealmListSize(int realmListSize)
	{
		m_realmListSize = realmListSize;
	}
	
	public long getLastSuspendTime()
	{
		return m_lastSuspendTime;
	}
	
	public void setLastSuspendTime(long lastSuspendTime)
	{
		m_lastSuspendTime = lastSuspendTime;
	}
	
	public String getInstallationTag()
	{
		return m_installationTag;
	}
	
	public void setInstallationTag(String installationTag)
	{
		m_installationTag = installationTag;
	}
	
	
	public WeFiExtendedState shallowClone()
	{
		// The public constructor advances the shared counter even though the ID is overwritten
		// below. If the original has ID 5 and the counter is at 5, the clone briefly gets 6, is
		// reset to 5, and the next new instance gets 7.
		WeFiExtendedState cloned = new WeFiExtendedState();
		
		cloned.setWiFiState(getWiFiState());
	    cloned.setActiveAP(getActiveAP());
    	cloned.setPrevActiveAP(getPrevActiveAP());
    	cloned.setActiveCell(getActiveCell());
    	cloned.setWeFiLocation(getWeFiLocation());
    	cloned.setConnectionMode(getConnectionMode());
    	cloned.setBandwidth(getBandwidth());
    	cloned.setUserId(getUserId());
    	cloned.setAirplaneMode(getAirplaneMode());
    	cloned.setSceenIsOn(getSceenIsOn());
    	cloned.setConnectEndReason(getConnectEndReason());
    	cloned.setBatteryInfo(getBatteryInfo());
		
		cloned.m_currID = m_currID;// the clone keeps the original ID
		// Arrays such as the AP list, peers, interface traffic and application traffic are handed
		// over by reference, so the clone and the original share them.
		cloned.setVisibleAPList(getVisibleAPList());
		cloned.setServerState(getServerState());
		cloned.setWeFiDeviceId(getWeFiDeviceId());
		cloned.setInterfacesTraffic(m_interfacesTraffic);
		cloned.setConnectedPeers(getConnectedPeers());
		cloned.setLatency(getLatency());
		cloned.setStayingOnCell(getStayingOnCell());
		cloned.setInetRes(getInetRes());
		// Availability and WiMAX info go through setters that fill the clone's own holders rather
		// than assigning the original's, so the clone keeps its own holder objects.
		cloned.setWiFiAvailability(getWiFiAvailability());
		cloned.setWiMaxInfo(getWiMaxInfo());
		
		cloned.setLocationProviders(getLocationProviders());
		cloned.setHomeAffinityDefined(isHomeAffinityDefined());
		cloned.setPolicyId(getPolicyId());
		cloned.setRealmListSize(getRealmListSize());
		cloned.setLastSuspendTime(getLastSuspendTime());
		cloned.setApplicationTraffic(getApplicationTraffic());
		cloned.setEngineContextData(getEngineContextData());
		cloned.setInstallationTag(getInstallationTag());
		cloned.setIsUgmSuccess(isUgmSuccess());
		return cloned;
	}

	public String getLocationProviders()
	{
		return m_locationProviders;
	}

	
	public void setLocationProviders(String locationProviders)
	{
		m_locationProviders = locationProviders;
	}
	
	public boolean isLocationProviderEnabled(WeFiLocationProvider provider)
	{
		boolean retVal = false;
		// Null or empty lists give false. Otherwise a plain substring test is used: with a list
		// like "gps,network", a provider named "gps" matches, and so does any name contained
		// inside another listed name.
		if(!TextUtils.isEmpty(m_locationProviders))
		{
			if(m_locationProviders.contains(provider.getName()))
			{
				retVal = true;
			}
		}
		LOG.d("isLocationProviderEnabled returns ",retVal,
				",m_locationProviders=",m_locationProviders,",Provider=",provider);
		return retVal;
	}
	
	public boolean isHomeAffinityDefined()
	{
		return m_homeAffinityDefined;
	}
	
	public void setHomeAffinityDefined(boolean homeAffinityDefined)
	{
		m_homeAffinityDefined = homeAffinityDefined;
	}

	public void setEngineContextData(String engContext)
	{
		m_engineContextString = engContext;
	}
	
    public String getEngineContextData()
    {
    	return m_engineContextString;
    }
	
	/** from Parcelable interface */
    public static final Parcelable.Creator<WeFiExtendedState> CREATOR = getCreator();

	private static Parcelable.Creator<WeFiExtendedState> getCreator()
	{
		// Creating the anonymous creator is wrapped so that a Throwable is logged instead of
		// failing class initialization; in that case CREATOR is left null.
		Parcelable.Creator<WeFiExtendedState> tmpCrt = null;
		try
		{
			tmpCrt = new Parcelable.Creator<WeFiExtendedState>()
		    {
		        public WeFiExtendedState createFromParcel(Parcel parcel)
		        {
		            return new WeFiExtendedState(parcel);
		        }
		        public WeFiExtendedState[] newArray(int size)
		        {
		            return new WeFiExtendedState[size];
		        }
		    };
		}
		catch (Throwable e)
		{
			LOG.e(Log.getStackTraceString(e));
		}
		return tmpCrt;
	}
	
	public void setIsUgmSuccess(boolean ugmSuccess)
	{
		m_ugmSuccess = ugmSuccess;
	}
	
	public boolean isUgmSuccess()
	{
		return m_ugmSuccess;
	}

	public void setApplicationTraffic(ApplicationTraffic[] appTraffic)
	{
		m_applicationTraffic = appTraffic;
	}
	
	public ApplicationTraffic[] getApplicationTraffic()
	{
		return m_applicationTraffic;
	}
}
