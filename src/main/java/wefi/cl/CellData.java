/*
 * Serializable record of one cell reading: quality grade, signal, APN, cell id, LAC, PLMN, network
 * type and two byte fields, each with a plain getter and setter and no checks.
 */
package wefi.cl;

import java.io.Serializable;

public class CellData implements Serializable {

	/**
	 * This is part of the Java serialized form; changing it makes streams written with the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int qualityGrade;
	private int signal;
	private String apn;
	private String cellId;
	private String lac;
	private int plmn;
	private int networkType;
	/**
	 * These two fields are bytes, so a value must fit in -128..127; a wider int must be cast first
	 * and wraps, e.g. 200 becomes -56.
	 */
	private byte cellDataState;
	private byte cellAround;

	public int getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(int qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public int getPlmn() {
		return plmn;
	}

	public void setPlmn(int plmn) {
		this.plmn = plmn;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public byte getCellDataState() {
		return cellDataState;
	}

	public void setCellDataState(byte cellDataState) {
		this.cellDataState = cellDataState;
	}

	public byte getCellAround() {
		return cellAround;
	}

	public void setCellAround(byte cellAround) {
		this.cellAround = cellAround;
	}
}
