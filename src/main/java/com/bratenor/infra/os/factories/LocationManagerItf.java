/*
 * Mirrors the LocationManager API one method at a time, so callers can work against an interface
 * with the platform service behind it. It covers GPS status and NMEA listeners, proximity alerts,
 * provider lookup, registering and removing location updates, and the test provider controls.
 */
package com.bratenor.infra.os.factories;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public interface LocationManagerItf {

	public boolean addGpsStatusListener(GpsStatus.Listener listener);

	public boolean addNmeaListener(GpsStatus.NmeaListener listener);

	/**
	 * Parameters follow LocationManager.addProximityAlert: radius is in meters and expiration in
	 * milliseconds, with -1 meaning no expiration.
	 */
	public void addProximityAlert(double latitude, double longitude, 
			  float radius, long expiration, PendingIntent intent);

	public void addTestProvider(String name, boolean requiresNetwork, 
			  boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, 
			  boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, 
			  int powerRequirement, int accuracy);

	public void clearTestProviderEnabled(String provider);

	public void clearTestProviderLocation(String provider);

	public void clearTestProviderStatus(String provider);

	public List<String> getAllProviders();

	public String getBestProvider(Criteria criteria, boolean enabledOnly);

	/**
	 * Follows the platform contract of filling and returning the passed status, or a new one when
	 * it is null.
	 */
	public GpsStatus getGpsStatus(GpsStatus status);

	public Location getLastKnownLocation(String provider);

	public LocationProvider getProvider(String name);

	public List<String> getProviders(boolean enabledOnly);

	public List<String> getProviders(Criteria criteria, boolean enabledOnly);

	public boolean isProviderEnabled(String provider);

	public void removeGpsStatusListener(GpsStatus.Listener listener);

	public void removeNmeaListener(GpsStatus.NmeaListener listener);

	public void removeProximityAlert(PendingIntent intent);

	public void removeTestProvider(String provider);

	/**
	 * Removal must use the same PendingIntent or LocationListener object that was registered, so
	 * each removeUpdates overload pairs with a requestLocationUpdates overload.
	 */
	public void removeUpdates(PendingIntent intent);

	public void removeUpdates(LocationListener listener);

	/**
	 * minTime is in milliseconds and minDistance in meters; the Looper variant chooses the thread
	 * on which listener callbacks run.
	 */
	public void requestLocationUpdates(String provider,
			  long minTime, float minDistance, LocationListener listener,
			  Looper looper);

	public void requestLocationUpdates(String provider,
			  long minTime, float minDistance, LocationListener listener);

	public void requestLocationUpdates(String provider,
			  long minTime, float minDistance, PendingIntent intent);

	public boolean sendExtraCommand(String provider, String command, Bundle extras);

	public void setTestProviderEnabled(String provider, boolean enabled);

	public void setTestProviderLocation(String provider, Location loc);

	public void setTestProviderStatus(String provider, int status, Bundle extras, long updateTime);


}
