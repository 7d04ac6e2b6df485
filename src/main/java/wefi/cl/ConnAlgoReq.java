/*
 * Serializable pair of a byte isCandidate field and an int quality grade, each stored as given.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnAlgoReq implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a byte, not a boolean, so any value from -128 to 127 is accepted.
	 */
	private byte isCandidate;
	private int qualityGrade;

	public byte getIsCandidate() {
		return isCandidate;
	}

	public void setIsCandidate(byte isCandidate) {
		this.isCandidate = isCandidate;
	}

	public int getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(int qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
