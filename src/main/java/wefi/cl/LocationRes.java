/*
 * Serializable location result with latitude, longitude, a mapperCnu long and a map type.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double longt;
	/**
	 * mapperCnu has a getter but no setter, so callers can read it but cannot assign it here.
	 */
	private long mapperCnu;
	private int mapType;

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

	public long getMapperCnu() {
		return mapperCnu;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
}
