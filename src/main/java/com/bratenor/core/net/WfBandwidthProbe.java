/*
 * Measures the bandwidth of one connection type by downloading from a configured URL, and reports
 * progress and results to a probe observer and to a behavior manager. Start first checks whether
 * traffic reduction allows the test, then builds a URL that will not be cached and starts a new
 * finder. That finder reports back through the BandwidthFinder_ callbacks, which pass each event
 * on to the observer. Success and failure also send a Bandwidth record to the behavior manager,
 * and so does a refused start. The URL, duration, connection status and behavior manager all come
 * from the shared data object.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.core.net.trfc.WfTrafficReductionItf;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.net.util.WfBandwidthFinder;
import com.bratenor.net.util.WfBandwidthFinderObserverItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.xcpt.WfException;

/**
 * Acts both as the probe that callers start and as the observer of the finder it creates, so
 * finder results come back into this same object.
 */
public class WfBandwidthProbe implements WfBandwidthProbeItf,WfBandwidthFinderObserverItf
{
	//************************************************************************************************
	//	Local Members
	//************************************************************************************************

	private static final String			module = "WfBandwidthProbe";
	/**
	 * Receives every finder event passed on by this probe, and the constructor sets it, so it must
	 * not be null once a measurement runs.
	 */
	private WfBandwidthProbeObserverItf	mObserver;
	private WfBandwidthProbeData		mData;
	/**
	 * Replaced on every Start call; the probe keeps only the most recent finder.
	 */
	private WfBandwidthFinder			mFinder;

	
	//************************************************************************************************
	//	Construction
	//************************************************************************************************

	public static WfBandwidthProbe Create
	(
			WfBandwidthProbeObserverItf observer,
			WfBandwidthProbeData		data
	) throws WfException
	{
		WfBandwidthProbe		self = new WfBandwidthProbe(observer,data);

		// Construct currently has no work to do, but Create still calls it so that callers only
		// ever get an instance through this two-step path.
		self.Construct ();
		return self;
	}

	//************************************************************************************************
	//	Public Methods
	//************************************************************************************************


	public boolean Start
	(
					TConnType	connType,	   	// I
			WfUnknownItf	platformData	// I
	) throws WfException
	{
		boolean								result			= false;
		// Reads the traffic-reduction settings before anything else, so a refused test builds no
		// URL and starts no finder.
		WfTrafficReductionItf		trffcReduct				= WfTrafficReductionFactory.GetInstance();

		// Check if this is allowed per current traffic reduction settings
		if (trffcReduct.CanTestBw(connType) == false)
		{
			// Notify behavior manager
			NotifyBehaviorManager(-3L, connType);
			// On this path the behavior manager gets -3, the observer gets no callback, and the
			// caller sees false.
			return false;
		}
		
		String 								url				= CreateUrl();
		// The configured duration is passed to the finder unchanged, as milliseconds.
		long								duration		= mData.GetMeasurementDurationInMilli();
		WfCurrentConnectionsStatusItf		currentConnectionsStatus	= mData.GetCurrentConnectionsStatus();

		// Test URL
		if (url == null)
			throw new WfException("Bandwidth URL has not yet been set");

		if (WfLog.mLevel >= 3)
			WfLog.Info (module,"Starting bandwidth measurement: "+url+", duration="+duration+"type="+ WfEnumToString.ConnTypeStr(connType));

		// The finder is given this probe as its observer, so its callbacks arrive in the
		// BandwidthFinder_ methods below.
		mFinder = WfBandwidthFinder.Create (this);
		mFinder.Start (url,duration,connType,currentConnectionsStatus,
		        platformData,null);

		// True only means the measurement was started; its outcome arrives later through the
		// success or failure callbacks.
		result = true;

		return result;
	}
	
	
	
	/**
	 * Maps each failure code to a fixed label, and any constant not listed falls to the default
	 * label; a null argument throws NullPointerException at the switch.
	 */
	public String TBandwidthFailure2String
	(
		TBandwidthFailure failure		   	// I
	)
	{
		String				result		= null;
		
		switch (failure)
		{
			case BWF_BAD_URL:			result = "Bad URL";						break;
			case BWF_CANNOT_RESOLVE_HOST:	result = "Cannot resolve host";			break;
			case BWF_CONNECTION_CLOSED_BY_PEER: result = "Connection closed by peer";	break;
			case BWF_CONNECTION_REFUSED:	result = "Connection refused";			break;
			case BWF_UNKNOWN_ERROR:		result = "Unknown error";				break;
			case BWF_NOT_ENOUGH_DATA:	result = "Not enough data";				break;
			case BWF_TIMEOUT:			result = "Timeout";						break;
			case BWF_URL_UNAVAILABLE:	result = "URL not available on server";	break;
			case BWF_WRONG_CONN_TYPE:		result = "Wrong connection type";		break;
			
			default:					result = "Unknown error"; 
		}
		return result;
	}
	
	
	//************************************************************************************************
	//	Implementation:	WfBandwidthFinderObserverItf
	//************************************************************************************************

