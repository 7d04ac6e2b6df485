/*
 * Holds four settings, two byte values and two int limits, through accessors that store each value
 * unchanged.
 */
package wefi.cl;

import java.io.Serializable;

public class Uxt implements Serializable {

	private static final long		serialVersionUID	= 1L;

	/**
	 * enable and useCell are plain bytes, not booleans, and this class gives no meaning to any
	 * particular value.
	 */
	private byte 		enable;
	private int			maxSize;
	private int			maxAgeHours;
	private byte        useCell;
	
	public byte getEnable() {
		return enable;
	}
	public void setEnable(byte enable) {
		this.enable = enable;
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public int getMaxAgeHours() {
		return maxAgeHours;
	}
	public void setMaxAgeHours(int maxAgeHours) {
		this.maxAgeHours = maxAgeHours;
	}

	public byte getUseCell() {
		return useCell;
	}
	public void setUseCell(byte useCell) {
		this.useCell = useCell;
	}
}
