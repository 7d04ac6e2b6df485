/*
 * Enum of setup and state flags with ids 0 to 18 in declaration order, so each id equals its
 * ordinal. FromIntToEnum maps an id to its constant and FromEnumToInt returns the id. The
 * constants cover adapter and service state, connection kinds, toolbar use, a disclaimer and four
 * connectivity filters.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TSetupFlag
{
	RGF_ADAPTER_IS_DISABLED                         ( 0 ),
	RGF_SERVICE_IS_STOPPED                          ( 1 ),
	RGF_OTHER_WIFI_MANAGER                          ( 2 ),
	RGF_NO_WIFI_CARD                                ( 3 ),
	RGF_NO_APS_AROUND_OR_WIFI_ANTENNA_IS_TURNED_OFF ( 4 ),
	RGF_LAN_IS_CONNECTED                            ( 5 ),
	RGF_AP_IS_CONNECTED                             ( 6 ),
	RGF_USE_TODAY_PLUG_IN                           ( 7 ),
	RGF_TOOLBAR_INSTALLED                           ( 8 ),
	RGF_TOOLBAR_DEFAULT_HOMEPAGE_IS_USED            ( 9 ),
	RGF_TOOLBAR_SEARCH_IS_USED                      (10 ),
	RGF_ADHOC_IS_CONNECTED                          (11 ),
	RGF_DISCLAIMER_ALLOWED                          (12 ),

	RGF_INTERNET_CONNECTED_VIA_CELLULAR             (13 ),

	RGF_MONITOR_MODE                                (14 ),
	RGF_CONNECTIVITY_FILTER_NONE                    (15 ),
	RGF_CONNECTIVITY_FILTER_WESPOT                  (16 ),
	RGF_CONNECTIVITY_FILTER_OPN                     (17 ),
	RGF_CONNECTIVITY_FILTER_FAVORITE                (18 ),
	;

	/**
	 * Set only in the constructor, so each constant's id is fixed.
	 */
	private int mId;

	/**
	 * Walks values() in order and returns the first constant with that id. For example 12 gives
	 * RGF_DISCLAIMER_ALLOWED, while 19 or -1 throws WfException.
	 */
	public static TSetupFlag FromIntToEnum( int id ) throws WfException
	{
		for( TSetupFlag c: values() )
		{
			if( c.mId == id )
				return c;
		}

		throw new WfException( "Illegal TSetupFlag: " + id );
	}

	public int FromEnumToInt()
	{
		return mId;
	}

	private TSetupFlag( int id )
	{
		mId = id;
	}
}
