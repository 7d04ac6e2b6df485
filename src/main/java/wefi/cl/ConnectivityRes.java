/*
 * Serializable connectivity result. It holds an accessibility short, DNS and client IP strings,
 * counts of Wi-Fi devices and connected users, two connect times, a bw value and a freshness long.
 * Values are stored exactly as set, with no parsing or validation.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnectivityRes implements Serializable{
	   
	private static final long serialVersionUID = 1L;
	   
	/**
	 * A short, unlike the int accessibility in CnrScan, so copying from there needs a cast, and
	 * values over 32767 would wrap.
	 */
	private short accessibility;
	/**
	 * Plain strings; no address format is checked on dns or clientIpAddr.
	 */
	private String dns;
	private String clientIpAddr;
	private int wifiDevConnected;
	/**
	 * Two separate ints, one for IP and one for inet; this class fixes no unit for them.
	 */
	private int connectTimeIp;
	private int connectTimeInet;
	private int connectedUsers;
	private int bw;
	private long freshness;

	
	public short getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(short accessibility) {
		this.accessibility = accessibility;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
	public String getClientIpAddr() {
		return clientIpAddr;
	}
	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}
	public int getWifiDevConnected() {
		return wifiDevConnected;
	}
	public void setWifiDevConnected(int wifiDevConnected) {
		this.wifiDevConnected = wifiDevConnected;
	}
	public int getConnectTimeIp() {
		return connectTimeIp;
	}
	public void setConnectTimeIp(int connectTimeIp) {
		this.connectTimeIp = connectTimeIp;
	}
	public int getConnectTimeInet() {
		return connectTimeInet;
	}
	public void setConnectTimeInet(int connectTimeInet) {
		this.connectTimeInet = connectTimeInet;
	}
	public int getConnectedUsers() {
		return connectedUsers;
	}
	public void setConnectedUsers(int connectedUsers) {
		this.connectedUsers = connectedUsers;
	}
	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	public long getFreshness() {
		return freshness;
	}
	public void setFreshness(long freshness) {
		this.freshness = freshness;
	}
	   

}
