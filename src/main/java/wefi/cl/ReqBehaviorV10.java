/*
 * Request extending RequestV10, so it also carries a session id, that groups arrays of Wi-Fi,
 * cell, WiMAX, no-connection and other sessions plus an event list.
 */
package wefi.cl;

public class ReqBehaviorV10 extends RequestV10 {

	private static final long serialVersionUID = 1L;

	/**
	 * Each array getter and setter shares the caller's array with no copy, and each array stays
	 * null until it is set; WeFiHesConv.FromList and ToList can convert between such arrays and
	 * ArrayList.
	 */
	private WifiSession[] wifiSessions;
	private CellSession[] cellSessions;
	private WimaxSession[] wimaxSessions;
	private NoConnSession[] noConnSessions;
	/**
	 * otherConnSessions has a getter but no setter here.
	 */
	private ConnSession[] otherConnSessions;
	private EventReq[] eventList;

	public WifiSession[] getWifiSessions() {
		return wifiSessions;
	}

	public void setWifiSessions(WifiSession[] wifiSessions) {
		this.wifiSessions = wifiSessions;
	}

	public CellSession[] getCellSessions() {
		return cellSessions;
	}

	public void setCellSessions(CellSession[] cellSessions) {
		this.cellSessions = cellSessions;
	}

	public WimaxSession[] getWimaxSessions() {
		return wimaxSessions;
	}

	public void setWimaxSessions(WimaxSession[] wimaxSessions) {
		this.wimaxSessions = wimaxSessions;
	}

	public NoConnSession[] getNoConnSessions() {
		return noConnSessions;
	}

	public void setNoConnSessions(NoConnSession[] noConnSessions) {
		this.noConnSessions = noConnSessions;
	}

	public ConnSession[] getOtherConnSessions() {
		return otherConnSessions;
	}

	public EventReq[] getEventList() {
		return eventList;
	}

	public void setEventList(EventReq[] eventList) {
		this.eventList = eventList;
	}
}
