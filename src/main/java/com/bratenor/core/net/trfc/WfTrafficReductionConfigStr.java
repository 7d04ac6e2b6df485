package com.bratenor.core.net.trfc;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import java.util.HashMap;

/**
 * Maps each traffic reduction limit type to the value name used under the limits, counters and
 * intervals nodes, and back. Init() must run before any lookup.
 */
public class WfTrafficReductionConfigStr
{
	// configuration nodes
	public static final String NODE_PATH_TRAFFIC_REDUCTION_LIMITS    = "/wefi/runtime/traffic_reduction/limits";
	public static final String NODE_PATH_TRAFFIC_REDUCTION_COUNTERS  = "/wefi/runtime/traffic_reduction/counters";
	public static final String NODE_PATH_TRAFFIC_REDUCTION_INTERVALS = "/wefi/runtime/traffic_reduction/intervals";
	// value name strings
	public static final String VAL_NAME_BW_LIMIT_CELL               = "bw_limit_cell";
	public static final String VAL_NAME_PACKET_LIMIT_CELL           = "packet_limit_cell";
	public static final String VAL_NAME_CACHE_FILE_LIMIT_CELL       = "cache_limit_cell";
	public static final String VAL_NAME_BEHAVIOR_LIMIT_CELL         = "behavior_limit_cell";
	public static final String VAL_NAME_BW_LIMIT_WIFI               = "bw_limit_wifi";
	public static final String VAL_NAME_PACKET_LIMIT_WIFI           = "packet_limit_wifi";
	public static final String VAL_NAME_CACHE_FILE_LIMIT_WIFI       = "cache_limit_wifi";
	public static final String VAL_NAME_RESET_DAY                   = "reset_day";
	
