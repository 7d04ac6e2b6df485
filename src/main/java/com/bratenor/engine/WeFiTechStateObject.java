package com.bratenor.engine;

import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.sys.WfWiFiLastSwitch;
import com.bratenor.core.sys.WfWiFiLastSwitchItf;
import com.bratenor.core.sys.WfWiFiSwitchDataItf;
import com.bratenor.core.sys.WfWiFiSwitchOffDataItf;
import com.bratenor.core.sys.WfWiFiSwitchOnDataItf;
import com.bratenor.core.sys.WfWiFiSwitchReasonItf;
import com.bratenor.core.sys.WfWiFiSwitchRestrictionItf;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationSource;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TWiFiSwitchReason;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiSwitchRestriction;

import java.util.ArrayList;

/**
 * Snapshot of the engine's Wi-Fi decision state and last known location, copied field by field
 * from controller data and a WeFiLocation. The setters are protected, so only this package or
 * subclasses fill it. Callers read it through the plain getters.
 */
public class WeFiTechStateObject {
	
	
	//
	// wifi
	//
	
	//boolean switch
	private boolean m_isWiFiOn;
	private boolean m_isInitilized;
	
	// wifi on restrictions
	private ArrayList<TWiFiSwitchRestriction> m_onRestrictions = new ArrayList<TWiFiSwitchRestriction>();
	
	// wifi on reasons
	private ArrayList<TWiFiSwitchReason> m_onReasons = new ArrayList<TWiFiSwitchReason>();
	
	// wifi off restrictions
	private ArrayList<TWiFiSwitchRestriction> m_offRestrictions = new ArrayList<TWiFiSwitchRestriction>();
	
	// wifi off reasons
	private ArrayList<TWiFiSwitchReason> m_offReasons = new ArrayList<TWiFiSwitchReason>();
	
	// wifi connection mode
	private TConnMode m_connMode;
	
	// enabled by carrier
	private boolean m_enabledByCarrier;
	
	// enabled by user
	private boolean m_enabledByUser;
	
	// milliseconds since disablle by user
	private long m_millisSinceUserDisable;
	
	// suspend enabling in milliseconds
	private long m_millisSuspendEnabling;

	// trigger pulgin enabled
	private boolean m_triggerPluginEnabled;
	
	// trigger wefi start enabled
	private boolean m_triggerWeFiStartEnabled;
	
	// power supply
	private TPowerSupply m_powerSupply;
	
	// screen state
	private TScreenState m_screenState;
	
	// mobile hotspot state
	private TMobileHotspotState m_mobileHotspotState;
	
	// last switch exist
	private boolean m_lastSwitchExist;
	
	// last switch was manual
	private boolean m_lastSwitchWasManual;
	
	// last switch location exist
	private boolean m_lastSwitchLocationExist;
	
	// time spans that have passed since the last switch
	private long m_lastSwitchMillisecondsSince;
	
	// suspend time passed since last switch finished
	private long m_lastSwitchSuspendMilliseconds;
	
	// has fresh location
	private boolean m_hasFreshLocation;
	
	// is favorite location
	private boolean m_isFavoriteLocation;
	
	// is connected to WiFi
	private boolean m_isConnectedToWiFi;
	
	// spoc available
	private boolean m_spocAvailable;
	
	// external profile available
	private boolean m_externalProfileAvailable;
	
	// location forbids switch off
	private boolean m_locationForbidsSwitchOff;
	
	// time until user will be asked to disable the Wi-Fi
	private long m_secondsInScreenOnAfterWiFiOptionsExhausted;
	
	// time until user will be forced to disable the Wi-Fi
	private long m_graceSecondsSinceExhausted;
	
	// battery state from On Auto Data
	private int m_batteryPercent;
	// mim battery charge to turn mobile AP on 
	private int m_minBatteryPercent;
	// Device operation mode (normal, airplane, AC, etc, unknown)
	private TDeviceOperationMode m_deviceOperationMode;
	
    // type of cellular network
	private TCellNetworkType m_cellNetworkType;

