/*
 * Holds the engine's mutable runtime snapshot: internet status, server-talker progress, carrier
 * configuration, connection attempt details, location, latency counters and per-interface traffic
 * records. The constructor sizes a list of TrafficData so that each entry's index equals a
 * connection type's numeric value, up to the largest supported type. getTrafficData,
 * addTrafficMeasurement and RxThresholdAllowsSwitching all reach traffic records through that
 * index. RxThresholdAllowsSwitching combines the stored carrier configuration with one interface's
 * record and defaults to true when either is missing.
 */
package com.bratenor.engine;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.types.Bssid;

import java.util.ArrayList;

public class EngineState 
{
	protected static final LoggerWrapper			LOG = LoggerWrapper.getLogger(LogSection.Engine);
	/**
	 * Sentinel held in m_lastRoundEndTime from construction until setLastRoundEndTime stores a
	 * real value.
	 */
	protected static final long						ROUND_NOT_ENDED = Long.MIN_VALUE;

	private WeFiInternetStatus						m_inetRes;
	private TServerTalkerProgress					m_srvrState;
	private Bssid									m_lastConnectAttemptBssid;
	private CarrierConfiguration					m_carrierConf;
	private WeFiConnectEndReason					m_connectEndReason;
	private boolean									m_stayingOnCell;
	/**
	 * Numeric value of the largest supported connection type, and so also the highest valid index
	 * into m_msrs.
	 */
	private int										m_maxConnectionTypeSupportVal;
	/**
	 * One TrafficData per connection type, where the list index is the type's getValue().
	 */
	private ArrayList<TrafficData>					m_msrs;
	private WeFiLocation							m_currentLocation;
	private ArrayList<Bssid>						m_connectedPeers;
	private long									m_latency;
	private int										m_badLatencyCount;
	private long									m_lastRoundEndTime;
	
	
	public EngineState(WeFiDataConnectionType maxSupportedConnectionType)
	{
		m_inetRes = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
		m_srvrState = TServerTalkerProgress.STP_NONE;
		m_connectEndReason = WeFiConnectEndReason.UNKNOWN;
		m_latency = 0;
		m_badLatencyCount = 0;
		m_lastRoundEndTime = ROUND_NOT_ENDED;
		
		m_maxConnectionTypeSupportVal = maxSupportedConnectionType.getValue();
		m_msrs = new ArrayList<TrafficData>();
		
		// The bound is inclusive, so the list gets max+1 entries: with a maximum value of 2,
		// entries 0, 1 and 2 are created, and a type with value 3 has none.
		for(int i=0; i<=m_maxConnectionTypeSupportVal; i++)
		{
			m_msrs.add(new TrafficData());
		}
	}

	void setInetRes(WeFiInternetStatus inetRes) {this.m_inetRes = inetRes;}
	public WeFiInternetStatus inetRes() {return m_inetRes;}
	
	void setSrvrState(TServerTalkerProgress srvrState) {this.m_srvrState = srvrState;}
	public TServerTalkerProgress srvrState() {return m_srvrState;}
	
	@Override
	public String toString()
	{
		// The traffic list is printed through ArrayList's toString, which calls each TrafficData's
		// own toString.
		StringBuilder sb = new StringBuilder();
		sb.append(m_inetRes).append(",").
		append(m_srvrState).append(",").
		append("LastAtmpt=").append(m_lastConnectAttemptBssid).append(",").
		append("EndReason=").append(m_connectEndReason).append(",").
		append("SOnCell=").append(m_stayingOnCell).append(",").
		append("LastLoc=").append(m_currentLocation).
		append("measure=").append(m_msrs);
		return sb.toString();
	}

	void setLastConnectAttemptBssid(Bssid lastConnectAttemptBssid) {this.m_lastConnectAttemptBssid = lastConnectAttemptBssid;}
	public Bssid lastConnectAttemptBssid() {return m_lastConnectAttemptBssid;}
	
	public void setCarrierConfig(CarrierConfiguration carrierConf) {m_carrierConf = carrierConf;}
	public CarrierConfiguration carrierConfig() {return m_carrierConf;}
	
	/**
	 * Returns the live list itself, so callers that change it change this state.
	 */
	public ArrayList<TrafficData>  getAllTrafficData(){return m_msrs;} 
	
