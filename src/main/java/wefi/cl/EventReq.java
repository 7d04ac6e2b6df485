/*
 * Serializable event record carrying recType, clVer, cnr, cnu, a connection id, duration, fail
 * reason, one generic int and one generic string parameter, an SSID, and two event times, evTmLcl
 * and evTmSrvr; every setter stores its value unchecked.
 */
package wefi.cl;

import java.io.Serializable;

public class EventReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private int recType;
	private long clVer;
	private long cnr;
	/**
	 * cnu is an int while cnr is a long, and cnu has only a setter, so once set it cannot be read
	 * back through this class.
	 */
	private int cnu;
	private long connectionId;
	private long duration;
	private int failReason;
	private int intParam1;
	private String ssid;
	private String strParam1;
	/**
	 * The two times are independent fields; nothing here derives one from the other or checks
	 * their order.
	 */
	private long evTmLcl;
	private long evTmSrvr;

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	public long getClVer() {
		return clVer;
	}

	public void setClVer(long clVer) {
		this.clVer = clVer;
	}

	public long getCnr() {
		return cnr;
	}

	public void setCnr(long cnr) {
		this.cnr = cnr;
	}

	public void setCnu(int cnu) {
		this.cnu = cnu;
	}

	public long getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getFailReason() {
		return failReason;
	}

	public void setFailReason(int failReason) {
		this.failReason = failReason;
	}

	public int getIntParam1() {
		return intParam1;
	}

	public void setIntParam1(int intParam1) {
		this.intParam1 = intParam1;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getStrParam1() {
		return strParam1;
	}

	public void setStrParam1(String strParam1) {
		this.strParam1 = strParam1;
	}

	public long getEvTmLcl() {
		return evTmLcl;
	}

	public void setEvTmLcl(long evTmLcl) {
		this.evTmLcl = evTmLcl;
	}

	public long getEvTmSrvr() {
		return evTmSrvr;
	}

	public void setEvTmSrvr(long evTmSrvr) {
		this.evTmSrvr = evTmSrvr;
	}
}
