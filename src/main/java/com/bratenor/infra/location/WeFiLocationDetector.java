/*
 * Turns location requests into reported fixes for a LocationDetectedListener. The constructor
 * seeds a process-wide last location from cached fixes and builds one listener per provider, plus
 * a passive listener when minTime is nonzero. acquireCurrentLocation registers the chosen
 * providers with the platform location manager; the first fix from any of them unregisters them
 * all and comes back through onLocationDetected from a thread-pool task. A request made within
 * minTime of the last counted fix is skipped. A mock location, set directly or read from a text
 * file on external storage, takes the place of every request and every reported fix, and stop
 * removes all registrations.
 */
package com.bratenor.infra.location;

import android.location.Location;
import android.os.Environment;
import android.os.Looper;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.LocationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;

public class WeFiLocationDetector implements LocationListenersHolder {
	public static final String FIND_WIFI_RESULT_KEY = "result";
	public static final String FIND_WIFI_LAT_KEY = "lat";
	public static final String FIND_WIFI_LON_KEY = "lon";

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

	/**
	 * A cached GPS fix no older than this is reported at once instead of starting a network
	 * request.
	 */
	public static final long TIME_FROM_LAST_GPS_FIX = 10000; // 10 seconds in milliseconds.

	/**
	 * Holds one reusable listener per provider, filled once in the constructor;
	 * acquireCurrentLocation registers entries from it and unregisterLocationListener removes all
	 * of them.
	 */
	private EnumMap<WeFiLocationProvider, WeFiLocationListener> m_lctns;
	/**
	 * Non-null only while the passive registration is active, which stops a second registration
	 * and tells stop what to remove.
	 */
	private WeFiLocationListener m_passiveLctnLstnr;
	/**
	 * Minimum gap in milliseconds between counted fixes before a new request is made; zero also
	 * means no passive listener is registered.
	 */
	private long m_minTime;
	/**
	 * Passed only to the passive registration; active requests use a distance of zero.
	 */
	private float m_minDistance;
	private LocationDetectedListener m_locationDetectedListener;
	/**
	 * Time of the last fix that counts toward the minTime gap; starting at 0 lets the first
	 * request through.
	 */
	private long m_lastLocationDetectedTime = 0;
	/**
	 * Start time of the latest active request, used only to log how long the fix took.
	 */
	private long m_millisBeginning;
	private WeFiLocation m_mockLocation;

	/**
	 * Static, so only the first acquire in the whole process, across all detectors, reports cached
	 * fixes immediately.
	 */
	private static boolean s_firstAcquireLocation = true;
	/**
	 * Shared by all instances and returned by getLastLocation; holds the latest seeded, reported
	 * or mock location.
	 */
	private static WeFiLocation s_lastLocation = null;

	/**
	 * Constructor
	 */
	public WeFiLocationDetector(LocationDetectedListener locationDetectedListener, long minTime, float minDistance) {
		m_lctns = new EnumMap<WeFiLocationProvider, WeFiLocationListener>(WeFiLocationProvider.class);
		m_locationDetectedListener = locationDetectedListener;
		m_minTime = minTime;
		m_minDistance = minDistance;

		// Seeding comes first so getLastLocation can return a value before any fix arrives.
		setLastKnownLocation();

		for (WeFiLocationProvider lPrvdr : WeFiLocationProvider.values()) {
			WeFiLocationListener lctnLstnr = new WeFiLocationListener(this, lPrvdr);
			m_lctns.put(lPrvdr, lctnLstnr);
		}
		if (m_minTime != 0) {
			registerPassiveListener();
		}
	}

	/**
	 * Runs only while the shared location is still null and reads only enabled providers. It picks
	 * the newer of the cached GPS and network fixes: GPS time 1000 with network time 2000 picks
	 * network, while equal times keep GPS.
	 */
	private void setLastKnownLocation() {
		if (s_lastLocation == null) {
			LocationManagerItf locationManager = OsObjects.factory().locationManager();
			
			String gpsProviderName = WeFiLocationProvider.GPS.getName(); 
			Location gpsLoc = null;
			if(locationManager.isProviderEnabled(gpsProviderName)){
				gpsLoc = locationManager.getLastKnownLocation(gpsProviderName);
			}
			String networkProviderName = WeFiLocationProvider.NETWORK.getName();
			Location networkLoc = null;
			if(locationManager.isProviderEnabled(networkProviderName)){
				networkLoc = locationManager.getLastKnownLocation(networkProviderName);
			}
			
			Location lastKnownLocation = gpsLoc;
			if (networkLoc != null) {
				if(gpsLoc == null){
					lastKnownLocation = networkLoc;
				}
				else if (gpsLoc.getTime() < networkLoc.getTime()) {
					lastKnownLocation = networkLoc;
				}
			}
			
			LOG.d("setLastKnownLocation: gpsLoc=", gpsLoc, " networkLoc=", networkLoc, ", lastKnownLocation=", lastKnownLocation);
			
			if (lastKnownLocation != null) {
				s_lastLocation = new WeFiLocation(lastKnownLocation);
			}
		}
	}
	