	//distance from last AutoWiFiOff event
	private boolean m_isFarEnoughFromLastAutoWiFiOff;
	
	// is stationary enough time to start AutoWiFiOn process
	private boolean m_isStationaryLongEnough;

	
	//
	// location
	//
	
	// is location exist
	private boolean m_isLocationExist;
		
	// latitude
	private double m_latitude;
		
	// longitude
	private double m_longitude;
		
	// location source
	private WeFiLocationSource m_locationSource;
		
	// the local wefi time reported for that  location object in milliseconds since January 1st, 1970
	private long m_locWeFiTime;
		
	// the source original time of the location - gps time. Will be 0 for network generated location
	private long m_locOriginalTime;
		
	
	protected void setIsEngineInitilized(boolean isInitilized)
	{
		// Stored as given; nothing in this class checks it before the other setters run.
		m_isInitilized = isInitilized;
	}
	
	protected void setIsWiFiOn(boolean isWiFiOn)
	{
		m_isWiFiOn = isWiFiOn;
	}
	
	/**
	 * Copies the switch-off and switch-on data, then the common switch data. At least one of
	 * GetSwitchOffData or GetSwitchOnData must be non-null. Otherwise wifiSwitchData stays null
	 * and reading ConnMode throws NullPointerException.
	 */
	protected void setWiFiControllerData(WfWiFiControllerDataItf wiFiControllerData)
	{
		WfWiFiSwitchDataItf wifiSwitchData = null;
		
		// These lists are filled by ShouldSwitchOff and ShouldSwitchOn below. This method only
		// reads their entries back by Type().
		ArrayList<WfWiFiSwitchRestrictionItf> restrictions = new ArrayList<WfWiFiSwitchRestrictionItf>();
		ArrayList<WfWiFiSwitchReasonItf> reasons = new ArrayList<WfWiFiSwitchReasonItf>();

		//
		// switch off data
		//
		WfWiFiSwitchOffDataItf wiFiSwitchOffData = wiFiControllerData.GetSwitchOffData();
		
		// When off data is null, the off-side fields and lists keep whatever earlier calls or
		// defaults left in them.
		if (wiFiSwitchOffData != null)
		{
			// off should switch off
			wiFiSwitchOffData.ShouldSwitchOff(restrictions, reasons);
		
			// off reasons
			for (WfWiFiSwitchReasonItf reason: reasons) 
	        {
				// Reasons and restrictions are appended and never cleared in this class, so
				// repeated calls add to what earlier calls stored.
				m_offReasons.add(reason.Type());
	        }
			
			// off restrictions
			for (WfWiFiSwitchRestrictionItf restriction: restrictions)
			{
				m_offRestrictions.add(restriction.Type());
			}
			
			// connected
			m_isConnectedToWiFi = wiFiSwitchOffData.IsConnectedToWiFi();
		
			// spoc available
			m_spocAvailable = wiFiSwitchOffData.SpocAvailable();
		
			// external profile available
			m_externalProfileAvailable = wiFiSwitchOffData.ExternalProfileAvailable();
		
			// location forbids switch off
			m_locationForbidsSwitchOff = wiFiSwitchOffData.LocationForbidsSwitchOff();
		
			// time until user will be asked to disable the Wi-Fi
			m_secondsInScreenOnAfterWiFiOptionsExhausted = wiFiSwitchOffData.SecondsInScreenOnAfterWiFiOptionsExhausted();
		
			// time until user will be forced to disable the Wi-Fi
			m_graceSecondsSinceExhausted = wiFiSwitchOffData.GraceSecondsSinceExhausted();
			
			// object exist
			wifiSwitchData = wiFiSwitchOffData;
		}
		
		
		//
		// switch on data
		//
		WfWiFiSwitchOnDataItf wiFiSwitchOnData = wiFiControllerData.GetSwitchOnData();
		
		// On data is handled after off data. When both exist, wifiSwitchData ends up as the on
		// data, so the shared fields below come from it.
		if ( wiFiSwitchOnData != null)
		{
			// on should switch on
			restrictions.clear();
			reasons.clear();
			wiFiSwitchOnData.ShouldSwitchOn(restrictions, reasons);
		
			// on reasons
			for (WfWiFiSwitchReasonItf reason: reasons) 
	        {
				m_onReasons.add(reason.Type());
	        }
			
			// on restrictions
			for (WfWiFiSwitchRestrictionItf restriction: restrictions)
			{
				m_onRestrictions.add(restriction.Type());
			}
			
			// battery percent
			m_batteryPercent = wiFiSwitchOnData.BatteryPercent();
			
			// min battery percent
			m_minBatteryPercent = wiFiSwitchOnData.MinBatteryPercent();
			
			// device operation mode
			m_deviceOperationMode = wiFiSwitchOnData.DeviceOperationMode();
			
			// cellular network type
			m_cellNetworkType = wiFiSwitchOnData.CellNetworkType();
			
			// far enough from last autoWiFiOff
			m_isFarEnoughFromLastAutoWiFiOff = wiFiSwitchOnData.IsFarEnoughFromLastAutoWiFiOff();
			
			// stationary long enough
			m_isStationaryLongEnough = wiFiSwitchOnData.IsStationaryLongEnough();

			
			// object exist
			wifiSwitchData = wiFiSwitchOnData;
		}
		
		
		//
		// switch data
		//
		
		// connection mode
		m_connMode = wifiSwitchData.ConnMode();
		
		// enabled by carrier
		m_enabledByCarrier = wifiSwitchData.EnabledByCarrier();
		
		// enabled by user
		m_enabledByUser = wifiSwitchData.EnabledByUser();
		
		// milliseconds since disablle by user
		m_millisSinceUserDisable = wifiSwitchData.MillisSinceUserDisable();
		
		// suspend enabling in milliseconds
		m_millisSuspendEnabling = wifiSwitchData.MillisSuspendEnabling();
		
		// trigger pulgin enabled
		m_triggerPluginEnabled = wifiSwitchData.TriggerPluginEnabled();
		
		// trigger wefi start enabled
		m_triggerWeFiStartEnabled = wifiSwitchData.TriggerWeFiStartEnabled();
		
		// power supply
		m_powerSupply = wifiSwitchData.PowerSupply();
		
		// screen state
		m_screenState = wifiSwitchData.ScreenState();
		
		// mobile hotspot state
		m_mobileHotspotState = wifiSwitchData.MobileHotspotState();
		
		// last switch
		WfWiFiLastSwitchItf lastSwitch = (WfWiFiLastSwitch) wifiSwitchData.GetLastSwitch();
		
		// A null from GetLastSwitch passes the cast above. A non-null result that is not a
		// WfWiFiLastSwitch throws ClassCastException. When no last switch exists, the four
		// last-switch fields keep their earlier values.
		m_lastSwitchExist = lastSwitch != null;
		
		// if exist
		if (m_lastSwitchExist)
		{
			// was manual
			m_lastSwitchWasManual = lastSwitch.WasManual();
			
			// last switch location exist
			m_lastSwitchLocationExist = lastSwitch.Location() != null;
			
			// time spans that have passed since the last switch
			m_lastSwitchMillisecondsSince = lastSwitch.MillisecondsSince();
			
			// suspend time passed since last switch finished
			m_lastSwitchSuspendMilliseconds = lastSwitch.SuspendMilliseconds();
		}
		
		// has fresh location
		m_hasFreshLocation = wifiSwitchData.HasFreshLocation();
		
		// is favorite location
		m_isFavoriteLocation = wifiSwitchData.IsFavoriteLocation();
	}
	
