package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

import java.util.HashMap;

/** An implementation class for partially picking cells */

abstract class WfOpnPickCellInt implements WfOpnPickCellIntItf
{
	/**
	 * Each level matches one integer parameter. Subclasses supply it through GetParam and
	 * GetValue, and build the next level through CreateChildPick.
	 */
	protected WfOpnPickCellInt()
	{}
	
	/** 
	 * Set wildcard enabled trail. Should be an object of the next level as child.
	 * @param trail Next level trail (or null for none)
	 */
	public void SetWildcardTrail(WfOpnPickCellItf trail)
	{
		mWildcardTrail = trail;	// Replace
	}
	
	/** 
	 * Add a specific trail. Should be an object of the next level as child.
	 * @param n Parameter value, as int
	 * @param trail Next level pick interface
	 */
	public void AddSpecificTrail(int n, WfOpnPickCellItf trail)
	{
		// Create the map on demand
		if (mSpecificTrails == null)
		{
			mSpecificTrails = new HashMap<Integer, WfOpnPickCellItf>(0);
		}
		// Set a specific trail for the value
		Integer key = new Integer(n);
		// This replaces any trail already set for n, unlike adding a record, which reuses an
		// existing trail.
		mSpecificTrails.put(key, trail);
	}
	
	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		// A null parameter means the canonical name leaves this level open, so the record goes to
		// the wildcard trail.
		Integer value = GetParam(canon);
		if (value == null)
		{
			AddToWildcardTrail(canon, record);
		}
		else
		{
			AddToSpecificTrail(value, canon, record);
		}
	}
	
	@Override
	public WfOpnRecord PickRecord(WfCellItf cellData)
	{
		// Both trails are always consulted. The lower serial number wins, and on a tie the
		// wildcard record is returned.
		WfOpnRecord specificTrailRecord = FromSpecificTrail(cellData);
		WfOpnRecord wildcardTrailRecord = FromWildcardTrail(cellData);
		
		// pick one (if any) of the specific trail record or the the wildcard trail
		// record, whichever comes first (with the smaller record serial number)
		if (specificTrailRecord == null)
		{
			// No change
		}
		else if (wildcardTrailRecord == null)
		{
			wildcardTrailRecord = specificTrailRecord; // Specific is first pick
		}
		else // Need to choose
		{
			int specificSerial = specificTrailRecord.GetSerialNumber();
			int wildcardSerial = wildcardTrailRecord.GetSerialNumber();
			if (specificSerial < wildcardSerial)
			{
				wildcardTrailRecord = specificTrailRecord; // Set the specific as first pick
			}
		}
		
		return wildcardTrailRecord;
	}
	
	private WfOpnRecord FromSpecificTrail(WfCellItf cellData)
	{
		WfOpnRecord record = null; // Assume failed
		if (mSpecificTrails != null)
		{
			// A cell always yields a value, so only records, never lookups, take the wildcard
			// path.
			int n = GetValue(cellData);
			Integer key = new Integer(n);
			WfOpnPickCellItf trail = mSpecificTrails.get(key);
			if (trail != null)
			{
				record = trail.PickRecord(cellData);
			}
		}
		
		return record;
	}
	
	private WfOpnRecord FromWildcardTrail(WfCellItf cellData)
	{
		return (mWildcardTrail == null ? null : mWildcardTrail.PickRecord(cellData));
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
	
	private void AddToSpecificTrail(Integer value, WfCanonicalNameItf canon, WfOpnRecord record)
	{
		WfOpnPickCellItf trail = GetOrCreateSpecificTrail(value);
		// Add the given record into the specific trail
		trail.AddRecord(canon, record);
	}
	
	private WfOpnPickCellItf GetOrCreateSpecificTrail(Integer value)
	{
		// Create the specific trail map if needed
		if (mSpecificTrails == null)
		{
			mSpecificTrails = new HashMap<Integer, WfOpnPickCellItf>(0);
		}
		// Try to obtain the trail for the given value
		WfOpnPickCellItf trail = mSpecificTrails.get(value);
		// If not found, create it
		if (trail == null)
		{
			trail = CreateTrail();
			// Every value gets its own child level, forming a tree with one level per parameter.
			mSpecificTrails.put(value, trail);
		}
		return trail;
	}
	
	private WfOpnPickCellItf CreateTrail()
	{
		// Create the next level pick
		WfOpnPickCellItf trail = CreateChildPick();
		return trail;
	}
	
	// Specific trails, keyed by this level's parameter value
	private HashMap<Integer, WfOpnPickCellItf> mSpecificTrails = null;
	// Wildcard trail to hold records which have no value for this level's parameter
	private WfOpnPickCellItf mWildcardTrail = null;
}