	public void BandwidthFinder_OnConnecting
	(
		String			url,		   	// I
		TConnType		connType,	   	// I
		WfUnknownItf	platformData,	// I
		WfUnknownItf	context			// I
	)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug (module,"Connecting");

		// Passes the event on to the observer without the finder's context argument.
		mObserver.BandwidthProbe_OnConnecting (url,connType,platformData);
	}


	public void BandwidthFinder_OnStartMeasuring
	(
		String			resolvedUrl,
		TConnType		connType,	   	// I
		WfUnknownItf	platformData,	// I
		WfUnknownItf	context			// I
	)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug (module,"Start measuring");

		mObserver.BandwidthProbe_OnStartMeasuring (resolvedUrl,connType,platformData);
	}


	/**
	 * Records the result with the behavior manager before telling the observer, so the observer
	 * gets the full long value while the record may be capped.
	 */
	public void BandwidthFinder_OnSuccess
	(
			long			bitsPerSecond,	// I
			TConnType		connType,		// I
			WfUnknownItf	platformData,	// I
			WfUnknownItf	context			// I
	)
	{
		if (WfLog.mLevel >= 3)
			WfLog.Info (module,"Bandwidth found: "+bitsPerSecond+"bits/sec");

		// Notify behavior manager
		NotifyBehaviorManager (bitsPerSecond,connType);

		mObserver.BandwidthProbe_OnSuccess (bitsPerSecond,connType,platformData);
	}


	/**
	 * Logs the failure, records -2 with the behavior manager, and then passes the failure code on
	 * to the observer.
	 */
	public void BandwidthFinder_OnFailure
	(
			TBandwidthFailure	failure,	   	// I
			TConnType			connType,	   	// I
			WfUnknownItf		platformData,	// I
			WfUnknownItf		context			// I
	)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn (module,"Bandwidth measurement failed: "+FailureString(failure));

		// Notify behavior manager
		NotifyBehaviorManager (-2L,connType);
	
		mObserver.BandwidthProbe_OnFailure (failure,connType,platformData);
	}

	
	//************************************************************************************************
	//	Construction/Destruction
	//************************************************************************************************

	private WfBandwidthProbe
	(
		WfBandwidthProbeObserverItf	observer,
		WfBandwidthProbeData		data
	)
	{
		mObserver = observer;
		mData = data;
	}

	private void Construct () throws WfException
	{
	}
	

	//************************************************************************************************
	//	Methods
	//************************************************************************************************


	/********************************************************************************************
	 	Method:		CreateUrl
	 	Purpose:	Add a time parameter to the URL to make sure this one is not cached
	********************************************************************************************/
	private String CreateUrl
	(
		
	)
	{
		// For a configured URL U this returns U?x= followed by the current LocalTime value, so
		// each run asks for a different address.
		String		url			= mData.GetUrl();
		String		result		= null;
		
		if (url == null)
		{
			result = WfStringUtils.NullString();
		}
		else
		{
			StringBuilder	sb	= new StringBuilder(url);
			sb.append("?x=");
			TimeFactoryItf		timeFactory		= TimeGlobals.GetFactory();
			sb.append(timeFactory.LocalTime());
			result = sb.toString();
		}
		return result;
	}


	/********************************************************************************************
	 	Method:		NotifyBehaviorManager
	 	Purpose:	Form a bandwidth notification if we can
	********************************************************************************************/
	private void NotifyBehaviorManager
	(
		long			bitsPerSecond,		// I
		TConnType		connType			// I
	)
	{
		// When no behavior manager is configured, nothing is recorded and the callers still go on
		// to notify the observer.
		BehaviorMgrItf 		behaviorMgr		= mData.GetBehaviorMgr();

		if (behaviorMgr != null)
		{
			// A positive value must fit into an int
			if (bitsPerSecond > 0 && (bitsPerSecond & ~0x7fffffffL) != 0L)
			{
			    // This branch runs when a positive rate has bits above the low 31. For example,
			    // 3,000,000,000 exceeds 2,147,483,647, so it is recorded as -2, which keeps the
			    // int cast below from wrapping around.
			    if (WfLog.mLevel >= 2)
				    WfLog.Warn(module, "Bandwidth too big for storing in measurement. Treating this as an error");
			    // we cannot handle it.
			    bitsPerSecond = -2;
			}

			TimeFactoryItf		timeFactory		= TimeGlobals.GetFactory();
			long 				now				= timeFactory.LocalTime();
			// The record is stamped with the current local time and always uses the active type,
			// because these values come from an active download. Negative codes such as -3 and -2
			// keep their value through the int cast.
			Bandwidth			bw				= new Bandwidth(now,
					connType,TBandwidthType.BTP_ACTIVE,(int)bitsPerSecond);
			behaviorMgr.Notify(bw);
		}
	}
	
	
	private String FailureString
	(
			TBandwidthFailure	failure   // I
	)
	{
		// Produces a log text such as N(Timeout), where N is the ordinal of the enum constant.
		return failure.ordinal()+"("+TBandwidthFailure2String(failure)+")";
	}
}