	private static final String module = "TrfcRdct";
	private static final int NUMBER_OF_TRL_VALUES = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); 

	private static String mTypeToNameString[];
	private static HashMap<WfStringAdapter, Integer> mNameStringToType;

	// initialize the conversion arrays
	public static void Init() throws WfException
	{
		// Every index below NUMBER_OF_TRL_VALUES needs a name here, since the loop below passes
		// each entry to Create. reset_day is not a limit type and gets no slot.
		mTypeToNameString = new String[NUMBER_OF_TRL_VALUES];
		mTypeToNameString[TTrafficReductionLimits.TRL_BW_LIMIT_CELL.FromEnumToInt()]         = VAL_NAME_BW_LIMIT_CELL;
		mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL.FromEnumToInt()]     = VAL_NAME_PACKET_LIMIT_CELL;
		mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_CELL;
		mTypeToNameString[TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL.FromEnumToInt()]   = VAL_NAME_BEHAVIOR_LIMIT_CELL;
		mTypeToNameString[TTrafficReductionLimits.TRL_BW_LIMIT_WIFI.FromEnumToInt()]         = VAL_NAME_BW_LIMIT_WIFI;
		mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI.FromEnumToInt()]     = VAL_NAME_PACKET_LIMIT_WIFI;
		mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_WIFI;

		mNameStringToType = new HashMap<WfStringAdapter, Integer>();										
		for(int typeInt = 0; typeInt < TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); typeInt++)
		{
			// name string --> type index (keys of mNameStringToType)
			String nameString = mTypeToNameString[typeInt];
			WfStringAdapter pathAdapter = WfStringAdapter.Create(nameString);			
			Integer type = new Integer(typeInt);
			mNameStringToType.put(pathAdapter, type);
		}
	}
	
	/**
	 * Returns the null string for any connection type other than cell or wifi.
	 */
	public static String ConnType(TConnType connType)
	{
		String connName;
		switch(connType)
		{
		case CNT_CELL:
			connName = "cell";
			break;
		case CNT_WIFI:
			connName = "wifi";
			break;
		default:
			connName = WfStringUtils.NullString();
			break;
		}

		return connName;
	}
	
	// helper function to construct the registry pathes for the timestamps
	public static String TimestampPath(String subject)
	{
		// For example, subject "x" gives "/wefi/runtime/traffic_reduction/timestamp/x".
		StringBuilder sb = new StringBuilder("/wefi/runtime");                     // the base path
		sb.append('/').append("traffic_reduction");								    // config nodes for traffic reduction start with this
		sb.append('/').append("timestamp");                                         // general prefix for all timestamp values 
		sb.append('/').append(subject);                                             // the actual subject
		return sb.toString();
	}

	// returns the value name string that correspondes with a limit type index
	public static String TypeIndexToValueName(int typeIndex)
	{
		// typeIndex must be in 0..NUMBER_OF_TRL_VALUES-1, or the array access throws.
		String name = mTypeToNameString[typeIndex];
		return name;
	}

	// returns the value name string that correspondes with a limit type 
	public static String TypeToValueName(TTrafficReductionLimits type)
	{
		int typeIndex = type.FromEnumToInt();
		return TypeIndexToValueName(typeIndex);
	}

	// generates the limit path of an limit type
	public static String LimitPath(TTrafficReductionLimits type)
	{
		String path = Path(type, NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
		return path;
	}
	
	// generates the counter path of an limit type (behaves similar to LimitPath() )
	public static String CounterPath(TTrafficReductionLimits type)
	{
		String path = Path(type, NODE_PATH_TRAFFIC_REDUCTION_COUNTERS);
		return path;
	}
	
	// generates the interval path of an limit type
	public static String IntervalPath(TTrafficReductionLimits type)
	{
		// only some limit types have an interval path
		String path = WfStringUtils.NullString();
		// Other types get the null string, so callers must check it before use.
		switch(type)
		{
		case TRL_BW_LIMIT_CELL:
		case TRL_BW_LIMIT_WIFI:
		case TRL_BEHAVIOR_LIMIT_CELL:
			path = Path(type, NODE_PATH_TRAFFIC_REDUCTION_INTERVALS);
			break;
		default:
			break;
		}
		return path;
	}
	
	/**
	 * For example, TRL_PACKET_LIMIT_WIFI with the limits node gives
	 * "/wefi/runtime/traffic_reduction/limits/packet_limit_wifi".
	 */
	private static String Path(TTrafficReductionLimits type, String nodePath)
	{
		String name = TypeToValueName(type);
		String path = new StringBuilder(nodePath).append("/").append(name).toString();
		return path;
	}

	// returns true if a path starts with NODE_PATH_TRAFFIC_REDUCTION_LIMITS, false otherwise
	public static boolean IsLimitPath(String path)
	{
		// This is a prefix test only; the value name after the node is not checked.
		return path.startsWith(NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
	}
	
	// returns true if a path starts with NODE_PATH_TRAFFIC_REDUCTION_INTERVALS, false otherwise
	public static boolean IsIntervalPath(String path)
	{
		return path.startsWith(NODE_PATH_TRAFFIC_REDUCTION_INTERVALS);
	}
	
	// returns the limit type enum which matches the limit or interval node path
	public static TTrafficReductionLimits StringToLimitType(String fullPath)
	{
		// Only the text after the last '/' is matched, so a limit path and an interval path of one
		// type give the same result. For example, ".../limits/bw_limit_cell" gives
		// TRL_BW_LIMIT_CELL. A string with no '/' is matched whole.
		int valueIndex = fullPath.lastIndexOf('/');
		
		// separate value name and node path if possible
		String valueName;
		if (valueIndex >= 0)
			valueName = fullPath.substring(valueIndex + 1);
		else
			valueName = fullPath;
		
		WfStringAdapter valueNameAdapter = WfStringAdapter.Create(valueName);

		// TRL_NUMBER_OF_VALUES is returned for unknown names
		TTrafficReductionLimits type = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES;
		Integer i = mNameStringToType.get(valueNameAdapter);
		if (i != null)
		{
			try
			{
				type = TTrafficReductionLimits.FromIntToEnum(i);
			}
			catch (Exception e)
			{
				if ( WfLog.mLevel >= 4 )
					WfLog.Debug(module, new StringBuilder("bad Integer: ").append(e.getMessage()));
			}
		}
		return type;
	}
}
