/*
 * Implements LocationManagerItf by forwarding every call unchanged to the platform LocationManager
 * taken from the context at construction. No method adds checks, conversions or error handling, so
 * platform exceptions, such as a SecurityException when a location permission is missing, reach
 * the caller directly.
 */
package com.bratenor.infra.os.factories;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.util.List;

/**
 * Interface to Android LocationManager. Wrapper class above proxy class for accessing
 * LocationMgr under Android
 */

public class WeFiLocationMgr implements LocationManagerItf {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);

	/**
	 * Obtained once in the constructor; every method depends on it being non-null, so the context
	 * must provide the location service.
	 */
	private LocationManager m_locMgr;
	
	public WeFiLocationMgr(Context context) {
		m_locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean addGpsStatusListener(GpsStatus.Listener listener){
		// Returns the platform's result, which is false when the listener could not be added.
		return m_locMgr.addGpsStatusListener(listener);
	}
	
	public boolean addNmeaListener(GpsStatus.NmeaListener listener){
		return m_locMgr.addNmeaListener(listener);
	}
	
	public void addProximityAlert(double latitude, double longitude, 
			  float radius, long expiration, PendingIntent intent){
		// The alert fires through intent, and removeProximityAlert must be given that same
		// PendingIntent to cancel it.
		m_locMgr.addProximityAlert(latitude, longitude, radius, expiration, intent);
	}

	public void addTestProvider (String name, boolean requiresNetwork, 
			  boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, 
			  boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, 
			  int powerRequirement, int accuracy) {
		// Test provider calls need the app to be allowed to mock locations, or the platform throws
		// a SecurityException.
		m_locMgr.addTestProvider(name, requiresNetwork, requiresSatellite,
				requiresCell,  hasMonetaryCost,supportsAltitude, supportsSpeed,
				supportsBearing, powerRequirement, accuracy );
	}

	public void clearTestProviderEnabled (String provider){
		m_locMgr.clearTestProviderEnabled(provider);
	}

	public void clearTestProviderLocation (String provider){
		m_locMgr.clearTestProviderLocation(provider);
	}

	public void clearTestProviderStatus (String provider){
		m_locMgr.clearTestProviderStatus(provider);
	}

	public List<String> getAllProviders (){
		return m_locMgr.getAllProviders();
	}

	/**
	 * With enabledOnly true only enabled providers are considered; the result can be null when no
	 * provider matches criteria.
	 */
	public String getBestProvider (Criteria criteria, boolean enabledOnly){
		return m_locMgr.getBestProvider(criteria, enabledOnly);
	}

	public GpsStatus getGpsStatus (GpsStatus status){
		return m_locMgr.getGpsStatus(status);
	}

	/**
	 * May return null when the provider has no cached fix yet, so callers must check before use.
	 */
	public Location getLastKnownLocation (String provider){
		return m_locMgr.getLastKnownLocation(provider);
	}

	public LocationProvider getProvider (String name){
		return m_locMgr.getProvider(name);
	}

	public List<String> getProviders (boolean enabledOnly){
		return m_locMgr.getProviders(enabledOnly);
	}

	public List<String> getProviders (Criteria criteria, boolean enabledOnly){
		return m_locMgr.getProviders(criteria, enabledOnly);
	}

	public boolean isProviderEnabled (String provider){
		return m_locMgr.isProviderEnabled(provider) ;
	}
	

	public void removeGpsStatusListener (GpsStatus.Listener listener){
		m_locMgr.removeGpsStatusListener(listener) ;
	}
	

	public void removeNmeaListener (GpsStatus.NmeaListener listener){
		m_locMgr.removeNmeaListener(listener) ;
	}

	public void removeProximityAlert (PendingIntent intent){
		m_locMgr.removeProximityAlert(intent);
	}

	public void removeTestProvider (String provider){
		m_locMgr.removeTestProvider(provider);
	}


	/**
	 * Removes every update registration made with this PendingIntent.
	 */
	public void removeUpdates (PendingIntent intent){
		m_locMgr.removeUpdates(intent);
		
	}
	

	public void removeUpdates (LocationListener listener){
		m_locMgr.removeUpdates(listener);
		
	}


	/**
	 * This overload delivers callbacks on the calling thread's Looper, so it must be called from a
	 * thread that has one.
	 */
	public void requestLocationUpdates (String provider, 
			  long minTime, float minDistance, LocationListener listener){
		m_locMgr.requestLocationUpdates(provider, 
				  minTime,  minDistance,  listener);
	}

	public void requestLocationUpdates (String provider, 
			  long minTime, float minDistance, LocationListener listener, 
			  Looper looper){
		// Callbacks go to the thread of looper; a null looper falls back to the calling thread's
		// looper.
		m_locMgr.requestLocationUpdates(provider, 
				  minTime,  minDistance,  listener,  looper);
	}
	

	public void requestLocationUpdates (String provider, 
			  long minTime, float minDistance, PendingIntent intent){
		// Updates are delivered as intent broadcasts instead of listener callbacks, and
		// removeUpdates(PendingIntent) stops them.
		m_locMgr.requestLocationUpdates(provider, 
				  minTime,  minDistance,  intent);
	}
	
	
	/**
	 * Passes a provider-specific command; the returned boolean is the platform's result for that
	 * command.
	 */
	public boolean sendExtraCommand (String provider, String command, Bundle extras){
		return m_locMgr.sendExtraCommand(provider, command, extras);
		
	}


	public void setTestProviderEnabled (String provider, boolean enabled){
		m_locMgr.setTestProviderEnabled(provider, enabled);
	}
	

	public void setTestProviderLocation (String provider, Location loc){
		m_locMgr.setTestProviderLocation(provider, loc);
	}
	
	public void setTestProviderStatus (String provider, int status, 
			  Bundle extras, long updateTime){
		// updateTime is passed through unchanged as the time the status was set.
		m_locMgr.setTestProviderStatus(provider, status, extras, updateTime);
	}
	
}
