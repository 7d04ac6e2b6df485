package com.bratenor.cache.opn;

import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

import java.util.HashMap;

/** Pick OPN record by BSSID cell information
*/
class WfOpnPickBssid implements WfOpnPickWifiItf
{
	/**
	 * Construct a trail
	 * 
	 * @return Trail without records
	 */
	public static WfOpnPickBssid Create()
	{
		WfOpnPickBssid self = new WfOpnPickBssid();
		return self;
	}
	
	private WfOpnPickBssid()
	{
	}
	
	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// A name without a BSSID becomes the single wildcard record, and the first one is kept.
		Bssid bssid = canon.GetBssid();
		if (bssid == null)
		{
			SetWildcardRecord(record);
		}
		else
		{
			SetSpecific(bssid, record);
		}
	}
	
	@Override
	public WfOpnRecord PickRecord(AccessPointItf ap)
	{
		WfOpnRecord bssidRecord = SpecificRecord(ap);
		WfOpnRecord wildcardRecord = WildcardRecord(ap);
		return ChooseRecord(bssidRecord, wildcardRecord);
	}
	
	@Override
	public WfOpnRecord PickRecord(WfWifiPlaceItf place)
	{
		// Places carry no BSSID, so only the wildcard record can match.
		WfOpnRecord bssidRecord = null; // No BSSID for place
		WfOpnRecord wildcardRecord = WildcardRecord(place);
		return ChooseRecord(bssidRecord, wildcardRecord);
	}
	
	private WfOpnRecord ChooseRecord(WfOpnRecord bssidRecord, WfOpnRecord wildcardRecord)
	{
		WfOpnRecord picked;
		
		if (bssidRecord == null)
		{
			picked = wildcardRecord;
		}
		else if (wildcardRecord == null)
		{
			picked = bssidRecord;
		}
		else // Need to choose
		{
			// The record with the smaller serial number wins
			int bssidSerial = bssidRecord.GetSerialNumber();
			int wildcardSerial = wildcardRecord.GetSerialNumber();
			// On equal serial numbers the wildcard record is picked.
			if (bssidSerial < wildcardSerial)
			{
				picked = bssidRecord;
			}
			else
			{
				picked = wildcardRecord;
			}
		}
		
		return picked;
	}
	
	private WfOpnRecord SpecificRecord(AccessPointItf ap)
	{
		WfOpnRecord record;
		
		if (mSpecificRecords == null)
		{
			record = null;
		}
		else
		{
			Bssid bssid = ap.GetBssid();
			record = mSpecificRecords.get(bssid);
		}
		
		return record;
	}
	
	private WfOpnRecord WildcardRecord(AccessPointItf ap)
	{
		return mWildcardRecord;
	}
	
	private WfOpnRecord WildcardRecord(WfWifiPlaceItf place)
	{
		return mWildcardRecord;
	}
	
	private void SetWildcardRecord(WfOpnRecord record)
	{
		// Leave first occurrence of any record
		if (mWildcardRecord == null)
		{
			mWildcardRecord = record;
		}
	}
	
	private void SetSpecific(Bssid bssid, WfOpnRecord record)
	{
		if (mSpecificRecords == null)
		{
			mSpecificRecords = new HashMap<Bssid, WfOpnRecord>(0);
		}
		// Leave first occurrence of any record
		WfOpnRecord fromMap = mSpecificRecords.get(bssid);
		if (fromMap == null)
		{
			mSpecificRecords.put(bssid, record);
		}
	}
	
	HashMap<Bssid, WfOpnRecord> mSpecificRecords;
	WfOpnRecord mWildcardRecord;
}
