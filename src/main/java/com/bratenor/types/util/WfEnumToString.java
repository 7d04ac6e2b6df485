/*
 * Turns values of several enum types into short readable text labels, one static method per type,
 * each built as a switch that maps every listed constant to a fixed string and sends any other
 * constant to a fallback such as "unsupported", "unknown value" or "?". Two methods take a raw int
 * instead: they first convert it with the enum's FromIntToEnum and then reuse the matching enum
 * method, catching WfException to return their own fallback text. The methods share no state and
 * can be called in any order. Passing null to any enum-taking method throws NullPointerException
 * from its switch.
 */
package com.bratenor.types.util;

import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.hes.TWimaxState;
import com.bratenor.xcpt.WfException;

/**
 * Holds only static methods and no fields. Every label is a string literal, so equal inputs give
 * back the same interned String instance.
 */
public class WfEnumToString {
	/**
	 * Maps each internet-availability constant to its label; the two unavailable cases get
	 * different texts ("inet unavail cptv" versus "inet unavail no cptv"), so they stay apart in
	 * output. Any constant not listed gives "unsupported".
	 */
	public static String InetStateStr(TInetState state)
	{
		// Every branch, default included, assigns ret, which satisfies Java's definite-assignment
		// rule before the single return; the same pattern repeats in each method below.
		String ret;
		switch (state)
		{
			case INS_UNKNOWN :
				ret = "unknown";
				break;
			case INS_INET_AVAILABLE :
				ret = "inet avail";
				break;
			case INS_INET_UNAVAILABLE_CAPTIVE:
				ret = "inet unavail cptv";
				break;
			case INS_INET_UNAVAILABLE_NO_CAPTIVE:
				ret = "inet unavail no cptv";
				break;
			default :
				ret = "unsupported";
				break;
		}
		return ret;
	}
	/**
	 * Maps the Wi-Fi radio state to "unknown", "off" or "on"; any other constant gives
	 * "unsupported", the same fallback text InetStateStr uses.
	 */
	public static String WiFiStateTypeStr(TWiFiStateType value)
	{
		
		String ret;
		switch (value)
		{
			case WST_UNKNOWN :
				ret = "unknown";
				break;
			case WST_WIFI_OFF :
				ret = "off";
				break;
			case WST_WIFI_ON :
				ret = "on";
				break;
			default :
				ret = "unsupported";
				break;
		}
		return ret;
	}
	/**
	 * Returns the words "true" and "false" as strings, not booleans, so WAT_WIFI_AROUND prints as
	 * "true" next to other labels. WAT_UNKNOWN gives "unknown", and any unlisted constant gives
	 * "unsupported".
	 */
	public static String WiFiAroundTypeStr(TWiFiAroundType value)
	{
		String ret;
		switch (value)
		{
			case WAT_UNKNOWN :
				ret = "unknown";
				break;
			case WAT_WIFI_AROUND:
				ret = "true";
				break;
			case WAT_NO_WIFI_AROUND:
				ret = "false";
				break;
			default :
				ret = "unsupported";
				break;
		}
		return ret;
	}
	/**
	 * Uses "unknown value" as its fallback instead of "unsupported", so output from this method
	 * and the Wi-Fi methods differs for unmatched constants.
	 */
	public static String ConnTypeStr(TConnType value)
	{
		String ret;
		switch (value)
		{
			case CNT_CELL : ret = "cell";break;
			case CNT_WIFI : ret = "wifi";break;
			case CNT_WIMAX : ret = "wimax";break;
			case CNT_LAN: ret = "lan";break;
			default :
				ret = "unknown value";
				break;
		}
		return ret;
	}
	/**
	 * Labels are shortened forms, e.g. WMS_WIMAX_NOT_SUPPORTED becomes "nosup" and
	 * WMS_WIMAX_DISABLED becomes "disabl".
	 */
	public static String WimaxStateStr(TWimaxState state)
	{
		String ret;
		switch (state)
		{
			case WMS_NONE:ret = "none";break;
			case WMS_WIMAX_DISABLED: ret = "disabl";break;
			case WMS_WIMAX_ENABLED: ret="enabl";break;
			case WMS_WIMAX_NOT_SUPPORTED: ret="nosup";break;
			// Being the last label, default needs no break; control simply leaves the switch after
			// the assignment.
			default:
				ret = "unknown value";
		}
		return ret;
	}
	/**
	 * CTC_UNKNOWN gives "unknwn" while an unlisted constant gives "unknown value", so the two
	 * cases remain distinguishable in output.
	 */
	public static String CellTechStr(TCellTech value)
	{
		String ret;
		switch (value)
		{
			case CTC_UNKNOWN : ret = "unknwn";break;
			case CTC_GSM:ret = "gsm";break;
			case CTC_CDMA:ret = "cdma";break;
			default :ret = "unknown value";	break;
		}
		return ret;
	}
	/**
	 * Covers the cellular sub-technologies one to one with lower-case labels such as
	 * CST_TYPE_1xRTT to "1xrtt" and CST_EVDO_A to "evdoA"; the same "unknwn" versus "unknown
	 * value" split as CellTechStr applies.
	 */
	public static String CellSubTechStr(TCellSubTech value)
	{
		String ret;
		switch (value)
		{
			case CST_UNKNOWN:ret = "unknwn";break;
			case CST_GPRS:ret="gprs";break;
			case CST_EDGE:ret ="edge";break;
			case CST_UMTS:ret= "umts";break;
			case CST_CDMA:ret=  "cdma";break;
			case CST_EVDO_0: ret = "evdo0";break;
			case CST_EVDO_A: ret = "evdoA";break;
			case CST_TYPE_1xRTT:ret = "1xrtt";break;
			case CST_HSDPA:ret = "hspda";break;
			case CST_HSUPA:ret = "hsupa";break;
			case CST_HSPA:ret = "hspa";break;
			case CST_IDEN:ret = "iden";break;
			case CST_EVDO_B:ret = "evdoB";break;
			case CST_LTE:ret = "lte";	break;
			case CST_EHRPD:ret = "ehrpd";break;
			case CST_HSPAP:ret = "hspap";break;
			default :ret = "unknown value"; break;	
		}
		return ret;
	}
	/**
	 * Maps session types to labels; TST_NOT_DECIDED_BY_WEFI is shown as "external" rather than a
	 * copy of its name.
	 */
	public static String SessTypeStr(TSessType value)
	{
		String ret;
		switch (value)
		{
			case TST_AUTOMATIC: ret = "automatic";break;
			case TST_MANUAL: ret = "manual"; break;
			case TST_NOT_DECIDED_BY_WEFI: ret = "external";break;
			// This label starts with a capital letter, unlike the other session labels.
			case TST_MONITOR_MODE: ret = "Monitor"; break;
			default:
				ret = "unknown value";	break;
		}
		return ret;
	}
	/**
	 * Gives a label for a raw integer session code by converting it to TSessType and then calling
	 * SessTypeStr.
	 */
	public static String SessTypeIntStr(int value)
	{
		String ret;
		try
		{
			// If FromIntToEnum succeeds, the result is exactly what SessTypeStr returns for that
			// constant, including its "unknown value" fallback.
			ret = SessTypeStr (TSessType.FromIntToEnum(value));
		}
		catch (WfException ex2)
		{
			// A code that FromIntToEnum rejects with WfException gives "bad session type", so a
			// caller can tell a failed conversion from an unmatched enum constant.
			ret = "bad session type";
		}
		return ret;
	}
	
