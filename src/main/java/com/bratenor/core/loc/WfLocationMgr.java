/*
 * Receives location reports, keeps the most recent one and passes each report to registered
 * observers. SetLocation validates the coordinates, then stores them and queues a notification
 * while holding this object's monitor. It drains the queue after releasing the lock, so observer
 * callbacks run without the lock held. Instances must come from Create, because the lists exist
 * only after Construct runs.
 */
package com.bratenor.core.loc;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;

import java.util.ArrayList;

/*********   (WfLocationMgr)   *******************
 * WfLocationMgr class
 * ..
 * Keeps the latest location report and notifies the observers about it.
 *	 
 ******************************************/
public class WfLocationMgr implements WfLocationMgrItf {
	static final String module = "WfLocationMgr";

	/**
	 * Observers are compared by identity, so two equal but distinct objects can both be
	 * registered.
	 */
	private ArrayList<WfLocationMgrObserverItf> mObserverList;
	/**
	 * First-in first-out queue shared by all callers of SetLocation; whichever thread drains it
	 * delivers every queued report, including ones queued by other threads.
	 */
	private ArrayList<WfLocationNotification> mNotifList;	// notifications to be sent to the observers
	private double mLatitude;
	private double mLongitude;
	private int mAccuracyMeters;
	private TLocationSource mSource = TLocationSource.LSC_GPS;
	private long mReportTime;
	private boolean mHasLocation;

	public static WfLocationMgr Create() {
		WfLocationMgr self = new WfLocationMgr();
		self.Construct();
		return self;		
	}

	@Override
	public void AddObserver(WfLocationMgrObserverItf observer) {
		synchronized(this){
			int size = mObserverList.size();
			for (int i = 0; i < size; i++){
				WfLocationMgrObserverItf fromList = mObserverList.get(i);
				if (fromList == observer){
					WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Same Location Manager observer added twice", null, "");
					return;
				}
			}
			mObserverList.add(observer);
		}
	}

	@Override
	public void RemoveObserver(WfLocationMgrObserverItf observer) {
		synchronized(this){
			int size = mObserverList.size();
			// Scans from the end and removes at most one matching entry; an observer that is not
			// registered is ignored.
			for (int i = size; i > 0;){
				--i;	// index required
				WfLocationMgrObserverItf fromList = mObserverList.get(i);
				if (fromList == observer){
					mObserverList.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public void SetLocation(double latitude, double longitude, int accuracyMeters, TLocationSource source) throws IllegalArgumentException{
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, new StringBuilder("Got location report: ").append(latitude).append(",").append(longitude).append(". source=").append(source));
		// Validation runs before the lock is taken and before any field changes, so a rejected
		// report leaves the previous location and the queue untouched.
		WfCoordinates.VerifyValidityOrThrow(latitude, longitude);
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, "Coordinate make sense");

		synchronized(this){
			mLatitude = latitude;
			mLongitude = longitude;
			mAccuracyMeters = accuracyMeters;
			mSource = source;
			mHasLocation = true;
			// note - mReportTime is in local time!
			mReportTime = LocalTime();
			WfLocationNotification notif = WfLocationNotification.Create(mReportTime, mLatitude, mLongitude, mAccuracyMeters, mSource);
			AddNotification(notif);
		}		
		// Runs after the synchronized block, so observers may call back into this manager while it
		// is not holding its lock.
		NotifyObservers();
	}

	@Override
	public boolean HasLocation() {
		return mHasLocation;
	}

	@Override
	public boolean HasFreshLocation(long freshMillis) {
		boolean fresh = false;
		synchronized(this){
			if (mHasLocation){
				long now = LocalTime();
				// Example: a report stored at local time 10000, checked at 15000, is fresh for
				// freshMillis 5000 because 5000 <= 5000, but stale for 4999. Before any report,
				// the result is false for every freshMillis.
				fresh = (now - mReportTime <= freshMillis);
			}
		}
		return fresh;
	}

	@Override
	public long GetLastReportLocalTimeInMsSince1970() {
		return mReportTime;
	}

	@Override
	public double GetLatitude() {
		return mLatitude;
	}

	@Override
	public double GetLongitude() {
		return mLongitude;
	}

	@Override
	public int GetAccuracyMeters() {
		return mAccuracyMeters;
	}

	@Override
	public TLocationSource GetSource() {
		return mSource;
	}

	private WfLocationMgr(){
		// Latitude and longitude start at 0.0 and accuracy at -1; HasLocation returns false until
		// a SetLocation call passes validation.
		mLatitude = 0.0;
		mLongitude = 0.0;
		mAccuracyMeters = -1;
		mReportTime = 0;
		mHasLocation = false;
	}

	private void Construct() {
		mObserverList = CreateObserverList();
		mNotifList = CreateNotificationList();
	}

	private void NotifyObservers(){
		// The snapshot is taken once before draining, so an observer added or removed during
		// delivery only affects later calls.
		ArrayList<WfLocationMgrObserverItf> observers = DuplicateObserverList();
	
		WfLocationNotification notif;
		while (true){
			notif = ExtractNotification();
			if (notif == null)
				break;

			int numObservers = observers.size();
			for (int i = 0; i < numObservers; i++) {
				WfLocationMgrObserverItf observer = observers.get(i);
				notif.TellObserver(observer);
			}
		}
	}
	
	private void AddNotification(WfLocationNotification notif){
		synchronized(this){
			if (mNotifList == null)
				;
			mNotifList.add(notif);
		}
	}

	/**
	 * Returns and removes the oldest queued notification, or returns null when the queue is empty,
	 * which ends the drain loop.
	 */
	private WfLocationNotification ExtractNotification(){
		WfLocationNotification notif = null;
		synchronized(this){
			if (mNotifList.size() > 0){
				notif = mNotifList.get(0);
				mNotifList.remove(0);
			}	
		}
		return notif;
	}

	private ArrayList<WfLocationMgrObserverItf> DuplicateObserverList() {
		synchronized(this){
			ArrayList<WfLocationMgrObserverItf> dup = CreateObserverList();

			int size = mObserverList.size();
			for (int i = 0; i < size; i++){
				WfLocationMgrObserverItf observer = mObserverList.get(i);
				dup.add(observer);
			}
			return dup;
		}
	}

	private static ArrayList<WfLocationMgrObserverItf> CreateObserverList() {
		ArrayList<WfLocationMgrObserverItf> lst = new ArrayList<WfLocationMgrObserverItf>();
		return lst;
	}

	private static ArrayList<WfLocationNotification> CreateNotificationList() {
		ArrayList<WfLocationNotification> lst = new ArrayList<WfLocationNotification>();
		return lst;
	}

	private static long LocalTime(){
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}
}
