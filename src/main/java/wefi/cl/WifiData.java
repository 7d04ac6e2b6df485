/*
 * Serializable record of a byte wifiState, a byte wifiAround and an int candidatesWifi, each with
 * a plain getter and setter.
 */
package wefi.cl;

import java.io.Serializable;

public class WifiData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These two bytes accept only -128..127; an int set through a cast wraps, e.g. 130 becomes
	 * -126.
	 */
	private byte wifiState;
	private byte wifiAround;
	private int candidatesWifi;

	public byte getWifiState() {
		return wifiState;
	}

	public void setWifiState(byte wifiState) {
		this.wifiState = wifiState;
	}

	public byte getWifiAround() {
		return wifiAround;
	}

	public void setWifiAround(byte wifiAround) {
		this.wifiAround = wifiAround;
	}

	public int getCandidatesWifi() {
		return candidatesWifi;
	}

	public void setCandidatesWifi(int candidatesWifi) {
		this.candidatesWifi = candidatesWifi;
	}
}
