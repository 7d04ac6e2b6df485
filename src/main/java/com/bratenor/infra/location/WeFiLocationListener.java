/*
 * Turns platform location callbacks into reports made on a thread pool. onLocationChanged wraps
 * the fix, asks the holder to unregister, and submits a task that passes the fix and this
 * listener's provider to the holder's onLocationDetected. onMockLocation takes the same task path
 * with a supplied fix. The fix is kept in one field that the task reads when it runs, so a newer
 * fix that arrives first replaces the older one.
 */
package com.bratenor.infra.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;

/**
 * This class listens to location updates from a specific location provider. The holder's
 * {@link LocationListenersHolder#onLocationDetected(WeFiLocation, WeFiLocationProvider)}
 * function is being called when location is detected.
 * 
 *
 */
class WeFiLocationListener implements LocationListener {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

	private LocationListenersHolder m_locationListenersHolder;
	/**
	 * Provider reported with every fix and returned by toString.
	 */
	private WeFiLocationProvider m_provider;
	
	/**
	 * Written by the callback, read later by the pool task; holds only the latest fix, not a
	 * queue.
	 */
	private WeFiLocation m_currLocation;

	public WeFiLocationListener(LocationListenersHolder locationListenersHolder, WeFiLocationProvider provider) {
		m_locationListenersHolder = locationListenersHolder;
		m_provider = provider;
	}

	/* (non-Javadoc)
	 * 
	 * This function stores the current location, unregisters the listeners and reports the location on the thread pool.
	 * This method is invoked by OS (android.location.LocationListener.onLocationChanged).
	 * 
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Any throwable is sent to the error reports instead of reaching the platform callback.
		try{
			LOG.d("WeFiLocationListener.onLocationChanged: ", location);
			
			// The name check only reports; the fix is still processed.
			reportUnknowProvider(location);
			
			m_currLocation = new WeFiLocation(location); 
			// The holder decides what to remove; the detector removes every provider listener, not
			// just this one.
			m_locationListenersHolder.unregisterLocationListener(this);
			
			WeFiRunnable runnable = new LocationChangedRunnable(PoolExecutor.ENGINE_CORE, "Location Listener");
			runnable.submitOnThreadPool();
		} catch (Throwable t) {
			ErrorReportsMngr.errorReport(t, "Location=",location);
		}
	}

	private void reportUnknowProvider(Location location) {
		String providerName = location.getProvider();
		
		// Compared case-insensitively; any other name, including null, is reported.
		if(!("network".equalsIgnoreCase(providerName) 
				|| "gps".equalsIgnoreCase(providerName) 
				|| "fused".equalsIgnoreCase(providerName))){
			ErrorReportsMngr.errorReport(new Exception("Unknown Location provider name"), "providerName=",providerName);
		}
	}
	
	/**
	 * Skips the provider-name check and unregistration, but reports through the same pool task as
	 * a real fix.
	 */
	void onMockLocation(WeFiLocation mockLocation){
		m_currLocation = mockLocation;
		WeFiRunnable runnable = new LocationChangedRunnable(PoolExecutor.ENGINE_CORE, "Mock Location Listener");
		runnable.submitOnThreadPool();
	}
	
	private class LocationChangedRunnable extends WeFiRunnable {
		
		private LocationChangedRunnable(PoolExecutor executor, String actionName) {
			super(executor, actionName);
		}

		@Override
		public void onRun() throws Exception {
			// Null only if no fix was ever stored in this listener.
			if (m_currLocation != null){
				m_locationListenersHolder.onLocationDetected(m_currLocation, m_provider);
			} else {
				LOG.w("WeFiLocationListener: currLocation is null - could not resolve location!");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */

	@Override
	public void onProviderEnabled(String provider) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	/**
	 * Used when the holder logs which listeners had their updates removed.
	 */
	@Override
	public String toString(){
		return m_provider.toString();
	}
}