	   /**
	    * Maps each record type to a readable label, mostly lower-case phrases made from the
	    * constant name. Unlisted constants give "unknown value".
	    */
	   public static String RecTypeStr(TRecType value)
	    {
	        String ret;
	        switch (value)
	        {
	            case RTP_CELL_MEASUREMENT:
	                ret = "cell measurement";
	                break;
	            case RTP_CELL_EJECT:
	                ret = "cell eject";
	                break;
	            case RTP_CELL_INSERT:
	                ret = "cell insert";
	                break;
	            case RTP_DEVICE_SHUTDOWN:
	                ret = "device shutdown";
	                break;
	            case RTP_ENTER_HIBERNATE:
	                ret = "enter hibernate";
	                break;
	            // The two file-limit record types are labelled "event limit exceed" and "event
	            // limit recover", not with the word "file".
	            case RTP_FILE_LIMIT_EXCEEDED:
	                ret = "event limit exceed";
	                break;
	            case RTP_FILE_LIMIT_RECOVERED:
	                ret = "event limit recover";
	                break;
	            case RTP_FAIL_INTERNET:
	                ret = "internet failure";
	                break;
	            case RTP_PREMIUM_LOGIN_FAILURE:
	                ret = "premium login failure";
	                break;
	            case RTP_PREMIUM_LOGIN_SUCCESS:
	                ret = "premium login success";
	                break;
	            case RTP_RETURN_FROM_HIBERNATE:
	                ret = "return from hibernate";
	                break;
	            case RTP_WEFI_CRASH:
	                ret = "WeFi crash";
	                break;
	            case RTP_WEFI_SHUTDOWN:
	                ret = "WeFi shutdown";
	                break;
	            case RTP_WEFI_START:
	                ret = "WeFi start";
	                break;
	            case RTP_VERSION_UPDATE:
	                ret = "version update";
	                break;
	            case RTP_WIFI_DISABLED:
	                ret = "wi-fi disabled";
	                break;
	            case RTP_WIFI_ENABLED:
	                ret = "wi-fi enabled";
	                break;
	            case RTP_WIFI_MEASUREMENT:
	                ret = "wi-fi measurement";
	                break;
	            case RTP_CELL_MEASUREMENT_SCREEN_OFF:
	                ret = "cell measurement - screen off";
	                break;
	            case RTP_ENTER_AIRPLANE_MODE:
	                ret = "enter airplane mode";
	                break;
	            case RTP_EXIT_AIRPLANE_MODE:
	                ret = "exit airplane mode";
	                break;
	            // This constant's label itself names RTP_CLIENT_UGM_SELECTION, whose own label
	            // below is the shorter "ugm selection", so the two stay distinct in output.
	            case RTP_UGM_CATEGORY_SELECTION_OBSOLETE_DONT_USE:
	                ret = "ugm selection (obsolete, replaced by RTP_CLIENT_UGM_SELECTION)";
	                break;
	            case RTP_USER_FAVORITE_SPOT_POPUP:
	                ret = "favorite popup";
	                break;
	            case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF:
	                ret = "attempt wifi off";
	                break;
	            case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON:
	                ret = "attempt wifi on";
	                break;
	            case RTP_FAILED_TO_CONNECT_TO_OPN:
	                ret = "opn connect fail";
	                break;
	            case RTP_NOTIFICATION_CLICKED:
	               ret = "notification clicked";
	                break;
	            case RTP_SUCCESSFUL_LOGIN_TO_OPN:
	                ret = "opn login success";
	                break;
	            case RTP_TRAFFIC_LIMIT_EXCEEDED:
	                ret = "traffic limit exceeded";
	                break;
	            case RTP_WIFI_PROFILE_CREATED:
	                ret = "profile created";
	                break;
	            case RTP_WIFI_PROFILE_REMOVED:
	                ret = "profile removed";
	                break;
	            case RTP_WIMAX_MEASUREMENT:
	                ret = "wimax measurement";
	                break;
	            case RTP_OTHER_CONNECTION_MEASUREMENT:
	                ret = "other conn measurement";
	                break;
	            case RTP_NO_CONNECTION_MEASUREMENT:
	                ret = "no-conn measurement";
	            	break;
	            case RTP_CLIENT_UGM_SELECTION:
	            	ret = "ugm selection";
	            	break;
	            case RTP_SETTING_CHANGED:
	            	ret = "setting item changed";
	            	break;
	           	// Reached only for a TRecType constant that none of the cases above lists.
	           	default:
	           		ret = "unknown value";
	           		break;
	        }
	        return ret;
	    }

