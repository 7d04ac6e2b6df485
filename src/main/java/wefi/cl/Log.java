/*
 * Serializable record of a file size in an int and a server time in a long, with plain accessors.
 */
package wefi.cl;

import java.io.Serializable;

public class Log implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * An int, so the largest size it can hold is 2147483647.
	 */
	private int fileSize;
	private long serverTime;
	
	
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public long getServerTime() {
		return serverTime;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

}
