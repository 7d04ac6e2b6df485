package com.bratenor.types.loc;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TMapType;

/**
 * Read-only location view. Its coordinate ranges match the bounds WfCoordinates.Create enforces.
 */
public interface WfLocationItf extends WfUnknownItf 
{
        // latitude: [-90 thru 90]. Positive for N. hemisphere, negative for S.
	double GetLatitude();
        // longitude: [-180 thru 180]. Positive for E. hemisphere, negative for W.
	double GetLongitude();
        //get map's type
	TMapType GetMapType();
        //get mapper CNU
        long GetMapperCnu();
}
