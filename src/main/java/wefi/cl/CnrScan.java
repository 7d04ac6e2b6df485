/*
 * Serializable record for one scanned network entry. It holds the bssid and ssid as raw byte
 * arrays, plus signal, encryption and service type, accessibility, profile and candidacy flags, a
 * quality grade, a category and a long cnr value. It also holds an affinity type, opnNetworkId and
 * two failure counters. Instances are used in BaseSession.cnrList and as ConnSession's two
 * best-grade entries. Every accessor stores or returns its value directly.
 */
package wefi.cl;

import java.io.Serializable;

public class CnrScan implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both identifiers are kept as raw bytes rather than strings, and the arrays are shared with
	 * callers, not copied.
	 */
	private byte[] bssid;
	private byte[] ssid;
	private int signal; 
	private byte encType;
	private byte serviceType;
	private int accessibility;
	private byte profileStatus;
	/**
	 * A byte, not a boolean, so any value from -128 to 127 is accepted; nothing limits it to 0 and
	 * 1.
	 */
	private byte isCandidate;
	private int qualityGrade; 
	private byte category; 
	/**
	 * The only long field in this class; the others are bytes and ints.
	 */
	private long cnr; 
	private byte affinityType;
	private int opnNetworkId;
	/**
	 * This class never increments the failure counters; callers set the totals directly.
	 */
	private int numConnFailure;
	private int numInetFailure;
	
	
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
	
	public byte[] getSsid() {
		return ssid;
	}
	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}
	
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	
	public byte getEncType() {
		return encType;
	}
	public void setEncType(byte encType) {
		this.encType = encType;
	}
	
	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	
	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	
	public byte getProfileStatus() {
		return profileStatus;
	}
	public void setProfileStatus(byte profileStatus) {
		this.profileStatus = profileStatus;
	}	
	public byte getIsCandidate() {
		return isCandidate;
	}
	public void setIsCandidate(byte isCandidate) {
		this.isCandidate = isCandidate;
	}
	public int getQualityGrade() {
		return qualityGrade;
	}
	public void setQualityGrade(int qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
	public byte getCategory() {
		return category;
	}
	public void setCategory(byte category) {
		this.category = category;
	}
	public byte getAffinityType() {
		return affinityType;
	}
	public void setAffinityType(byte affinityType) {
		this.affinityType = affinityType;
	}
	public int getOpnNetworkId() {
		return opnNetworkId;
	}
	public void setOpnNetworkId(int opnNetworkId) {
		this.opnNetworkId = opnNetworkId;
	}
	public int getNumConnFailure() {
		return numConnFailure;
	}
	public void setNumConnFailure(int numConnFailure) {
		this.numConnFailure = numConnFailure;
	}
	public int getNumInetFailure() {
		return numInetFailure;
	}
	public void setNumInetFailure(int numInetFailure) {
		this.numInetFailure = numInetFailure;
	}
}
