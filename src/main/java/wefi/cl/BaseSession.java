/*
 * Serializable base record for one session, extended by ConnSession. It gathers identity, timing,
 * battery, radio and scan data. Identifiers, times and battery values are primitives that default
 * to zero. Cell, rectangle, Wi-Fi, WiMAX and scan-list data are references that stay null until
 * set. The accessors store and return values as given, so the cnrList array is the caller's own
 * object, not a copy.
 */
package wefi.cl;

import java.io.Serializable;

public class BaseSession implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int provId;
	private long wefiVersion;
	private int connectionMode;
	private int sessType;
	private byte crashState;
	private long connectionId;	
	/**
	 * Kept separately from connectionId; reads 0 if never set.
	 */
	private long parentConnId;
	private int group;
	private CellData cellData;
	private SessionRect rect;
	/**
	 * Two creation timestamps are kept side by side, and neither is converted to or checked
	 * against the other here.
	 */
	private long crTmSrvr;		//server time
	private long crTmLcl;  		//local time
	/**
	 * No unit or sign is enforced; setDuration stores any long, including negative values.
	 */
	private long duration;
	private WifiData wifiData;	
	/**
	 * The battery fields are bytes, so a caller must cast; a value of 0 to 100 fits, while
	 * (byte)200 would be stored as -56.
	 */
	private byte batteryPercentBegin;
	private byte batteryPercentEnd;
	private byte batteryCharge;
	/**
	 * The getter returns this same array object, so changing an element through it changes this
	 * session and any later serialized output.
	 */
	private CnrScan[] cnrList; 
	private WimaxData wimaxData;

	   
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getProvId() {
		return provId;
	}
	public void setProvId(int provId) {
		this.provId = provId;
	}
	public long getWefiVersion() {
		return wefiVersion;
	}
	public void setWefiVersion(long wefiVersion) {
		this.wefiVersion = wefiVersion;
	}
	public int getConnectionMode() {
		return connectionMode;
	}
	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}
	public int getSessType() {
		return sessType;
	}
	public void setSessType(int sessType) {
		this.sessType = sessType;
	}
	public byte getCrashState() {
		return crashState;
	}
	public void setCrashState(byte crashState) {
		this.crashState = crashState;
	}
	public long getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}
	public long getParentConnId() {
		return parentConnId;
	}
	public void setParentConnId(long parentConnId) {
		this.parentConnId = parentConnId;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public SessionRect getRect() {
		return rect;
	}
	public void setRect(SessionRect rect) {
		this.rect = rect;
	}
	public long getCrTmSrvr() {
		return crTmSrvr;
	}
	public void setCrTmSrvr(long crTmSrvr) {
		this.crTmSrvr = crTmSrvr;
	}
	public long getCrTmLcl() {
		return crTmLcl;
	}
	public void setCrTmLcl(long crTmLcl) {
		this.crTmLcl = crTmLcl;
	}
	public WifiData getWifiData() {
		return wifiData;
	}
	public void setWifiData(WifiData wifiData) {
		this.wifiData = wifiData;
	}
	
	public byte getBatteryPercentBegin() {
		return batteryPercentBegin;
	}
	public void setBatteryPercentBegin(byte batteryPercentBegin) {
		this.batteryPercentBegin = batteryPercentBegin;
	}
	public byte getBatteryPercentEnd() {
		return batteryPercentEnd;
	}
	public void setBatteryPercentEnd(byte batteryPercentEnd) {
		this.batteryPercentEnd = batteryPercentEnd;
	}
	public byte getBatteryCharge() {
		return batteryCharge;
	}
	public void setBatteryCharge(byte batteryCharge) {
		this.batteryCharge = batteryCharge;
	}
	public CnrScan[] getCnrList() {
		return cnrList;
	}
	/**
	 * Stores the caller's array by reference; the caller's later edits to that array show up here.
	 */
	public void setCnrList(CnrScan[] cnrList) {
		this.cnrList = cnrList;
	}
	public WimaxData getWimaxData() {
		return wimaxData;
	}
	public void setWimaxData(WimaxData wimaxData) {
		this.wimaxData = wimaxData;
	}  	
}
