package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public interface ApMgrItf extends WfUnknownItf
{
	/**
	 * Find Wi-Fi places matching the given search criteria.
	 * 
	 * @param ssid
	 *            - the SSID identifier of the network of interest
	 * @param category
	 *            - the category of the venue
	 * @param locationType
	 *            - the type of location to use
	 * @param vicinity
	 *            - a vicinity setting
	 * @param maxResults
	 *            - the max results to return
	 * @param extraFilters
	 *            - additional filters
	 * @return the Wi-Fi places found
	 */
	public ArrayList<WfWifiPlaceItf> FindWifi(String locationToEstablish, String searchValue, String ssid
	                                  , String internetVerifier, String overrideTypeForNew, TCategory category,
	                                  boolean forceUpdateVenueAndCategory, TLocationType locationType,
	                                  boolean includeHidden, WfVicinity vicinity, int maxResults,
	                                  boolean fastScan, boolean keepExisting, ArrayList<WfStringAdapter> extraFilters) throws WfFindWifiException, Exception;

	/**
	 * Used for UI force login.
	 * 
	 * @return {@code true} where the login operation was accepted, {@code false}
	 *         otherwise.
	 */
	public boolean ForceLogin();


	/**
	 * This is the only AP lookup keyed by BSSID alone; GetAccessPointOf takes beacon type, SSID
	 * and encryption mode instead. Check the result for null before use, as the related lookups
	 * GetBssidOf and GetConnectedAccessPoint can return null.
	 */
	public AccessPointItf GetAccessPointByBssid(Bssid bssid);

	/**
	 * Retrieve an {@code AccessPointItf} object of specific specification.
	 * 
	 * <p>The method takes three parameters that together identify an AP.
	 * 
	 * @param bt
	 *            - the beacon type
	 * @param ssid
	 *            - the SSID value
	 * @param encMode
	 *            - how the network is encrypted.
	 * @return the matching access point
	 */
	public AccessPointItf GetAccessPointOf(TBeaconType bt, Ssid ssid, TEncMode encMode);

	/** Obtain the list of known access points */
	public ArrayList<AccessPointItf> GetAccessPoints();

	/** Obtain the list of all known access points */
	public ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly();

	/**
	 * Retrieve the BSSID of an access point known by its other properties.
	 * 
	 * <p>The method takes three parameters that together identify an AP.
	 * 
	 * @param bt
	 *            - the beacon type
	 * @param ssid
	 *            - the SSID value
	 * @param encMode
	 *            - how the network is encrypted.
	 * 
	 * @return The BSSID of the given spot, or null.
	 */
	public Bssid GetBssidOf(TBeaconType bt, Ssid ssid, TEncMode encMode);

	/**
	 * Retrieve a collection of files and metadata concerning them of our latest comm cache
	 * download.
	 * 
	 * This method is for debugging purposes.
	 */
	public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly();

	/**
	 * @return The Comm cache's timestamp, in milliseconds.
	 */
	public long GetCommCacheFileSystemTimestamp();

	/**
	 * @return The connected access point, or null.
	 */
	public AccessPointItf GetConnectedAccessPoint();

	/**
	 * @return A float number with the factor by which to multiply the <tt>quality</tt>
	 *         to yield a 0->100 reading.
	 */
	public float GetQualityDeNormalizationFactor();

	/** @return Whether there are better connection options */
	public boolean HasBetterConnectionOptions();

	/**
	 * This is how the Core is told that the WiFi connection to
	 * the given {@code beacon} is being initiated.
	 * @return {@code true} when the Core allows the connection and {@code false} when the Core
	 *         forbids it.
	 */
	public boolean InitiatingWifiConnection(BeaconItf beacon);

	/**
	 * @return Is a certain profile (as referred to by the method's parameters)
	 *         known to be seen at the current time.
	 * 
	 * @param bt
	 *            - the beacon type
	 * @param ssid
	 *            - the SSID value
	 * @param encMode
	 *            - how the network is encrypted.
	 */
	public boolean IsSeen(TBeaconType bt, Ssid ssid, TEncMode encMode);

	/**
	 * Obtain information about the network of the given BSSID and SSID.
	 */
	public WfWifiPlaceItf NetworkInfo(Bssid bssid, Ssid ssid);

	/**
	 * Notify of an updated RSSI of the network.
	 * 
	 * @param timeStamp
	 *            - the time stamp
	 * @param rssi
	 *            - the RSSI value
	 */
	public void NotifyRssiChanged(long timeStamp, int rssi);

	/** Acknowledge that the notification was cleared. */
	public void OnNotificationCleared();

	/**
	 * Notify that the user removed the profile identified by the beacon type, SSID and
	 * encryption method.
	 * 
	 * @param bt
	 *            - the beacon type
	 * @param ssid
	 *            - the SSID value
	 * @param encMode
	 *            - how the network is encrypted.
	 */
	public void OnProfileRemovedByUser(TBeaconType bt, Ssid ssid, TEncMode encMode);

	/** Notify on wakeup from hibernation */
	public void OnWakeupFromHibernation();

	/**
	 * Prioritize the given beacons as networks to connect to.
	 * 
	 * @param beaconsToPrioritize
	 *            - the collection of beacons to prioritize.
	 * @param currentCell
	 *            - description of the current cellular connection.
	 */
	public ArrayList<WfNetworkItf> PrioritizeNetworks(ArrayList<BeaconItf> beaconsToPrioritize, WfCellItf currentCell) throws WfException;

	/**
	 * Reset a degraded service indication made in the past.
	 */
	public void ResetDegradedService();

	/**
	 * Set the affinity of the access point of the given BSSID.
	 */
	public boolean SetAffinity(Bssid aBssid, TAffinity aAffinity);

	/**
	 * Called when the UI reported the Association result
	 * 
	 * @param beacon
	 *            - the AP's basic properties.
	 * @param aOk
	 *            - the outcome; true means success.
	 */
	public boolean SetAssociateResult(BeaconItf beacon, boolean aOk);


	/**
	 * Update the location of the access point to the given GPS coordinates.
	 * 
	 * @param latitude
	 *            - Latitude from -90.0 to 90.0
	 * @param longitude
	 *            - Longitude from -180.0 to 180.0
	 * @param mapType
	 *            - specifies the map type(Outdoor/Indoor)
	 * 
	 * @return - If the operation will actually be performed or ignored.
	 */
	public boolean SetClientMapping(double latitude, double longitude, TMapType mapType);

	/**
	 * Mark an access point as a degraded service access point.
	 * 
	 * @param bssid
	 *            - the BSSID of the AP
	 * @param degraded
	 *            - when {@code true}, the AP is marked as Degraded-Service
	 * 
	 * @return whether or not the operation was accepted.
	 */
	public boolean SetDegradedService(Bssid bssid, boolean degraded);

	/**
	 * Called when the UI reported the DHCP result
	 * 
	 * @param beacon
	 *            - the AP's basic properties.
	 * @param success
	 *            - the outcome; true means success.
	 * @param uplink
	 *            - Traffic statistics for data sent.
	 * @param downlink
	 *            - Traffic statistics for data received.
	 */
	public boolean SetDhcpResult(BeaconItf beacon, boolean success, Traffic uplink,
	                                                    Traffic downlink);

	/**
	 * Set invalid RSSI parameters.
	 * 
	 * @param maxRepeats
	 *            - the number of repeats of the same RSSI after which it is considered invalid (0 or less: no limit).
	 * @param maxMilliSec
	 *            - the time in milliseconds without an RSSI change after which it is considered invalid (0 or less: no limit).
	 */
	public void SetInvalidRssiParams(int maxRepeats, long maxMilliSec);

	/**
	 * Set the user response to a non-public ssid disclaimer.
	 * @param bssid
	 *            - the BSSID that identifies the spot.
	 * @param disclaimerAccepted
	 *            - true means user had accepted the disclaimer.
	 * 
	 * @return If the operation will actually be performed or ignored.
	 */
	public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean disclaimerAccepted);

	/**
	 * Provide premium credentials to use.
	 * 
	 * @param providerName
	 *            - the premium provider the credentials are for.
	 * @param userLogin
	 *            - the user name to use for Premium login.
	 * @param password
	 *            - the password to use for Premium login.
	 */
	public boolean SetPremiumCredentials(String providerName, String userLogin, String password);

	/**
	 * Set the user response to a premium disclaimer.
	 * 
	 * @param bssid
	 *            - the BSSID that identifies the spot.
	 * @param disclaimerAccepted
	 *            - true means user had accepted the disclaimer.
	 * @return If the operation will actually be performed or ignored.
	 */
	public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean disclaimerAccepted);

	/**
	 * Update the status of an access point.
	 * 
	 * @param bssid
	 *            - the BSSID that identifies the spot.
	 * @param status
	 *            - the status to be set.
	 * 
	 * @return If the operation will actually be performed or ignored.
	 */
	public boolean SetProfileStatus(Bssid bssid, TProfileStatus status);

	/**
	 * Update the category of an access point.
	 * 
	 * @param bssid
	 *            - the BSSID that identifies the spot.
	 * @param category
	 *            - the category to set.
	 * 
	 * @return whether or not the operation will take place.
	 */
	public boolean SetUgmCategory(Bssid bssid, TCategory category);

	/**
	 * Store a user preference to an access point.
	 * 
	 * @param bssid
	 *            - identifies the AP.
	 * @param pref
	 *            - what the user prefers to do.
	 * @return whether or not the operation succeeded.
	 */
	public boolean SetUserPreference(Bssid bssid, TUserPreference pref);

	/**
	 * Set that the WiFi is disconnected
	 */
	public void SetWiFiDisconnected();

	/**
	 * Invoked from the UI after it has displayed the spoc.
	 */
	public void SpocDisplayed();

	/**
	 * Check whether the Home-SSID affinity was defined already.
	 */
	public boolean WasHomeAffinityDefined();

	/** @return the WiFi availability */
	public WfWiFiAvailabilityItf WiFiAvailability();
}
