/*
 * Serializable location with latitude and longitude as doubles plus int map type and map error
 * flag, stored without any range checks.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double longt;
	private int mapType;
	/**
	 * mapErrorFlag has only a setter, so it can be assigned but not read back through this class.
	 */
	private int mapErrorFlag;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLongt() {
		return longt;
	}

	public void setLongt(double longt) {
		this.longt = longt;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapErrorFlag(int mapErrorFlag) {
		this.mapErrorFlag = mapErrorFlag;
	}
}
