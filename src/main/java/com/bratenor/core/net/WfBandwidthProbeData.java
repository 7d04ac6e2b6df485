package com.bratenor.core.net;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfGlobalConfigItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.xcpt.WfException;

/********************************************************************************************
	Class:		WfBandwidthProbeData
	Purpose:	Get and hold required bandwidth measurement parameters:
				- URL
			Monitor the URL in the configuration persister and keep it updated
*********************************************************************************************/

public class WfBandwidthProbeData implements WfConfigObserverItf
{
	//************************************************************************************************
	//	Local Members
	//************************************************************************************************


	private String								mUrl;
	
	/**
	 * Skip and duration are read only once in Construct. Unlike the URL, they do not follow later
	 * configuration changes.
	 */
	private long								mSkip;
	private long								mDuration;
	
	/**
	 * May be null; the probe then sends no bandwidth notifications.
	 */
	private BehaviorMgrItf						mBehaveMgr;
	private WfCurrentConnectionsStatusItf	mCurrentConnectionsStatus;

	/**
	 * Kept so every config callback can look up the current bandwidth URL path.
	 */
	private WfRuntimeConfigItf	mRuntimeConfig;

	//************************************************************************************************
	//	Construction
	//************************************************************************************************

	public static WfBandwidthProbeData Create
	(
			BehaviorMgrItf					behaveMgr,
			WfCurrentConnectionsStatusItf	currentConnectionsStatus
	) throws WfException
	{
		// Construct reads the configuration and registers this object for URL changes. It can
		// throw WfException.
		WfBandwidthProbeData		self = new WfBandwidthProbeData(behaveMgr,currentConnectionsStatus);

		self.Construct ();
		return self;
	}


	//************************************************************************************************
	//	Public Methods
	//************************************************************************************************


	/********************************************************************************************
	 	Method:		GetUrl
	 	Purpose:	Get configured value for bandwidth URL
	********************************************************************************************/
	public String												GetUrl							()				{  return mUrl;						}


	/********************************************************************************************
	 	Method:		GetMeasurementSkipInMilli
	 	Purpose:	Get configured value for bandwidth measurement skip
	********************************************************************************************/
	public long													GetMeasurementSkipInMilli		()				{  return mSkip;					}

	
	/********************************************************************************************
	 	Method:		GetMeasurementDurationInMilli
	 	Purpose:	Get configured value for bandwidth measurement duration
	********************************************************************************************/
	public long													GetMeasurementDurationInMilli	()				{  return mDuration;				}

	
	/********************************************************************************************
	 	Method:		GetBehaviorMgr
	 	Purpose:	Get the behavior manager if needed
	********************************************************************************************/
	public BehaviorMgrItf										GetBehaviorMgr					()				{  return mBehaveMgr;				}

	
	/********************************************************************************************
	 	Method:		GetCurrentConnectionsStatus
	 	Purpose:	Get the current connections status
	********************************************************************************************/
	public WfCurrentConnectionsStatusItf						GetCurrentConnectionsStatus		()				{  return mCurrentConnectionsStatus;	 }

	
	//************************************************************************************************
	//	Implementation:	WfConfigObserverItf
	//************************************************************************************************



	/********************************************************************************************
	 	Method:		WfConfig_OnValueChanged
	 	Purpose:	Value of URL path is now changed - update.
	********************************************************************************************/
	public void WfConfig_OnValueChanged
	(
			String				fullPath,		   	// I
			WfConfigValueItf	oldValue,	// I
			WfConfigValueItf	newValue	// I
	)
	{
		// Every observed path change comes here; only the bandwidth URL path has any effect.
		OnNewBandwidthPath (fullPath,newValue);
	}

	
	/********************************************************************************************
	 	Method:		WfConfig_OnValueCreated
	 	Purpose:	Value of URL path is now created - update.
	********************************************************************************************/
	public void WfConfig_OnValueCreated
	(
			String				fullPath,		   	// I
			WfConfigValueItf	value	// I
	)
	{
		OnNewBandwidthPath (fullPath,value);
	}

	
	/********************************************************************************************
	 	Method:		WfConfig_OnValueRemoved
	 	Purpose:	Value of URL path is now removed - update
	********************************************************************************************/
	public void WfConfig_OnValueRemoved
	(
			String				fullPath,		   	// I
			WfConfigValueItf	oldValue	// I
	)
	{
		// Removing the value resets the URL to WfStringUtils.NullString().
		OnNewBandwidthPath (fullPath,null);
	}


	//************************************************************************************************
	//	Private Methods
	//************************************************************************************************

	
	/********************************************************************************************
	 	Method:		OnNewBandwidthPath
	 	Purpose:	new URL path value is handled here
	********************************************************************************************/
	private void OnNewBandwidthPath
	(
		String				fullPath,   // I
		WfConfigValueItf	value	    // I
	)
	{
		// fullPath must not be null, since IsBandwidthPath calls equals on it.
		if (IsBandwidthPath(fullPath)) {
		    if (value == null)
		        mUrl = WfStringUtils.NullString();
		    else {
		        try {
		            // If GetString throws, the exception is dropped and mUrl keeps its previous
		            // value.
		            mUrl = value.GetString();
		        } catch (WfException x) {
		        }
		    }
		}
	}

	
	private boolean IsBandwidthPath
	(
			String			path 				// I
	)
	{
		// The path is looked up on each call instead of being stored.
		String bwPath = mRuntimeConfig.GetBandwidthTestUrlPath();
		boolean res = path.equals(bwPath);
		return res;
	}

	

	//************************************************************************************************
	//	Construction/Destruction
	//************************************************************************************************

	private WfBandwidthProbeData
	(
		BehaviorMgrItf					behaveMgr,
		WfCurrentConnectionsStatusItf	currentConnectionsStatus
	)
	{
		mBehaveMgr					= behaveMgr;
		mCurrentConnectionsStatus	= currentConnectionsStatus;
	}


	private void Construct () throws WfException
	{
		// Read initial values from the configuration wrapper
		WfConfigItf configFactory = CoreFactory.GetConfig();
		WfConfigWrapperItf w = configFactory.GetWrapper();
		mRuntimeConfig = w.GetRuntimeConfig();

		// Open and Close bracket the read. Close runs in finally even when the read throws.
		// Reading and registering in one call means later URL changes reach this object.
		mRuntimeConfig.Open();
		try {
			mUrl = mRuntimeConfig.GetBandwidthTestUrlAndRegister (this);
		} finally {
			mRuntimeConfig.Close();
		}

		WfGlobalConfigItf g = w.GetGlobalConfig();

		// Here Open is inside the try, so Close also runs if Open throws.
		try {
			g.Open();
			mSkip = g.GetBandwidthSkipMilli();
			mDuration = g.GetBandwidthDurationMilli();
		} finally {
			g.Close();
		}
	}


}