	    /**
	     * Converts a raw integer record code with TRecType.FromIntToEnum and passes the result to
	     * RecTypeStr.
	     */
	    public static String RecTypeIntStr(int value)
	    {
	        String ret;
	        try
	        {
	            ret = RecTypeStr(TRecType.FromIntToEnum(value));
	        }
	        catch (WfException ex)
	        {
	            // A WfException from the conversion gives "bad record type" instead of
	            // propagating, so this method never throws that exception to its caller.
	            ret = "bad record type";
	        }
	        return ret;
	    }

	    /**
	     * Maps notification-click types to short phrases, shortening words such as "credentials"
	     * to "creds" and "internet" to "inet". Any unlisted constant gives "?".
	     */
	    public static String NotifClickTypeStr(TNotifClickType v)
	    {
	        String ret;
	        switch (v)
	        {
	            case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED:
	                ret = "captive while cell connected";
	                break;
	            case NCT_CONNECTED_TO_CELLULAR:
	                ret = "cell connected";
	                break;
	            case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED:
	                ret = "captive while not connected";
	                break;
	            case NCT_CONNECTED_TO_WIFI_WITH_INTERNET:
	                ret = "wifi with internet";
	                break;
	            case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET:
	                ret = "manual captive, no inet";
	                break;
	            case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET:
	                ret = "manual open, no inet";
	                break;
	            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED:
	                ret = "manual wispr, has creds but general failure";
	                break;
	            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS:
	                ret = "manual wispr, no creds";
	                break;
	            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS:
	                ret = "manual wispr, wrong creds";
	                break;
	            case NCT_NOT_CONNECTED:
	                ret = "not connected";
	                break;
	            case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED:
	                ret = "open while cell connected";
	                break;
	            case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED:
	                ret = "open while not connected";
	                break;
	            case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED:
	            	ret = "OPN while cell connected";
	            	break;
	            case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED:
	            	ret = "OPN while not connected";
	            	break;
	            case NCT_SPOC_WHILE_CELL_CONNECTED:
	            	ret = "SPOC while cell connected";
	            	break;
	            case NCT_SPOC_WHILE_NOT_CONNECTED:
	            	ret = "SPOC while not connected";
	            	break;
	            case NCT_UGM:
	            	ret = "UGM";
	            	break;
	            case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED:
	                ret = "wakeup off while cell connected";
	                break;
	            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET:
	                ret = "wakeup off while no inet";
	                break;
	            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED:
	                ret = "wakeup off while wifi connected";
	                break;
	            case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED:
	                ret = "wrong creds while cell connected";
	                break;
	               case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED:
	                ret = "wrong creds while not connected";
	                break;
	            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED:
	                ret = "accept terms while cell connected";
	                break;
	            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED:
	                ret = "accept terms while not connected";
	                break;
	            case NCT_AUTO_UPDATE:
	                ret = "auto update";
	                break;
	            case NCT_CONNECTED_TO_WIMAX:
	                ret = "connected to wimax";
	                break;
	            case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED:
	                ret = "connecting to wifi while cell connected";
	                break;
	            case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED:
	                ret = "connecting to wifi while not connected";
	                break;
	            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED:
	                ret = "SPOC popup connect pressed while cell connected";
	                break;
	            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED:
	                ret = "SPOC popup connect pressed while not connected";
	                break;
	            case NCT_SPOC_POPUP_DISPLAYED:
	                ret = "SPOC popup displayed";
	                break;
	            // Uses "?" as its fallback rather than "unknown value", as do DisconnectReasonStr
	            // and ServerTalkStatusStr.
	            default:
	                ret = "?";
	                break;
	        }
	        return ret;

	    }
		/**
		 * Maps each disconnect reason to a short label, e.g. DSR_FULL_HOUR_ELAPSED to "full hour"
		 * and DSR_MANUAL_CONNECT_TO_ANOTHER to "manual connect". DSR_UNKNOWN gives "unknown",
		 * while an unlisted constant gives "?".
		 */
		public static String DisconnectReasonStr(TDisconnectReason r)
		{
			String ret;
			switch (r)
			{
				case DSR_UNKNOWN:
					ret = "unknown";
					break;
				case DSR_FOUND_BETTER_QUALITY:
					ret = "found better quality";
					break;
				case DSR_SERVICE_DEGRADATION:
					ret = "service degradataion";
					break;
				case DSR_MANUAL_DISCONNECT:
					ret = "manual diconnect";
					break;
				case DSR_SCREEN_TURNED_ON:
					ret = "screen on";
					break;
				case DSR_SCREEN_TURNED_OFF:
					ret = "screen off";
					break;
				case DSR_WIFI_DISABLED:
					ret = "wifi disabled";
					break;
				case DSR_MANUAL_CONNECT_TO_ANOTHER:
					ret = "manual connect";
					break;
				case DSR_AP_NETWORK_DISCONNECT:
					ret = "AP network disconnect";
					break;
				case DSR_FULL_HOUR_ELAPSED:
					ret = "full hour";
					break;
				default:
					ret = "?";
					break;
			}
			return ret;
		}
		/**
		 * Maps the server-talk status to a compact tag such as "accs", "reg", "conn", "bhv" or
		 * "tplgy". STS_UNKNOWN gives "unknown", and any unlisted constant gives "?".
		 */
		public static String ServerTalkStatusStr(TServerTalkStatus status)
		{
			String ret;
			switch (status)
			{
				case STS_UNKNOWN :
					ret ="unknown";
					break;
				case STS_NOT_STARTED_YET:
					ret = "not yet";
					break;
				case STS_STARTED_NO_RESPONSE_YET:
					ret="no resp";
					break;
				case STS_ACCESS_RECEIVED:
					ret = "accs";
					break;
				case STS_REGISTRATION_RECEIVED:
					ret = "reg";
					break;
				case STS_CONNECT_RECEIVED:
					ret = "conn";
					break;
				case STS_BEHAVIOR_RECEIVED:
					ret = "bhv";
					break;
				case STS_TOPLOGY_RECEIVED:
					ret="tplgy";
					break;
				case STS_OTHER:
					ret = "other";
					break;
				// As the last label, default falls out of the switch without a break, leaving ret
				// set to "?".
				default:
					ret = "?";
			}
			return ret;
		}
}