	protected void setWeFiLocationData(WeFiLocation weFiLocation)
	{
		// is exist
		m_isLocationExist = weFiLocation != null;
		
		// With a null location, only the flag changes. The coordinates, source and times keep
		// their earlier values or defaults.
		if (m_isLocationExist)
		{
			// latitude
			m_latitude = weFiLocation.getLatitude();
			
			// longitude
			m_longitude = weFiLocation.getLongitude();
			
			// location source
			m_locationSource = weFiLocation.getLocationSource();
			
			// the local wefi time reported for that  location object in milliseconds since January 1st, 1970
			m_locWeFiTime = weFiLocation.getWeFiTime();
			
			// the source original time of the location - gps time. Will be 0 for network generated location
			m_locOriginalTime = weFiLocation.getOriginalTime();
		}
		
	}
	
	//
	// is engine initilized
	//
	public boolean isEngineInitilized()
    {
		return m_isInitilized;
	}
	
	//
	// is wifi on
	//
	public boolean wifi_isWiFiOn() 
	{
		return m_isWiFiOn;
	}
	
	
	//
	// wifi on restrictions
	//
	public ArrayList<TWiFiSwitchRestriction> wifi_getOnRestrictions()
	{
		// Returns the live list, not a copy, so changes made by a caller alter this object's
		// state.
		return m_onRestrictions;
	}
	
