/*
 * Serializable record of a pid name, a long time stamp and a byte error indication, each with a
 * plain getter and setter.
 */
package wefi.cl;

import java.io.Serializable;

public class ReqPartition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pidName;
	private long timeStamp;
	/**
	 * This is a byte, so its values must fit in -128..127.
	 */
	private byte errIndication;

	public String getPidName() {
		return pidName;
	}

	public void setPidName(String pidName) {
		this.pidName = pidName;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public byte getErrIndication() {
		return errIndication;
	}

	public void setErrIndication(byte errIndication) {
		this.errIndication = errIndication;
	}
}