	/**
	 * The passive listener is removed first, then every provider listener; the null caller only
	 * shows in the log.
	 */
	public void stop(){
		unregisterPassiveListener();
		unregisterLocationListener(null); // Remove all location listeners
	}
	
	/**
	 * Set mock location for test mode
	 * @param mockLocation
	 */
	public void setMockLocation(WeFiLocation mockLocation) {
		m_mockLocation = mockLocation;
	}
	
	private void registerPassiveListener() {
		if (m_passiveLctnLstnr == null) {
			m_passiveLctnLstnr = new WeFiLocationListener(this, WeFiLocationProvider.PASSIVE);
			LocationManagerItf locationManager = OsObjects.factory().locationManager();
			String providerName = WeFiLocationProvider.PASSIVE.getName();
			locationManager.requestLocationUpdates(providerName, m_minTime, m_minDistance,
					m_passiveLctnLstnr, Looper.getMainLooper());
		}
	}
	
	private void unregisterPassiveListener() {
		if (m_passiveLctnLstnr != null) {
			LocationManagerItf locationManager = OsObjects.factory().locationManager();
			locationManager.removeUpdates(m_passiveLctnLstnr);
			m_passiveLctnLstnr = null;
		}
	}

	/**
	 * With m_minTime 60000 and the last counted fix 30000 ms ago the call is skipped. Otherwise a
	 * cached GPS fix 8000 ms old is reported directly, while one 12000 ms old leads to a
	 * network-only request.
	 */
	public void acquireCurrentLocation() {
		if(checkMockLocation()){
			return;
		}
		long currentTimeInMillis = System.currentTimeMillis();
		if (currentTimeInMillis - m_lastLocationDetectedTime >= m_minTime) {
			EnumSet<WeFiLocationProvider> requestedProviders = EnumSet.of(WeFiLocationProvider.NETWORK);
		
			LocationManagerItf locationManager = OsObjects.factory().locationManager();
			if (locationManager.isProviderEnabled(WeFiLocationProvider.GPS.getName())) {
				Location x = locationManager.getLastKnownLocation(WeFiLocationProvider.GPS.getName());
				if (x != null) {
					long currTime = System.currentTimeMillis();
					long diff = currTime - x.getTime();
					if (diff <= TIME_FROM_LAST_GPS_FIX) {
						// A fresh listener, not one from m_lctns, so nothing registered is
						// touched; its onMockLocation sends the fix through the pool task, which
						// validates it and updates m_lastLocationDetectedTime.
						WeFiLocationListener wll = new WeFiLocationListener(this, WeFiLocationProvider.GPS);
						WeFiLocation wLoc = new WeFiLocation(x);
						LOG.d("acquireCurrentLocation: Last fix was ", diff, "sending location=", wLoc);
						wll.onMockLocation(wLoc);
						return;
					}
				}
			}
			
			acquireCurrentLocation(requestedProviders);
		} else {
			LOG.d("WeFiLocationDetector.acquireCurrentLocation: canceled because last location before less than " + m_minTime
					+ " miliseconds");
		}
	}

