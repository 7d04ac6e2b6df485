/*
 * Extends BaseSession with traffic, quality and cost data, so one object carries both the shared
 * session fields and these. rx/tx and wefiRx/wefiTx are two separate pairs of long counters. Two
 * CnrScan references hold best-grade entries. The class declares its own serialVersionUID and its
 * own opnNetworkId, separate from the CnrScan field of the same name.
 */
package wefi.cl;

public class ConnSession extends BaseSession {
	
	/**
	 * Declared apart from BaseSession's; each serializable class in the hierarchy keeps its own
	 * version id.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Longs, so counts past 2147483647 do not overflow as they would in an int.
	 */
	private long rx;
	private long tx;
	private byte inetState;
	private NetQuality quality;
	private long wefiRx;
	private long wefiTx;
	/**
	 * Both CnrScan references are null until set and point to the caller's objects, not copies.
	 */
	private CnrScan bestGradeCnr;
	private CnrScan bestCandidateGradeCnr;
	private byte disconnectReason;
	private int connectedGrade;
	private byte serverTalkStatus;
	/**
	 * Costs are doubles; no rounding or unit handling happens here.
	 */
	private double capexTrafficCost;
	private double opexTrafficCost;
	/**
	 * Separate from the opnNetworkId in the CnrScan entries above; setting one does not change the
	 * other.
	 */
	private int opnNetworkId; 
	

	
	
	public long getRx() {
		return rx;
	}
	public void setRx(long rx) {
		this.rx = rx;
	}
	public long getTx() {
		return tx;
	}
	public void setTx(long tx) {
		this.tx = tx;
	}
	public byte getInetState() {
		return inetState;
	}
	public void setInetState(byte inetState) {
		this.inetState = inetState;
	}
	public NetQuality getQuality() {
		return quality;
	}
	public void setQuality(NetQuality quality) {
		this.quality = quality;
	}

	public long getWefiRx() {
		return wefiRx;
	}

	public void setWefiRx(long wefiRx) {
		this.wefiRx = wefiRx;
	}

	public long getWefiTx() {
		return wefiTx;
	}

	public void setWefiTx(long wefiTx) {
		this.wefiTx = wefiTx;
	}

	public CnrScan getBestGradeCnr() {
		return bestGradeCnr;
	}
	public void setBestGradeCnr(CnrScan bestGradeCnr) {
		this.bestGradeCnr = bestGradeCnr;
	}
	public CnrScan getBestCandidateGradeCnr() {
		return bestCandidateGradeCnr;
	}
	public void setBestCandidateGradeCnr(CnrScan bestCandidateGradeCnr) {
		this.bestCandidateGradeCnr = bestCandidateGradeCnr;
	}  
	public byte getDisconnectReason() {
		return disconnectReason;
	}
	public void setDisconnectReason(byte disconnectReason) {
		this.disconnectReason = disconnectReason;
	}
	public int getConnectedGrade() {
		return connectedGrade;
	}
	public void setConnectedGrade(int connectedGrade) {
		this.connectedGrade = connectedGrade;
	}

	public byte getServerTalkStatus() {
		return serverTalkStatus;
	}
	public void setServerTalkStatus(byte serverTalkStatus) {
		this.serverTalkStatus = serverTalkStatus;
	}
	public double getCapexTrafficCost() {
		return capexTrafficCost;
	}
	public void setCapexTrafficCost(double capexTrafficCost) {
		this.capexTrafficCost = capexTrafficCost;
	}
	public double getOpexTrafficCost() {
		return opexTrafficCost;
	}
	public void setOpexTrafficCost(double opexTrafficCost) {
		this.opexTrafficCost = opexTrafficCost;
	}
	public int getOpnNetworkId() {
		return opnNetworkId;
	}
	public void setOpnNetworkId(int opnNetworkId) {
		this.opnNetworkId = opnNetworkId;
	}

}
