/*
 * Serializable operating-system description made of code, major, minor, build and revision ints, a
 * short service-pack value, a language int and an edition string, each with a plain getter and
 * setter.
 */
package wefi.cl;

import java.io.Serializable;

public class OsInfoV10 implements Serializable {

	private static final long serialVersionUID = 1L;

	private int osCode;
	private int osMaj;
	private int osMin;
	private int osBuild;
	private int osRev;
	/**
	 * osSp is a short, holding -32768..32767, while the fields around it are ints.
	 */
	private short osSp;
	private int language;
	/**
	 * osEdit defaults to null, and its setter accepts any string, including null.
	 */
	private String osEdit;

	public int getOsCode() {
		return osCode;
	}

	public void setOsCode(int osCode) {
		this.osCode = osCode;
	}

	public int getOsMaj() {
		return osMaj;
	}

	public void setOsMaj(int osMaj) {
		this.osMaj = osMaj;
	}

	public int getOsMin() {
		return osMin;
	}

	public void setOsMin(int osMin) {
		this.osMin = osMin;
	}

	public int getOsBuild() {
		return osBuild;
	}

	public void setOsBuild(int osBuild) {
		this.osBuild = osBuild;
	}

	public int getOsRev() {
		return osRev;
	}

	public void setOsRev(int osRev) {
		this.osRev = osRev;
	}

	public short getOsSp() {
		return osSp;
	}

	public void setOsSp(short osSp) {
		this.osSp = osSp;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public String getOsEdit() {
		return osEdit;
	}

	public void setOsEdit(String osEdit) {
		this.osEdit = osEdit;
	}
}
