package com.bratenor.cache.opn;

import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.lang.WfByteArray;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;

import java.util.HashMap;

/** Pick OPN record infrastructure -- by SSID and BSSID cell information
*/
class WfOpnPickSsid implements WfOpnPickWifiItf
{
	/**
	 * Construct a trail
	 * 
	 * @return Trail without records
	 */
	public static WfOpnPickSsid Create()
	{
		WfOpnPickSsid self = new WfOpnPickSsid();
		return self;
	}
	
	private WfOpnPickSsid()
	{
	}
	
	public void SetWildcardTrail(WfOpnPickWifiItf trail)
	{
		mWildcardTrail = trail;
	}
	
	public void AddSpecificTrail(Ssid ssid, WfOpnPickWifiItf trail)
	{
		// Create the map on demand
		if (mSpecificTrails == null)
		{
			mSpecificTrails = new HashMap<WfByteArray, WfOpnPickWifiItf>(0);
		}
		// Set a specific trail with SSID
		WfByteArray key = ssid.LowercaseValue();
		mSpecificTrails.put(key, trail);
	}
	
	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// A name without an SSID goes to the wildcard trail, which still distinguishes by BSSID.
		Ssid ssid = canon.GetSsid();
		if (ssid == null)
		{
			AddToWildcardTrail(canon, record);
		}
		else
		{
			AddToSpecificTrail(ssid, canon, record);
		}
	}
	
	@Override
	public WfOpnRecord PickRecord(AccessPointItf ap)
	{
		// Both trails are always consulted. The lower serial number wins, and on a tie the
		// wildcard record is returned.
		WfOpnRecord ssidTrail = FromSpecificTrail(ap);
		WfOpnRecord wildcardTrail = FromWildcardTrail(ap);
		return PickFromChosenTrail(ssidTrail, wildcardTrail);
	}
	
	@Override
	public WfOpnRecord PickRecord(WfWifiPlaceItf place)
	{
		WfOpnRecord ssidTrail = FromSpecificTrail(place);
		WfOpnRecord wildcardTrail = FromWildcardTrail(place);
		return PickFromChosenTrail(ssidTrail, wildcardTrail);
	}
	
	private WfOpnRecord PickFromChosenTrail(WfOpnRecord ssidTrail, WfOpnRecord wildcardTrail)
	{
		// pick one (if any) of the SSID trail record or the the wildcard trail
		// record, whichever comes first
		if (ssidTrail == null)
		{
			// No change
		}
		else if (wildcardTrail == null)
		{
			wildcardTrail = ssidTrail; // SSID is first pick
		}
		else // Need to choose
		{
			// The record with the smaller serial number wins
			int ssidSerial = ssidTrail.GetSerialNumber();
			int wildcardSerial = wildcardTrail.GetSerialNumber();
			if (ssidSerial < wildcardSerial)
			{
				wildcardTrail = ssidTrail; // Set the SSID as first pick
			}
		}
		
		return wildcardTrail;
	}
	
	private WfOpnRecord FromSpecificTrail(AccessPointItf ap)
	{
		WfOpnRecord record = null; // Assume failed
		if (mSpecificTrails != null)
		{
			Ssid ssid = ap.GetSsid();
			WfByteArray key = SsidKey(ssid);
			// An access point without an SSID is matched only through the wildcard trail.
			if (key != null) // The SSID may be null
			{
				WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(key);
				if (ssidTrail != null)
				{
					record = ssidTrail.PickRecord(ap);
				}
			}
		}
		return record;
	}
	
	private WfOpnRecord FromSpecificTrail(WfWifiPlaceItf place)
	{
		WfOpnRecord record = null; // Assume failed
		if (mSpecificTrails != null)
		{
			String ssidStr = place.GetSsid();
			// The place's SSID string is turned into the same lowercase key form used when records
			// were added.
			Ssid ssid = Ssid.FromString(ssidStr);
			WfByteArray key = SsidKey(ssid);
			if (key != null) // The SSID may be null
			{
				WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(key);
				if (ssidTrail != null)
				{
					record = ssidTrail.PickRecord(place);
				}
			}
		}
		return record;
	}
	
	private WfOpnRecord FromWildcardTrail(AccessPointItf ap)
	{
		return (mWildcardTrail == null ? null : mWildcardTrail.PickRecord(ap));
	}
	
	private WfOpnRecord FromWildcardTrail(WfWifiPlaceItf place)
	{
		return (mWildcardTrail == null ? null : mWildcardTrail.PickRecord(place));
	}
	
	private void AddToWildcardTrail(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		if (mWildcardTrail == null)
		{
			mWildcardTrail = CreateTrail();
		}
		// Add the given record into the wildcard trail
		mWildcardTrail.AddRecord(canon, record);
	}
	
	private void AddToSpecificTrail(Ssid ssid, WfCanonicalNameItf canon, WfOpnRecord record)
	{
		WfOpnPickWifiItf trail = GetOrCreateSpecificTrail(ssid);
		// Add the given record into the SSID trail
		trail.AddRecord(canon, record);
	}
	
	private WfOpnPickWifiItf GetOrCreateSpecificTrail(Ssid ssid)
	{
		// Create the SSID trail map if needed
		if (mSpecificTrails == null)
		{
			mSpecificTrails = new HashMap<WfByteArray, WfOpnPickWifiItf>(0);
		}
		WfByteArray key = SsidKey(ssid);
		// Try to obtain the trail for the given ssid value
		WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(key);
		// If not found, create it
		if (ssidTrail == null)
		{
			ssidTrail = CreateTrail();
			mSpecificTrails.put(key, ssidTrail);
		}
		
		return ssidTrail;
	}
	
	private static WfOpnPickWifiItf CreateTrail()
	{
		// The next level picks by BSSID
		WfOpnPickBssid trail = WfOpnPickBssid.Create();
		return trail;
	}
	
	private static WfByteArray SsidKey(Ssid ssid)
	{
		// A null SSID yields a null key, which lookups treat as having no specific trail.
		return (ssid == null ? null : ssid.LowercaseValue());
	}
	
	HashMap<WfByteArray, WfOpnPickWifiItf> mSpecificTrails;
	WfOpnPickWifiItf mWildcardTrail;
}