	//
	// wifi on reasons
	//
	public ArrayList<TWiFiSwitchReason> wifi_getOnReasons()
	{
		// Returns the live list; changes made by a caller alter this object's state.
		return m_onReasons;
	}
	
	//
	// wifi off restrictions
	//
	public ArrayList<TWiFiSwitchRestriction> wifi_getOffRestrictions()
	{
		// Returns the live list; changes made by a caller alter this object's state.
		return m_offRestrictions;
	}
	
	//
	// wifi off reasons
	//
	public ArrayList<TWiFiSwitchReason> wifi_getOffReasons()
	{
		// Returns the live list; changes made by a caller alter this object's state.
		return m_offReasons;
	}
	
	//
	// wifi connection mode
	//
	public TConnMode wifi_connMode()
	{
		return m_connMode;
	}
	
	//
	// enabled by carrier
	//
	public boolean wifi_enabledByCarrier()
	{
		return m_enabledByCarrier;
	}
	
	
	//
	// enabled by user
	//
	public boolean wifi_enabledByUser()
	{
		return m_enabledByUser;
	}
	
	//
	// milliseconds since disablle by user
	//
	public long wifi_millisSinceUserDisable()
	{
		return m_millisSinceUserDisable;
	}
	
	//
	// suspend enabling in milliseconds
	//
	public long wifi_millisSuspendEnabling()
	{
		return m_millisSuspendEnabling;
	}
	
	//
	// trigger pulgin enabled
	//
	public boolean wifi_triggerPluginEnabled()
	{
		return m_triggerPluginEnabled;
	}
	
	//
	// trigger wefi start enabled
	//
	public boolean wifi_triggerWeFiStartEnabled()
	{
		return m_triggerWeFiStartEnabled;
	}
	
	//
	// power supply
	//
	public TPowerSupply wifi_powerSupply()
	{
		return m_powerSupply;
	}
	
	//
	// screen state
	//
	public TScreenState wifi_screenState()
	{
		return m_screenState;
	}
	
	//
	// mobile hotspot state
	//
	public TMobileHotspotState wifi_mobileHotspotState()
	{
		return m_mobileHotspotState;
	}
	
	//
	// get last switch exist
	//
	public boolean wifi_getLastSwitchExist()
	{
		return m_lastSwitchExist;
	}
	
	//
	// get last switch was manual
	//
	public boolean wifi_getLastSwitchWasManual()
	{
		// Meaningful only when wifi_getLastSwitchExist is true. Otherwise it holds an earlier or
		// default value.
		return m_lastSwitchWasManual;
	}
	
	//
	// get last switch location exist
	//
	public boolean wifi_getLastSwitchLocationExist()
	{
		// Meaningful only when wifi_getLastSwitchExist is true.
		return m_lastSwitchLocationExist;
	}
	
	//
	// get last switch milliseconds since
	//
	public long wifi_getLastSwitchMillisecondsSince()
	{
		// Meaningful only when wifi_getLastSwitchExist is true.
		return m_lastSwitchMillisecondsSince;
	}
	
