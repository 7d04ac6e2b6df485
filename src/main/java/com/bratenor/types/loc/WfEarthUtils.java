package com.bratenor.types.loc;

/**
 * Distances on the earth, taken as a sphere of mean radius 6371 km.
 */
public class WfEarthUtils
{
	public static final double EARTH_RADIUS_METERS = 6371000.0;

	public static double deg2rad(double deg)
	{
		return deg * Math.PI / 180.0;
	}

	/**
	 * Great-circle (haversine) distance between two points.
	 */
	public static double DistanceInMeters(WfCoordinates from, WfCoordinates to)
	{
		double lat1 = deg2rad(from.GetLatitude());
		double lat2 = deg2rad(to.GetLatitude());
		double dLat = lat2 - lat1;
		double dLon = deg2rad(to.GetLongitude() - from.GetLongitude());
		double sinLat = Math.sin(dLat / 2);
		double sinLon = Math.sin(dLon / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return EARTH_RADIUS_METERS * c;
	}

	// length of one degree of latitude
	public static double metersPerLatitude()
	{
		return EARTH_RADIUS_METERS * Math.PI / 180.0;
	}

	// length of one degree of longitude at the given latitude
	public static double metersPerLongitude(double latitude)
	{
		return metersPerLatitude() * Math.cos(deg2rad(latitude));
	}

	/**
	 * Index of the tile that holds the given coordinate, in units of 10^-numDecimalDigits degrees
	 * and rounded down to a multiple of digitsPerTile, so index / 10^numDecimalDigits is the tile's
	 * lower edge. E.g. 32.0157 with 3 digits and 2 digits per tile gives 32014.
	 */
	public static int TileDimIndex(double degrees, int numDecimalDigits, int digitsPerTile)
	{
		double scaled = degrees * Math.pow(10, numDecimalDigits);
		// a value that lies on a tile edge but comes out a hair below it (32.014 * 1000 = 32013.99...) stays in that tile
		long units = (long) Math.floor(scaled + 1e-7);
		long tiles = units / digitsPerTile;
		// the division rounds towards zero; a negative value off a tile edge goes one tile lower
		if (units < 0 && units % digitsPerTile != 0)
			tiles--;
		long index = tiles * digitsPerTile;
		return (int) index;
	}
}
