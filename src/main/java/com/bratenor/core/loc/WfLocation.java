/*
 * Holds one mutable location point with its map type and a mapper value, and turns it into a
 * LocationReq for the server. Duplicate copies all four fields into a new instance and returns
 * null for a null argument.
 */
package com.bratenor.core.loc;

import com.bratenor.types.hes.TMapType;
import com.bratenor.types.loc.WfLocationItf;

import wefi.cl.LocationReq;

public class WfLocation implements WfLocationItf{
	private double mLatitude;
	private double mLongitude;
	private TMapType mMapType;
	private long mMapperCnu;

	public static WfLocation Create(double latitude, double longitude, TMapType mapType, long mapperCnu){
		WfLocation self = new WfLocation(latitude, longitude, mapType, mapperCnu);
		return self;
	}
	
	public static WfLocation Duplicate(WfLocation other){
		if (other == null)
			return null;
		return Create(other.mLatitude, other.mLongitude, other.mMapType, other.mMapperCnu);
	}
	
	private WfLocation(double latitude, double longitude, TMapType mapType, long mapperCnu){
		mLatitude = latitude;
		mLongitude = longitude;
		mMapType = mapType;
		mMapperCnu = mapperCnu;
	}

	public double GetLatitude() {
		return mLatitude;
	}

	public void SetLatitude(double value) {
		mLatitude = value;
	}

	public double GetLongitude() {
		return mLongitude;
	}

	public void SetLongitude(double value) {
		mLongitude = value;
	}

	public TMapType GetMapType() {
		return mMapType;
	}

	public void SetMapType(TMapType value) {
		mMapType = value;
	}

	public long GetMapperCnu() {
		return mMapperCnu;
	}

	public void SetMapperCnu(long value) {
		mMapperCnu = value;
	}

	/**
	 * The map type must be set, since it is converted to an int here; the mapper value is not part
	 * of the report, and the map error flag is always sent as 0.
	 */
	public LocationReq GetServerReport(){
		LocationReq report = new LocationReq();
		report.setLat(mLatitude);
		report.setLongt(mLongitude);
		report.setMapType(mMapType.FromEnumToInt());
		report.setMapErrorFlag(0);
		return report;
	}
}
