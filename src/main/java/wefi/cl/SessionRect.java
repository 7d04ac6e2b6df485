/*
 * Serializable rectangle bounded by minimum and maximum longitude and latitude, read through
 * getters only; nothing here checks that each minimum is below its maximum.
 */
package wefi.cl;

import java.io.Serializable;

public class SessionRect implements Serializable {

	private static final long serialVersionUID = 1L;

	private double minLongt;
	private double minLat;
	private double maxLongt;
	private double maxLat;

	public double getMinLongt() {
		return minLongt;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLongt() {
		return maxLongt;
	}

	public double getMaxLat() {
		return maxLat;
	}
}
