/*
 * Turns a latitude, longitude and zoom into one integer PID. The coordinates are first converted
 * to Web Mercator tile X and Y at that zoom, and the three numbers are then packed into decimal
 * fields.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.loc.WfEarthUtils;

public class WfCurrentPid implements WfUnknownItf {

	private WfCurrentPid() {
	}

	public static int CalculatePid(double latVal, double lonVal, int zoom) {
		int xTile = CalcTileX(lonVal, zoom);
		int yTile = CalcTileY(latVal, zoom);
		// X fills the digits above the ten-thousands, Y the hundreds and zoom the last two; e.g.
		// x=3, y=5, zoom=4 gives 30504.
		int pid = xTile * 10000 + yTile * 100 + zoom;
		return pid;
	}

	private static int CalcTileX(double lonVal, int zoom) {
		// e.g. lon=0 at zoom 1: (0 + 0.5) * 2 = 1, so x=1; lon=-180 always gives x=0.
		int x = (int) Math.floor((lonVal / 360.0 + 0.50) * Math.pow(2, zoom));
		return x;
	}

	private static int CalcTileY(double latVal, int zoom) {
		// Mercator Y as the absolute value of ln(tan + sec)/(2π) - 0.5; e.g. lat=0 gives |0 - 0.5|
		// = 0.5, so y = 2^(zoom-1).
		int y = (int) Math
				.floor(Math.abs(Math.log(Math.tan(ToRadians(latVal))
						+ Math.sqrt(Math.pow(Math.tan(ToRadians(latVal)), 2) + 1.0))
						/ Math.PI / 2.0 - 0.50)
						* Math.pow(2, zoom));
		return y;
	}

	private static double ToRadians(double degVal) {
		return WfEarthUtils.deg2rad(degVal);
	}
}