	/**
	 * Synchronized with unregisterLocationListener, so registering and removing on one detector do
	 * not interleave.
	 */
	synchronized public void acquireCurrentLocation(EnumSet<WeFiLocationProvider> requestedProviders) {
		if(checkMockLocation()){
			return;
		}
		
		// Runs once per process and before the gap check. Unlike setLastKnownLocation it does not
		// check that providers are enabled, and on equal times it picks network because the
		// comparison is strict.
		if (s_firstAcquireLocation) {
			s_firstAcquireLocation = false;
			
			// On first launch:
			//	get any existing location from 2 sources (GPS and NETWORK), 
			//	choose the new one,
			//	and return it as first result

			LocationManagerItf locationManager = OsObjects.factory().locationManager();

			Location gpsLocation = locationManager.getLastKnownLocation(WeFiLocationProvider.GPS.getName());
			Location networkLocation = locationManager.getLastKnownLocation(WeFiLocationProvider.NETWORK.getName());

			Location lastKnownLocation = null;
			WeFiLocationProvider provider = null;
			if (gpsLocation == null && networkLocation != null) {
				lastKnownLocation = networkLocation;
				provider = WeFiLocationProvider.NETWORK;
			} else if (gpsLocation != null && networkLocation == null) {
				lastKnownLocation = gpsLocation;
				provider = WeFiLocationProvider.GPS;
			} else if (gpsLocation != null && networkLocation != null) {
				if (gpsLocation.getTime() > networkLocation.getTime()) {
					lastKnownLocation = gpsLocation;
					provider = WeFiLocationProvider.GPS;
				} else {
					lastKnownLocation = networkLocation;
					provider = WeFiLocationProvider.NETWORK;
				}
			}

			if (lastKnownLocation != null) {
				WeFiLocation wLoc = new WeFiLocation(lastKnownLocation);
				LOG.d("acquireCurrentLocation: lastKnownLocation=" + wLoc.toString());
				// Passing false leaves m_lastLocationDetectedTime as it was, so the gap check
				// below can still pass and a live request follows the cached report.
				onLocationDetected(wLoc, provider, false); // false means do not change last time scan!
			} else {
				LOG.d("acquireCurrentLocation: no location is available");
			}
		}

		long currentTimeInMillis = System.currentTimeMillis();
		if (currentTimeInMillis - m_lastLocationDetectedTime >= m_minTime) {
			LocationManagerItf locationManager = OsObjects.factory().locationManager();

			// Clears earlier registrations so each provider listener is registered at most once.
			unregisterLocationListener(null); // Remove all location listeners
			StringBuilder providers = new StringBuilder("(");
			m_millisBeginning = System.currentTimeMillis();
			for (WeFiLocationProvider provider : requestedProviders) {
				String providerName = provider.getName(); 
				if (locationManager.isProviderEnabled(providerName)) {
					WeFiLocationListener lctnLstnr = m_lctns.get(provider);

					if (lctnLstnr != null) {
						// Zero interval and distance ask for the earliest update; the listener
						// removes all registrations on its first fix, so each request yields one
						// fix.
						locationManager.requestLocationUpdates(providerName, 0L, 0.0F, lctnLstnr, Looper.getMainLooper());
						providers.append(provider).append(" ");
					} else {
						ErrorReportsMngr.developerForcedError(new Exception("Unknown location provider: " + provider));
					}
				}
			}
			LOG.i("acquireCurrentLocation: requestedProviders=" ,providers ,") available providers=", locationManager.getProviders(true));
		} else {
			LOG.d("WeFiLocationDetector.acquireCurrentLocation: canceled because last location before less than " + m_minTime
					+ " miliseconds");
		}
	}
	
	/**
	 * Reports the mock through a fresh GPS listener on the thread pool and stores it as the shared
	 * last location at once, before that task runs.
	 */
	private void sendMockLocation(){
		LOG.i("Lock mocation activated: ", m_mockLocation);
		WeFiLocationListener wll = new WeFiLocationListener(this, WeFiLocationProvider.GPS);
		wll.onMockLocation(m_mockLocation);
		s_lastLocation = m_mockLocation;
	}
	
