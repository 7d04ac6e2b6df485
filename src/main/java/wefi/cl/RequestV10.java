/*
 * Serializable base for ReqBehaviorV10 and ReqTopologyV10, holding only the session id they
 * inherit.
 */
package wefi.cl;

import java.io.Serializable;

public class RequestV10 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
