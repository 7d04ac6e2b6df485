/*
 * Serializable response envelope that goes with ApReq. It holds an int checkCategory plus
 * references to the connectivity, scan, captive-portal, WISP, location, public info, address and
 * general info results. Values are stored as given with no checks. Two fields have two accessor
 * pairs each: connectivityRes through ConnectivityRes and ConnectRes, and captiveRes through
 * ApCaptiveRes and CaptiveRes. A value set through either name is seen through both.
 */
package wefi.cl;

import java.io.Serializable;

public class ApRes implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * A primitive, so it reads 0 when never set, while the reference fields below read null.
	 */
	private int checkCategory;
	private ConnectivityRes connectivityRes;
	private ScanResInfo scanRes;
	private ApCaptiveRes captiveRes;
	
	private WispInfoRes wispInfoRes;
	private LocationRes locationRes;
	private PublicInfoRes publicInfo;
	private AddressRes addressRes;
	private GeneralInfoRes generalInfoRes;
	
	
	public int getCheckCategory() {
		return checkCategory;
	}
	public void setCheckCategory(int checkCategory) {
		this.checkCategory = checkCategory;
	}
	public ConnectivityRes getConnectivityRes() {
		return connectivityRes;
	}
	public void setConnectivityRes(ConnectivityRes connectivityRes) {
		this.connectivityRes = connectivityRes;
	}
	public ScanResInfo getScanRes() {
		return scanRes;
	}
	public void setScanRes(ScanResInfo scanRes) {
		this.scanRes = scanRes;
	}
	/**
	 * Alias of getConnectivityRes; both read the same connectivityRes field.
	 */
	public ConnectivityRes getConnectRes() {
		return connectivityRes;
	}
	/**
	 * Alias of setConnectivityRes; whichever of the two setters runs last decides the stored
	 * value.
	 */
	public void setConnectRes(ConnectivityRes connectivityRes) {
		this.connectivityRes = connectivityRes;
	}
	/**
	 * Reads the captiveRes field, the same field that getCaptiveRes reads.
	 */
	public ApCaptiveRes getApCaptiveRes() {
		return captiveRes;
	}
	public void setApCaptiveRes(ApCaptiveRes apCaptiveRes) {
		this.captiveRes = apCaptiveRes;
	}
	public WispInfoRes getWispInfoRes() {
		return wispInfoRes;
	}
	public void setWispInfoRes(WispInfoRes wispInfoRes) {
		this.wispInfoRes = wispInfoRes;
	}
	public LocationRes getLocationRes() {
		return locationRes;
	}
	public void setLocationRes(LocationRes locationRes) {
		this.locationRes = locationRes;
	}
	public PublicInfoRes getPublicInfo() {
		return publicInfo;
	}
	public void setPublicInfo(PublicInfoRes publicInfo) {
		this.publicInfo = publicInfo;
	}
	public AddressRes getAddressRes() {
		return addressRes;
	}
	public void setAddressRes(AddressRes addressRes) {
		this.addressRes = addressRes;
	}
	public GeneralInfoRes getGeneralInfoRes() {
		return generalInfoRes;
	}
	public void setGeneralInfoRes(GeneralInfoRes generalInfoRes) {
		this.generalInfoRes = generalInfoRes;
	}
	/**
	 * Shares captiveRes with getApCaptiveRes and setApCaptiveRes; for example, setCaptiveRes(x)
	 * followed by getApCaptiveRes() returns x.
	 */
	public ApCaptiveRes getCaptiveRes() {
		return captiveRes;
	}
	public void setCaptiveRes(ApCaptiveRes captiveRes) {
		this.captiveRes = captiveRes;
	}

}
