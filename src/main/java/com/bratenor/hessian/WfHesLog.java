/*
 * Writes indented, human-readable dumps of the requests and responses exchanged with a server to
 * the debug log, and for behavior messages to the monitor log as well. Each public DoLog overload
 * checks the log levels, resets the indent, writes a heading and a header line, then walks the
 * message's nested objects through private Log helpers. The helpers build one line at a time in a
 * shared static buffer: RestartLine clears it and adds the indent and a prefix, Append calls add
 * comma-separated name=value pairs, and WriteLine emits it. Integer codes are turned into readable
 * "name(value)" strings by a set of String helpers backed by enum conversions. All state is static
 * and unlocked, so one DoLog call has to finish before another starts.
 */
package com.bratenor.hessian;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TPartitionAction;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.hes.TWiFiSwitchReason;
import com.bratenor.types.hes.TWimaxState;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.AddressReq;
import wefi.cl.AddressRes;
import wefi.cl.ApCaptiveRes;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.BaseSession;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CellSession;
import wefi.cl.CellSubTechData;
import wefi.cl.ClientPkg;
import wefi.cl.Cmpgn;
import wefi.cl.CnrScan;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnAlgoReq;
import wefi.cl.ConnSession;
import wefi.cl.ConnectivityReq;
import wefi.cl.ConnectivityRes;
import wefi.cl.EventReq;
import wefi.cl.GeneralInfoReq;
import wefi.cl.GeneralInfoRes;
import wefi.cl.GeneralReq;
import wefi.cl.LocationReq;
import wefi.cl.LocationRes;
import wefi.cl.Log;
import wefi.cl.MobileNetwork;
import wefi.cl.NetQuality;
import wefi.cl.NoConnSession;
import wefi.cl.OsInfoV10;
import wefi.cl.PcNetwork;
import wefi.cl.PublicInfoReq;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqAccessV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResBehaviorV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResPartition;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;
import wefi.cl.RssiLimit;
import wefi.cl.ScanReqInfo;
import wefi.cl.ScanResInfo;
import wefi.cl.SessionRect;
import wefi.cl.Update;
import wefi.cl.Uxt;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiData;
import wefi.cl.WifiSession;
import wefi.cl.WimaxData;
import wefi.cl.WimaxSession;
import wefi.cl.WispInfoReq;
import wefi.cl.WispInfoRes;

/**
 * this class has all logic needed for logging optional data inside request and responses of a server talk
 *
 */
public class WfHesLog
{
	/**
	 * Tag passed to every WfLog call made here, so all lines from this class are grouped under one
	 * module name.
	 */
	private static final String module = "ServerTalker" ;
	/**
	 * Line being built. RestartLine clears it, Append helpers add to it, and WriteLine emits it;
	 * its content is only meaningful between a RestartLine and the following WriteLine.
	 */
	private static StringBuilder lineSb = new StringBuilder("") ;
	/**
	 * Current indent, one space per nesting level; RestartLine copies it to the start of each new
	 * line.
	 */
	private static StringBuilder indent = new StringBuilder("") ;
	/**
	 * Count of name=value pairs already on the current line, used by AppendName to put a comma
	 * before every pair except the first; RestartLine sets it back to zero.
	 */
	private static int mNumValueInLine = 0 ;
	/**
	 * When true, WriteLine also sends each line to the monitor log; only the behavior DoLog
	 * overloads switch it on, and they switch it off again at the end.
	 */
	private static boolean mDoMonitor = false;
	/**
	 * Category code to display name map, built on the first CategoryString call and then reused
	 * for all later calls.
	 */
	private static HashMap<Integer, WfStringAdapter> mCategories = null;