	/**
	 * Returns true when a mock was sent, telling the caller to skip a real request. A set mock is
	 * used first; otherwise the file is read, and its parsed value is kept in m_mockLocation, so
	 * later calls reuse it without reading the file again.
	 */
	private boolean checkMockLocation(){
		boolean fRet;
		
		if (m_mockLocation != null) {
			// Set the global mock location
			sendMockLocation();
			fRet = true;
		} else {
			String locationFilePath = Environment.getExternalStorageDirectory().getPath() 
					+ "/wefi/location.txt";
			fRet = false;
			File locationFile = new File (locationFilePath);
			if (locationFile.exists()){
				try {
					FileReader locationFileReader = new FileReader(locationFilePath);
					char[] locationBuffer = new char[1024];
					/*read locationBuffer from txt file*/
					locationFileReader.read(locationBuffer);
					locationFileReader.close();
					// Splits on the first ", " only, so "32.1, 34.8" gives latitude 32.1 and
					// longitude 34.8.
					String[] latLong = new String(locationBuffer).split(", ", 2);
					Location loc = new Location("gps");
					m_mockLocation = new WeFiLocation(loc);
					double lat = Double.valueOf(latLong[0]);
					double lon = Double.valueOf(latLong[1]);
					m_mockLocation.setLatitude(lat);
					m_mockLocation.setLongitude(lon);
					// Both timestamps are set to now so the mock is reported as a fresh fix.
					m_mockLocation.setOriginalTime(System.currentTimeMillis());
					m_mockLocation.setWeFiTime(System.currentTimeMillis());
					sendMockLocation();
					fRet = true;
					LOG.w("checkMockLocation.acquireCurrentLocation - location from file: ", locationFilePath, " latitude: ", lat, ", longitude: ", lon);
				} catch (FileNotFoundException e) {
					LOG.e(new Object[]{"checkMockLocation.acquireCurrentLocation: location file not found exception " + e.getMessage()});
				} catch (IOException e) {
					LOG.e(new Object[]{"checkMockLocation.acquireCurrentLocation: location file IO exception " + e.getMessage()});
				}
			}
		}
		return fRet;
	}

	/**
	 * Removes WeFiLocationListener updates to locations.
	 */
	@Override
	synchronized public void unregisterLocationListener(WeFiLocationListener caller) {
		// The caller argument is ignored except in the log: updates are removed for every provider
		// listener in the map, while the passive listener stays registered.
		StringBuilder sb = new StringBuilder();
		LocationManagerItf locationManager = OsObjects.factory().locationManager();
		
		for (WeFiLocationListener lstnr : m_lctns.values()) {
			locationManager.removeUpdates(lstnr);
			sb.append(lstnr).append(",");
		}
		
		LOG.v("unregisterLocationListener finished, caller=", caller, ", removed updates for: ", sb);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bratenor.infra.location.LocationListenersHolder#onLocationDetected(com.bratenor.sdk.common.WeFiLocation, com.bratenor.sdk.common.WeFiLocationProvider)
	 */
	@Override
	public void onLocationDetected(WeFiLocation loc, WeFiLocationProvider provider) {
		// Listener tasks call this. Out-of-range coordinates are logged and dropped, so latitude
		// 91 or longitude -181 reports nothing; a null loc skips the checks and is passed on.
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			StringBuilder sb = new StringBuilder();
			if (lat < -90 || lat > 90) {
				sb.append("Bad latitude: ");
				sb.append(lat).append(",loc=").append(loc).append(",provider=").append(provider);
				LOG.e(new Object[]{"onLocationDetected not valid: ", sb.toString()});
				return;
			}
			if (lng < -180 || lng > 180) {
				sb.append("Bad longitude: ");
				sb.append(lng).append(",loc=").append(loc).append(",provider=").append(provider);
				LOG.e(new Object[]{"onLocationDetected not valid: ", sb.toString()});
				return;
			}
		}
		onLocationDetected(loc, provider, true);
	}

	/**
	 * provider must be non-null because its name is logged. When a mock is set it replaces loc and
	 * gets fresh timestamps on each report.
	 */
	public void onLocationDetected(WeFiLocation loc, WeFiLocationProvider provider, boolean changeLastTime) {
		long currentTimeInMillis;
		long millisPassed;

		if (m_mockLocation != null){
			LOG.w("WeFiLocationDetector.onLocationDetected - replace location with m_mockLocation");
			m_mockLocation.setOriginalTime(System.currentTimeMillis());
			m_mockLocation.setWeFiTime(System.currentTimeMillis());
			loc = m_mockLocation;
		}
		
		currentTimeInMillis = System.currentTimeMillis();
		if (changeLastTime) {
			m_lastLocationDetectedTime = currentTimeInMillis;
		}
		// Stays measured from 0 until the first active request sets m_millisBeginning.
		millisPassed = currentTimeInMillis - m_millisBeginning;
		LOG.d("WeFiLocationListener: took " + millisPassed, " millis. loc=", loc, ", provider=" + provider.getName());
		m_locationDetectedListener.onLocationDetected(loc);
		
		// Stored after the listener returns, so getLastLocation reflects the fix just delivered.
		s_lastLocation = loc;
	}
	
	/**
	 * Returns null until a location has been seeded, reported or mocked.
	 */
	public static WeFiLocation getLastLocation(){
		return s_lastLocation;
	}
}
