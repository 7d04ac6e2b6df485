package wefi.cl;

/**
 * Extends ConnSession with per-session fields: cnr, a bssid byte array, a total, a count, a
 * bitmask and a mode byte. Each is set and read without checks or derived values.
 */
public class WifiSession extends ConnSession {

	private static final long	serialVersionUID	= 1L;

	private long				cnr;
	private byte[]				bssid;
	private long				totalConnTm;
	private int					connDev;
	/**
	 * Nothing here derives connDev from connDevBitmask or checks that the two agree. The bitmask,
	 * a long, holds up to 64 bits.
	 */
	private long				connDevBitmask;
	private byte				activeMode;

	
	public long getCnr() {
		return cnr;
	}

	public void setCnr(long cnr) {
		this.cnr = cnr;
	}

	public byte[] getBssid() {
		return bssid;
	}

	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	public long getTotalConnTm() {
		return totalConnTm;
	}

	public void setTotalConnTm(long totalConnTm) {
		this.totalConnTm = totalConnTm;
	}

	public int getConnDev() {
		return connDev;
	}

	public void setConnDev(int connDev) {
		this.connDev = connDev;
	}

	public long getConnDevBitmask() {
		return connDevBitmask;
	}

	public void setConnDevBitmask(long connDevBitmask) {
		this.connDevBitmask = connDevBitmask;
	}

	public byte getActiveMode() {
		return activeMode;
	}

	public void setActiveMode(byte activeMode) {
		this.activeMode = activeMode;
	}
}
