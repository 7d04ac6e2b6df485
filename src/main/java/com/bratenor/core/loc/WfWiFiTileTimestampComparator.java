package com.bratenor.core.loc;

/**
 * Orders tiles by timestamp, oldest first.
 */
public class WfWiFiTileTimestampComparator implements WfWiFiTileComparator 
{
	public static WfWiFiTileTimestampComparator Create()
	{
		WfWiFiTileTimestampComparator self = new WfWiFiTileTimestampComparator();
		
		return self;
	}
	
	private WfWiFiTileTimestampComparator()
	{
	}
	
	@Override
	public int compare(WfWiFiTile tile1, WfWiFiTile tile2) 
	{
		// Compare directly, since the difference of two timestamps may not fit in an int
		if (tile1.GetTimestamp() < tile2.GetTimestamp())
			return -1;
		if (tile1.GetTimestamp() > tile2.GetTimestamp())
			return 1;
		// Equal timestamps compare as equal.
		return 0;
	}
}