	//
	// get last switch suspend milliseconds
	//
	public long wifi_getLastSwitchSuspendMilliseconds()
	{
		// Meaningful only when wifi_getLastSwitchExist is true.
		return m_lastSwitchSuspendMilliseconds;
	}
	
	//
	// has fresh location
	//
	public boolean wifi_hasFreshLocation()
	{
		return m_hasFreshLocation;
	}
	
	//
	// is favorite location
	//
	public boolean wifi_isFavoriteLocation()
	{
		return m_isFavoriteLocation;
	}
	
	//
	// is connected to wifi
	//
	public boolean wifi_isConnectedToWiFi()
	{
		// Set only from switch-off data. It keeps its earlier value when off data is absent.
		return m_isConnectedToWiFi;
	}
	
	//
	// spoc available
	//
	public boolean wifi_spocAvailable()
	{
		return m_spocAvailable;
	}
	
	//
	// external profile available
	//
	public boolean wifi_externalProfileAvailable()
	{
		return m_externalProfileAvailable;
	}
	
	//
	// location forbids switch off
	//
	public boolean wifi_locationForbidsSwitchOff()
	{
		return m_locationForbidsSwitchOff;
	}
	
	//
	// time until user will be asked to disable the Wi-Fi
	//
	
	public long wifi_secondsInScreenOnAfterWiFiOptionsExhausted()
	{
		// Set only from switch-off data. It keeps its earlier value when off data is absent.
		return m_secondsInScreenOnAfterWiFiOptionsExhausted;
		
	}
	
	//
	// time until user will be forced to disable the Wi-Fi
	//
	public long wifi_graceSecondsSinceExhausted()
	{
		return m_graceSecondsSinceExhausted;
	}
	
	
	//
	// battery state from On Auto Data
	//
	public int wifi_batteryPercent()
	{
		// Set only from switch-on data. It stays at 0 or its earlier value when no on data has
		// been supplied.
		return m_batteryPercent;
	}
	
	// mim battery charge to turn mobile AP on 
	//
	public int wifi_minBatteryPercent()
	{	
		return m_minBatteryPercent;
	}
	
	//
	// Device operation mode (normal, airplane, AC, etc, unknown)
	//
	public TDeviceOperationMode wifi_deviceOperationMode()
	{
		// Set only from switch-on data, so it can be null when none has been supplied.
		return m_deviceOperationMode;
	}
	
    //
	// type of cellular network
	//
	public TCellNetworkType wifi_cellNetworkType()
	{
		// Set only from switch-on data, so it can be null when none has been supplied.
		return m_cellNetworkType;
	}
	
	//
	//distance from last AutoWiFiOff event
	//
	public boolean wifi_isFarEnoughFromLastAutoWiFiOff()
	{
		return m_isFarEnoughFromLastAutoWiFiOff;
	}
	
	//
	// is stationary enough time to start AutoWiFiOn process
	//
	public boolean wifi_isStationaryLongEnough()
	{
		return m_isStationaryLongEnough;
	}


	//
	// is location exist
	//
	public boolean loc_isLocationExist()
	{
		// Check this before reading the location getters. They are not reset when the location is
		// null.
		return m_isLocationExist;
	}
		
	// latitude
	public double loc_getLatitude()
	{
		// Valid only when loc_isLocationExist is true.
		return m_latitude;
	}
		
	// longitude
	public double loc_getLongitude()
	{
		return m_longitude;
	}
		
	//
	// location source
	//
	public WeFiLocationSource loc_getLocationSource()
	{
		// Valid only when loc_isLocationExist is true; it is null before any location has been
		// set.
		return m_locationSource;
	}
		
	//
	// the local wefi time reported for that  location object in milliseconds since January 1st, 1970
	//
	public long loc_getWeFiTime()
	{
		return m_locWeFiTime;
	}
		
	//
	//the source original time of the location - gps time. Will be 0 for network generated location
	//
	public long loc_getOriginalTime()
	{
		return m_locOriginalTime;
	}
}
