/*
 * Immutable snapshot of one accepted location report, queued by the location manager and later
 * handed to each observer.
 */
package com.bratenor.core.loc;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfLocationMgrObserverItf;

/*******************************
 * WfLocationNotification class
 * ..
 * Queued notification of a new location which arrived to WfLocationMgr.
 *	 
 ******************************************/
public class WfLocationNotification implements WfUnknownItf {
	private long mTimestamp;
	private double mLatitude;
	private double mLongitude;
	private int mAccuracyMeters;
	private TLocationSource mSource;

	public static WfLocationNotification Create(long timestamp, double latitude, double longitude, int accuracyMeters, TLocationSource source) {
		WfLocationNotification self = new WfLocationNotification(timestamp, latitude, longitude, accuracyMeters, source);
		return self;
	}

	/**
	 * Passes the stored timestamp, coordinates, accuracy and source unchanged to the observer's
	 * report callback; the timestamp is the manager's local report time.
	 */
	public void TellObserver(WfLocationMgrObserverItf observer){
		observer.LocationMgr_OnLocationReportReceived(mTimestamp, mLatitude, mLongitude, mAccuracyMeters, mSource);
	}

	private WfLocationNotification(long timestamp, double latitude, double longitude, int accuracyMeters, TLocationSource source) {
		// These defaults are overwritten just below by the constructor arguments, so the stored
		// values always equal what was passed to Create.
		mLatitude = 0.0;
		mLongitude = 0.0;
		mAccuracyMeters = -1;
		mSource = TLocationSource.LSC_GPS;

		mTimestamp = timestamp;
		mLatitude = latitude;
		mLongitude = longitude;
		mAccuracyMeters = accuracyMeters;
		mSource = source;
	}
}
