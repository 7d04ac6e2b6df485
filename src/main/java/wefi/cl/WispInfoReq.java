/*
 * Serializable data holder of one integer and five strings, each read and written through a plain
 * getter and setter pair with no checks, copying or defaults beyond Java's own.
 */
package wefi.cl;

import java.io.Serializable;

public class WispInfoReq implements Serializable {

	/**
	 * Fixed version id; changing it stops instances serialized with the current value from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Until its setter runs, proxy reads as 0 and every string field reads as null.
	 */
	private int proxy;
	private String networkId;
	private String loginUrl;
	private String logOffUrl;
	private String locName;
	private String abortLoginUrl;

	public int getProxy() {
		return proxy;
	}

	public void setProxy(int proxy) {
		this.proxy = proxy;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLogOffUrl() {
		return logOffUrl;
	}

	public void setLogOffUrl(String logOffUrl) {
		this.logOffUrl = logOffUrl;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public String getAbortLoginUrl() {
		return abortLoginUrl;
	}

	public void setAbortLoginUrl(String abortLoginUrl) {
		this.abortLoginUrl = abortLoginUrl;
	}
}
