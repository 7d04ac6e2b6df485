/*
 * Serializable base for the V10 responses, carrying the session id and the int error code that the
 * subclasses inherit.
 */
package wefi.cl;

import java.io.Serializable;

public class ResponseV10 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;
	/**
	 * The error field is 0 until setError is called.
	 */
	private int error;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