	/**
	 * Logs an access request as a heading plus one line with the os value; the level check keeps
	 * it silent below debug level 4.
	 */
	public static void DoLog(ReqAccessV10 req){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Access request:") ;
		IncreaseIndent() ;
		RestartLine("") ;
		AppendValue("os", req.getOs()) ;
		WriteLine() ;
		DecreaseIndent() ;
	}
	/**
	 * Logs an access response: a header line with session and error, a line with host, port,
	 * encrypted port, path and delay, and a "uxt:" line with the UXT host, port and path. A null
	 * response still prints the heading and a "null" header.
	 */
	public static void DoLog(ResAccessV10 res){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Access response:") ;
		IncreaseIndent(); 
		// The header line above handles null itself, so only the body fields are guarded here.
		if (res != null){
			ResponseV10 resV10 = res ;
			WriteResponseLogLine(resV10) ;
			RestartLine("") ;
			AppendValue("host", res.getHost()) ;
			AppendValue("port", res.getPort()) ;
			AppendValue("eport", res.getEncryptedPort()) ;
			AppendValue("path", res.getPath()) ;
			AppendValue("delay", res.getDelay()) ;
			WriteLine() ;
			RestartLine("uxt:") ;
			AppendValue("host", res.getUxtHost()) ;
			AppendValue("port", res.getUxtPort()) ;
			AppendValue("path", res.getUxtPath()) ;
			WriteLine() ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs a register request: the header, then the unique-id hash, IMEI hash and subscriber id
	 * each on its own line, then a line with version, flags, maker, model, screen size, seconds
	 * since install and tag, followed by OS info and campaign lines when present.
	 */
	public static void DoLog(ReqRegisterV10 req){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Register request:") ;
		IncreaseIndent() ;
		RequestV10 reqV10 = req ;
		WriteRequestLogLine(reqV10) ;
		if (req != null){
			RestartLine("") ;
			RestartLine("") ;
			AppendValue("uniqIdHsh", req.getUniqueIdHash()) ;
			WriteLine() ;
			RestartLine("") ;
			AppendValue("imeiHsh", req.getImeiHash()) ;
			WriteLine() ;
			RestartLine("") ;
			AppendValue("subscrId", req.getSubscriberId()) ;
			WriteLine() ;
			RestartLine("") ;
			AppendValue("ver", req.getWefiVer()) ;
			AppendValue("flg", req.getFlags()) ;
			AppendValue("mnf", req.getManuf()) ;
			AppendValue("mdl", req.getModel()) ;
			AppendValue("x", req.getResX()) ;
			AppendValue("y", req.getResY()) ;
			AppendValue("since", req.getSecSinceInst()) ;
			AppendValue("tag", req.getTag()) ;
			WriteLine() ;
			LogOsInfo(req.getOsInfo()) ;
			LogCmpgn(req.getCampaign());
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs a register response as a header line plus one line with the status and its description.
	 */
	public static void DoLog(ResRegisterV10 res){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Register response:") ;
		IncreaseIndent() ;
		ResponseV10 resV10 = res ;
		WriteResponseLogLine(resV10) ;
 		if (res != null){
			RestartLine("") ;
			AppendValue("status", res.getStatus()) ;
			AppendValue("descr", res.getDescription()) ;
 			WriteLine() ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs a connect request: one line with the connection type, flags, channel mask, operator,
	 * version, cnc, cnr, BSSID in hex and decoded SSID, then OS info, cell data and client package
	 * names.
	 */
	public static void DoLog(ReqConnectV10 req){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Connect request:") ;
		IncreaseIndent() ;
		RequestV10 reqV10 = req ;
		WriteRequestLogLine(reqV10) ;
		if (req != null){
			RestartLine("") ;
			// TConnTypeString prints the raw code with its name, for example "2(wifi)" when 2 is
			// the code of CNT_WIFI.
			AppendValue("type", TConnTypeString(req.getConnType())) ;
			AppendValue("flg", req.getFlags()) ;
			AppendValue("ch", req.getDataChannelMask()) ;
			AppendValue("op", req.getCellOperator()) ;
			AppendValue("ver", req.getWefiVer()) ;
			AppendValue("cnc", req.getCnc()) ;
			AppendValue("cnr", req.getCnr()) ;
			// The BSSID bytes are printed as colon-separated hex pairs, such as "00:1b:ff".
			AppendValueAsHex("bssid", req.getBssid()) ;
			// AppendSsid decodes the bytes through Ssid; if that throws, it prints "Bad Value: "
			// and the bytes in hex.
			AppendSsid("ssid", req.getSsid()) ;
 			WriteLine() ;
			LogOsInfo(req.getOsInfo()) ;
			LogCellData(req.getCellData()) ;
			// WeFiHesConv.ToList turns the message's package collection into an ArrayList;
			// LogClientPkgs skips a null list.
			LogClientPkgs(WeFiHesConv.ToList(req.getClientPkgs())) ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs a connect response: a status line, one line per non-null URL or host, then every
	 * optional sub-block (PC and mobile settings, check sites, log, update, address, public info,
	 * location, UXT), each of which prints nothing when absent.
	 */
	public static void DoLog(ResConnectV10 res){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Connect response:") ;
		IncreaseIndent() ;
		ResponseV10 resV10 = res ;
		WriteResponseLogLine(resV10) ;
		if (res != null){
			RestartLine("") ;
			AppendValue("status", res.getStatus()) ;
			AppendValue("desc", res.getDescription()) ;
			AppendValue("maxPart", res.getMaxPartSize()) ;
			AppendValue("cnr", res.getCnr()) ;
 			WriteLine() ;
			// WriteValueLine with a String skips null values, so URLs the server did not send
			// produce no line.
			WriteValueLine("apUrl", res.getApUrl()) ;
			WriteValueLine("bwUrl", res.getBwUrl()) ;
			WriteValueLine("laten", res.getLatencyHost()) ;
			WriteValueLine("force", res.getForceOpenUrl()) ;
			LogPcNetwork(res.getPcNetwork()) ;
			LogMobileNetwork(res.getMobileNetwork()) ;
			LogVerSite(WeFiHesConv.ToList(res.getVerSite())) ;
			LogLog(res.getLog()) ;
			LogUpdate(res.getUpdate()) ;
			LogAddressRes(res.getAddr()) ;
			LogPublicInfoRes(res.getPub());
 			LogLocationRes(res.getLoc());
 			LogUxt(res.getUxt());
 		}
		DecreaseIndent() ;
	}
	
	/**
	 * Logs a behavior request with all its Wi-Fi, cellular, WiMAX and no-connection sessions and
	 * its events. Unlike the other overloads it runs when debug level is 4 or higher or monitor
	 * level is 1000 or higher.
	 */
	public static void DoLog(ReqBehaviorV10 req){
		// The method returns only when both the debug and the monitor levels are too low; either
		// one being high enough is enough to log.
		if ((WfLog.mLevel < 4)  && (WfLog.mMon < 1000))
			return ;
		// Turns monitor output on for every line written until the matching call at the end;
		// WriteLine still checks the monitor level itself.
		MonitorAllLines(true) ;
		ZeroIndent() ;
		WriteLine("Behavior request:") ;
		IncreaseIndent() ;
		RequestV10 reqV10 = req ;
		WriteRequestLogLine(reqV10) ;
		if (req != null){
			LogMeasureReqList(WeFiHesConv.ToList(req.getWifiSessions())) ;
			LogCellMsrList(WeFiHesConv.ToList(req.getCellSessions())) ;
			LogWimaxMsrList(WeFiHesConv.ToList(req.getWimaxSessions())) ;
			LogNoConnMsrList(WeFiHesConv.ToList(req.getNoConnSessions())) ;
 			LogEventReqList(WeFiHesConv.ToList(req.getEventList())) ;
 		}
		DecreaseIndent() ;
		// Switching monitoring off here keeps later non-behavior logs out of the monitor output.
		MonitorAllLines(false) ;
	}
	/**
	 * Logs a behavior response (status and description) under the same debug-or-monitor rule as
	 * the behavior request.
	 */
	public static void DoLog(ResBehaviorV10 res){
		if ((WfLog.mLevel < 4)  && (WfLog.mMon < 1000))
			return ;
		MonitorAllLines(true) ;
		ZeroIndent() ;
		WriteLine("Behavior response:") ;
		IncreaseIndent() ;
		ResponseV10 resV10 = res ;
		WriteResponseLogLine(resV10) ;
 		if (res != null){
			RestartLine("") ;
			AppendValue("status", res.getStatus()) ;
			AppendValue("desc", res.getDesc()) ;
			WriteLine() ;
		}
		DecreaseIndent() ;
		MonitorAllLines(false) ;
	}
	
	/**
	 * Logs a topology request: general info, location, community-cache request, cell data and the
	 * list of scanned access points with their sub-requests.
	 */
	public static void DoLog(ReqTopologyV10 req){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Topology request:") ;
		IncreaseIndent() ;
		RequestV10 reqV10 = req ;
		WriteRequestLogLine(reqV10) ;
		// The check uses the upcast reference, which is the same object as req, so it guards the
		// getters that follow.
		if (reqV10 != null){ 
			LogTopologyGeneralReq(req.getGeneralReq());
 			LogLocationReq(req.getLocation());
 			LogCommCacheReq(req.getCommCacheReq());
 			LogCellData(req.getCellData());
 			LogApList(WeFiHesConv.ToList(req.getApList()));
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs a topology response: the header, the list of access-point results and the
	 * community-cache result.
	 */
	public static void DoLog(ResTopologyV10 res){
		if (WfLog.mLevel < 4)
			return ;
		ZeroIndent() ;
		WriteLine("Topology response:") ;
		IncreaseIndent() ;
		ResponseV10 resV10 = res ;
		WriteResponseLogLine(resV10) ;
		if (res != null){
 			LogApResList(WeFiHesConv.ToList(res.getApList()));
 			LogCommCacheRes(res.getCommunityCacheRes());
 		}
	}
	/**
	 * Logs the Wi-Fi session list as a size line and then one "msr i: " entry per session,
	 * indented one level; a null entry prints "null" on its own line.
	 */
	private static void LogMeasureReqList(ArrayList<WifiSession> arrayList){
		if (arrayList == null)
			return ;
		int len = arrayList.size() ;
		RestartLine("Wi-Fi Measurements: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		// The index printed is zero-based, so the first entry is "msr 0: ".
		for (int ii = 0; ii < len; ++ii){
			WifiSession msr = arrayList.get(ii) ;
			RestartLine("msr ") ;
			// The index is appended directly because the entry prefix is not a name=value pair.
			lineSb.append(ii).append(": ") ;
			if (msr == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
				LogWifiSession(msr) ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Prints the fields shared by all session kinds on three lines: timing, provider, version,
	 * mode and session type; battery start, end and charging state; crash state, connection ids
	 * and group. Then cell, WiMAX and Wi-Fi data, the area rectangle and the candidate scan list,
	 * each only when present.
	 */
	private static void LogBaseSession(BaseSession sess){
		RestartLine("") ;
		AppendTime("tlcl", sess.getCrTmLcl()) ;
		AppendTime("tsrv", sess.getCrTmSrvr()) ;
		AppendDuration("dur", sess.getDuration()) ;
		AppendValue("prov", sess.getProvId()) ;
		AppendValue("ver", sess.getWefiVersion()) ;
		AppendValue("connMode", TConnFilterString(sess.getConnectionMode())) ;
		// BehaveSessType gives "code(name)", with the name from WfEnumToString.SessTypeIntStr.
		String sessType = BehaveSessType(sess.getSessType()) ;
		AppendValue("sessType", sessType) ;
		WriteLine() ;
		
		RestartLine("") ;
		AppendValue("batStart", sess.getBatteryPercentBegin()) ;
		AppendValue("batEnd", sess.getBatteryPercentEnd()) ;
		AppendValue("charge", BatteryChargeString(sess.getBatteryCharge())) ;
		WriteLine() ;
		
		RestartLine("") ;
		AppendValue("crash", sess.getCrashState()) ;
		AppendValue("connId", sess.getConnectionId()) ;
		AppendValue("parId", sess.getParentConnId()) ;
		AppendValue("grp", sess.getGroup()) ;
		WriteLine() ;
		LogCellData(sess.getCellData()) ;
 		LogWimaxData(sess.getWimaxData()) ;
		LogWifiData(sess.getWifiData()) ;
		WriteRectLine(sess.getRect()) ;
		LogCnrScanList(WeFiHesConv.ToList(sess.getCnrList())) ;
	}
	/**
	 * Prints a connected session: first all base session lines, then traffic counters, quality,
	 * costs, the server-talk status, the best-grade and best-candidate scans and the internet
	 * state.
	 */
	private static void LogConnSession(ConnSession conn){
		BaseSession sess = conn ;
		LogBaseSession(sess) ;
		RestartLine("") ;
		AppendValue("dis", conn.getDisconnectReason()) ;
		AppendValue("connGrade", conn.getConnectedGrade()) ;
		AppendValue("rx", conn.getRx()) ;
		AppendValue("tx", conn.getTx()) ;
		AppendValue("wRx", conn.getWefiRx()) ;
		AppendValue("wTx", conn.getWefiTx()) ;
		WriteLine() ;
		LogNetQuality(conn.getQuality()) ;
		RestartLine("") ;
		AppendValue("Cpx cost", conn.getCapexTrafficCost()) ;
		AppendValue("Opx cost", conn.getOpexTrafficCost()) ;
		AppendValue("OpnNtwkId", conn.getOpnNetworkId()) ;
		String statusString;
		// A status code with no TServerTalkStatus value makes FromIntToEnum throw; the catch turns
		// it into "UNSUPPORTED VALUE(code)" so logging continues.
		try{
			statusString = WfEnumToString.ServerTalkStatusStr(TServerTalkStatus.FromIntToEnum(conn.getServerTalkStatus())) ;
		} catch (Exception e)
		{
			statusString = UnsupportedValue(conn.getServerTalkStatus());
		}
		AppendValue("srvr talk", statusString) ;
		WriteLine() ;
		// The prefix is written first and DoLogCnrScan appends the scan fields and emits the line,
		// or "null" when the scan is absent.
		RestartLine("bst grd cnr: ") ;
		DoLogCnrScan(conn.getBestGradeCnr());
		RestartLine("bst grd cnd cnr: ") ;
		DoLogCnrScan(conn.getBestCandidateGradeCnr());
		RestartLine("") ;
		AppendValue("inetSt", conn.getInetState()) ;
		WriteLine() ;
	}
	/**
	 * Emits the pending "msr i: " line, then logs the session one level deeper: connected-session
	 * fields followed by BSSID, cnr, connection time, device count and mask, and active mode.
	 */
	private static void LogWifiSession(WifiSession wifi){
		WriteLine() ;
		IncreaseIndent() ;
		RestartLine("") ;
		ConnSession conn = wifi ;
		LogConnSession(conn) ;
		RestartLine("") ;
		// The BSSID here is a long, printed by Long.toHexString without padding or separators.
		AppendValueAsHex("bssid", wifi.getBssid()) ;
		AppendValue("cnr", wifi.getCnr()) ;
		AppendValue("connTm", wifi.getTotalConnTm()) ;
		AppendValue("devs", wifi.getConnDev()) ;
		AppendValueAsHex("devmask", wifi.getConnDevBitmask()) ;
		// Prints the mode name with its code, for example "standby(n)".
		AppendValue("active", ActiveModeNameAndValue(wifi.getActiveMode())) ;
		WriteLine() ;
		DecreaseIndent() ;
	}
	/**
	 * Emits the pending list-entry line and logs a WiMAX session one level deeper using only the
	 * connected-session fields.
	 */
	private static void LogWimaxSession(WimaxSession wimax){
		WriteLine() ;
		IncreaseIndent() ;
		RestartLine("") ;
		ConnSession conn = wimax ;
		LogConnSession(conn) ;
		DecreaseIndent() ;
	}
	/**
	 * A session without a connection has no traffic or quality fields, so only the base-session
	 * part is logged.
	 */
	private static void LogNoConnSession(NoConnSession noConn){
		WriteLine() ;
		IncreaseIndent() ;
		RestartLine("") ;
		BaseSession base = noConn ;
		LogBaseSession(base) ;
		DecreaseIndent() ;
	}
	/**
	 * Logs a cellular session one level deeper: connected-session fields, then technology and
	 * sub-technology names, the tech-changed flag and the hotspot value, and finally the
	 * per-sub-technology list.
	 */
	private static void LogCellSession(CellSession cell){
		WriteLine() ;
		IncreaseIndent() ;
		RestartLine("") ;
		ConnSession conn = cell ;
		LogConnSession(conn) ;
		RestartLine("") ;
		// Both conversions fall back to an "illegal ... code:" text for codes with no enum value.
		String cellTechStr = CellTechStrFromInt(cell.getCellTech()) ;
		String cellSubTechStr = CellSubTechStrFromInt(cell.getCellSubTech()) ;
		AppendValue("tch", cellTechStr) ;
		AppendValue("sTch", cellSubTechStr) ;
		AppendValue("tchChg", cell.getCellTechChanged()) ;
		AppendValue("hs", cell.getMobileHs()) ;
 
		WriteLine() ;
		// A null sub-technology list prints nothing, because the list helper returns early.
		LogCellSubTechDataList(WeFiHesConv.ToList(cell.getCellSubTechDataList())) ;
		DecreaseIndent() ;
	}
	/**
	 * Logs each sub-technology record on its own line, prefixed with its zero-based index such as
	 * "0: ", after a line giving the list length.
	 */
	private static void LogCellSubTechDataList(ArrayList<CellSubTechData> lst)
	{
		if (lst == null)
			return ;
		int len = lst.size() ;
		RestartLine("cell sub-tech list: ") ;
		AppendValue("length", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0 ; ii < len; ++ ii)
		{
			// The index prefix goes through RestartLine so that it follows the current indent.
			StringBuilder indentStr = new StringBuilder("") ;
			indentStr.append(ii).append(": ");
			RestartLine(indentStr.toString());
			CellSubTechData obj = lst.get(ii) ;
			LogCellSubTechData(obj) ;
			WriteLine() ;
		}
		DecreaseIndent() ;
 	}
	/**
	 * Returns the cell technology name from WfEnumToString, or "illegal cell tech code:" plus the
	 * number when FromIntToEnum throws WfException.
	 */
	private static String CellTechStrFromInt(int cellTech)
	{
		String cellTechStr ;
		try {
			cellTechStr = WfEnumToString.CellTechStr(TCellTech.FromIntToEnum(cellTech)) ;
		} catch (WfException e) {
			cellTechStr = "illegal cell tech code:" + cellTech ;
 		}
		return cellTechStr ;
	}
	/**
	 * Returns the cell sub-technology name, or "illegal sub-tech code:" plus the number when
	 * FromIntToEnum throws WfException.
	 */
	private static String CellSubTechStrFromInt(int cellSubTech)
	{
		String cellSubTechStr ;
		try {
			cellSubTechStr = WfEnumToString.CellSubTechStr(TCellSubTech.FromIntToEnum(cellSubTech)) ;
		} catch (WfException e) {
			cellSubTechStr = "illegal sub-tech code:" + cellSubTech ;
 		}
		return cellSubTechStr ;
	}
	/**
	 * Adds one record's fields to the current line without writing it; the caller owns RestartLine
	 * and WriteLine. A null record appends "null" instead.
	 */
	private static void LogCellSubTechData(CellSubTechData cellSubTechData){
		if (cellSubTechData == null)
		{
 			lineSb.append("null") ;
			return ;
		}
		String cellSubtechStr = CellSubTechStrFromInt(cellSubTechData.getCellSubTech()) ;
		AppendValue("sub", cellSubtechStr) ;
		AppendValue("dur", cellSubTechData.getDuration()) ;
		AppendValue("sig", cellSubTechData.getSignal()) ;
		AppendValue("rx", cellSubTechData.getRx()) ;
		AppendValue("tx", cellSubTechData.getTx()) ;
		AppendValue("avgRx", cellSubTechData.getWAvgRxThrpt()) ;
		AppendValue("avgTx", cellSubTechData.getWAvgTxThrpt()) ;
 	}
	/**
	 * Logs cellular sessions with the same layout as the Wi-Fi list: a size line, then zero-based
	 * "msr i: " entries, and "null" for missing ones.
	 */
	private static void LogCellMsrList(ArrayList<CellSession> arrayList)
	{
		if (arrayList == null)
			return ;
		int len = arrayList.size() ;
		RestartLine("Cellular Measurements: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0; ii < len; ++ii){
			CellSession msr = arrayList.get(ii) ;
			RestartLine("msr ") ;
			lineSb.append(ii).append(": ") ;
			if (msr == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
				LogCellSession(msr) ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Logs WiMAX sessions with the same size-line and indexed-entry layout used for the other
	 * session lists.
	 */
	private static void LogWimaxMsrList(ArrayList<WimaxSession> arrayList)
	{
		if (arrayList == null)
			return ;
		int len = arrayList.size() ;
		RestartLine("WiMAX Measurements: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0; ii < len; ++ii){
			WimaxSession msr = arrayList.get(ii) ;
			RestartLine("msr ") ;
			lineSb.append(ii).append(": ") ;
			if (msr == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
				LogWimaxSession(msr) ;
		}
		DecreaseIndent() ;
	}

	/**
	 * Logs no-connection sessions with the same size-line and indexed-entry layout used for the
	 * other session lists.
	 */
	private static void LogNoConnMsrList(ArrayList<NoConnSession> arrayList)
	{
		if (arrayList == null)
			return ;
		int len = arrayList.size() ;
		RestartLine("No-Connection Measurements: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0; ii < len; ++ii){
			NoConnSession msr = arrayList.get(ii) ;
			RestartLine("msr ") ;
			lineSb.append(ii).append(": ") ;
			if (msr == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
				LogNoConnSession(msr) ;
		}
		DecreaseIndent() ;
	}
	/**
	 * Prints one "quality: " line with bandwidth, latency, signal values and throughput figures;
	 * nothing is printed for a null quality.
	 */
	private static void LogNetQuality(NetQuality quality){
		if (quality != null){
			RestartLine("quality: ") ;
			AppendValue("bw", quality.getBw()) ;
			AppendValue("latency", quality.getLatency()) ;
			AppendValue("avgLat", quality.getWAvgLatency()) ;
			AppendValue("signal", quality.getSignal()) ;
			AppendValue("minSig", quality.getMinSignal()) ;
			AppendValue("exitSig", quality.getExitSignal()) ;
			AppendValue("mxRxTh", quality.getMaxRxThrpt()) ;
			AppendValue("mxTxTh", quality.getMaxTxThrpt()) ;
			AppendValue("avRxTh", quality.getWAvgRxThrpt()) ;
			AppendValue("avTxTh", quality.getWAvgTxThrpt()) ;
			WriteLine() ;
		}
	}
 	
	/**
	 * Prints a "Cell data:" heading and then each cell field on its own indented line; the padded
	 * names line up the "=" signs.
	 */
	private static void  LogCellData(CellData cellData)	{
		if ( cellData != null)	{
			RestartLine("Cell data:") ;
			WriteLine();
			IncreaseIndent();
			WriteValueLine("qual  ", cellData.getQualityGrade()) ;
			WriteValueLine("rssi  ", cellData.getSignal()) ;
			WriteValueLine("apn   ", cellData.getApn()) ;
			WriteValueLine("cellId", cellData.getCellId()) ;
			WriteValueLine("lac   ", cellData.getLac()) ;
			WriteValueLine("plmn  ", cellData.getPlmn())  ;
			WriteValueLine("type  ", cellData.getNetworkType()) ;
			WriteValueLine("state ", cellData.getCellDataState()) ;
			WriteValueLine("around", cellData.getCellAround());
			// Writes one more line holding only the indent, which leaves a visible gap after the
			// block.
			RestartLine("");
			WriteLine();
			DecreaseIndent();
		}
	}
	/**
	 * Prints package names as one bracketed, comma-separated line, for example "pkgs: [a,b]"; an
	 * empty list prints "pkgs: []".
	 */
	private static void LogClientPkgs(ArrayList<ClientPkg> lst)
	{
		if (lst == null)
			return ;
		RestartLine("pkgs: [") ;
		int len = lst.size() ;
		for (int ii = 0; ii < len; ++ ii){
			ClientPkg pkg = lst.get(ii) ;
			if (ii > 0)
				lineSb.append(',');
			lineSb.append(pkg.getName());
		}
		lineSb.append(']') ;
		WriteLine();
	}

	/**
	 * Prints one WiMAX line with base-station id, NAP, NSP and the state shown as "name(code)".
	 */
	private static void  LogWimaxData(WimaxData wimaxData)	{
		if ( wimaxData != null)	{
			RestartLine("wimax Data: ") ;
			AppendValue("bsid", wimaxData.getBsid()) ;
			AppendValue("nap", wimaxData.getNap()) ;
			AppendValue("nsp", wimaxData.getNsp()) ;
			WfStringUtils.NullString() ;
			String wimaxStateStr ;
			try{
				// An unknown state code makes the conversion throw; the catch below prints the raw
				// number instead.
				TWimaxState wimaxState = TWimaxState.FromIntToEnum(wimaxData.getWimaxState()) ;
				String wimaxStateEnumStr = WfEnumToString.WimaxStateStr(wimaxState) ;
				StringBuilder sb = new StringBuilder(wimaxStateEnumStr) ;
				sb.append("(").append(wimaxData.getWimaxState()).append(")") ;
				wimaxStateStr = sb.toString() ; 
			} catch (Exception e){
				wimaxStateStr = "unknown wimax state value " + wimaxData.getWimaxState();
			}
			AppendValue("wmst", wimaxStateStr) ;
			WriteLine(); 
		}
	}
	/**
	 * Prints one Wi-Fi line with on/off state, whether Wi-Fi is around, and the candidate count;
	 * each code is shown with its name.
	 */
	private static void  LogWifiData(WifiData wifiData)	{
		if ( wifiData != null)	{
			RestartLine("wifi Data: ") ;
			AppendValue("wifiState", TWiFiStateTypeString(wifiData.getWifiState())) ;
			AppendValue("wifiAround", WiFiAroundString(wifiData.getWifiAround())) ;
			AppendValue("cndw", wifiData.getCandidatesWifi()) ;
			WriteLine(); 
		}
	}
	
	/**
	 * Prints the candidate-network scans of a session as a size line and then one zero-based "ap
	 * i: " line per scan, "null" for a missing one.
	 */
	private static void  LogCnrScanList(ArrayList<CnrScan> lst)
	{
		if ( lst != null)	{
			int len = lst.size() ;
			RestartLine("ap list: ") ;
			AppendValue("size", len) ;
			WriteLine() ;
			IncreaseIndent() ;
			for (int ii = 0 ;  ii < len; ++ ii) {						
				CnrScan apRes = lst.get(ii) ;
				RestartLine("ap ") ;
				lineSb.append(ii).append(": ") ;
				if (apRes == null){
					lineSb.append("null") ;
					WriteLine() ;
				}else
					DoLogCnrScan(apRes) ;
			}
			DecreaseIndent() ;
		}
	}
	/**
	 * Appends every field of one scan to the line already started by the caller and then writes
	 * it. Enum-coded fields are shown as "name(code)" and the SSID byte by byte. A null scan
	 * appends "null", and the line is written either way.
	 */
	private static void  DoLogCnrScan(CnrScan cnrScan)	{
		if ( cnrScan != null){
			AppendValueAsHex("bssid", cnrScan.getBssid()) ;
			AppendValue("cnr", cnrScan.getCnr()) ;
			AppendValue("access", AccessString(cnrScan.getAccessibility())) ;
			AppendValue("cat", CategoryString(cnrScan.getCategory())) ;
			AppendValue("enc", EncTypeString(cnrScan.getEncType())) ;
			AppendValue("candidate", cnrScan.getIsCandidate()) ;
			AppendValue("pfl", ProfileStatusString(cnrScan.getProfileStatus())) ;
			AppendValue("quality", cnrScan.getQualityGrade()) ;
			AppendValue("service", ServiceTypeString(cnrScan.getServiceType())) ;
			AppendValue("signal", cnrScan.getSignal()) ;
			AppendValue("affinity", AffinityString(cnrScan.getAffinityType())) ;
			AppendValue("OpnNwId", cnrScan.getOpnNetworkId()) ;
			AppendValue("connFail", cnrScan.getNumConnFailure()) ;
			AppendValue("inetFail", cnrScan.getNumInetFailure()) ;
			AppendValueAsString("ssid", cnrScan.getSsid()) ;
		} else
			lineSb.append("null") ;
		// Written in both branches, so every call ends the caller's line.
		WriteLine() ;
	}
	
	/**
	 * Logs events as a size line and then one zero-based "event i: " line per event, with each
	 * event's time lines one extra level deeper.
	 */
	private static void LogEventReqList(ArrayList<EventReq> lst){
		if (lst == null)
			return ;
		int len = lst.size() ;
		RestartLine("Events: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0 ; ii < len; ++ii){
			EventReq evnt = lst.get(ii) ;
			RestartLine("event ") ;
			lineSb.append(ii).append(": ") ;
  			if (evnt == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
			{
				// The extra indent only affects lines started inside LogEventReq; the event's
				// first line already carries the outer indent.
				IncreaseIndent() ;
				LogEventReq(evnt) ;
				DecreaseIndent() ;
  			}
		}
		DecreaseIndent() ;
	}
	/**
	 * Appends the event's type, version, cnr, duration, fail reason, decoded int parameter, SSID,
	 * string parameter and connection id to the pending entry line and writes it, then writes the
	 * local and server event times on separate lines.
	 */
	private static void  LogEventReq(EventReq evnt)	{
		int recType = evnt.getRecType(); ;
		String type = BehaveRecType(recType) ;
		// How the first int parameter is shown depends on the record type, so the type is decoded
		// first and passed in.
		String int1AsStr = intParam1String(recType, evnt.getIntParam1());
		AppendValue("type", type);
		AppendValue("ver", evnt.getClVer());
		AppendValue("cnr", evnt.getCnr());
		AppendDuration("dur", evnt.getDuration());
		AppendValue("fail", evnt.getFailReason());
		AppendValue("int1", int1AsStr);
		AppendValue("ssid", evnt.getSsid());
		AppendValue("str1", evnt.getStrParam1());
		AppendValue("conn", evnt.getConnectionId()) ;
		WriteLine() ;
		// WriteTimeLine restarts the line itself, so each time goes on its own line at the current
		// indent.
		RestartLine("  ") ;
		WriteTimeLine("tlcl", evnt.getEvTmLcl()) ;
		WriteTimeLine("tsrv", evnt.getEvTmSrvr()) ;
  	}
	
	/**
	 * Formats a record type as "code(name)", with the name from WfEnumToString.RecTypeIntStr.
	 */
	private static String BehaveRecType(int recType){
		 
		StringBuilder nm = new StringBuilder("") ;
		nm.append(recType) ;
		nm.append('(').append(WfEnumToString.RecTypeIntStr(recType)).append(')');
		return nm.toString() ;
	}
	/**
	 * Formats a session type as "code(name)", with the name from WfEnumToString.SessTypeIntStr.
	 */
	private static String BehaveSessType(int sessType){
		 
		StringBuilder nm = new StringBuilder("") ;
		nm.append(sessType) ;
		nm.append('(').append(WfEnumToString.SessTypeIntStr(sessType)).append(')');
		return nm.toString() ;
	}
	/**
	 * Logs topology results as a size line and then one zero-based "ap i: " entry per result; a
	 * null entry prints "null".
	 */
	private static void LogApResList(ArrayList<ApRes> lst)
	{
		if (lst == null)
			return ;
		int len = lst.size() ;
		RestartLine("AP list: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0 ; ii < len; ++ ii)
		{
 			ApRes res = lst.get(ii) ;
			RestartLine("ap ") ;
			lineSb.append(ii).append(": ") ;
 			if (res == null){
				lineSb.append("null") ;
				WriteLine() ;
			}else
				LogApRes(res) ;
		}
		DecreaseIndent() ;
	}
 	
	/**
	 * Finishes the entry line with the check-category value, then logs every present sub-result
	 * (scan, connectivity, captive, WISPr, address, public, general, location) one level deeper.
	 */
	private static void  LogApRes(ApRes ap)
	{
		AppendValue("checkCategory", ap.getCheckCategory()) ;
		WriteLine() ;
		IncreaseIndent() ;
		LogScanResInfo(ap.getScanRes()); 	
		LogConnectivityRes(ap.getConnectivityRes()) ;
		LogApCaptiveRes(ap.getCaptiveRes()) ;
		LogWispInfoRes(ap.getWispInfoRes());
		LogAddressRes(ap.getAddressRes()) ;
		LogPublicInfoRes(ap.getPublicInfo());
		LogGeneralInfoRes(ap.getGeneralInfoRes());
		LogLocationRes(ap.getLocationRes());
		DecreaseIndent() ;
	}
	
	/**
	 * Prints the maximum partition count and then the partition list one level deeper; a null
	 * result prints nothing.
	 */
	private static void LogCommCacheRes(CommCacheRes res)
	{
		if (res == null)
			return ;
		RestartLine("commCache:") ;
		AppendValue("max", res.getMaxPartitions()) ;
		WriteLine() ;
		IncreaseIndent() ;
		LogResPartitionList(res) ;
		DecreaseIndent() ;
 	}
	
	/**
	 * Prints each partition on one zero-based line with its action, id and URL; the list comes
	 * from WeFiHesConv.ToList and is skipped when that returns null.
	 */
	private static void LogResPartitionList(CommCacheRes res)	{
		ArrayList<ResPartition> lst = WeFiHesConv.ToList(res.getPartitionElemRes()) ;
		if (lst == null)
			return ;
		int len = lst.size() ;
		RestartLine("Partitions: ") ;
		AppendValue("size", len) ;
		WriteLine() ;
		IncreaseIndent() ;
		for (int ii = 0 ; ii < len; ++ ii){
			ResPartition part = lst.get(ii) ;
			RestartLine("part ") ;
			lineSb.append(ii).append(": ") ;
			if (part == null)
				lineSb.append("null") ;
			else{
				AppendValue("action", TPartitionActionString(part.getAction())) ;
				AppendValue("pid", part.getPidName()) ;
				AppendValue("url", part.getUrl()) ;
			}
			WriteLine() ;
		}
		DecreaseIndent();
	}

	/**
	 * Prints an "addr:" heading and then address, city, state and country each on its own indented
	 * line; null strings are skipped by WriteValueLine.
	 */
	private static void  LogAddressRes(AddressRes res){
		if ( res != null) {
			RestartLine("addr:");
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("addr   ", res.getAddress()) ;
			WriteValueLine("city   ", res.getCity()) ;
			WriteValueLine("state  ", res.getState()) ;
			WriteValueLine("country", res.getCountry()) ;
			DecreaseIndent() ;
		}
	}
 
	/**
	 * Prints one "captive: " line with service, login, payment and protocol types, each shown as
	 * "name(code)".
	 */
	private static void  LogApCaptiveRes(ApCaptiveRes res){
		if (res != null){
			RestartLine("captive: ") ;
			AppendValue("service", ServiceTypeString(res.getServiceType())) ;
			AppendValue("login", LoginTypeString(res.getLoginType())) ;
			AppendValue("pay", PayTypeString(res.getPayType())) ;
			AppendValue("prot", ProtocolTypeString(res.getProtocolType())) ;
			WriteLine() ;
		}
	}
	/**
	 * Maps code 0 to "none(0)" and 1 to "cptv(1)"; any other code becomes "UNSUPPORTED
	 * VALUE(code)".
	 */
	private static String ServiceTypeString(int value){
		return (value == 0) ?
				NameAndValue("none", value) :
			(value == 1) ?
				NameAndValue("cptv", value) : UnsupportedValue(value) ;
	}
	/**
	 * Looks the code up in the category map, building the map on first use. A known code gives
	 * "name(code)", an unknown one "UNSUPPORTED VALUE(code)".
	 */
	private static String CategoryString(int value){
		if (mCategories == null)
			InitCategories() ;
		// The map is keyed by Integer, so the int is boxed before the lookup.
		Integer valueInteger = new Integer(value) ;
		WfStringAdapter strValue = mCategories.get(valueInteger) ;
		return (strValue == null) ?
				UnsupportedValue(value) :
				NameAndValue(strValue.GetValue(), value) ;
	}
	/**
	 * Fills the map with one display name per TCategory value, keyed by the value's integer code;
	 * it is called once, when the map is still null.
	 */
	private static void InitCategories()
	{
		mCategories = new HashMap<Integer, WfStringAdapter>() ;
		AddCategoryString(TCategory.CTG_NONE, "none");
		AddCategoryString(TCategory.CTG_RESTAURANT, "restuarant");
		AddCategoryString(TCategory.CTG_TRANSPORTATION, "transportation");
		AddCategoryString(TCategory.CTG_LIBRARY, "library");
		AddCategoryString(TCategory.CTG_HOTEL, "hotel");
		AddCategoryString(TCategory.CTG_CAFE, "cafe");
		AddCategoryString(TCategory.CTG_OTHER, "other");
		AddCategoryString(TCategory.CTG_EDUCATION, "education");
		AddCategoryString(TCategory.CTG_AIRPORT, "airport");
		AddCategoryString(TCategory.CTG_LEISURE, "leisure");
		AddCategoryString(TCategory.CTG_SHOP, "shop");
		AddCategoryString(TCategory.CTG_MEDICAL, "medical");
		AddCategoryString(TCategory.CTG_TOURIST, "tourist");
		AddCategoryString(TCategory.CTG_BIZ_CENTER, "biz_center");
		AddCategoryString(TCategory.CTG_WEFI_PREMIUM, "wefi_premium");
		AddCategoryString(TCategory.CTG_MUNICIPAL, "municipal");
		AddCategoryString(TCategory.CTG_PORTABLE, "portable");
		AddCategoryString(TCategory.CTG_RESIDENTIAL_SHARED, "residential-shared");
		AddCategoryString(TCategory.CTG_WORKPLACE_SHARED, "work-shared");
 	}

	/**
	 * Stores the name under the category's integer code; a repeated code would replace the earlier
	 * name.
	 */
	private static void AddCategoryString(TCategory category, String str)
	{
		Integer key = new Integer(category.FromEnumToInt()) ;
		WfStringAdapter strLiteral = WfStringAdapter.Create(str) ;
		mCategories.put(key, strLiteral) ;
	}
	/**
	 * Maps captive login codes to short names; codes matching none of the four listed values give
	 * "UNSUPPORTED VALUE(code)".
	 */
	private static String LoginTypeString(int value){
		return (value == TCaptiveLoginType.CLT_ACCEPT_TERMS.FromEnumToInt()) ?
				NameAndValue("term", value) :
			(value == TCaptiveLoginType.CLT_CREDENTIALS.FromEnumToInt()) ?
				NameAndValue("cred", value) :
			(value == TCaptiveLoginType.CLT_FORM.FromEnumToInt()) ?
				NameAndValue("form", value) :
			(value == TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unkn", value) : UnsupportedValue(value) ;
 	}
	
	/**
	 * Maps Wi-Fi state codes to "off", "on" or "unknown"; other codes give "unsupported(code)"
	 * rather than the upper-case text of UnsupportedValue.
	 */
	private static String TWiFiStateTypeString(int value){
		return (value == TWiFiStateType.WST_WIFI_OFF.FromEnumToInt()) ?
				NameAndValue("off", value) :
			(value == TWiFiStateType.WST_WIFI_ON.FromEnumToInt()) ?
				NameAndValue("on", value) :
			(value == TWiFiStateType.WST_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unknown", value) : NameAndValue("unsupported", value) ;
 	}
	
	/**
	 * Maps the Wi-Fi-around code to "false", "true" or "unknown"; other codes give
	 * "unsupported(code)".
	 */
	private static String WiFiAroundString(int value){
		return (value == TWiFiAroundType.WAT_NO_WIFI_AROUND.FromEnumToInt()) ?
				NameAndValue("false", value) :
			(value == TWiFiAroundType.WAT_WIFI_AROUND.FromEnumToInt()) ?
				NameAndValue("true", value) :
			(value == TWiFiAroundType.WAT_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unknown", value) : NameAndValue("unsupported", value) ;
 	}
	
	/**
	 * Maps captive protocol codes to "form", "unkn" or "wspr"; other codes give "UNSUPPORTED
	 * VALUE(code)".
	 */
	private static String ProtocolTypeString(int value){
		return (value == TCaptiveProtocolType.CPT_FORM.FromEnumToInt()) ?
				NameAndValue("form", value) :
			(value == TCaptiveProtocolType.CPT_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unkn", value) :				
			(value == TCaptiveProtocolType.CPT_WISPR.FromEnumToInt()) ?
				NameAndValue("wspr", value) : UnsupportedValue(value) ;
			
	}
	
	/**
	 * Maps captive payment codes to "free", "mshp", "paid" or "unkn"; other codes give
	 * "UNSUPPORTED VALUE(code)".
	 */
	private static String PayTypeString(int value){
		return (value == TCaptivePayType.PYT_FREE.FromEnumToInt()) ?
				NameAndValue("free", value) :
			(value == TCaptivePayType.PYT_MEMBERSHIP.FromEnumToInt()) ?
				NameAndValue("mshp", value) :
			(value == TCaptivePayType.PYT_PAID.FromEnumToInt()) ?
				NameAndValue("paid", value) :				
			(value == TCaptivePayType.PYT_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unkn", value) : UnsupportedValue(value) ;			
	}
	
	/**
	 * Prints one "conn: " line with access state, connected devices, bandwidth, client address,
	 * users, connect times, DNS and freshness.
	 */
	private static void  LogConnectivityRes(ConnectivityRes res){
		if ( res != null) {
			RestartLine("conn: ") ;
			AppendValue("access",AccessString(res.getAccessibility()));
			AppendValue("devs", res.getWifiDevConnected());
			AppendValue("bw", res.getBw());
			AppendValue("cl_addr", res.getClientIpAddr());
			AppendValue("users", res.getConnectedUsers()) ;
			AppendValue("t_inet", res.getConnectTimeInet()) ;
			AppendValue("t_ip", res.getConnectTimeIp()) ;
			AppendValue("dns", res.getDns()) ;
			AppendValue("fresh", res.getFreshness()) ;
			WriteLine() ;
			}
	}
	/**
	 * Combines the mode name with its code, for example "active(n)".
	 */
	private static String ActiveModeNameAndValue(int value){
		return NameAndValue(TActiveModeString(value), value) ;
	}
	/**
	 * Returns only the bare mode name, or "Unsupported value" for an unknown code; the code itself
	 * is added by ActiveModeNameAndValue.
	 */
	private static String TActiveModeString(int value){
		return (value == TActiveModeType.AMT_ACTIVE.FromEnumToInt()) ?
				"active" :
			(value == TActiveModeType.AMT_STANDBY.FromEnumToInt()) ?
				"standby" :
			(value == TActiveModeType.AMT_UNKNOWN.FromEnumToInt()) ?
				"unknown" : "Unsupported value" ;			
  	}
	/**
	 * Maps internet-access codes to "inet", "none" or "unkn"; other codes give "UNSUPPORTED
	 * VALUE(code)".
	 */
	private static String AccessString(int value){
		return (value == TInetAccess.INA_INTERNET_VERIFIED.FromEnumToInt()) ?
				NameAndValue("inet", value) :
			(value == TInetAccess.INA_NO_INTERNET.FromEnumToInt()) ?
				NameAndValue("none", value) :
			(value == TInetAccess.INA_NO_INTERNET.FromEnumToInt()) ?
				NameAndValue("none", value) :				
			(value == TInetAccess.INA_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unkn", value) : UnsupportedValue(value) ;
		}
	/**
	 * Maps affinity codes to "none", "home" or "work"; other codes give "UNSUPPORTED VALUE(code)".
	 */
	private static String AffinityString(int value){
	return (value == TAffinityType.AFT_NOT_ASSIGNED.FromEnumToInt()) ?
			NameAndValue("none", value) :
		(value == TAffinityType.AFT_RESIDENCE.FromEnumToInt()) ?
			NameAndValue("home", value) :
		(value == TAffinityType.AFT_OFFICE.FromEnumToInt()) ?
			NameAndValue("work", value) : UnsupportedValue(value) ;
	}

	/**
	 * Chooses how an event's first int parameter is shown by its record type: a bitmask of reasons
	 * for the Wi-Fi turn-on attempt, a click-type name for notification clicks, and the plain
	 * decimal number for any other type.
	 */
	private static String intParam1String(int recType, int value){
		String s ;
		// The checks compare against enum integer codes, so the record type never has to be
		// converted back to an enum here.
		if (recType == TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON.FromEnumToInt()) 
			s = WiFiWeFiAttemptToTurnOnReason(value);
		else if (recType == TRecType.RTP_NOTIFICATION_CLICKED.FromEnumToInt()) 
		try{
			TNotifClickType notifType = TNotifClickType.FromIntToEnum(value) ;  
  			s = WfEnumToString.NotifClickTypeStr(notifType) ;
		} catch (Exception e){
			s = UnsupportedValue(value);
		}
		else 
			// other values are not something readable
			s = "" + value ;

		return s ;
	}
	
	/**
	 * Splits a bitmask into its set bits, names each one and returns "[name1,name2](mask)". For
	 * example mask 5 has bits 1 and 4 set, giving two bracketed names followed by "(5)". Only a
	 * zero mask leaves the brackets empty, and then "UNSUPPORTED VALUE(0)" is returned.
	 */
	private static String WiFiWeFiAttemptToTurnOnReason (int value){
 		StringBuilder sb = new StringBuilder("[") ;
 		int orgValue = value ;
		int bitVal = 1 ;
 		// Each set bit found is cleared from value, so the loop stops right after the highest set
 		// bit instead of scanning all 32 positions.
 		while (value != 0){
 			int q = value & bitVal ;
 			if (q != 0){
 				if (sb.length() > 1)
 					sb.append(',');
  				sb.append(WiFiOnReasonBitToString(bitVal)) ;
  				value &= ~bitVal ;
  			}
 			bitVal <<= 1 ;
  		}
 		String s  ;
		// The builder starts with "[", so a length above 1 means at least one bit was named.
		if (sb.length() > 1){
			sb.append("]") ;
			s = NameAndValue(sb.toString(), orgValue) ;
		}else
			s = UnsupportedValue(value) ;
   		return s ;
	}
/**
 * Names a single-bit value by testing it against 1 shifted by each reason's enum code, in a fixed
 * order; the first match wins and a bit with no matching reason gives "hasNoStringYet(bit)".
 */
private static String WiFiOnReasonBitToString(int bitVal){
		
		// A reason whose enum code is 2 matches bit value 4, for example, and is printed as
		// "cellLost(4)".
		if (((1 << TWiFiSwitchReason.WSR_CELL_CONN_LOST.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("cellLost", bitVal);
		else if (((1 << TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("pluggedIn", bitVal);
		else if (((1 << TWiFiSwitchReason.WSR_FAVORITE_LOCATION.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("favoriteLocation", bitVal);
		else if (((1 << TWiFiSwitchReason.WSR_INTERNATIONAL_ROAMING.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("international", bitVal);
		else if (((1 << TWiFiSwitchReason.WSR_PUBLIC_LOCATION.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("pubLocation", bitVal);
		else if (((1 << TWiFiSwitchReason.WSR_WEFI_START.FromEnumToInt()) & bitVal) != 0)
			return NameAndValue("wefiStart", bitVal);
		else
			return NameAndValue("hasNoStringYet", bitVal);
	}
	/**
	 * Shared fallback text for codes with no known name, for example "UNSUPPORTED VALUE(7)".
	 */
	private static String UnsupportedValue(int value){
		return NameAndValue("UNSUPPORTED VALUE", value) ;
	}
	/**
	 * Builds "name(value)", the format used by all the code-to-name helpers.
	 */
	private static String NameAndValue(String name, int value){
		StringBuilder sb = new StringBuilder(name) ;
		sb.append('(').append(value).append(')') ;
		return sb.toString() ;
	}

	/**
	 * Prints a "gen: " line with external IP and organization, then the URL on an indented line
	 * when it is not null.
	 */
	private static void  LogGeneralInfoRes(GeneralInfoRes res){
		if (res != null){
			RestartLine("gen: ") ;
			AppendValue("ex_ip", res.getExternalIp()) ;
			AppendValue("org", res.getOrganization()) ;
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("url", res.getUrl()) ;
			DecreaseIndent() ;
		}
	}
	/**
	 * Prints one "loc: " line with latitude, longitude, mapper value and map type.
	 */
	private static void  LogLocationRes(LocationRes res){
		if (res != null){
			RestartLine("loc: ") ;
			AppendValue("lat", res.getLat()) ;
			AppendValue("lng", res.getLongt()) ;
			AppendValue("cnu", res.getMapperCnu()) ;
			AppendValue("type", res.getMapType()) ;
			WriteLine() ;
		}
	}
 
	/**
	 * Prints one "uxt: " line with the enable flag, maximum size, maximum age in hours and the
	 * cell-use flag.
	 */
	static void LogUxt(Uxt res){
		if ( res != null)	{
			RestartLine("uxt: ") ;
			AppendValue("enable", res.getEnable());
			AppendValue("maxSize", res.getMaxSize());
			AppendValue("maxAge", res.getMaxAgeHours());
			AppendValue("cell", res.getUseCell());
			WriteLine(); 
		}
	}
	/**
	 * Builds a "public: " line with category, name, description and the UGM flag as "true" or
	 * "false".
	 */
	private static void  LogPublicInfoRes(PublicInfoRes res){
		if (res != null){
			RestartLine("public: ") ;
			AppendValue("cat", CategoryString(res.getCategory()));
			AppendValue("name", res.getName()) ;
			AppendValue("desc", res.getDescription()) ;
			AppendValue("ugm", res.getAllowUgm() ? "true" : "false") ;
 			// The line is passed to WfLog.Debug directly rather than through WriteLine, so it goes
 			// to the debug log only and never to the monitor log.
 			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, lineSb);
		}
	
	}

	/**
	 * Prints one "scan: " line with cnr id, system quality and the BSSID in hex.
	 */
	private static void  LogScanResInfo(ScanResInfo res){
		if (res != null){
			RestartLine("scan: ") ;
			AppendValue("cnr", res.getCnrId()) ;
			AppendValue("qual", res.getSystemQuality()) ;
			AppendValueAsHex("bssid", res.getBssid()) ;
			WriteLine() ;
		}
	}
	
	/**
	 * Prints one "wispr: " line with the network id.
	 */
	private static void  LogWispInfoRes(WispInfoRes res){
		if (res != null) {
			RestartLine("wispr: ") ;
			AppendValue("netId", res.getNetworkId()) ;
			WriteLine() ;
		}
	}
	
	/**
	 * Prints one "os: " line with OS code, major and minor version, build, revision, service pack,
	 * language and edition.
	 */
	private static void  LogOsInfo(OsInfoV10 osInfo){
		if (osInfo != null){
			RestartLine("os: ") ;
			AppendValue("os", osInfo.getOsCode()) ;
			AppendValue("maj", osInfo.getOsMaj()) ;
			AppendValue("min", osInfo.getOsMin()) ;
			AppendValue("build", osInfo.getOsBuild()) ;
			AppendValue("rev", osInfo.getOsRev()) ;
			AppendValue("sp", osInfo.getOsSp()) ;
			AppendValue("lang", osInfo.getLanguage()) ;
			AppendValue("edit", osInfo.getOsEdit()) ;
			WriteLine() ;
		}
	}
	
	/**
	 * Prints a "cmpgn: " line with channel, creative, download date, id, keyword and landing page,
	 * then the cookie and referring URL on indented lines when they are not null.
	 */
	private static void  LogCmpgn(Cmpgn campaign){
		if (campaign != null){
			RestartLine("cmpgn: ") ;
			AppendValue("ch", campaign.getChannel()) ;
			AppendValue("cre", campaign.getCreative()); 
			AppendValue("ddate", campaign.getDownloadDate());
			AppendValue("id", campaign.getId()) ;
			AppendValue("key", campaign.getKeyword()) ;
			AppendValue("land", campaign.getLandPage()) ;
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("cookie", campaign.getCookie()) ;
			WriteValueLine("url", campaign.getReferringUrl()) ;
			DecreaseIndent() ;
		}
	}
	
	/**
	 * Prints one "pc: " line with scan and topology intervals, spot limit, packet retries and
	 * packet timeout.
	 */
	private static void  LogPcNetwork(PcNetwork pcNet){
		if (pcNet != null){
			RestartLine("pc: ") ;
			AppendValue("scan", pcNet.getScanInterval());
			AppendValue("tplgy", pcNet.getTplgyInterval()) ;
			AppendValue("spots", pcNet.getMaxTplgySpots()) ;
			AppendValue("retry", pcNet.getPktRetry());
			AppendValue("tout", pcNet.getPktTimeout());
			WriteLine() ;
		}
	}
	/**
	 * Prints one "mob: " line with the scan, timeout and topology settings, the bandwidth, packet
	 * and cache limits for cellular and Wi-Fi, and the Wi-Fi RSSI limit.
	 */
	private static void  LogMobileNetwork(MobileNetwork mobNet){
		if (mobNet != null){
			RestartLine("mob: ") ;
			AppendValue("scan", mobNet.getBgScan()) ;
			AppendValue("trans", mobNet.getTransTimeout()) ;
			AppendValue("tplgy", mobNet.getTplgyInterval());
			AppendValue("spots", mobNet.getMaxTplgySpots()) ;
			AppendValue("retry", mobNet.getPktRetry()) ;
			AppendValue("tout", mobNet.getPktTimeout()) ;
			AppendValue("bwlc", mobNet.getBwLimitCell()) ;
			AppendValue("pktc", mobNet.getPacketLimitCell()) ;
			AppendValue("cachc", mobNet.getCacheFilesLimitCell()) ;
			AppendValue("bwic", mobNet.getBwIntervalOnCell()) ;
			AppendValue("bwlw", mobNet.getBwLimitWiFi()) ;
			AppendValue("pktw", mobNet.getPacketLimitWiFi()) ;
			AppendValue("cachw", mobNet.getCacheFilesLimitWiFi()) ;
			AppendValue("bwiw", mobNet.getBwIntervalOnAp()) ;
			// Shown as "wifi=(min,max)", and left out entirely when the limit is null.
			AppendRssiLimit("wifi", mobNet.getWifiLimit()) ;
 			WriteLine() ;
		}
	}
	
	/**
	 * Prints a "Sites: num=N" line and then each check site under a one-based "Site i: " heading,
	 * with its fields one level deeper.
	 */
	private static void  LogVerSite(ArrayList<VerSite> verSites){
		if (verSites != null){
			int len = verSites.size() ;
			RestartLine("Sites: num=") ;
			lineSb.append(len) ;
			WriteLine() ;
			IncreaseIndent() ;
			for (int ii = 0; ii < len; ++ii){
				RestartLine("Site ") ;
				// These entries are numbered from 1, unlike the zero-based session and scan lists.
				lineSb.append(ii + 1).append(": ") ;
 				VerSite site = verSites.get(ii) ;
				if (site == null){
					lineSb.append("null") ;
					WriteLine() ;
				}else{
					WriteLine() ;
					IncreaseIndent() ;
					LogOneVerSite(site) ;
					DecreaseIndent() ;
				}
			}
			DecreaseIndent() ;
		}
	}
	/**
	 * Prints the site's name, URL, path and header pair each on its own line, then the body as
	 * text when every byte is printable ASCII, or as "Binary data, length = N" otherwise.
	 */
	private static void  LogOneVerSite(VerSite site){
		if ( site != null){
			WriteValueLine("name  ", site.getName());
			WriteValueLine("url   ", site.getUrl());
			WriteValueLine("path  ", site.getPath()) ;
			WriteValueLine("hname ", site.getHdrName()) ;
			WriteValueLine("hval  ", site.getHdrValue()) ;
			// An empty body array passes the printable check and prints an empty body value.
			byte[] body = site.getBody() ;
			if (body != null){
				boolean isBinary = false ;
				StringBuilder bodyStr = new StringBuilder("") ;
				int len = body.length ;
				for (int ii = 0 ; ii < len; ++ ii){
					byte c = body[ii] ;
					// Only bytes from space through tilde count as text; any other byte, including
					// all negative ones, marks the whole body as binary.
					if ((c >= ' ') && (c <= '~'))
						bodyStr.append((char)c) ;
					else
						isBinary = true ;
				}
				// The partial text collected so far is thrown away so that no binary data reaches
				// the log.
				if (isBinary){
					bodyStr.setLength(0) ;
					bodyStr.append("Binary data, length = ").append(len) ;
				}
 			WriteValueLine("body  ", bodyStr.toString());
			}
 		}
	}
	/**
	 * Prints one "log: " line with the file size and the server time.
	 */
	private static void  LogLog(Log log){
		if (log != null) {
			RestartLine("log: ") ;
			AppendValue("fileSize", log.getFileSize()) ;
			AppendValue("time", log.getServerTime()) ;
 			WriteLine() ;
		}
	}
	
	/**
	 * Prints an "update: " line with size in KB, version and flags, then title, description, host,
	 * port and path on indented lines.
	 */
	private static void  LogUpdate(Update update){
		if (update != null){
			RestartLine("update: ") ;
			AppendValue("kb", update.getKbytes()) ;
			AppendValue("ver", update.getWefiVer()) ;
			AppendValue("flags", update.getFlags()) ;
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("title", update.getTitle()) ;
			WriteValueLine("desc ", update.getDescr()) ;
			WriteValueLine("host ", update.getHost()) ;
			WriteValueLine("port ", update.getPort()) ;
			WriteValueLine("path ", update.getPath()) ;
			DecreaseIndent() ;
		}
	}

	/**
	 * Prints one "general: " line with the LAN flag, the connection type as "code(name)", the last
	 * connection offer as a duration and the local time.
	 */
	private static void  LogTopologyGeneralReq(GeneralReq req){
		if (req != null){
			RestartLine("general: ") ;
			AppendValue("isLan", req.getIsLan()) ;
			AppendValue("connType", TConnTypeString(req.getConnType())) ;
			AppendDuration("lastConnOffer", req.getLastConnOffer()) ;
			AppendTime("localTime", req.getLocalTime()) ;
			WriteLine() ;
		}
	}
	/**
	 * Formats a connection type as "code(name)", for example "n(cell)", using TConnType2String for
	 * the name.
	 */
	private static String TConnTypeString(int connTypeValue){
		StringBuilder nm = new StringBuilder("") ;
		nm.append(connTypeValue) ;
		nm.append('(').append(TConnType2String(connTypeValue)).append(')');
		return nm.toString() ;
	}
	/**
	 * Returns "cell", "lan" or "wifi" for those three types, "???" for any other enum value and
	 * "?" when the code has no enum value at all.
	 */
	private static String TConnType2String(int connTypeValue){
		TConnType connType ;
		// Kept as the return value for the case where FromIntToEnum throws WfException.
		String s = "?" ;
		try{
			connType = TConnType.FromIntToEnum(connTypeValue) ; 
		} catch (WfException e){
			return s ;
		}
		switch (connType){
		case CNT_CELL:
			s = "cell" ;
			break ;
		case CNT_LAN:
			s = "lan" ;
			break ;
		case CNT_WIFI:
			s = "wifi" ;
			break ;
		default:
			s = "???" ;
			break ;
		}
		return s ;
		
	}
	/**
	 * Prints a "CommCache: " line with error and force flags and, when the partition list exists,
	 * its count, then one one-based line per partition with error flag, timestamp and id.
	 */
	private static void  LogCommCacheReq(CommCacheReq req){
		if (req != null){
			RestartLine("CommCache: ") ;
			AppendValue("error", req.getError()) ;
			AppendValue("force", req.getForce()) ;
			ArrayList<ReqPartition> partitions = WeFiHesConv.ToList(req.getPartitionElemReq()) ;
			// With no partition list the line is written without a count and no entries follow.
			if (partitions == null)
				WriteLine() ;
			else{
				AppendValue("num", partitions.size()) ;
				WriteLine() ;
				IncreaseIndent() ;
				int len = partitions.size() ;
				for (int ii = 0; ii < len; ++ ii){
					ReqPartition part = partitions.get(ii) ;
					RestartLine("Part ") ;
					lineSb.append(ii + 1).append(": ") ;
 					if (part == null)
						lineSb.append(" null") ;
					else{
						AppendValue("err", part.getErrIndication()) ;
						AppendValue("time", part.getTimeStamp()) ;
						AppendValue("name", part.getPidName()) ;
					}
					WriteLine() ;
				}
				DecreaseIndent() ;
			}
		}
	}
	
	/**
	 * Prints an "ap list: num=N" line and then each access point under a zero-based "ap i:"
	 * heading, with every present sub-request logged one level deeper.
	 */
	private static void  LogApList(ArrayList<ApReq> apList){
		if (apList != null){
			RestartLine("ap list: num=") ;
			lineSb.append(apList.size()) ;
			WriteLine() ;
			IncreaseIndent() ;
			for (int ii = 0, len = apList.size(); ii < len; ++ii){
				ApReq apReq = apList.get(ii) ;
				RestartLine("ap ") ;
				// A leading space for indices below 10 keeps the colons of one- and two-digit
				// entries in the same column, as in "ap  3:" and "ap 12:".
				if (ii < 10)
					lineSb.append(' ') ;
				lineSb.append(ii).append(":") ;
				if (apReq == null){
					lineSb.append(" null") ;
					WriteLine() ;
				}else{
					WriteLine() ;
					IncreaseIndent() ;

					LogScanReqInfo(apReq.getScanReq()); 	
					LogConnectivityReq(apReq.getConnectivityReq()) ;
					LogCaptiveReq(apReq.getCaptiveReq()) ;
					LogWispInfoReq(apReq.getWispInfoReq());
					LogAddressReq(apReq.getAddressReq()) ;
					LogGeneralInfoReq(apReq.getGeneralInfoReq());
					LogLocationReq(apReq.getLocationReq());
					LogPublicInfoReq(apReq.getPublicInfoReq());
					LogConnAlgoReq(apReq.getConnAlgoReq());
					
 					DecreaseIndent() ;
				}
			}
			DecreaseIndent() ;
		}
	}
	 
	/**
	 * Prints an "addr:" heading and the address, city, state and country on indented lines,
	 * skipping null strings.
	 */
	private static void  LogAddressReq(AddressReq req){
		if ( req != null) {
			RestartLine("addr:");
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("addr   ", req.getAddress()) ;
			WriteValueLine("city   ", req.getCity()) ;
			WriteValueLine("state  ", req.getState()) ;
			WriteValueLine("country", req.getCountry()) ;
			DecreaseIndent() ;
		}
	}

	/**
	 * Prints a "cptv: " line with the captive service, login, payment and protocol types, then the
	 * redirect domain and parameter on indented lines when present.
	 */
	private static void  LogCaptiveReq(CaptiveReq req){
		if (req != null){
 			RestartLine("cptv: ") ;
			AppendValue("service", ServiceTypeString(req.getServiceType())) ;
			AppendValue("login", LoginTypeString(req.getLoginType())) ;
			AppendValue("pay", PayTypeString(req.getPayType())) ;
			AppendValue("prot", ProtocolTypeString(req.getProtocolType())) ;
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("dom", req.getRedirectlinkDomain());
			WriteValueLine("prm", req.getRedirectlinkParam());
			DecreaseIndent() ;
		}
	}
  	 
	/**
	 * Prints one "conn: " line with the access state, connected flag, client address and DNS.
	 */
	private static void  LogConnectivityReq(ConnectivityReq req){
		if (req != null) {
			RestartLine("conn: ") ;
			AppendValue("access",AccessString(req.getAccessibility()));
 			AppendValue("connected",req.getIsConnected()) ;
			AppendValue("addr",	req.getClientIpAddr()) ;
			AppendValue("dns",	req.getDns()) ;
			WriteLine() ;
		}
	}
 	
	/**
	 * Prints one "gen: " line with the organization.
	 */
	private static void  LogGeneralInfoReq(GeneralInfoReq req){
		if (req != null){
			RestartLine("gen: ") ;
			AppendValue("org", req.getOrganization()) ;
			WriteLine() ;
		}
	}

	/**
	 * Prints one "loc: " line with latitude, longitude and map type.
	 */
	private static void  LogLocationReq(LocationReq req){
		if (req != null) {
			RestartLine("loc: ") ;
			AppendValue("lat", req.getLat()) ;
			AppendValue("lng", req.getLongt()) ;
			AppendValue("type", req.getMapType()) ;
			WriteLine() ;
		}
	}
	
	/**
	 * Prints a "pub: " line with the info type and the raw category code, then the title and
	 * description on indented lines when present.
	 */
	private static void  LogPublicInfoReq(PublicInfoReq req){
		if (req != null) {
			RestartLine("pub: ") ;
			AppendValue("info", req.getInfoType()) ;
			AppendValue("cat", req.getCategory()); 
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("title", req.getTitle()) ;
			WriteValueLine("descr", req.getDescription()) ;
			DecreaseIndent() ;
		}
	}

	/**
	 * Prints one "connAlgorithm: " line with the candidate flag and the quality grade.
	 */
	private static void  LogConnAlgoReq(ConnAlgoReq req){
		if (req == null)
			return ;
		RestartLine("connAlgorithm: ") ;
		AppendValue("candidate", req.getIsCandidate()) ;
		AppendValue("quality", req.getQualityGrade()) ;
		WriteLine() ;
	}

  	/**
  	 * Prints one "scan: " line with BSSID, beacon type, encryption, RSSI, cnr id, profile status
  	 * and the SSID bytes.
  	 */
  	private static void LogScanReqInfo(ScanReqInfo req)	{
		if (req != null) {
			RestartLine("scan: ") ;
			AppendValueAsHex("bssid", req.getBssid()) ;
			AppendValue("type", ApTypeString(req.getApType())) ;
			AppendValue("enc", EncTypeString(req.getEncType())) ;
			AppendValue("rssi", req.getRssi()) ;
			AppendValue("cnr", req.getCnrId()) ;
			AppendValue("pfl", ProfileStatusString(req.getProfileStatus())) ;
  			AppendValueAsString("ssid", req.getSsid()) ;
 			WriteLine() ;
		}
	}
	/**
	 * Maps beacon types to "adhoc", "infra" or "unkwn"; other codes give "UNSUPPORTED
	 * VALUE(code)".
	 */
	private static String ApTypeString(int value){
		return (value == TBeaconType.WF_BEACON_AD_HOC.FromEnumToInt()) ?
				NameAndValue("adhoc", value) :
			(value == TBeaconType.WF_BEACON_INFRASTRUCTRE.FromEnumToInt()) ?
				NameAndValue("infra", value) :
			(value == TBeaconType.WF_BEACON_UNKNOWN.FromEnumToInt()) ?
				NameAndValue("unkwn", value) : UnsupportedValue(value);
		}
 	/**
 	 * Maps encryption modes to "pln", "unk", "wep", "wpa", "wpa2" or "wpa2-enterprise"; other
 	 * codes give "UNSUPPORTED VALUE(code)".
 	 */
 	private static String EncTypeString(int value){
 		return (value == TEncMode.ENC_NONE.FromEnumToInt()) ?
  				NameAndValue("pln", value) :
    			(value == TEncMode.ENC_UNKNOWN.FromEnumToInt()) ?
    				NameAndValue("unk", value) :
    			(value == TEncMode.ENC_WEP.FromEnumToInt()) ?
    				NameAndValue("wep", value) :
    			(value == TEncMode.ENC_WPA.FromEnumToInt()) ?
    				NameAndValue("wpa", value) :
      			(value == TEncMode.ENC_WPA2.FromEnumToInt()) ?
        			NameAndValue("wpa2", value) :        				
        		(value == TEncMode.ENC_WPA2_ENTERPRISE.FromEnumToInt()) ?
           			NameAndValue("wpa2-enterprise", value) :        				
   					UnsupportedValue(value);
  	}
 	
 	/**
 	 * Maps profile states to "no", "yes", "wefi", "extrn" or "unknown"; other codes give
 	 * "UNSUPPORTED VALUE(code)".
 	 */
 	private static String ProfileStatusString(int value){
 		return (value == TProfileStatus.PFS_NO_PROFILE.FromEnumToInt()) ?
  				NameAndValue("no", value) :
    			(value == TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT.FromEnumToInt()) ?
    				NameAndValue("yes", value) :
    			(value == TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI.FromEnumToInt()) ?
    				NameAndValue("wefi", value) :
    			(value == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI.FromEnumToInt()) ?
      				NameAndValue("extrn", value) :        				
      			(value == TProfileStatus.PFS_UNKNOWN.FromEnumToInt()) ?
        			NameAndValue("unknown", value) :        				
    				UnsupportedValue(value);
   	}
 	
 	/**
 	 * Maps battery charging states to "yes", "no" or "unknown"; other codes give "UNSUPPORTED
 	 * VALUE(code)".
 	 */
 	private static String BatteryChargeString(int value){
 		return (value == TBatteryChargingState.BCH_CHARGING.FromEnumToInt()) ?
  				NameAndValue("yes", value) :
    			(value == TBatteryChargingState.BCH_NOT_CHARGING.FromEnumToInt()) ?
    				NameAndValue("no", value) :
      			(value == TBatteryChargingState.BCH_UNKNOWN.FromEnumToInt()) ?
        			NameAndValue("unknown", value) :        				
    				UnsupportedValue(value);
   	}
 	
	/**
	 * Maps connection filters to "all", "wespot", "opn" or "favorite"; other codes give
	 * "UNSUPPORTED VALUE(code)".
	 */
	private static String TConnFilterString(int value){
		return (value == TConnFilter.CFR_NONE.FromEnumToInt()) ?
				NameAndValue("all", value) :
			(value == TConnFilter.CFR_WESPOT.FromEnumToInt()) ?
				NameAndValue("wespot", value) :
			(value == TConnFilter.CFR_OPN.FromEnumToInt()) ?
				NameAndValue("opn", value) :
			(value == TConnFilter.CFR_FAVORITE.FromEnumToInt()) ?
				NameAndValue("favorite", value) : UnsupportedValue(value);
 	}
 	
	/**
	 * Maps partition actions to "download", "keep" or "remove"; other codes give "UNSUPPORTED
	 * VALUE(code)".
	 */
	private static String TPartitionActionString(int value){
		return (value == TPartitionAction.PTA_DOWNLOAD.FromEnumToInt()) ?
 				NameAndValue("download", value) :
			(value == TPartitionAction.PTA_KEEP.FromEnumToInt()) ?
   				NameAndValue("keep", value) :
			(value == TPartitionAction.PTA_REMOVE.FromEnumToInt()) ?
   				NameAndValue("remove", value) :
  					UnsupportedValue(value);
	}

	/**
	 * Prints a "wispr: " line with the proxy value, then the network id, login, logoff, location
	 * and abort URLs on indented lines when they are not null.
	 */
	private static void  LogWispInfoReq(WispInfoReq req){
		if (req != null) {
			RestartLine("wispr: ") ;
			AppendValue("proxy", req.getProxy()) ;
			WriteLine() ;
			IncreaseIndent() ;
			WriteValueLine("id    ", req.getNetworkId()) ;
			WriteValueLine("login ", req.getLoginUrl()) ;
			WriteValueLine("logoff", req.getLogOffUrl()) ;
			WriteValueLine("loc   ", req.getLocName()) ;
			WriteValueLine("abort ", req.getAbortLoginUrl()) ;
			DecreaseIndent() ;
		} 
	}
	 		
	/**
	 * Writes "name=" onto the line, preceded by a comma unless it is the first pair since the last
	 * RestartLine, and returns the buffer so the caller can append the value. For example two
	 * calls give "a=1,b=2".
	 */
	private static StringBuilder AppendName(String name){
		if (mNumValueInLine++ > 0)
			lineSb.append(',') ;
		lineSb.append(name).append("=") ;
		return lineSb ;
	}
	/**
	 * Appends "name=(min,max)"; a null limit adds nothing and does not count as a pair.
	 */
	private static void AppendRssiLimit(String name, RssiLimit value){
		if (value != null)
			AppendName(name)
			.append('(')
			.append(value.getMin())
			.append(',')
			.append(value.getMax())
			.append(')') ;
	} 

	/**
	 * A null string is left out altogether, name included, so absent optional fields do not show
	 * up as "name=null".
	 */
	private static void AppendValue(String name, String value){
		if (value != null)
			AppendName(name).append(value) ;
	}
	/**
	 * The numeric overloads have no null case and always add the pair.
	 */
	private static void AppendValue(String name, byte value){
		AppendName(name).append(value) ;
	}
	private static void AppendValue(String name, short value){
		AppendName(name).append(value) ;
	}
	private static void AppendValue(String name, int value){
		AppendName(name).append(value) ;
	}
	private static void AppendValue(String name, long value){
		AppendName(name).append(value) ;
	}
	/**
	 * Long.toHexString prints a negative value as its 16-digit two's-complement form.
	 */
	private static void AppendValueAsHex(String name, long value){
		AppendName(name).append(Long.toHexString(value)) ;
	}
	/**
	 * Appends "name=millis" followed by the time in parentheses, formatted by the global time
	 * factory from TimeGlobals.
	 */
	private static void AppendTime(String name, long value){
		AppendValue(name, value) ;
    	TimeFactoryItf timeFactory = TimeGlobals.GetFactory() ;
  		lineSb.append('(').append(timeFactory.TimeString(value)).append(')');
 	} 
	/**
	 * Appends "name=millis" and then a readable form in parentheses. For example 3723456 gives
	 * "(1:02:03.456)": 1 hour, 2 minutes, 3 seconds and 456 ms. A zero or negative value gives
	 * "(N/A)".
	 */
	private static void AppendDuration(String name, long value){
    	AppendValue(name, value) ;
		// Zero or negative durations are treated as not available rather than printed as a time.
		if (value <= 0)
			lineSb.append("(N/A)");
		else{
			lineSb.append('(');
			long rem = value;
			if (value < 0){
				lineSb .append('-');
				rem = -value;
			}
			boolean added = false;
			long y, d, h, m, s, ms;
			// Each unit is taken out with a division and its remainder passed on; a year is
			// counted as 365 days, and the L suffix keeps the multiplication in long range.
			y = rem / (365 * 24 * 60 * 60 * 1000L); 
			rem %= (365 * 24 * 60 * 60 * 1000L);
			d = rem / (     24 * 60 * 60 * 1000L);
			rem %= (24 * 60 * 60 * 1000L);
			h = rem / (        60 * 60 * 1000L);
			rem %= (        60 * 60 * 1000L);
			m = rem / (             60 * 1000L);
			rem %= (             60 * 1000L);
			s = rem / (                  1000L);
			ms = rem % 1000L;
			// Days are printed whenever years are, so "1 years, 0 days and ..." is possible.
			if (y > 0){
				lineSb .append(y).append(" years, ");
				added = true;
			}
			if (y > 0 || d > 0){
				lineSb .append(d).append(" days and ");
				added = true;
			}
			if (h > 0){
				// Zero-padding applies only after a larger unit has been printed, so the leading
				// unit has no padding and the ones after it do, as in "1:02:03".
				if ((h < 10) && added)
					lineSb .append('0');
				lineSb .append(h).append(":");
				added = true;
			}
			if (m > 0){
				if ((m < 10) && added)
					lineSb .append('0');
				lineSb .append(m).append(":");
				added = true;
			}
			// Seconds are always printed, so 5 ms gives "0.005" and 65000 ms gives "1:05.000".
			if ((s < 10) && added)
				lineSb .append('0');
			lineSb.append(s) .append('.');
			// Milliseconds are padded to three digits, so 7 becomes "007".
			if (ms < 100)
				lineSb .append('0');
			if (ms < 10)
				lineSb .append('0');
			lineSb.append(ms);
			lineSb.append(')');
		}
	} 

	private static void AppendValue(String name, double value){
		AppendName(name).append(value) ;
	}
		
	/**
	 * Appends "name=" and the SSID decoded by the Ssid class; a null array adds nothing.
	 */
	private static void AppendSsid(String name, byte[] value){
		if (value != null){
			AppendName(name) ;
			byte[] arr = value ;
			int len = value.length ;
			try	{
				// When Ssid rejects the bytes, the same bytes are printed in hex after "Bad Value:
				// " so that nothing is lost.
				Ssid ssid = new Ssid(arr, len) ;
				lineSb.append(ssid.toString()) ;
			} catch (Exception e){
				lineSb.append("Bad Value: ") ;
				AppendBufAsHex(arr, len) ;
 			}
 		}
 	}
	/**
	 * Appends "name=" and the bytes as colon-separated hex; a null array adds nothing.
	 */
	private static void AppendValueAsHex(String name, byte[] value){
		if (value != null){
			AppendName(name) ;
			byte[] arr = value ;
			int len = value.length ;
			AppendBufAsHex(arr, len) ;
 		}
	} 	

	/**
	 * Appends each of the first len bytes as two lower-case hex digits followed by a colon, for
	 * example {0x00,0x1b,0xff} becomes "00:1b:ff".
	 */
	private static void AppendBufAsHex(byte[] buf, int len){
		for (int ii = 0; ii < len; ++ ii){
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
			// rather than a sign-extended value.
			int b = (int)buf[ii] & 0xff ;
			if (b < 16)
				lineSb .append('0') ;
			lineSb .append(Integer.toHexString(b)) ;
			lineSb .append(':') ;
		}
		// drop the trailing separator, if any bytes were written
		if (len > 0)
			lineSb.deleteCharAt(lineSb.length() - 1) ;
	}
	/**
	 * Appends "name=" and the bytes as characters, with any byte outside the kept range written as
	 * its unsigned decimal value in angle brackets; for example 'A' followed by 0x0A gives
	 * "A<10>".
	 */
	private static void AppendValueAsString(String name, byte[] value){
		if (value != null){
			AppendName(name) ;
			byte[] arr = value ;
			int len = value.length ;
 			for (int ii = 0; ii < len; ++ ii){
				char c = (char)arr[ii] ;
				// A negative byte becomes a char above 0xFF7F, so every byte from 0x80 up is shown
				// in brackets; control bytes below space are bracketed too.
				if ((c < ' ') || (c > 0xb0))
				{
					int b = (int)arr[ii] & 0xff ;
					lineSb.append("<").append(b).append(">") ;
				}
				else
					lineSb .append(c) ;
			}
		}
	}
 	
	/**
	 * Writes "name = value" as a whole line at the current indent, or nothing when the value is
	 * null; any line being built is discarded.
	 */
	private static void WriteValueLine(String name, String value){
		if (value != null)
		{
			RestartLine("") ;
			lineSb.append(name).append(" = ").append(value) ;
			WriteLine() ;
		}
	}
	/**
	 * The int overload always writes its line, since an int has no absent state.
	 */
	private static void WriteValueLine(String name, int value)
	{
		RestartLine("") ;
		lineSb.append(name).append(" = ").append(value) ;
		WriteLine() ;
	}
	/**
	 * Writes the time, with its formatted form, as a separate line at the current indent.
	 */
	private static void WriteTimeLine(String name, long value){
		RestartLine("") ;
		AppendTime(name, value) ;
		WriteLine() ;		
	}
	/**
	 * Writes the "[Head] " line with the session id, or "null" when the request is missing;
	 * callers use it before their own null check.
	 */
	private static void WriteRequestLogLine(RequestV10 request){
		RestartLine("[Head] ") ;
		if (request == null)
			lineSb.append("null");
		else
			AppendValue("session", request.getSessionId()) ;
		WriteLine() ;
	}
	/**
	 * Writes the "[Head] " line with session id and error code, or "null" when the response is
	 * missing.
	 */
	private static void WriteResponseLogLine(ResponseV10 response){
		RestartLine("[Head] ") ;
		if (response == null)
			lineSb.append("null");
		else{
			AppendValue("session", response.getSessionId()) ;
			AppendValue("error", response.getError()) ;
		}
		WriteLine() ;
	}
	 
	/**
	 * Prints the session's bounding box as "rect=(minLon=...,minLat=...,maxLon=...,maxLat=...)".
	 */
	private static void WriteRectLine(SessionRect rect){
		if (rect != null){
			RestartLine("rect=(") ;
			AppendValue("minLon", rect.getMinLongt()) ;
			AppendValue("minLat", rect.getMinLat()) ;
			AppendValue("maxLon", rect.getMaxLongt()) ;
			AppendValue("maxLat", rect.getMaxLat()) ;
			lineSb.append(")") ;
			WriteLine() ;
		}
	}

	/**
	 * Starts a new line: the pair counter is reset, the buffer is cleared and then filled with the
	 * indent and the prefix. Text not yet written is lost, so each line must be written before the
	 * next RestartLine.
	 */
	private static void RestartLine(String init){
		mNumValueInLine = 0 ;
		lineSb.setLength(0) ;
		lineSb.append(indent) ;
		lineSb.append(init) ;
	}
	/**
	 * Called at the start of every DoLog, so an indent left over from an earlier call does not
	 * carry over.
	 */
	private static void ZeroIndent(){
		indent.setLength(0) ;
	}
	/**
	 * Each level adds one space; IncreaseIndent and DecreaseIndent calls are nested in pairs
	 * around each sub-block.
	 */
	private static void IncreaseIndent(){
		indent.append(' ') ;
	}
	/**
	 * Never shrinks below zero, so an extra DecreaseIndent has no effect.
	 */
	private static void DecreaseIndent(){
		int len = indent.length() ;
		if (len > 0){
			indent.setLength(len - 1) ;
		}
	}
	/**
	 * Writes a full line made of the indent and the given text, replacing anything being built.
	 */
	private static void WriteLine(String line){
		RestartLine(line) ;
		WriteLine() ;
	}
	/**
	 * Emits the current line to the debug log at level 4 or higher and, while monitoring is on, to
	 * the monitor log. The buffer is not cleared here; the next RestartLine does that.
	 */
	private static void WriteLine(){
		// The buffer is empty only at zero indent with an empty prefix, so such lines are skipped
		// instead of logging a blank entry.
		if (lineSb.length() == 0)
			return ;
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, lineSb);
		// Monitor output needs both the flag and a monitor level of at least 1000. Debug output
		// depends only on level 4 or higher.
		if (mDoMonitor)
		{
			if (WfLog.mMon >= 1000)
				WfLog.MonNormal(module, lineSb) ;
		}
	}
	/**
	 * Sets the flag that WriteLine reads; the behavior DoLog overloads call it with true before
	 * logging and with false after.
	 */
	private static void MonitorAllLines(boolean doMonitor)
	{
		mDoMonitor = doMonitor ;
	}
}
