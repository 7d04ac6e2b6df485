/*
 * Serializable record of an accessibility int, a byte isConnected field, a client IP address
 * string and a DNS string.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnectivityReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private int accessibility;
	private byte isConnected;
	private String clientIpAddr;
	/**
	 * dns has only a getter, so code holding an instance can read it but cannot assign it through
	 * this class.
	 */
	private String dns;

	public int getAccessibility() {
		return accessibility;
	}

	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}

	public byte getIsConnected() {
		return isConnected;
	}

	public void setIsConnected(byte isConnected) {
		this.isConnected = isConnected;
	}

	public String getClientIpAddr() {
		return clientIpAddr;
	}

	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}

	public String getDns() {
		return dns;
	}
}