	public TrafficData getTrafficData(WeFiDataConnectionType dataInterface)
	{
		TrafficData data = null;
		
		// A value above the maximum gets null after an error log, so every caller must handle
		// null.
		int dataInterfaceVal = dataInterface.getValue();
		if(dataInterfaceVal <= m_maxConnectionTypeSupportVal)
		{
			data = m_msrs.get(dataInterface.getValue());
		}
		else
		{
			LOG.e("getTrafficData: ", dataInterface, " not supported");
		}
		
		return data;
	}
	
	public void addTrafficMeasurement(WeFiDataConnectionType dataInterface, TrafficMeasurement msr)
	{
		// A measurement for an unsupported interface is dropped, with only getTrafficData's error
		// log to show it.
		TrafficData trafficData = getTrafficData(dataInterface);
		if(null != trafficData)
			trafficData.add(msr);
	}
	
	/**
	 * Convenience overload that passes 0 as lastWiFiOnTime.
	 */
	public boolean RxThresholdAllowsSwitching(WeFiDataConnectionType dataInterface)
	{
		return RxThresholdAllowsSwitching(dataInterface, 0);
	}
	
	public boolean RxThresholdAllowsSwitching(WeFiDataConnectionType dataInterface, long lastWiFiOnTime)
	{
		boolean retVal;
		// With no carrier configuration there is no threshold to test, so switching is allowed.
		if(null == m_carrierConf)
		{
			retVal = true;
			LOG.i("reachRxThreshold: carrier configuration is null, returning true");
		}
		else
		{
			TrafficData trafficData = getTrafficData(dataInterface);
			if(null == trafficData)
			{
				retVal = true;
				LOG.e("reachRxThreshold: trafficData is null, returning true");
			}
			else
			{
				// Delegates to that interface's TrafficData with the carrier's Rx threshold and
				// threshold time, plus lastWiFiOnTime.
				retVal = trafficData.RxThresholdAllowsSwitching(m_carrierConf.rxTrsh(),  m_carrierConf.rxTrshTime(), lastWiFiOnTime);
				LOG.i("reachRxThreshold: returning " + retVal, " (", dataInterface,
					") Configuration is: rx=" + m_carrierConf.rxTrsh(), " time=" + m_carrierConf.rxTrshTime());

			}
			
		}
		
		return retVal;
	}
	
	
	public void setLocation(WeFiLocation loc){this.m_currentLocation = loc;}
	public WeFiLocation getLocation() {return m_currentLocation;}
	
	public void setStayingOnCell(boolean stayingOnCell)
	{
		// The old value is logged before it is overwritten, so the log shows the transition.
		LOG.ds("stayingOnCell: " + m_stayingOnCell,  " -> " , stayingOnCell , " at ");
		m_stayingOnCell = stayingOnCell;
	}
	public boolean stayingOnCell() {return m_stayingOnCell;}
	
	public WeFiConnectEndReason connectEndReason() {return m_connectEndReason;}
	public void setConnectEndReason(WeFiConnectEndReason endReason) {m_connectEndReason = endReason;}

	public void setConnectedPeers(ArrayList<Bssid> macArr){m_connectedPeers = macArr;}
	public ArrayList<Bssid> connectedPeers() {return m_connectedPeers;}
	
	public void setLatency(long millis){m_latency = millis;}
	public long latency(){return m_latency;}
	
	/**
	 * Clears data tied to one WiFi connection; connectedPeers() returns null afterwards until new
	 * peers are set.
	 */
	public void resetWiFiConnectionParameters()
	{
		setInetRes(WeFiInternetStatus.WF_INTERNET_UNKNOWN);
		setConnectedPeers(null);
	}
	
	public void setLastRoundEndTime(long lastRoundEndTime){this.m_lastRoundEndTime = lastRoundEndTime;}
	public long getLastRoundEndTime(){return m_lastRoundEndTime;}
	
	/**
	 * Raised by incrementBadLatencyCount and cleared by resetBadLatencyCount; nothing in this
	 * class compares it with a limit.
	 */
	public int getBadLatencyCount(){return m_badLatencyCount;}
	public void incrementBadLatencyCount() { m_badLatencyCount++;}
	public void resetBadLatencyCount(){m_badLatencyCount = 0;}
	

}
