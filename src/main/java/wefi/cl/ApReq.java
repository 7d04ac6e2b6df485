/*
 * Serializable request envelope that groups nine sub-requests about an access point: connection
 * algorithm, scan, connectivity, captive portal, WISP, location, public info, address and general
 * info. Each part is held by reference behind a plain getter and setter, with no validation or
 * copying. A caller fills only the parts it needs, and the rest stay null.
 */
package wefi.cl;

import java.io.Serializable;

public class ApReq implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * All nine fields default to null, so readers must null-check any part they use.
	 */
	private ConnAlgoReq connAlgoReq;
	/**
	 * The field and accessors are named scanReq, but the type is ScanReqInfo.
	 */
	private ScanReqInfo scanReq;
	private ConnectivityReq connectivityReq;
	private CaptiveReq captiveReq;
	private WispInfoReq wispInfoReq;
	private LocationReq locationReq;
	private PublicInfoReq publicInfoReq;
	private AddressReq addressReq;
	private GeneralInfoReq generalInfoReq;
	

	
	
	public ConnAlgoReq getConnAlgoReq() {
		return connAlgoReq;
	}
	public void setConnAlgoReq(ConnAlgoReq connAlgoReq) {
		this.connAlgoReq = connAlgoReq;
	}
	public ScanReqInfo getScanReq() {
		return scanReq;
	}
	public void setScanReq(ScanReqInfo scanReq) {
		this.scanReq = scanReq;
	}
	public ConnectivityReq getConnectivityReq() {
		return connectivityReq;
	}
	/**
	 * The parameter is named connectReq, but the value is written to connectivityReq, the field
	 * that getConnectivityReq reads.
	 */
	public void setConnectivityReq(ConnectivityReq connectReq) {
		this.connectivityReq = connectReq;
	}
	public CaptiveReq getCaptiveReq() {
		return captiveReq;
	}
	public void setCaptiveReq(CaptiveReq captiveReq) {
		this.captiveReq = captiveReq;
	}
	public WispInfoReq getWispInfoReq() {
		return wispInfoReq;
	}
	public void setWispInfoReq(WispInfoReq wispInfoReq) {
		this.wispInfoReq = wispInfoReq;
	}
	public LocationReq getLocationReq() {
		return locationReq;
	}
	public void setLocationReq(LocationReq locationReq) {
		this.locationReq = locationReq;
	}
	public PublicInfoReq getPublicInfoReq() {
		return publicInfoReq;
	}
	public void setPublicInfoReq(PublicInfoReq publicInfoReq) {
		this.publicInfoReq = publicInfoReq;
	}
	public AddressReq getAddressReq() {
		return addressReq;
	}
	public void setAddressReq(AddressReq addressReq) {
		this.addressReq = addressReq;
	}
	public GeneralInfoReq getGeneralInfoReq() {
		return generalInfoReq;
	}
	public void setGeneralInfoReq(GeneralInfoReq generalInfoReq) {
		this.generalInfoReq = generalInfoReq;
	}

}
