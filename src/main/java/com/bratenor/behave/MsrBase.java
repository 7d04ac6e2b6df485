/*
 * Holds the fields shared by a measured session record and moves them between three forms: another
 * record (Copy), a Hessian BaseSession for sending (ToHessian), and a binary file stream (ToFile
 * and FromFile). Enums travel as integer codes and are mapped back only after all raw values are
 * read. ToFile and FromFile must handle the same fields in the same order and widths. Subclasses
 * such as NoConnMeasurement call Initialize after construction, and its virtual-session argument
 * decides whether the session-level fields are reset too.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.BaseSession;
import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiData;
import wefi.cl.WimaxData;

public abstract class MsrBase  implements StorageItemItf
{
	public long connectionId;	
	/**
	 * SetConnectionId sets this to the same value as connectionId for a non-virtual session, and
	 * Initialize keeps it for a virtual one.
	 */
	public long parentConnId;
	
	// server creation time
	public long crTmSrvr;
	
	// local creation time
	public long crTmLcl;
	public long duration;
	public long wefiVersion;	
	// AKA: connection mode
	public TConnFilter connFilter;
	/**
	 * Stored as one signed byte, with -1 meaning not set. ToHessian folds it together with
	 * wifiAround and wifiState into a single WifiData.
	 */
	public byte candidatesWiFi;	
	public CellData cellData;
	public WimaxData wimaxData;
	public TSessType sessType;
	public TWiFiAroundType wifiAround;
	public TWiFiStateType wifiState;
	
	public int provId;
	public int group;
	
	public byte batteryPercentBegin;
	public byte batteryPercentEnd;
	
	public TBatteryChargingState batteryCharge;
	
	/**
	 * The constructor leaves this at CRS_UNKNOWN, while Initialize sets CRS_NO_CRASH.
	 */
	TCrashState crashState;
	
	public ArrayList<CnrScan> apList;
	
	private static final String module = "BehaviorMgr";
	
	/**
	 * All six enum fields get a value here, so none is null before Initialize. ToHessian and
	 * ToFile call FromEnumToInt on each of them.
	 */
	protected MsrBase ()
	{		
		wefiVersion = -1;
		sessType= TSessType.TST_NOT_DECIDED_BY_WEFI;
		batteryCharge = TBatteryChargingState.BCH_UNKNOWN;
		connFilter = TConnFilter.CFR_WESPOT;

		crashState = TCrashState.CRS_UNKNOWN;
		
		wifiAround = TWiFiAroundType.WAT_UNKNOWN;
		wifiState = TWiFiStateType.WST_UNKNOWN;
	}
	
	/**
	 * Resets the record to unset markers, mostly -1 or null. For a virtual session, parentConnId,
	 * wefiVersion, sessType, provId, group and both WiFi states are left as they were, so they
	 * carry over from the earlier session.
	 */
	protected void Initialize (TVirtualSession virtualSess)
	{
		// if non-virtual session:
		if (virtualSess == TVirtualSession.VS_NON_VIRTUAL_SESSION)
		{
			parentConnId = -1;
			wefiVersion = -1;
			sessType= TSessType.TST_NOT_DECIDED_BY_WEFI;
			provId = -1;
			group = -1;
			wifiAround = TWiFiAroundType.WAT_UNKNOWN;
			wifiState = TWiFiStateType.WST_UNKNOWN;
		}	
		
		connectionId = -1;
		crTmSrvr = -1;
		crTmLcl = -1;
		duration = -1;
		connFilter = TConnFilter.CFR_WESPOT;
		candidatesWiFi = -1;		
		cellData = null;
		wimaxData = null;
		batteryPercentBegin = -1;
		batteryPercentEnd = -1;
		batteryCharge = TBatteryChargingState.BCH_UNKNOWN;
		apList = null;
		
		crashState = TCrashState.CRS_NO_CRASH;
	}
	
	/**
	 * Scalars and enums are assigned directly. cellData, wimaxData and apList go through the
	 * BehaveUtils copy helpers instead.
	 */
	protected void Copy (MsrBase other)
	{
		connectionId = other.connectionId;
		parentConnId = other.parentConnId;
		crTmSrvr = other.crTmSrvr;
		crTmLcl = other.crTmLcl;
		duration = other.duration;
		wefiVersion = other.wefiVersion;
		connFilter = other.connFilter;
		candidatesWiFi = other.candidatesWiFi;
		wifiAround = other.wifiAround;
		wifiState = other.wifiState;
		
		cellData = BehaveUtils.CopyCellData(other.cellData);
		wimaxData = BehaveUtils.CopyWimaxData(other.wimaxData);
		sessType = other.sessType;
		provId = other.provId;
		group = other.group;
		batteryPercentBegin = other.batteryPercentBegin;
		batteryPercentEnd = other.batteryPercentEnd;
		batteryCharge = other.batteryCharge;
		crashState = other.crashState;
		
		apList = BehaveUtils.CopyCnrScanList(other.apList);
	}
	
	/**
	 * Fills a BaseSession supplied by the caller. Enums are sent as their int codes, and
	 * batteryCharge and crashState are narrowed to byte.
	 */
	protected void ToHessian (BaseSession hessianObj)
	{
		WifiData wifiData = BehaveUtils.CreateWifiData(wifiAround, wifiState, candidatesWiFi);
		
		hessianObj.setConnectionId(connectionId);
		hessianObj.setParentConnId(parentConnId);
		
		hessianObj.setCrTmSrvr(crTmSrvr);
		hessianObj.setCrTmLcl(crTmLcl);
		hessianObj.setDuration(duration);
		hessianObj.setWefiVersion(wefiVersion);
		
		hessianObj.setConnectionMode(connFilter.FromEnumToInt());
		hessianObj.setWifiData (wifiData);
		hessianObj.setCellData (cellData);
		hessianObj.setWimaxData (wimaxData);
		hessianObj.setSessType(sessType.FromEnumToInt());
		
		hessianObj.setProvId(provId);
		hessianObj.setGroup(group);
		hessianObj.setBatteryPercentBegin (batteryPercentBegin);
		hessianObj.setBatteryPercentEnd (batteryPercentEnd);
		hessianObj.setBatteryCharge ((byte)batteryCharge.FromEnumToInt());
		hessianObj.setCrashState ((byte)crashState.FromEnumToInt());
		
		// AllocArray gives an array sized to apList, or null when apList is null, for FromList to
		// fill.
		hessianObj.setCnrList (WeFiHesConv.FromList(apList, AllocArray (apList)));
	}
	
	/**
	 * Layout: six 64-bit values, four bytes, cell data, WiMAX data, three 32-bit values, four
	 * bytes, then the AP list. FromFile reads the same sequence, so a field added or reordered on
	 * one side shifts every later read on the other.
	 */
	public void ToFile (WfBinFileWriter out) throws IOException
	{		
		out.WriteInt64 (connectionId);		
		out.WriteInt64 (parentConnId);
		out.WriteInt64 (crTmSrvr);
		out.WriteInt64 (crTmLcl);
		out.WriteInt64 (duration);
		out.WriteInt64 (wefiVersion);	
		out.WriteInt8 ((byte)connFilter.FromEnumToInt());
		out.WriteInt8 (candidatesWiFi);
		out.WriteInt8 ((byte)wifiAround.FromEnumToInt());
		out.WriteInt8 ((byte)wifiState.FromEnumToInt());
		
		BehaveUtils.WriteCellData (out, cellData);
		
		BehaveUtils.WriteWimaxData (out, wimaxData);
		
		out.WriteInt32 (sessType.FromEnumToInt());
		out.WriteInt32 (provId);
		out.WriteInt32 (group);
		out.WriteInt8 (batteryPercentBegin);
		out.WriteInt8 (batteryPercentEnd);
		out.WriteInt8 ((byte)batteryCharge.FromEnumToInt());
		out.WriteInt8 ((byte)crashState.FromEnumToInt());
		
		BehaveUtils.WriteCnrList (out, apList);		
	}
	
	/**
	 * Raw codes are read first and converted together in one try block, so a bad code becomes an
	 * IOException. Fields are assigned as they are read, so a failure leaves the record partly
	 * updated.
	 */
	public void FromFile (WfBinFileReader in, long localMinusServer) throws IOException
	{
		connectionId = in.ReadInt64();
		parentConnId = in.ReadInt64();
		crTmSrvr = in.ReadInt64();
		crTmLcl = in.ReadInt64();
		duration = in.ReadInt64();
		wefiVersion = in.ReadInt64();
		byte connFilterInt = in.ReadInt8();
		candidatesWiFi = in.ReadInt8();
		
		int wifiAroundInt = in.ReadInt8();
		int wifiStateInt = in.ReadInt8();		
		
		cellData = BehaveUtils.ReadCellData (in);
		wimaxData = BehaveUtils.ReadWimaxData (in);
		int sessTypeInt = in.ReadInt32();
		provId = in.ReadInt32 ();
		group = in.ReadInt32 ();
		batteryPercentBegin = in.ReadInt8 ();
		batteryPercentEnd = in.ReadInt8 ();
		byte batteryChargeInt = in.ReadInt8();
		
		byte crashStateInt = in.ReadInt8();
		
		apList = BehaveUtils.ReadCnrScanList (in);
		
		
		try
		{
			connFilter = TConnFilter.FromIntToEnum (connFilterInt);
			sessType = TSessType.FromIntToEnum (sessTypeInt);
			batteryCharge = TBatteryChargingState.FromIntToEnum (batteryChargeInt);
			crashState = TCrashState.FromIntToEnum (crashStateInt);			
			
			wifiAround = TWiFiAroundType.FromIntToEnum(wifiAroundInt);
			wifiState = TWiFiStateType.FromIntToEnum (wifiStateInt);
		}
		catch (WfException exc)
		{
			throw new IOException ("Bad value in measurement file: " + exc.toString());
		}
		
		// update server time if local time given but not server time: 
		if (crTmSrvr <= 0 && crTmLcl > 0)
			crTmSrvr = crTmLcl - localMinusServer;
	}
	
	/**
	 * UNKNOWN never overwrites the stored state. Once BCH_CHARGING is stored, no later value
	 * replaces it.
	 */
	public void UpdateBatteryCharge (TBatteryChargingState value)
	{
		if (value != TBatteryChargingState.BCH_UNKNOWN &&
				batteryCharge != TBatteryChargingState.BCH_CHARGING) 
		{			
			batteryCharge = value;			
		}
	}
	
	public void SetSessionTypeByConnMode (TConnMode connMode)
	{
		sessType = TConnMode2TSessType (connMode);
	}
	
	protected int HessianSessionType()
	{
		return sessType.FromEnumToInt();
	}
	
	/**
	 * The three listed modes map one to one. Any other mode falls back to TST_NOT_DECIDED_BY_WEFI
	 * and logs a warning only when the log level is 2 or higher.
	 */
	private static TSessType TConnMode2TSessType (TConnMode connMode)
	{	
		switch (connMode)
		{
		case WCM_AUTOMATIC:
			return TSessType.TST_AUTOMATIC;
		
		case WCM_MANUAL:
			return TSessType.TST_MANUAL;
		
		case WCM_MONITOR_MODE:
			return TSessType.TST_MONITOR_MODE;
		
		default:
			if (WfLog.mLevel >= 2)
				WfLog.Warn (MsrBase.module, new StringBuilder("Unsupported connection mode: ").append(connMode));
			
			return TSessType.TST_NOT_DECIDED_BY_WEFI;
		}
	}
	
	/**
	 * Only a non-virtual session becomes its own parent. A virtual session keeps the parentConnId
	 * it already had.
	 */
	public void SetConnectionId (long connId, TVirtualSession virtualSession)
	{
		connectionId = connId;
		
		if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION)
		{
			parentConnId = connId;
		}
	}

	private static CnrScan[] AllocArray (ArrayList<CnrScan> lst)
	{
		if (lst == null)
			return null;
		
		return new CnrScan[lst.size()];
	}
}
