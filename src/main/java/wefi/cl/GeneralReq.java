/*
 * Serializable general request holding a byte isLan flag, an int connType and two long values:
 * lastConnOffer and localTime.
 */
package wefi.cl;

import java.io.Serializable;

public class GeneralReq implements Serializable{
	   
	private static final long serialVersionUID = 1L;
	   
	/**
	 * A byte flag rather than a boolean; setIsLan accepts any byte, and the class does not limit
	 * it to 0 and 1.
	 */
	private byte isLan;
	private int connType;
	/**
	 * Both longs read 0 when never set.
	 */
	private long lastConnOffer;
	private long localTime;
	 
	
	
	public byte getIsLan() {
		return isLan;
	}
	public void setIsLan(byte lan) {
		this.isLan = lan;
	}
	public int getConnType() {
		return connType;
	}
	public void setConnType(int connType) {
		this.connType = connType;
	}
	public long getLastConnOffer() {
		return lastConnOffer;
	}
	public void setLastConnOffer(long lastConnOffer) {
		this.lastConnOffer = lastConnOffer;
	}
	public long getLocalTime() {
		return localTime;
	}
	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}
}
