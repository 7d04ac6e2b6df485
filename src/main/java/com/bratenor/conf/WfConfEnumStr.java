/*
 * Maps the connection filter, user connection filter and spot handling enums to their config
 * strings and back. The writers never fail: any value without its own case is written as none,
 * server or ask. The readers differ: String2TConnFilter gives CFR_NONE for any unknown string,
 * while the user filter and spot handling readers throw a WfException that names the bad string.
 */
package com.bratenor.conf;

import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.xcpt.WfException;

/**
 * Converts the config's enum values to and from the strings stored in the config files.
 */
public class WfConfEnumStr
{
	public static String TConnFilter2String(TConnFilter filter)
	{
		// A null filter throws NullPointerException from the switch.
		switch (filter)
		{
		case CFR_WESPOT:
			return WfConfStr.wespot;
		// Round trip: CFR_OPN is written as WfConfStr.opn, which String2TConnFilter reads back as
		// CFR_OPN.
		case CFR_OPN:
			return WfConfStr.opn;
		case CFR_FAVORITE:
			return WfConfStr.favorite;
		default:
			return WfConfStr.none;
		}
	}

	/**
	 * Any string that names no server filter, the empty string too, gives CFR_NONE.
	 */
	public static TConnFilter String2TConnFilter(String s)
	{
		if (WfConfStr.wespot.equals(s))
			return TConnFilter.CFR_WESPOT;
		if (WfConfStr.opn.equals(s))
			return TConnFilter.CFR_OPN;
		if (WfConfStr.favorite.equals(s))
			return TConnFilter.CFR_FAVORITE;
		// A null string also ends here, because equals called on a string constant returns false
		// for null.
		return TConnFilter.CFR_NONE;
	}

	public static String TConnFilterUser2String(TConnFilterUser filter)
	{
		if (filter == TConnFilterUser.CFU_NONE)
			return WfConfStr.none;
		// Any value other than CFU_NONE, null included, is written as server.
		return WfConfStr.server;
	}

	public static TConnFilterUser String2TConnFilterUser(String s) throws WfException
	{
		if (WfConfStr.none.equals(s))
			return TConnFilterUser.CFU_NONE;
		if (WfConfStr.server.equals(s))
			return TConnFilterUser.CFU_SERVER;
		throw new WfException("Illegal user connection filter: \"" + s + "\"");
	}

	public static String TSpotHandling2String(TSpotHandling handling)
	{
		switch (handling)
		{
		case CHN_CONNECT:
			return WfConfStr.connect;
		case CHN_DENY:
			return WfConfStr.deny;
		default:
			return WfConfStr.ask;
		}
	}

	public static TSpotHandling String2TSpotHandling(String s) throws WfException
	{
		if (WfConfStr.connect.equals(s))
			return TSpotHandling.CHN_CONNECT;
		if (WfConfStr.deny.equals(s))
			return TSpotHandling.CHN_DENY;
		if (WfConfStr.ask.equals(s))
			return TSpotHandling.CHN_ASK;
		throw new WfException("Illegal spot handling: \"" + s + "\"");
	}
}
